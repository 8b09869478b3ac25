/*
 * Shows one product's details and picture from files on external storage under /altebex/<folder>,
 * where the folder is the second "/"-separated part of the server name setting. onCreate reads the
 * pid, dcex, ONEPLU and IMGCIS extras and writes settings into labels. It then starts
 * GetProductDetails, which shows the progress dialog and fills name, price, description and the
 * previous and next pids from products.xml, and LoadImagesTask, which decodes the picture and
 * closes that dialog. The labels act as shared state: the tasks and the navigation handlers read
 * the folder and the pids back from them. Moving to another product or image folder starts a new
 * instance of this screen with new extras and finishes the current one.
 */
package com.altebex.samshopersung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Receives swipes and double taps from SimpleGestureFilter through the listener interface, in
 * onSwipe and onDoubleTap below.
 */
public class ObrazokTovSDActivity extends Activity implements SimpleGestureFilter.SimpleGestureListener{
	
	TextView txtName;
	TextView txtPrice;
	TextView txtDesc;
	TextView popisMnoz;
	TextView inputAll;
	TextView inputEdiDruhid;
	TextView inputEdiServer;
	TextView inputEdiUser;
	TextView inputPluPrev;
	TextView inputPluNext;
	TextView inputFirPid;
	
	Button btnSave;
	Button btnprev;
	Button btnnext;
	
	/**
	 * Product id from the extras, compared as a string with each product's pid node, so "7" and
	 * "07" do not match.
	 */
	String pid;
	String dcex;
	String mno;
	String hod;
	/**
	 * "0" means browsing mode with save, previous and next enabled; any other value hides those
	 * buttons and turns left and right swipes into no-ops.
	 */
	String oneplu;
	/**
	 * Image folder selector as a decimal string: "2", "3" and "4" pick bimage, cimage and dimage,
	 * and any other value picks aimage.
	 */
	String imgcis;
	int mnozi;
	String mnozs;
	String prevplux;
	String nextplux;
	
	/**
	 * Created in GetProductDetails.onPreExecute and dismissed in LoadImagesTask.onPostExecute and
	 * in onDestroy, so both tasks and the activity share it.
	 */
	private ProgressDialog pDialog2;
	BufferedReader in;
	
	// JSON parser class
	JSONParser jsonParser = new JSONParser();

	// XML node names

	private static final String TAG_PID = "pid";
	/**
	 * Passed unchanged to every screen this one starts; it is not read here otherwise.
	 */
	private static final String TAG_DCEX = "dcex";
	static final String NODE_PID = "pid";
	static final String NODE_NAME = "name";
	static final String NODE_CAT = "ckat";
	static final String NODE_CEP = "cep";
	static final String NODE_PRICE = "price";
    static final String NODE_DESC = "desc";
    static final String NODE_PIDP = "pidp";
    static final String NODE_PIDN = "pidn";
    static final String NODE_PIDM = "pidm";
	/**
	 * Tag of each product element in products.xml; its child values are read with the NODE_ names.
	 */
	private static final String TAG_PRODUCT = "product";
	
