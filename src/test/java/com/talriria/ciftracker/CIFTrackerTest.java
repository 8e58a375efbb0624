/*
 * Drives the CIF tracker screen end to end after registering. Each test opens the activity, picks
 * a VO from its spinner, fills the VO amounts and member rows, then presses add or submit. Member
 * rows are children of ll_cifDetails in the order they were added, so inRow finds them by index
 * and addRow always fills the newest one. A spinner pick that loads a further list is followed by
 * waitForReplies before the next field is touched. A successful send is checked in what service
 * stored under Generate_CIF_NEW_SN and in the local VO table.
 */
package com.talriria.ciftracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talriria.ciftracker.utils.DBHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nk.mobileapps.spinnerlib.SearchableSpinner;

public class CIFTrackerTest extends AppTestBase {

    /**
     * Recreated before every test, so no row or field state carries over from one test to the
     * next.
     */
    private CIFTrackerActivity tracker;

    @Before
    public void openTracker() {
        // register must run first, because the tracker reads the district and cluster saved at
        // registration. The first test shows this in the prefilled district name and in
        // cc_Cluster_id.
        register();
        tracker = start(CIFTrackerActivity.class);
    }

    private <T extends View> T view(int id) {
        return tracker.findViewById(id);
    }

    /**
     * Row 0 is the first row added. The lookup runs inside that row because every row holds views
     * with the same ids.
     */
    private <T extends View> T inRow(int row, int id) {
        return ((LinearLayout) view(R.id.ll_cifDetails)).getChildAt(row).findViewById(id);
    }

    private void pickVO(int row) {
        ((SearchableSpinner) view(R.id.spn_voName)).setSelection(row);
        // Picking a VO loads its CIF data, so the wait keeps later assertions from reading the
        // fields before they are filled.
        waitForReplies();
    }

    private void amounts(String credit, String debit, String sriNidhi) {
        ((EditText) view(R.id.et_voDCBCredit)).setText(credit);
        ((EditText) view(R.id.et_voCIFDebit)).setText(debit);
        ((EditText) view(R.id.et_sriNidhiSentAmount)).setText(sriNidhi);
    }

    private DatePickerDialog pickDate(View field, int year, int month, int day) {
        return pickDate(tracker, field, year, month, day);
    }

    /** Adds a member row and fills it: SHG row 1, the given member row, 10000 sanctioned. */
    private void addRow(int member, int repayYear) {
        view(R.id.bt_add).performClick();
        // Add appends, so the new row is the last child; with one row already present this gives
        // index 1.
        int row = ((LinearLayout) view(R.id.ll_cifDetails)).getChildCount() - 1;
        ((SearchableSpinner) inRow(row, R.id.sp_shgName)).setSelection(1);
        // The member list for the chosen SHG arrives only after the wait, so setting the member
        // earlier would find an empty list.
        waitForReplies();
        ((SearchableSpinner) inRow(row, R.id.sp_memberName)).setSelection(member);
        ((EditText) inRow(row, R.id.et_sanctioned_amount)).setText("10000");
        // The sanction date is set before the repay date because the repay picker will not open
        // until a sanction date exists, as the date-picker test shows.
        pickDate(inRow(row, R.id.et_sactioned_amount_date), 2016, 6, 15);
        ((EditText) inRow(row, R.id.et_Loan_balance_upto_March)).setText("4000");
        ((EditText) inRow(row, R.id.et_Loan_balance_upto_March_interest)).setText("500");
        // Months are passed 1-based: repayYear 2017 with 12, 1 shows as 01-12-2017.
        pickDate(inRow(row, R.id.et_loan_repay_date), repayYear, 12, 1);
    }

    private void submitAndConfirm() {
        view(R.id.btn_submit).performClick();
        // The submit click raises a confirmation dialog, and only its positive button sends.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the queued click work on the main looper before the wait for the service
        // reply.
        idle();
        waitForReplies();
    }

