/*
 * Lets a signed-in user take photos with the system camera, shows them as cards in a horizontal
 * strip, and posts them with a caption to a server as one multipart form. The plus button creates
 * a timestamped target file and starts the camera. onActivityResult then inserts a card tagged
 * with that file's Uri before the strip's last child. Submit either opens the login dialog, whose
 * callbacks start Weibo or QQ login, or runs BackgroundUploader, which reads the Uris back from
 * the card tags and streams each file. The shared fileUri links the camera launch to its result
 * and is kept in the saved instance state so it survives recreation of the activity.
 */
package com.vellezo.beautyapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.tauth.Tencent;
import com.vellezo.beautyapp.util.ImageCache;
import com.vellezo.beautyapp.util.ImageFetcher;
import com.vellezo.beautyapp.util.ImageResizer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the login dialog's listener, so the dialog's Weibo, QQ and cancel buttons call back
 * into this activity.
 */
public class TakeShot extends ActionBarActivity implements LoginDialogFragment.LoginDialogFragmentListener {

	Tencent mTencent;
	/**
	 * Target of the most recent capture; it is set just before the camera starts and read when the
	 * result arrives.
	 */
	Uri fileUri;
	/**
	 * Appended on each successful capture; the upload reads Uris from the strip's view tags, not
	 * from this list.
	 */
	ArrayList<Uri> arr_uri;
	