	private SimpleGestureFilter detector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obrazok_tov);
		// Detect touched area
		detector = new SimpleGestureFilter(this,this);
		
       // getting product details from intent
        Intent i = getIntent();
        // getExtras returns null when the intent carries none, so every caller must supply at
        // least pid, ONEPLU and IMGCIS, or the reads below fail.
        Bundle extras = i.getExtras();
        
        // getting product id (pid) from intent
        pid = extras.getString("pid");
        dcex = extras.getString("dcex");
        oneplu = extras.getString("ONEPLU");
        imgcis = extras.getString("IMGCIS");
        
        // Zobraz triedenie, order, user udaje 
        inputAll = (TextView) findViewById(R.id.inputAll);
        inputAll.setText("Triedenie/"+SettingsActivity.getOrderByColumn(this)+"/DESC/"+SettingsActivity.getOrderDesc(this));
        
        inputEdiServer = (TextView) findViewById(R.id.inputEdiServer);
        // The text of this view is split on "/" elsewhere, and the second segment names the folder
        // under /altebex. For example, "host/shop" selects /altebex/shop, so the name needs at
        // least one "/".
        inputEdiServer.setText(SettingsActivity.getServerName(this));
        
        inputEdiUser = (TextView) findViewById(R.id.inputEdiUser);
        inputEdiUser.setText("Nick/"+SettingsActivity.getNickName(this)+"/ID/"+SettingsActivity.getUserId(this)+"/PSW/"+SettingsActivity.getUserPsw(this)+"/druhID/"+SettingsActivity.getDruhId(this)+"/Doklad/"+SettingsActivity.getDoklad(this));
        
        inputFirPid = (TextView) findViewById(R.id.inputFirPid);
        // This label also carries data: LoadImagesTask splits it on "/" and takes the pid from
        // index 3, so its format must not change.
        inputFirPid.setText("FIR/"+SettingsActivity.getFir(this)+"/PID/"+pid+"/ONEPLU/"+oneplu);
        
        
        popisMnoz = (TextView) findViewById(R.id.popisMnoz);
        popisMnoz.setVisibility(View.GONE);
        
        // The products.xml lookup is posted back to the main thread, so this policy lets that disk
        // read run there without StrictMode penalties. Both tasks start only after inputEdiServer
        // and inputFirPid hold their text, because the tasks read those labels.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        // Getting complete product details in background thread
        new GetProductDetails().execute();
        
        // Load the product image from the SD card
        new LoadImagesTask().execute();

 
        // A missing ONEPLU extra leaves oneplu null and this call throws.
        if (oneplu.equals("0"))
        {
            //Klikanie na button - uloz tovar
            btnSave = (Button) findViewById(R.id.btnSave);
            // The save screen gets only pid and dcex, and this screen closes once it starts.
            btnSave.setOnClickListener(new View.OnClickListener() {
         
                @Override
                public void onClick(View arg0) {
                    Intent saveProductIntent = new Intent(getApplicationContext(), UlozTovSDActivity.class);
                    // sending product_id to UlozTovSDActivity
                    Bundle extras = new Bundle();
                    extras.putString("pid", pid);
                    extras.putString("dcex", dcex);
                 // start the UlozTovSDActivity screen
                    saveProductIntent.putExtras(extras);
                    startActivity(saveProductIntent);
                    // Closing current activity
                    finish();
                }
            });
            
            btnprev = (Button) findViewById(R.id.btnprev);
            btnprev.setOnClickListener(new View.OnClickListener() {
         
                @Override
                public void onClick(View arg0) {
                    inputPluPrev = (TextView) findViewById(R.id.inputPluPrev);
                    // This is the pid GetProductDetails copied from the pidp node; if no product
                    // matched, the label keeps its layout text and that text is sent as the pid.
                    prevplux = inputPluPrev.getText().toString();
                    // Show the previous product's images
                    Intent prevIntent = new Intent(getApplicationContext(), ObrazokTovSDActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("pid", prevplux);
                    extras.putString("dcex", dcex);
                    extras.putString("ONEPLU", "0");
                    // Moving to another product always restarts at the first image folder.
                    extras.putString("IMGCIS", "1");
                    prevIntent.putExtras(extras);
                    startActivity(prevIntent);
                    // Closing current activity
                    finish();
                }
            });
            btnnext = (Button) findViewById(R.id.btnnext);
            btnnext.setOnClickListener(new View.OnClickListener() {
         
                @Override
                public void onClick(View arg0) {
                    inputPluNext = (TextView) findViewById(R.id.inputPluNext);
                    nextplux = inputPluNext.getText().toString();
                    // Show the next product's images
                    Intent nextIntent = new Intent(getApplicationContext(), ObrazokTovSDActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("pid", nextplux);
                    extras.putString("dcex", dcex);
                    extras.putString("ONEPLU", "0");
                    extras.putString("IMGCIS", "1");
                    nextIntent.putExtras(extras);
                    startActivity(nextIntent);
                    // Closing current activity
                    finish();
                }
            });
        }
        
        else {
            // Single-product view: save, previous and next are hidden and get no listeners.
            btnnext = (Button) findViewById(R.id.btnnext);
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

	 /**
     * Background Async Task to Get complete product details
     * */
	 class GetProductDetails extends AsyncTask<String, String, String> {
		 /**
		  * onPreExecute runs on the UI thread inside execute(), so pDialog2 is assigned before
		  * LoadImagesTask is started; that task's onPostExecute dismisses it, so GetProductDetails
		  * must be started first.
		  */
		 @Override
			protected void onPreExecute() {
				super.onPreExecute();
			  	// Dialog
				pDialog2 = new ProgressDialog(ObrazokTovSDActivity.this);
				pDialog2.setMessage(getString(R.string.progallproducts));
				pDialog2.setIndeterminate(false);
				// Back closes the dialog, but nothing here cancels either task, so the picture
				// still loads.
				pDialog2.setCancelable(true);
				pDialog2.show();
				}
	
		 protected String doInBackground(String... params) {

			 // The whole lookup is posted to the main thread, so the worker thread only schedules
			 // it and returns at once; views and the file are touched only on the UI thread.
			 runOnUiThread(new Runnable() {
	                public void run() {
	                    // Read the product from products.xml on the SD card

	                	txtName = (TextView) findViewById(R.id.inputName);
	                	txtPrice = (TextView) findViewById(R.id.inputPrice);
	                	txtDesc = (TextView) findViewById(R.id.inputDesc);
	                	inputPluPrev = (TextView) findViewById(R.id.inputPluPrev);
	                	inputPluNext = (TextView) findViewById(R.id.inputPluNext);
	                		
	                	XMLDOMParser parser = new XMLDOMParser();
	                	
	                	// Any failure, such as a missing file, a parse error or a server name with
	                	// no second "/" part, ends in the empty catch and leaves the views as they
	                	// were.
	                	try {
	                		
	                		String serverx = inputEdiServer.getText().toString();
	                		String delims = "[/]+";
	                		String[] serverxxx = serverx.split(delims);
	                		String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	                		String fileName = "/altebex/"+serverxxx[1]+"/products.xml";
	                		// The file name already starts with "/", so the path has a doubled
	                		// separator, which File reduces to one.
	                		File myFile = new File(baseDir + File.separator + fileName);
	                		Document doc = parser.getDocument(new FileInputStream(myFile));
	                		NodeList nodeList = doc.getElementsByTagName(TAG_PRODUCT);
	                		
	                		// There is no break, so every product is scanned; if several share the
	                		// pid, the last one's values stay in the views.
	                		for(int i= 0; i< nodeList.getLength(); i++){
	                			Element e = (Element)nodeList.item(i);
	                			String idx = parser.getValue(e,NODE_PID);
	                			String namex = parser.getValue(e, NODE_NAME);
	                			String cepx = parser.getValue(e, NODE_CEP);
	                			String pricex = parser.getValue(e, NODE_PRICE);
	                			String descx = parser.getValue(e, NODE_DESC);
	                			String pidpx = parser.getValue(e, NODE_PIDP);
	                			String pidnx = parser.getValue(e, NODE_PIDN);
	                			if (idx.equals(pid))
	                			{   
	                			    	// Nastav hodnoty textbox-u 
	                			    	txtName.setText(namex);
	                			    	// For a cep of "1.20" and a price of "1.00" the text ends
	                			    	// in "1.20 / 1.00" after the localized label.
	                			    	txtPrice.setText(getString(R.string.popiseditprice)+" "+cepx+" / "+pricex);
	                			    	txtDesc.setText(descx);
	                			    	inputPluPrev.setText(pidpx);
	                			    	inputPluNext.setText(pidnx);
	                			    	
	                			}
	                		}
	                			
	                	} 
	                	catch (Exception ef) {}
	                	
	                }
			
			});
			// The result is unused; onPostExecute does nothing.
			return null;
	 }
	 
	 @Override
	 protected void onPostExecute(String file_url) {
		 
	 }

	}

	 /**
	  * Decodes the product picture off the main thread, then shows it and closes the progress
	  * dialog started by GetProductDetails.
	  */
	 public class LoadImagesTask extends AsyncTask<String, Void, Bitmap> {
	 
	@Override
protected Bitmap doInBackground(String... urls) {
		String firpidx = inputFirPid.getText().toString();
		String delims2 = "[/]+";
		// "FIR/7/PID/123/ONEPLU/0" splits into FIR, 7, PID, 123, ONEPLU, 0, so index 3 is "123".
		// The pattern collapses runs of "/", so an empty fir value or one containing "/" shifts
		// the pid off index 3.
		String[] firpidxxx = firpidx.split(delims2);
		// The same base name is tried as .png first and as .jpg only when the .png is absent.
		String pngName = "d"+firpidxxx[3]+".png";
		String jpgName = "d"+firpidxxx[3]+".jpg";
	return loadImage(pngName, jpgName);
 
}
 
@Override
protected void onPostExecute(Bitmap result) {
	 // The dialog closes even when no picture was found; a null bitmap clears the ImageView.
	 pDialog2.dismiss();
	ImageView imgProduct = (ImageView) findViewById(R.id.obrtov);
	imgProduct.setImageBitmap(result);
 
}
 
// Reads the .png image, falling back to .jpg, from the folder selected by imgcis
private Bitmap loadImage(String pngName, String jpgName) {
 
Bitmap bm = null;
try {	
    String serverx = inputEdiServer.getText().toString();
    String delims = "[/]+";
    String[] serverxxx = serverx.split(delims);
    String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    String fileName = "/altebex/"+serverxxx[1]+"/aimage/"+pngName;
    // The checks run in sequence, but only one can match, so each of "2", "3" and "4" replaces the
    // aimage default.
    if (imgcis.equals("2"))
    {
    	fileName = "/altebex/"+serverxxx[1]+"/bimage/"+pngName;
    }
    if (imgcis.equals("3"))
    {
    	fileName = "/altebex/"+serverxxx[1]+"/cimage/"+pngName;
    }
    if (imgcis.equals("4"))
    {
        fileName = "/altebex/"+serverxxx[1]+"/dimage/"+pngName;
    }
    String fileName2 = "/altebex/"+serverxxx[1]+"/aimage/"+jpgName;
    if (imgcis.equals("2"))
    {
    	fileName2 = "/altebex/"+serverxxx[1]+"/bimage/"+jpgName;
    }
    if (imgcis.equals("3"))
    {
    	fileName2 = "/altebex/"+serverxxx[1]+"/cimage/"+jpgName;
    }
    if (imgcis.equals("4"))
    {
        fileName2 = "/altebex/"+serverxxx[1]+"/dimage/"+jpgName;
    }
    File myFile = new File(baseDir + File.separator + fileName);
    
    // Only the png path is checked for existence; the jpg is opened directly, and if it is also
    // missing the FileNotFoundException reaches the catch and null is returned.
    if (myFile.exists()) {
		FileInputStream fIn = new FileInputStream(myFile);
		BufferedInputStream bis = new BufferedInputStream(fIn);
		// decodeStream returns null rather than throwing when the bytes are not a decodable image.
		bm = BitmapFactory.decodeStream(bis);
		bis.close();
		fIn.close();
	}
    else {
    	File myFile2 = new File(baseDir + File.separator + fileName2);
    	
    		FileInputStream fIn = new FileInputStream(myFile2);
		    BufferedInputStream bis = new BufferedInputStream(fIn);
    		bm = BitmapFactory.decodeStream(bis);
		    bis.close();
		    fIn.close();
    	
    }
} 
catch (IOException e) {
Log.e("Hub", "Error getting the image from server : " + e.getMessage().toString());
}
return bm;
}
 
	 }
	 
	 	/**
	 	 * Every touch goes to the gesture detector before normal dispatch, so swipes are seen even
	 	 * over buttons; returning super's result keeps clicks and scrolling working.
	 	 */
	 	@Override
		public boolean dispatchTouchEvent(MotionEvent me){ 
		// Call onTouchEvent of SimpleGestureFilter class
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me); 
		}
		 
		@Override
		public void onSwipe(int direction) {
			// This first switch only shows a hint toast; the left and right hints appear only in
			// browsing mode.
			String str = "";
			
			switch (direction) {
			case SimpleGestureFilter.SWIPE_UP: str = getString(R.string.popisbtndn); 
												   Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
												   break;
			case SimpleGestureFilter.SWIPE_DOWN:  str = getString(R.string.popisbtnup); 
			   								       Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
			   								       break;
			case SimpleGestureFilter.SWIPE_LEFT:  if (oneplu.equals("0")) {str = getString(R.string.popisbtnnext); 
			   								       Toast.makeText(this, str, Toast.LENGTH_SHORT).show();}
			                                       break;
			case SimpleGestureFilter.SWIPE_RIGHT:  if (oneplu.equals("0")) {str = getString(R.string.popisbtnprev); 
			   								       Toast.makeText(this, str, Toast.LENGTH_SHORT).show();}
			                                       break;
			
			}
			// The second switch acts on the swipe by restarting this screen with new extras.
			switch (direction) {
			// Swiping up steps the image folder back and wraps from 1 to 4. imgcis must be a
			// decimal string, otherwise parseInt throws.
			case SimpleGestureFilter.SWIPE_UP: int upobri = Integer.parseInt(imgcis);
													upobri = upobri - 1;
													if (upobri == 0)
													{
														upobri = 4;
													}
													// The decimal string, e.g. "4", is the form
													// loadImage compares against.
													String upobrs = Integer.toString(upobri);
													Intent upIntent = new Intent(getApplicationContext(), ObrazokTovSDActivity.class);
													// sending pid to next activity
													Bundle upExtras = new Bundle();
													upExtras.putString("pid", pid);
													upExtras.putString("dcex", dcex);
													// ONEPLU is passed on unchanged, so cycling folders
													// keeps the current mode and the same pid.
													upExtras.putString("ONEPLU", oneplu);
													upExtras.putString("IMGCIS", upobrs);
									
													upIntent.putExtras(upExtras);
													startActivity(upIntent);
													finish();
													break;
			// Swiping down steps the image folder forward and wraps from 4 to 1. For example, "4"
			// becomes "1".
			case SimpleGestureFilter.SWIPE_DOWN:  int downobri = Integer.parseInt(imgcis);
			   									downobri = downobri + 1;
			   									if (downobri == 5)
			   									{
			   										downobri = 1;
			   									}
			   									String downobrs = Integer.toString(downobri);
			   									Intent downIntent = new Intent(getApplicationContext(), ObrazokTovSDActivity.class);
			   									// sending pid to next activity
			   									Bundle downExtras = new Bundle();
			   									downExtras.putString("pid", pid);
			   									downExtras.putString("dcex", dcex);
			   									downExtras.putString("ONEPLU", oneplu);
			   									downExtras.putString("IMGCIS", downobrs);
			   									downIntent.putExtras(downExtras);
			   									startActivity(downIntent);
			   									finish();
			   									break;
			// The next pid is read before the mode check; in single-product view nothing further
			// happens.
			case SimpleGestureFilter.SWIPE_LEFT:  inputPluNext = (TextView) findViewById(R.id.inputPluNext);
                                                   nextplux = inputPluNext.getText().toString();
			   	                                    if (oneplu.equals("0")) {
			   	                                       
			   	                                       Intent nextIntent = new Intent(getApplicationContext(), ObrazokTovSDActivity.class);
										// sending pid to next activity
					        								Bundle nextExtras = new Bundle();
														nextExtras.putString("pid", nextplux);
														nextExtras.putString("dcex", dcex);
														nextExtras.putString("ONEPLU", "0");
														nextExtras.putString("IMGCIS", "1");
														nextIntent.putExtras(nextExtras);
														startActivity(nextIntent);
														finish();}
			   					                    break;
			// Mirrors the left swipe, using the previous pid that GetProductDetails placed in
			// inputPluPrev.
			case SimpleGestureFilter.SWIPE_RIGHT:  inputPluPrev = (TextView) findViewById(R.id.inputPluPrev);
                                                   prevplux = inputPluPrev.getText().toString();
			   	                                    if (oneplu.equals("0")) {
			   										Intent prevIntent = new Intent(getApplicationContext(), ObrazokTovSDActivity.class);
								        				// sending pid to next activity
							        					Bundle prevExtras = new Bundle();
													prevExtras.putString("pid", prevplux);
													prevExtras.putString("dcex", dcex);
													prevExtras.putString("ONEPLU", "0");
													prevExtras.putString("IMGCIS", "1");
								
												    prevIntent.putExtras(prevExtras);
													startActivity(prevIntent);
													finish();}
													break;
			}
		}
		 
		@Override
		public void onDoubleTap() {
			// A double tap only shows a toast; it does not change the product or folder.
			Toast.makeText(this, "Double Tap", Toast.LENGTH_SHORT).show();
			
		}
	 
}
