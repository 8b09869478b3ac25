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
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts one item into the basket on the web shop server: the item comes from the server, and the
 * server's new totals are stored under the same keys as in the file basket.
 */
public class UlozTovv2Activity extends Activity {

	TextView inputEdiServer;
	TextView inputEdiUser;
	TextView inputDph;
	EditText txtName;
	EditText txtDesc;
	EditText inputCep;
	EditText txtPrice;
	EditText inputMnoz;
	Button btnSave;
	Button btnPlus;
	Button btnMinus;
	Button btnCena;
	Button btninfo;
	String pid;
	String dcex;
	String druhid;
	private ProgressDialog pDialog;
	private ProgressDialog pDialog2;
	JSONParser jsonParser = new JSONParser();
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCT = "product";
	private static final String TAG_PID = "pid";
	private static final String TAG_NAME = "name";
	private static final String TAG_CEP = "cep";
	private static final String TAG_PRICE = "price";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_DPH = "dph";
	private static final String TAG_DCEX = "dcex";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uloz_tov);

		Bundle extras = getIntent().getExtras();
		pid = extras.getString(TAG_PID);
		dcex = extras.getString(TAG_DCEX);
		druhid = SettingsActivity.getDruhId(this);

		inputEdiServer = (TextView) findViewById(R.id.inputEdiServer);
		inputEdiServer.setText(SettingsActivity.getServerName(this));
		inputEdiUser = (TextView) findViewById(R.id.inputEdiUser);
		inputEdiUser.setText("Nick/" + SettingsActivity.getNickName(this) + "/ID/" + SettingsActivity.getUserId(this)
				+ "/PSW/" + SettingsActivity.getUserPsw(this) + "/druhID/" + SettingsActivity.getDruhId(this)
				+ "/Doklad/" + SettingsActivity.getDoklad(this));

		txtName = (EditText) findViewById(R.id.inputName);
		txtDesc = (EditText) findViewById(R.id.inputDesc);
		inputCep = (EditText) findViewById(R.id.inputCep);
		txtPrice = (EditText) findViewById(R.id.inputPrice);
		inputMnoz = (EditText) findViewById(R.id.inputMnoz);
		inputDph = (TextView) findViewById(R.id.inputDph);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		btnCena = (Button) findViewById(R.id.btnCena);
		btnCena.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (druhid.equals("99")) {
					inputCep.setEnabled(true);
					inputCep.setFocusable(true);
					inputCep.setFocusableInTouchMode(true);
					txtPrice.setEnabled(true);
					txtPrice.setFocusable(true);
					txtPrice.setFocusableInTouchMode(true);
					inputCep.requestFocus();
					inputMnoz.setText("0");
				}
			}
		});

		inputCep.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// price with VAT from price without VAT; a comma is read as the decimal point,
					// and an empty or unreadable price leaves the other one as it is
					try {
						String cepx = inputCep.getText().toString().replace(',', '.');
						Float cepi = Float.parseFloat(cepx);
						inputCep.setText(cepx);
						Float dphi = Float.parseFloat(inputDph.getText().toString()) / 100;
						DecimalFormat df = new DecimalFormat("0.00");
						txtPrice.setText(df.format(cepi * (1 + dphi)).replace(',', '.'));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		});

		txtPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// price without VAT from price with VAT
					try {
						String cedx = txtPrice.getText().toString().replace(',', '.');
						Float cedi = Float.parseFloat(cedx);
						txtPrice.setText(cedx);
						Float dphi = Float.parseFloat(inputDph.getText().toString()) / 100;
						DecimalFormat df = new DecimalFormat("0.00");
						inputCep.setText(df.format(cedi / (1 + dphi)).replace(',', '.'));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		});

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				inputMnoz.requestFocus();
				new SaveProductDetails().execute();
			}
		});

		btnPlus = (Button) findViewById(R.id.btnPlus);
		btnPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Float mnozi = Float.parseFloat(inputMnoz.getText().toString()) + 1;
				inputMnoz.setText(mnozi + "");
				inputMnoz.requestFocus();
			}
		});

		btnMinus = (Button) findViewById(R.id.btnMinus);
		btnMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Float mnozi = Float.parseFloat(inputMnoz.getText().toString()) - 1;
				inputMnoz.setText(mnozi + "");
				inputMnoz.requestFocus();
			}
		});

		btninfo = (Button) findViewById(R.id.btninfo);
		btninfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent in = new Intent(getApplicationContext(), ObrazokTovActivity.class);
				in.putExtra(TAG_PID, pid);
				in.putExtra(TAG_DCEX, dcex);
				in.putExtra("ONEPLU", "1");
				in.putExtra("IMGCIS", "1");
				startActivity(in);
			}
		});

		if (dcex.equals("1")) {
			btninfo.setVisibility(View.GONE);
			if (pid.equals("9999")) {
				setTitle(getResources().getString(R.string.title_activity_ulozfree));
			} else {
				setTitle(getResources().getString(R.string.title_activity_ulozslu));
			}
		}

		new GetProductDetails().execute();
	}

	/**
	 * Loads the item from the server; products, and services other than the free item 9999, keep
	 * their name and prices locked.
	 */
	class GetProductDetails extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog2 = new ProgressDialog(UlozTovv2Activity.this);
			pDialog2.setMessage(getString(R.string.progallproducts));
			pDialog2.setIndeterminate(false);
			pDialog2.setCancelable(true);
			pDialog2.show();
		}

		protected String doInBackground(String... args) {
			String serverx = inputEdiServer.getText().toString();
			String[] serverxxx = serverx.split("[/]+");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(TAG_PID, pid));
			params.add(new BasicNameValuePair("serverx", serverx));
			params.add(new BasicNameValuePair("userx", inputEdiUser.getText().toString()));
			params.add(new BasicNameValuePair(TAG_DCEX, dcex));
			// POST keeps the user's password out of the URL
			final JSONObject json = jsonParser.makeHttpRequest("http://" + serverxxx[0]
					+ "/androidshop/get_product_obr_details.php", "POST", params);
			Log.d("Single Product Details", json.toString());
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						if (json.getInt(TAG_SUCCESS) == 1) {
							JSONArray productObj = json.getJSONArray(TAG_PRODUCT);
							JSONObject product = productObj.getJSONObject(0);
							txtName.setText(product.getString(TAG_NAME));
							inputCep.setText(product.getString(TAG_CEP));
							txtPrice.setText(product.getString(TAG_PRICE));
							inputDph.setText(product.getString(TAG_DPH));
							txtDesc.setText(product.getString(TAG_DESCRIPTION));
							inputMnoz.setText("1");
							if (dcex.equals("0") || !pid.equals("9999")) {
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
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog2.dismiss();
		}
	}

	/**
	 * Adds the row to the server's basket; the answer "1;quantity;total with VAT;total without VAT"
	 * gives the new totals. Any other answer leaves the settings and this screen as they were.
	 */
	class SaveProductDetails extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UlozTovv2Activity.this);
			pDialog.setMessage(getString(R.string.progsavproduct));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			String strHost = inputEdiServer.getText().toString();
			String[] tokens = strHost.split("[/]+");
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost("http://" + tokens[0] + "/androidshop/uloz_tov.php?sid="
					+ String.valueOf(Math.random()));

			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair(TAG_PID, pid));
			postParameters.add(new BasicNameValuePair(TAG_NAME, txtName.getText().toString()));
			postParameters.add(new BasicNameValuePair(TAG_CEP, inputCep.getText().toString()));
			postParameters.add(new BasicNameValuePair(TAG_PRICE, txtPrice.getText().toString()));
			postParameters.add(new BasicNameValuePair(TAG_DESCRIPTION, txtDesc.getText().toString()));
			postParameters.add(new BasicNameValuePair("serverx", strHost));
			postParameters.add(new BasicNameValuePair("userx", inputEdiUser.getText().toString()));
			postParameters.add(new BasicNameValuePair("mnoz", inputMnoz.getText().toString()));
			postParameters.add(new BasicNameValuePair(TAG_DCEX, dcex));
			try {
				request.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
				HttpResponse response = client.execute(request);
				BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				in.close();
				String[] tokens2 = sb.toString().split("[;]+");
				if (tokens2[0].equals("1")) {
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
					editor.putString(SettingsActivity.DOKMNO, tokens2[1]);
					editor.putString(SettingsActivity.DOKHOD, tokens2[2]);
					editor.putString(SettingsActivity.DOKBEZ, tokens2[3]);
					editor.commit();
					finish();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
		}
	}
}
