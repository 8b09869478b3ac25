/*
 * Shows one product's details and one of up to four pictures, fetched from a server whose host
 * comes from the settings. onCreate reads the product id and mode from the intent extras and
 * writes settings values into TextViews. It then starts GetProductDetails, which POSTs to a PHP
 * script and fills the text views from the JSON reply, and DownloadImagesTask, which builds the
 * picture URL from those same TextViews. In browse mode (ONEPLU "0") the buttons and left/right
 * swipes move to the previous or next product whose ids the reply wrote into views, while up/down
 * swipes cycle the picture slot. Every move starts a fresh instance of this activity with new
 * extras and finishes the current one.
 */
package com.altebex.samshopersung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the gesture listener so that the SimpleGestureFilter built in onCreate calls onSwipe
 * and onDoubleTap back on this activity.
 */
public class ObrazokTovActivity extends Activity  implements SimpleGestureFilter.SimpleGestureListener {

	/**
	 * Wired to navigation only in browse mode; in any other mode all three are set to GONE.
	 */
	Button btnnext;
	Button btnprev;
	Button btnSave;

    TextView txtName;
    TextView txtPrice;
    TextView txtDesc;
    /**
     * Filled from the reply's prevplu and nextplu; their text is what the buttons and swipes send
     * as the next pid, so before the reply arrives they carry whatever the layout sets.
     */
    TextView inputPluPrev;
    TextView inputPluNext;
    TextView popisMnoz;
    /**
     * These four TextViews also carry request data: the texts onCreate builds in them are read
     * back, split or sent as parameters by both background tasks.
     */
    TextView inputAll;
    TextView inputFirPid;
    TextView inputEdiServer;
    TextView inputEdiUser;
    TextView inputEdiDruhid;
    BufferedReader in;

	/**
	 * Product id from the extras; sent to the details script and used as the picture file name.
	 */
	String pid;
	/**
	 * Passed unchanged to the details script and to every screen this one opens.
	 */
	String dcex;
    String nextplux;
    String prevplux;
    /**
     * "0" means browsing from the list; any other value hides the buttons and stops left/right
     * swipes from navigating.
     */
    String oneplu;
    String hod;
    /**
     * Picture slot "1" to "4", choosing the a, b, c or d material folder; the download falls back
     * to the a folder for other text, while up/down swipes parse it as an integer.
     */
    String imgcis;
    String mno;
    String mnozs;
    int mnozi;

	// Progress Dialog
	private ProgressDialog pDialog2;

	// JSON parser class
	JSONParser jsonParser = new JSONParser();

	// JSON Node names
	private static final String TAG_SUCCESS = "success";


	/**
	 * Keys read from the JSON reply; product holds an array of which only the first element is
	 * used.
	 */
	private static final String TAG_PRODUCT = "product";
	private static final String TAG_PID = "pid";
	private static final String TAG_NAME = "name";
	private static final String TAG_PRICE = "price";
	private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_NEXTPLU = "nextplu";
    private static final String TAG_PREVPLU = "prevplu";
    private static final String TAG_ZASOBA = "zasoba";
    private static final String TAG_DCEX = "dcex";

