/*
 * Edits one basket item held on a server. On creation the screen reads the server, user and
 * document-kind settings, then loads the item's row, fills the fields, and locks or unlocks the
 * name and price fields according to the row's dcex and pid. The net and gross price fields
 * recompute each other from the VAT rate when either loses focus, and plus and minus step the
 * quantity. Save posts the fields and, on a reply starting with 1, stores three document values in
 * shared preferences and opens the basket screen. Delete posts the pid and returns result code
 * 100; all three tasks share pid, dcex and the server host.
 */
package com.altebex.samshopersung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the views and the state that the click listeners, focus listeners and the three
 * background tasks share, so they must be set up in onCreate before any task runs.
 */
public class UpravTovActivity extends Activity {

	TextView inputAll;
	TextView inputDph;
	TextView inputEdiDruhid;
	TextView inputEdiServer;
	TextView inputEdiUser;
	String zcen;
	EditText inputName;
	EditText inputCep;
	EditText inputMnoz;
	EditText txtPrice;
	BufferedReader in;
	String hod;
	String mno;
	String mnozs;
	int mnozi;
	/**
	 * Document kind from settings; only the value "99" lets the price button unlock the price
	 * fields.
	 */
	String druhid;
	/**
	 * Stays "0" until the row loads; after that, the row's value decides which fields are locked
	 * and is sent back on save.
	 */
	String dcex;
	/**
	 * Starts as "1" in onCreate and is replaced by the row's pid once loading succeeds, so a save
	 * or delete that runs before then sends "1".
	 */
	String pid;
	EditText txtName;
	EditText txtDesc;
	EditText txtCreatedAt;
	Button btnSave;
	Button btnPlus;
	Button btnMinus;
	Button btnCena;
	Button btninfo;
	Button btnDelete;
	TextView popisMnoz;
	String zmazid;
	/**
	 * Shared by the save and delete tasks; whichever of them starts later overwrites the
	 * reference.
	 */
	private ProgressDialog pDialog;
	private ProgressDialog pDialog2;
	/**
	 * Used by the load and delete requests; the save request builds its own HTTP client because
	 * its reply is semicolon-separated text, not JSON.
	 */
	JSONParser jsonParser = new JSONParser();
	/**
	 * These keys name both the JSON fields read from the row and the form fields posted back.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCT = "product";
	private static final String TAG_PID = "pid";
	private static final String TAG_NAME = "name";
	private static final String TAG_CEP = "cep";
	private static final String TAG_PRICE = "price";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_MNO = "mnozstvo";
	private static final String TAG_DPH = "dph";
	private static final String TAG_DESC = "desc";
	private static final String TAG_DCEX = "dcex";
	private static final String TAG_CAT = "cat";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uloz_tov);

		pid = "1";
		Intent i = getIntent();
		// getting the item to edit from intent
		String zmazid = i.getStringExtra(TAG_CAT);
		//getting druh dokladu from settings
		druhid = SettingsActivity.getDruhId(this);
		// Sent as "0" with the first load request; the load step then overwrites it from the row.
		dcex = "0";
		zcen = "0";

		//get into S_server settings
		inputEdiServer = (TextView) findViewById(R.id.inputEdiServer);
		inputEdiServer.setText(SettingsActivity.getServerName(this));

		//get into S_user settings
		inputEdiUser = (TextView) findViewById(R.id.inputEdiUser);
		inputEdiUser.setText("Nick/" + SettingsActivity.getNickName(this) + "/" + "ID" + "/"
				+ SettingsActivity.getUserId(this)
				+ "/" + "PSW" + "/" + SettingsActivity.getUserPsw(this)
				+ "/" + "druhID" + "/" + SettingsActivity.getDruhId(this)
				+ "/" + "Doklad" + "/" + SettingsActivity.getDoklad(this));

		inputAll = (TextView) findViewById(R.id.inputAll);
		// The cat extra shown here is posted as zmazid by the load and save requests.
		inputAll.setText(zmazid);

		// Looked up here, so Save and the price fields work before the row loads and when it does not.
		txtName = (EditText) findViewById(R.id.inputName);
		txtDesc = (EditText) findViewById(R.id.inputDesc);
		inputMnoz = (EditText) findViewById(R.id.inputMnoz);
		inputDph = (TextView) findViewById(R.id.inputDph);

		// Allows all operations on the main thread, so StrictMode does not report or stop disk or
		// network work done there.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		btninfo = (Button) findViewById(R.id.btninfo);
		btninfo.setVisibility(View.GONE);

		btnCena = (Button) findViewById(R.id.btnCena);
		btnCena.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Any document kind other than "99" makes this button do nothing. The field
				// lookups inside return the same views that are bound below.
				if (druhid.equals("99")) {
					inputCep = (EditText) findViewById(R.id.inputCep);
					txtPrice = (EditText) findViewById(R.id.inputPrice);
					inputCep.setEnabled(true);
					inputCep.setFocusable(true);
					inputCep.setFocusableInTouchMode(true);
					txtPrice.setEnabled(true);
					txtPrice.setFocusable(true);
					txtPrice.setFocusableInTouchMode(true);
					inputCep.requestFocus();
					// Unlocking the prices also resets the quantity to 0.
					inputMnoz.setText("0");
				}
			}
		});

		inputCep = (EditText) findViewById(R.id.inputCep);
		inputCep.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// code to execute when EditText loses focus; a comma is read as the decimal point,
					// and an empty or unreadable price leaves the other one as it is
					try {
						String cepx = inputCep.getText().toString().replace(',', '.');
						// Example: net "10,5" becomes "10.5" and VAT "20" becomes 0.2, so gross is
						// 10.5 × 1.2 = 12.6, shown as "12.60". An empty VAT field throws and lands
						// in the catch.
						Float cepi = Float.parseFloat(cepx);
						inputCep.setText(cepx);
						String dphx = inputDph.getText().toString();
						Float dphi = Float.parseFloat(dphx) / 100;
						Float cedi = cepi * (1 + dphi);
						DecimalFormat df = new DecimalFormat("0.00");
						// DecimalFormat uses the device locale's decimal mark, so the comma is
						// replaced again to keep a dot in the saved value.
						String ceds2 = df.format(cedi).replace(',', '.');
						txtPrice.setText(ceds2);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		});

		txtPrice = (EditText) findViewById(R.id.inputPrice);
		txtPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					try {
						String cedx = txtPrice.getText().toString().replace(',', '.');
						Float cedi = Float.parseFloat(cedx);
						txtPrice.setText(cedx);
						String dphx = inputDph.getText().toString();
						Float dphi = Float.parseFloat(dphx) / 100;
						// Inverse of the net listener: gross "12.60" with VAT 20 gives 12.6 / 1.2
						// = 10.5, shown as "10.50".
						Float cepi = cedi / (1 + dphi);
						DecimalFormat df = new DecimalFormat("0.00");
						String ceps2 = df.format(cepi).replace(',', '.');
						inputCep.setText(ceps2);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		});

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Moving focus to the quantity makes an edited price field lose focus, so its
				// listener recalculates the other price before the task reads both fields.
				inputMnoz.requestFocus();
				new SaveProductDetails().execute();
			}
		});

		// Only this screen shows the delete button: it removes the item from the server's basket.
		btnDelete = (Button) findViewById(R.id.btnDelete);
		// The delete action is wired here and sends only the pid, server and user.
		btnDelete.setVisibility(View.VISIBLE);
		btnDelete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				new DeleteProduct().execute();
			}
		});

		btnPlus = (Button) findViewById(R.id.btnPlus);
		btnPlus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				String mnozs = inputMnoz.getText().toString();
				// The quantity is handled as a float, so "2" becomes "3.0" after one click. Minus
				// goes below zero without a check, so "0" becomes "-1.0".
				Float mnozi = Float.parseFloat(mnozs);
				mnozi = mnozi + 1;
				mnozs = mnozi + "";

				inputMnoz.setText(mnozs);
				inputMnoz.requestFocus();

			}
		});

		btnMinus = (Button) findViewById(R.id.btnMinus);
		btnMinus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				String mnozs = inputMnoz.getText().toString();
				Float mnozi = Float.parseFloat(mnozs);
				mnozi = mnozi - 1;
				mnozs = mnozi + "";
				inputMnoz.setText(mnozs);
				inputMnoz.requestFocus();
			}
		});

		// Getting complete product details in background thread
		new GetProductDetails().execute();

	}

	/**
	 * Background Async Task to Get complete product details
	 * */
	class GetProductDetails extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A cancelable progress dialog is shown on the UI thread before the load request
			// starts.
			pDialog2 = new ProgressDialog(UpravTovActivity.this);
			pDialog2.setMessage(getString(R.string.progallproducts));
			pDialog2.setIndeterminate(false);
			pDialog2.setCancelable(true);
			pDialog2.show();
		}

		/**
		 * Getting product details in background thread
		 * */
		protected String doInBackground(String... args) {
			// Build Parameters
			String strHostx = inputEdiServer.getText().toString();
			String delimhx = "[/]+";
			// Splitting on "[/]+" treats several slashes as one, so tokenshx[0] is the text before
			// the first slash.
			String[] tokenshx = strHostx.split(delimhx);

			String strUserx = inputEdiUser.getText().toString();
			String strzmaz = inputAll.getText().toString();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(TAG_PID, pid));
			params.add(new BasicNameValuePair("serverx", strHostx));
			params.add(new BasicNameValuePair("userx", strUserx));
			params.add(new BasicNameValuePair("dcex", dcex));
			// zmazid identifies which basket item the server returns, and pid is "1" on this first
			// call.
			params.add(new BasicNameValuePair("zmazid", strzmaz));

			// getting product details by making HTTP request; POST keeps the user's password out of the URL
			String strURL = "http://" + tokenshx[0]
					+ "/androidshop/get_uprav_details.php";

			final JSONObject json = jsonParser.makeHttpRequest(strURL,
					"POST", params);

			// check your log for json response
			Log.d("Single Product Details", json.toString());

			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				// The views may only be changed on the main thread, so parsing and filling are
				// posted there while doInBackground returns right away.
				public void run() {
					try {
						// json success tag
						int success = json.getInt(TAG_SUCCESS);
						// Any success value other than 1 leaves the fields as the layout set them;
						// a missing key throws JSONException, which is only printed.
						if (success == 1) {

							// successfully received product details
							JSONArray productObj = json
									.getJSONArray(TAG_PRODUCT); // JSON Array

							// get first product object from JSON Array
							JSONObject product = productObj.getJSONObject(0);

							// product with this pid found
							txtName.setText(product.getString(TAG_NAME));
							// Both prices come straight from the row without recalculation, so
							// they show whatever the server stored.
							txtPrice.setText(product.getString(TAG_PRICE));
							inputCep.setText(product.getString(TAG_CEP));
							inputDph.setText(product.getString(TAG_DPH));
							txtDesc.setText(product.getString(TAG_DESC));
							inputMnoz.setText(product.getString(TAG_MNO));
							dcex = product.getString(TAG_DCEX);
							// Overwriting dcex and pid here makes later saves and deletes send the
							// row's values.
							pid = product.getString(TAG_PID);

							// for a service or free item set the matching title
							if (dcex.equals("1")) {
								btninfo.setVisibility(View.GONE);
								if (pid.equals("9999")) {
									setTitle(getResources().getString(R.string.title_activity_ulozfree));
								} else {
									setTitle(getResources().getString(R.string.title_activity_ulozslu));
								}
							}

							// Name and prices end up locked unless dcex is "1" with pid "9999". A
							// dcex other than "0" or "1" leaves them as the layout set them. With
							// kind "99", the price button can still unlock the prices.
							if (dcex.equals("0")) {
								inputCep.setEnabled(false);
								inputCep.setFocusable(false);
								txtPrice.setEnabled(false);
								txtPrice.setFocusable(false);
								txtName.setEnabled(false);
								txtName.setFocusable(false);
							}
							if (dcex.equals("1") && !pid.equals("9999")) {
								inputCep.setEnabled(false);
								inputCep.setFocusable(false);
								txtPrice.setEnabled(false);
								txtPrice.setFocusable(false);
								txtName.setEnabled(false);
								txtName.setFocusable(false);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// The result is not used; onPostExecute only closes the dialog.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once got all details
			pDialog2.dismiss();
		}
	}

	/**
	 * Background Async Task to Save product Details
	 * */
	class SaveProductDetails extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UpravTovActivity.this);
			pDialog.setMessage(getString(R.string.progsavproduct));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Saving product
		 * */
		protected String doInBackground(String... args) {
			// getting updated data from EditTexts
			String name = txtName.getText().toString();
			// The fields are read on the background thread at the moment the task runs, including
			// any values recalculated by the focus change in the save click.
			String cep = inputCep.getText().toString();
			String price = txtPrice.getText().toString();
			String description = txtDesc.getText().toString();
			String mnoz = inputMnoz.getText().toString();
			String strzmaz = inputAll.getText().toString();
			String strHost = inputEdiServer.getText().toString();
			String delimh = "[/]+";
			String[] tokens = strHost.split(delimh);
			String strUser = inputEdiUser.getText().toString();

			HttpParams httpParameters = new BasicHttpParams();
			HttpClient client = new DefaultHttpClient(httpParameters);
			client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			// The client-wide socket timeout is 2000 ms, but the 5000 ms set on the request takes
			// precedence for this call.
			client.getParams().setParameter("http.socket.timeout", 2000);
			client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);	
			// With expect-continue off, the form body is sent at once instead of waiting for a 100
			// Continue reply.
			httpParameters.setBooleanParameter("http.protocol.expect-continue", false);
			
			// The random sid makes every save URL different, e.g. "?sid=0.7341...".
			String strURL = "http://" + tokens[0]
					+ "/androidshop/uloz_upravtov.php?sid=" + String.valueOf(Math.random());

			HttpPost request = new HttpPost(strURL);
			request.getParams().setParameter("http.socket.timeout", 5000);

			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair(TAG_PID, pid));
			postParameters.add(new BasicNameValuePair(TAG_NAME, name));
			postParameters.add(new BasicNameValuePair(TAG_CEP, cep));
			postParameters.add(new BasicNameValuePair(TAG_PRICE, price));
			postParameters.add(new BasicNameValuePair(TAG_DESCRIPTION,	description));
			postParameters.add(new BasicNameValuePair("serverx", strHost));
			postParameters.add(new BasicNameValuePair("userx", strUser));
			postParameters.add(new BasicNameValuePair("mnoz", mnoz));
			postParameters.add(new BasicNameValuePair(TAG_DCEX, dcex));
			postParameters.add(new BasicNameValuePair("zmazid", strzmaz));
			try {
				// The form is URL-encoded as UTF-8, matching the content charset set on the
				// client.
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
				request.setEntity(formEntity);
				HttpResponse response = client.execute(request);
				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";						
				// readLine drops the line breaks, so a reply spread over several lines is joined
				// with no separator before it is split.
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				in.close();
				String result = sb.toString();
				String delims = "[;]+";
				// A reply like "1;3;36.00;30.00" stores "3" under DOKMNO, "36.00" under DOKHOD and
				// "30.00" under DOKBEZ. Any other first token leaves this screen open and stores
				// nothing.
				String[] tokens2 = result.split(delims);
				if (tokens2[0].equals("1")) {
						String mno = tokens2[1];
						String hod = tokens2[2];
						String bez = tokens2[3];
						SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getBaseContext());
						SharedPreferences.Editor editor = prefs.edit();
						// Each apply saves the pending values, and the final commit writes
						// synchronously, so all three values are saved before the basket screen
						// opens.
						editor.putString(SettingsActivity.DOKHOD, hod).apply();
						editor.putString(SettingsActivity.DOKMNO, mno).apply();
						editor.putString(SettingsActivity.DOKBEZ, bez).apply();	
						editor.commit();
						Intent i = new Intent(getApplicationContext(),MojKosikActivity.class);
						// The basket screen is opened and this screen closed only on a successful
						// reply.
						startActivity(i);
						finish();
						}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once product updated
			pDialog.dismiss();

		}
	}

	/*****************************************************************
	 * Background Async Task to Delete Product
	 * */
	class DeleteProduct extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// Reuses the pDialog field, so the delete dialog replaces any save dialog reference.
			super.onPreExecute();
			pDialog = new ProgressDialog(UpravTovActivity.this);
			pDialog.setMessage(getString(R.string.progdelproduct));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Deleting product
		 * */
		protected String doInBackground(String... args) {

			// Check for success tag
			int success;
			try {
				// Building Parameters
				String strHost = inputEdiServer.getText().toString();
				String delims = "[/]+";
				// The host is taken from the server text the same way as in the load and save
				// tasks.
				String[] tokens = strHost.split(delims);
				String strUser = inputEdiUser.getText().toString();
				// creating webservice request parameters
				// nameValuePairs for passing complex parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Unlike load and save, no zmazid or dcex is sent; the server gets only the
				// current pid, which is "1" if the row has not loaded.
				params.add(new BasicNameValuePair(TAG_PID, pid));
				params.add(new BasicNameValuePair("serverx", strHost));
				params.add(new BasicNameValuePair("userx", strUser));

				// sending delete request through http
				String strURL = "http://" + tokens[0]
						+ "/androidshop/delete_vybtov.php";

				JSONObject json = jsonParser.makeHttpRequest(strURL, "POST",
						params);

				// check your log for json response
				Log.d("Delete Product", json.toString());

				// check json success tag
				success = json.getInt(TAG_SUCCESS);
				// On success the caller receives result code 100 with this screen's own intent;
				// any other value keeps the screen open.
				if (success == 1) {
					// product successfully EXIT from this Activity
					Intent i = getIntent();
					// send result code 100 to the caller
					setResult(100, i);
					finish();
				}
			} catch (JSONException e) {
				// Only JSON errors are caught here; onPostExecute closes the dialog either way.
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * ***********/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once product deleted
			pDialog.dismiss();
		}

	}

}
