package com.altebex.samshopersung;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The goods list: the products and then the services from products.xml and services.xml in
 * <external storage>/altebex/<folder>/. A product opens the picture viewer, a service the form that
 * puts it into the basket.
 */
public class DemoinvActivity extends ListActivity {

	static final String NODE_PID = "pid";
	static final String NODE_NAME = "name";
	static final String NODE_PRICE = "price";
	private static final String TAG_PRODUCT = "product";
	private static final String TAG_DCEX = "dcex";

	ArrayList<HashMap<String, String>> productsList = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_products);

		// dcex "0" marks a product, "1" a service.
		loadItems("/products.xml", "0");
		loadItems("/services.xml", "1");

		setListAdapter(new SimpleAdapter(this, productsList, R.layout.list_item,
				new String[] { NODE_PID, NODE_NAME, NODE_PRICE },
				new int[] { R.id.pid, R.id.name, R.id.price }));
	}

	private void loadItems(String file, String dcex) {
		XMLDOMParser parser = new XMLDOMParser();
		try {
			// The folder is the second "/"-segment of the server name, e.g. "host/shop" gives shop.
			String[] serverxxx = SettingsActivity.getServerName(this).split("[/]+");
			String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			File myFile = new File(baseDir + "/altebex/" + serverxxx[1] + file);
			Document doc = parser.getDocument(new FileInputStream(myFile));
			NodeList nodeList = doc.getElementsByTagName(TAG_PRODUCT);
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element e = (Element) nodeList.item(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(NODE_PID, parser.getValue(e, NODE_PID));
				map.put(NODE_NAME, parser.getValue(e, NODE_NAME));
				map.put(NODE_PRICE, parser.getValue(e, NODE_PRICE));
				map.put(TAG_DCEX, dcex);
				productsList.add(map);
			}
		} catch (Exception e) {
			// A missing or unreadable file leaves its part of the list empty.
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		HashMap<String, String> item = productsList.get(position);
		String dcex = item.get(TAG_DCEX);
		boolean sd = SettingsActivity.getSDkarta(this).equals("1");
		Intent in;
		if (dcex.equals("0")) {
			in = new Intent(getApplicationContext(), sd ? ObrazokTovSDActivity.class : ObrazokTovActivity.class);
			in.putExtra("ONEPLU", "0");
			in.putExtra("IMGCIS", "1");
		} else {
			in = new Intent(getApplicationContext(), sd ? UlozTovSDActivity.class : UlozTovv2Activity.class);
		}
		in.putExtra(NODE_PID, item.get(NODE_PID));
		in.putExtra(TAG_DCEX, dcex);
		startActivity(in);
	}
}
