/*
 * Walks the user through a chain of server lookups to show one member's one-time settlement (OTS)
 * plan. Picking a VO fetches its SHGs, picking an SHG fetches its members, and picking a member
 * fetches that member's loan. Each SOAP call carries its own request code, and onSuccess and
 * onError use that code to choose what to fill and what to clear. Each level clears every level
 * below it, so the screen never mixes data from two parent choices. The loan reply is split into
 * EMIs of 10000, with the remainder as a final extra EMI.
 */
package com.talriria.ciftracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradetro.camlib.TalririaActivity;
import com.bradetro.camlib.network.ResponseListener;
import com.bradetro.camlib.network.SoapService;
import com.bradetro.camlib.utils.Helper;
import com.bradetro.camlib.utils.PrefManger;
import com.talriria.ciftracker.utils.Constants;
import com.talriria.ciftracker.utils.DBHelper;

import java.util.ArrayList;
import java.util.List;

import nk.mobileapps.spinnerlib.SearchableSpinner;
import nk.mobileapps.spinnerlib.SpinnerData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CIFOTSDetailsActivity extends TalririaActivity implements SearchableSpinner.SpinnerListener, ResponseListener, AdapterView.OnItemSelectedListener, android.view.View.OnClickListener{

    DBHelper dbHelper;
    SearchableSpinner spn_vo,spn_shg,spn_member;
    EditText et_district,et_mandal,et_Loan_amount,et_interest_amount;
    EditText et_noofemi,et_onetime_total_amount_;
    /**
     * Request codes tie each SOAP reply back to the lookup that started it; they must stay
     * distinct from one another.
     */
    private int REQ_CODE_VO_DATA = 1234;
    private int REQ_CODE_SHG_DATA = 2345;
    private int REQ_CODE_MEMBER_DATA = 3456;
    private int REQ_CODE_MEMBER_LOAN_DATA = 4567;
    LayoutInflater layoutInflater;
    LinearLayout ll_addmemberstrip,ll_emi_single;
    TextView tv_emi_single;
    EditText  et_emi_single,
            et_onetime_principal_amount,et_onetime_interest_amount,et_onetime_total_amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cifotsdetails);
        dbHelper = new DBHelper(CIFOTSDetailsActivity.this);
        layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        findViews();
        // The single or remainder EMI row stays hidden until a loan reply needs it.
        ll_emi_single.setVisibility(View.GONE);
        // District and mandal come from saved preferences and are only displayed; the district ID
        // saved beside them is sent with every request.
        et_district.setText(PrefManger.getSharedPreferencesString(CIFOTSDetailsActivity.this, Constants.sp_distName,""));
        et_mandal.setText(PrefManger.getSharedPreferencesString(CIFOTSDetailsActivity.this, Constants.sp_mandalName,""));
        // load VO
        if(isNetworkAvailable()) {
            // Keys and values pair up by position, so both arrays must keep the same order and
            // length.
            String[] keys = {"sDistrict_Code","sCC_CLUSTER_id"};
            String[] values = {PrefManger.getSharedPreferencesString(CIFOTSDetailsActivity.this, Constants.sp_distID,""),
                    PrefManger.getSharedPreferencesString(CIFOTSDetailsActivity.this, Constants.sp_clusterID,"")};
            SoapService callApi = new SoapService(
                    CIFOTSDetailsActivity.this, CIFOTSDetailsActivity.this,
                    REQ_CODE_VO_DATA,
                    Constants.BASE_URL,
                    "BindVOsData", keys, values);
            callApi.execute();
        }else{
            showToast(getString(R.string.no_internet), Toast.LENGTH_SHORT);
        }
    }


    private void findViews() {
        spn_vo = findViewById(R.id.spn_vo);
        spn_shg = findViewById(R.id.spn_shg);
        spn_member = findViewById(R.id.spn_member);
        et_district = findViewById(R.id.et_district);
        et_mandal = findViewById(R.id.et_mandal);
        et_Loan_amount = findViewById(R.id.et_Loan_amount);
        et_interest_amount = findViewById(R.id.et_interest_amount);
        et_onetime_total_amount_ = findViewById(R.id.et_onetime_total_amount_);
        et_onetime_principal_amount = findViewById(R.id.et_onetime_principal_amount);
        et_onetime_interest_amount = findViewById(R.id.et_onetime_interest_amount);
        et_onetime_total_amount = findViewById(R.id.et_onetime_total_amount);
        et_noofemi = findViewById(R.id.et_noofemi);

        ll_addmemberstrip = findViewById(R.id.ll_addmemberstrip);
        ll_emi_single = findViewById(R.id.ll_emi_single);
        tv_emi_single = findViewById(R.id.tv_emi_single);
        et_emi_single = findViewById(R.id.et_emi_single);

        // The spinners get empty lists and this activity as listener before any data arrives, so
        // the screen starts in a consistent empty state.
        listeners();
        loadVO("");
        loadSHG("");
        loadMember("");
    }

    private void listeners() {
        spn_vo.setItems(new ArrayList<SpinnerData>(), this);
        spn_shg.setItems(new ArrayList<SpinnerData>(), this);
        spn_member.setItems(new ArrayList<SpinnerData>(), this);
    }

    @Override
    public void onBackPressed() {

        // Returns to the menu and finishes, so this screen is not left on the back stack.
        Intent i = new Intent(CIFOTSDetailsActivity.this, MenuActivity.class);
        startActivity(i);
        finish();

    }
    public void onClick_back(View view) {

        Intent i = new Intent(CIFOTSDetailsActivity.this, MenuActivity.class);
        startActivity(i);
        finish();

    }

    public void onclick_OTSDetailsData(View view) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onSuccess(int responseCode, String response) {

        // A new VO list invalidates any SHG or member choice, so those lists are emptied.
        if (responseCode == REQ_CODE_VO_DATA) {
            loadVO(response);
            loadSHG("");
            loadMember("");
        }
        else if (responseCode == REQ_CODE_SHG_DATA) {
            loadSHG(response);
            loadMember("");
            et_Loan_amount.setText("");
            et_interest_amount.setText("");
            et_onetime_total_amount_.setText("");
            et_onetime_principal_amount.setText("");
            et_onetime_interest_amount.setText( "");
            et_onetime_total_amount.setText("");
            et_noofemi.setText("");
            ll_addmemberstrip.removeAllViews();
            ll_emi_single.setVisibility(View.GONE);
        }
        else if (responseCode == REQ_CODE_MEMBER_DATA) {
            loadMember(response);
            et_Loan_amount.setText("");
            et_interest_amount.setText("");
            et_onetime_total_amount_.setText("");
            et_onetime_principal_amount.setText("");
            et_onetime_interest_amount.setText( "");
            et_onetime_total_amount.setText("");
            et_noofemi.setText("");
            ll_addmemberstrip.removeAllViews();
            ll_emi_single.setVisibility(View.GONE);
        }
        else if (responseCode == REQ_CODE_MEMBER_LOAN_DATA) {
            loadMemberLoan(response);
        }
    }

    /**
     * A failed member fetch is handled as an empty member list, so no member of the previous SHG
     * stays selectable.
     */
    @Override
    public void onError(int responseCode, String error) {
        // A failed VO fetch leaves nothing to choose from, so every list and every loan field is
        // reset.
        if (responseCode == REQ_CODE_VO_DATA) {
            loadVO("");
            loadSHG("");
            loadMember("");
            et_Loan_amount.setText("");
            et_interest_amount.setText("");
            et_onetime_total_amount_.setText("");
            et_onetime_principal_amount.setText("");
            et_onetime_interest_amount.setText( "");
            et_onetime_total_amount.setText("");
            et_noofemi.setText("");
            ll_addmemberstrip.removeAllViews();
            ll_emi_single.setVisibility(View.GONE);
        }
        else if (responseCode == REQ_CODE_SHG_DATA) {
            loadSHG("");
            loadMember("");
            et_Loan_amount.setText("");
            et_interest_amount.setText("");
            et_onetime_total_amount_.setText("");
            et_onetime_principal_amount.setText("");
            et_onetime_interest_amount.setText( "");
            et_onetime_total_amount.setText("");
            et_noofemi.setText("");
            ll_addmemberstrip.removeAllViews();
            ll_emi_single.setVisibility(View.GONE);
        }
        else if (responseCode == REQ_CODE_MEMBER_DATA) {
            onSuccess(responseCode, "");
        }
        else if (responseCode == REQ_CODE_MEMBER_LOAN_DATA) {
            // The error text is shown in a dialog, and then the loan fields and EMI rows are
            // cleared.
            Helper.AlertMesg(this, error);
            et_Loan_amount.setText("");
            et_interest_amount.setText("");
            et_onetime_total_amount_.setText("");
            et_onetime_principal_amount.setText("");
            et_onetime_interest_amount.setText( "");
            et_onetime_total_amount.setText("");
            et_noofemi.setText("");
            ll_addmemberstrip.removeAllViews();
            ll_emi_single.setVisibility(View.GONE);
        }
    }

    /**
     * Fills amounts and EMI rows from the first element of the loan reply. Text starting with
     * "$100" is a server message, not JSON. On any failure, including a non-numeric amount, both
     * stored OTS values are reset to "" and the screen is cleared as for a failed loan fetch.
     */
    private void loadMemberLoan(String result) {
        String vo_OTSTotal = "";
        String vo_OTSInterest = "";
        try {
            // A reply starting with this marker carries a server message instead of a JSON array.
            if(!result.startsWith("$100")) {
                JSONArray Members = new JSONArray(result);
                // Only the first object in the array is read; any further entries are ignored.
                JSONObject Member_OTS_Obj = Members.getJSONObject(0);
                vo_OTSTotal = Member_OTS_Obj.getString("Principle");
                vo_OTSInterest = Member_OTS_Obj.getString("Interest");

                // Both raw values are saved before they are checked, and the else branches below
                // overwrite them with "" when they do not qualify.
                PrefManger.putSharedPreferencesString(CIFOTSDetailsActivity.this, Constants.sp_OTSTotal, vo_OTSTotal);
                PrefManger.putSharedPreferencesString(CIFOTSDetailsActivity.this, Constants.sp_OTSInterest, vo_OTSInterest);
                // An empty string, "0" or the text "null" all count as no OTS amount for this
                // member.
                if(!vo_OTSTotal.equals("") && !vo_OTSTotal.equals("0") && !vo_OTSTotal.equals("null")) {
                    et_Loan_amount.setText(vo_OTSTotal);
                    et_interest_amount.setText(vo_OTSInterest);

                    double etloantotalamt=0;
                    double etloaninterestamt=0;
                    etloantotalamt = Double.parseDouble(et_Loan_amount.getText().toString());
                    etloaninterestamt = Double.parseDouble(et_interest_amount.getText().toString());
                    etloantotalamt = etloantotalamt + etloaninterestamt;

                    double interest_amt = 0;
                    double one_time_interest = 0;
                    double one_time_total_amount = 0;

                    // The interest is read back from the field just filled, so a non-numeric value
                    // throws here and ends in the catch block.
                    interest_amt = Double.parseDouble(et_interest_amount.getText().toString());
                    // one-time settlement charges a third of the interest
                    double onetime_percentage = 3;
                    one_time_interest = (interest_amt / onetime_percentage);
                    one_time_total_amount = one_time_interest + Double.parseDouble(et_Loan_amount.getText().toString());

                    // number of full 10000 EMIs
                    String splitAmountvalues = String.valueOf(one_time_total_amount / 10000);
                    // For example, a total of 26000 gives "2.6", which splits into "2" (full EMIs)
                    // and "6".
                    String[] separated = splitAmountvalues.split("\\.");
                    String firstSubString = separated[0];
                    String lastSubString = separated[1];

                    // The principal is shown exactly as the server sent it, not reformatted.
                    et_onetime_principal_amount.setText(vo_OTSTotal);

                    et_onetime_interest_amount.setText(String.valueOf(one_time_interest));

                    double d = 0;
                    double i = 0;
                    // The total is rebuilt from the displayed text of the two fields, so it
                    // matches the one_time_total_amount computed above.
                    d = Double.parseDouble(et_onetime_principal_amount.getText().toString());
                    i = Double.parseDouble(et_onetime_interest_amount.getText().toString());
                    d = d + i;

                    et_onetime_total_amount_.setText(String.valueOf(d));
                    et_onetime_total_amount.setText(String.valueOf(d));

                    // Below 10000 the whole part is "0" (5300 gives "0.53"), so the count is
                    // forced to 1 instead.
                    if (one_time_total_amount < 10000)
                        et_noofemi.setText("1");
                    else
                        et_noofemi.setText(firstSubString);

                    // Example: principal 5000 and interest 900 give 300 + 5000 = 5300, shown as a
                    // single row "EMI 1" with 5300.0 and no strip rows.
                    if (one_time_total_amount < 10000) {
                        if (et_noofemi.getText().toString().trim().equals("1")) {
                            ll_emi_single.setVisibility(View.VISIBLE);
                            tv_emi_single.setText("EMI " + et_noofemi.getText().toString().trim());
                            et_emi_single.setText(String.valueOf(one_time_total_amount));
                            ll_addmemberstrip.removeAllViews();
                        }
                    } else {
                        // Example: principal 25000 and interest 3000 give 1000 + 25000 = 26000, so
                        // two strip rows of 10000 are added.
                        ll_addmemberstrip.removeAllViews();
                        addMemberStrips(Integer.parseInt(et_noofemi.getText().toString().trim()));
                        ll_emi_single.setVisibility(View.VISIBLE);
                        double lastEmiValue = 0;
                        // b is the amount covered by the full EMIs, here 2 × 10000 = 20000, which
                        // leaves 6000 for the last EMI.
                        int b = Integer.parseInt(et_noofemi.getText().toString().trim()) * 10000;
                        lastEmiValue = one_time_total_amount - b;
                        // An exact multiple such as 30000 leaves no remainder, so the extra row is
                        // hidden and the count stays at 3.
                        if (one_time_total_amount == b) {
                            ll_emi_single.setVisibility(View.GONE);
                            et_emi_single.setText("");
                        } else {
                            // Otherwise the remainder becomes one more EMI, so the count goes from
                            // 2 to 3 and "EMI 3" shows 6000.0.
                            int lastemi = Integer.parseInt(et_noofemi.getText().toString().trim()) + 1;
                            et_noofemi.setText(String.valueOf(lastemi));
                            tv_emi_single.setText("EMI " + lastemi); // +1
                            et_emi_single.setText(String.valueOf(lastEmiValue));
                        }
                    }

                }else
                {
                    PrefManger.putSharedPreferencesString(CIFOTSDetailsActivity.this, Constants.sp_OTSTotal, "");
                    PrefManger.putSharedPreferencesString(CIFOTSDetailsActivity.this, Constants.sp_OTSInterest, "");
                    // A zero or missing amount goes through the same clearing path as a failed
                    // fetch, with a message shown to the user.
                    onError(REQ_CODE_MEMBER_LOAN_DATA, "ఈ Member కు OTS మొత్తం లేదు");
                }
            }else {
                PrefManger.putSharedPreferencesString(CIFOTSDetailsActivity.this, Constants.sp_OTSTotal, "");
                PrefManger.putSharedPreferencesString(CIFOTSDetailsActivity.this, Constants.sp_OTSInterest, "");
                // substring(5) drops the four-character marker plus the character after it and
                // shows the rest as the error message.
                onError(REQ_CODE_MEMBER_LOAN_DATA, result.substring(5));
            }
        }catch(Exception e) {
            PrefManger.putSharedPreferencesString(CIFOTSDetailsActivity.this, Constants.sp_OTSTotal, "");
            PrefManger.putSharedPreferencesString(CIFOTSDetailsActivity.this, Constants.sp_OTSInterest, "");
            onError(REQ_CODE_MEMBER_LOAN_DATA, e.getMessage().toString().trim());
        }
    }

    /**
     * Adds one row per full EMI, each labelled from 1 upward and filled with the fixed amount
     * 10000; the tag holds the row's 0-based index.
     */
    private void addMemberStrips(int totmembs)
    {
        for(int i=0;i<totmembs;i++) {
            // Rows are inflated without a parent and then attached to ll_addmemberstrip, which the
            // callers empty first so rows do not pile up.
            View addView = layoutInflater.inflate(R.layout.row_ots_details, null);
            addView.setTag(i);
            TextView tv_emis_amount = addView.findViewById(R.id.tv_emis_amount);
            tv_emis_amount.setText("EMI " + String.valueOf(i + 1));
            EditText et_emis_amount = addView.findViewById(R.id.et_emis_amount);
            et_emis_amount.setText("10000");
            ll_addmemberstrip.addView(addView);
        }
    }

    /**
     * An empty string is the signal used throughout to clear the VO list. Otherwise the reply must
     * be a JSON array of objects holding VO_ID and vo_name. A parse failure shows an alert and
     * leaves the list empty.
     */
    private void loadVO(String result) {
        SpinnerData voObj = null;
        List<SpinnerData> l_spvo;
        if(result.trim().equals("")){
            l_spvo = new ArrayList<>();
            spn_vo.setItems(l_spvo);
        }else {


            try {
                JSONArray jsonArray = new JSONArray(result);
                if(jsonArray.length() > 0) {
                    l_spvo = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);
                        voObj = new SpinnerData();

                        voObj.setId(obj.getString("VO_ID"));
                        voObj.setName(obj.getString("vo_name"));

                        l_spvo.add(voObj);

                    }

                    spn_vo.setItems(l_spvo);
                }else{
                    l_spvo = new ArrayList<>();
                    spn_vo.setItems(l_spvo);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Helper.AlertMesg(this, e.getMessage());
                l_spvo = new ArrayList<>();
                spn_vo.setItems(l_spvo);
            }
        }//Listener
        // The listener is attached again after every load, whichever branch ran.
        spn_vo.setListener(this);
    }

    /**
     * Works like loadVO, reading shg_ID and shg_Name. It also accepts the "$100" message marker,
     * which shows a toast and empties the list.
     */
    private void loadSHG(String result) {
        SpinnerData shgObj = null;
        List<SpinnerData> l_spshg;
        if(result.trim().equals("")){
            l_spshg = new ArrayList<>();
            spn_shg.setItems(l_spshg);
        }
        else
        {
            try {
                // The marker check comes before parsing, so a server message is not reported as a
                // JSON error.
                if(!result.startsWith("$100")) {
                    JSONArray jsonArray = new JSONArray(result);
                    if (jsonArray.length() > 0) {
                        l_spshg = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject obj = jsonArray.getJSONObject(i);
                            shgObj = new SpinnerData();

                            shgObj.setId(obj.getString("shg_ID"));
                            shgObj.setName(obj.getString("shg_Name"));

                            l_spshg.add(shgObj);

                        }

                        spn_shg.setItems(l_spshg);
                    } else {
                        l_spshg = new ArrayList<>();
                        spn_shg.setItems(l_spshg);
                    }
                }
                else
                {
                    showToast("No Data!", Toast.LENGTH_LONG);
                    l_spshg = new ArrayList<>();
                    spn_shg.setItems(l_spshg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Helper.AlertMesg(this, e.getMessage());
                l_spshg = new ArrayList<>();
                spn_shg.setItems(l_spshg);
            }
        }
        //Listener
        spn_shg.setListener(this);
    }

    /**
     * Works like loadVO, reading member_ID and member_Name. There is no "$100" branch here, so any
     * non-JSON text goes to the JSONException path, which alerts and empties the list.
     */
    private void loadMember(String result) {
        SpinnerData memberObj = null;
        List<SpinnerData> l_spmember;
        if(result.trim().equals("")){
            l_spmember = new ArrayList<>();
            spn_member.setItems(l_spmember);
        }
        else {
            try {
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray.length() > 0) {
                    l_spmember = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);
                        memberObj = new SpinnerData();

                        memberObj.setId(obj.getString("member_ID"));
                        memberObj.setName(obj.getString("member_Name"));

                        l_spmember.add(memberObj);

                    }

                    spn_member.setItems(l_spmember);
                } else {
                    l_spmember = new ArrayList<>();
                    spn_member.setItems(l_spmember);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Helper.AlertMesg(this, e.getMessage());
                l_spmember = new ArrayList<>();
                spn_member.setItems(l_spmember);
            }
        }
        //Listener
        spn_member.setListener(this);
    }

    /**
     * Each spinner choice starts the next lookup down the chain. A position of -1 means nothing is
     * selected and starts no request.
     */
    @Override
    public void onItemsSelected(View view, List<SpinnerData> items, int pos) {

        if (view == spn_vo) {

            if (pos != -1 ) {
                // load SHG
                if(isNetworkAvailable()) {
                    String[] keys = {"sDistrict_Code","sVO_ID"};
                    // The first selected ID is sent, trimmed; the district ID from preferences
                    // goes with it.
                    String[] values = {PrefManger.getSharedPreferencesString(CIFOTSDetailsActivity.this, Constants.sp_distID,""),spn_vo.getSelectedId().get(0).trim()};
                    SoapService callApi = new SoapService(
                            CIFOTSDetailsActivity.this, CIFOTSDetailsActivity.this,
                            REQ_CODE_SHG_DATA,
                            Constants.BASE_URL,
                            "BindSHGswithloanData", keys, values);
                    callApi.execute();
                }else{
                    showToast(getString(R.string.no_internet), Toast.LENGTH_SHORT);
                    // When offline, the SHG list and everything below it are emptied so nothing
                    // from an earlier VO stays selectable.
                    onError(REQ_CODE_SHG_DATA, getString(R.string.no_internet));
                }
            }
        }
        else if (view == spn_shg) {

            if (pos != -1) {
                // load Member
                if(isNetworkAvailable()) {
                    String[] keys = {"sDistrict_Code","sshg_ID"};
                    // The chosen SHG's ID keys the member lookup; its reply arrives with
                    // REQ_CODE_MEMBER_DATA.
                    String[] values = {PrefManger.getSharedPreferencesString(CIFOTSDetailsActivity.this, Constants.sp_distID,""),spn_shg.getSelectedId().get(0).trim()};

                    SoapService callApi = new SoapService(
                            CIFOTSDetailsActivity.this, CIFOTSDetailsActivity.this,
                            REQ_CODE_MEMBER_DATA,
                            Constants.BASE_URL,
                            "BindMemberswithloanData", keys, values);

                    callApi.execute();
                }else{
                    showToast(getString(R.string.no_internet), Toast.LENGTH_SHORT);
                    // Offline, only the member list is emptied here; the loan fields are left as
                    // they were.
                    spn_member.setItems(new ArrayList<SpinnerData>());
                }

            }
        }
        else if (view == spn_member) {

            if (pos != -1) {

                if(isNetworkAvailable()) {
                    String[] keys = {"sDistrict_Code","Member_id"};
                    // The member's ID keys the loan lookup, whose reply is handled by
                    // loadMemberLoan.
                    String[] values = {PrefManger.getSharedPreferencesString(CIFOTSDetailsActivity.this, Constants.sp_distID,""),spn_member.getSelectedId().get(0).trim()};
                    SoapService callApi = new SoapService(
                            CIFOTSDetailsActivity.this, CIFOTSDetailsActivity.this,
                            REQ_CODE_MEMBER_LOAN_DATA,
                            Constants.BASE_URL,
                            "BindMembersLoansData", keys, values);
                    callApi.execute();
                }else{
                    showToast(getString(R.string.no_internet), Toast.LENGTH_SHORT);
                    // Offline, the member list is emptied, so the user has to pick an SHG again to
                    // reload it.
                    spn_member.setItems(new ArrayList<SpinnerData>());

                }

            }
        }
    }

}//END
