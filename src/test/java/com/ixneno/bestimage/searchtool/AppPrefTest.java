/*
 * Robolectric test that drives AppPref against real SharedPreferences on the test application,
 * checking adding, rejection, reading back and removal in one sequence.
 */
package com.ixneno.bestimage.searchtool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppPrefTest {

    /** History rules: add, repeat, empty, five newest, all, removal. */
    @Test
    public void historyRules() {
        AppPref p = new AppPref(RuntimeEnvironment.getApplication());
        // Each new query is stored and echoed, leaving q7 the newest.
        for (int i = 1; i <= 7; i++) assertEquals("q" + i, p.addHistory("q" + i));
        assertEquals("", p.addHistory("q3"));
        assertEquals("", p.addHistory(""));
        assertEquals("", p.addHistory("  "));
        // A fresh instance proves the entries were saved to preferences, not kept in memory.
        p = new AppPref(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("q7", "q6", "q5", "q4", "q3"), p.getHistory(1));
        assertEquals(Arrays.asList("q7", "q6", "q5", "q4", "q3", "q2", "q1"), p.getHistory(2));
        p.removeHistory("q7");
        // Removing a query that is absent changes nothing.
        p.removeHistory("q9");
        assertEquals(Arrays.asList("q6", "q5", "q4", "q3", "q2", "q1"), p.getHistory(2));
    }
}
