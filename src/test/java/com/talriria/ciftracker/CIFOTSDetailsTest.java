/*
 * Exercises the OTS details screen against the test SOAP service after register() has stored the
 * D01 cluster data. Each spinner pick waits until the request's progress dialog is gone, so the
 * assertions read the filled fields. The tests cover the loan figures from a member's reply, how
 * the total is split into EMI rows of at most 10000, and what error replies, an already-paid
 * member and a stopped service show.
 */
package com.talriria.ciftracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nk.mobileapps.spinnerlib.SearchableSpinner;

public class CIFOTSDetailsTest extends AppTestBase {

    private CIFOTSDetailsActivity details;

    @Before
    public void openDetails() {
        register();
        details = start(CIFOTSDetailsActivity.class);
    }

    private String text(int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /**
     * Selecting a row sends the next request. waitForReplies returns once its progress dialog has
     * closed.
     */
    private void pick(int id, int row) {
        ((SearchableSpinner) details.findViewById(id)).setSelection(row);
        waitForReplies();
    }

    /**
     * Joins each EMI row as "label=amount", then adds the single-EMI row if it is visible. An
     * empty result means no EMI rows are shown.
     */
    private String emiRows() {
        LinearLayout rows = details.findViewById(R.id.ll_addmemberstrip);
        StringBuilder emis = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            emis.append(((TextView) rows.getChildAt(i).findViewById(R.id.tv_emis_amount)).getText()).append('=')
                    .append(((TextView) rows.getChildAt(i).findViewById(R.id.et_emis_amount)).getText()).append(' ');
        }
        if (details.findViewById(R.id.ll_emi_single).getVisibility() == View.VISIBLE) {
            emis.append(text(R.id.tv_emi_single)).append('=').append(text(R.id.et_emi_single));
        }
        return emis.toString().trim();
    }

    private String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aMembersLoanIsSplitIntoEMIsOf10000() {
        assertEquals("Krishna", text(R.id.et_district));
        pick(R.id.spn_vo, 1);
        pick(R.id.spn_shg, 1);
        assertEquals(3, ((Spinner) details.findViewById(R.id.spn_member)).getCount());
        pick(R.id.spn_member, 1);
        assertEquals("24000", text(R.id.et_Loan_amount));
        assertEquals("3000", text(R.id.et_interest_amount));
        assertEquals("1000.0", text(R.id.et_onetime_interest_amount));
        assertEquals("25000.0", text(R.id.et_onetime_total_amount));
        assertEquals("3", text(R.id.et_noofemi));
        assertEquals("EMI 1=10000 EMI 2=10000 EMI 3=5000.0", emiRows());

        // Back goes to MenuActivity and finishes this screen.
        details.onBackPressed();
        assertEquals(MenuActivity.class.getName(), nextStarted(details).getComponent().getClassName());
        assertTrue(details.isFinishing());
    }

    @Test
    public void theEMISplitHasOneRowUnder10000AndNoRemainderForAMultiple() {
        pick(R.id.spn_vo, 1);
        pick(R.id.spn_shg, 1);
        // Member 2's 5400.0 total is under 10000, so it fills a single row.
        pick(R.id.spn_member, 2);
        assertEquals("1", text(R.id.et_noofemi));
        assertEquals("EMI 1=5400.0", emiRows());

        // Picking another SHG clears the previous member's loan and EMI rows.
        pick(R.id.spn_shg, 2);
        assertEquals("", text(R.id.et_Loan_amount));
        assertEquals("", emiRows());
        pick(R.id.spn_member, 1);
        // 30000.0 divides evenly by 10000, giving three full rows and no remainder row.
        assertEquals("30000.0", text(R.id.et_onetime_total_amount));
        assertEquals("3", text(R.id.et_noofemi));
        assertEquals("EMI 1=10000 EMI 2=10000 EMI 3=10000", emiRows());
    }

    @Test
    public void errorRepliesAreShown() {
        // This member's reply has no OTS amount and brings an alert instead of figures.
        pick(R.id.spn_vo, 2);
        pick(R.id.spn_shg, 1);
        pick(R.id.spn_member, 1);
        assertEquals("ఈ Member కు OTS మొత్తం లేదు", alert());
        assertEquals("", text(R.id.et_noofemi));

        // The third VO has no SHGs: a toast appears and the SHG spinner keeps only its first row.
        pick(R.id.spn_vo, 3);
        assertEquals("No Data!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((Spinner) details.findViewById(R.id.spn_shg)).getCount());

        pick(R.id.spn_vo, 1);
        pick(R.id.spn_shg, 1);
        // Records a payment for M2 directly through the service, so reloading M2 below gets the
        // no-loan reply.
        assertTrue(call("CIF_OTS_SEND", new String[]{"jason_string", "district_id"},
                new String[]{"{\"Member_Id\":\"M2\",\"Total_Paid_Amount\":\"5400\"}", "D01"}).startsWith("$200"));
        // Member 1 comes first so that picking member 2 is a change of selection and sends a new
        // request.
        pick(R.id.spn_member, 1);
        pick(R.id.spn_member, 2);
        assertEquals("No loan for this member", alert());
        assertEquals("", text(R.id.et_Loan_amount));
        assertEquals("", emiRows());
        // Once the service stops, requests fail: the member pick shows the failure alert, and a
        // new SHG leaves the member spinner with only its first row.
        service.stop();
        pick(R.id.spn_member, 1);
        assertEquals("Unable to get data", alert());
        pick(R.id.spn_shg, 2);
        assertEquals(1, ((Spinner) details.findViewById(R.id.spn_member)).getCount());
    }
}