    /**
     * Fed every touch by dispatchTouchEvent; it reports swipes and double taps to this activity.
     */
    private SimpleGestureFilter detector;
	/**
	 * Needs the pid, dcex, ONEPLU and IMGCIS extras. It fills the carrier TextViews before
	 * starting the tasks, because both tasks read those views back to build their URLs and
	 * parameters.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.obrazok_tov);
        // Detect touched area
        detector = new SimpleGestureFilter(this,this);
		// getting product details from intent
		Intent i = getIntent();
		// getting product id (pid) from intent
		Bundle extras = i.getExtras();
		pid = extras.getString("pid");
		dcex = extras.getString(TAG_DCEX);
		oneplu = extras.getString("ONEPLU");
        imgcis = extras.getString("IMGCIS");

        inputAll = (TextView) findViewById(R.id.inputAll);
        // Becomes Triedenie/column/DESC/flag from the settings and is sent whole as the prmall
        // parameter.
        inputAll.setText("Triedenie"+ "/" + SettingsActivity.getOrderByColumn(this) + "/" + "DESC" + "/" + SettingsActivity.getOrderDesc(this));

        inputEdiServer = (TextView) findViewById(R.id.inputEdiServer);
        inputEdiServer.setText(SettingsActivity.getServerName(this));

        inputEdiUser = (TextView) findViewById(R.id.inputEdiUser);
        // Sent whole as the userx parameter, so the script receives nick, id, password, type id
        // and document in one slash-separated string.
        inputEdiUser.setText("Nick" + "/" + SettingsActivity.getNickName(this)+
                "/ID" + "/" + SettingsActivity.getUserId(this)+
                "/PSW" + "/" + SettingsActivity.getUserPsw(this)+
                "/druhID" + "/" + SettingsActivity.getDruhId(this)+
                "/Doklad" + "/" + SettingsActivity.getDoklad(this));


        inputFirPid = (TextView) findViewById(R.id.inputFirPid);
        // Splitting this on slashes gives FIR, value, PID, pid, ONEPLU, oneplu, so the download
        // reads index 1 for the FIR folder and index 3 for the file name; an empty value would
        // merge two slashes and shift those indexes.
        inputFirPid.setText("FIR" +"/" + SettingsActivity.getFir(this) + "/" + "PID" + "/" +  pid  + "/" + "ONEPLU" + "/" +  oneplu);

        // Allows of network sync from the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
		// Getting complete product details in background thread
		new GetProductDetails().execute();
        // Started after GetProductDetails, whose onPreExecute has already created pDialog2 on this
        // thread during execute(); this task's onPostExecute dismisses that dialog.
        new DownloadImagesTask().execute();
        // spy if is done from zoznam button
        if (oneplu.equals("0")) {
            // save button click event
            btnSave = (Button) findViewById(R.id.btnSave);
            // Hands the current pid and dcex to UlozTovv2Activity and closes this screen, so going
            // back does not return here.
            btnSave.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    Intent in = new Intent(getApplicationContext(),
                            UlozTovv2Activity.class);
                    Bundle extras = new Bundle();
                    extras.putString(TAG_PID, pid);
                    extras.putString(TAG_DCEX, dcex);
                    in.putExtras(extras);

                    // starting new activity
                    startActivity(in);
                    // closing this screen
                    finish();
                }
            });
            // prev button click event
            btnprev = (Button) findViewById(R.id.btnprev);
            btnprev.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    //take the prevplu from the other intent
                    inputPluPrev = (TextView) findViewById(R.id.inputPluPrev);
                    // The id is the text the details reply wrote. The new screen gets ONEPLU "0"
                    // to stay in browse mode and IMGCIS "1" to open on the first picture.
                    prevplux = inputPluPrev.getText().toString();

                    Intent in = new Intent(getApplicationContext(),
                            ObrazokTovActivity.class);

                    Bundle extras = new Bundle();
                    extras.putString(TAG_PID, prevplux); //send previous plu
                    extras.putString(TAG_DCEX, dcex);
                    extras.putString("ONEPLU", "0");
                    extras.putString("IMGCIS",  "1");
                    in.putExtras(extras);

                    // starting new activity
                    startActivity(in);
                    // closing this screen
                    finish();
                }
            });
            // next button click event
            btnnext = (Button) findViewById(R.id.btnnext);
            btnnext.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    //take the nextplu from the other intent
                    inputPluNext = (TextView) findViewById(R.id.inputPluNext);
                    // Same as the previous button but with the nextplu text, so it moves one
                    // product forward.
                    nextplux = inputPluNext.getText().toString();

                    Intent in = new Intent(getApplicationContext(),
                            ObrazokTovActivity.class);
                    //Pass all data prev plu--dcex--
                    Bundle extras = new Bundle();
                    extras.putString(TAG_PID, nextplux); //send next plu
                    extras.putString(TAG_DCEX, dcex);
                    extras.putString("ONEPLU", "0");
                    extras.putString("IMGCIS", "1");
                    in.putExtras(extras);

                    // starting new activity
                    startActivity(in);
                    // closing this screen
                    finish();
                }
            });
        }else {
            //if done from one product then disable the buttons
            btnnext = (Button) findViewById(R.id.btnnext);
            // Single-product mode: all three buttons are removed from the layout, though up/down
            // swipes still flip pictures.
            btnprev = (Button) findViewById(R.id.btnprev);
            btnSave = (Button) findViewById(R.id.btnSave);
            btnSave.setVisibility(View.GONE);
            btnprev.setVisibility(View.GONE);
            btnnext.setVisibility(View.GONE);
        }
	}


    // A swipe may close this screen before the picture comes: its dialog goes with the screen.
    @Override
    protected void onDestroy() {
        pDialog2.dismiss();
        super.onDestroy();
    }

    //Gestures interface section
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Call onTouchEvent of SimpleGestureFilter class
        this.detector.onTouchEvent(me);
        // The detector sees each event first, and the normal dispatch result is still returned, so
        // the buttons keep receiving their clicks.
        return super.dispatchTouchEvent(me);
    }

    /**
     * Left and right move to the next or previous product only in browse mode; up and down change
     * the picture slot in either mode and keep oneplu as it is.
     */
    @Override
    public void onSwipe(int direction) {
        String str = "";

        // This first switch only shows the hint toast; the second switch below performs the move.
        switch (direction) {

            case SimpleGestureFilter.SWIPE_LEFT: str = getString(R.string.popisbtnnext);
                if(oneplu.equals("0")) { //only if is done from screen list a browse data
                    Toast.makeText(this, str, Toast.LENGTH_SHORT).show();

                }
                break;
            case SimpleGestureFilter.SWIPE_RIGHT:  str = getString(R.string.popisbtnprev);
                if(oneplu.equals("0")) { //only if is done from screen list a browse data
                    Toast.makeText(this, str, Toast.LENGTH_SHORT).show();

                }
                break;
            case SimpleGestureFilter.SWIPE_UP:  str = getString(R.string.popisbtndn);
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
                break;
            case SimpleGestureFilter.SWIPE_DOWN:    str = getString(R.string.popisbtnup);
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
                break;

        }
        switch (direction) {

            case SimpleGestureFilter.SWIPE_LEFT: //nextplu
                inputPluNext = (TextView) findViewById(R.id.inputPluNext);
                nextplux = inputPluNext.getText().toString();


                // The next id is read in every mode, but a screen is opened only in browse mode.
                if(oneplu.equals("0")) { //only if is done from screen list a browse data
                    Intent in = new Intent(getApplicationContext(),
                            ObrazokTovActivity.class);
                    //Pass all data prev plu--dcex--
                    Bundle extras = new Bundle();
                    extras.putString(TAG_PID, nextplux); //send next plu
                    extras.putString(TAG_DCEX, dcex);
                    extras.putString("ONEPLU", "0");
                    extras.putString("IMGCIS", "1");
                    in.putExtras(extras);

                    // starting new activity
                    startActivity(in);
                    // closing this screen
                    finish();
                }


                break;
            case SimpleGestureFilter.SWIPE_RIGHT:  //prevplu
                //take the prevplu from the other intent
                inputPluPrev = (TextView) findViewById(R.id.inputPluPrev);
                prevplux = inputPluPrev.getText().toString();


                if(oneplu.equals("0")) { //only if is done from screen list a browse data
                    Intent in = new Intent(getApplicationContext(),
                            ObrazokTovActivity.class);

                    Bundle extras = new Bundle();
                    extras.putString(TAG_PID, prevplux); //send previous plu
                    extras.putString(TAG_DCEX, dcex);
                    extras.putString("ONEPLU", "0");
                    extras.putString("IMGCIS", "1");
                    in.putExtras(extras);

                    // starting new activity
                    startActivity(in);
                    // closing this screen
                    finish();
                }

                break;
            case SimpleGestureFilter.SWIPE_UP: // go to the previous image
                // Steps back one slot with wraparound: slot 3 gives 2, and slot 1 gives 0, which
                // becomes 4.
                int upobri = Integer.parseInt(imgcis);
                upobri = upobri - 1;
                if (upobri == 0) {
                    upobri = 4;
                }
                String upobrs = Integer.toString(upobri);
                Intent i3 = new Intent(getApplicationContext(),
                        ObrazokTovActivity.class);
                //Pass all data prev plu--dcex--
                Bundle extras3 = new Bundle();
                extras3.putString(TAG_PID, pid);
                extras3.putString(TAG_DCEX, dcex);
                // Passing oneplu on keeps a single-product screen single while its pictures are
                // flipped.
                extras3.putString("ONEPLU", oneplu);
                extras3.putString("IMGCIS", upobrs);
                i3.putExtras(extras3);

                // starting new activity
                startActivity(i3);
                // closing this screen
                finish();

                break;
            case SimpleGestureFilter.SWIPE_DOWN: // go to the next image
                // Steps forward one slot with wraparound: slot 2 gives 3, and slot 4 gives 5,
                // which becomes 1.
                int downobri = Integer.parseInt(imgcis);
                downobri = downobri + 1;
                if (downobri == 5) {
                    downobri = 1;
                }
                String downobrs = Integer.toString(downobri);
                Intent i2 = new Intent(getApplicationContext(),
                        ObrazokTovActivity.class);
                //Pass all data prev plu--dcex--
                Bundle extras = new Bundle();
                extras.putString(TAG_PID, pid);
                extras.putString(TAG_DCEX, dcex);
                extras.putString("ONEPLU", oneplu);
                extras.putString("IMGCIS", downobrs);
                i2.putExtras(extras);

                // starting new activity
                startActivity(i2);
                // closing this screen
                finish();

                break;

        }
    }

