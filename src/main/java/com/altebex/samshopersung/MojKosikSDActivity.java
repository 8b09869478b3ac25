package com.altebex.samshopersung;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The basket kept in kosik.csv: one row a line, and the totals kept in the settings. A row opens
 * UpravTovSDActivity with its index; the order button opens ObjednajKosikSDActivity.
 */
public class MojKosikSDActivity extends ListActivity {

	private static final String TAG_CAT = "cat";
	static final String NODE_NAME = "name";
	static final String NODE_PRICE = "price";
	static final String NODE_MNO = "mnozstvo";

	Button btnObjednaj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moj_kosik);

		btnObjednaj = (Button) findViewById(R.id.btnObjednaj);
		btnObjednaj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), ObjednajKosikSDActivity.class));
			}
		});
	}

	/** Reads the basket again each time the screen shows, so an order just sent is gone. */
	@Override
	protected void onResume() {
		super.onResume();
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		try {
			String[] serverxxx = SettingsActivity.getServerName(this).split("[/]+");
			String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			File myFile = new File(baseDir + "/altebex/" + serverxxx[1] + "/kosik.csv");
			BufferedReader myReader = new BufferedReader(new FileReader(myFile));
			String aDataRow;
			while ((aDataRow = myReader.readLine()) != null) {
				// Columns as UlozTovSDActivity writes them: 2 name, 4 price, 6 quantity.
				String[] polozkyx = aDataRow.split("[;]+");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(NODE_NAME, polozkyx[2]);
				map.put(NODE_PRICE, polozkyx[4]);
				map.put(NODE_MNO, polozkyx[6]);
				rows.add(map);
			}
			myReader.close();
		} catch (Exception e) {
			// No basket file yet: the list stays empty.
		}
		showBasket(this, rows);
	}

	/** Shows the rows (name, quantity, price) and the totals kept in the settings; both baskets use it. */
	static void showBasket(ListActivity basket, List<HashMap<String, String>> rows) {
		basket.setListAdapter(new SimpleAdapter(basket, rows, R.layout.list_item_mojkosik,
				new String[] { NODE_NAME, NODE_MNO, NODE_PRICE },
				new int[] { R.id.name, R.id.mnozstvox, R.id.price }));
		((TextView) basket.findViewById(R.id.kosikMnoz)).setText(basket.getString(R.string.kosikMnoz) + " "
				+ SettingsActivity.getDokmno(basket));
		((TextView) basket.findViewById(R.id.kosikSdph)).setText(basket.getString(R.string.kosikSdph) + " "
				+ SettingsActivity.getDokhod(basket));
		((TextView) basket.findViewById(R.id.kosikBdph)).setText(basket.getString(R.string.kosikBdph) + " "
				+ SettingsActivity.getDokbez(basket));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent in = new Intent(getApplicationContext(), UpravTovSDActivity.class);
		in.putExtra(TAG_CAT, String.valueOf(position));
		startActivity(in);
		// The edit screen opens a fresh basket when it saves.
		finish();
	}
}