    ImageFetcher mImageFetcher;
    /**
     * Decodes images at up to full screen size through the shared image cache; both the thumbnails
     * and the full preview load through it.
     */
    ImageResizer resizer;
    ImageResizer resizer_small;
    ImageCache.ImageCacheParams cacheParams;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_shot);
        ActionBar ab=getSupportActionBar();
        ab.hide();
        mTencent =UserInfo.getTencent(this);
        arr_uri = new ArrayList<Uri>();
        // Restores the pending capture target, so a result that arrives after the activity is
        // recreated still finds its file.
        if (savedInstanceState != null) fileUri = savedInstanceState.getParcelable("fileUri");
        
        EditText et = (EditText) findViewById(R.id.takeshot_text);
        et.clearFocus();
        
		ImageView closebtn=(ImageView) findViewById(R.id.takeshot_closetakeshotbtn);
		// Dims the button to half opacity on ACTION_DOWN and restores it on every other action,
		// including MOVE and CANCEL, but fires the action only on ACTION_UP. Returning true
		// consumes the whole gesture, so a cancelled touch restores the look without closing.
		closebtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.5f);
					alpha.setDuration(100); 
					alpha.setFillAfter(true);
					v.startAnimation(alpha);
				}
				else {
					AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
					alpha.setDuration(100); 
					alpha.setFillAfter(true);
					v.startAnimation(alpha);
					if(event.getAction() == MotionEvent.ACTION_UP)
						TakeShot.this.onCloseTakeShotClicked(v);
				}
				return true;
			}
		}	);  
        
		TextView addbtn=(TextView) findViewById(R.id.takeshot_plusbtn);
		// Same press feedback as the close button; ACTION_UP starts a camera capture.
		addbtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.5f);
					alpha.setDuration(100); 
					alpha.setFillAfter(true);
					v.startAnimation(alpha);
				}
				else {
					AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
					alpha.setDuration(100); 
					alpha.setFillAfter(true);
					v.startAnimation(alpha);
					if(event.getAction() == MotionEvent.ACTION_UP)
						TakeShot.this.onPlusClicked(v);
				}
				return true;
			}
		}	);  
        
		TextView submitbtn=(TextView) findViewById(R.id.takeshot_submit);
		// Same press feedback again; ACTION_UP runs the login check and the upload.
		submitbtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.5f);
					alpha.setDuration(100); 
					alpha.setFillAfter(true);
					v.startAnimation(alpha);
				}
				else {
					AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
					alpha.setDuration(100); 
					alpha.setFillAfter(true);
					v.startAnimation(alpha);
					if(event.getAction() == MotionEvent.ACTION_UP)
						TakeShot.this.onSubmitClicked(v);
				}
				return true;
			}
		}	);  
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        cacheParams= new ImageCache.ImageCacheParams(this, "images");
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        // Sized to the screen's pixel dimensions, so a preview never decodes larger than the
        // display.
        resizer = new ImageResizer(this, metrics.widthPixels, metrics.heightPixels);
        resizer.addImageCache(getSupportFragmentManager(), cacheParams);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; without it a recreated activity would lose the path
        // the camera wrote to.
        outState.putParcelable("fileUri", fileUri);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu is empty.
        return true;
    }
    
    public void onCloseTakeShotClicked(View v){
        finish();
    }
    
    public void onPlusClicked(View v){
    	Intent i=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	// Each tap gets a fresh file; the result is null when the pictures directory cannot be
    	// created, and the alert then asks the user to check the storage card.
    	fileUri = getOutputMediaFileUri();
    	if (fileUri == null){
    		AlertDialog ad=new AlertDialog.Builder(this).setMessage("无法保存照片，请检查存储卡").setPositiveButton("好吧", null).create();
    		ad.show();
    		return;
    	}
    	i.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
    	// Asks the camera app for portrait orientation.
    	i.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,
    			ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	// Request code 1 is the value onActivityResult checks to recognise a capture.
    	startActivityForResult(i,1);

    	
    }
    
    /**
     * Called before the login dialog opens, so the soft keyboard from the caption field does not
     * cover it.
     */
    public void hidekeyboard(){
        EditText edit = (EditText) findViewById(R.id.takeshot_text);
        InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);  
    	
    }
    
    public void onSubmitClicked(View v){
    	if (UserInfo.haslogin()){
    	LinearLayout picLayout=(LinearLayout) findViewById(R.id.takeshot_picll);
    	// Cards are always inserted before the strip's last child, which carries no Uri tag, so a
    	// count of one or less means there is no photo yet.
    	if (picLayout.getChildCount()<=1){
    		AlertDialog ad=new AlertDialog.Builder(this).setMessage("先拍张照片吧").setPositiveButton("好吧", null).create();
    		ad.show();
    	}else{
    		new BackgroundUploader("https://www.photoshot.example/_u/beautyapp/android/postshot/").execute();
    	}
    	} else {
    		hidekeyboard();
    		LoginDialogFragment ldf=new LoginDialogFragment();
    		ldf.show(this.getSupportFragmentManager(), "logindialogfragment");
    	}
    }

    /**
     * Runs the upload off the UI thread. onPreExecute shows the progress dialog, doInBackground
     * builds and sends the request and returns the response body, and onPostExecute parses it on
     * the UI thread.
     */
    class BackgroundUploader extends AsyncTask<Void, Integer, String> implements DialogInterface.OnCancelListener{

        private String url;
        private ProgressDialog progressDialog;
        private File file;

        public BackgroundUploader(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(TakeShot.this);
            // A horizontal bar from 0 to 100; it is not cancelable, so Back cannot dismiss it
            // during the upload.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("努力上传中 ...");
            progressDialog.setCancelable(false);
            // lets set 100 as maximum progress
            progressDialog.setMax(100);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection conn = null;
            DataOutputStream dos = null;
            EditText et = (EditText) TakeShot.this.findViewById(R.id.takeshot_text);
           String lineEnd = "\r\n"; 
           String twoHyphens = "--"; 
           String boundary = "---------------------------boundary";
           int bytesRead;
           byte[] buffer;
           String returnstring ="";
           // This is a static setting, so it turns off redirect following for every
           // HttpURLConnection created later in the process, not just this one.
           HttpURLConnection.setFollowRedirects(false);
			 
			try 
    	       {         
    	              //------------------ CLIENT REQUEST
    		   URL furl = new URL(this.url);

    	              // open a URL connection
    		   conn = (HttpURLConnection) furl.openConnection();

    	              // Use a post method.
    	              conn.setRequestMethod("POST");

    	              // Each part below opens with "--" plus this boundary and CRLF, and the body
    	              // ends with "--" + boundary + "--".
    	              conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
    	              
    	              // Allow Outputs
    	              conn.setDoOutput(true);
    	              conn.connect();

    	              // Create a new output data stream.
    	              dos = new DataOutputStream( conn.getOutputStream() );
    	              StringBuilder sb = new StringBuilder("");
    	              sb.append(twoHyphens + boundary + lineEnd);
    	              // The xs_type field is always sent as "1".
    	              sb.append("Content-Disposition: form-data; name=\"xs_type\"" + lineEnd+lineEnd+"1"+lineEnd);
    	              
    	              sb.append(twoHyphens + boundary + lineEnd);
                      String ettext = et.getText().toString();
                      // URL-encoded as UTF-8, so the server receives percent-escapes: "a b"
                      // becomes "a+b" and non-ASCII characters become %XX sequences. This keeps
                      // the text ASCII for writeBytes, which sends only each char's low byte.
                      ettext = URLEncoder.encode(ettext, "utf-8");
    	              sb.append("Content-Disposition: form-data; name=\"xs_text\"" + lineEnd+ lineEnd+ ettext+ lineEnd);
    	    
    	              sb.append(twoHyphens + boundary + lineEnd);
    	              
    	              // uid and session are read from UserInfo's static fields, which are filled
    	              // in by login.
    	              sb.append("Content-Disposition: form-data; name=\"uid\""+ lineEnd+ lineEnd+ UserInfo.ruid + lineEnd);
    	              

    	              sb.append(twoHyphens + boundary + lineEnd);
    	              
    	              
    	              sb.append("Content-Disposition: form-data; name=\"session\""+ lineEnd+ lineEnd+ UserInfo.session + lineEnd);
    	              dos.writeBytes(sb.toString());
    	              dos.flush();
    	              LinearLayout picLayout=(LinearLayout) findViewById(R.id.takeshot_picll);
    	              Uri u;
    	              // Walks the cards in display order, and the untagged trailing child is
    	              // skipped. The file name is the child index, so two photos go up as "0.jpg"
    	              // and "1.jpg".
    	              for (int i=0;i<picLayout.getChildCount();i++){
    	            	  u=(Uri) picLayout.getChildAt(i).getTag();
    	            	  if (u==null) continue;
    	            	  sb.setLength(0);
    	            	  sb.append(twoHyphens + boundary + lineEnd);
    	            	  sb.append("Content-Disposition: form-data; name=\"userfile[]\"; filename=\"");
    	            	  sb.append(String.valueOf(i));
    	            	  sb.append(".jpg\""+ lineEnd+ "Content-Type: image/jpeg"+lineEnd+lineEnd);
    	            	  
    	            	  dos.writeBytes(sb.toString());
    	            	  dos.flush();
    	            	  // Streams the file in 1 KB chunks, so a whole photo is never held in
    	            	  // memory.
    	            	  buffer = new byte[1024];
    	            	  File pic = new File(u.getPath());
    	            	  BufferedInputStream bis = new BufferedInputStream(new FileInputStream(pic));
    	            	  	while(true){
    	            	  		bytesRead = bis.read(buffer);
    	            	  		if(bytesRead == -1)
    	            	  			break;
    	            	  		
    	            	  		dos.write(buffer, 0, bytesRead);
    	            	  		dos.flush();
    	            	  		
    	            	  	}
    	            	  bis.close();
    	            	  dos.writeBytes(lineEnd);
    	            	  // The divisor counts the untagged child. With two photos there are 3
    	            	  // children, so the bar shows 1*100/4=25 and then 2*100/4=50.
    	            	  int percent=((i+1)*100)/(picLayout.getChildCount()+1);
    	            	  Log.i("my","percent");
    	            	  Log.i("my",String.valueOf(percent));
    	            	  publishProgress(percent);
    	              }
    	              sb.setLength(0);
    	              // The closing delimiter adds a trailing "--" after the boundary, which ends
    	              // the form.
    	              sb.append(twoHyphens + boundary +twoHyphens+ lineEnd);
    	              dos.writeBytes(sb.toString());
    	              dos.flush();
    	              dos.close();
    	              // Set to 90 once the body is sent and to 100 once the response has been
    	              // read.
    	              publishProgress(90);
    	              
    	              // Read the response from server
    	              BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    	              sb.setLength(0);
    	              String line = "";
    	              while ((line = reader.readLine()) != null) {
    	            	  sb.append(line);
                      }
                   returnstring = sb.toString();
                      publishProgress(100);
                      // Holds the bar at 100 for one second before onPostExecute dismisses it.
                      Thread.sleep(1000);
    	       }         
    	       catch (Exception e)
    	       {
    	    	  // Any failure is only logged. returnstring is assigned only after a full read,
    	    	  // so it stays "", and new JSONObject("") then throws in onPostExecute, which
    	    	  // shows the failure alert.
    	    	  Log.e("my", "err", e);
    	       } finally {
    	           // Releases the connection on both success and failure.
    	           if (conn != null) {
    	               conn.disconnect();
                 }
             }
			
            return returnstring;
        }
        

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // setting progress percentage
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
        	Log.i("my",result);
            // dismiss progress dialog and update ui
            progressDialog.dismiss();
            JSONObject rt;
            try{
            	rt = new JSONObject(result);
            	// Success requires an "err" field equal to "ok". A missing key also throws
            	// JSONException and falls through to the alert.
            	if (rt.getString("err").equals("ok")){
            		// Result code 1 with this activity's own intent tells the caller that a post
            		// was made.
            		TakeShot.this.setResult(1, TakeShot.this.getIntent());
            		TakeShot.this.finish();
            		return;
            	}
            }
            catch (JSONException e){
            	e.printStackTrace();
            }
            // Reached for every outcome other than "ok", including network errors and unparsable
            // replies.
            AlertDialog ad=new AlertDialog.Builder(TakeShot.this).setMessage("上传失败，请再试一次").setPositiveButton("好吧", null).create();
            ad.show();
        }

        /**
         * Cancels with interruption and closes the dialog.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            // cancel AsyncTask
            cancel(true);
            dialog.dismiss();
        }
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Image captured and saved to fileUri specified in the Intent
    		if (resultCode == RESULT_OK) {
    			final HorizontalScrollView picScroll = (HorizontalScrollView) findViewById(R.id.takeshot_piclist);
    			LinearLayout picLayout = (LinearLayout) findViewById(R.id.takeshot_picll);
    			RelativeLayout container = new RelativeLayout(this);
    			container.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    			 DisplayMetrics metrics = new DisplayMetrics();
    		        getWindowManager().getDefaultDisplay().getMetrics(metrics);
    			  // Card size comes from density-independent units. At density 2.0 this gives 240
    			  // by 300 px, and the 5 dp margin gives 10 px.
    			  int wpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, metrics);
    			  int hpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, metrics);
    			  int dpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
    			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wpx, hpx);
    			// There is no right margin, so each card's left margin makes the gap from the card
    			// before it.
    			lp.setMargins(dpx, dpx, 0, dpx);
    			container.setLayoutParams(lp);
    			container.setBackgroundColor(Color.parseColor("#FFFFFF"));
    			container.setClickable(true);
    			// Tapping a card loads the file from its tag into the full-size preview and shows
    			// the preview.
    			container.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ImageView preview=(ImageView) findViewById(R.id.takeshot_previewiv);
						Uri uri=(Uri)v.getTag();
						resizer.loadImage(uri.getPath(), preview);
						preview.setVisibility(View.VISIBLE);
						
					}
    				
    			} );
    			final ImageView innerImage = new ImageView(this);
    			innerImage.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    			innerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    		    resizer.loadImage(fileUri.getPath(), innerImage);
    		    
    		    final ImageView innerdel = new ImageView(this);
    		    // A 30 dp delete icon is pinned to the card's bottom-right corner.
    		    int delpx= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
    		    RelativeLayout.LayoutParams delparams = new RelativeLayout.LayoutParams(delpx,delpx);
    		    delparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		    delparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		    innerdel.setLayoutParams(delparams);
    		    innerdel.setScaleType(ImageView.ScaleType.CENTER_CROP);
    		    innerdel.setImageResource(R.drawable.closeicon);
    		    innerdel.setClickable(true);
    		    innerdel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removes the whole card. Because the upload reads the tags, this also
						// drops the photo from the next submit; the file stays on disk.
						RelativeLayout rl =(RelativeLayout)v.getParent();
						LinearLayout pll = (LinearLayout) rl.getParent();
						pll.removeView(rl);
						
					}
    		    });
    			container.addView(innerImage);
    			container.addView(innerdel);
    			// This tag is the single link from a card to its file, used by both the preview
    			// and the uploader.
    			container.setTag(fileUri);
    			// Inserting before the last child keeps the trailing untagged child at the end of
    			// the strip.
    			picLayout.addView(container,picLayout.getChildCount()-1);
    			// Posted so the scroll runs after the new card is laid out; scrolling fully right
    			// then brings the newest photo into view.
    			picScroll.post(new Runnable() {
    			    @Override
    			    public void run() {
    			    	picScroll.fullScroll(View.FOCUS_RIGHT);
    			    }
    			});
    			arr_uri.add(fileUri);
    		}
    	}
    	
        // Forwarded for every request code, not only 1, so the Tencent SDK can finish a QQ login
        // started from this activity.
        mTencent.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Returns null when no file can be provided, which onPlusClicked treats as a storage failure.
     */
    private static Uri getOutputMediaFileUri(){
          File f = getOutputMediaFile();
          return f == null ? null : Uri.fromFile(f);
    }
    
    private static File getOutputMediaFile(){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
    	
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                  Environment.DIRECTORY_PICTURES), "MyCameraApp");
        
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // Returns null if the directory is missing and cannot be created; an existing
            // directory is reused.
            if (! mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Names the file by the current second, for example IMG_ plus date_time plus .jpg.
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
        return mediaFile;
    }
	@Override
	public void onClickSinaLogin(DialogFragment dialog) {
		Log.i("my","sina");
		// Builds Weibo authorization with an app key, a redirect URL and an empty scope;
		// SinaWeiboAuthListener receives the outcome.
		WeiboAuth mWeiboAuth= new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.photoshot.example/", "");
		mWeiboAuth.authorize(new SinaWeiboAuthListener(this), 0);

		
		
	}

	@Override
	public void onClickQQLogin(DialogFragment dialog) {
		Log.i("my","qq");
		// Starts QQ login only when there is no valid session, and the result comes back through
		// the forwarding in onActivityResult.
		if (!mTencent.isSessionValid())
		{
			BaseUiListener bul=new BaseUiListener(this, "qqlogin");
			mTencent.login(this, "all", bul);
			}
		
		
	}

	/**
	 * Cancel takes no action here.
	 */
	@Override
	public void onClickCancel(DialogFragment dialog) {
		
	}
	
	/**
	 * Hides the tapped preview with INVISIBLE rather than GONE, so it keeps its layout space and
	 * the next card tap can show it again.
	 */
	public void onClickPreview(View v){
		v.setVisibility(View.INVISIBLE);
	}

}