    @Test
    public void aVOsMemberBalancesAreSentAndStored() throws Exception {
        assertEquals("Krishna", ((EditText) view(R.id.et_districtName)).getText().toString());
        // Four entries: the leading entry at index 0 plus the three VOs stored at registration, so
        // VO rows start at 1.
        assertEquals(4, ((Spinner) view(R.id.spn_voName)).getCount());
        pickVO(1);
        // VO 1 has a mandal CIF, so the entry section is shown. The credit field stays editable
        // because the server holds no amount for this VO.
        assertEquals(View.VISIBLE, view(R.id.cif_yes).getVisibility());
        assertEquals("150000", ((EditText) view(R.id.et_mandalCIF)).getText().toString());
        assertTrue(view(R.id.et_voDCBCredit).isEnabled());
        amounts("5000", "2000", "1000");
        addRow(1, 2017);
        assertEquals("M1", ((EditText) inRow(0, R.id.et_memberID)).getText().toString());
        // The repay date comes back day-first on screen; the same date is sent year-first in
        // Memberdata below.
        assertEquals("01-12-2017", ((EditText) inRow(0, R.id.et_loan_repay_date)).getText().toString());
        ((Spinner) inRow(0, R.id.spn_memberReason)).setSelection(2);
        submitAndConfirm();

        JSONObject sent = service.stored("Generate_CIF_NEW_SN").get(0);
        assertEquals("V1", sent.getString("VO_id"));
        assertEquals("150000", sent.getString("MS_CIF"));
        assertEquals("5000", sent.getString("CIF_Loan_amount"));
        // Memberdata joins one row's fields with $: SHG id, member id, sanctioned amount, sanction
        // date, balance up to March, its interest, repay date and reason index. The repay date
        // shown as 01-12-2017 is sent as 2017-12-01.
        assertEquals("S1$M1$10000$2016-06-15$4000$500$2017-12-01$2", sent.getString("Memberdata"));
        assertEquals("C111", sent.getString("cc_Cluster_id"));
        // After a send the screen starts itself again for the next entry.
        assertEquals(CIFTrackerActivity.class.getName(), nextStarted(tracker).getComponent().getClassName());
        // Column 6 of the V1 row in the local VO table becomes "1" once the send succeeds.
        assertEquals("1", new DBHelper(tracker).getTableDataByANDCond("VO", new String[]{"vo_Code"}, new String[]{"V1"}).get(0).get(6));
    }

