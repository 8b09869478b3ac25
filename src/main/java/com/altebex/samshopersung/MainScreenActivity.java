package com.altebex.samshopersung;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

/**
 * The start screen: goods, the basket and a new order; the menu opens the settings and loads the
 * demo data. The sdkarta setting picks the files ("1") or the web shop server for the basket.
 */
public class MainScreenActivity extends Activity {

	Button btnVyberTov;
	Button btnVybranyTov;
	Button btnNewObj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_screen);

		btnVyberTov = (Button) findViewById(R.id.btnVyberTov);
		btnVyberTov.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), DemoinvActivity.class));
			}
		});

		btnVybranyTov = (Button) findViewById(R.id.btnVybranyTov);
		btnVybranyTov.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SettingsActivity.getSDkarta(MainScreenActivity.this).equals("1")) {
					startActivity(new Intent(getApplicationContext(), MojKosikSDActivity.class));
				} else {
					startActivity(new Intent(getApplicationContext(), MojKosikActivity.class));
				}
			}
		});

		btnNewObj = (Button) findViewById(R.id.btnNewObj);
		btnNewObj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), UlozObjSDActivity.class));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main_screen, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.preferences:
			startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
			return true;
		case R.id.demoitems:
			Intent i = new Intent(getApplicationContext(), InvsetActivity.class);
			i.putExtra("page", "1");
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
