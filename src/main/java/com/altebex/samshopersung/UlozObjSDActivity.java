package com.altebex.samshopersung;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class UlozObjSDActivity extends Activity {
	// Progress Dialog
	private ProgressDialog pDialog;

	// JSONParser
	JSONParser jsonParser = new JSONParser();

	TextView inputAll;
	TextView inputAllServer;
	TextView inputAllUser;
	AlertDialog.Builder dialog1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_obj);

		inputAll = (TextView) findViewById(R.id.inputAll);
		inputAll.setText(SettingsActivity.getDoklad(UlozObjSDActivity.this));

		inputAllServer = (TextView) findViewById(R.id.inputAllServer);
		inputAllServer.setText(SettingsActivity.getServerName(UlozObjSDActivity.this));

		inputAllUser = (TextView) findViewById(R.id.inputAllUser);
		inputAllUser.setText("Nick/"+SettingsActivity.getNickName(UlozObjSDActivity.this)+
		                     "/ID/"+SettingsActivity.getUserId(UlozObjSDActivity.this)+
		                     "/PSW/"+SettingsActivity.getUserPsw(UlozObjSDActivity.this)+
		                     "/druhID/"+SettingsActivity.getDruhId(UlozObjSDActivity.this));

		// Runs after the views are filled, because the task reads the order number and server name
		// back from them.
		new CreateNewObj().execute();

	}

	/**
	 * Background Async Task to close the current order and start a new one
	 * */
	class CreateNewObj extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UlozObjSDActivity.this);
			pDialog.setMessage(getString(R.string.progukladamobj));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Clearing the basket and starting a new order
		 * */
		protected String doInBackground(String... args) {
			try {
				// inc doklad, first: a number that can't go up leaves the basket as it is
				int dokladi = Integer.parseInt(inputAll.getText().toString()) + 1;
				String doklads = dokladi + "";

				// ive vymaz polozky kosika
				// zapiš csv
				String serverx = inputAllServer.getText().toString();
				String delims = "[/]+";
				// The server name is split on runs of '/' and the second segment names the folder,
				// so "a//shop1/x" gives "shop1". A name without '/' has no index 1; the exception
				// lands in the empty catch and the order is not closed.
				String[] serverxxx = serverx.split(delims);
				String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
				String fileName = "/altebex/" + serverxxx[1] + "/kosik.csv";
				File myFile = new File(baseDir + File.separator + fileName);
				myFile.createNewFile();
				// Opening without the append flag truncates the file, so writing "" leaves the
				// basket empty. createNewFile only creates a missing file; a missing
				// /altebex/<folder> directory makes this throw.
				FileOutputStream fOut = new FileOutputStream(myFile);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
				String datatxt = "";
				myOutWriter.append(datatxt);
				myOutWriter.close();
				fOut.close();

				// zapiš csv
				String serverx2 = inputAllServer.getText().toString();
				String delims2 = "[/]+";
				String[] serverxxx2 = serverx2.split(delims2);
				String baseDir2 = Environment.getExternalStorageDirectory().getAbsolutePath();
				String fileName2 = "/altebex/" + serverxxx2[1] + "/kosik_memo.csv";
				File myFile2 = new File(baseDir2 + File.separator + fileName2);
				myFile2.createNewFile();
				FileOutputStream fOut2 = new FileOutputStream(myFile2);
				OutputStreamWriter myOutWriter2 = new OutputStreamWriter(fOut2);
				String prazdne = "";
				myOutWriter2.append(prazdne);
				myOutWriter2.close();
				fOut2.close();

				String mno = "0";
				String hod = "0";
				String bez = "0";

				// update aktualizovane hodnoty
				SharedPreferences.Editor editor = PreferenceManager.
						getDefaultSharedPreferences(UlozObjSDActivity.this.getBaseContext()).edit();
				// All four keys go through one editor, so the final commit stores the reset totals
				// and the new order number together.
				editor.putString(SettingsActivity.DOKHOD, hod).apply();
				editor.putString(SettingsActivity.DOKMNO, mno).apply();
				editor.putString(SettingsActivity.DOKLAD, doklads).apply();
				editor.putString(SettingsActivity.DOKBEZ, bez).apply();
				editor.commit();

				// This is reached only if every step above succeeded, because any exception skips
				// to the catch.
				Intent i = new Intent(getApplicationContext(), OkNewObjActivity.class);
				startActivity(i);
				finish();

			} catch (Exception e) {
			}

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