    @Test
    public void amountsTheServerHasAreLockedAndAVOWithoutCIFGetsNoEntry() {
        // VO 2 already has amounts on the server. Its credit comes back as 50000 and is locked, as
        // is the SriNidhi field. With no CIF for this VO, the entry area, add and submit are
        // hidden and a dialog is shown.
        pickVO(2);
        EditText credit = view(R.id.et_voDCBCredit);
        assertEquals("50000", credit.getText().toString());
        assertFalse(credit.isEnabled());
        assertFalse(view(R.id.et_sriNidhiSentAmount).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.cif_no).getVisibility());
        assertEquals(View.GONE, view(R.id.cif_yes).getVisibility());
        assertEquals(View.GONE, view(R.id.bt_add).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_submit).getVisibility());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private CharSequence spinnerError(View spinner) {
        // Spinner errors sit on the selected item's TextView, so they are read there.
        return ((TextView) ((Spinner) spinner).getSelectedView()).getError();
    }

    @Test
    public void submitChecksTheAmountsAndEachMemberRow() {
        pickVO(1);
        // Each submit below is followed by fixing the field it flagged, which walks through the
        // checks in their order.
        view(R.id.btn_submit).performClick();
        assertEquals("Please enter", ((EditText) view(R.id.et_voDCBCredit)).getError().toString());
        amounts("5000", "2000", "1000");
        view(R.id.btn_submit).performClick();
        // With the amounts filled but no member rows, submit shows this dialog instead of sending.
        assertEquals("\u0c38\u0c2d\u0c4d\u0c2f\u0c41\u0c32 \u0c35\u0c3e\u0c30\u0c3f\u0c17\u0c3e CIF \u0c05\u0c2a\u0c4d\u0c2a\u0c41 \u0c28\u0c3f\u0c32\u0c4d\u0c35 \u0c28\u0c41 \u0c28\u0c2e\u0c4b\u0c26\u0c41 \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // An added but empty row moves the checks into the rows, starting with the SHG spinner.
        view(R.id.bt_add).performClick();
        idle();
        view(R.id.btn_submit).performClick();
        assertEquals("Please select", spinnerError(inRow(0, R.id.sp_shgName)).toString());
        ((SearchableSpinner) inRow(0, R.id.sp_shgName)).setSelection(1);
        waitForReplies();
        view(R.id.btn_submit).performClick();
        assertEquals("Please select", spinnerError(inRow(0, R.id.sp_memberName)).toString());
        ((SearchableSpinner) inRow(0, R.id.sp_memberName)).setSelection(1);
        ((EditText) inRow(0, R.id.et_sanctioned_amount)).setText("0");
        // Zero counts as not entered, so "0" gets the same message as an empty field.
        view(R.id.btn_submit).performClick();
        assertEquals("Please enter", ((EditText) inRow(0, R.id.et_sanctioned_amount)).getError().toString());
        ((EditText) inRow(0, R.id.et_sanctioned_amount)).setText("3000");
        view(R.id.btn_submit).performClick();
        // A missing sanction date is reported by a toast, not by a field error.
        assertNotNull(ShadowToast.getLatestToast());
        pickDate(inRow(0, R.id.et_sactioned_amount_date), 2016, 6, 15);
        ((EditText) inRow(0, R.id.et_Loan_balance_upto_March)).setText("4000");
        view(R.id.btn_submit).performClick();
        // A balance of 4000 above the sanctioned 3000 is rejected; 2000 passes.
        assertNotNull(((EditText) inRow(0, R.id.et_Loan_balance_upto_March)).getError());
        ((EditText) inRow(0, R.id.et_Loan_balance_upto_March)).setText("2000");
        view(R.id.btn_submit).performClick();
        assertEquals("Please enter", ((EditText) inRow(0, R.id.et_Loan_balance_upto_March_interest)).getError().toString());
        ((EditText) inRow(0, R.id.et_Loan_balance_upto_March_interest)).setText("100");
        // Reset so the toast checked next can only come from the missing repay date.
        ShadowToast.reset();
        view(R.id.btn_submit).performClick();
        assertNotNull(ShadowToast.getLatestToast());
        pickDate(inRow(0, R.id.et_loan_repay_date), 2017, 5, 1);
        view(R.id.btn_submit).performClick();
        // A repayment on 01-05-2017 falls before 2018, so the member reason becomes mandatory.
        assertEquals("Please select", spinnerError(inRow(0, R.id.spn_memberReason)).toString());
        // Moving the repayment into 2018 removes the need for a reason and completes row 0.
        pickDate(inRow(0, R.id.et_loan_repay_date), 2018, 5, 1);

        // addRow picks SHG 1 and member 1 again, the same member as row 0.
        addRow(1, 2018);
        view(R.id.btn_submit).performClick();
        // The duplicate member is flagged on row 1's spinner through setSPError, which leaves an
        // empty error text, and nothing is sent.
        assertEquals("", spinnerError(inRow(1, R.id.sp_memberName)).toString());
        assertTrue(service.stored("Generate_CIF_NEW_SN").isEmpty());

        ((SearchableSpinner) inRow(1, R.id.sp_memberName)).setSelection(2);
        view(R.id.btn_submit).performClick();
        // Declining the confirmation sends nothing, even though every row is now valid.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        waitForReplies();
        assertTrue(service.stored("Generate_CIF_NEW_SN").isEmpty());
    }

    @Test
    public void datePickersKeepTheirLimitsAndEarlyRepaymentsNeedAReason() {
        pickVO(1);
        amounts("5000", "2000", "1000");
        view(R.id.bt_add).performClick();
        ShadowToast.reset();
        // No sanction date has been picked yet, so tapping the repay date only shows a toast, and
        // no picker fragment tagged Date opens.
        inRow(0, R.id.et_loan_repay_date).performClick();
        idle();
        assertNotNull(ShadowToast.getLatestToast());
        assertNull(tracker.getSupportFragmentManager().findFragmentByTag("Date"));

        DatePickerDialog sanction = pickDate(inRow(0, R.id.et_sactioned_amount_date), 2018, 3, 31);
        // The sanction picker spans from 1900-01-01 up to the 2018-03-31 asserted here.
        assertEquals("1900-01-01", day(sanction.getDatePicker().getMinDate()));
        assertEquals("2018-03-31", day(sanction.getDatePicker().getMaxDate()));

        DatePickerDialog repay = pickDate(inRow(0, R.id.et_loan_repay_date), 2018, 5, 1);
        // The repay picker starts the day after the sanction date (2018-03-31 plus one day) and
        // ends today.
        assertEquals("2018-04-01", day(repay.getDatePicker().getMinDate()));
        assertEquals(day(System.currentTimeMillis()), day(repay.getDatePicker().getMaxDate()));
        // A repay date of 2018-05-01 needs no reason, so that block stays hidden.
        assertEquals(View.GONE, inRow(0, R.id.ll_memberReason).getVisibility());

        pickDate(inRow(0, R.id.et_sactioned_amount_date), 2016, 6, 15);
        pickDate(inRow(0, R.id.et_loan_repay_date), 2017, 12, 31);
        // 2017-12-31 still shows the reason while 2018-01-01 hides it, so the cutoff lies between
        // them.
        assertEquals(View.VISIBLE, inRow(0, R.id.ll_memberReason).getVisibility());
        assertEquals(View.VISIBLE, inRow(0, R.id.spn_memberReason).getVisibility());
        pickDate(inRow(0, R.id.et_loan_repay_date), 2018, 1, 1);
        assertEquals(View.GONE, inRow(0, R.id.ll_memberReason).getVisibility());
    }

    private static String day(long millis) {
        // Both sides of each comparison are formatted in the default time zone, so only the
        // calendar day is compared.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(millis));
    }

    @Test
    public void rowsAreRemovedByTheirCloseIconOrByALeadingZero() {
        pickVO(1);
        amounts("5000", "2000", "1000");
        view(R.id.bt_add).performClick();
        inRow(0, R.id.iv_close).performClick();
        assertEquals(0, ((LinearLayout) view(R.id.ll_cifDetails)).getChildCount());
        view(R.id.bt_add).performClick();
        ((EditText) view(R.id.et_voCIFDebit)).setText("05");
        assertEquals("", ((EditText) view(R.id.et_voCIFDebit)).getText().toString());
        assertEquals(0, ((LinearLayout) view(R.id.ll_cifDetails)).getChildCount());
        ((EditText) view(R.id.et_sriNidhiSentAmount)).setText("0");
        // A lone 0 in the SriNidhi amount is cleared as well.
        assertEquals("", ((EditText) view(R.id.et_sriNidhiSentAmount)).getText().toString());
    }

    @Test
    public void anSHGWithoutMembersEmptiesTheRowsMemberListAndKeepsTheSHGs() {
        pickVO(1);
        amounts("5000", "2000", "1000");
        view(R.id.bt_add).performClick();
        ((SearchableSpinner) inRow(0, R.id.sp_shgName)).setSelection(1);
        waitForReplies();
        // SHG 1 gives four member entries, the leading one plus three members.
        assertEquals(4, ((Spinner) inRow(0, R.id.sp_memberName)).getCount());
        ((SearchableSpinner) inRow(0, R.id.sp_shgName)).setSelection(3);
        waitForReplies();
        // SHG 3 has no members, so only the leading entry remains.
        assertEquals(1, ((Spinner) inRow(0, R.id.sp_memberName)).getCount());
        inRow(0, R.id.iv_close).performClick();
        view(R.id.bt_add).performClick();
        // A new row still lists four SHGs, so emptying one row's member list left the SHG list
        // intact.
        assertEquals(4, ((Spinner) inRow(0, R.id.sp_shgName)).getCount());
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Back raises a dialog, and its positive button finishes the activity.
        tracker.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(tracker.isFinishing());
    }
}
