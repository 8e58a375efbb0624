/*
 * Runs a registration screen in which the user picks a district, then a mandal, then a cluster,
 * with each list loaded from a SOAP call that starts when the level above is chosen. Every call's
 * result comes back to onSuccess or onError and is routed by its request code. Choosing a cluster
 * fills or unlocks the name and phone fields from that cluster's stored JSON. Register validates
 * the form, saves the choices to shared preferences and requests VO data. A worker thread writes
 * that data into the Register and VO tables in one transaction, and the handler then reacts to the
 * status code, with the field ex carrying the message between the two.
 */
package com.talriria.ciftracker;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * The activity is its own listener for the spinners, the button and the SOAP callbacks, so every
 * network result returns here tagged with the request code given when the call was built.
 */
public class Registration extends TalririaActivity implements
		SearchableSpinner.SpinnerListener, ResponseListener,
		AdapterView.OnItemSelectedListener, View.OnClickListener {

	private SearchableSpinner spnDist, spnMandal, spnCcCluster;
	private EditText etCcName, etPhno;
	private Button btnRegister;

	/**
	 * These codes must stay distinct, because onSuccess and onError route each response through an
	 * if-else chain that compares the code for equality.
	 */
	private int REQ_CODE_DISTRICT_DATA = 83, REQ_CODE_MANDAL_DATA = 1234,
			REQ_CODE_CLUSTER_DATA = 2345, REQ_CODE_REG_DATA = 3456,
			REQ_CODE_BANK_DATA = 4567;
	DBHelper dbHelper;
	/**
	 * Written by insertDataIntoDB on the worker thread and read by the handler, which shows it in
	 * the alert for any status other than 1.
	 */
	String ex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		dbHelper = new DBHelper(this);
		findViews();
		// Both fields stay locked until a cluster choice decides whether the server supplies their
		// values or the user must type them.
		etCcName.setEnabled(false);
		etPhno.setEnabled(false);
	}

	private void findViews() {

		spnDist = findViewById(R.id.spn_dist);
		spnMandal = findViewById(R.id.spn_mandal);
		spnCcCluster = findViewById(R.id.spn_ccCluster);

		etCcName = findViewById(R.id.et_ccName);
		etPhno = findViewById(R.id.et_phno);

		btnRegister = findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(this);

		// With no network the district call is skipped and a toast is shown, so the spinners stay
		// empty.
		if (isNetworkAvailable()) {
			SoapService callApi = new SoapService(this, this,
					REQ_CODE_DISTRICT_DATA, Constants.BASE_URL,
					"BindDistrictData", new String[] {}, new String[] {});
			callApi.execute();
		} else {
			showToast(getString(R.string.no_internet), Toast.LENGTH_SHORT);
		}

		// These start all three spinners with empty lists and attach their listeners; the district
		// response later refills the first spinner through onSuccess.
		loadDists("");
		loadMandals("");
		loadClusters("");

	}

	/**
	 * Turns a JSON array into items with District_Code as id and District_Name as name. A blank
	 * string, an empty array or a parse error each leave an empty list, and a parse error also
	 * shows an alert.
	 */
	private void loadDists(String response) {
		List<SpinnerData> l_spdist;
		if (response.trim().equals("")) {
			l_spdist = new ArrayList<>();
			spnDist.setItems(l_spdist);
		} else {
			try {
				JSONArray jsonArray = new JSONArray(response);
				if (jsonArray.length() > 0) {
					l_spdist = new ArrayList<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject distObj = jsonArray.getJSONObject(i);
						SpinnerData spinnerData = new SpinnerData();
						spinnerData.setId(distObj.getString("District_Code"));
						spinnerData.setName(distObj.getString("District_Name"));
						l_spdist.add(spinnerData);
					}
					spnDist.setItems(l_spdist);
				} else {
					l_spdist = new ArrayList<>();
					spnDist.setItems(l_spdist);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Helper.AlertMesg(this, e.getMessage());
				l_spdist = new ArrayList<>();
				spnDist.setItems(l_spdist);
			}
		}
		// The listener is set again after every load, so a spinner that was emptied still reports
		// selections.
		spnDist.setListener(this);
	}

	/**
	 * Works like loadDists, but reads Mandal_Code and Mandal_Name.
	 */
	private void loadMandals(String response) {
		List<SpinnerData> l_spMandals;
		if (response.trim().equals("")) {
			l_spMandals = new ArrayList<>();
			spnMandal.setItems(l_spMandals);
		} else {
			try {
				JSONArray jsonArray = new JSONArray(response);
				if (jsonArray.length() > 0) {
					l_spMandals = new ArrayList<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject mandalObj = jsonArray.getJSONObject(i);
						SpinnerData spinnerData = new SpinnerData();
						spinnerData.setId(mandalObj.getString("Mandal_Code"));
						spinnerData.setName(mandalObj.getString("Mandal_Name"));
						l_spMandals.add(spinnerData);
					}
					spnMandal.setItems(l_spMandals);
				} else {
					l_spMandals = new ArrayList<>();
					spnMandal.setItems(l_spMandals);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Helper.AlertMesg(this, e.getMessage());
				l_spMandals = new ArrayList<>();
				spnMandal.setItems(l_spMandals);
			}
		}
		spnMandal.setListener(this);
	}

	/**
	 * Works like loadDists, but each item also keeps its whole JSON object, which onItemsSelected
	 * reads later to fill the name and phone fields.
	 */
	private void loadClusters(String response) {
		List<SpinnerData> l_spClusters;
		if (response.trim().equals("")) {
			l_spClusters = new ArrayList<>();
			spnCcCluster.setItems(l_spClusters);
		} else {
			try {
				JSONArray jsonArray = new JSONArray(response);
				if (jsonArray.length() > 0) {
					l_spClusters = new ArrayList<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject clusterObj = jsonArray.getJSONObject(i);
						SpinnerData spinnerData = new SpinnerData();
						spinnerData.setId(clusterObj.getString("CC_CLUSTER_id"));
						spinnerData
								.setName(clusterObj.getString("Cluster_name"));
						// The emp_name and MobileNo keys in this stored object decide later
						// whether those two fields are editable.
						spinnerData.setObject(clusterObj);
						l_spClusters.add(spinnerData);
					}
					spnCcCluster.setItems(l_spClusters);
				} else {
					l_spClusters = new ArrayList<>();
					spnCcCluster.setItems(l_spClusters);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Helper.AlertMesg(this, e.getMessage());
				l_spClusters = new ArrayList<>();
				spnCcCluster.setItems(l_spClusters);
			}
		}
		spnCcCluster.setListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnRegister) {
			// Nothing past this point runs unless all five inputs pass validation.
			if (isValidateReg()) {
				try {

					if (isNetworkAvailable()) {

						// The VO table is emptied before the new VO list is requested, so only
						// rows from this registration's response are written.
						dbHelper.deleteAll("VO");
						// Each get(0) relies on isValidateReg having confirmed that the spinner
						// has a selection.
						PrefManger
								.putSharedPreferencesString(this,
										Constants.sp_distID, spnDist
												.getSelectedId().get(0).trim());
						PrefManger
								.putSharedPreferencesString(this,
										Constants.sp_distName, spnDist
												.getSelectedItem().get(0)
												.getName().trim());
						PrefManger
								.putSharedPreferencesString(this,
										Constants.sp_mandalID, spnMandal
												.getSelectedId().get(0).trim());
						PrefManger
								.putSharedPreferencesString(this,
										Constants.sp_mandalName, spnMandal
												.getSelectedItem().get(0)
												.getName().trim());
						PrefManger
								.putSharedPreferencesString(this,
										Constants.sp_clusterID, spnCcCluster
												.getSelectedId().get(0).trim());
						PrefManger.putSharedPreferencesString(this,
								Constants.sp_clusterName, spnCcCluster
										.getSelectedItem().get(0).getName()
										.trim());
						PrefManger.putSharedPreferencesString(this,
								Constants.empName, etCcName.getText()
										.toString().trim());
						PrefManger.putSharedPreferencesString(this,
								Constants.mobileNo, etPhno.getText().toString()
										.trim());

						// BindVOsData is keyed only by the district and cluster codes; the mandal
						// code is not sent.
						String[] keys = { "sDistrict_Code",
								"sCC_CLUSTER_id" };
						String[] values = {
								spnDist.getSelectedId().get(0).trim(),
								spnCcCluster.getSelectedId().get(0).trim() };
						SoapService callApi = new SoapService(this, this,
								REQ_CODE_REG_DATA, Constants.BASE_URL,
								"BindVOsData", keys, values);
						callApi.execute();
					} else {
						showToast(getString(R.string.no_internet),
								Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {

				}

			}
		}
	}

	/**
	 * Checks the district, mandal, cluster, name and phone in that order and stops at the first
	 * failure, so only one error marker shows at a time. Phone validity is left to
	 * Helper.isValidMobile.
	 */
	private boolean isValidateReg() {
		if (spnDist.getSelectedId().size() == 0) {
			Helper.setSPError(this, spnDist, getString(R.string.please_select));
			return false;
		} else if (spnMandal.getSelectedId().size() == 0) {
			Helper.setSPError(this, spnMandal,
					getString(R.string.please_select));
			return false;
		} else if (spnCcCluster.getSelectedId().size() == 0) {
			Helper.setSPError(this, spnCcCluster,
					getString(R.string.please_select));
			return false;
		} else if (etCcName.getText().length() == 0) {
			Helper.setETError(etCcName, getString(R.string.please_enter));
			return false;
		} else if (!Helper.isValidMobile(etPhno)) {
			Helper.setETError(etPhno, getString(R.string.please_enter));
			return false;
		}

		return true;
	}

	/**
	 * Left empty because selections arrive through SearchableSpinner's onItemsSelected instead.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onSuccess(int responseCode, String response) {
		// Each list response clears every level below it, along with the name and phone. For
		// example, a new district list empties the mandal and cluster spinners until the user
		// picks again.
		if (responseCode == REQ_CODE_DISTRICT_DATA) {
			loadDists(response);
			loadMandals("");
			loadClusters("");
			etCcName.setText("");
			etPhno.setText("");
		} else if (responseCode == REQ_CODE_MANDAL_DATA) {
			loadMandals(response);
			loadClusters("");
			etCcName.setText("");
			etPhno.setText("");
		} else if (responseCode == REQ_CODE_CLUSTER_DATA) {
			loadClusters(response);
			etCcName.setText("");
			etPhno.setText("");
		} else if (responseCode == REQ_CODE_REG_DATA) {

			// The thread's status reaches the handler as msg.what.
			showProgressDialog("Please Wait! Data Loading...");
			// The database insert runs off the main thread behind a progress dialog. The Handler
			// was created as a field while the activity was built, so its messages are handled on
			// that thread.
			new Thread() {
				public void run() {
					/* Insert All the Collected Data into DB */
					int status = insertDataIntoDB(response);
					handler.sendEmptyMessage(status);
				}
			}.start();

		} else if (responseCode == REQ_CODE_BANK_DATA) {
			// This response answers the getBankMaster request that insertDataIntoDB sends after
			// the VO rows are written.
			loadBanks(response);
		}
	}

	@Override
	public void onError(int responseCode, String error) {
		// The error text is always shown first. Each branch then resets the same levels as a
		// successful but empty response would.
		showToast(error, Toast.LENGTH_LONG);
		if (responseCode == REQ_CODE_DISTRICT_DATA) {
			loadDists("");
			loadMandals("");
			loadClusters("");
			etCcName.setText("");
			etPhno.setText("");
		} else if (responseCode == REQ_CODE_MANDAL_DATA) {
			loadMandals("");
			loadClusters("");
			etCcName.setText("");
			etPhno.setText("");
		} else if (responseCode == REQ_CODE_CLUSTER_DATA) {
			loadClusters("");
			etCcName.setText("");
			etPhno.setText("");
		} else if (responseCode == REQ_CODE_REG_DATA) {
			// A failed VO request clears the Register, VO and Bank tables so no partial
			// registration remains.
			dbHelper.deleteAll("Register");
			dbHelper.deleteAll("VO");
			dbHelper.deleteAll("Bank");
			showToast("Failed! Try Again", Toast.LENGTH_LONG);
		} else if (responseCode == REQ_CODE_BANK_DATA) {
			loadBanks("");
		}
	}

	/**
	 * Expects an object whose status is "200" and whose message array supplies, for each row, a
	 * bank code, bank name and SBAccount_Length, which are inserted into the Bank table in that
	 * order. A blank response raises an alert; any other status or an empty array shows a toast.
	 */
	private void loadBanks(String response) {
		if (response.trim().equals("")) {
			Helper.AlertMesg(this, "No Bank Data Found");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getString("status").equals("200")) {
					JSONArray jsonArray = jsonObject.getJSONArray("message");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject bankObj = jsonArray.getJSONObject(i);
							dbHelper.insertintoTable("Bank", DBHelper.Bank.cols,
									new String[] {
											bankObj.getString("bank_code")
													.trim(),
											bankObj.getString("bank_name")
													.trim(),
											bankObj.getString(
													"SBAccount_Length").trim() });
						}
					} else {
						showToast("No Data!", Toast.LENGTH_LONG);
					}
				} else {
					showToast("No Data!", Toast.LENGTH_LONG);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Helper.AlertMesg(this, e.getMessage());
			}
		}
	}
	
	/**
	 * Returns 1 on success. It returns -1 when the response starts with "$100" or is an empty
	 * array, storing the raw response in ex, and 0 on any exception, storing the error text in ex.
	 * The Register row is built from the current spinner choices plus the name and phone.
	 */
	public int insertDataIntoDB(String strResponse){
		int status = 1;
		
		/* Open the DB */
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		/* start transaction */
		db.beginTransaction();

		try {

			// A response beginning with "$100" is not parsed; the whole string becomes the message
			// the handler shows.
			if (!strResponse.startsWith("$100")) {
				JSONArray jsonArrayVO = new JSONArray(strResponse);
				if (jsonArrayVO.length() > 0) {
					// The values must follow the column order of DBHelper.Register.cols: district
					// name and id, mandal name and id, cluster name and id, then name and phone.
					db.insert("Register", null, dbHelper.getContentValues(DBHelper.Register.cols, new String[] {spnDist
									.getSelectedItem().get(0).getName().trim(),
									spnDist.getSelectedId().get(0).trim(),
									spnMandal.getSelectedItem().get(0)
											.getName().trim(),
									spnMandal.getSelectedId().get(0).trim(),
									spnCcCluster.getSelectedItem().get(0)
											.getName().trim(),
									spnCcCluster.getSelectedId().get(0).trim(),
									etCcName.getText().toString().trim(),
									etPhno.getText().toString().trim() }));
					for (int i = 0; i < jsonArrayVO.length(); i++) {
						JSONObject voObj = jsonArrayVO.getJSONObject(i);
						// Each VO row stores the name, id, loan amount and bank balance, then the
						// element's full JSON text, then "0" in the last column.
						db.insert("VO", null, dbHelper.getContentValues(DBHelper.VO.cols, new String[] {
								voObj.getString("vo_name").trim(),
								voObj.getString("VO_ID").trim(),
								voObj.getString("CIF_Loan_amount").trim(),
								voObj.getString("CIF_bank_balance").trim(),
								voObj.toString(), "0" }));
					}

					// The bank master for the same district is requested only after the Register
					// and VO rows are inserted, that is, only on the path that keeps status at 1.
					if (isNetworkAvailable()) {
						String[] keys = { "district_id" };
						String[] values = { spnDist.getSelectedId().get(0)
								.trim() };
						SoapService callApi = new SoapService(this, this,
								REQ_CODE_BANK_DATA, Constants.BASE_URL,
								"getBankMaster", keys, values);
						callApi.execute();
					} else {
						showToast(getString(R.string.no_internet),
								Toast.LENGTH_SHORT);
					}

				} else {
					status = -1;
					ex = strResponse;
				}
				/*
				 * indicate that transaction is successful. Will be rolled back
				 * if this step is not reached.
				 */

				System.out
						.println("DB Transaction is successful and all the records have been inserted");
				// The transaction is committed only when status is 1. For -1, or an exception
				// thrown part-way through the inserts, endTransaction in the finally block rolls
				// back every row.
				if (status == 1) {
					db.setTransactionSuccessful();
				}

			} else {
				status = -1;
				ex = strResponse;
			}

		} catch (Exception e) {
			System.out.println("DB problem:" + e.getMessage());
			ex = "BackEnd String Issues....\n\n\n" + e.getMessage().toString();
			// Status 0 lets the handler tell a processing failure apart from a server response
			// that held no data.
			status = 0;
		} finally {
			/* end transaction */
			db.endTransaction();
			/* close db */
			db.close();
		}
		
		return status;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed first so it goes away whatever the outcome.
			closeProgressDialog();
			if (msg.what == -1) {
				// On each failure the Register table is emptied so no half-made registration stays
				// behind.
				dbHelper.deleteAll("Register");
				Helper.AlertMesg(Registration.this, ex);
			} else if (msg.what == 0) {
				dbHelper.deleteAll("Register");
				Helper.AlertMesg(Registration.this, "Failed Please Try Again\n"
						+ ex);
			} else if (msg.what == 1) {
				showToast("\u0c35\u0c3f\u0c1c\u0c2f\u0c35\u0c02\u0c24\u0c02\u0c17\u0c3e \u0c28\u0c2e\u0c4b\u0c26\u0c41 \u0c1a\u0c47\u0c2f\u0c2c\u0c21\u0c3f\u0c02\u0c26\u0c3f",
						Toast.LENGTH_LONG);
				// finish() takes this screen off the back stack once the tracker screen is opened.
				navigateActivity(new Intent(Registration.this,
						CIFTrackerActivity.class));
				finish();
			} else {
				dbHelper.deleteAll("Register");
				Helper.AlertMesg(Registration.this, "No VO Data!\n" + ex);
			}
		}

	};

	@Override
	public void onItemsSelected(View view, List<SpinnerData> items, int position) {
		if (view == spnDist) {
			// A position of -1 is ignored, so no request is sent for it.
			if (position != -1) {
				if (isNetworkAvailable()) {
					String[] keys = { "sDistrict_Code" };
					// Choosing a district requests its mandals. Offline, the mandal list is
					// emptied so no mandals from an earlier district remain.
					String[] values = { spnDist.getSelectedId().get(0).trim() };
					SoapService callApi = new SoapService(this, this,
							REQ_CODE_MANDAL_DATA, Constants.BASE_URL,
							"BindMandalData", keys, values);
					callApi.execute();
				} else {
					showToast(getString(R.string.no_internet),
							Toast.LENGTH_SHORT);
					spnMandal.setItems(new ArrayList<SpinnerData>());
				}
			}

		} else if (view == spnMandal) {
			if (position != -1) {
				if (isNetworkAvailable()) {
					// The cluster request needs both the district code and the mandal code, so the
					// district choice must still be held.
					String[] keys = { "sDistrict_Code", "sMandal_Code" };
					String[] values = { spnDist.getSelectedId().get(0).trim(),
							spnMandal.getSelectedId().get(0).trim() };
					SoapService callApi = new SoapService(this, this,
							REQ_CODE_CLUSTER_DATA, Constants.BASE_URL,
							"BindClusterData", keys, values);
					callApi.execute();
				} else {
					showToast(getString(R.string.no_internet),
							Toast.LENGTH_SHORT);
					spnCcCluster.setItems(new ArrayList<SpinnerData>());
				}
			}

		} else if (view == spnCcCluster) {
			if (position != -1) {
				if (isNetworkAvailable()) {
					// The cluster's details come from the JSON object stored in loadClusters and
					// need no new request. They are applied only when the network check passes.
					JSONObject jsonObject = (JSONObject) spnCcCluster
							.getSelectedItem().get(0).getObject();
					try {
						// An empty emp_name unlocks the field and clears it for typing. A
						// non-empty value is filled in and locked; MobileNo follows the same rule
						// below.
						if(jsonObject.getString("emp_name").equals("")){
							etCcName.setEnabled(true);
							etCcName.setText("");
						}else{
							etCcName.setEnabled(false);
							etCcName.setText(jsonObject.getString("emp_name"));
						}
						if(jsonObject.getString("MobileNo").equals("")){
							etPhno.setEnabled(true);
							etPhno.setText("");
						}else{
							etPhno.setEnabled(false);
							etPhno.setText(jsonObject.getString("MobileNo"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast(getString(R.string.no_internet),
							Toast.LENGTH_SHORT);
					// Offline, the previous cluster's name and phone are cleared and opened.
					etCcName.setEnabled(true);
					etCcName.setText("");
					etPhno.setEnabled(true);
					etPhno.setText("");
				}
			}
		}
	}

}
