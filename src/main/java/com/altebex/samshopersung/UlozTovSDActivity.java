/*
 * Shows one product or service from a local XML catalog on external storage, lets the user set a
 * quantity and, in some cases, the prices, then appends a basket row to kosik.csv and adds the row
 * to running document totals kept in shared preferences. onCreate fills hidden text views from
 * settings, wires the price and quantity listeners, reads pid and dcex from the intent and finally
 * starts GetProductDetails, which finds the catalog element whose pid matches and fills the
 * fields. The save button runs SaveProductDetails, which reads those fields, writes the row and
 * the new totals, and finishes with result 100. inputMnoz and inputDph are looked up only inside
 * GetProductDetails, so the listeners and the save task rely on it having run first.
 */
package com.altebex.samshopersung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UlozTovSDActivity extends Activity {

	// Progress Dialog
	private ProgressDialog pDialog;
	/**
	 * pDialog2 belongs to the loading task and pDialog to the save task, so each onPostExecute
	 * dismisses its own dialog.
	 */
	private ProgressDialog pDialog2;

	/**
	 * These are reassigned by the lookups in GetProductDetails and in the btnCena handler, so all
	 * handlers share the same view objects.
	 */
	EditText txtCreatedAt,inputMnoz,inputCep,txtPrice;
	EditText txtName;
	EditText txtDesc;
	TextView inputDph;
	Button btnSave,btninfo,btnCena,btnPlus,btnMinus;

	// Node names
	static final String NODE_PIDN = "pidn";
	static final String NODE_PIDP = "pidp";
	static final String NODE_PIDM = "pidm";
	static final String NODE_PID = "pid";
	static final String NODE_NAME = "name";
	static final String NODE_PRICE = "price";
	static final String NODE_CEP = "cep";
	static final String NODE_DPH = "dph";
	static final String NODE_CAT = "ckat";
	private static final String TAG_DCEX = "dcex";

	// Node products
	private static final String TAG_PRODUCT = "product";
	private static final String TAG_PID = "pid";
	private static final String TAG_PIDX = "pid";

	BufferedReader in;
	/**
	 * inputEdiDruhid holds the server name, inputEdiServer the running total at prices with VAT,
	 * inputEdiUser the running quantity total and inputHodbez the running total without VAT; they
	 * carry values from settings to the save task.
	 */
	TextView inputEdiDruhid,inputEdiServer,inputEdiUser,inputHodbez;
	String pid;
	String dcex;
	String zcen;
	int mnozi;
	String mnozs;
	String druhid;
	String hod;
	String mno;

	// JSONParser
	JSONParser jsonParser = new JSONParser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uloz_tov);

		// Only the value "99" unlocks price editing in the btnCena handler.
		druhid = SettingsActivity.getDruhId(UlozTovSDActivity.this);

		inputEdiDruhid = (TextView) findViewById(R.id.inputEdiDruhid);
		inputEdiDruhid.setText(SettingsActivity.getServerName(UlozTovSDActivity.this));
		inputEdiServer = (TextView) findViewById(R.id.inputEdiServer);
		inputEdiServer.setText(SettingsActivity.getDokhod(UlozTovSDActivity.this));
		inputEdiUser = (TextView) findViewById(R.id.inputEdiUser);
		inputEdiUser.setText(SettingsActivity.getDokmno(UlozTovSDActivity.this));
		inputHodbez = (TextView) findViewById(R.id.inputHodbez);
		inputHodbez.setText(SettingsActivity.getDokbez(UlozTovSDActivity.this));


		// permitAll lifts StrictMode checks for this thread, so disk access on the main thread is
		// not reported.
		StrictMode.ThreadPolicy policy =new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		////////////////////////
		btnCena = (Button) findViewById(R.id.btnCena);

		// unlock price editing button click event
		btnCena.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Price fields are unlocked only for druhid "99"; unlocking also resets the
				// quantity text to "0".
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
					inputMnoz.setText("0");
				}
			}
		});

		///////

		inputCep =(EditText) findViewById(R.id.inputCep);
		inputCep.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// price with VAT from price without VAT; a comma is read as the decimal point,
					// and an empty or unreadable price leaves the other one as it is
					try {
						String cepx = inputCep.getText().toString().replace(',', '.');
						Float cepi = Float.parseFloat(cepx);
						inputCep.setText(cepx);
						// The VAT text is a percentage, so "20" reads as 0.20 and a net price of 10
						// gives 12.00; "5" reads as 0.05.
						String dphx = inputDph.getText().toString();
						Float dphi = Float.parseFloat(dphx) / 100;
						Float cedi = cepi * (1 + dphi);
						DecimalFormat df = new DecimalFormat("0.00");
						// DecimalFormat uses the locale's decimal separator, so a result such as
						// "12,00" is stored as "12.00" and can be parsed back by Float.parseFloat.
						String ceds2 = df.format(cedi).replace(',', '.');
						txtPrice.setText(ceds2);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		});
			//////


		txtPrice =(EditText) findViewById(R.id.inputPrice);
		txtPrice.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// price without VAT from price with VAT
					try {
						String cedx = txtPrice.getText().toString().replace(',', '.');
						Float cedi = Float.parseFloat(cedx);
						txtPrice.setText(cedx);
						String dphx = inputDph.getText().toString();
						Float dphi = Float.parseFloat(dphx) / 100;
						// Inverse of the other listener: with VAT "20", a price of 12 gives 12 /
						// 1.20 = 10.00.
						Float cepi =  cedi /(1+dphi);
						DecimalFormat df = new DecimalFormat("0.00");
						String ceps2 = df.format(cepi).replace(',', '.');
						inputCep.setText(ceps2);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		});

		//////

		// save button
		btnSave = (Button) findViewById(R.id.btnSave);

		// save button click event
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Moving focus to the quantity makes a focused price field lose focus, so its
				// listener recalculates the other price before the save task reads both.
				inputMnoz.requestFocus();
				new SaveProductDetails().execute();
				}
		});

		////////////////////////
		btninfo = (Button) findViewById(R.id.btninfo);

		// product image button click event
		btninfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i2 = new Intent(getApplicationContext(), ObrazokTovSDActivity.class);
				Bundle extras = new Bundle();
				extras.putString("pid",pid);
				extras.putString("dcex",dcex);
				extras.putString("ONEPLU","1");
				extras.putString("IMGCIS","1");
				i2.putExtras(extras);
				startActivity(i2);

			}
		});

		/////////////////////////
		btnPlus = (Button) findViewById(R.id.btnPlus);

		// increase quantity button click event
		btnPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String mnozs = inputMnoz.getText().toString();
				Float mnozi = Float.parseFloat(mnozs);
				mnozi = mnozi + 1;
				// Float.toString always includes a decimal part, so "1" becomes "2.0".
				mnozs = mnozi.toString();
				inputMnoz.setText(mnozs);
				inputMnoz.requestFocus();
			}
		});

		/////////////////////////
		btnMinus = (Button) findViewById(R.id.btnMinus);

		// decrease quantity button click event
		btnMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String mnozs = inputMnoz.getText().toString();
				Float mnozi = Float.parseFloat(mnozs);
				// There is no lower bound here, so repeated presses go from "1" to "0.0" to
				// "-1.0".
				mnozi = mnozi - 1;
				mnozs = mnozi.toString();
				inputMnoz.setText(mnozs);
				inputMnoz.requestFocus();
			}
		});

		// getting product details from intent
		Intent i = getIntent();

		// getting product id (pid) from intent 
		Bundle extras = i.getExtras();
		// Both extras are required; dcex "0" selects the product catalog, "1" a service, and pid
		// "9999" with dcex "1" is the free item.
		pid = extras.getString("pid");
		dcex = extras.getString("dcex");
		zcen = "0";

		if (dcex.equals("1")){
			btninfo.setVisibility(View.GONE);
			if (pid.equals("9999")){
				setTitle(getResources().getString(R.string.title_activity_ulozfree));
			} else{
				setTitle(getResources().getString(R.string.title_activity_ulozslu));
			}
		}


		// Started last, after all listeners are in place, so the fields it fills are already
		// wired.
		new GetProductDetails().execute();
	}
	/**
	 * Background Async Task to Get complete product details
	 * */
	class GetProductDetails extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog2 = new ProgressDialog(UlozTovSDActivity.this);
			pDialog2.setMessage(getString(R.string.progallproducts));
			pDialog2.setIndeterminate(false);
			pDialog2.setCancelable(true);
			pDialog2.show();
		}

		/**
		 * Getting product details in background thread
		 */
		protected String doInBackground(String... params) {
			// The whole lookup runs as a Runnable on the main thread because it sets views; it is
			// queued before the task's result, so the fields are filled before onPostExecute
			// dismisses the dialog.
			runOnUiThread(new Runnable() {
				public void run() {

					txtName = (EditText) findViewById(R.id.inputName);
					txtPrice = (EditText) findViewById(R.id.inputPrice);
					txtDesc = (EditText) findViewById(R.id.inputDesc);
					inputMnoz = (EditText) findViewById(R.id.inputMnoz);
					inputCep = (EditText) findViewById(R.id.inputCep);
					inputDph = (TextView) findViewById(R.id.inputDph);
					String namex= "";
					String pricex= "";
					String dphx= "";
					String cepx= "";

		// XML Parsing
					XMLDOMParser parser = new XMLDOMParser();
					try {
						// The server name is split on runs of '/' and element [1] names the
						// folder; a name without '/' has no such element, the exception is caught
						// and the fields stay empty.
						String serverx = inputEdiDruhid.getText().toString();
						String delims = "[/]+";
						String[] serverxxx = serverx.split(delims);
						String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
						String fileName ="";
						// dcex "0" reads products.xml and any other value reads services.xml, e.g.
						// server "x/shop1" gives <external storage>/altebex/shop1/products.xml.
						if (dcex.equals( "0")){
							fileName = "/altebex/" + serverxxx[1] + "/products.xml";
						} else{
							fileName = "/altebex/" + serverxxx[1] + "/services.xml";
						}
						File myFile = new File(baseDir + File.separator + fileName);
						Document doc = parser.getDocument(new FileInputStream(myFile));
						NodeList nodeList = doc.getElementsByTagName(TAG_PRODUCT);
						// Every element is scanned with no early exit, so if a pid appears twice
						// the last match fills the fields.
						for (int i = 0; i < nodeList.getLength(); i++) {
							Element e = (Element) nodeList.item(i);
							String idx = parser.getValue(e, TAG_PID);
							namex = parser.getValue(e, NODE_NAME);
							pricex = parser.getValue(e, NODE_PRICE);
							cepx = parser.getValue(e, NODE_CEP);
							dphx = parser.getValue(e, NODE_DPH);
							if (idx.equals(pid)) {
								txtName.setText(namex);

  								inputDph.setText(dphx);
								inputCep.setText(cepx);
								txtPrice.setText(pricex);
								// A matched item always starts with quantity "1".
								inputMnoz.setText("1");
								}
							// products are not editable
							if (dcex.equals("0")) {
								inputCep.setEnabled(false);
								inputCep.setFocusable(false);

								txtPrice.setEnabled(false);
								txtPrice.setFocusable(false);
								txtName.setEnabled(false);
								txtName.setFocusable(false);
							}
							// services other than the free item are not editable
							if (dcex.equals("1") && !pid.equals("9999")) {
								inputCep.setEnabled(false);
								inputCep.setFocusable(false);

								txtPrice.setEnabled(false);
								txtPrice.setFocusable(false);
								txtName.setEnabled(false);
								txtName.setFocusable(false);
							}
						}
				}
					catch (Exception e) {
					}

				}
			});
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
	 * Background Async Task to  Save product Details
	 * */
	class SaveProductDetails extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UlozTovSDActivity.this);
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
			// ';' and line breaks would split the row, and an empty name would shift its columns.
			String name = txtName.getText().toString().replace(';', ',').replace('\n', ' ');
			if (name.length() == 0)
				name = " ";
			String price = txtPrice.getText().toString();
			String cep = inputCep.getText().toString();
			String description = txtDesc.getText().toString().replace(';', ',').replace('\n', ' ');
			// As with the name, the trailing space keeps the description column from being empty.
			description = description+" ";
			String mnoz = inputMnoz.getText().toString();
			String dphx = inputDph.getText().toString();

			try {
				////////////
				String hodnotax = inputEdiServer.getText().toString();
				String hodbezx = inputHodbez.getText().toString();

				// The numbers are read before the basket line is written, so one that fails to
				// parse writes nothing.
				Float hodnotai = Float.parseFloat(hodnotax);
				Float hodbezi = Float.parseFloat(hodbezx);

				Float pricein = Float.parseFloat(price);
				Float cepin = Float.parseFloat(cep);
				Float mnozin = Float.parseFloat(mnoz);

				// Totals add the line value, e.g. a running total of 100.00, price 12.00 and
				// quantity 2 give 124.00; the same is done with the price without VAT.
				Float hodnotap= pricein*mnozin;
				Float hodbezp= cepin*mnozin;

				Float hodnotas = hodnotai + hodnotap;
				Float hodbezs = hodbezi + hodbezp;

				DecimalFormat df = new DecimalFormat("0.00");
				String hodnotas2 = df.format(hodnotas);
				hodnotas2 = hodnotas2.replace(',', '.');
				String hodbezs2 = df.format(hodbezs);
				hodbezs2 = hodbezs2.replace(',', '.');

				String hod = hodnotas2+"";
				String bez = hodbezs2+"";

				//update aktualizovane hodnoty

				Float mnozstvoi = Float.parseFloat(inputEdiUser.getText().toString());
				Float mnoin = Float.parseFloat(mnoz);
				Float mnozstvos = mnozstvoi + mnoin;
				String mno = mnozstvos + "";

				// zapiš csv
				String serverx = inputEdiDruhid.getText().toString();
				String delims = "[/]+";
				String[] serverxxx = serverx.split(delims);
				String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
				String fileName = "/altebex/" + serverxxx[1] + "/kosik.csv";
				File myFile = new File(baseDir + File.separator + fileName);
				// The basket file is created if missing and opened in append mode, so each save
				// adds one row after the existing ones.
				if (!myFile.exists())
					myFile.createNewFile();

				FileOutputStream fOut = new FileOutputStream(myFile, true);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
				Random r = new Random();
				// nextInt(4990) returns 0 to 4989, so the first column is a number from 10 to
				// 4999; two rows may get the same number.
				int i1 = r.nextInt(4990)+10;
				// Column order: random number, pid, name, net price, price with VAT, description,
				// quantity, dcex, zcen (always "0" here) and VAT rate, separated by ';' and ended
				// by a newline.
				String datatxt = i1+";"+pid + ";" + name + ";" + cep + ";" + price + ";" + description + ";" + mnoz + ";" +dcex + ";" +zcen + ";" +dphx+ '\n';
				myOutWriter.append(datatxt);
				myOutWriter.close();
				fOut.close();

				// Totals are stored only after the row has been appended, so a failed write leaves
				// the stored totals as they were.
				SharedPreferences.Editor editor = PreferenceManager.
						getDefaultSharedPreferences(UlozTovSDActivity.this.getBaseContext()).edit();
				editor.putString(SettingsActivity.DOKHOD, hod).apply();
				editor.putString(SettingsActivity.DOKBEZ, bez).apply();
				editor.putString(SettingsActivity.DOKMNO, mno).apply();
				editor.commit();

				Intent i = getIntent();
				// send result code 100 to notify about product update
				setResult(100, i);
				finish();

			} catch (Exception e) {
			}
			// If any step throws, the catch leaves the activity open and onPostExecute still
			// dismisses the dialog.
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

}
