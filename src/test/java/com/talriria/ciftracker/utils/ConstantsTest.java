/*
 * Unit tests for the Constants helpers and the two text watchers, run under Robolectric with
 * native graphics so bitmap pixels can be read. The date helpers are checked for reading both
 * day-first and year-first strings, for starting the repay date a day later, and for zero-padded
 * output. Other tests cover the spinner error popup, the ration card, name and number checks, the
 * watermark corner, the language and status bar colour, and how the watchers show a difference and
 * handle leading zeros.
 */
package com.talriria.ciftracker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradetro.camlib.utils.PrefManger;
import com.talriria.ciftracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;

import nk.mobileapps.spinnerlib.SearchableSpinner;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConstantsTest {

    private static String ymd(Calendar cal) {
        // Calendar months start at 0, hence the +1. There is no zero padding, so June 15 2016
        // reads 2016-6-15.
        return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void dateFieldsReadBothOrdersAndRepayStartsADayLater() {
        assertEquals("2016-6-15", ymd(Constants.getDateField("15-06-2016")));
        assertEquals("2016-6-15", ymd(Constants.getDateField("2016-06-15")));
        assertEquals("2016-6-16", ymd(Constants.getDateFieldRepay("15-06-2016")));
        // The added day rolls over the month end: 31-03-2018 becomes 2018-4-1.
        assertEquals("2018-4-1", ymd(Constants.getDateFieldRepay("31-03-2018")));
        assertEquals("15-06-2016", Constants.getDateStringYD_DY("2016-06-15"));
    }

    @Test
    public void setSPErrorShowsTheMessageInAPopupAtTheSpinner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchableSpinner spinner = new SearchableSpinner(activity, null);
        // The spinner gets an empty item list and is laid out by the idle below before the popup
        // is anchored to it.
        spinner.setItems(new ArrayList<>());
        activity.setContentView(spinner);
        shadowOf(Looper.getMainLooper()).idle();
        Constants.setSPError(activity, spinner, "Pick one");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Pick one", ((TextView) popup.getContentView().findViewById(R.id.tv_errormsg)).getText().toString());
        // The selected view's error is set to an empty string, and the text appears only in the
        // popup.
        assertEquals("", ((TextView) spinner.getSelectedView()).getError().toString());
    }

    @Test
    public void rationCardsNeedAKnownPrefixDigitsAndFifteenCharacters() {
        // WAP and lower-case yap pass. XAP, a letter or a space among the digits, and 14
        // characters all fail.
        assertTrue(Constants.validateRationCard("WAP123456789012"));
        assertTrue(Constants.validateRationCard("yap123456789012"));
        assertFalse(Constants.validateRationCard("XAP123456789012"));
        assertFalse(Constants.validateRationCard("WAP12A456789012"));
        assertFalse(Constants.validateRationCard("WAP 23456789012"));
        assertFalse(Constants.validateRationCard("WAP12345678901"));
        assertTrue(Constants.validateName("Rani"));
        // Two letters are too short, and a digit is refused.
        assertFalse(Constants.validateName("Ra"));
        assertFalse(Constants.validateName("Rani1"));
        // An empty string counts as a valid number, and so does a decimal; a minus sign or words
        // do not.
        assertTrue(Constants.validateNumber(""));
        assertTrue(Constants.validateNumber("12.5"));
        assertFalse(Constants.validateNumber("-5"));
        assertFalse(Constants.validateNumber("five"));
    }

    @Test
    public void dateStringsArePaddedAndReordered() {
        Calendar cal = Calendar.getInstance();
        // The month set with Calendar.MAY is written as 05, and day 3 as 03.
        cal.set(2020, Calendar.MAY, 3);
        assertEquals("2020-05-03", Constants.getDateString(cal.getTime()));
        assertEquals("03-05-2020 14:30:00", Constants.getDateStringYD_DY_Time("2020-05-03 14:30:00"));
    }

    @Test
    public void addWatermarkDrawsTheArrowInTheBottomRightCorner() {
        Bitmap source = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        Bitmap marked = Constants.addWatermark(RuntimeEnvironment.getApplication().getResources(), source);
        assertEquals(100, marked.getWidth());
        // Top-left and (75,45) stay white while (95,45) takes the arrow colour, so the mark covers
        // only the bottom-right corner.
        assertEquals(Color.WHITE, marked.getPixel(5, 5));
        assertEquals(Color.WHITE, marked.getPixel(75, 45));
        assertEquals(Color.rgb(0x1E, 0x5B, 0xC6), marked.getPixel(95, 45));
    }

    @Test
    public void languageAndStatusBarColourAreApplied() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Constants.changeLanguage("te", activity);
        assertEquals("te", activity.getResources().getConfiguration().locale.getLanguage());
        // The language is applied to the activity's configuration and also saved in preferences.
        assertEquals("te", PrefManger.getSharedPreferencesString(activity, Constants.sp_lang, ""));
        Constants.setStatusbarColour(activity, Color.RED);
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void textWatchersShowTheDifferenceAndDropLeadingZeros() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText a = new EditText(activity);
        EditText b = new EditText(activity);
        EditText shown = new EditText(activity);
        // Both inputs carry a watcher in mode 0, so a change to either recomputes shown as a minus
        // b: 500 minus 200 gives 300.
        a.addTextChangedListener(new MyAutoTextWatcher(a, b, shown, 0));
        b.addTextChangedListener(new MyAutoTextWatcher(a, b, shown, 0));
        a.setText("500");
        b.setText("200");
        assertEquals("300", shown.getText().toString());
        assertNull(shown.getError());
        b.setText("700");
        // 200 minus 700 gives -200, and a negative difference sets an error.
        assertEquals("-200", shown.getText().toString());
        assertNotNull(shown.getError());
        // "00" collapses to "0", and the difference becomes 0 minus 700.
        a.setText("00");
        assertEquals("0", a.getText().toString());
        assertEquals("-700", shown.getText().toString());

        EditText alone = new EditText(activity);
        alone.addTextChangedListener(new MyTextWatcherWithZero(alone));
        // MyTextWatcherWithZero clears the whole field on a leading zero instead of trimming it.
        alone.setText("05");
        assertEquals("", alone.getText().toString());

        EditText reversed = new EditText(activity);
        // b now has a second watcher, in mode 1. With a at 0 and b at 900 it shows 900 and no
        // error.
        b.addTextChangedListener(new MyAutoTextWatcher(a, b, reversed, 1));
        b.setText("900");
        assertEquals("900", reversed.getText().toString());
        assertNull(reversed.getError());
    }
}
