/*
 * Lets a user pick a VO, review its CIF amounts, add member-wise CIF loan rows and send everything
 * to a SOAP service as one JSON string. On start the VO spinner is filled from the local VO table
 * and a fresh VO list is requested; that reply is written to the table on a worker thread, and
 * handler then reloads the spinner. Choosing a VO fills the three amount fields from the stored
 * row's JSON and chains two requests: the SHG list, which is cached in preferences, and then the
 * VO's CIF total, which decides whether the add and submit buttons appear. Each added row loads
 * its SHG's members and uses date pickers whose result returns through handlerDate into whichever
 * field tv_date points at. Every reply reaches onSuccess or onError and is told apart by its
 * request code.
 */
package com.talriria.ciftracker;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bradetro.camlib.TalririaActivity;
import com.bradetro.camlib.network.ResponseListener;
import com.bradetro.camlib.network.SoapService;
import com.bradetro.camlib.utils.Helper;
import com.bradetro.camlib.utils.MyDatePicker;
import com.bradetro.camlib.utils.PrefManger;
import com.talriria.ciftracker.utils.Constants;
import com.talriria.ciftracker.utils.DBHelper;
import com.talriria.ciftracker.utils.MyTextWatcherWithZero;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nk.mobileapps.spinnerlib.SearchableSpinner;
import nk.mobileapps.spinnerlib.SpinnerData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the VO spinner and for every SoapService reply; the AdapterView and
 * View click callbacks it implements have empty bodies.
 */
