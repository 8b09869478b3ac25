/*
 * Edits one row of a cart file, kosik.csv, kept on external storage under a folder taken from the
 * server name. The row number arrives in the intent extra "cat" and is shown in inputAll.
 * GetProductDetails reads that row into the fields. The price fields convert between net
 * (inputCep) and gross (txtPrice) using the percentage in inputDph. SaveProductDetails appends the
 * edited row and raises the stored totals by it, then rewrites the file without the row at the
 * original number, lowers the totals by the old row's amounts and returns to MojKosikSDActivity.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.Random;

public class UpravTovSDActivity extends Activity {
	/**
	 * inputEdiDruhid and inputAllnazserver both show the server name. inputEdiServer, inputEdiUser
	 * and inputHodbez show the stored totals read through getDokhod, getDokmno and getDokbez.
	 * inputAll shows the row number. The save task takes its starting sums and folder from these
	 * views.
	 */
	TextView inputEdiDruhid, inputEdiServer, inputEdiUser, inputHodbez, inputAll, inputAllnazserver;
	EditText txtName, txtPrice, txtCreatedAt, inputCep, inputMnoz, txtDesc;
	TextView  inputDph;
	private ProgressDialog pDialog, pDialog2;
	JSONParser jsonParser = new JSONParser();

	private static final String TAG_CAT = "cat";

	static final String NODE_PID = "pid";
	static final String NODE_PIDN = "pidn";
	static final String NODE_PIDP = "pidp";
	static final String NODE_PIDM = "pidm";
	static final String  NODE_NAME = "name";
	static final String  NODE_PRICE = "price";
	static final String  NODE_DPH = "dph";
	static final String  NODE_CAT = "ckat";
	static final String  NODE_CEP = "cep";

	/**
	 * dcex and zcen start at "0" in onCreate. dcex and pid are replaced by columns 7 and 1 of the
	 * loaded row, and all three are written back into the new row on save.
	 */
	String pid, druhid, dcex, zcen, hod, mno, mnozs;
	int mnozi;
	Button btninfo,btnCena, btnSave, btnPlus, btnMinus;
	BufferedReader in ;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uloz_tov);

	    // znacka z intentu
		Intent i = getIntent();
	    // The extra is the zero-based line number in kosik.csv of the item to edit; both tasks
	    // parse it back from inputAll with Integer.parseInt.
	    String zmazid = i.getStringExtra(TAG_CAT);
		druhid = SettingsActivity.getDruhId(UpravTovSDActivity.this);
		dcex = "0";
		zcen = "0";

	    inputEdiDruhid = (TextView) findViewById(R.id.inputEdiDruhid);
	    inputEdiDruhid.setText(SettingsActivity.getServerName(UpravTovSDActivity.this));

	    inputEdiServer = (TextView) findViewById(R.id.inputEdiServer);
	    inputEdiServer.setText(SettingsActivity.getDokhod(UpravTovSDActivity.this));
	    inputEdiUser = (TextView) findViewById(R.id.inputEdiUser);
	    inputEdiUser.setText(SettingsActivity.getDokmno(UpravTovSDActivity.this));
	    inputHodbez = (TextView) findViewById(R.id.inputHodbez);
	    inputHodbez.setText(SettingsActivity.getDokbez(UpravTovSDActivity.this));
	    
	    inputAll = (TextView) findViewById(R.id.inputAll);
	    inputAll.setText(zmazid);
	    
	    inputAllnazserver = (TextView) findViewById(R.id.inputAllnazserver);
	    inputAllnazserver.setText(SettingsActivity.getServerName(UpravTovSDActivity.this));

	    //allow disk and network access on the UI thread
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(policy);
	      
	    btninfo = (Button) findViewById(R.id.btninfo);
	    btninfo.setVisibility(View.GONE);
		// inserting button actions
		btnCena = (Button) findViewById(R.id.btnCena);
		btnCena.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				// For druhid "99" the button unlocks both price fields whatever the load locked,
				// focuses the net price and sets the quantity to "0".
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

		// The two focus listeners keep net and gross in step: the field being left is normalised
		// to a dot decimal and the other is recomputed from it, so the last one edited wins.
		inputCep = (EditText) findViewById(R.id.inputCep);
		inputCep.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					// code to execute when EditText loses focus; an empty or unreadable price
					// leaves the other one as it is
					try {
						String cepx = inputCep.getText().toString().replace(',', '.');
						// Net to gross: dph "20" is 20 %, so net 10.00 gives 12.00. The comma is
						// swapped for a dot because DecimalFormat follows the locale, and
						// Float.parseFloat needs a dot.
						Float cepi = Float.parseFloat(cepx);
						inputCep.setText(cepx);
						String dphx = inputDph.getText().toString();
						Float dphi = Float.parseFloat(dphx) / 100;
						Float cedi = cepi * (1+dphi);
						DecimalFormat df = new DecimalFormat("0.00");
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
				if(!hasFocus) {
					// code to execute when EditText loses focus
					try {
						String cedx = txtPrice.getText().toString().replace(',', '.');
						Float cedi = Float.parseFloat(cedx);
						txtPrice.setText(cedx);
						String dphx = inputDph.getText().toString();
						Float dphi = Float.parseFloat(dphx) / 100;
						// Gross to net is the inverse: gross 12.00 with dph "20" gives 12.00 /
						// 1.20 = 10.00, rounded by DecimalFormat to two places.
						Float cepi = cedi / (1+dphi);
						DecimalFormat df = new DecimalFormat("0.00");
						String ceps2 = df.format(cepi).replace(',', '.');
						inputCep.setText(ceps2);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// save button
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				// Moving focus to the quantity makes a focused price field lose focus first, so
				// its listener recomputes the other price before the task reads both.
				inputMnoz.requestFocus();
				new SaveProductDetails().execute();
            }
		});

		btnPlus = (Button) findViewById(R.id.btnPlus);
			btnPlus.setOnClickListener(new View.OnClickListener() {
				@Override
					public void onClick(View v) {
						String mnozs = inputMnoz.getText().toString();
						// Quantities are kept as Float text, so "2" becomes "3.0" after one press.
						Float mnozi = Float.parseFloat(mnozs);
						mnozi = mnozi + 1;
						mnozs = "" + mnozi;
						inputMnoz.setText(mnozs);
						inputMnoz.requestFocus();
				}
			});

		btnMinus = (Button) findViewById(R.id.btnMinus);
			btnMinus.setOnClickListener(new View.OnClickListener() {
				@Override
					public void onClick(View v) {
						String mnozs = inputMnoz.getText().toString();
						// Subtracts the same way, so "1" becomes "0.0" and then "-1.0".
						Float mnozi = Float.parseFloat(mnozs);
						mnozi = mnozi - 1;
						mnozs = "" + mnozi;
						inputMnoz.setText(mnozs);
						inputMnoz.requestFocus();
				}
			});

		// Getting complete product details in background thread
		new GetProductDetails().execute();
    }

    class GetProductDetails extends AsyncTask<String, String, String> {

		 // before starting background thread Shows Progress Dialog
		 @Override
		 protected void onPreExecute() {
			 super.onPreExecute();
			 pDialog2 = new ProgressDialog(UpravTovSDActivity.this);
			 pDialog2.setMessage(getString(R.string.progallproducts));
			 pDialog2.setIndeterminate(false);
			 pDialog2.setCancelable(true);
			 pDialog2.show();
		 }
		 // getting product details in background thread
		 @Override
		 protected String doInBackground(String... params) {
		 // doInBackground only queues the load on the UI thread, because it touches views, and
		 // returns at once. onPostExecute may therefore dismiss the dialog before or after the
		 // fields are filled.
		 UpravTovSDActivity.this.runOnUiThread(new Runnable() {
			 @Override
			 public void run() {
				 txtName = (EditText) findViewById(R.id.inputName);
				 txtPrice = (EditText) findViewById(R.id.inputPrice);
				 txtDesc = (EditText) findViewById(R.id.inputDesc);
				 inputMnoz = (EditText) findViewById(R.id.inputMnoz);
				 inputCep = (EditText) findViewById(R.id.inputCep);
				 inputDph = (TextView) findViewById(R.id.inputDph);

				try {
				String serverx = inputAllnazserver.getText().toString();
				String delims = "[/]+";
				// The server name is split on '/' and its second segment names the folder, e.g.
				// "host/shop" gives /altebex/shop/kosik.csv. With fewer than two segments the
				// index throws, and the catch below skips the whole load.
				String[] serverxxx = serverx.split(delims);
				String baseDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
				String fileName = "/altebex/" + serverxxx[1] + "/kosik.csv";
				File myFile = new File(baseDir + File.separator + fileName);
				FileInputStream fIn = new FileInputStream(myFile);
				BufferedReader myReader = new BufferedReader(
						new InputStreamReader(fIn));
				String aDataRow = "";
				String riadokzmaz = "";
				int ir = 0;

			  	inputAll = (TextView) findViewById(R.id.inputAll);
				// Lines are counted from zero, so index 2 is the third line. The loop reads to the
				// end, but only the line whose count equals the index fills the fields.
				int pidzmazi = Integer.parseInt(inputAll.getText().toString());

	    	while ((aDataRow = myReader.readLine()) != null) {
	    		if (ir == pidzmazi) {
					riadokzmaz = riadokzmaz + aDataRow;
					String delims2 = "[;]+"; 
					// Columns are 0 random id, 1 pid, 2 name, 3 net price, 4 gross price, 5
					// description, 6 quantity, 7 dcex, 8 zcen (not read here), 9 dph. Because
					// "[;]+" joins repeated separators, an empty field shifts every later column
					// left.
					String[] polozkyx = riadokzmaz.split(delims2); 
					pid = polozkyx[1];
					String namex = polozkyx[2];
					String cepx = polozkyx[3];
					String pricex = polozkyx[4];
					String descx = polozkyx[5];
					String mnozx = polozkyx[6];
					dcex = polozkyx[7];
					String dphx = polozkyx[9];
					txtName.setText(namex);
					inputDph.setText(dphx);
					inputCep.setText(cepx);
					txtPrice.setText(pricex);
					inputMnoz.setText(mnozx);
					txtDesc.setText(descx);
	    		}
	            ir++;
	    		}
				myReader.close();
				// pre ekonomicky kosik ceny a zdrojova cena nemozu byt editovatelne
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
	    		} catch (Exception e) {
	  		}
		 }
		 });
		 return null;
	 }
	 // After completing background task dismiss the progress dialog
		 @Override
		 protected void onPostExecute(String file_url) {
		 // dismiss the dialog once got all details
		 pDialog2.dismiss();
		 }
	 }

    /**
     * Saves in two steps: first the edited row is appended and the totals increased, then, once
     * that has worked, the original row is removed and the totals decreased by its amounts.
     */
    class SaveProductDetails extends AsyncTask<String, String, String> {

		 // before starting background thread Shows Progress Dialog
		 @Override
		 protected void onPreExecute() {
			 super.onPreExecute();
			 pDialog = new ProgressDialog(UpravTovSDActivity.this);
			 pDialog.setMessage(getString(R.string.progsavproduct));
			 pDialog.setIndeterminate(false);
			 pDialog.setCancelable(true);
			 pDialog.show();
		 }
		 @Override
		 protected String doInBackground(String... args) {
			 // ';' and line breaks would split the row, and an empty name would shift its columns.
			 String name = txtName.getText().toString().replace(';', ',').replace('\n', ' ');
			 if (name.length() == 0)
				 name = " ";
			 // Float.parseFloat below needs a dot; the focus listeners have already turned commas
			 // in both prices into dots.
			 String price = txtPrice.getText().toString();
			 String cep = inputCep.getText().toString();
			 String description = txtDesc.getText().toString().replace(';', ',').replace('\n', ' ') + " ";
			 String mnoz = inputMnoz.getText().toString();
			 String dphx = inputDph.getText().toString();
	  		try {
				String hodnotax = inputEdiServer.getText().toString();
				String hodbezx = inputHodbez.getText().toString();
				Float hodnotai = Float.parseFloat(hodnotax);
				Float hodbezi = Float.parseFloat(hodbezx);
				Float pricein = Float.parseFloat(price);
				Float cepin = Float.parseFloat(cep);
				Float mnozin = Float.parseFloat(mnoz);
				// Step one raises the totals by the new row. For example, gross total 30.00, price
				// 12.00 and quantity 2 give hod "54.00". bez grows by net price times quantity the
				// same way, and the quantity total grows by the quantity, e.g. 3.0 + 2.0 = "5.0"
				// with no rounding.
				Float hodnotap = pricein * mnozin;
				Float hodbezp = cepin * mnozin;
				Float hodnotas = hodnotai + hodnotap;
				Float hodbezs = hodbezi + hodbezp;
				DecimalFormat df = new DecimalFormat("0.00");
				String hodnotas2 = df.format(hodnotas);
				hodnotas2 = hodnotas2.replace(',', '.');
				String hodbezs2 = df.format(hodbezs);
				hodbezs2 = hodbezs2.replace(',', '.');
				String hod = "" + hodnotas2;
				String bez = "" + hodbezs2;
				
				Float mnozstvoi = Float.parseFloat(inputEdiUser.getText().toString());
				Float mnoin = Float.parseFloat(mnoz);
				Float mnozstvos = mnozstvoi + mnoin;
				String mno = "" + mnozstvos;

				// The row is written once its numbers have been read, so one that fails to parse
				// writes nothing.
			    String serverx = inputEdiDruhid.getText().toString();
				String delims = "[/]+";
				// inputEdiDruhid was filled with the server name in onCreate, so this is the same
				// file that the load and the removal step use.
				String[] serverxxx = serverx.split(delims);

				String baseDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
				String fileName = "/altebex/" + serverxxx[1] + "/kosik.csv";
				File myFile = new File(baseDir + File.separator + fileName);
				if (!myFile.exists())
					myFile.createNewFile();
				// Opening with append puts the new row after every existing line, at a number
				// above the one the second step removes, so it survives the rewrite.
				FileOutputStream fOut = new FileOutputStream(myFile, true);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
				
				Random r = new Random();
				// The new row's column 0 is a random number from 10 to 4999; nothing here reads it
				// back.
				int i1 = 10 + r.nextInt(4990);
				String datatxt = i1 + ";" + pid + ";" + name + ";" + cep + ";" + price + ";" + description + ";" + mnoz + ";" + dcex + ";" + zcen + ";" + dphx +"\n";
			    myOutWriter.append(datatxt);
				myOutWriter.close();
				fOut.close();

				// The raised totals are stored before the old row is removed, because the second
				// step reads them back through SettingsActivity to subtract from.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                editor.putString(SettingsActivity.DOKHOD, hod).apply();
                editor.putString(SettingsActivity.DOKBEZ, bez).apply();
                editor.putString(SettingsActivity.DOKMNO, mno).apply();
				editor.commit();
	  		} catch (Exception e) {
				// Without the new row the old one stays.
				return null;
	  		}

	  		try {
				String serverx = inputAllnazserver.getText().toString();
				String delims = "[/]+";
				String[] serverxxx = serverx.split(delims);
				String baseDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
				String fileName = "/altebex/" + serverxxx[1] + "/kosik.csv";
				File myFile = new File(baseDir + File.separator + fileName);
				FileInputStream fIn = new FileInputStream(myFile);
				BufferedReader myReader = new BufferedReader(
				new InputStreamReader(fIn));
				String aDataRow = "";
				String aBuffer = "";
				String riadokzmaz = "";
				int ir = 0;

			  	inputAll = (TextView) findViewById(R.id.inputAll);
				int pidzmazi = Integer.parseInt(inputAll.getText().toString());

	    	// Every line except the one at the original number is copied to aBuffer with a
	    	// newline; that one is kept in riadokzmaz.
	    	while ((aDataRow = myReader.readLine()) != null) {
	            if (ir < pidzmazi ) {
	            	aBuffer = aBuffer + aDataRow + "\n";
	            }
	    		if (ir == pidzmazi) {
					riadokzmaz = riadokzmaz + aDataRow;
	            	}
	    		if (ir > pidzmazi ) {
	            	aBuffer = aBuffer + aDataRow + "\n";
	    		}
	    		
	            ir++;
	    		}
				myReader.close();
				
				try {
				String serverx2 = inputAllnazserver.getText().toString();
				String delims2 = "[/]+";
				String[] serverxxx2 = serverx2.split(delims2);
			    	
				String baseDir2 = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
				String fileName2 = "/altebex/" + serverxxx2[1] + "/kosik.csv";
				   
				File myFile2 = new File(baseDir2 + File.separator + fileName2);
				myFile2.createNewFile();
				// Opening without append truncates, so the file becomes aBuffer alone. A write
				// failure here is caught locally, and the totals below are still lowered.
				FileOutputStream fOut2 = new FileOutputStream(myFile2);
				OutputStreamWriter myOutWriter2 = new OutputStreamWriter(fOut2);
				    myOutWriter2.append(aBuffer);
				    myOutWriter2.close();
				    fOut2.close();
					} catch (Exception e) {
				}
				
				// This removes the old row's share from the totals that the first step raised by the
				// new row and stored in the settings. For
				// example, total 30.00, old row 1 x 12.00, new row 2 x 12.00: 30.00 + 24.00 -
				// 12.00 = 42.00.
				String delims2 = "[;]+"; 
				// If the number matched no line, riadokzmaz is empty and reading column 3 throws.
				// The outer catch then skips the subtraction and the return to the cart list.
				String[] polozkyx = riadokzmaz.split(delims2); 
				String cepx = polozkyx[3];
				String pricex = polozkyx[4];
				String mnozx = polozkyx[6];
				Float cepin = Float.parseFloat(cepx);
				Float pricein = Float.parseFloat(pricex);
				Float mnozin = Float.parseFloat(mnozx);
				Float hodnotap = pricein * mnozin;
				Float hodbezp = cepin * mnozin;
				Float hodnotas = (Float.parseFloat(SettingsActivity.getDokhod(UpravTovSDActivity.this))) - hodnotap;
				DecimalFormat df = new DecimalFormat("0.00");
				String hodnotas2 = df.format(hodnotas);
				hodnotas2 = hodnotas2.replace(',', '.');
				String hod = "" + hodnotas2;

				
				Float hodbezs = (Float.parseFloat(SettingsActivity.getDokbez(UpravTovSDActivity.this))) - hodbezp;
				String hodbezs2 = df.format(hodbezs);
				hodbezs2 = hodbezs2.replace(',', '.');
				String bez = "" + hodbezs2;

				// The quantity total is stored without rounding, e.g. 5.0 - 1.0 = "4.0".
				Float mnozstvos = (Float.parseFloat(SettingsActivity.getDokmno(UpravTovSDActivity.this))) - mnozin;
				String mno = "" + mnozstvos;

				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                editor.putString(SettingsActivity.DOKHOD, hod).apply();
                editor.putString(SettingsActivity.DOKBEZ, bez).apply();
                editor.putString(SettingsActivity.DOKMNO, mno).apply();
				editor.commit();
				// navrat na MojKosikSDActivity.class pri editacii tovaru
				Intent i = new Intent(getApplicationContext(), MojKosikSDActivity.class);
				startActivity(i);
				finish();
	  		} catch (Exception e) {
	  		}
			 return null;
		 }
		 // After completing background task dismiss the progress dialog
		 @Override
		 protected void onPostExecute(String file_url) {
		 // dismiss the dialog once got all details
			 pDialog.dismiss();
		 }
	 }
}
