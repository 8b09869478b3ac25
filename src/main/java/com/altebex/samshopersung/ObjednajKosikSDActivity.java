/*
 * Turns the basket kept on external storage into a numbered order file once the user confirms.
 * onCreate copies the server name, document number, user id and two customer codes from
 * SettingsActivity into four text views. The background task reads those views as its only input.
 * On "yes" the task joins kosik.csv and kosik_memo.csv into order<number>.csv, resets three stored
 * totals to "0", raises the document number by one and empties both basket files. On "no", or when
 * reading or writing the order fails, the activity just closes.
 */
package com.altebex.samshopersung;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ObjednajKosikSDActivity extends Activity {
	TextView obsahKosika;
	TextView inputAllnazserver;
	TextView inputAll;
	TextView inputAllServer;
	TextView inputAllUser;
	String zmazid;
	String newdok;
	int mnozi;
	String mnozs;
	String hod;
	String mno;
	String pid;
	private ProgressDialog pDialog;

	JSONParser jsonParser = new JSONParser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmaz_tov);
		inputAllnazserver = (TextView) findViewById(R.id.inputAllnazserver);
		inputAllnazserver.setText(SettingsActivity.getServerName(this));
		inputAll = (TextView) findViewById(R.id.inputAll);
		inputAll.setText(SettingsActivity.getDoklad(this));
		inputAllServer = (TextView) findViewById(R.id.inputAllServer);
		inputAllServer.setText(SettingsActivity.getUserId(this));
		inputAllUser = (TextView) findViewById(R.id.inputAllUser);
		// The two codes joined by ";" become the second field of the order header, so the header
		// line carries four ";"-ended fields.
		inputAllUser.setText("" + SettingsActivity.getCisloico(this) + ";"
				+ SettingsActivity.getCisloodbm(this));

		// Lifts every StrictMode check for the calling thread, which is the UI thread here.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog
				.setTitle(this.getString(R.string.okobjednajkosik))
				.setMessage(this.getString(R.string.okobjednajkosikmes))
				.setPositiveButton(this.getString(R.string.textyes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Runs with no arguments; doInBackground reads everything it needs
								// from the text views.
								new ObjednajKosik().execute();

							}

						}).setNegativeButton(this.getString(R.string.textno),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
		alertDialog.show();
	}
	// AsyncTask writing the order file and clearing the basket
	class ObjednajKosik extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the activity field so onPostExecute can dismiss it after the task returns.
			pDialog = new ProgressDialog(ObjednajKosikSDActivity.this);
			pDialog.setMessage(getString(R.string.progobjednajkosik));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Creating the order
		 * */
		protected String doInBackground(String... args) {

			// Holds the whole order text, built in this block and written by the next one.
			String aBuffer = "";
			try {
				String serverx = inputAllnazserver.getText().toString();
				String delims = "[/]+";
				// Runs of slashes count as one separator, so "host//shop" gives ["host", "shop"]
				// and index 1 names the folder. Without a slash the index is out of range and the
				// order stops, leaving the basket, its totals and the number as they are.
				String[] serverxxx = serverx.split(delims);
				String baseDir = android.os.Environment
						.getExternalStorageDirectory().getAbsolutePath();
				String fileName = "/altebex/" + serverxxx[1] + "/kosik.csv";
				File myFile = new File(baseDir + File.separator + fileName);
				// A missing kosik.csv throws here, so no order is written and the activity closes.
				FileInputStream fIn = new FileInputStream(myFile);
				BufferedReader myReader = new BufferedReader(
						new InputStreamReader(fIn));
				String aDataRow = "";
				int ir = 0;
				String dokladx = inputAll.getText().toString();
				// The number goes up by one after the order, so one that is no number stops it here.
				Integer.parseInt(dokladx);
				String useridx = inputAllServer.getText().toString();
				String stolx = inputAllUser.getText().toString();
				while ((aDataRow = myReader.readLine()) != null) {
					// The header goes in only before the first row, so an empty basket adds no
					// header at all. With number 15, codes "123;4", user id "7" and rows "a" and
					// "b", the text becomes "15;123;4;7;\na\nb\n".
					if (ir == 0) {
						aBuffer += dokladx + ";" + stolx + ";" + useridx + ";"
								+ "\n";
					}
					aBuffer += aDataRow + "\n";
					ir++;
				}
				myReader.close();
				String baseDir2 = android.os.Environment
						.getExternalStorageDirectory().getAbsolutePath();
				String fileName2 = "/altebex/" + serverxxx[1]
						+ "/kosik_memo.csv";
				File myFile2 = new File(baseDir2 + File.separator + fileName2);
				// Creates an empty memo file when none exists, so a missing memo adds no rows
				// instead of stopping the order.
				myFile2.createNewFile();
				FileInputStream fIn2 = new FileInputStream(myFile2);
				BufferedReader myReader2 = new BufferedReader(
						new InputStreamReader(fIn2));
				String aDataRow2 = "";
				String aBuffer2 = "";
				int ir2 = 0;
				while ((aDataRow2 = myReader2.readLine()) != null) {
					if (ir2 == 0) {
						// The "poznamka;" marker is added only when the memo has at least one row.
						aBuffer2 += "poznamka;" + "\n";
					}
					aBuffer2 += aDataRow2 + "\n";
					ir2++;
				}
				myReader2.close();
				// Memo rows follow the basket rows in the same text, which the next block writes
				// to the order file.
				aBuffer += aBuffer2;

			} catch (Exception e) {
				// Closes the activity from the background thread; onPostExecute still runs and
				// dismisses the dialog.
				finish();
				return null;
			}

			try {
				String serverx = inputAllnazserver.getText().toString();
				String delims = "[/]+";
				String[] serverxxx = serverx.split(delims);
				String dokladx1 = inputAll.getText().toString();
				String baseDir = android.os.Environment
						.getExternalStorageDirectory().getAbsolutePath();
				// With number 15 this names order15.csv. FileOutputStream truncates an existing
				// file of that name, so the new text replaces it.
				String fileName = "/altebex/" + serverxxx[1] + "/order"
						+ dokladx1 + ".csv";
				File myFile = new File(baseDir + File.separator + fileName);
				myFile.createNewFile();
				FileOutputStream fOut = new FileOutputStream(myFile);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
				myOutWriter.append(aBuffer);
				myOutWriter.close();
				fOut.close();

			} catch (Exception e) {
				// An order that isn't written leaves the basket and the number as they are.
				finish();
				return null;
			}

			String dokladx = inputAll.getText().toString();
			int dokladi;
			String doklads;

			String mno = "0";
			String hod = "0";
			String bez = "0";

			// The same text was parsed once before the order was built, so for an unchanged view
			// this does not throw; 15 becomes 16.
			dokladi = (Integer.parseInt(dokladx) + 1);
			doklads = "" + dokladi;

			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext()).edit();

			// Quantity, value and "bez" totals go back to "0", and the document number is stored
			// as the next one, for example "16".
			editor.putString(SettingsActivity.DOKHOD, hod).apply();
			editor.putString(SettingsActivity.DOKBEZ, bez).apply();
			editor.putString(SettingsActivity.DOKMNO, mno).apply();
			editor.putString(SettingsActivity.DOKLAD, doklads).apply();
			editor.commit();

			// Vymazanie riadkov v kosika

			try {
				String serverx = inputAllnazserver.getText().toString();
				String delims = "[/]+";
				String[] serverxxx = serverx.split(delims);
				String baseDir = android.os.Environment
						.getExternalStorageDirectory().getAbsolutePath();
				String fileName = "/altebex/" + serverxxx[1] + "/kosik.csv";
				File myFile = new File(baseDir + File.separator + fileName);
				// Opening the stream truncates the file and nothing is written, so the basket ends
				// up empty. Errors here are ignored, after the number has already moved on.
				myFile.createNewFile();
				FileOutputStream fOut = new FileOutputStream(myFile);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
				String prazdne = "";
				myOutWriter.append(prazdne);
				myOutWriter.close();
				fOut.close();

			} catch (Exception e) {

			}

			// Vymazanie riadkov v kosika_memo

			try {
				String serverx = inputAllnazserver.getText().toString();
				String delims = "[/]+";
				String[] serverxxx = serverx.split(delims);
				String baseDir = android.os.Environment
						.getExternalStorageDirectory().getAbsolutePath();
				String fileName = "/altebex/" + serverxxx[1] + "/kosik_memo.csv";
				File myFile = new File(baseDir + File.separator + fileName);
				// Empties the memo the same way; a failure is likewise ignored.
				myFile.createNewFile();
				FileOutputStream fOut = new FileOutputStream(myFile);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
				String prazdne = "";
				myOutWriter.append(prazdne);
				myOutWriter.close();
				fOut.close();

			} catch (Exception e) {

			}

			// Closes the activity once the order is written and both files are cleared.
			finish();

			return null;

		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();

		}
	}
}
