/*
 * Exercises registration by building a fresh Registration activity and walking the district,
 * mandal and cluster spinners in that order. After each pick the test waits for the next list to
 * load, then presses register. Results are checked in the saved preferences, in the Register, VO
 * and Bank tables, and in the activity started next. The last test calls the service helper
 * directly to read its messages when the service or the network is missing.
 */
package com.talriria.ciftracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bradetro.camlib.utils.PrefManger;
import com.talriria.ciftracker.utils.Constants;
import com.talriria.ciftracker.utils.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import nk.mobileapps.spinnerlib.SearchableSpinner;

public class RegistrationTest extends AppTestBase {

    private Registration registration;

    private SearchableSpinner spinner(int id) {
        return registration.findViewById(id);
    }

    private EditText field(int id) {
        return registration.findViewById(id);
    }

    /** Picks row (1 = first item) of each level in turn, waiting for the next level's list. */
    private void pick(int district, int mandal, int cluster) {
        // A new activity is built per call, so state from an earlier pick in the same test is
        // discarded.
        registration = Robolectric.buildActivity(Registration.class).setup().get();
        // Three is the leading entry plus two districts. Each lower list fills only after its
        // parent is picked, hence the waits.
        waitFor(() -> spinner(R.id.spn_dist).getCount() == 3);
        spinner(R.id.spn_dist).setSelection(district);
        waitFor(() -> spinner(R.id.spn_mandal).getCount() > 1);
        spinner(R.id.spn_mandal).setSelection(mandal);
        waitFor(() -> spinner(R.id.spn_ccCluster).getCount() > 1);
        spinner(R.id.spn_ccCluster).setSelection(cluster);
    }

    private int rows(String table) {
        return new DBHelper(registration).getTableData(table).size();
    }

    @Test
    public void registeringStoresTheChoicesAndDownloadsVOsAndBanks() {
        // Cluster 1 of the first mandal comes back with a name and phone, which fill and lock both
        // fields.
        pick(1, 1, 1);
        assertEquals("Lakshmi Devi", field(R.id.et_ccName).getText().toString());
        assertEquals("9876543210", field(R.id.et_phno).getText().toString());
        assertFalse(field(R.id.et_ccName).isEnabled());
        assertFalse(field(R.id.et_phno).isEnabled());

        registration.findViewById(R.id.btn_register).performClick();
        // The tracker is started only after registration gets its reply, so the test waits for
        // that start.
        waitFor(() -> shadowOf(registration).peekNextStartedActivity() != null);
        assertEquals(CIFTrackerActivity.class.getName(), nextStarted(registration).getComponent().getClassName());
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("D01", PrefManger.getSharedPreferencesString(context, Constants.sp_distID, ""));
        assertEquals("Gudivada", PrefManger.getSharedPreferencesString(context, Constants.sp_mandalName, ""));
        assertEquals("C111", PrefManger.getSharedPreferencesString(context, Constants.sp_clusterID, ""));
        assertEquals("9876543210", PrefManger.getSharedPreferencesString(context, Constants.mobileNo, ""));
        // Exactly one Register row is kept, with the cluster id in column 6.
        assertEquals(1, rows(DBHelper.Register.TABLE_NAME));
        assertEquals("C111", new DBHelper(registration).getTableData(DBHelper.Register.TABLE_NAME).get(0).get(6));
        // VOs are stored by the time the tracker starts, but banks arrive later, so their count is
        // polled until it reaches 3.
        assertEquals(3, rows(DBHelper.VO.TABLE_NAME));
        waitFor(() -> rows(DBHelper.Bank.TABLE_NAME) == 3);
        // Column 3 of the third bank row holds a comma-separated value.
        assertEquals("11,14", new DBHelper(registration).getTableData(DBHelper.Bank.TABLE_NAME).get(2).get(3));
    }

    @Test
    public void aClusterWithBlanksOrPickedOfflineLeavesNameAndPhoneOpen() {
        // Cluster 2 returns blanks, so name and phone stay open and empty.
        pick(1, 1, 2);
        assertTrue(field(R.id.et_ccName).isEnabled());
        assertTrue(field(R.id.et_phno).isEnabled());
        assertEquals("", field(R.id.et_ccName).getText().toString());

        spinner(R.id.spn_ccCluster).setSelection(1);
        // Returning to cluster 1 locks the fields again.
        assertFalse(field(R.id.et_ccName).isEnabled());
        shadowOf((ConnectivityManager) registration.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, picking cluster 2 leaves both fields open and clears them.
        spinner(R.id.spn_ccCluster).setSelection(2);
        assertTrue(field(R.id.et_ccName).isEnabled());
        assertEquals("", field(R.id.et_ccName).getText().toString());
        assertEquals("", field(R.id.et_phno).getText().toString());
    }

    @Test
    public void registerChecksEachFieldAndSendsNothing() {
        registration = Robolectric.buildActivity(Registration.class).setup().get();
        waitForReplies();
        registration.findViewById(R.id.btn_register).performClick();
        // Without a district, register stops at the district spinner.
        assertEquals("Please select", ((TextView) spinner(R.id.spn_dist).getSelectedView()).getError().toString());

        pick(1, 1, 2);
        waitForReplies();
        registration.findViewById(R.id.btn_register).performClick();
        assertEquals("Please enter", field(R.id.et_ccName).getError().toString());
        field(R.id.et_ccName).setText("Sunitha");
        // A five-digit phone is rejected with the same message as an empty one.
        field(R.id.et_phno).setText("98765");
        registration.findViewById(R.id.btn_register).performClick();
        assertEquals("Please enter", field(R.id.et_phno).getError().toString());
        waitForReplies();
        // Because a check failed, nothing is started, stored or saved in preferences.
        assertNull(shadowOf(registration).peekNextStartedActivity());
        assertEquals(0, rows(DBHelper.Register.TABLE_NAME));
        assertEquals("", PrefManger.getSharedPreferencesString(registration, Constants.sp_distID, ""));
    }

    @Test
    public void aClusterWithoutVOsShowsTheReplyAndKeepsNoRegistration() {
        // District 2's cluster has no VOs. The raw reply is shown unchanged in a dialog, and no
        // Register row is kept.
        pick(2, 1, 1);
        registration.findViewById(R.id.btn_register).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        waitForReplies();
        assertEquals("$100$No VOs in this cluster",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, rows(DBHelper.Register.TABLE_NAME));
        assertNull(shadowOf(registration).peekNextStartedActivity());
    }

    @Test
    public void soapServiceReportsNoServiceAndNoNetwork() {
        // With the service stopped, call returns one message, and with no active network it
        // returns another, so the two failures can be told apart.
        service.stop();
        assertEquals("Unable to get data", call("BindDistrictData", new String[]{}, new String[]{}));
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Network is not available", call("BindDistrictData", new String[]{}, new String[]{}));
    }
}
