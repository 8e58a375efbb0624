/*
 * Acts as the app's hub, sending the user to registration while no Register row exists, and
 * otherwise to one of three screens. Each screen's button finishes the menu, and those screens
 * return by starting it again.
 */
package com.talriria.ciftracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bradetro.camlib.TalririaActivity;
import com.bradetro.camlib.utils.Helper;
import com.talriria.ciftracker.utils.DBHelper;

public class MenuActivity extends TalririaActivity {

    DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        dbHelper = new DBHelper(MenuActivity.this);
        // A first run has no Register row yet, so registration comes first.
        if (dbHelper.getTableData(DBHelper.Register.TABLE_NAME).size() == 0) {
            startActivity(new Intent(MenuActivity.this, Registration.class));
            finish();
        }

    }
    /**
     * Each button opens its screen and finishes the menu, so back navigation goes through the
     * target screen's own handler.
     */
    public void onclick_cifTracker(View view) {

        Intent i = new Intent(MenuActivity.this, CIFTrackerActivity.class);
        startActivity(i);
        finish();

    }

    public void onclick_OTSDetailsData(View view) {

        Intent i = new Intent(MenuActivity.this, CIFOTSDetailsActivity.class);
        startActivity(i);
        finish();
    }

    public void onclick_OTSPaymentData(View view) {
        Intent i = new Intent(MenuActivity.this, CIFOTSPaymentActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Back does not close the menu directly; Helper.exit is given a prompt asking whether to exit.
     */
    @Override
    public void onBackPressed() {

        Helper.exit(MenuActivity.this,"Do You Want To Exit From Application ?");
    }

    public void onClick_back(View view) {

        Helper.exit(MenuActivity.this,"Do You Want To Exit From Application ?");
    }


}
