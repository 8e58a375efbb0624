/*
 * Drives the OTS payment screen against the test SOAP service. register() stores the cluster,
 * setup adds three banks with account-length rules, and each spinner pick waits for its request.
 * The tests follow a full payment from VO to photo to the stored record. They also cover the order
 * in which submit reports a missing field, the per-bank account checks, a cancelled capture, and
 * how a new member reply, a paid-up member, a stopped service or a lost network change the form.
 */
package com.talriria.ciftracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradetro.camlib.camera.CameraActivity;
import com.talriria.ciftracker.utils.Constants;
import com.talriria.ciftracker.utils.DBHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import nk.mobileapps.spinnerlib.SearchableSpinner;

/**
 * Native graphics gives the photo Bitmap real pixels, so CameraActivity compresses it into actual
 * JPEG bytes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CIFOTSPaymentTest extends AppTestBase {

    private CIFOTSPaymentActivity payment;

    @Before
    public void openPayment() {
        register();
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // Each bank row is code, name and length rule. "11" allows one length, "11,14" either of
        // two, and "0" an open range the screen checks as 2 to 16 digits.
        String[][] banks = {{"B1", "State Bank", "11"}, {"B2", "Andhra Bank", "0"}, {"B3", "Union Bank", "11,14"}};
        for (String[] bank : banks) db.insertintoTable(DBHelper.Bank.TABLE_NAME, DBHelper.Bank.cols, bank);
        // start() returns only after the screen's first requests have been answered.
        payment = start(CIFOTSPaymentActivity.class);
    }

    private <T extends TextView> T field(int id) {
        return payment.findViewById(id);
    }

    /**
     * Waits after each pick because the next spinner is filled from that pick's reply.
     */
    private void pick(int id, int row) {
        ((SearchableSpinner) payment.findViewById(id)).setSelection(row);
        waitForReplies();
    }

    private void submit() {
        payment.findViewById(R.id.btn_OTSdetails).performClick();
    }

    /** VO, SHG and member of the given rows, then bank, branch and account type. */
    private void choose(int shg, int member, int bank) {
        pick(R.id.spn_vo, 1);
        pick(R.id.spn_shg, shg);
        pick(R.id.spn_member, member);
        // Bank row n is the nth bank stored in setup; row 0 is the spinner's extra first row.
        pick(R.id.spn_bank, bank);
        pick(R.id.spn_branch, 1);
        pick(R.id.spn_account, 1);
    }

    /** Taps the photo, lets CameraActivity ask the system camera, and plays the camera's part. */
    private void takePhoto(boolean taken) {
        // Tapping the photo starts CameraActivity, which then starts the system capture intent.
        // Both starts are read back from the shadows rather than run.
        payment.findViewById(R.id.ivMain).performClick();
        Intent toCamera = shadowOf(payment).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), toCamera.getComponent().getClassName());
        Activity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        Intent system = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, system.getAction());
        // A 40 by 30 green image stands for what the camera returns in the "data" extra. A cancel
        // returns no intent.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        shadowOf(camera).receiveResult(system, taken ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                taken ? new Intent().putExtra("data", photo) : null);
        // CameraActivity finishes once it has a result, after writing the JPEG and setting
        // image_path when a photo came back.
        assertTrue(camera.isFinishing());
        // Hands CameraActivity's result code and intent to the payment screen as the answer to its
        // original start.
        shadowOf(payment).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    private void pickPaymentDate(int year, int month, int day) {
        DatePickerDialog dialog = pickDate(payment, field(R.id.et_emi_payment_date), year, month, day);
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        // The picker allows dates from 1 January 2000 up to today.
        assertEquals("2000-01-01", ymd.format(new Date(dialog.getDatePicker().getMinDate())));
        assertEquals(ymd.format(new Date()), ymd.format(new Date(dialog.getDatePicker().getMaxDate())));
    }

    @Test
    public void aPaymentWithItsPhotoIsSentAndStored() throws Exception {
        // The district comes from registration and can't be edited.
        assertFalse(field(R.id.et_district).isEnabled());
        choose(1, 1, 1);
        assertEquals("24000", field(R.id.et_Loan_amount).getText().toString());
        assertEquals("25000.0", field(R.id.et_onetime_total_amount_).getText().toString());
        // State Bank's rule "11" caps the account field at 11 characters.
        assertEquals(11, ((InputFilter.LengthFilter) field(R.id.et_sbAccountNo).getFilters()[0]).getMax());
        pickPaymentDate(2020, 5, 10);
        // The field shows day-month-year, while the sent record below gets 2020-05-10.
        assertEquals("10-05-2020", field(R.id.et_emi_payment_date).getText().toString());
        field(R.id.et_paidAmount).setText("20000");
        // Balance is the total minus the amount paid: 25000.0 - 20000 = 5000.0.
        assertEquals("5000.0", field(R.id.et_balenceAmount).getText().toString());
        field(R.id.et_sbAccountNo).setText("12345678901");
        field(R.id.et_savingAmount).setText("20000");
        takePhoto(true);
        assertNotNull(((ImageView) payment.findViewById(R.id.ivMain)).getDrawable());
        submit();
        waitForReplies();

        JSONObject sent = service.stored("CIF_OTS_SEND").get(0);
        assertEquals("M1", sent.getString("Member_Id"));
        assertEquals("2020-05-10", sent.getString("Payed_Date"));
        assertEquals("5000.0", sent.getString("Remaining_Amount"));
        assertEquals("BR1", sent.getString("Branch_Code"));
        assertEquals("12345678901", sent.getString("Account_no"));
        // Base64 of a JPEG starts with "/9j/", so the captured photo was sent encoded.
        assertTrue(sent.getString("Photo_Challana").startsWith("/9j/"));
        assertEquals(MenuActivity.class.getName(), nextStarted(payment).getComponent().getClassName());
    }

    @Test
    public void aCancelledCaptureAsksAgainAndLeavesNoPhoto() {
        takePhoto(false);
        // A cancelled capture leaves no photo, so the submit below stops at the photo check even
        // with every other field filled.
        assertEquals("Capture Image Failed! Please Capture Again...", ShadowToast.getTextOfLatestToast());
        choose(1, 1, 1);
        pickPaymentDate(2020, 5, 10);
        field(R.id.et_paidAmount).setText("20000");
        field(R.id.et_sbAccountNo).setText("12345678901");
        field(R.id.et_savingAmount).setText("20000");
        submit();
        assertEquals("Please Capture Image", ShadowToast.getTextOfLatestToast());
        assertTrue(service.stored("CIF_OTS_SEND").isEmpty());
    }

    @Test
    public void accountNumbersFollowTheBanksLengthRule() {
        // A listed length must match exactly. Under rule "0", 2 to 16 digits pass, but "0000" is
        // refused and so is anything containing a non-digit.
        assertTrue(Constants.validateAccountNum("12345678901", "11"));
        assertFalse(Constants.validateAccountNum("1234567890", "11"));
        assertTrue(Constants.validateAccountNum("12345678901234", "11,14"));
        assertFalse(Constants.validateAccountNum("123456789012", "11,14"));
        assertTrue(Constants.validateAccountNum("12", "0"));
        assertFalse(Constants.validateAccountNum("12345678901234567", "0"));
        assertFalse(Constants.validateAccountNum("0000", "0"));
        assertFalse(Constants.validateAccountNum("1234-5678", "0"));

        choose(1, 1, 3);
        // A rule listing "11,14" leaves the field's cap at 16.
        assertEquals(16, ((InputFilter.LengthFilter) field(R.id.et_sbAccountNo).getFilters()[0]).getMax());
        pickPaymentDate(2020, 5, 10);
        field(R.id.et_paidAmount).setText("1000");
        field(R.id.et_sbAccountNo).setText("123456789012");
        submit();
        // 12 digits fit under the cap but match neither listed length, so submit names the allowed
        // lengths.
        assertEquals("Account number length must be 11,14", field(R.id.et_sbAccountNo).getError().toString());
        // Switches to Andhra Bank's rule "0", then picks branch and account type again.
        pick(R.id.spn_bank, 2);
        pick(R.id.spn_branch, 1);
        pick(R.id.spn_account, 1);
        field(R.id.et_sbAccountNo).setText("1");
        submit();
        // One digit is below the 2-digit minimum of the open rule.
        assertEquals("Account number must have 2 to 16 digits", field(R.id.et_sbAccountNo).getError().toString());
    }

    /**
     * Spinner errors are read from the TextView of the selected row.
     */
    private CharSequence spinnerError(int id) {
        return ((TextView) ((Spinner) payment.findViewById(id)).getSelectedView()).getError();
    }

    @Test
    public void submitChecksTheFormInOrder() {
        // Each submit stops at the first problem, so fixing fields one at a time walks through
        // every check in order.
        submit();
        assertEquals("Please select", spinnerError(R.id.spn_vo).toString());
        pick(R.id.spn_vo, 1);
        pick(R.id.spn_shg, 1);
        submit();
        assertEquals("Please select", spinnerError(R.id.spn_member).toString());
        pick(R.id.spn_member, 1);
        submit();
        // With no payment date set yet, the screen answers with a toast rather than a field error.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        pickPaymentDate(2020, 5, 10);
        submit();
        assertEquals("Please enter", field(R.id.et_paidAmount).getError().toString());
        field(R.id.et_paidAmount).setText("30000");
        // 30000 is more than the 25000.0 total, so no balance is shown and submit flags the paid
        // amount.
        assertEquals("", field(R.id.et_balenceAmount).getText().toString());
        submit();
        assertNotNull(field(R.id.et_paidAmount).getError());
        field(R.id.et_paidAmount).setText("25000");
        // Paying the full 25000 leaves a balance of 0.0, which passes.
        assertEquals("0.0", field(R.id.et_balenceAmount).getText().toString());
        submit();
        assertEquals("Please select", spinnerError(R.id.spn_bank).toString());
        pick(R.id.spn_bank, 1);
        submit();
        assertEquals("Please select", spinnerError(R.id.spn_branch).toString());
        pick(R.id.spn_branch, 1);
        submit();
        assertEquals("Please select", spinnerError(R.id.spn_account).toString());
        pick(R.id.spn_account, 1);
        submit();
        assertEquals("Please enter", field(R.id.et_sbAccountNo).getError().toString());
        field(R.id.et_sbAccountNo).setText("12345678901");
        submit();
        assertEquals("Please enter", field(R.id.et_savingAmount).getError().toString());
        assertTrue(service.stored("CIF_OTS_SEND").isEmpty());
    }

    @Test
    public void anotherMembersReplyReplacesTheLastOnesAmounts() {
        pick(R.id.spn_vo, 1);
        pick(R.id.spn_shg, 1);
        pick(R.id.spn_member, 1);
        field(R.id.et_paidAmount).setText("20000");
        // Switching member loads 5400.0 as the new total and clears the balance worked out from
        // the old one.
        pick(R.id.spn_member, 2);
        assertEquals("5400.0", field(R.id.et_onetime_total_amount_).getText().toString());
        assertEquals("", field(R.id.et_balenceAmount).getText().toString());

        // Marks M2 as paid directly through the service.
        assertTrue(call("CIF_OTS_SEND", new String[]{"jason_string", "district_id"},
                new String[]{"{\"Member_Id\":\"M2\",\"Total_Paid_Amount\":\"5400\"}", "D01"}).startsWith("$200"));
        // Member 1 comes first so that the second pick of member 2 is a new selection with a new
        // request.
        pick(R.id.spn_member, 1);
        pick(R.id.spn_member, 2);
        assertEquals("No loan for this member", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", field(R.id.et_Loan_amount).getText().toString());
        // With no loan the bank spinner holds only its first row, and a paid amount of 500 is
        // still refused on submit.
        assertEquals(1, ((Spinner) payment.findViewById(R.id.spn_bank)).getCount());
        field(R.id.et_paidAmount).setText("500");
        pickPaymentDate(2020, 5, 10);
        submit();
        assertNotNull(field(R.id.et_paidAmount).getError());

        // After the service stops, a new SHG gets no member list.
        service.stop();
        pick(R.id.spn_shg, 2);
        assertEquals(1, ((Spinner) payment.findViewById(R.id.spn_member)).getCount());
    }

    @Test
    public void loanRepliesAndTheOfflineBankPick() {
        pick(R.id.spn_vo, 1);
        pick(R.id.spn_shg, 2);
        pick(R.id.spn_member, 1);
        // This reply's total is shown as sent, without a decimal part.
        assertEquals("28000", field(R.id.et_onetime_total_amount_).getText().toString());
        assertEquals(4, ((Spinner) payment.findViewById(R.id.spn_bank)).getCount());

        pick(R.id.spn_vo, 2);
        pick(R.id.spn_shg, 1);
        assertEquals("", field(R.id.et_Loan_amount).getText().toString());
        // A new VO and SHG clear the loan figures and empty the bank list.
        assertEquals(1, ((Spinner) payment.findViewById(R.id.spn_bank)).getCount());
        pick(R.id.spn_member, 1);
        assertEquals("ఈ Member కు OTS మొత్తం లేదు", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        choose(1, 2, 1);
        assertEquals(3, ((Spinner) payment.findViewById(R.id.spn_branch)).getCount());
        // Removing the active network makes the connectivity check fail.
        shadowOf((ConnectivityManager) payment.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pick(R.id.spn_bank, 2);
        // Offline, picking a bank loads no branches, while the member list already loaded stays.
        assertEquals(1, ((Spinner) payment.findViewById(R.id.spn_branch)).getCount());
        assertEquals(3, ((Spinner) payment.findViewById(R.id.spn_member)).getCount());

        payment.onBackPressed();
        // Back goes to MenuActivity and finishes this screen.
        assertEquals(MenuActivity.class.getName(), nextStarted(payment).getComponent().getClassName());
        assertTrue(payment.isFinishing());
    }
}
