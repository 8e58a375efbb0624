/*
 * Blocks numbers typed with a redundant leading zero and clears an optional details layout
 * whenever the text starts with "0". The one-argument constructor leaves the layout null, and each
 * use of it is null-checked.
 */
package com.talriria.ciftracker.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MyTextWatcherWithZero implements TextWatcher {

    EditText et;
    LinearLayout llCifDetails;

    public MyTextWatcherWithZero(EditText et) {
        this.et = et;
    }

    public MyTextWatcherWithZero(EditText et,LinearLayout llCifDetails) {
        this.et = et;
        this.llCifDetails = llCifDetails;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!s.toString().trim().equals("")) {
            // A "0" followed by any digit, as in "05" or "00", empties the field. "0" on its own,
            // "0." and "50" are kept.
            if (s.toString().trim().startsWith("01") || s.toString().trim().startsWith("02") || s.toString().trim().startsWith("03") || s.toString().trim().startsWith("04")
                    || s.toString().trim().startsWith("05") || s.toString().trim().startsWith("06") || s.toString().trim().startsWith("07") || s.toString().trim().startsWith("08")
                    || s.toString().trim().startsWith("09") || s.toString().trim().startsWith("00")) {
                et.setText("");
                if (llCifDetails != null) llCifDetails.removeAllViews();
            } else if (s.toString().trim().startsWith("0")) {
                if (llCifDetails != null) llCifDetails.removeAllViews();
            } else if (s.toString().trim().equals("0")) {
                if (llCifDetails != null) llCifDetails.removeAllViews();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Repeats the clearing once the edit is applied, so text beginning with "0" also leaves
        // the details layout empty after the change.
        if (s.toString().trim().startsWith("0")) {
            if (llCifDetails != null) llCifDetails.removeAllViews();
        } else if (s.toString().trim().equals("0")) {
            if (llCifDetails != null) llCifDetails.removeAllViews();
        }
    }
}
