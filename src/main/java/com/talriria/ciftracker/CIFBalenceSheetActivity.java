/*
 * Screen that runs the base activity's creation steps and then sets the activity_cifbalence_sheet
 * layout as its content.
 */
package com.talriria.ciftracker;

import android.os.Bundle;

import com.bradetro.camlib.TalririaActivity;

public class CIFBalenceSheetActivity extends TalririaActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cifbalence_sheet);

    }
}
