/*
 * Shows the account screen in one of two states, chosen by gointerface from UserInfo.haslogin():
 * the signed-in name, avatar and logoff control, or the Weibo and QQ login buttons. gointerface
 * runs on creation, after logoff clears stored login data, and from afterSinaLogin. QQ login runs
 * through the Tencent instance from UserInfo, which needs each activity result passed back to it.
 * The top-left control finishes the activity on release, and the contact link opens a
 * WebViewActivity under request code 1.
 */
package com.vellezo.beautyapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

public class LoginActivity extends ActionBarActivity {
	
	/**
	 * Assigned in onCreate; onActivityResult and onLoginQQClicked use it without a null check.
	 */
	public Tencent mTencent;

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 is the contact page started in gocontact; its return plays the right-slide
		// animation, mirroring the left slide used to open it.
		if(requestCode==1){
			overridePendingTransition(R.anim.activity_right_slide_enter,
					R.anim.activity_right_slide_leave);
		}
		// Every result, whatever its code, is forwarded to the Tencent SDK, which needs it to
		// finish a QQ login started from this activity.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		ActionBar actionBar = getSupportActionBar();
			    actionBar.hide();
		
	    mTencent=UserInfo.getTencent(this);
	    
		RelativeLayout leftback = (RelativeLayout) findViewById(R.id.topicshot_topbar_menubtn_pack);

		leftback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning true consumes ACTION_DOWN, so later events of the gesture reach this
				// listener. Any later action, including a move, restores the alpha; only the lift
				// (ACTION_UP) finishes the activity.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.5f);
					alpha.setDuration(100);
					alpha.setFillAfter(true); // Tell it to persist after the
												// animation ends
					v.startAnimation(alpha);
				} else {
					AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
					alpha.setDuration(100);
					alpha.setFillAfter(true); // Tell it to persist after the
												// animation ends
					v.startAnimation(alpha);
					if (event.getAction() == MotionEvent.ACTION_UP)
						onMenuBtnClicked(v);
				}
				return true;
			}

		});
		
		gointerface();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void gointerface(){
		if(UserInfo.haslogin()){
			//show the user info component
			TextView tv_uname=(TextView)findViewById(R.id.login_uname);
			ImageView iv_headpic=(ImageView)findViewById(R.id.login_headpic);
			TextView tv_logoff=(TextView)findViewById(R.id.login_logoff);
			
			tv_uname.setVisibility(View.VISIBLE);
			iv_headpic.setVisibility(View.VISIBLE);
			tv_logoff.setVisibility(View.VISIBLE);
			
			tv_uname.setText(UserInfo.runame);
			String picurl=UserInfo.rheadpic;
			iv_headpic.setTag(picurl);
			Bitmap bp = ImagesCache.getInstance().getImageFromWarehouse(
					picurl);
			if (bp != null) {
				iv_headpic.setImageBitmap(bp);
			} else {
				// On a cache miss the view is blanked first, so no earlier bitmap shows while
				// DownloadImagesTask runs with this view.
				iv_headpic.setImageBitmap(null);
				DownloadImagesTask dm = new DownloadImagesTask();
				dm.execute(iv_headpic);
			}
			
			//hide the loginbutton component
			TextView tv_sinalogin=(TextView)findViewById(R.id.login_sinalogin); 
			tv_sinalogin.setVisibility(View.GONE);
			TextView tv_qqlogin=(TextView)findViewById(R.id.login_qqlogin);
			tv_qqlogin.setVisibility(View.GONE);
		}else{
			//hide the user info component
			TextView tv_uname=(TextView)findViewById(R.id.login_uname);
			ImageView iv_headpic=(ImageView)findViewById(R.id.login_headpic);
			TextView tv_logoff=(TextView)findViewById(R.id.login_logoff);
			
			tv_uname.setVisibility(View.GONE);
			iv_headpic.setVisibility(View.GONE);
			tv_logoff.setVisibility(View.GONE);
			
			//show the loginbutton component
			TextView tv_sinalogin=(TextView)findViewById(R.id.login_sinalogin); 
			tv_sinalogin.setVisibility(View.VISIBLE);
			TextView tv_qqlogin=(TextView)findViewById(R.id.login_qqlogin);
			tv_qqlogin.setVisibility(View.VISIBLE);
		}
	}
	
	public void onLoginLogoffClicked(View v){
		// gointerface runs after clearmemory so the screen shows whatever login state remains.
		UserInfo.clearmemory(this);
		gointerface();
	}
	
	
	public void onLoginSinaClicked(View v){
		WeiboAuth mWeiboAuth = new WeiboAuth(this,//activity
				"YOUR_WEIBO_APP_KEY",//app key
				"http://www.beautyapp.example/","");//url
		// Request code 0 is passed to authorize; afterSinaLogin is the public hook that redraws
		// this screen once Weibo login is done.
		mWeiboAuth.authorize(
				new SinaWeiboAuthListener(this), 0);
	}
	
	public void onLoginQQClicked(View v){
		
		// With a valid session the tap does nothing and the screen is not redrawn.
		if (!mTencent.isSessionValid()) {
			
			BaseUiListener bul = new BaseUiListener(this,"qqlogin");
			mTencent.login(this, "all",bul);
		}
		   
	}
	
	
	public void afterSinaLogin(){
		Log.i("my","gointerface");
		gointerface();
	}

	   public void onMenuBtnClicked(View v){
			finish();	    	   
	    } 
	   
		public void gocontact(View v){
			Intent i = new Intent(this, WebViewActivity.class);
				StringBuilder gourl=new StringBuilder("http://www.beautyapp.example/contactus"); 
				
				
				HashMap<String,String> params=new HashMap<String,String>();
				
				// No parameters are added, so the URL is whatever genUrl builds from the bare
				// address.
				String finalurl=NetRequestUtil.genUrl(gourl.toString(),
						params);
			
			i.putExtra("url", finalurl);
			// Request code 1 matches the check in onActivityResult; the slide animation is set
			// right after the start call so it applies to this transition.
			startActivityForResult(i, 1);
			overridePendingTransition(R.anim.activity_left_slide_enter,
					R.anim.activity_left_slide_leave);
		}
}