    @Override
    public void onDoubleTap() {
        // Only shows a toast; a double tap changes nothing else.
        Toast.makeText(this, "Double Tap", Toast.LENGTH_SHORT).show();

    }

    /**
     * Builds a .jpg and a .png URL for the current slot and returns the first one that decodes, or
     * null.
     */
    public class DownloadImagesTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {
            String URL;
            String URL2;
            // for getting from server data

            String serverx = inputEdiServer.getText().toString();  //inputEdiServer
            // Splitting on runs of slashes and taking index 0 keeps only the text before the first
            // slash as the host.
            String delims = "[/]+";
            String[] serverxxx = serverx.split(delims);

            String firpidx = inputFirPid.getText().toString();
            String delims2 = "[/]+";
            String[] firpidxxx = firpidx.split(delims2);

            //pre formátovanie obrázkov
            URL = "http://" + serverxxx[0] + "/dokumenty/FIR" + firpidxxx[1] + "/amaterial/d" + firpidxxx[3] + ".jpg";
            // Slots 2, 3 and 4 pick the b, c and d folders. For example, slot 3 with FIR value 7
            // and pid 120 gives dokumenty/FIR7/cmaterial/d120.jpg on that host.
            if (imgcis.equals("2")) {
                URL = "http://" + serverxxx[0] + "/dokumenty/FIR" + firpidxxx[1] + "/bmaterial/d" + firpidxxx[3] + ".jpg";
            }
            if (imgcis.equals("3")) {
                URL = "http://" + serverxxx[0] + "/dokumenty/FIR" + firpidxxx[1] + "/cmaterial/d" + firpidxxx[3] + ".jpg";
            }
            if (imgcis.equals("4")) {
                URL = "http://" + serverxxx[0] + "/dokumenty/FIR" + firpidxxx[1] + "/dmaterial/d" + firpidxxx[3] + ".jpg";
            }

