/*
 * Installs a bundled demo data set on external storage and then opens the demo screen. onCreate
 * reads which page was requested, shows the configured server text and, for page "1" only, starts
 * LoadDemo. LoadDemo shows a blocking progress dialog, derives a folder name from the server text,
 * creates that folder and its image subfolders, copies five XML assets and eight JPEG assets into
 * them, then launches DemoinvActivity and finishes this activity. The progress dialog field is
 * shared between the task's pre- and post-execute steps.
 */
package com.altebex.samshopersung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Layout naserver is shown while the copy runs; the activity ends itself once the demo files are
 * in place.
 */
public class InvsetActivity extends Activity {
	
	/**
	 * Holds the server text; the background task reads it back to build the folder name, so it
	 * must be filled before LoadDemo starts.
	 */
	TextView inputAllServer;	
	/**
	 * Page selector from the launching intent; only "1" triggers any work.
	 */
	String pagex;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so it is only valid while a LoadDemo
	 * run is in progress.
	 */
	private ProgressDialog pDialog;
	/**
	 * Intent extra key under which the caller passes the page selector.
	 */
	private static final String TAG_PAGEX = "page";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.naserver);
        
        Intent i = getIntent();
    	// The caller must supply extras with this key; a missing extras bundle or key makes the
    	// equals check below fail with a null.
    	pagex = i.getExtras().getString(TAG_PAGEX);
        
        inputAllServer = (TextView) findViewById(R.id.inputAllServer);
        // The folder name used for storage is later split out of this text, so the text set here
        // decides where files land.
        inputAllServer.setText(SettingsActivity.getServerName(this)); 
        
        // Any other page value leaves the screen showing only the server text, with no copy and no
        // navigation.
        if (pagex.equals("1")){
        	setTitle(getResources().getString(R.string.demoitems));
            new LoadDemo().execute();
        }
        
    }
       
    /**
     * Runs the asset copy off the UI thread; parameters, progress and result are all String but
     * none is used, and the result is always null.
     */
    class LoadDemo extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(InvsetActivity.this);
			pDialog.setMessage(getString(R.string.progallproducts));
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot dismiss the dialog while files are still being
			// written.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Copies the demo data and images from assets to external storage
		 * */
		protected String doInBackground(String... args) {
		
			try {
				
				String serverx = inputAllServer.getText().toString();
				String delims3 = "[/]+";
				String[] serverxxx = serverx.split(delims3);
	    	    
	    	    // mkdirs also creates /altebex when needed and simply returns false if the folder
	    	    // already exists, so repeat runs are harmless.
	    	    new File(Environment.getExternalStorageDirectory().toString() + "/altebex/" + serverxxx[1]).mkdirs();
	    	    // Four image subfolders are created, but this task only fills aimage.
	    	    new File(Environment.getExternalStorageDirectory().toString() + "/altebex/" + serverxxx[1] + "/aimage").mkdirs();
	    	    new File(Environment.getExternalStorageDirectory().toString() + "/altebex/" + serverxxx[1] + "/bimage").mkdirs();
	    	    new File(Environment.getExternalStorageDirectory().toString() + "/altebex/" + serverxxx[1] + "/cimage").mkdirs();
	    	    new File(Environment.getExternalStorageDirectory().toString() + "/altebex/" + serverxxx[1] + "/dimage").mkdirs();
	    	  
	    	    
	    	    // Asset names opened below are looked up in the APK's assets root.
	    	    AssetManager am = getAssets();
	    	    
	            String path2 = Environment.getExternalStorageDirectory().getAbsolutePath();
	            String newFoder2 = "/altebex" + "/" + serverxxx[1];
	            String filex2 = "/products.xml";
	            // Concatenation yields a doubled slash after the storage root; the resulting path
	            // still points to <storage>/altebex/<folder>/products.xml.
	            File file2 = new File(path2 + File.separator + newFoder2 +filex2 );
	            
	            // The asset stream is opened before the existence check, whether or not the copy
	            // happens.
	            InputStream in2 = am.open("products.xml");
				OutputStream out2 = null;
	            // An existing file is never overwritten, so data already on the device survives a
	            // second demo install.
	            if(!file2.exists()){
		    	    out2 = new FileOutputStream(file2);			
		
					// Copies in 1024-byte chunks; read returns -1 at end of asset, and only the
					// count actually read is written, so a final partial chunk is not padded.
					byte[] buf2 = new byte[1024];
					int len2;
					while ( (len2 = in2.read(buf2)) != -1 ){
						out2.write(buf2, 0, len2);
			
					}
					in2.close();
			
					out2.flush();
					out2.close();
	            }
	         
	            String path3 = Environment.getExternalStorageDirectory().getAbsolutePath();
	            String newFoder3 = "/altebex" + "/" + serverxxx[1];
	            String filex3 = "/ico.xml";
	            // Same copy pattern as products.xml; each of the five XML files lands directly in
	            // the folder root.
	            File file3 = new File(path3 + File.separator + newFoder3 +filex3 );
	            
	            InputStream in3 = am.open("ico.xml");
				OutputStream out3 = null;
	            if(!file3.exists()){
		    	    out3 = new FileOutputStream(file3);			
		
					byte[] buf3 = new byte[1024];
					int len3;
					while ( (len3 = in3.read(buf3)) != -1 ){
						out3.write(buf3, 0, len3);
			
					}
					in3.close();
			
					out3.flush();
					out3.close();
	            }
	            
                String path4 = Environment.getExternalStorageDirectory().getAbsolutePath();
	            String newFoder4 = "/altebex" + "/" + serverxxx[1];
	            String filex4 = "/categories.xml";
	            // Categories data sits beside products.xml in the same folder.
	            File file4 = new File(path4 + File.separator + newFoder4 +filex4 );
	            
	            InputStream in4 = am.open("categories.xml");
				OutputStream out4 = null;
	            if(!file4.exists()){
		    	    out4 = new FileOutputStream(file4);			
		
					byte[] buf4 = new byte[1024];
					int len4;
					while ( (len4 = in4.read(buf4)) != -1 ){
						out4.write(buf4, 0, len4);
			
					}
					in4.close();
			
					out4.flush();
					out4.close();
	            }
	            
                String path5 = Environment.getExternalStorageDirectory().getAbsolutePath();
	            String newFoder5 = "/altebex" + "/" + serverxxx[1];
	            String filex5 = "/services.xml";
	            // Services data, copied under the same no-overwrite rule.
	            File file5 = new File(path5 + File.separator + newFoder5 +filex5 );
	            
	            InputStream in5 = am.open("services.xml");
				OutputStream out5 = null;
	            if(!file5.exists()){
		    	    out5 = new FileOutputStream(file5);			
		
					byte[] buf5 = new byte[1024];
					int len5;
					while ( (len5 = in5.read(buf5)) != -1 ){
						out5.write(buf5, 0, len5);
			
					}
					in5.close();
			
					out5.flush();
					out5.close();
	            }
	            
                String path6 = Environment.getExternalStorageDirectory().getAbsolutePath();
	            String newFoder6 = "/altebex" + "/" + serverxxx[1];
	            String filex6 = "/odbm.xml";
	            // Last XML asset; after this the copies switch to images.
	            File file6 = new File(path6 + File.separator + newFoder6 +filex6 );
	            
	            InputStream in6 = am.open("odbm.xml");
				OutputStream out6 = null;
	            if(!file6.exists()){
		    	    out6 = new FileOutputStream(file6);			
		
					byte[] buf6 = new byte[1024];
					int len6;
					while ( (len6 = in6.read(buf6)) != -1 ){
						out6.write(buf6, 0, len6);
			
					}
					in6.close();
			
					out6.flush();
					out6.close();
	            }
	            
                String path7 = Environment.getExternalStorageDirectory().getAbsolutePath();
	            String newFoder7 = "/altebex" + "/" + serverxxx[1];
	            // JPEG assets go into the aimage subfolder, keeping their asset names; eight
	            // images (d1, d3, d4, d9, d10, d13, d14, d15) are copied.
	            String filex7 = "/aimage/d1.jpg";
	            File file7 = new File(path7 + File.separator + newFoder7 +filex7 );
	            
	            InputStream in7 = am.open("d1.jpg");
				OutputStream out7 = null;
	            if(!file7.exists()){
		    	    out7 = new FileOutputStream(file7);			
		
					byte[] buf7 = new byte[1024];
					int len7;
					while ( (len7 = in7.read(buf7)) != -1 ){
						out7.write(buf7, 0, len7);
			
					}
					in7.close();
			
					out7.flush();
					out7.close();
	            }
	            
                String path8 = Environment.getExternalStorageDirectory().getAbsolutePath();
	            String newFoder8 = "/altebex" + "/" + serverxxx[1];
	            String filex8 = "/aimage/d3.jpg";
	            File file8 = new File(path8 + File.separator + newFoder8 +filex8 );
	            
	            InputStream in8 = am.open("d3.jpg");
				OutputStream out8 = null;
	            if(!file8.exists()){
		    	    out8 = new FileOutputStream(file8);			
		
					byte[] buf8 = new byte[1024];
					int len8;
					while ( (len8 = in8.read(buf8)) != -1 ){
						out8.write(buf8, 0, len8);
			
					}
					in8.close();
			
					out8.flush();
					out8.close();
	            }
	            
	            // Asset and target names must match exactly, since the file is looked up by this
	            // same name for the existence check on later runs.
	            String path9 = Environment.getExternalStorageDirectory().getAbsolutePath();
	            String newFoder9 = "/altebex" + "/" + serverxxx[1];
	            String filex9 = "/aimage/d4.jpg";
	            File file9 = new File(path9 + File.separator + newFoder9 +filex9 );
	            
	            InputStream in9 = am.open("d4.jpg");
				OutputStream out9 = null;
	            if(!file9.exists()){
		    	    out9 = new FileOutputStream(file9);			
		
					byte[] buf9 = new byte[1024];
					int len9;
					while ( (len9 = in9.read(buf9)) != -1 ){
						out9.write(buf9, 0, len9);
			
					}
					in9.close();
			
					out9.flush();
					out9.close();
	            }
	            
	            String path10 = Environment.getExternalStorageDirectory().getAbsolutePath();
	            String newFoder10 = "/altebex" + "/" + serverxxx[1];
	            String filex10 = "/aimage/d9.jpg";
	            File file10 = new File(path10 + File.separator + newFoder10 +filex10 );
	            
	            InputStream in10 = am.open("d9.jpg");
				OutputStream out10 = null;
	            if(!file10.exists()){
		    	    out10 = new FileOutputStream(file10);			
		
					byte[] buf10 = new byte[1024];
					int len10;
					while ( (len10 = in10.read(buf10)) != -1 ){
						out10.write(buf10, 0, len10);
			
					}
					in10.close();
			
					out10.flush();
					out10.close();
	            }
	            
	            String path11 = Environment.getExternalStorageDirectory().getAbsolutePath();
	            String newFoder11 = "/altebex" + "/" + serverxxx[1];
	            String filex11 = "/aimage/d10.jpg";
	            File file11 = new File(path11 + File.separator + newFoder11 +filex11 );
	            
	            InputStream in11 = am.open("d10.jpg");
				OutputStream out11 = null;
	            if(!file11.exists()){
		    	    out11 = new FileOutputStream(file11);			
		
					byte[] buf11 = new byte[1024];
					int len11;
					while ( (len11 = in11.read(buf11)) != -1 ){
						out11.write(buf11, 0, len11);
			
					}
					in11.close();
			
					out11.flush();
					out11.close();
	            }
	            
	            // Each image copy is independent; an asset missing from the APK throws here and
	            // the steps after it do not run.
	            String path12 = Environment.getExternalStorageDirectory().getAbsolutePath();
	            String newFoder12 = "/altebex" + "/" + serverxxx[1];
	            String filex12 = "/aimage/d13.jpg";
	            File file12 = new File(path12 + File.separator + newFoder12 +filex12 );
	            
	            InputStream in12 = am.open("d13.jpg");
				OutputStream out12 = null;
	            if(!file12.exists()){
		    	    out12 = new FileOutputStream(file12);			
		
					byte[] buf12 = new byte[1024];
					int len12;
					while ( (len12 = in12.read(buf12)) != -1 ){
						out12.write(buf12, 0, len12);
			
					}
					in12.close();
			
					out12.flush();
					out12.close();
	            }
	            
	            String path13 = Environment.getExternalStorageDirectory().getAbsolutePath();
	            String newFoder13 = "/altebex" + "/" + serverxxx[1];
	            String filex13 = "/aimage/d14.jpg";
	            File file13 = new File(path13 + File.separator + newFoder13 +filex13 );
	            
	            InputStream in13 = am.open("d14.jpg");
				OutputStream out13 = null;
	            if(!file13.exists()){
		    	    out13 = new FileOutputStream(file13);			
		
					byte[] buf13 = new byte[1024];
					int len13;
					while ( (len13 = in13.read(buf13)) != -1 ){
						out13.write(buf13, 0, len13);
			
					}
					in13.close();
			
					out13.flush();
					out13.close();
	            }
	            
	            // Final image copy; only after all thirteen copies succeed does the code reach the
	            // navigation below.
	            String path14 = Environment.getExternalStorageDirectory().getAbsolutePath();
	            String newFoder14 = "/altebex" + "/" + serverxxx[1];
	            String filex14 = "/aimage/d15.jpg";
	            File file14 = new File(path14 + File.separator + newFoder14 +filex14 );
	            
	            InputStream in14 = am.open("d15.jpg");
				OutputStream out14 = null;
	            if(!file14.exists()){
		    	    out14 = new FileOutputStream(file14);			
		
					byte[] buf14 = new byte[1024];
					int len14;
					while ( (len14 = in14.read(buf14)) != -1 ){
						out14.write(buf14, 0, len14);
			
					}
					in14.close();
			
					out14.flush();
					out14.close();
	            }
	     
	            // Launched from the background thread once the copy completes; it relies on the
	            // files just written under the storage folder.
	            Intent i = new Intent(getApplicationContext(), DemoinvActivity.class);
	    	    startActivity(i);
	    	    // Removes this activity from the back stack so Back from the demo screen does not
	    	    // return here.
	    	    finish();
	    	    
			} catch (Exception e) {
								
			}
			// The result is ignored by onPostExecute beyond triggering dialog dismissal.
			return null;			
		}

		/**
		 * Runs on the UI thread after doInBackground returns, whether the copy finished or was
		 * stopped by an exception, so the dialog is always closed.
		 */
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog
			pDialog.dismiss();
		}
	}
 
}
