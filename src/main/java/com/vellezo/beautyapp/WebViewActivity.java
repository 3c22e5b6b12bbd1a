/*
 * Shows the web page named by the launching intent's "url" extra in a WebView, with its own back
 * and close buttons and a full-screen mode for custom views the page asks to show. onCreate wires
 * the WebView to two nested clients. The chrome client swaps the main content for a target frame
 * and a close button when the page goes full screen. The view client keeps navigation inside the
 * WebView and shows a progress dialog only for the first load. mCustomView is the shared state
 * that tells the back paths whether full screen is active.
 */
package com.vellezo.beautyapp;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class WebViewActivity extends ActionBarActivity {
    /**
     * Close-button frame over the full-screen view; it is made visible in onShowCustomView and
     * hidden again in onHideCustomView.
     */
    private FrameLayout closetarget;
    private FrameLayout mTargetView,mContentView;
    private View mCustomView;
    /**
     * Saved from onShowCustomView so onHideCustomView can report back to the WebView.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private GestureDetector mGestureDetector;
    private MyChromeClient mClient;
    private ScrollView mScrollView;
    private MyWebViewClient mywebviewclient;
    String url="";
    public ProgressDialog dialog;
    /**
     * Cleared by the first onPageStarted, so the progress dialog is shown for the first load only.
     */
    public boolean firsttime=true;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        dialog = new ProgressDialog(WebViewActivity.this);
        ActionBar actionBar=getSupportActionBar();
        actionBar.hide();
        Bundle extras=getIntent().getExtras(); 
        // All setup sits inside this check: with no extras, nothing is loaded and neither button
        // gets a listener.
        if(extras!=null)
        {
        	this.url=extras.getString("url");
        	Log.i("my",this.url);
        

        
        WebView mWebView = (WebView) findViewById(R.id.webView1);

        mClient=new MyChromeClient();
        mywebviewclient=new MyWebViewClient();
        mWebView.setWebChromeClient(mClient);
        mWebView.setWebViewClient(mywebviewclient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.loadUrl(url);
        mContentView=(FrameLayout) findViewById(R.id.main_content);
        mTargetView=(FrameLayout) findViewById(R.id.target_view);
        closetarget=(FrameLayout) findViewById(R.id.webview_fullscreen_closebtn);
        RelativeLayout leftback=(RelativeLayout)findViewById(R.id.webview_backbtn_pack);
        // Dim on press, restore on any other touch event, act on the lift
        leftback.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.5f);
			          alpha.setDuration(100);
			          alpha.setFillAfter(true);
			          view.startAnimation(alpha);
				}
				else{
					AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
			          alpha.setDuration(100);
			          alpha.setFillAfter(true);
			          view.startAnimation(alpha);
			          if(event.getAction()==MotionEvent.ACTION_UP)
			          	onBackBtnClicked(view);
				}
				// Returning true consumes the gesture, so this layout keeps receiving the later
				// MOVE and UP events after DOWN.
				return true;
			}
        	
        });
        
        ImageView closebtn=(ImageView)findViewById(R.id.webview_closebtn);
        // Same press feedback as the back area, but the lift closes the activity instead of
        // stepping back in history.
        closebtn.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.5f);
			          alpha.setDuration(100);
			          alpha.setFillAfter(true);
			          view.startAnimation(alpha);
				}
				else{
					AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
			          alpha.setDuration(100);
			          alpha.setFillAfter(true);
			          view.startAnimation(alpha);
			          if(event.getAction()==MotionEvent.ACTION_UP)
			          	onCloseBtnClicked(view);
				}
				return true;
			}
        	
        });
        
        
        }
        
        
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("my", "config changed");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            
        	  Log.i("my", "landscape");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
        	Log.i("my", "portrait");
        }
        // After a rotation in full screen, the close button is raised again so it stays above the
        // custom view.
        if(mCustomView!=null)
        {
        	closetarget.bringToFront();
        }
    }
    public void onBackBtnClicked(View v)
    { WebView mWebView = (WebView) findViewById(R.id.webView1);
    	// History is used first; the activity only finishes once there is no earlier page to
    	// return to.
    	if(mWebView.canGoBack()==true){
    	
    		mWebView.goBack();

    	}
    	else{
    		
    		// An empty document is loaded before finish, so the current page does not stay loaded
    		// in the WebView.
    		mWebView.loadData("", "text/html; charset=UTF-8", null);
    		
    		finish();

    	}
    }
    public void onCloseBtnClicked(View v)
    {
    	WebView mWebView = (WebView) findViewById(R.id.webView1);
    	mWebView.loadData("", "text/html; charset=UTF-8", null);
    	
    	finish();
    }
	@Override
	public void onBackPressed() {
		// In full screen, back only leaves full screen. Otherwise it acts as the on-screen back
		// button, which ignores its view argument, so null is passed.
		if (mCustomView != null) {
			mClient.onHideCustomView();
        }
        else{
		    	onBackBtnClicked(null);
        }
		
	}
	
    

	class MyChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        	// The page's view goes into mTargetView while mContentView is hidden. closetarget is
        	// raised last so it sits above the target frame.
        	mCustomViewCallback = callback;
        	mTargetView.addView(view);
            mCustomView = view;
            
			mContentView.setVisibility(View.GONE);
            mTargetView.setVisibility(View.VISIBLE);
            mTargetView.bringToFront();
            closetarget.setVisibility(View.VISIBLE);
            closetarget.bringToFront();
        }
      

 

        @Override
        public void onHideCustomView() {
            // This guard makes a hide call with no custom view shown do nothing, so a repeated
            // call cannot remove the view twice.
            if (mCustomView == null)
                return;        
                      
            mCustomView.setVisibility(View.GONE);
            mTargetView.removeView(mCustomView);
            mCustomView = null;
            mTargetView.setVisibility(View.GONE);
            closetarget.setVisibility(View.GONE);
            // The saved callback is notified only after the view is detached and the close button
            // hidden.
            mCustomViewCallback.onCustomViewHidden();
            mContentView.setVisibility(View.VISIBLE);
        }
        
    }
	private class MyWebViewClient extends WebViewClient{
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 Log.i("my", url);
			 view.loadUrl(url);

	        return true;
	        }
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
		    // The dialog is shown only before the first page. onPageFinished dismisses it after
		    // every page, including ones for which it was never shown.
		    if(firsttime)
		    {
		    	dialog.setMessage("努力加载中...");
		    	dialog.show();

		    }
			firsttime=false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
           Log.i("my", "finish loading");
		   dialog.dismiss();
		}
	}
	/**
	 * Routes through onBackPressed, so outside full screen this also steps back in history or
	 * finishes.
	 */
	public void onclosefullscreen(View v)
	{
		onBackPressed();
	}
}
