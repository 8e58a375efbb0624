/*
 * Static helpers called from the screens: a connectivity check, OK-only and Yes/No dialogs whose
 * buttons report back through IL, errors set on an EditText or Spinner after focusing it, checks
 * on typed text, today's date as text, and reading an image file as a Bitmap or as Base64 text. No
 * state is kept between calls.
 */
package com.bradetro.camlib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dialogs, field errors, input checks, dates and image files shared by the screens.
 */
public class Helper {

    /**
     * Callback for confirmDialog: onSuccess runs for the positive button, onCancel for the
     * negative one.
     */
    public interface IL {
        void onSuccess();

        void onCancel();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network rather than throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void AlertMesg(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * On Yes, finishAffinity closes this activity and the ones below it in its task that share its
     * affinity. No only closes the dialog.
     */
    public static void exit(final Activity activity, String message) {
        confirmDialog(activity, message, "Yes", "No", new IL() {
            @Override
            public void onSuccess() {
                activity.finishAffinity();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * setCancelable(false) stops back or an outside tap from closing the dialog, so the user
     * leaves through one of the two buttons, and each button calls its IL method.
     */
    public static void confirmDialog(Activity activity, String message, String yes, String no, final IL il) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        il.onSuccess();
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        il.onCancel();
                    }
                })
                .show();
    }

    public static void setETError(EditText editText, String error) {
        setViewFocus(editText);
        editText.setError(error);
    }

    /**
     * The error is drawn on the spinner's selected row view, and only when that view is a
     * TextView. Otherwise the spinner is just focused.
     */
    public static void setSPError(Activity activity, Spinner spinner, String error) {
        setViewFocus(spinner);
        View selected = spinner.getSelectedView();
        if (selected instanceof TextView) {
            ((TextView) selected).setError(error);
        }
    }

    /**
     * Making the view focusable in touch mode first lets requestFocus take effect on views that
     * would otherwise refuse it.
     */
    public static void setViewFocus(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * Trims the text, then treats blank text and any number equal to zero as empty. "", "0" and
     * "0.00" give true, "12" gives false, and non-numeric text such as "abc" also gives false.
     */
    public static boolean isViewEmptyOrZero(EditText editText) {
        String text = editText.getText().toString().trim();
        if (text.equals("")) {
            return true;
        }
        try {
            return Double.parseDouble(text) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isValidMobile(EditText editText) {
        // True only for exactly ten digits after trimming, with no sign, spaces or prefix.
        return editText.getText().toString().trim().matches("[0-9]{10}");
    }

    public static String getTodayDate(String pattern) {
        // Locale.US keeps the digits and names in the pattern independent of the device language.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    public static Bitmap getImageWithoutCrop(String path) {
        // Decodes the whole file at full size. BitmapFactory returns null when the file can't be
        // decoded.
        return BitmapFactory.decodeFile(path);
    }

    public static String getImageString(String path) {
        try {
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
