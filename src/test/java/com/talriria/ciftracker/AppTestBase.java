package com.talriria.ciftracker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bradetro.camlib.network.ResponseListener;
import com.bradetro.camlib.network.SoapService;
import com.bradetro.camlib.utils.PrefManger;
import com.talriria.ciftracker.utils.Constants;
import com.talriria.ciftracker.utils.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import soapstandin.CifTrackerService;

/** Runs each test against a fresh SOAP stand-in on 127.0.0.1, which Constants.BASE_URL points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected CifTrackerService service;

    @Before
    public void startService() throws Exception {
        service = new CifTrackerService();
        Constants.BASE_URL = service.url();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Runs what the main looper has, including the next layout pass. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds, while replies arrive on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in time");
    }

    /** Waits until no request is in flight: the progress dialog that each call shows is gone. */
    protected static void waitForReplies() {
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) return false;
            }
            return true;
        });
    }

    /** What registration leaves behind for cluster C111 of mandal M11 in district D01. */
    protected static void register() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        String[][] prefs = {{Constants.sp_distID, "D01"}, {Constants.sp_distName, "Krishna"}, {Constants.sp_mandalID, "M11"},
                {Constants.sp_mandalName, "Gudivada"}, {Constants.sp_clusterID, "C111"}, {Constants.sp_clusterName, "Gudivada North"},
                {Constants.empName, "Lakshmi Devi"}, {Constants.mobileNo, "9876543210"}};
        for (String[] pref : prefs) PrefManger.putSharedPreferencesString(context, pref[0], pref[1]);
        new DBHelper(context).insertintoTable(DBHelper.Register.TABLE_NAME, DBHelper.Register.cols,
                new String[]{"Krishna", "D01", "Gudivada", "M11", "Gudivada North", "C111", "Lakshmi Devi", "9876543210"});
    }

    /** Calls the service as the app does and returns the reply, or the error text. */
    protected static String call(String method, String[] keys, String[] values) {
        String[] reply = new String[1];
        new SoapService(RuntimeEnvironment.getApplication(), new ResponseListener() {
            @Override
            public void onSuccess(int requestCode, String response) {
                reply[0] = response;
            }

            @Override
            public void onError(int requestCode, String response) {
                reply[0] = response;
            }
        }, 0, Constants.BASE_URL, method, keys, values, false).execute();
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        waitForReplies();
        return activity;
    }

    /** Clicks a date field and picks the date in the picker it opens; returns the picker. */
    protected static DatePickerDialog pickDate(FragmentActivity screen, View field, int year, int month, int day) {
        field.performClick();
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("Date")).getDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
