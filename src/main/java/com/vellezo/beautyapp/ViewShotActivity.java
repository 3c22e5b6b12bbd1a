/*
 * Shows one shot as a horizontal pager of pictures, with its date, author, text and like count
 * above a list of comments, and lets the user like it, comment on it or reply to a comment.
 * onCreate either takes a serialized shot from the intent and calls setShot at once, or fetches
 * the shot by id with AsyncShotLoader, which calls setShot when it succeeds. setShot builds the
 * pages and header, then starts AsyncListViewLoader to fill the comment adapter. Posting runs
 * through two compose panels, the shared fields texttoreply, nowreplyid, nowreplycomment and
 * isposting, and AsyncPostComment, which puts the new comment at the top of the list. A login
 * dialog is shown before posting when the user is not logged in, and its callbacks start Weibo or
 * QQ authorization.
 */
package com.vellezo.beautyapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.tauth.Tencent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewShotActivity extends ActionBarActivity implements LoginDialogFragment.LoginDialogFragmentListener {
	public String weibocode;
	public ArrayList<ImageView> arr_pic;
	/**
	 * The shot on screen. It is null until it comes from the intent extra or from AsyncShotLoader,
	 * and setShot, the like handler and both post handlers dereference it, so they must only run
	 * after it is set.
	 */
	public OneElement oneshotinfo;
	public ShotCommentArrayAdapter adapt;
	public ListView listview;
	/**
	 * Text of the comment being posted, kept so AsyncPostComment.onPostExecute can build the local
	 * copy. It is cleared only after a successful post.
	 */
	public String texttoreply;
	/**
	 * Guards against a second post while one is in flight. Both post handlers set it, and
	 * AsyncPostComment.onPostExecute resets it whether or not the post worked.
	 */
	public Boolean isposting;
	/**
	 * Id of the comment being replied to. addcommentClicked empties it for a top-level comment,
	 * and commentClicked sets it. newtextClicked sends it as replyid only when it is non-empty,
	 * and it is null until one of those two handlers has run.
	 */
	public String nowreplyid;
	public OneComment nowreplycomment;
	/**
	 * Set in onCreate and used for the QQ login. onActivityResult hands every result to it so the
	 * login flow can finish.
	 */
	public static Tencent mTencent;
	public String replyxsid;
	
	public ViewShotActivity() {
		weibocode="";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		mTencent.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_shot);
		// This must run before onActivityResult or onClickQQLogin touch mTencent.
		mTencent=UserInfo.getTencent(this);

		texttoreply="";
		isposting=false;
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		
		Bundle extras = getIntent().getExtras();
		// Without extras nothing is loaded and the close button gets no listener.
		if (extras != null) {
			if (extras.containsKey("shotinfo")) {
				// The full shot came with the intent, so no network call is needed.
				oneshotinfo=(OneElement)extras.getSerializable("shotinfo");
				setShot();
			} else {
				// only the id was passed, so load the shot info from the server first
				String xsid = extras.getString("id");
				StringBuilder gourl=new StringBuilder();
				gourl.append("http://www.shotapp.example/_u/beautyapp/android/getshotinfo/");
	
				HashMap<String,String> params=new HashMap<String,String>();
				params.put("xsid", xsid);
				String finalurl=NetRequestUtil.genUrl(gourl.toString(),params);
				// The loader does the GET off the UI thread and calls setShot from onPostExecute,
				// so setShot runs on the UI thread after oneshotinfo is filled in.
				new AsyncShotLoader().execute(finalurl);
			}
			ImageView closebtn=(ImageView)findViewById(R.id.viewshot_closeviewshotbtn);
			closebtn.setOnTouchListener(new View.OnTouchListener() {
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			        // Fades to half alpha on press and back on any other action, but only
			        // ACTION_UP closes. Returning true consumes every event, so a move or cancel
			        // restores the alpha without closing.
			        if(event.getAction()==MotionEvent.ACTION_DOWN){
			        	AlphaAnimation alpha = new AlphaAnimation(1F, 0.5F);
						alpha.setDuration(100);
						alpha.setFillAfter(true);
						v.startAnimation(alpha);
			        }else{
			        	AlphaAnimation alpha = new AlphaAnimation(0.5F, 1F);
						alpha.setDuration(100);
						alpha.setFillAfter(true);
						v.startAnimation(alpha);
			        	if(event.getAction()==MotionEvent.ACTION_UP)
			        		onCloseViewShotClicked(v);
			        }
			        return true;
			    }
			}); 

			
		}
	}
	
	/**
	 * Needs a non-null oneshotinfo. It adds a header, pager pages and listeners each time it runs,
	 * so it is meant to be called once per shot.
	 */
	public void setShot() {
		LayoutInflater inflater = getLayoutInflater();
		listview=(ListView)this.findViewById(R.id.viewshot_commentlistview); //添加不可选头，评论区等
		ViewGroup header=(ViewGroup)inflater.inflate(R.layout.viewshot_header_layout, listview, false);
		// The header is added as not selectable, so taps on it do not act as item clicks. It also
		// sits above every comment row, including ones inserted at index 0.
		listview.addHeaderView(header, null, false);
		
    	HorizontalPager realViewSwitcher = (HorizontalPager) findViewById(R.id.real_view_switcher);
		DisplayMetrics metrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ViewGroup.LayoutParams lp=realViewSwitcher.getLayoutParams();
		// The pager gets the screen height less 120dp. For example, 1920px at density 3 is 640dp,
		// minus 120 gives 520dp, which converts back to 1560px.
		lp.height=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, metrics.heightPixels / metrics.density-120, metrics);
		
		String gpstr=oneshotinfo.gpstr;
    	
    	try {
			// gpstr must be a JSON array of objects that each have a "big" picture URL, and one
			// page is made per entry. If parsing fails partway, the pages added so far stay.
			JSONArray gp=new JSONArray(gpstr);
			for(int c=0;c<gp.length();c++) {
				JSONObject ob=gp.getJSONObject(c);
				String picurl=ob.getString("big");
				Log.i("my",ob.getString("big"));
				
				ImageView iv=new ImageView(this);
				iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The URL travels on the view's tag, which is the only data handed to
				// DownloadImagesTask with the view.
				iv.setTag(picurl);
				realViewSwitcher.addView(iv);
				Bitmap bp=ImagesCache.getInstance().getImageFromWarehouse(picurl);
				  // On a cache hit the bitmap is shown at once. On a miss the view is cleared and
				  // a download is started for it.
				  if (bp!=null) {
					  iv.setImageBitmap(bp);
				  }
				  else {
					  iv.setImageBitmap(null);
					  new DownloadImagesTask().execute(iv);
				  }
			
			}
		} catch (JSONException e) {
		}
    	
    	
    	
		TextView datetime=(TextView)findViewById(R.id.viewshot_datetime);
		datetime.setText(oneshotinfo.xstime);
		TextView authorname=(TextView)findViewById(R.id.viewshot_author);
		authorname.setText(oneshotinfo.authorname);
		TextView realtext=(TextView)findViewById(R.id.viewshot_realtext);
		realtext.setText(oneshotinfo.title);
		TextView likenum=(TextView)findViewById(R.id.viewshot_likenum);
		// coverviewClicked later parses this text back into an int, so it must stay a plain
		// integer.
		likenum.setText(String.valueOf(oneshotinfo.likenum));
		
		Button postplusbtn=(Button)findViewById(R.id.viewshot_postcommentbtn_plus);
		// Press feedback: the button darkens on down and lightens on up. Returning false leaves
		// the event unconsumed, so the button's click still fires.
		postplusbtn.setOnTouchListener(new View.OnTouchListener() {  
	        @Override    
		    public boolean onTouch(View v, MotionEvent e) {    
		    if(e.getAction() == MotionEvent.ACTION_DOWN) {    
		            v.setBackgroundColor(Color.parseColor("#DDDDDD"));   
		        }    
		        else if(e.getAction() == MotionEvent.ACTION_UP) {    
		            v.setBackgroundColor(Color.parseColor("#EFEFEF"));    
		        }    
		        return false;  
		    }
		});
		Button postbtn=(Button)findViewById(R.id.viewshot_postcommentbtn);
		postbtn.setOnTouchListener(new View.OnTouchListener() {  
	        @Override    
		    public boolean onTouch(View v, MotionEvent e) {    
		    if(e.getAction() == MotionEvent.ACTION_DOWN) {    
		            v.setBackgroundColor(Color.parseColor("#DDDDDD"));   
		        }    
		        else if(e.getAction() == MotionEvent.ACTION_UP) {    
		            v.setBackgroundColor(Color.parseColor("#EFEFEF"));    
		        }    
		        return false;  
		    }
		});
		// Runs after the pages are added so the arrows match the page count on the first page.
		seepage();
		// The adapter starts empty. AsyncListViewLoader appends the loaded comments, and
		// AsyncPostComment inserts new ones at index 0.
		adapt = new ShotCommentArrayAdapter(this,new ArrayList<OneComment>());
		listview.setAdapter(adapt); 

		StringBuilder gourl=new StringBuilder();
		gourl.append("http://www.shotapp.example/_u/beautyapp/android/getcomment/");
		
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("xsid", oneshotinfo.xsid);
		String finalurl=NetRequestUtil.genUrl(gourl.toString(),params);
		// load the comments of this shot
		new AsyncListViewLoader().execute(finalurl);
	}

	/**
	 * Adds no items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
    public void closedialogClicked(View v) {
    	Log.i("my", "close dialog clicked");
    	hidepostdialog();
    }
    
    /**
     * Opens the top-level compose panel and clears the reply target. The post then goes out
     * without replyid, and the local copy gets no replyto.
     */
    public void addcommentClicked(View v) {
    	Log.i("my", "comment clicked");
    	nowreplyid="";
    	nowreplycomment=null;
    	LinearLayout layer=(LinearLayout)findViewById(R.id.viewshot_postcommentlayer);
		layer.setVisibility(View.INVISIBLE);
		LinearLayout layerplus=(LinearLayout)findViewById(R.id.viewshot_postcommentlayer_plus);
		layerplus.setVisibility(View.VISIBLE);
		View bg=findViewById(R.id.viewshot_postbg);
		bg.setVisibility(View.VISIBLE);
		EditText et=(EditText)findViewById(R.id.viewshot_newtext_plus);
		et.setText("");
    }
    
    public void coverviewClicked(View v) {
    	Log.i("my", "cover clicked");
    	// The count is raised and animated before the request is sent, and the request's reply is
    	// never used to change it. For example, "12" becomes "13" right away.
    	if (LikeCache.canLike(oneshotinfo.xsid)) {
    		TextView likenum=(TextView)findViewById(R.id.viewshot_likenum);
    		// Throws if the label text is not a plain integer.
    		int ln=Integer.parseInt(likenum.getText().toString());
    		likenum.setText(String.valueOf(ln+1));
    		ImageView likebtn=(ImageView)findViewById(R.id.viewshot_likebtn);
    		ScaleAnimation scaleDown=new ScaleAnimation(1.3f,1.0f,1.3f,1.0f);
    		scaleDown.setDuration(300);
    		scaleDown.setFillAfter(true);
    		likebtn.startAnimation(scaleDown);
    		
        	StringBuilder gourl=new StringBuilder();
    		gourl.append("http://www.shotapp.example/_u/beautyapp/android/likeshot/");
    		
    		HashMap<String,String> params=new HashMap<String,String>();
    		params.put("xsid", oneshotinfo.xsid);
    		String finalurl=NetRequestUtil.genUrl(gourl.toString(),params);
    		new AsyncLike().execute(finalurl);
    	}
    }
    
	public void commentClicked(View v) {
    	Log.i("my", "comment clicked");

    	// Expects the tapped view's grandparent to be the row RelativeLayout whose tag is its
    	// CommentViewHolder, so changing the row layout breaks these casts.
    	RelativeLayout row=(RelativeLayout)v.getParent().getParent();
		CommentViewHolder vh=(CommentViewHolder)row.getTag();
		
		OneComment oe=vh.data;
		
		nowreplyid=oe.commentid;
		nowreplycomment=oe;
		TextView replytext=(TextView)findViewById(R.id.viewshot_replytext);
		StringBuilder replytextviewtext=new StringBuilder();
		replytextviewtext.append("回复：");
		String excerpt=oe.content;
		// Content longer than 15 characters is cut to 15 and gets "..", so 20 characters become 17
		// shown. Content of 15 characters or fewer is shown whole after the reply prefix.
		if (excerpt.length()>15) {
			excerpt=excerpt.substring(0,15);
			excerpt=excerpt+"..";
		}
		replytextviewtext.append(excerpt);
		replytext.setText(replytextviewtext.toString());
		replytext.setVisibility(View.VISIBLE);
		
		// Only one compose panel is visible at a time. The reply panel shows here, the top-level
		// one hides, and the backdrop sits behind it.
		LinearLayout layer=(LinearLayout)findViewById(R.id.viewshot_postcommentlayer);
		layer.setVisibility(View.VISIBLE);
		LinearLayout layerplus=(LinearLayout)findViewById(R.id.viewshot_postcommentlayer_plus);
		layerplus.setVisibility(View.INVISIBLE);
		View bg=findViewById(R.id.viewshot_postbg);
		bg.setVisibility(View.VISIBLE);
		EditText et=(EditText)findViewById(R.id.viewshot_newtext);
		et.setText("");
    }
    
    
    @Override
    public void onClickSinaLogin(DialogFragment dialog) {
    	Log.i("my", "sina");
    	WeiboAuth mWeiboAuth=new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.shotapp.example/", "");
    	// SinaWeiboAuthListener receives the result of the authorization.
    	mWeiboAuth.authorize(new SinaWeiboAuthListener(this), 0);
    	
    }

    @Override
    public void onClickQQLogin(DialogFragment dialog) {
    	Log.i("my", "qq");
    	// With a valid session already open, this does nothing.
    	if (!mTencent.isSessionValid())
    	{
    		BaseUiListener bul=new BaseUiListener(this,"qqlogin");
    		mTencent.login(this, "all",bul);
    	}
    }

    @Override
    public void onClickCancel(DialogFragment dialog) {
    	Log.i("my", "cancel");
    }
    
    public void newtextClicked_plus_cancel(View v) {
    	hidepostdialog();
    }
    
    public void newtextClicked_cancel(View v) {
    	hidepostdialog();
    }
    
    public void newtextClicked_plus(View v) {
    	Log.i("my", "newtext clicked");
    	// A user who is not logged in gets the login dialog instead of a post, with the keyboard
    	// hidden first so it does not cover the dialog.
    	if (!UserInfo.haslogin()) {
    		hidekeyboard();
    		LoginDialogFragment ldf=new LoginDialogFragment();
    		ldf.show(getSupportFragmentManager(), "logindialogfragment");
    	} else {
    		if (!isposting) {
    			isposting=true;
    			Button postbtn=(Button)findViewById(R.id.viewshot_postcommentbtn_plus);
    			// The label stays as submitting until AsyncPostComment.onPostExecute puts it back.
    			postbtn.setText("提交中...");
    			
    			EditText et=(EditText)findViewById(R.id.viewshot_newtext_plus);
    			String newtext=et.getText().toString();
    			// The typed text is kept in texttoreply so the list copy can be built after the
    			// server answers.
    			texttoreply=newtext;
    			StringBuilder gourl=new StringBuilder();
    			gourl.append("http://www.shotapp.example/_u/beautyapp/android/postcomment/");
    			
    			HashMap<String,String> params=new HashMap<String,String>();
    			params.put("xsid", oneshotinfo.xsid);
    			params.put("content", newtext);
    			// The keyboard is hidden when the request starts, not when it finishes.
    			hidekeyboard();
    			String finalurl=NetRequestUtil.genUrl(gourl.toString(),params);
    			new AsyncPostComment().execute(finalurl);
    		}
    	}
    	
    }
    
    /**
     * Posts from the reply panel. It is the same as newtextClicked_plus apart from adding replyid
     * when a reply target is set.
     */
    public void newtextClicked(View v) {
    	Log.i("my", "newtext clicked");
    	if (!UserInfo.haslogin()) {
    		hidekeyboard();
    		LoginDialogFragment ldf=new LoginDialogFragment();
    		ldf.show(getSupportFragmentManager(), "logindialogfragment");
    	} else {
    		if (!isposting) {
    			isposting=true;
    			Button postbtn=(Button)findViewById(R.id.viewshot_postcommentbtn);
    			postbtn.setText("提交中...");
    			
    			EditText et=(EditText)findViewById(R.id.viewshot_newtext);
    			String newtext=et.getText().toString();
    			texttoreply=newtext;
    			StringBuilder gourl=new StringBuilder();
    			gourl.append("http://www.shotapp.example/_u/beautyapp/android/postcomment/");
    			
    			HashMap<String,String> params=new HashMap<String,String>();
    			params.put("xsid", oneshotinfo.xsid);
    			params.put("content", newtext);
    			// An empty nowreplyid means a top-level comment, so the parameter is left out.
    			if (nowreplyid.length()>0) {
    				params.put("replyid", nowreplyid);
    			}
    			hidekeyboard();
    			String finalurl=NetRequestUtil.genUrl(gourl.toString(),params);
    			new AsyncPostComment().execute(finalurl);
    		}
    	}
    }
    
    public void bgClicked(View v) {
    }
    
    /**
     * Hides the keyboard for both edit fields, since either panel may be the one in use.
     */
    public void hidekeyboard() {
    	EditText edit=(EditText)findViewById(R.id.viewshot_newtext);
    	EditText edit2=(EditText)findViewById(R.id.viewshot_newtext_plus);
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    	imm.hideSoftInputFromWindow(edit2.getWindowToken(), 0);
    }
    
    /**
     * Closes both compose panels and the backdrop. It is used by the cancel buttons and after a
     * successful post, and it does not clear the reply target.
     */
    public void hidepostdialog() {
    	hidekeyboard();
    	LinearLayout layer=(LinearLayout)findViewById(R.id.viewshot_postcommentlayer);
		layer.setVisibility(View.INVISIBLE);
		LinearLayout layerplus=(LinearLayout)findViewById(R.id.viewshot_postcommentlayer_plus);
		layerplus.setVisibility(View.INVISIBLE);
		View bg=findViewById(R.id.viewshot_postbg);
		bg.setVisibility(View.INVISIBLE);
    }

	public void onCloseViewShotClicked(View v) {
		finish();
	}

	public void onRightClicked(View v) {
		HorizontalPager realViewSwitcher = (HorizontalPager) findViewById(R.id.real_view_switcher);
		// The arrow on the last page is hidden by seepage, so a visible right arrow always has a
		// next page. seepage then refreshes both arrows.
		realViewSwitcher.setCurrentScreen(realViewSwitcher.mCurrentScreen+1, true);
		seepage();
	}

	public void onLeftClicked(View v) {
		HorizontalPager realViewSwitcher = (HorizontalPager) findViewById(R.id.real_view_switcher);
		// The left arrow on page 0 is hidden by seepage, so this only runs from a page with a page
		// before it.
		realViewSwitcher.setCurrentScreen(realViewSwitcher.mCurrentScreen-1, true);
		seepage();
	}
	
	/**
	 * Sets arrow visibility from the page count and current page. With 1 page both are hidden.
	 * With 3 pages, page 0 shows only right, page 2 only left, and page 1 both. With 0 pages the
	 * count test fails and the first-page branch applies. The captions copy their arrow's
	 * visibility.
	 */
	public void seepage() {
		ImageView left=(ImageView)findViewById(R.id.viewshot_leftbtn);
		ImageView right=(ImageView)findViewById(R.id.viewshot_rightbtn);
		HorizontalPager realViewSwitcher = (HorizontalPager) findViewById(R.id.real_view_switcher);
		if (realViewSwitcher.getAllCount()==1) {
			left.setVisibility(View.INVISIBLE);
			right.setVisibility(View.INVISIBLE);
		} else {
			if (realViewSwitcher.mCurrentScreen==0) {
				left.setVisibility(View.INVISIBLE);
				right.setVisibility(View.VISIBLE);
			} else if (realViewSwitcher.mCurrentScreen==(realViewSwitcher.getAllCount()-1)) {
				left.setVisibility(View.VISIBLE);
				right.setVisibility(View.INVISIBLE);
			} else {
				left.setVisibility(View.VISIBLE);
				right.setVisibility(View.VISIBLE);
			}
		}
		findViewById(R.id.viewshot_leftword).setVisibility(left.getVisibility());
		findViewById(R.id.viewshot_rightword).setVisibility(right.getVisibility());
	}
	

    /**
     * Fetches one shot by id behind a progress dialog, then hands over to setShot on the UI
     * thread.
     */
    private class AsyncShotLoader extends AsyncTask<String,Void,String> {
    	private final ProgressDialog dialog=new ProgressDialog(ViewShotActivity.this);
 
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // oneshotinfo is set only when the fetch and parse succeed, and any exception leaves
            // it null. In that case the "load failed" toast is shown and setShot is not called.
            // The result string is not used.
            if (oneshotinfo==null) { // the shot could not be loaded
            	Toast.makeText(ViewShotActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            	return;
            }
            setShot();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            dialog.setMessage("努力加载中...");
			dialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
        	HttpURLConnection conn = null;
        	try
        	{
        		URL u=new URL(params[0]);
    			conn=(HttpURLConnection) u.openConnection();
    			conn.setRequestMethod("GET");
    			Log.i("my", "start conn");
    			conn.connect();
    			 		
    			InputStreamReader in=new InputStreamReader(conn.getInputStream());
    	        BufferedReader buffer=new BufferedReader(in);
    	        String inputLine;
    	        StringBuilder jsonret=new StringBuilder();
    	        Log.i("my", "start reading");
    	        while ((inputLine=buffer.readLine())!=null) {
    	        	jsonret.append(inputLine);
    	        }
    	        String JSONResp=jsonret.toString();
    	        Log.i("ret", JSONResp);
    	        Log.i("my", "reading complete");
    	        
    	        // The response must be a JSON object with a "shotinfo" object, which
    	        // OneElement.convertElement turns into the shot.
    	        JSONObject ret=new JSONObject(JSONResp);
    	        JSONObject shotObj=ret.getJSONObject("shotinfo");
				// Written on the background thread and read in onPostExecute. AsyncTask makes
				// doInBackground's writes visible there.
				oneshotinfo=OneElement.convertElement(shotObj);
			
        	} catch (Throwable t) {
             } finally {
             	if (conn != null) conn.disconnect();
             }
        	return "";
        }
	}
    
    
    private class AsyncPostComment extends AsyncTask<String,Void,String> {
 
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("my", result);
            // Both panels' buttons are reset, since either one may have started the post.
            // isposting is cleared even on failure, so the user can retry with the panel still
            // open.
            isposting=false;
            Button postbtn=(Button)findViewById(R.id.viewshot_postcommentbtn_plus);
			postbtn.setText("提交");
			Button postbtn2=(Button)findViewById(R.id.viewshot_postcommentbtn);
			postbtn2.setText("提交");
			
            // a non-empty result is the id of the newly posted comment
            if (result.length()>0) {
            	String newtext=texttoreply;
            	texttoreply="";
            	// Builds the new comment locally from the logged-in user's details instead of
            	// reloading the list, with a "now" label for the time.
            	OneComment newc=new OneComment();
            	newc.authorheadpic=UserInfo.rheadpic;
            	newc.authorname=UserInfo.runame;
            	newc.authoruid=UserInfo.ruid;
            	newc.commentid=result;
            	newc.commenttime="现在";
            	newc.content=newtext;
            	// replyto is set only when the post came from the reply panel, which sets
            	// nowreplycomment.
            	if (nowreplycomment!=null) {
            		newc.replyto=nowreplycomment;
            	}
            	// Index 0 shows the newest comment first, just under the header.
            	adapt.arr_data.add(0, newc);
            	adapt.notifyDataSetChanged();
            	hidepostdialog();
            }
            
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
        	String commentid="";
        	HttpURLConnection conn = null;
        	try
        	{
        		URL u=new URL(params[0]);
    			conn=(HttpURLConnection) u.openConnection();
    			conn.setRequestMethod("GET");
    			conn.connect();
    			 		
    			InputStreamReader in=new InputStreamReader(conn.getInputStream());
    	        BufferedReader buffer=new BufferedReader(in);
    	        String inputLine;
    	        StringBuilder jsonret=new StringBuilder();
    	        while ((inputLine=buffer.readLine())!=null) {
    	        	jsonret.append(inputLine);
    	        }
    	        
    	        Log.i("my", "post comment complete");
    	        
    	        String JSONResp=jsonret.toString();
    	    	JSONObject jo=new JSONObject(JSONResp);
    	    	// Only a response whose "err" is "ok" gives an id. Any other err, a missing key or
    	    	// a network failure leaves commentid empty, which onPostExecute treats as failure.
    	    	if (jo.getString("err").equals("ok")) {
    	    		commentid=jo.getString("id");
    	    	}
			
        	} catch (Throwable t) {
        		t.printStackTrace();
             } finally {
             	if (conn != null) conn.disconnect();
             }
        	return commentid;
        }
	}
    
    
    /**
     * Loads the shot's comments in the background and appends them to the adapter on the UI
     * thread.
     */
    private class AsyncListViewLoader extends AsyncTask<String,Void,String> {
    	ArrayList<OneComment> arr_loaded=new ArrayList<OneComment>(); // joins the list on the UI thread
 
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If parsing failed partway, the comments converted before the failure are still
            // added.
            adapt.arr_data.addAll(arr_loaded);
            adapt.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
        	HttpURLConnection conn = null;
        	try
        	{
        		URL u=new URL(params[0]);
    			conn=(HttpURLConnection) u.openConnection();
    			conn.setRequestMethod("GET");
    			Log.i("my", "start conn");
    			conn.connect();
    			 		
    			InputStreamReader in=new InputStreamReader(conn.getInputStream());
    	        BufferedReader buffer=new BufferedReader(in);
    	        String inputLine;
    	        StringBuilder jsonret=new StringBuilder();
    	        Log.i("my", "start reading");
    	        while ((inputLine=buffer.readLine())!=null) {
    	        	jsonret.append(inputLine);
    	        }
    	        String JSONResp=jsonret.toString();
    	        Log.i("ret", JSONResp);
    	        Log.i("my", "reading complete");
    	        
    	        JSONObject jsonObject=new JSONObject(JSONResp);
    	        // The response must hold a "c" array and a "count". count is parsed but not kept,
    	        // and a non-numeric value throws before any comment is converted.
    	        JSONArray arr=jsonObject.getJSONArray("c");
    	        String allcount=jsonObject.getString("count");
    	        Integer.parseInt(allcount);
    	        
    	        for (int i=0;i<arr.length();i++) {
    	        	OneComment octmp=OneComment.convertComment(arr.getJSONObject(i));
    	        	arr_loaded.add(octmp);
    	        }
			
        	} catch (Throwable t) {
        		t.printStackTrace();
             } finally {
             	if (conn != null) conn.disconnect();
             }
        	return "";
        }
	}
    
    /**
     * Sends the like request and waits for its reply. There is no onPostExecute, so the count
     * already shown stays the same whatever the outcome.
     */
    private class AsyncLike extends AsyncTask<String,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(String... params) {
        	HttpURLConnection conn = null;
        	try
        	{
        		URL u=new URL(params[0]);
    			conn=(HttpURLConnection) u.openConnection();
    			conn.setRequestMethod("GET");
    			conn.connect();
    			 		
    			InputStreamReader in=new InputStreamReader(conn.getInputStream());
    	        BufferedReader buffer=new BufferedReader(in);
    	        String inputLine;
    	        StringBuilder jsonret=new StringBuilder();
    	        // The body is read to the end before the connection closes, and its content is not
    	        // used.
    	        while ((inputLine=buffer.readLine())!=null) {
    	        	jsonret.append(inputLine);
    	        }
    	        
    	        Log.i("my", "like complete");
    	        
        	} catch (Throwable t) {
        		t.printStackTrace();
             } finally {
             	if (conn != null) conn.disconnect();
             }
        	return null;
        }
	}
    


}