public class CIFTrackerActivity extends TalririaActivity implements SearchableSpinner.SpinnerListener, ResponseListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * When a VO is chosen, each VO-level amount is filled from the stored VO JSON; the field is
     * disabled when the stored value is non-empty and left editable when it is empty.
     */
    private EditText etVoDCBCredit;
    private EditText etVoCIFDebit;
    private EditText et_sriNidhiSentAmount;
    private SearchableSpinner spnVoName;
    /**
     * Holds one inflated row_cif_details view per member entry. The validators, getTotalAmt and
     * getJsonString read the rows back by child index.
     */
    private LinearLayout llCifDetails;
    private Button btnSubmit;
    EditText et_districtName, et_mandalName;
    /**
     * After a CIF total reply, one of these is shown: cif_yes for a nonzero total, cif_no
     * otherwise. Both are hidden again on each new VO choice.
     */
    private LinearLayout cif_yes, cif_no;
    private EditText et_mandalCIF;
    private Button bt_add;
    /**
     * Request codes given to SoapService and handed back to onSuccess and onError; they must stay
     * distinct because they are the only way the replies are routed.
     */
    final int REQ_CODE_SHG_DATA = 7;
    final int REQ_CODE_MEMB_DATA = 6;
    final int REQ_CODE_CIF_DATA = 4;
    final int REQ_CODE_VO_CIF_DATA = 5;
    final int REQ_CODE_VO_DATA = 3456;
    DBHelper dbHelper;
    /**
     * Error text set by insertDataIntoDB on the worker thread and shown by handler when the
     * returned status is not 1.
     */
    String ex;
    /**
     * Points at the member spinner of the row whose SHG was picked most recently, so the member
     * reply fills that row; if another row's SHG is picked before a reply arrives, the reply fills
     * the newer row.
     */
    SearchableSpinner sp_selectmemberName;
    /**
     * The reason spinner and its layout for the row whose repay-date field was tapped last;
     * handlerDate shows or hides them.
     */
    Spinner sel_spn_memberReason;
    private LinearLayout sel_ll_memberReason;
    /**
     * The field the open date picker writes into; its tag is 0 for a sanction date and 1 for a
     * repay date.
     */
    TextView tv_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ciftracker);

        // Must be created before findViews, because findViews calls loadVOData, which reads the VO
        // table.
        dbHelper = new DBHelper(this);

        findViews();
        // District and mandal names come from preferences and show empty text when absent.
        et_districtName.setText(PrefManger.getSharedPreferencesString(this, Constants.sp_distName, ""));
        et_mandalName.setText(PrefManger.getSharedPreferencesString(this, Constants.sp_mandalName, ""));

        etVoDCBCredit.addTextChangedListener(new MyTextWatcherWithZero(etVoDCBCredit, llCifDetails));
        etVoCIFDebit.addTextChangedListener(new MyTextWatcherWithZero(etVoCIFDebit, llCifDetails));
        // Clears the SN amount field whenever its trimmed text starts with 0. Both "05" and a lone
        // "0" end up empty, while "50" is kept.
        et_sriNidhiSentAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().startsWith("0")) {
                    // The setText call runs this watcher again with empty text, which does not
                    // start with 0, so the clearing stops after one pass.
                    et_sriNidhiSentAmount.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    private void findViews() {
        et_districtName = findViewById(R.id.et_districtName);
        et_mandalName = findViewById(R.id.et_mandalName);
        spnVoName = findViewById(R.id.spn_voName);
        etVoDCBCredit = findViewById(R.id.et_voDCBCredit);
        etVoCIFDebit = findViewById(R.id.et_voCIFDebit);
        et_sriNidhiSentAmount = findViewById(R.id.et_sriNidhiSentAmount);
        llCifDetails = findViewById(R.id.ll_cifDetails);
        cif_yes = findViewById(R.id.cif_yes);
        cif_no = findViewById(R.id.cif_no);
        et_mandalCIF = findViewById(R.id.et_mandalCIF);
        bt_add = findViewById(R.id.bt_add);
        btnSubmit = findViewById(R.id.btn_submit);
        // All CIF panels and both action buttons stay hidden until a VO's CIF total reply decides
        // which ones to show.
        cif_yes.setVisibility(View.GONE);
        cif_no.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.GONE);
        bt_add.setVisibility(View.GONE);
        // The local VO list is shown first; the network reload then replaces the table and
        // refreshes the spinner through handler.
        loadVOData();
        loadVO();

    }

    private void loadVOData() {
        List<List<String>> ll_voData = dbHelper.getTableData("VO");
        List<SpinnerData> l_spVOs = new ArrayList<>();
        for (int i = 0; i < ll_voData.size(); i++) {
            SpinnerData spinnerData = new SpinnerData();
            // Column 2 of each VO row becomes the spinner id, and later code matches that id
            // against vo_Code. Column 1 becomes the label.
            spinnerData.setId(ll_voData.get(i).get(2).trim());
            spinnerData.setName(ll_voData.get(i).get(1).trim());
            l_spVOs.add(spinnerData);
        }
        spnVoName.setItems(l_spVOs);
        // Routes selections to onItemsSelected. The listener is set again on every reload.
        spnVoName.setListener(this);

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onSuccess(int responseCode, final String response) {

        if (responseCode == REQ_CODE_SHG_DATA) {
            try {
                // The raw SHG reply is cached only if it parses as a JSON array. Otherwise the
                // cache is emptied, so getSHGsData later returns an empty list.
                JSONArray jsonArray = new JSONArray(response);
                PrefManger.putSharedPreferencesString(this, Constants.sp_shgData, response);
            } catch (Exception ex) {
                PrefManger.putSharedPreferencesString(this, Constants.sp_shgData, "");
                showToast("No SHG's " + ex.getMessage().toString().trim(), Toast.LENGTH_LONG);
            }
            // The CIF total is requested whether or not the SHG reply parsed, so the panels still
            // get decided.
            if (isNetworkAvailable()) {
                String[] keys = {"vo_id"};
                String[] values = {spnVoName.getSelectedId().get(0).trim()};
                SoapService callApi = new SoapService(this, this, REQ_CODE_VO_CIF_DATA, Constants.BASE_URL, "BindVOs_CIF", keys, values);
                callApi.execute();
            } else showToast(getString(R.string.no_internet), Toast.LENGTH_SHORT);
        } else if (responseCode == REQ_CODE_VO_DATA) {
            showProgressDialog("Please Wait! Data Loading...");
            // Parsing and inserting run off the main thread. The status returned by
            // insertDataIntoDB (1, -1 or 0) travels to handler as msg.what.
            new Thread() {
                public void run() {
                    handler.sendEmptyMessage(insertDataIntoDB(response));
                }
            }.start();
        } else if (responseCode == REQ_CODE_VO_CIF_DATA) {
            try {
                JSONArray jsonArrayCIFTotal = new JSONArray(response);
                // Only the first array element's CIF_total is read. It is cached because
                // getJsonString later sends it as MS_CIF.
                String vo_CIFTotal = jsonArrayCIFTotal.getJSONObject(0).getString("CIF_total");
                PrefManger.putSharedPreferencesString(this, Constants.sp_cifTotal, vo_CIFTotal);

                // An empty string, "0" or the text "null" all count as no total. For example, "0"
                // shows cif_no, writes 0 to the mandal field and keeps add and submit hidden.
                if (vo_CIFTotal.equals("") || vo_CIFTotal.equals("0") || vo_CIFTotal.equals("null")) {
                    cif_yes.setVisibility(View.GONE);
                    cif_no.setVisibility(View.VISIBLE);
                    btnSubmit.setVisibility(View.GONE);
                    bt_add.setVisibility(View.GONE);
                    et_mandalCIF.setText("0");
                    Helper.AlertMesg(this, "ఈ VO కు CIF మొత్తం లేదు");
                } else {
                    // A total such as "25000" is shown in the mandal field and reveals the add and
                    // submit buttons.
                    et_mandalCIF.setText(vo_CIFTotal);
                    cif_yes.setVisibility(View.VISIBLE);
                    cif_no.setVisibility(View.GONE);
                    btnSubmit.setVisibility(View.VISIBLE);
                    bt_add.setVisibility(View.VISIBLE);
                }

            } catch (Exception ex) {
                // On any parse failure the cached total is cleared and cif_no is shown; add and
                // submit stay hidden because onItemsSelected hid them.
                PrefManger.putSharedPreferencesString(this, Constants.sp_cifTotal, "");
                Helper.AlertMesg(this, "ఈ VO కు CIF మొత్తం లేదు");
                cif_no.setVisibility(View.VISIBLE);
            }

        } else if (responseCode == REQ_CODE_MEMB_DATA) {
            try {
                // Fills the member spinner of the row last registered in sp_selectmemberName; a
                // reply that fails to parse leaves that row with an empty member list.
                JSONArray jsonArrayMemb = new JSONArray(response);
                List<SpinnerData> l_spMembers = new ArrayList<>();
                for (int i = 0; i < jsonArrayMemb.length(); i++) {
                    JSONObject jsonObject = jsonArrayMemb.getJSONObject(i);
                    SpinnerData spinnerData = new SpinnerData();
                    spinnerData.setId(jsonObject.getString("member_ID"));
                    spinnerData.setName(jsonObject.getString("member_Name"));
                    l_spMembers.add(spinnerData);
                }
                sp_selectmemberName.setItems(l_spMembers);


            } catch (Exception ex) {
                sp_selectmemberName.setItems(new ArrayList<SpinnerData>());
                showToast("No Member's " + ex.getMessage().toString().trim(), Toast.LENGTH_LONG);
            }
        } else if (responseCode == REQ_CODE_CIF_DATA) {
            System.out.println(response);
            try {
                // A reply starting with "$200" counts as accepted. The VO row is flagged with
                // send_Flag 1, and the screen is restarted fresh. Any other reply is shown as an
                // alert.
                if (response.startsWith("$200")) {
                    dbHelper.updateByValues("VO", new String[]{"send_Flag"}, new String[]{"1"}, new String[]{"vo_Code"}, new String[]{spnVoName.getSelectedId().get(0).trim()});
                    // Only the text after the first five characters is shown. A reply shorter than
                    // five characters throws here, and the catch below alerts its message.
                    showToast(response.substring(5), Toast.LENGTH_LONG);
                    navigateActivity(new Intent(this, CIFTrackerActivity.class));
                    finish();
                } else {
                    Helper.AlertMesg(this, response.substring(5));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Helper.AlertMesg(this, ex.getMessage());
            }
        }
    }

    @Override
    public void onError(int responseCode, String error) {
        // Every error is toasted.
        showToast(error, Toast.LENGTH_LONG);
        // A VO reload failure is the only case that changes local data: it deletes all rows of the
        // VO table.
        if (responseCode == REQ_CODE_VO_DATA) {
            dbHelper.deleteAll("VO");
            showToast("Failed! Try Again", Toast.LENGTH_LONG);
        }
    }

    /**
     * Receives the picked date under the "date" key from MyDatePicker, converts it with
     * getDateStringYD_DY, and writes it into the field tv_date points at.
     */
    private Handler handlerDate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tv_date.setText(Constants.getDateStringYD_DY(msg.getData().getString("date").trim()));
            // Tag 1 marks the repayment date field; repayments before 2018 need a reason
            if (Integer.parseInt(tv_date.getTag().toString().trim()) == 1) {
                // The converted text is read back as dd-MM-yyyy and compared with the fixed cutoff
                // parsed from the literal below.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                Date date1 = null;
                Date date2 = null;

                try {
                    date1 = sdf.parse(tv_date.getText().toString().trim());
                    date2 = sdf.parse("01-01-2018");
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                System.out.println("date1 : " + sdf.format(date1));
                System.out.println("date2 : " + sdf.format(date2));

                // A repay date strictly earlier than the cutoff shows the row's reason views. The
                // cutoff day itself, or any later day, hides them.
                if (date1.compareTo(date2) < 0) {
                    System.out.println("Date1 is before Date2");
                    sel_ll_memberReason.setVisibility(View.VISIBLE);
                    sel_spn_memberReason.setVisibility(View.VISIBLE);
                } else {
                    System.out.println("Date1 is after Date2");
                    sel_ll_memberReason.setVisibility(View.GONE);
                    sel_spn_memberReason.setVisibility(View.GONE);
                }

            }

        }
    };


    /**
     * Replaces the VO table with the rows in strResponse and returns 1 on success, -1 for an empty
     * array and 0 when parsing or the database throws. Runs on a worker thread.
     */
    public int insertDataIntoDB(String strResponse) {
        int status = 1;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            JSONArray jsonArrayVO = new JSONArray(strResponse);
            JSONObject voObj;
            if (jsonArrayVO.length() > 0) {
                // The delete runs inside the transaction, so the old rows come back whenever the
                // transaction is not marked successful.
                db.delete("VO", null, null);
                for (int i = 0; i < jsonArrayVO.length(); i++) {
                    voObj = jsonArrayVO.getJSONObject(i);
                    // Each row stores four extracted fields, the whole VO object as JSON text
                    // (read back in onItemsSelected), and a send flag of "0".
                    db.insert("VO", null, dbHelper.getContentValues(DBHelper.VO.cols, new String[]{voObj.getString("vo_name").trim(),
                            voObj.getString("VO_ID").trim(), voObj.getString("CIF_Loan_amount").trim(), voObj.getString("CIF_bank_balance").trim(),
                            voObj.toString(), "0"}));

                }
            } else {
                status = -1;
                ex = "No VO!";
            }
            System.out.println("DB Transaction is successful and all the records have been inserted");
            // Only status 1 commits. An empty array therefore leaves the previous VO rows
            // untouched.
            if (status == 1)
                db.setTransactionSuccessful();

        } catch (Exception e) {
            System.out.println("DB problem:" + e.getMessage());
            ex = "BackEnd String Issues....\n\n\n" + e.getMessage().toString();
            status = 0;
        } finally {
            // endTransaction rolls back unless setTransactionSuccessful ran.
            db.endTransaction();
            db.close();
        }
        return status;
    }

    /**
     * Created during activity construction, so it handles messages on the main thread where views
     * may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProgressDialog();
            // Statuses -1 and 0 both show the text stored in ex.
            if (msg.what != 1) Helper.AlertMesg(CIFTrackerActivity.this, ex);
            // The spinner is reloaded from the table in every case, so after a rollback it shows
            // the previous rows.
            loadVOData();
        }
    };


    @Override
    public void onItemsSelected(View view, List<SpinnerData> list, int i) {
        if (view == spnVoName && spnVoName.getSelectedId().size() > 0) {
            // Resets the form and removes all member rows, because those rows belonged to the
            // previously chosen VO.
            cif_yes.setVisibility(View.GONE);
            cif_no.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.GONE);
            bt_add.setVisibility(View.GONE);
            et_mandalCIF.setText("0");
            etVoDCBCredit.setText("");
            etVoCIFDebit.setText("");
            et_sriNidhiSentAmount.setText("");
            llCifDetails.removeAllViews();
            String strVOData = "";
            // If no row matches, strVOData stays empty, parsing it throws JSONException, and the
            // amount fields stay cleared.
            List<List<String>> ll_VOData = dbHelper.getTableDataByANDCond("VO", new String[]{"vo_Code"}, new String[]{spnVoName.getSelectedId().get(0).trim()});
            if (ll_VOData.size() > 0) {
                strVOData = ll_VOData.get(0).get(5).toString().trim();
            }
            try {
                JSONObject jsonObject = new JSONObject(strVOData);

                // A missing key also throws, which skips every field after it. A stored value such
                // as "12000" is shown and locked.
                if (jsonObject.getString("CIF_Loan_amount").equalsIgnoreCase("")) {
                    etVoDCBCredit.setText(jsonObject.getString("CIF_Loan_amount"));
                    etVoDCBCredit.setEnabled(true);
                } else {
                    etVoDCBCredit.setText(jsonObject.getString("CIF_Loan_amount"));
                    etVoDCBCredit.setEnabled(false);
                }

                if (jsonObject.getString("CIF_bank_balance").equalsIgnoreCase("")) {
                    etVoCIFDebit.setText(jsonObject.getString("CIF_bank_balance"));
                    etVoCIFDebit.setEnabled(true);
                } else {
                    etVoCIFDebit.setText(jsonObject.getString("CIF_bank_balance"));
                    etVoCIFDebit.setEnabled(false);
                }

                if (jsonObject.getString("SN_Sent_amount").equalsIgnoreCase("")) {
                    et_sriNidhiSentAmount.setText(jsonObject.getString("SN_Sent_amount"));
                    et_sriNidhiSentAmount.setEnabled(true);
                } else {
                    et_sriNidhiSentAmount.setText(jsonObject.getString("SN_Sent_amount"));
                    et_sriNidhiSentAmount.setEnabled(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Starts the request chain: the SHG reply in onSuccess goes on to request the CIF
            // total.
            if (isNetworkAvailable()) {
                String[] keys = {"sDistrict_Code", "sVO_ID"};
                String[] values = {PrefManger.getSharedPreferencesString(this, Constants.sp_distID, ""), spnVoName.getSelectedId().get(0).trim()};
                SoapService callApi = new SoapService(this, this, REQ_CODE_SHG_DATA, Constants.BASE_URL, "BindSHGsData", keys, values);
                callApi.execute();
            } else showToast(getString(R.string.no_internet), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Adds one member row. A VO must be selected, the whole form (including existing rows) must
     * validate, and the DCB credit must be above zero.
     */
    public void onClick_AddStrip(View view) throws ParseException {
        if (spnVoName.getSelectedId().size() == 0) {
            showToast("\u0c26\u0c2f\u0c1a\u0c47\u0c38\u0c3f VO \u0c0e\u0c02\u0c1a\u0c41\u0c15\u0c4b\u0c02\u0c21\u0c3f!", Toast.LENGTH_SHORT);
        } else {
            if (isValidate()) {
                // isValidate has already ensured the text is not empty; a credit of 0 shows an
                // alert and no row is added.
                if (Integer.parseInt(etVoDCBCredit.getText().toString().trim()) <= 0) {
                    Helper.AlertMesg(this, "VO \u0c06\u0c21\u0c3f\u0c1f\u0c4d \u0c28\u0c3f\u0c35\u0c47\u0c26\u0c3f\u0c15 DCB \u0c2a\u0c4d\u0c30\u0c15\u0c3e\u0c30\u0c02 CIF \u0c05\u0c2a\u0c4d\u0c2a\u0c41 \u0c28\u0c3f\u0c32\u0c4d\u0c35(31-03-2018 \u0c28\u0c3e\u0c1f\u0c3f\u0c15\u0c3f) \u0c38\u0c41\u0c28\u0c4d\u0c28\u0c3e \u0c15\u0c02\u0c1f\u0c47 \u0c0e\u0c15\u0c4d\u0c15\u0c41\u0c35 \u0c35\u0c41\u0c02\u0c21\u0c3e\u0c32\u0c3f");
                } else {

                    // Inflated without a parent; the row is attached at the end through
                    // llCifDetails.addView.
                    final View addView = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_cif_details, null);

                    final SearchableSpinner sp_shgName = addView.findViewById(R.id.sp_shgName);
                    final SearchableSpinner sp_memberName = addView.findViewById(R.id.sp_memberName);
                    final EditText et_memberID = addView.findViewById(R.id.et_memberID);
                    final EditText et_sanctioned_amount = addView.findViewById(R.id.et_sanctioned_amount);
                    final EditText et_sactioned_amount_date = addView.findViewById(R.id.et_sactioned_amount_date);
                    final EditText et_Loan_balance_upto_March = addView.findViewById(R.id.et_Loan_balance_upto_March);
                    final EditText et_Loan_balance_upto_March_interest = addView.findViewById(R.id.et_Loan_balance_upto_March_interest);
                    final EditText et_loan_repay_date = addView.findViewById(R.id.et_loan_repay_date);
                    final LinearLayout ll_memberReason = addView.findViewById(R.id.ll_memberReason);
                    final Spinner spn_memberReason = addView.findViewById(R.id.spn_memberReason);

                    LinearLayout ll_otherReason;
                    final EditText et_otherReason;

                    ll_otherReason = addView.findViewById(R.id.ll_otherReason);
                    et_otherReason = addView.findViewById(R.id.et_otherReason);

                    // The reason views stay hidden until a repay date before the cutoff is picked.
                    // The member ID field only mirrors the member spinner.
                    ll_memberReason.setVisibility(View.GONE);
                    ll_otherReason.setVisibility(View.GONE);

                    spn_memberReason.setVisibility(View.GONE);
                    et_memberID.setEnabled(false);

                    // SHG choices come from the list cached by the last SHG reply.
                    sp_shgName.setItems(getSHGsData(), new SearchableSpinner.SpinnerListener() {
                        @Override
                        public void onItemsSelected(View view, List<SpinnerData> list, int i) {
                            if (sp_shgName.getSelectedId().size() > 0) {
                                // This row's member spinner is registered before the request is
                                // sent, so the reply fills this row; the stale member ID is
                                // cleared.
                                sp_selectmemberName = sp_memberName;
                                et_memberID.setText("");
                                serverHitForShgWiseMembers(sp_shgName.getSelectedId().get(0).trim());
                            }
                        }
                    });

                    // Starts empty until the member reply for the chosen SHG arrives.
                    sp_memberName.setItems(new ArrayList<SpinnerData>(), new SearchableSpinner.SpinnerListener() {
                        @Override
                        public void onItemsSelected(View view, List<SpinnerData> list, int i) {
                            if (sp_memberName.getSelectedId().size() > 0) {
                                et_memberID.setText(sp_memberName.getSelectedId().get(0).trim());
                            } else {
                                et_memberID.setText("");
                            }
                        }
                    });


                    ImageView iv_close = addView.findViewById(R.id.iv_close);
                    iv_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeStrip(addView);
                        }
                    });

                    et_sactioned_amount_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tag 0 makes handlerDate write the date and skip the reason check.
                            tv_date = et_sactioned_amount_date;
                            tv_date.setTag(0);
                            if (!et_sactioned_amount_date.getText().toString().trim().equals("")) {
                                Calendar selDatecal = Constants.getDateField(et_sactioned_amount_date.getText().toString().trim());
                                openDateDialog(selDatecal);
                            } else {
                                openDateDialog(null);
                            }
                        }
                    });

                    et_loan_repay_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tag and this row's reason views must be set before the picker
                            // opens, because handlerDate reads all three when a date is picked.
                            tv_date = et_loan_repay_date;
                            tv_date.setTag(1);
                            sel_ll_memberReason = ll_memberReason;
                            sel_spn_memberReason = spn_memberReason;
                            // The sanction date must be picked first, because it becomes the lower
                            // bound of the repay picker.
                            if (et_sactioned_amount_date.getText().toString().length() == 0)
                                showToast("\u0c26\u0c2f\u0c1a\u0c47\u0c38\u0c3f \u0c05\u0c2a\u0c4d\u0c2a\u0c41 \u0c07\u0c1a\u0c4d\u0c1a\u0c3f\u0c28 \u0c24\u0c47\u0c26\u0c3f \u0c0e\u0c02\u0c1a\u0c41\u0c15\u0c4b\u0c02\u0c21\u0c3f", Toast.LENGTH_LONG);
                            else {
                                if (!et_loan_repay_date.getText().toString().trim().equals("")) {
                                    Calendar selDatecal = Constants.getDateField(et_loan_repay_date.getText().toString().trim());
                                    openRepayDateDialog(selDatecal, et_sactioned_amount_date.getText().toString());
                                } else {
                                    openRepayDateDialog(null, et_sactioned_amount_date.getText().toString());
                                }
                            }

                        }
                    });
                    llCifDetails.addView(addView);

                }

            }

        }
    }

    /**
     * The picker is limited to dates from sanctionDate up to today. selDatecal only
     * preselects a day and may be null.
     */
    public void openRepayDateDialog(Calendar selDatecal, String sanctionDate) {

        Calendar cal = Constants.getDateFieldRepay(sanctionDate);
        // The upper bound is the current time when the dialog opens.
        MyDatePicker myDatePicker = new MyDatePicker(handlerDate, cal.getTimeInMillis(), Calendar.getInstance().getTimeInMillis());
        myDatePicker.setDate(selDatecal);
        myDatePicker.show(getSupportFragmentManager(), "Date");
    }

    /**
     * Opens the sanction-date picker, bounded between a fixed early date and the same cutoff used
     * elsewhere; setDate may be null.
     */
    private void openDateDialog(Calendar setDate) {


        Calendar cal = Calendar.getInstance();

        // Calendar months are zero-based, so MONTH 0 is January and MONTH 2 is March. Both bounds
        // keep the current time of day.
        cal.set(Calendar.YEAR, 1900);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        Calendar cal2 = Calendar.getInstance();
        cal2.set(Calendar.YEAR, 2018);
        cal2.set(Calendar.MONTH, 2);
        cal2.set(Calendar.DAY_OF_MONTH, 31);

        MyDatePicker myDatePicker = new MyDatePicker(handlerDate,
                cal.getTimeInMillis(),
                cal2.getTimeInMillis());
        myDatePicker.setDate(setDate);
        myDatePicker.show(getSupportFragmentManager(), "Date");
    }


    /**
     * Sums every row's sanctioned amount as a long; for example, rows of 5000 and 12000 give
     * 17000. Each row's text must parse as a number.
     */
    private long getTotalAmt() {
        long totAmt = 0;
        for (int i = 0; i < llCifDetails.getChildCount(); i++) {
            final EditText et_sanctioned_amount = llCifDetails.getChildAt(i).findViewById(R.id.et_sanctioned_amount);
            totAmt += Long.parseLong(et_sanctioned_amount.getText().toString().trim());
        }
        return totAmt;
    }

    /**
     * The reply comes back as REQ_CODE_MEMB_DATA and fills whichever spinner sp_selectmemberName
     * points at.
     */
    private void serverHitForShgWiseMembers(String shgid) {
        if (isNetworkAvailable()) {
            String[] keys = {"sDistrict_Code", "sshg_ID"};
            String[] values = {PrefManger.getSharedPreferencesString(this, Constants.sp_distID, ""), shgid};
            SoapService callApi = new SoapService(this, this, REQ_CODE_MEMB_DATA, Constants.BASE_URL, "BindMembersData", keys, values);
            callApi.execute();
        } else showToast(getString(R.string.no_internet), Toast.LENGTH_SHORT);

    }

    /**
     * Builds SHG spinner items from the cached reply. An empty or unparsable cache throws
     * JSONException and yields an empty list.
     */
    private List<SpinnerData> getSHGsData() {
        try {
            JSONArray jsonArray = new JSONArray(PrefManger.getSharedPreferencesString(this, Constants.sp_shgData, ""));
            List<SpinnerData> l_spSHGs = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SpinnerData spinnerData = new SpinnerData();
                spinnerData.setId(jsonObject.getString("shg_ID"));
                spinnerData.setName(jsonObject.getString("shg_Name"));
                l_spSHGs.add(spinnerData);
            }
            return l_spSHGs;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    private void removeStrip(View view) {
        llCifDetails.removeView(view);
    }

    /**
     * After validation, a positive DCB credit requires at least one member row. A zero credit may
     * be submitted without rows, which sends an empty Memberdata.
     */
    public void onclick_SubmitData(View view) {
        if (isValidate()) {
            if (Integer.parseInt(etVoDCBCredit.getText().toString().trim()) > 0 && llCifDetails.getChildCount() == 0) {
                Helper.AlertMesg(this, "సభ్యుల వారిగా CIF అప్పు నిల్వ ను నమోదు చేయండి");
            } else {
                // Only the confirming button sends data; cancelling does nothing.
                Helper.confirmDialog(this, "\u0c05\u0c02\u0c26\u0c30\u0c3f \u0c38\u0c2d\u0c4d\u0c2f\u0c41\u0c30\u0c32\u0c4d\u0c32 CIF \u0c05\u0c2a\u0c4d\u0c2a\u0c41 \u0c28\u0c3f\u0c32\u0c4d\u0c35 \u0c32\u0c41 \u0c28\u0c2e\u0c4b\u0c26\u0c41 \u0c1a\u0c47\u0c38\u0c3e\u0c30\u0c3e\n Data \u0c28\u0c41 server \u0c15\u0c41 send \u0c1a\u0c47\u0c2f\u0c2e\u0c02\u0c1f\u0c3e\u0c30", "Yes", "No", new Helper.IL() {
                    @Override
                    public void onSuccess() {
                        serverHit();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }

    }

    /**
     * Requests the VO list for the district and cluster ids stored in preferences; any exception
     * here is swallowed.
     */
    private void loadVO() {
        try {
            if (isNetworkAvailable()) {
                String[] keys = {"sDistrict_Code", "sCC_CLUSTER_id"};
                String[] values = {PrefManger.getSharedPreferencesString(this, Constants.sp_distID, ""), PrefManger.getSharedPreferencesString(this, Constants.sp_clusterID, "")};
                SoapService soapService = new SoapService(this, this, REQ_CODE_VO_DATA, Constants.BASE_URL, "BindVOsData", keys, values);
                soapService.execute();
            } else showToast(getString(R.string.no_internet), Toast.LENGTH_SHORT);
        } catch (Exception ex) {
        }

    }

    private void serverHit() {
        if (isNetworkAvailable()) {
            String[] keys = {"finalString", "version"};

            // The payload is built at send time from the current views, together with the fixed
            // version value "2.0".
            String[] values = {getJsonString(), "2.0"};
            SoapService callApi = new SoapService(this, this, REQ_CODE_CIF_DATA, Constants.BASE_URL, "Generate_CIF_NEW_SN", keys, values);
            callApi.execute();
        } else showToast(getString(R.string.no_internet), Toast.LENGTH_SHORT);

    }

    /**
     * Assembles the submit payload from the cached CIF total, the selected VO, the three amounts,
     * the member rows and stored employee details. Returns an empty string if a JSONException
     * occurs.
     */
    private String getJsonString() {
        String result = "";
        JSONObject sendingObject = new JSONObject();
        try {
            sendingObject.put("MS_CIF", PrefManger.getSharedPreferencesString(this, Constants.sp_cifTotal, ""));
            sendingObject.put("VO_id", spnVoName.getSelectedId().get(0).trim());
            sendingObject.put("CIF_Loan_amount", etVoDCBCredit.getText().toString().trim());
            sendingObject.put("CIF_bank_balance", etVoCIFDebit.getText().toString().trim());
            sendingObject.put("SN_Sent_amount", et_sriNidhiSentAmount.getText().toString().trim());
            // Each member row is sent as '$'-separated fields; rows are joined with '^'
            String memberData = "";
            for (int i = 0; i < llCifDetails.getChildCount(); i++) {
                final View addView = llCifDetails.getChildAt(i);
                final SearchableSpinner sp_shgName = addView.findViewById(R.id.sp_shgName);
                final SearchableSpinner sp_memberName = addView.findViewById(R.id.sp_memberName);
                final EditText et_sanctioned_amount = addView.findViewById(R.id.et_sanctioned_amount);
                final EditText et_sactioned_amount_date = addView.findViewById(R.id.et_sactioned_amount_date);
                final EditText et_Loan_balance_upto_March = addView.findViewById(R.id.et_Loan_balance_upto_March);
                final EditText et_Loan_balance_upto_March_interest = addView.findViewById(R.id.et_Loan_balance_upto_March_interest);
                final EditText et_loan_repay_date = addView.findViewById(R.id.et_loan_repay_date);
                final Spinner spn_memberReason = addView.findViewById(R.id.spn_memberReason);
                // The reason index stays 0 unless the repay date is before the cutoff; in that
                // case the spinner's selected position is sent.
                int selMemberReason = 0;

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                Date date1 = null;
                Date date2 = null;

                try {
                    date1 = sdf.parse(et_loan_repay_date.getText().toString().trim());
                    date2 = sdf.parse("01-01-2018");
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (date1.compareTo(date2) < 0) {
                    System.out.println("Date1 is before Date2");
                    selMemberReason = spn_memberReason.getSelectedItemPosition();
                } else {
                    System.out.println("Date1 is after Date2");
                }

                // Field order is SHG id, member id, sanctioned amount (untrimmed), sanction date,
                // March balance, interest, repay date and reason index. Both dates are converted
                // with getDateStringYD_DY.
                String CIF = sp_shgName.getSelectedId().get(0).trim() + "$" + sp_memberName.getSelectedId().get(0).trim() + "$" +
                        et_sanctioned_amount.getText().toString() + "$" + Constants.getDateStringYD_DY(et_sactioned_amount_date.getText().toString().trim()) + "$" + et_Loan_balance_upto_March.getText().toString().trim()
                        + "$" + et_Loan_balance_upto_March_interest.getText().toString().trim() + "$" + Constants.getDateStringYD_DY(et_loan_repay_date.getText().toString().trim())
                        + "$" + selMemberReason;
                memberData = memberData + CIF + "^";
            }
            // Drops the trailing '^'; for example, "A^B^" becomes "A^B".
            if (!memberData.equals(""))
                memberData = memberData.trim().substring(0, memberData.length() - 1);
            sendingObject.put("Memberdata", memberData);

            sendingObject.put("EMP_name", PrefManger.getSharedPreferencesString(this, Constants.empName, ""));
            sendingObject.put("cc_Cluster_id", PrefManger.getSharedPreferencesString(this, Constants.sp_clusterID, ""));
            sendingObject.put("Mobile_no", PrefManger.getSharedPreferencesString(this, Constants.mobileNo, ""));
            result = sendingObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Checks the VO-level fields in order and stops at the first failure, so only one of them
     * shows an error. After that, the row checks run, followed by the duplicate-member check.
     */
    private boolean isValidate() {
        boolean b = true;
        if (spnVoName.getSelectedId().size() == 0) {
            Helper.setSPError(this, spnVoName, getString(R.string.please_select));
            b = false;
        } else if (etVoDCBCredit.getText().length() == 0) {
            Helper.setETError(etVoDCBCredit, getString(R.string.please_enter));
            b = false;
        } else if (etVoCIFDebit.getText().length() == 0) {
            Helper.setETError(etVoCIFDebit, getString(R.string.please_enter));
            b = false;
        } else if (et_sriNidhiSentAmount.getText().length() == 0) {
            Helper.setETError(et_sriNidhiSentAmount, getString(R.string.please_enter));
            b = false;
        } else if (!isValidateCIFTracker()) {
            b = false;
        } else if (!isValidateMember()) {
            b = false;
        }
        return b;
    }

    /**
     * Compares every pair of rows by member id and flags the later row of a matching pair. The
     * break ends only the inner loop, so several duplicates can be flagged in one pass.
     */
    private boolean isValidateMember() {
        boolean b = true;
        for (int i = 0; i < llCifDetails.getChildCount(); i++) {
            final View addView = llCifDetails.getChildAt(i);
            final SearchableSpinner sp_memberName = addView.findViewById(R.id.sp_memberName);
            for (int j = i + 1; j < llCifDetails.getChildCount(); j++) {
                final View addView2 = llCifDetails.getChildAt(j);
                final SearchableSpinner sp_memberName2 = addView2.findViewById(R.id.sp_memberName);
                // Runs only after isValidateCIFTracker passed, so every row has a selected member
                // and get(0) has an element. For example, members A, B, A flag the third row.
                if (sp_memberName.getSelectedId().get(0).trim().equals(sp_memberName2.getSelectedId().get(0).trim())) {
                    Constants.setSPError(CIFTrackerActivity.this, sp_memberName2, "No Two members are Same");
                    b = false;
                    break;
                }
            }

        }
        return b;
    }

    /**
     * Validates each row, flagging only the first failing check within that row. A plain failure
     * continues to later rows, but a missing date or a balance above the sanctioned amount returns
     * at once.
     */
    private boolean isValidateCIFTracker() {
        boolean b = true;
        for (int i = 0; i < llCifDetails.getChildCount(); i++) {
            final View addView = llCifDetails.getChildAt(i);
            final TextView tv_ = addView.findViewById(R.id.tv_);
            final SearchableSpinner sp_shgName = addView.findViewById(R.id.sp_shgName);
            final SearchableSpinner sp_memberName = addView.findViewById(R.id.sp_memberName);
            final EditText et_sanctioned_amount = addView.findViewById(R.id.et_sanctioned_amount);
            final EditText et_sactioned_amount_date = addView.findViewById(R.id.et_sactioned_amount_date);
            final EditText et_Loan_balance_upto_March = addView.findViewById(R.id.et_Loan_balance_upto_March);
            final EditText et_Loan_balance_upto_March_interest = addView.findViewById(R.id.et_Loan_balance_upto_March_interest);
            final EditText et_loan_repay_date = addView.findViewById(R.id.et_loan_repay_date);
            final Spinner spn_memberReason = addView.findViewById(R.id.spn_memberReason);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            Date date1 = null;
            Date date2 = null;

            try {
                // The repay date is parsed up front but is used only in the final check.
                date1 = sdf.parse(et_loan_repay_date.getText().toString().trim());
                date2 = sdf.parse("01-01-2018");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (sp_shgName.getSelectedId().size() == 0) {
                Helper.setSPError(this, sp_shgName, getString(R.string.please_select));
                b = false;
            } else if (sp_memberName.getSelectedId().size() == 0) {
                Helper.setSPError(this, sp_memberName, getString(R.string.please_select));
                b = false;
            } else if (Helper.isViewEmptyOrZero(et_sanctioned_amount)) {
                Helper.setETError(et_sanctioned_amount, getString(R.string.please_enter));
                b = false;
            } else if (Integer.parseInt(et_sanctioned_amount.getText().toString().trim()) == 0) {
                Helper.setETError(et_sanctioned_amount, "దయచేసి సున్నా కంటే ఎక్కువ నమోదు చేయండి");
                b = false;
            } else if (et_sactioned_amount_date.getText().length() == 0) {
                Helper.setViewFocus(et_sactioned_amount_date);
                showToast("అప్పు ఇచ్చిన తేది నమోదు చేయండి", Toast.LENGTH_SHORT);
                return false;
            } else if (Helper.isViewEmptyOrZero(et_Loan_balance_upto_March)) {
                Helper.setETError(et_Loan_balance_upto_March, getString(R.string.please_enter));
                b = false;
            } else if (Integer.parseInt(et_Loan_balance_upto_March.getText().toString().trim()) > Integer.parseInt(et_sanctioned_amount.getText().toString().trim())) {
                Helper.setETError(et_Loan_balance_upto_March, "\u0c0e\u0c02\u0c1f\u0c30\u0c4d \u0c1a\u0c47\u0c38\u0c3f\u0c28 \u0c35\u0c3f\u0c32\u0c41\u0c35 \u0c07\u0c1a\u0c4d\u0c1a\u0c3f\u0c28 \u0c05\u0c2a\u0c4d\u0c2a\u0c41 \u0c2e\u0c4a\u0c24\u0c4d\u0c24\u0c02 \u0c15\u0c02\u0c1f\u0c47 \u0c24\u0c15\u0c4d\u0c15\u0c41\u0c35\u0c17\u0c3e \u0c32\u0c47\u0c26\u0c3e \u0c38\u0c2e\u0c3e\u0c28\u0c02\u0c17\u0c3e \u0c09\u0c02\u0c21\u0c3e\u0c32\u0c3f");
                return false;
            } else if (Helper.isViewEmptyOrZero(et_Loan_balance_upto_March_interest)) {
                Helper.setETError(et_Loan_balance_upto_March_interest, getString(R.string.please_enter));
                b = false;
            } else if (et_loan_repay_date.getText().length() == 0) {
                Helper.setViewFocus(et_loan_repay_date);
                showToast("చివరిగా చెల్లించిన తేది నమోదు చేయండి", Toast.LENGTH_SHORT);
                return false;
            } else if (et_loan_repay_date.getText().length() != 0 && (date1.compareTo(date2) < 0) && (spn_memberReason.getSelectedItemPosition() == 0)) {
                Helper.setSPError(this, spn_memberReason, getString(R.string.please_select));
                b = false;
            }
        }
        return b;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBackPressed() {
        // Both the back key and the back button ask for confirmation through Helper.exit.
        Helper.exit(this, "Do You Want To Exit From Application ?");
    }

    public void onClick_back(View v) {
        Helper.exit(this, "Do You Want To Exit From Application ?");
    }

}