            // Same path with a .png extension, tried only when the .jpg gives no bitmap.
            URL2 = "http://" + serverxxx[0] + "/dokumenty/FIR" + firpidxxx[1] + "/amaterial/d" + firpidxxx[3] + ".png";
            if (imgcis.equals("2")) {
                URL2 = "http://" + serverxxx[0] + "/dokumenty/FIR" + firpidxxx[1] + "/bmaterial/d" + firpidxxx[3] + ".png";
            }
            if (imgcis.equals("3")) {
                URL2 = "http://" + serverxxx[0] + "/dokumenty/FIR" + firpidxxx[1] + "/cmaterial/d" + firpidxxx[3] + ".png";
            }
            if (imgcis.equals("4")) {
                URL2 = "http://" + serverxxx[0] + "/dokumenty/FIR" + firpidxxx[1] + "/dmaterial/d" + firpidxxx[3] + ".png";
            }

			return download_Image( URL,URL2);
		}

        /**
         * Runs on the UI thread; when both tries fail the result is null, which clears the view's
         * image.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            pDialog2.dismiss();
            ImageView imgProduct = (ImageView) findViewById(R.id.obrtov);
            imgProduct.setImageBitmap(result);
        }

		/**
		 * Tries url first. An IOException is logged and leaves bm null, as does a stream
		 * BitmapFactory cannot decode, and either case leads to the same attempt with url2.
		 */
		private Bitmap download_Image(String url, String url2) {

			Bitmap bm = null;
			try {
				URL aURL = new URL(url);
				URLConnection conn = aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				bm = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();
			} catch (IOException e) {
				Log.e("Hub", "Error getting the image from server : " + e.getMessage().toString());
			}
            if(bm == null) {
                try {
                    URL aURL = new URL(url2);
                    URLConnection conn = aURL.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    bm = BitmapFactory.decodeStream(bis);
                    bis.close();
                    is.close();
                } catch (IOException e) {
                    Log.e("Hub", "Error getting the image from server : " + e.getMessage().toString());
                }
            }
			return bm;

		}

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
            // execute() runs this on the UI thread before it returns, so the dialog exists before
            // the image task starts or onDestroy runs.
            pDialog2 = new ProgressDialog(ObrazokTovActivity.this);
            pDialog2.setMessage(getString(R.string.progallproducts));
            pDialog2.setIndeterminate(false);
            pDialog2.setCancelable(true);
            pDialog2.show();
        }

		/**
		 * Getting product details in background thread
		 * */
		protected String doInBackground(String... args) {

			// The request is built from the texts onCreate wrote, not from the settings directly.
			String prmall= inputAll.getText().toString();

			String serverx= inputEdiServer.getText().toString();  //inputEdiServer
			String delims = "[/]+";
			String[] serverxxx = serverx.split(delims);

			String userx= inputEdiUser.getText().toString();

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The five parameters the details script receives; dcex goes under the key dcex.
			params.add(new BasicNameValuePair("pid", pid));
			params.add(new BasicNameValuePair("serverx", serverx));
			params.add(new BasicNameValuePair("userx", userx));
			params.add(new BasicNameValuePair("prmall", prmall));
			params.add(new BasicNameValuePair(TAG_DCEX, dcex));
			// POST keeps the user's password out of the URL
			final JSONObject json = jsonParser.makeHttpRequest(
					"http://"+ serverxxx[0] + "/androidshop/get_product_obr_details.php", "POST", params);
			// Check your log cat for JSON reponse
			Log.d("Single Product Details", json.toString());

			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				// The JSON is parsed here on the UI thread because the views are written in the
				// same step; doInBackground returns as soon as this is posted.
				public void run() {
					// Check for success tag
					int success;
					try {
						// json success, tag value
						success = json.getInt(TAG_SUCCESS);
						// Any other success value leaves the views untouched. A missing key or an
						// empty array throws JSONException, which is only printed, and views set
						// before that point keep their new text.
						if (success == 1) {
							// successfully received product details
							JSONArray productObj = json
									.getJSONArray(TAG_PRODUCT); // JSON Array

							// get first product object from JSON Array
							JSONObject product = productObj.getJSONObject(0);

							// product with this pid found
							// Edit Text
							txtName = (TextView) findViewById(R.id.inputName);
							txtPrice = (TextView) findViewById(R.id.inputPrice);
							txtDesc = (TextView) findViewById(R.id.inputDesc);
							inputPluPrev = (TextView) findViewById(R.id.inputPluPrev);
							inputPluNext = (TextView) findViewById(R.id.inputPluNext);

							// display product data in EditText
                            txtName.setText(product.getString(TAG_NAME));
                            // Price and stock are shown after prefixes taken from string
                            // resources.
                            txtPrice.setText( getString(R.string.popiseditprice)  + product.getString(TAG_PRICE) );
							txtDesc.setText(product.getString(TAG_DESCRIPTION));
							// These two texts are the ids the navigation buttons and swipes later
							// read.
							inputPluPrev.setText(product.getString(TAG_PREVPLU));
                            inputPluNext.setText(product.getString(TAG_NEXTPLU));

							// display product Edit Text
							popisMnoz = (TextView) findViewById(R.id.popisMnoz);
							popisMnoz.setText( getString(R.string.popiseditmnoz)  + " " + product.getString(TAG_ZASOBA) );

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			

			// Nothing reaches onPostExecute; the results were already delivered through
			// runOnUiThread.
			return null;
		}

		/**
		 * Left empty; the progress dialog is dismissed by the image task or by onDestroy, not
		 * here.
		 */
		protected void onPostExecute(String file_url) {
		}
	}


}
