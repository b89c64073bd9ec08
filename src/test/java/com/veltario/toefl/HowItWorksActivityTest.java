package com.veltario.toefl;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HowItWorksActivityTest {

    @Test
    public void showsTheNextFourDatesTheCopyrightYearsAndTheVersion() {
        HowItWorksActivity activity = Robolectric.buildActivity(HowItWorksActivity.class).setup().get();
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        Calendar day = Calendar.getInstance();
        int[] ids = {R.id.day_1, R.id.day_2, R.id.day_3, R.id.day_4};
        // Each id gets the date one day after the previous one, so day_1 is today and day_4 is
        // three days later.
        for (int id : ids) {
            assertEquals(format.format(day.getTime()), text(activity, id));
            day.add(Calendar.DATE, 1);
        }
        // The end year is read from the clock, so the expected text follows the current year.
        assertEquals("All rights reserved © 2018-" + Calendar.getInstance().get(Calendar.YEAR),
                text(activity, R.id.all_right_reserved));
        assertEquals("Version 1.0 (1)", text(activity, R.id.version));
        assertEquals("80–90\nwords", text(activity, R.id.words_20_30));
    }

    /**
     * A wrong id or a view that is not a TextView fails with an exception rather than a failed
     * assertion.
     */
    private static String text(HowItWorksActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
