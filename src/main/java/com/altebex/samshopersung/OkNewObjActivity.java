package com.altebex.samshopersung;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Tells the user that a new order is open, then closes.
 */
public class OkNewObjActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.oknewobj))
				.setMessage(getString(R.string.oknewobjmes))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.textok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
	}
}
