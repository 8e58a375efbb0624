/*
 * Records a one-time settlement payment for a member's loan, drilling down from a district's VOs
 * through SHGs and members to the member's loan figures. onCreate asks the server for the VO list,
 * and each spinner selection in onItemsSelected fires the next request (SHGs, members, loan,
 * branches, account types). Every reply comes back to onSuccess or onError, keyed by the request
 * code it was sent with, which reloads that level and clears every field and spinner below it. A
 * successful loan reply fills the amounts and loads banks from the local database, and picking a
 * bank stores the allowed account-number length in spn_account's tag for validation. The submit
 * button runs isValidate, then sends every field plus the captured photo as one JSON string.
 */
package com.talriria.ciftracker;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradetro.camlib.TalririaActivity;
import com.bradetro.camlib.camera.CameraActivity;
import com.bradetro.camlib.network.ResponseListener;
import com.bradetro.camlib.network.SoapService;
import com.bradetro.camlib.utils.Helper;
import com.bradetro.camlib.utils.MyDatePicker;
import com.bradetro.camlib.utils.PrefManger;
import com.talriria.ciftracker.utils.Constants;
import com.talriria.ciftracker.utils.DBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nk.mobileapps.spinnerlib.SearchableSpinner;
import nk.mobileapps.spinnerlib.SpinnerData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CIFOTSPaymentActivity extends TalririaActivity implements SearchableSpinner.SpinnerListener,
		ResponseListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

	/**
	 * Request code for the camera screen; onActivityResult only accepts a photo when this code and
	 * RESULT_OK both match.
	 */
	private final int CAM_REQ = 12;
	/**
	 * Of the total fields, et_onetime_total_amount_ (trailing underscore) is the one that receives
	 * the settlement total, and the paid-amount watcher, isValidate and getJsonString all read it.
	 */
	EditText et_district, et_mandal, et_Loan_amount, et_interest_amount, et_onetime_principal_amount,
			et_onetime_interest_amount, et_onetime_total_amount, et_paidAmount, et_balenceAmount;
	EditText et_emi_payment_date, et_sbAccountNo, et_savingAmount, et_onetime_total_amount_;
	TextView tv_date;
	SearchableSpinner spn_vo, spn_shg, spn_member, spn_bank, spn_branch, spn_account;
	/**
	 * Built in listeners(); the date picker reports the chosen date through it.
	 */
	private Handler handlerDate;
	/**
	 * Each SoapService call carries one of these codes, and onSuccess and onError branch on it to
	 * tell which level of the drill-down replied.
	 */
	private int REQ_CODE_VO_DATA = 1234;
	private int REQ_CODE_SHG_DATA = 2345;
	private int REQ_CODE_MEMBER_DATA = 3456;
	private int REQ_CODE_MEMBER_LOAN_DATA = 4567;
	private int REQ_CODE_BRANCH_DATA = 5678;
	private int REQ_CODE_ACCOUNTTYPE_DATA = 6789;
	private int REQ_CODE_OTS_PAYMENT_DATA = 7890;
	DBHelper dbHelper;
	/**
	 * Stays null until a photo comes back from the camera; isValidate refuses to submit while it
	 * is null.
	 */
	String imagePath;
	ImageView ivMain;
	LayoutInflater layoutInflater;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cifotspayment);

		// Read only by loadBanks, which takes the bank list from its local Bank table.
		dbHelper = new DBHelper(this);
		layoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run before any field is touched below; it binds the views, attaches listeners and
		// leaves the VO, SHG and member spinners empty until the server replies.
		findViews();

		et_district.setText(PrefManger.getSharedPreferencesString(this, Constants.sp_distName, ""));
		et_mandal.setText(PrefManger.getSharedPreferencesString(this, Constants.sp_mandalName, ""));

		// These fields hold values taken from preferences, the server or the balance calculation,
		// so the user cannot edit them.
		et_district.setEnabled(false);
		et_mandal.setEnabled(false);
		et_Loan_amount.setEnabled(false);
		et_interest_amount.setEnabled(false);
		et_onetime_total_amount_.setEnabled(false);
		et_balenceAmount.setEnabled(false);

		// Starts the chain: the VO list for the stored district and cluster arrives in onSuccess
		// under REQ_CODE_VO_DATA. Without a network every spinner stays empty and nothing further
		// can be selected.
		if (isNetworkAvailable()) {
			final String keys[] = { "sDistrict_Code", "sCC_CLUSTER_id" };
			final String values[] = { PrefManger.getSharedPreferencesString(this, Constants.sp_distID, ""),
					PrefManger.getSharedPreferencesString(this, Constants.sp_clusterID, "") };

			SoapService callApi = new SoapService(this, this, REQ_CODE_VO_DATA, Constants.BASE_URL, "BindVOsData",
					keys, values);
			callApi.execute();
		} else {
			showToast(getString(R.string.no_internet), Toast.LENGTH_SHORT);
		}

		et_emi_payment_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A date already in the field is parsed back into a Calendar so the picker opens
				// on it; otherwise the picker gets null.
				if (!et_emi_payment_date.getText().toString().trim().equals("")) {
					Calendar selDatecal = Constants.getDateField(et_emi_payment_date.getText().toString().trim());
					openPaymentDateDialog(selDatecal, Helper.getTodayDate("dd-MM-yyyy"));
				} else {
					openPaymentDateDialog(null, Helper.getTodayDate("dd-MM-yyyy"));
				}
			}
		});

		// Keeps the balance equal to the settlement total minus the amount paid. For example, a
		// total of 1500 and a paid amount of 600 give "900.0". An empty entry or exactly "0"
		// clears the balance, and a paid amount above the total, or any amount while no total is
		// shown, shows an error and clears it.
		et_paidAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing here does not end the method: unless the text is exactly "0", the check
				// below still computes a balance, so "05" against a total of 1500 shows "1495.0".
				if (s.toString().trim().startsWith("0")) {
					et_balenceAmount.setText("");
				}
				if (!s.toString().equals("") && !s.toString().equals("0")) {
					if (et_onetime_total_amount_.getText().toString().trim().equals("")
							|| Double.parseDouble(et_onetime_total_amount_.getText().toString().trim()) < Double
							.parseDouble(et_paidAmount.getText().toString().trim())) {
						Helper.setETError(
								et_paidAmount,
								"ఎంటర్ చేసిన చెల్లించిన మొత్తం one time settlement కు కట్టవలసిన మొత్తం కంటే తక్కువగా లేదా సమానంగా ఉండాలి");
						et_balenceAmount.setText("");
					} else {
						double balenceAmount = Double.parseDouble(et_onetime_total_amount_.getText().toString().trim())
								- Double.parseDouble(et_paidAmount.getText().toString().trim());

						et_balenceAmount.setText(String.valueOf(balenceAmount));
					}
				} else {
					et_balenceAmount.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Passes the picker two instants, 1 January 2000 (at the current time of day, since only the
	 * date fields are set) and the present moment. The chosen date reaches handlerDate, not this
	 * method.
	 */
	public void openPaymentDateDialog(Calendar selDatecal, String s) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, 2000);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		MyDatePicker myDatePicker = new MyDatePicker(handlerDate, cal.getTimeInMillis(), Calendar.getInstance()
				.getTimeInMillis());
		myDatePicker.setDate(selDatecal);
		myDatePicker.show(getSupportFragmentManager(), "Date");
	}

	/**
	 * Binds every view and then calls listeners() before the load methods, so the handler exists
	 * and each spinner has the activity as its listener before any data arrives.
	 */
	private void findViews() {
		spn_vo = findViewById(R.id.spn_vo);
		spn_shg = findViewById(R.id.spn_shg);
		spn_member = findViewById(R.id.spn_member);

		et_district = findViewById(R.id.et_district);
		et_mandal = findViewById(R.id.et_mandal);
		et_Loan_amount = findViewById(R.id.et_Loan_amount);
		et_interest_amount = findViewById(R.id.et_interest_amount);
		
		et_onetime_total_amount_=findViewById(R.id.et_onetime_total_amount_);
		et_onetime_principal_amount = findViewById(R.id.et_onetime_principal_amount);
		et_onetime_interest_amount = findViewById(R.id.et_onetime_interest_amount);
		et_onetime_total_amount = findViewById(R.id.et_onetime_total_amount);

		et_emi_payment_date = findViewById(R.id.et_emi_payment_date);
		et_paidAmount = findViewById(R.id.et_paidAmount);
		et_balenceAmount = findViewById(R.id.et_balenceAmount);
		et_savingAmount = findViewById(R.id.et_savingAmount);

		spn_bank = findViewById(R.id.spn_bank);
		spn_branch = findViewById(R.id.spn_branch);
		spn_account = findViewById(R.id.spn_account);
		// Tag "0" is the default account rule: isValidate passes the tag to
		// Constants.validateAccountNum, and "0" selects the sixteen-digit error message. Picking a
		// bank replaces it.
		spn_account.setTag("0");
		et_sbAccountNo = findViewById(R.id.et_sbAccountNo);

		ivMain = findViewById(R.id.ivMain);

		listeners();

		loadVO("");
		loadSHG("");
		loadMember("");

	}

	@SuppressWarnings("unused")
	private void openDateDialog(Calendar selDatecal) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, 2050);
		cal.set(Calendar.MONTH, 11);
		cal.set(Calendar.DAY_OF_MONTH, 31);
		MyDatePicker myDatePicker = new MyDatePicker(handlerDate, cal.getTimeInMillis(), Calendar.getInstance()
				.getTimeInMillis());
		myDatePicker.setDate(selDatecal);
		myDatePicker.show(getSupportFragmentManager(), "Date");
	}

	/**
	 * Creates the date handler and registers the activity as listener on all six spinners with
	 * empty lists.
	 */
	private void listeners() {
		// The no-argument Handler binds to the looper of the thread that creates it, here the UI
		// thread, so the field can be set directly in handleMessage.
		handlerDate = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();

				// The picker's "date" string is converted with getDateStringYD_DY before display;
				// getJsonString applies the same function again when the payment is sent.
				et_emi_payment_date.setText(Constants.getDateStringYD_DY(bundle.getString("date").trim()));

			}
		};

		spn_vo.setItems(new ArrayList<SpinnerData>(), this);
		spn_shg.setItems(new ArrayList<SpinnerData>(), this);
		spn_member.setItems(new ArrayList<SpinnerData>(), this);
		spn_bank.setItems(new ArrayList<SpinnerData>(), this);
		spn_branch.setItems(new ArrayList<SpinnerData>(), this);
		spn_account.setItems(new ArrayList<SpinnerData>(), this);
	}

	@Override
	public void onBackPressed() {
		// Back, whether the key or the back button, always opens the menu and finishes this
		// screen, so entered data is lost.
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
		finish();
	}

	public void onClick_back(View v) {
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onSuccess(int responseCode, String response) {
		// The branches follow the drill-down order VO, SHG, member, loan, branch, account type;
		// each reloads its own level from the reply and clears only the levels after it.
		if (responseCode == REQ_CODE_VO_DATA) {
			loadVO(response);
			loadSHG("");
			loadMember("");
			et_Loan_amount.setText("");
			et_interest_amount.setText("");
			et_onetime_total_amount_ .setText("");
			et_onetime_principal_amount.setText("");
			et_onetime_interest_amount.setText("");
			et_onetime_total_amount.setText("");
			et_emi_payment_date.setText("");
			et_paidAmount.setText("");
			et_balenceAmount.setText("");
			// The bank list is emptied rather than reloaded, because banks are filled only after a
			// valid loan reply.
			List<SpinnerData> l_spbanks = new ArrayList<SpinnerData>();
			spn_bank.setItems(l_spbanks);
			loadBranches("");
			loadAccountType("");
			et_sbAccountNo.setText("");
			et_savingAmount.setText("");
		} else if (responseCode == REQ_CODE_SHG_DATA) {
			loadSHG(response);
			loadMember("");
			et_Loan_amount.setText("");
			et_interest_amount.setText("");
			et_onetime_total_amount_.setText("");
			et_onetime_principal_amount.setText("");
			et_onetime_interest_amount.setText("");
			et_onetime_total_amount.setText("");
			et_emi_payment_date.setText("");
			et_paidAmount.setText("");
			et_balenceAmount.setText("");
			List<SpinnerData> l_spbanks = new ArrayList<SpinnerData>();
			spn_bank.setItems(l_spbanks);
			loadBranches("");
			loadAccountType("");
			et_sbAccountNo.setText("");
			et_savingAmount.setText("");
		} else if (responseCode == REQ_CODE_MEMBER_DATA) {
			loadMember(response);
			et_Loan_amount.setText("");
			et_interest_amount.setText("");
			et_onetime_total_amount_.setText("");
			et_onetime_principal_amount.setText("");
			et_onetime_interest_amount.setText("");
			et_onetime_total_amount.setText("");
			et_emi_payment_date.setText("");
			et_paidAmount.setText("");
			et_balenceAmount.setText("");
			List<SpinnerData> l_spbanks = new ArrayList<SpinnerData>();
			spn_bank.setItems(l_spbanks);
			loadBranches("");
			loadAccountType("");
			et_sbAccountNo.setText("");
			et_savingAmount.setText("");
		} else if (responseCode == REQ_CODE_MEMBER_LOAN_DATA) {
			// The loan reply may itself end in onError (see loadMemberLoan), which clears the
			// amounts; the paid and balance fields are cleared either way.
			loadMemberLoan(response);
			et_paidAmount.setText("");
			et_balenceAmount.setText("");
			loadBranches("");
			loadAccountType("");
			et_sbAccountNo.setText("");
			et_savingAmount.setText("");
		} else if (responseCode == REQ_CODE_BRANCH_DATA) {
			loadBranches(response);
			loadAccountType("");
			et_sbAccountNo.setText("");
			et_savingAmount.setText("");
		} else if (responseCode == REQ_CODE_ACCOUNTTYPE_DATA) {
			loadAccountType(response);
			et_sbAccountNo.setText("");
			et_savingAmount.setText("");
		} else if (responseCode == REQ_CODE_OTS_PAYMENT_DATA) {
			try {
				// The first four characters carry the status and substring(5) skips them plus one
				// more character. A reply shorter than five characters throws, and the catch shows
				// the exception's message instead.
				if (response.startsWith("$200")) {
					showToast(response.substring(5), Toast.LENGTH_LONG);
					// Only a "$200" reply leaves the screen; any other reply keeps the form filled
					// so the user can correct and resend.
					navigateActivity(new Intent(this, MenuActivity.class));
					finish();
				} else {
					Helper.AlertMesg(this, response.substring(5));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Helper.AlertMesg(this, e.getMessage().toString());
			}
		}
	}

	/**
	 * A failed VO or SHG call clears the whole chain below it, and a failed member call is handled
	 * as an empty member list. A failed loan call also shows the error text and clears the amount
	 * fields and the bank list.
	 */
	@Override
	public void onError(int responseCode, String error) {
		if (responseCode == REQ_CODE_VO_DATA) {
			loadVO("");
			loadSHG("");
			loadMember("");
			et_Loan_amount.setText("");
			et_interest_amount.setText("");
			et_onetime_total_amount_.setText("");
			et_onetime_principal_amount.setText("");
			et_onetime_interest_amount.setText("");
			et_onetime_total_amount.setText("");
			et_emi_payment_date.setText("");
			et_paidAmount.setText("");
			et_balenceAmount.setText("");
			List<SpinnerData> l_spbanks = new ArrayList<SpinnerData>();
			spn_bank.setItems(l_spbanks);
			loadBranches("");
			loadAccountType("");
			et_sbAccountNo.setText("");
			et_savingAmount.setText("");
		} else if (responseCode == REQ_CODE_SHG_DATA) {
			loadSHG("");
			loadMember("");
			et_Loan_amount.setText("");
			et_interest_amount.setText("");
			et_onetime_total_amount_.setText("");
			et_onetime_principal_amount.setText("");
			et_onetime_interest_amount.setText("");
			et_onetime_total_amount.setText("");
			et_emi_payment_date.setText("");
			et_paidAmount.setText("");
			et_balenceAmount.setText("");
			List<SpinnerData> l_spbanks = new ArrayList<SpinnerData>();
			spn_bank.setItems(l_spbanks);
			loadBranches("");
			loadAccountType("");
			et_sbAccountNo.setText("");
			et_savingAmount.setText("");
		} else if (responseCode == REQ_CODE_MEMBER_DATA) {
			onSuccess(responseCode, "");
		} else if (responseCode == REQ_CODE_MEMBER_LOAN_DATA) {
			// Unlike the levels above, this path also shows the error text, which comes from the
			// server, from loadMemberLoan or from a parse exception.
			Helper.AlertMesg(this, error);
			spn_bank.setItems(new ArrayList<SpinnerData>());
			et_Loan_amount.setText("");
			et_interest_amount.setText("");
			et_onetime_total_amount_.setText("");
			et_onetime_principal_amount.setText("");
			et_onetime_interest_amount.setText("");
			et_onetime_total_amount.setText("");
			et_emi_payment_date.setText("");
			et_paidAmount.setText("");
			et_balenceAmount.setText("");
			loadBranches("");
			loadAccountType("");
			et_sbAccountNo.setText("");
			et_savingAmount.setText("");
		} else if (responseCode == REQ_CODE_BRANCH_DATA) {
			loadBranches("");
			loadAccountType("");
			et_sbAccountNo.setText("");
			et_savingAmount.setText("");
		} else if (responseCode == REQ_CODE_ACCOUNTTYPE_DATA) {
			loadAccountType("");
			et_sbAccountNo.setText("");
			et_savingAmount.setText("");
		}

	}

	/**
	 * Expects an object with "status" and a "message" array of branch_code and branch_name
	 * entries; each branch's whole JSON object is kept on its spinner item. An empty response, a
	 * status other than "200", an empty array or bad JSON all leave the branch list empty, with a
	 * toast or alert for the last two kinds.
	 */
	private void loadBranches(String response) {
		if (response.trim().equals("")) {
			List<SpinnerData> l_spBranchs = new ArrayList<SpinnerData>();
			spn_branch.setItems(l_spBranchs);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getString("status").equals("200")) {
					JSONArray jsonArray = jsonObject.getJSONArray("message");
					if (jsonArray.length() > 0) {
						List<SpinnerData> l_spBranchs = new ArrayList<SpinnerData>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject branchObj = jsonArray.getJSONObject(i);
							SpinnerData spinnerData = new SpinnerData();
							spinnerData.setId(branchObj.getString("branch_code"));
							spinnerData.setName(branchObj.getString("branch_name"));
							spinnerData.setObject(branchObj);
							l_spBranchs.add(spinnerData);
						}
						spn_branch.setItems(l_spBranchs);
					} else {
						List<SpinnerData> l_spBranchs = new ArrayList<SpinnerData>();
						spn_branch.setItems(l_spBranchs);
					}
				} else {
					showToast("No Data!", Toast.LENGTH_LONG);
					List<SpinnerData> l_spBranchs = new ArrayList<SpinnerData>();
					spn_branch.setItems(l_spBranchs);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Helper.AlertMesg(this, e.getMessage());
				List<SpinnerData> l_spBranchs = new ArrayList<SpinnerData>();
				spn_branch.setItems(l_spBranchs);
			}
		}
		// Run on every path so the spinner keeps reporting selections after its items are
		// replaced.
		spn_branch.setListener(this);
	}

	/**
	 * Same envelope as loadBranches, reading AccountType_ID and Account_Name; unlike branches, no
	 * JSON object is stored on the items.
	 */
	private void loadAccountType(String response) {
		if (response.trim().equals("")) {
			List<SpinnerData> l_spAccouttype = new ArrayList<SpinnerData>();
			spn_account.setItems(l_spAccouttype);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getString("status").equals("200")) {
					JSONArray jsonArray = jsonObject.getJSONArray("message");
					if (jsonArray.length() > 0) {
						List<SpinnerData> l_spAccouttype = new ArrayList<SpinnerData>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject accountTypeObj = jsonArray.getJSONObject(i);
							SpinnerData spinnerData = new SpinnerData();
							spinnerData.setId(accountTypeObj.getString("AccountType_ID"));
							spinnerData.setName(accountTypeObj.getString("Account_Name"));
							l_spAccouttype.add(spinnerData);
						}
						spn_account.setItems(l_spAccouttype);
					} else {
						List<SpinnerData> l_spAccouttype = new ArrayList<SpinnerData>();
						spn_account.setItems(l_spAccouttype);
					}
				} else {
					showToast("No Data!", Toast.LENGTH_LONG);
					List<SpinnerData> l_spAccouttype = new ArrayList<SpinnerData>();
					spn_account.setItems(l_spAccouttype);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Helper.AlertMesg(this, e.getMessage());
				List<SpinnerData> l_spAccouttype = new ArrayList<SpinnerData>();
				spn_account.setItems(l_spAccouttype);
			}
		}
		spn_account.setListener(this);
	}

	/**
	 * A reply starting with "$100" means there is no loan, and its text begins at index 5. Any
	 * other reply must be a JSON array whose first element holds Principle, Interest and OTS. The
	 * two stored preferences are set to empty on every path that fills no amounts, and those paths
	 * clear the screen as a failed loan call does.
	 */
	private void loadMemberLoan(String response) {
		try {
			if (response.startsWith("$100")) {
				PrefManger.putSharedPreferencesString(this, Constants.sp_OTSTotal, "");
				PrefManger.putSharedPreferencesString(this, Constants.sp_OTSInterest, "");
				onError(REQ_CODE_MEMBER_LOAN_DATA, response.substring(5));
			} else {
				// Only the first array element is read; any further elements are ignored.
				JSONArray jArray = new JSONArray(response);
				JSONObject jsonObject = jArray.getJSONObject(0);
				String vo_OTSTotal = jsonObject.getString("Principle");
				String vo_OTSInterest = jsonObject.getString("Interest");
				String OTS = jsonObject.getString("OTS");

				// The Principle value is stored under sp_OTSTotal and the Interest value under
				// sp_OTSInterest, before the amount check below.
				PrefManger.putSharedPreferencesString(this, Constants.sp_OTSTotal, vo_OTSTotal);
				PrefManger.putSharedPreferencesString(this, Constants.sp_OTSInterest, vo_OTSInterest);

				// An empty value, "0" or the literal text "null" for Principle counts as no
				// settlement amount.
				if (!vo_OTSTotal.equals("") && !vo_OTSTotal.equals("0") && !vo_OTSTotal.equals("null")) {
					et_Loan_amount.setText(vo_OTSTotal);
					et_interest_amount.setText(vo_OTSInterest);

					double d = Double.parseDouble(et_Loan_amount.getText().toString())+Double.parseDouble(et_interest_amount.getText().toString());

					// default settlement: principal plus one third of the interest
					double x = Double.parseDouble(et_interest_amount.getText().toString());
					double y = 3;
					// Worked example: Principle 1200 and Interest 900 give 900 / 3 = 300, so the
					// total shown is 1200 + 300 = 1500.0 when OTS is not usable.
					double div = x / y;

					double onTimeTotalWithInterest = Double.parseDouble(et_Loan_amount.getText().toString())+div;

					// A server OTS value other than "", "0" or "NA" wins over the computed total
					// and is shown exactly as sent, e.g. "1450".
					if (!OTS.equals("") && !OTS.equals("0") && !OTS.equals("NA")) {
						et_onetime_total_amount_.setText(OTS);
					} else {
						et_onetime_total_amount_.setText(String.valueOf(onTimeTotalWithInterest));
					}

					// Banks are loaded only here, so a bank can be picked only once a member has a
					// usable loan amount.
					loadBanks();
				} else {
					PrefManger.putSharedPreferencesString(this, Constants.sp_OTSTotal, "");
					PrefManger.putSharedPreferencesString(this, Constants.sp_OTSInterest, "");
					onError(REQ_CODE_MEMBER_LOAN_DATA, "ఈ Member కు OTS మొత్తం లేదు");
				}

			}
		} catch (Exception e) {
			PrefManger.putSharedPreferencesString(this, Constants.sp_OTSTotal, "");
			PrefManger.putSharedPreferencesString(this, Constants.sp_OTSInterest, "");
			onError(REQ_CODE_MEMBER_LOAN_DATA, e.getMessage().toString().trim());
		}
	}

	/**
	 * Each Bank table row supplies its id from column 1, its name from column 2 and, from column
	 * 3, the account-number length text read when the bank is picked; column 0 is not used.
	 */
	private void loadBanks() {
		List<List<String>> ll_bankData = dbHelper.getTableData("Bank");

		List<SpinnerData> l_spBanks = new ArrayList<SpinnerData>();
		for (int i = 0; i < ll_bankData.size(); i++) {
			SpinnerData spinnerData = new SpinnerData();
			spinnerData.setId(ll_bankData.get(i).get(1).trim());
			spinnerData.setName(ll_bankData.get(i).get(2).trim());
			spinnerData.setObject(ll_bankData.get(i).get(3).trim());
			l_spBanks.add(spinnerData);
		}
		spn_bank.setItems(l_spBanks);
	}

	/**
	 * VO replies are a bare JSON array of VO_ID and vo_name, with no status envelope; an empty
	 * array or bad JSON leaves the list empty.
	 */
	private void loadVO(String response) {
		if (response.trim().equals("")) {
			List<SpinnerData> l_spvo = new ArrayList<SpinnerData>();
			spn_vo.setItems(l_spvo);
		} else {
			try {
				JSONArray jsonArray = new JSONArray(response);
				if (jsonArray.length() > 0) {
					List<SpinnerData> l_spvo = new ArrayList<SpinnerData>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject voObj = jsonArray.getJSONObject(i);
						SpinnerData spinnerData = new SpinnerData();
						spinnerData.setId(voObj.getString("VO_ID"));
						spinnerData.setName(voObj.getString("vo_name"));
						l_spvo.add(spinnerData);
					}
					spn_vo.setItems(l_spvo);
				} else {
					List<SpinnerData> l_spvo = new ArrayList<SpinnerData>();
					spn_vo.setItems(l_spvo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Helper.AlertMesg(this, e.getMessage());
				List<SpinnerData> l_spvo = new ArrayList<SpinnerData>();
				spn_vo.setItems(l_spvo);
			}
		}
		spn_vo.setListener(this);
	}

	private void loadSHG(String response) {
		if (response.trim().equals("")) {
			List<SpinnerData> l_spshg = new ArrayList<SpinnerData>();
			spn_shg.setItems(l_spshg);
		} else {
			try {
				// The "$100" prefix is checked before parsing, so a no-data reply shows a toast
				// instead of a JSON error.
				if (response.startsWith("$100")) {
					showToast("No Data!", Toast.LENGTH_LONG);
					List<SpinnerData> l_spshg = new ArrayList<SpinnerData>();
					spn_shg.setItems(l_spshg);
				} else {
					JSONArray jsonArray = new JSONArray(response);
					if (jsonArray.length() > 0) {
						List<SpinnerData> l_spshg = new ArrayList<SpinnerData>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject shgObj = jsonArray.getJSONObject(i);
							SpinnerData spinnerData = new SpinnerData();
							spinnerData.setId(shgObj.getString("shg_ID"));
							spinnerData.setName(shgObj.getString("shg_Name"));
							l_spshg.add(spinnerData);
						}
						spn_shg.setItems(l_spshg);
					} else {
						List<SpinnerData> l_spshg = new ArrayList<SpinnerData>();
						spn_shg.setItems(l_spshg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Helper.AlertMesg(this, e.getMessage());
				List<SpinnerData> l_spshg = new ArrayList<SpinnerData>();
				spn_shg.setItems(l_spshg);
			}
		}
		spn_shg.setListener(this);
	}

	/**
	 * Member replies are a bare JSON array of member_ID and member_Name; failures leave the list
	 * empty and show the parse error.
	 */
	private void loadMember(String response) {
		if (response.trim().equals("")) {
			List<SpinnerData> l_spmember = new ArrayList<SpinnerData>();
			spn_member.setItems(l_spmember);
		} else {
			try {
				JSONArray jsonArray = new JSONArray(response);
				if (jsonArray.length() > 0) {
					List<SpinnerData> l_spmember = new ArrayList<SpinnerData>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject memberObj = jsonArray.getJSONObject(i);
						SpinnerData spinnerData = new SpinnerData();
						spinnerData.setId(memberObj.getString("member_ID"));
						spinnerData.setName(memberObj.getString("member_Name"));
						l_spmember.add(spinnerData);
					}
					spn_member.setItems(l_spmember);
				} else {
					List<SpinnerData> l_spmember = new ArrayList<SpinnerData>();
					spn_member.setItems(l_spmember);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Helper.AlertMesg(this, e.getMessage());
				List<SpinnerData> l_spmember = new ArrayList<SpinnerData>();
				spn_member.setItems(l_spmember);
			}
		}
		spn_member.setListener(this);
	}

	@Override
	public void onItemsSelected(View view, List<SpinnerData> list, int position) {
		if (view == spn_vo) {
			if (position != -1) {
				if (isNetworkAvailable()) {
					final String keys[] = { "sDistrict_Code", "sVO_ID" };
					final String values[] = { PrefManger.getSharedPreferencesString(this, Constants.sp_distID, ""),
							spn_vo.getSelectedId().get(0).trim() };

					SoapService callApi = new SoapService(this, this, REQ_CODE_SHG_DATA, Constants.BASE_URL,
							"BindSHGswithloanData", keys, values);
					callApi.execute();
				} else {
					showToast(getString(R.string.no_internet), Toast.LENGTH_SHORT);
					// Without a network the VO level goes through onError so everything below is
					// cleared; the SHG and member levels below only empty the member list.
					onError(REQ_CODE_SHG_DATA, getString(R.string.no_internet));
				}
			}
		} else if (view == spn_shg) {
			if (position != -1) {
				if (isNetworkAvailable()) {
					final String keys[] = { "sDistrict_Code", "sshg_ID" };
					final String values[] = { PrefManger.getSharedPreferencesString(this, Constants.sp_distID, ""),
							spn_shg.getSelectedId().get(0).trim() };

					SoapService callApi = new SoapService(this, this, REQ_CODE_MEMBER_DATA, Constants.BASE_URL,
							"BindMemberswithloanData", keys, values);
					callApi.execute();
				} else {
					showToast(getString(R.string.no_internet), Toast.LENGTH_SHORT);
					spn_member.setItems(new ArrayList<SpinnerData>());
				}
			}
		} else if (view == spn_member) {
			if (position != -1) {
				if (isNetworkAvailable()) {

					final String keys[] = { "sDistrict_Code", "Member_id" };
					final String values[] = { PrefManger.getSharedPreferencesString(this, Constants.sp_distID, ""),
							spn_member.getSelectedId().get(0).trim() };

					SoapService callApi = new SoapService(this, this, REQ_CODE_MEMBER_LOAN_DATA, Constants.BASE_URL,
							"BindMembersLoansData", keys, values);
					callApi.execute();
				} else {
					showToast(getString(R.string.no_internet), Toast.LENGTH_SHORT);
					spn_member.setItems(new ArrayList<SpinnerData>());
				}
			}
		} else if (view == spn_bank) {
			if (position != -1) {
				try {
					// the bank's stored object holds the allowed account number length(s)
					String len = (String) spn_bank.getSelectedItem().get(0).getObject();
					// Worked cases: "0" gives a 16-character limit and tag "0"; "11" gives limit
					// 11 and tag "11"; "11,14" gives limit 16 and tag "11,14", and the whole tag
					// is later checked by validateAccountNum.
					if (len.trim().equals("0")) {
						setMaxLength(16);
						spn_account.setTag("0");
					} else {
						if (len.trim().split("\\,").length == 1) {
							setMaxLength(Integer.parseInt(len));
						} else {
							setMaxLength(16);
						}
						spn_account.setTag(len);
					}
				} catch (Exception e) {
					spn_account.setTag("0");
					setMaxLength(16);
				}

				if (isNetworkAvailable()) {

					final String keys[] = { "district_id", "bank_code" };
					final String values[] = { PrefManger.getSharedPreferencesString(this, Constants.sp_distID, ""),
							spn_bank.getSelectedId().get(0).trim() };

					SoapService callApi = new SoapService(this, this, REQ_CODE_BRANCH_DATA, Constants.BASE_URL,
							"getBranchMaster", keys, values);
					callApi.execute();
				} else {
					showToast(getString(R.string.no_internet), Toast.LENGTH_SHORT);
					spn_branch.setItems(new ArrayList<SpinnerData>());
				}
			}
		} else if (view == spn_branch) {
			if (position != -1) {
				if (isNetworkAvailable()) {
					// Account types are requested with no parameters, so the same list comes back
					// whichever branch is picked; the selection only triggers the load.
					SoapService callApi = new SoapService(this, this, REQ_CODE_ACCOUNTTYPE_DATA, Constants.BASE_URL,
							"getAccount_Type", new String[] {}, new String[] {});
					callApi.execute();
				} else {
					showToast(getString(R.string.no_internet), Toast.LENGTH_SHORT);
				}
			}
		}

	}

	public void setMaxLength(int length) {
		// setFilters replaces every filter on the account-number field with this single length
		// filter.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(length);
		et_sbAccountNo.setFilters(FilterArray);
	}

	public void captureImage(View v) {
		openCamera();
	}

	private void openCamera() {
		Intent intent = new Intent(this, CameraActivity.class);
		// Asks the camera screen to open in portrait.
		intent.putExtra("cam_orientation", Configuration.ORIENTATION_PORTRAIT);
		startActivityForResult(intent, CAM_REQ);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other outcome, including a cancelled capture, shows the failure toast and leaves
		// imagePath unchanged.
		if (resultCode == RESULT_OK && requestCode == CAM_REQ) {

			imagePath = data.getStringExtra("image_path");
			ivMain.setImageBitmap(Helper.getImageWithoutCrop(imagePath));
			String mPhotoStringRotateBitmap = Helper.getImageString(imagePath).trim();
		} else {
			showToast("Capture Image Failed! Please Capture Again...", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Checks fields in screen order and stops at the first failure, marking only that view. The
	 * paid amount may equal the total, so total 1500 and paid 1500 pass, while paid 1501 fails.
	 * The photo check comes last.
	 */
	private boolean isValidate() {
		boolean flag = true;

		if (spn_vo.getSelectedId().size() == 0) {
			Helper.setSPError(this, spn_vo, getString(R.string.please_select));
			flag = false;
		} else if (spn_shg.getSelectedId().size() == 0) {
			Helper.setSPError(this, spn_shg, getString(R.string.please_select));
			flag = false;
		} else if (spn_member.getSelectedId().size() == 0) {
			Helper.setSPError(this, spn_member, getString(R.string.please_select));
			flag = false;
		} else if (et_emi_payment_date.getText().length() == 0) {
			Helper.setViewFocus(et_emi_payment_date);
			showToast("వాయిదా చెల్లించు తేది నమోదు చేయండి", Toast.LENGTH_SHORT);
			flag = false;
		} else if (et_paidAmount.getText().length() == 0) {
			Helper.setETError(et_paidAmount, getString(R.string.please_enter));
			flag = false;
		} else if (et_onetime_total_amount_.getText().toString().trim().equals("")
				|| Double.parseDouble(et_onetime_total_amount_.getText().toString().trim()) < Double
				.parseDouble(et_paidAmount.getText().toString().trim())) {
			Helper.setETError(et_paidAmount,
					"ఎంటర్ చేసిన చెల్లించిన మొత్తం one time settlement కు కట్టవలసిన మొత్తం కంటే తక్కువగా లేదా సమానంగా ఉండాలి");
			flag = false;
		} else if (spn_bank.getSelectedId().size() == 0) {
			Helper.setSPError(this, spn_bank, getString(R.string.please_select));
			flag = false;
		} else if (spn_branch.getSelectedId().size() == 0) {
			Helper.setSPError(this, spn_branch, getString(R.string.please_select));
			flag = false;
		} else if (spn_account.getSelectedId().size() == 0) {
			Helper.setSPError(this, spn_account, getString(R.string.please_select));
			flag = false;
		} else if (et_sbAccountNo.getText().length() == 0) {
			Helper.setETError(et_sbAccountNo, getString(R.string.please_enter));
			flag = false;
		} else if (!Constants.validateAccountNum(et_sbAccountNo.getText().toString().trim(), (String) spn_account.getTag())) {
			String len =  (String) spn_account.getTag() ;

			if (len.trim().equals("0")) {
				Helper.setETError(et_sbAccountNo, getString(R.string.account_length_sixteen));
			} else {
				// For a tag like "11,14" the message ends with the tag text exactly as stored.
				Helper.setETError(et_sbAccountNo, getString(R.string.account_length) + len);
			}
			flag = false;
		} else if (et_savingAmount.getText().length() == 0) {
			Helper.setETError(et_savingAmount, getString(R.string.please_enter));
			flag = false;
		} else if (imagePath == null) {
			showToast("Please Capture Image", Toast.LENGTH_SHORT);
			Helper.setViewFocus(ivMain);
			return false;
		}
		return flag;

	}

	public void onclick_OTSPaymentData(View view) {
		// Only btn_OTSdetails is handled; sending happens only after every check in isValidate
		// passes.
		switch (view.getId()) {
		case R.id.btn_OTSdetails:
			if (isValidate()) {
				serverHit();
			}
			break;
		}
	}

	/**
	 * The reply arrives in onSuccess under REQ_CODE_OTS_PAYMENT_DATA, which decides from its
	 * "$200" prefix whether to leave the screen.
	 */
	private void serverHit() {
		if (isNetworkAvailable()) {

			final String keys[] = { "jason_string", "district_id" };

			final String values[] = { getJsonString(),
					PrefManger.getSharedPreferencesString(this, Constants.sp_distID, "") };

			SoapService callApi = new SoapService(this, this, REQ_CODE_OTS_PAYMENT_DATA, Constants.BASE_URL,
					"CIF_OTS_SEND", keys, values);
			callApi.execute();
		} else {
			showToast(getString(R.string.no_internet), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Builds the payload from the current screen state; the get(0) calls rely on isValidate having
	 * confirmed a selection in each spinner. The key spellings are sent to the server exactly as
	 * written here.
	 */
	private String getJsonString() {
		String jsonString = "";
		JSONObject sendingObject = new JSONObject();
		try {

			sendingObject.put("District_Code", PrefManger.getSharedPreferencesString(this, Constants.sp_distID, ""));
			sendingObject.put("Mandal_Code", PrefManger.getSharedPreferencesString(this, Constants.sp_mandalID, ""));
			sendingObject.put("Vo_Id", spn_vo.getSelectedId().get(0).trim());
			sendingObject.put("Shg_Id", spn_shg.getSelectedId().get(0).trim());
			sendingObject.put("Member_Id", spn_member.getSelectedId().get(0).trim());
			sendingObject.put("Mamber_Name", spn_member.getSelectedItem().get(0).getName().trim());
			sendingObject.put("Total_Principle_Amount", et_Loan_amount.getText().toString().trim());
			sendingObject.put("Total_inerest_Amount", et_interest_amount.getText().toString().trim());
			sendingObject.put("OTS_total", et_onetime_total_amount_.getText().toString().trim());
			// The displayed date is passed through getDateStringYD_DY again before sending, the
			// same conversion the date handler applies.
			sendingObject.put("Payed_Date", Constants.getDateStringYD_DY(et_emi_payment_date.getText().toString().trim()));
			sendingObject.put("Total_Paid_Amount", et_paidAmount.getText().toString().trim());
			sendingObject.put("Remaining_Amount", et_balenceAmount.getText().toString().trim());
			sendingObject.put("Bank_Name", spn_bank.getSelectedItem().get(0).getName().trim());
			sendingObject.put("bank_code", spn_bank.getSelectedId().get(0).trim());
			sendingObject.put("Branch_Name", spn_branch.getSelectedItem().get(0).getName().trim());
			sendingObject.put("Branch_Code", spn_branch.getSelectedId().get(0).trim());
			sendingObject.put("Account_Type", spn_account.getSelectedId().get(0).trim());
			sendingObject.put("Account_no", et_sbAccountNo.getText().toString().trim());
			sendingObject.put("Payed_Amout", et_savingAmount.getText().toString().trim());
			// The photo at imagePath is sent as a string produced by Helper.getImageString.
			sendingObject.put("Photo_Challana", Helper.getImageString(imagePath).trim());

			jsonString = sendingObject.toString();

		} catch (JSONException e) {
			// On a JSONException the method returns the empty string it started with, and that is
			// what gets sent.
			e.printStackTrace();
		}
		return jsonString;
	}

}
