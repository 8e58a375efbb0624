/*
 * Keeps a third field showing the difference between two integer fields while the user edits.
 * Status 0 shows A minus B, and any other status shows B minus A. A negative result puts a fixed
 * error message on the display field; otherwise its error is cleared.
 */
package com.talriria.ciftracker.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.bradetro.camlib.utils.Helper;

public class MyAutoTextWatcher implements TextWatcher {

    EditText eta;
    EditText etb;
    EditText etDisp;
    int status;

    /**
     * The three views must be EditTexts, otherwise the casts throw.
     */
    public MyAutoTextWatcher(View vA, View vB, View vDisp, int status) {

        this.eta = (EditText) vA;
        this.etb = (EditText) vB;
        this.etDisp = (EditText) vDisp;
        this.status = status;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String valueA;
        String valueB;
        int a;
        int b;
        int tot;
        // Text in A starting with "00" is cut to "0" and no difference is computed on that call.
        // Empty fields count as 0, and text that is not an int makes parseInt throw.
        if(eta.getText().toString().trim().startsWith("00")){
            eta.setText("0");
        }else{
            valueA = eta.getText().toString().trim();
            valueB = etb.getText().toString().trim();
            a=0;
            b=0;

            if(status==0){

                if (!valueA.equals("")) a = Integer.parseInt(valueA);
                if (!valueB.equals("")) b = Integer.parseInt(valueB);
                tot = a - b;

            }else{

                if (!valueA.equals("")) b = Integer.parseInt(valueA);
                if (!valueB.equals("")) a = Integer.parseInt(valueB);
                tot = a - b;

            }

            etDisp.setText("" + (tot));
            // Example: A 500 and B 200 give 300 with status 0, and -300 with the error shown for
            // any other status.
            if(tot<0){
                Helper.setETError(etDisp,"\u0c26\u0c2f\u0c1a\u0c47\u0c38\u0c3f \u0c0e\u0c02\u0c1f\u0c4d\u0c30\u0c40\u0c28\u0c3f \u0c24\u0c28\u0c3f\u0c16\u0c40 \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f");
            }else {
                etDisp.setError(null);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
