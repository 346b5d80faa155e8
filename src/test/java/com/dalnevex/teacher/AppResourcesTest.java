package com.dalnevex.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    /** The code loads these drawables as "resource://<number>"; the numbers must stay drawables. */
    @Test
    public void pinnedNumericIdsAreDrawables() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int[] ids = {2130837720, 2130837721, 2130837737, 2130837769, 2130837781};
        for (int id : ids) {
            assertEquals("drawable", res.getResourceTypeName(id));
            assertNotNull(res.getDrawable(id));
        }
    }

    /** Every layout inflates (view classes exist, attributes resolve; merge layouts need a root). */
    @Test
    public void allLayoutsInflate() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        StringBuilder failed = new StringBuilder();
        for (Field f : R.layout.class.getFields()) {
            try {
                inflater.inflate(f.getInt(null), new FrameLayout(ctx), true);
            } catch (RuntimeException e) {
                Throwable c = e;
                while (c.getCause() != null) c = c.getCause();
                failed.append(f.getName()).append(": ").append(c).append('\n');
            }
        }
        assertEquals("", failed.toString());
    }
}
