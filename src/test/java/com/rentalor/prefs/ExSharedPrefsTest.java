/*
 * Stores values through ExSharedPrefs under a prefs file name and reads them back through a second
 * instance opened on the same name, so each check shows the value reached the named file rather
 * than an object field. Serializable objects come back field by field. A removed or never-written
 * key reads as null, and so does text that is not a serialized object. A value that cannot be
 * serialized makes the write return false instead of throwing. Plain types return the caller's
 * default until set, and another file name does not see them.
 */
package com.rentalor.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.Serializable;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExSharedPrefsTest {

    /**
     * Every field, including the ArrayList of Strings, must itself be serializable, or
     * putSerializable would fail the way the list at the end of the first test does.
     */
    static class Bean implements Serializable {
        String name;
        int hours;
        ArrayList<String> tags = new ArrayList<String>();
    }

    @Test
    public void serializableRoundTripsThroughANewInstanceAndRemoveKeyDropsIt() {
        Context ctx = RuntimeEnvironment.getApplication();
        Bean b = new Bean();
        b.name = "张老师";
        b.hours = 12;
        b.tags.add("数学");
        // This instance is dropped at once; the read below goes through a fresh one opened on the
        // same "setting" name.
        assertTrue(new ExSharedPrefs(ctx, "setting").putSerializable("user", b));

        ExSharedPrefs prefs = new ExSharedPrefs(ctx, "setting");
        Bean back = (Bean) prefs.getSerializable("user");
        assertEquals("张老师", back.name);
        assertEquals(12, back.hours);
        assertEquals("数学", back.tags.get(0));

        // Removing the key must leave a null read, the same result as a key that was never
        // written.
        prefs.removeKey("user");
        assertNull(prefs.getSerializable("user"));
        assertNull(prefs.getSerializable("never"));
        // text that is no serialized object reads as absent
        prefs.putString("user", "garbage");
        assertNull(prefs.getSerializable("user"));
        // not Serializable inside: the write reports failure
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(new Object());
        // The cast compiles because ArrayList is Serializable, but the plain Object inside cannot
        // be written, so the write reports false.
        assertFalse(prefs.putSerializable("bad", (Serializable) list));
    }

    @Test
    public void primitivesRoundTripWithDefaults() {
        ExSharedPrefs prefs = new ExSharedPrefs(RuntimeEnvironment.getApplication(), "setting");
        // Robolectric gives each test fresh preferences, so the defaults come back even though the
        // other test wrote to "setting".
        assertEquals(0, prefs.getInt("userAuth", 0));
        assertTrue(prefs.getBoolean("show_tip", true));
        assertNull(prefs.getString("student_id"));

        prefs.putInt("userAuth", 3);
        prefs.putBoolean("show_tip", false);
        prefs.putString("student_id", "42");

        ExSharedPrefs again = new ExSharedPrefs(RuntimeEnvironment.getApplication(), "setting");
        assertEquals(3, again.getInt("userAuth", 0));
        assertFalse(again.getBoolean("show_tip", true));
        assertEquals("42", again.getString("student_id"));
        // another file does not see them
        assertNull(new ExSharedPrefs(RuntimeEnvironment.getApplication(), "other").getString("student_id"));
    }
}
