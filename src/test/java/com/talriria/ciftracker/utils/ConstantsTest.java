package com.talriria.ciftracker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talriria.ciftracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import nk.mobileapps.spinnerlib.SearchableSpinner;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    private static String ymd(Calendar cal) {
        return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void dateFieldsReadBothOrdersAndRepayStartsADayLater() {
        assertEquals("2016-6-15", ymd(Constants.getDateField("15-06-2016")));
        assertEquals("2016-6-15", ymd(Constants.getDateField("2016-06-15")));
        assertEquals("2016-6-16", ymd(Constants.getDateFieldRepay("15-06-2016")));
        assertEquals("2018-4-1", ymd(Constants.getDateFieldRepay("31-03-2018")));
        assertEquals("15-06-2016", Constants.getDateStringYD_DY("2016-06-15"));
    }

    @Test
    public void setSPErrorShowsTheMessageInAPopupAtTheSpinner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchableSpinner spinner = new SearchableSpinner(activity, null);
        spinner.setItems(new ArrayList<>());
        activity.setContentView(spinner);
        shadowOf(Looper.getMainLooper()).idle();
        Constants.setSPError(activity, spinner, "Pick one");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Pick one", ((TextView) popup.getContentView().findViewById(R.id.tv_errormsg)).getText().toString());
        assertEquals("", ((TextView) spinner.getSelectedView()).getError().toString());
    }
}
