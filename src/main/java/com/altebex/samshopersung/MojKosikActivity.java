package com.altebex.samshopersung;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The basket kept on the web shop server: its rows come from the server, the totals from the
 * settings. A row opens UpravTovActivity with its index.
 */
public class MojKosikActivity extends ListActivity {

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCTS = "products";
	private static final String TAG_CAT = "cat";
	static final String NODE_NAME = "name";
	static final String NODE_PRICE = "price";
	static final String NODE_MNO = "mnozstvo";

	JSONParser jsonParser = new JSONParser();
	ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	Button btnObjednaj;
	String serverx;
	String userx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moj_kosik);
		// Orders are sent from the file basket only.
		btnObjednaj = (Button) findViewById(R.id.btnObjednaj);
		btnObjednaj.setVisibility(View.GONE);

		serverx = SettingsActivity.getServerName(this);
		userx = "Nick/" + SettingsActivity.getNickName(this) + "/ID/" + SettingsActivity.getUserId(this)
				+ "/PSW/" + SettingsActivity.getUserPsw(this) + "/druhID/" + SettingsActivity.getDruhId(this)
				+ "/Doklad/" + SettingsActivity.getDoklad(this);
		new LoadKosik().execute();
	}

	class LoadKosik extends AsyncTask<String, String, String> {

		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("serverx", serverx));
			params.add(new BasicNameValuePair("userx", userx));
			String[] serverxxx = serverx.split("[/]+");
			// POST keeps the user's password out of the URL
			JSONObject json = jsonParser.makeHttpRequest(
					"http://" + serverxxx[0] + "/androidshop/get_mojkosik.php", "POST", params);
			Log.d("Basket", json.toString());
			try {
				if (json.getInt(TAG_SUCCESS) == 1) {
					JSONArray products = json.getJSONArray(TAG_PRODUCTS);
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(NODE_NAME, c.getString(NODE_NAME));
						map.put(NODE_PRICE, c.getString(NODE_PRICE));
						map.put(NODE_MNO, c.getString(NODE_MNO));
						rows.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			MojKosikSDActivity.showBasket(MojKosikActivity.this, rows);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent in = new Intent(getApplicationContext(), UpravTovActivity.class);
		in.putExtra(TAG_CAT, String.valueOf(position));
		startActivity(in);
		// The edit screen opens a fresh basket when it saves.
		finish();
	}
}
