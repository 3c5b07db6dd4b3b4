package com.pellezo.honortuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start: each section of the list shows its page, with values read from the device. */
public class NavigationActivityTest extends DeviceTest {

    @Test
    public void eachSectionShowsItsPageFromTheDevice() {
        // One value per section, in the order of the list.
        String[] expected = {"1209MHz", "480MHz", "1874MB/s", "45°", "4.123000V", "Samsung (3GB)"};
        for (int i = 0; i < expected.length; i++) {
            NavigationActivity activity = open(i);
            String page = page();
            // Prints each page, one value per line, to read in the test output.
            System.out.println("== " + activity.getTitle() + " ==\n" + page.replace("|", "\n"));
            // Relies on title_section1 to title_section6 having consecutive resource ids.
            assertEquals(activity.getString(R.string.title_section1 + i), activity.getTitle().toString());
            assertTrue(page, page.contains(expected[i]));
        }
    }
}
