/*
 * Base activity with helpers the screens share: a connectivity check through Helper, toasts, a
 * blocking progress dialog and starting other screens. The dialog reference is the only state it
 * keeps, and showing a new dialog first closes the old one.
 */
package com.bradetro.camlib;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.bradetro.camlib.utils.Helper;

/**
 * Base screen of the app: network check, toasts, one progress dialog at a time and navigation.
 */
public class TalririaActivity extends FragmentActivity {

    private ProgressDialog progressDialog;

    public boolean isNetworkAvailable() {
        return Helper.isNetworkAvailable(this);
    }

    public void showToast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    public void showProgressDialog(String message) {
        // Closing first keeps at most one dialog open. The new dialog can't be dismissed with
        // back, only by closeProgressDialog.
        closeProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void navigateActivity(Intent intent) {
        startActivity(intent);
    }
}
