/*
 * Checks, against the built app resources, that a fixed list of integer ids still resolves to
 * drawables that can be loaded.
 */
package com.dalnevex.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    /** The code loads these drawables as "resource://<number>"; the numbers must stay drawables. */
    @Test
    public void pinnedNumericIdsAreDrawables() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The build generates resource ids, so adding or removing drawables can move these numbers
        // and make this test fail.
        int[] ids = {2130837720, 2130837721, 2130837737, 2130837769, 2130837781};
        for (int id : ids) {
            assertEquals("drawable", res.getResourceTypeName(id));
            assertNotNull(res.getDrawable(id));
        }
    }
}
