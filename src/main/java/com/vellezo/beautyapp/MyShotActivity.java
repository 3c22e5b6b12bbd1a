/*
 * Shows a user's own shot list under a profile header and lets the user like, open and delete
 * shots and edit the profile. onCreate reads the ruid and runame extras, attaches a non-selectable
 * header and an adapter in ismine mode, and wires a scroll listener for paging and touch listeners
 * for the header buttons. When UserInfo.ruid is set, an AsyncListViewLoader of type 1 fetches the
 * first rows plus the author info, and reaching the list end fires type 2 loads with an increasing
 * page number. The loadingMore flag is shared by the scroll listener and the loader so page
 * requests never overlap. Deletes and profile edits go through dialog callbacks that update the
 * list or header at once and then send a GET request in the background.
 */
package com.vellezo.beautyapp;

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
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyShotActivity extends ActionBarActivity implements ModRunameDialogFragment.ModRunameDialogFragmentListener,DelShotDialogFragment.DelShotDialogFragmentListener {

	public ListView listview;
	public MyPerformanceArrayAdapter adapt;
	public String theauthoruid = "";
	public String theauthoruname = "";
	public String theauthorudesc = "";
	public OneAuthor theauthor;
	/**
	 * This default color is what the profile dialog starts with until a type 1 load replaces it
	 * with the server's color.
	 */
	public String theauthorucolor = "#60148A";
	
	
	/**
	 * This holds the next page number for load-more requests. The first load request does not send
	 * a page, so the first scroll load asks for page 1.
	 */
	public int page = 1;
	/**
	 * The flag is true while a page request is in flight and is reset by
	 * AsyncListViewLoader.onPostExecute.
	 */
	boolean loadingMore= false;
	/**
	 * Holds the xsid picked in onMoreOptionClicked until the delete dialog is confirmed, because
	 * onClickDelShot receives only the dialog; empty means nothing is pending.
	 */
	String todelxsid = "";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 22 is the one shotimageClicked uses for ViewShotActivity, so returning from
		// a shot uses the downward exit slide; every other return slides right.
		if(requestCode != 22)
		{
			
			overridePendingTransition(R.anim.activity_right_slide_enter,R.anim.activity_right_slide_leave);
		}
		else
		{
			overridePendingTransition(0,R.anim.activity_down_slide_leave);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shot);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		Bundle e = getIntent().getExtras();
		
		// Without extras nothing below runs, so the list gets no adapter and the buttons get no
		// listeners.
		if(e!= null)
		{
			this.theauthoruid = e.getString("ruid");
			this.theauthoruname = e.getString("runame");
			Log.i("my",theauthoruid);
			
			//set shot list
			adapt = new MyPerformanceArrayAdapter(this,new ArrayList<OneElement>(),true);
			listview= (ListView) findViewById(R.id.myshot_shotlistview);
			LayoutInflater inflater = getLayoutInflater();
			
			ViewGroup header = (ViewGroup) inflater.inflate(R.layout.myshot_head, listview, false);
		    // The header is added before setAdapter, which older Android versions require, and is
		    // not selectable. It still counts as one position in totalItemCount.
		    listview.addHeaderView(header, null, false);
		    
			listview.setAdapter(adapt);
			listview.setOnScrollListener(new AbsListView.OnScrollListener(){

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// The end is reached when the last visible position meets the total, header
					// included: with a header and 10 rows the total is 11, so first 5 plus 6
					// visible triggers it. An empty list never pages, so loading more waits for
					// the first load to bring rows.
					if(firstVisibleItem+visibleItemCount >= totalItemCount)
					{
						//try to load more			
						if(adapt.arr_data.size()>0)
						{
							// onScroll fires repeatedly while the end is on screen, and this guard
							// keeps it to one request at a time.
							if(!loadingMore)
							{					
								loadingMore = true;
								Log.i("my","load more");
								StringBuilder gourl = new StringBuilder();
								gourl.append("http://www.makeupdiary.example/_u/beautyapp/android/getauthorpage/");
								HashMap<String,String> params = new HashMap<String,String>();
								
								params.put("authoruid", MyShotActivity.this.theauthoruid);
								// The post-increment sends the current number and then advances
								// it: "1" goes out and page becomes 2. A failed request still uses
								// up that number.
								params.put("page", String.valueOf(page++));
								String finalurl = NetRequestUtil.genUrl(gourl.toString(), params);
								// Type 2 only appends rows and leaves the author header data as it
								// is.
								new AsyncListViewLoader(2).execute(finalurl);
							}							
						}
					}
				}
		
			});

			
			//set the close left button
			RelativeLayout leftback = (RelativeLayout)findViewById(R.id.myshot_closeauthor_pack);
			// A press dims the button to half alpha, any other action fades it back, and only
			// ACTION_UP triggers the action. A cancelled gesture therefore restores the look
			// without clicking, and each ACTION_MOVE restarts the fade-back.
			leftback.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						AlphaAnimation alpha = new AlphaAnimation(1,0.5f);
						alpha.setDuration(100);
						alpha.setFillAfter(true);
						v.startAnimation(alpha);
					}
					else
					{
						AlphaAnimation alpha = new AlphaAnimation(0.5f,1);
						alpha.setDuration(100);
						alpha.setFillAfter(true);
						v.startAnimation(alpha);
						if(event.getAction() == MotionEvent.ACTION_UP)
							onCloseAuthorClicked(v);
					}
					//false ,1 times click; true, continue click
					return true;
				}});
			
			//set the edit button
			ImageView editbtn = (ImageView)findViewById(R.id.myshot_editbtn);
			// The edit button follows the same press, restore and up-to-click pattern as the close
			// button.
			editbtn.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						AlphaAnimation alpha = new AlphaAnimation(1,0.5f);
						alpha.setDuration(100);
						alpha.setFillAfter(true);
						v.startAnimation(alpha);
					}
					else
					{
						AlphaAnimation alpha = new AlphaAnimation(0.5f,1);
						alpha.setDuration(100);
						alpha.setFillAfter(true);
						v.startAnimation(alpha);
						if(event.getAction() == MotionEvent.ACTION_UP)
							onModProfileClicked(v);
					}
					//false ,1 times click; true, continue click
					return true;
				}});
			
			//set the badge cell
			LinearLayout badgelist = (LinearLayout)findViewById(R.id.myshot_badgelist);
			// The badge strip uses the same touch pattern and opens the badge list on release.
			badgelist.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						AlphaAnimation alpha = new AlphaAnimation(1,0.5f);
						alpha.setDuration(100);
						alpha.setFillAfter(true);
						v.startAnimation(alpha);
					}
					else
					{
						AlphaAnimation alpha = new AlphaAnimation(0.5f,1);
						alpha.setDuration(100);
						alpha.setFillAfter(true);
						v.startAnimation(alpha);
						if(event.getAction() == MotionEvent.ACTION_UP)
							onBadgeListClicked(v);
					}
					//false ,1 times click; true, continue click
					return true;
				}});
			
			
			
			
			// An empty UserInfo.ruid gets placeholder header values, hides the edit button, badges
			// and arrow, and sends no request. The list therefore stays empty, and scroll paging
			// never starts.
			if(UserInfo.ruid.length()<=0) //no login
			{
				//set the header color
				header.setBackgroundColor(Color.parseColor("#60148A"));
				TextView tv_name = (TextView) findViewById(R.id.myshot_authorname);
				tv_name.setText("我的妆日记");
				TextView tv_likenum = (TextView) findViewById(R.id.myshot_likenum);
				tv_likenum.setText("0");
				TextView tv_shotnum = (TextView) findViewById(R.id.myshot_shotnum);
				tv_shotnum.setText("0");
				TextView tv_desc = (TextView) findViewById(R.id.myshot_udesc);
				tv_desc.setText("个人简介：");
				
				ImageView iv_edit = (ImageView) findViewById(R.id.myshot_editbtn);
				iv_edit.setVisibility(View.GONE);
				
				LinearLayout ll = (LinearLayout)findViewById(R.id.myshot_badgelist);
				ll.setVisibility(View.GONE);
				
				ImageView iv_right = (ImageView) findViewById(R.id.myshot_rightarrow);
				iv_right.setVisibility(View.GONE);
				
				
				//no login, no request
			}
			else
			{
				// login, load theauthor request
				//load the author principal information
				StringBuilder gourl = new StringBuilder();
				gourl.append("http://www.makeupdiary.example/_u/beautyapp/android/getauthor/");
				HashMap<String,String> params = new HashMap<String,String>();
				params.put("authoruid",theauthoruid);
				String finalurl = NetRequestUtil.genUrl(gourl.toString(), params);
				// The no-argument constructor gives type 1, which also parses the "uinfo" author
				// object.
				new AsyncListViewLoader().execute(finalurl);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This returns true without inflating any menu items.
		return true;
	}

	public void onCloseAuthorClicked(View v)
	{
		//close the activity
		this.finish();
	}
	
    public void onBadgeListClicked(View v)
	{
		//open the badge list
		Intent intent = new Intent(MyShotActivity.this, AllBadge.class);
		intent.putExtra("ruid", this.theauthoruid);
		
		// Request code 1 is not 22, so returning from the badge list uses the right-slide
		// transition in onActivityResult.
		startActivityForResult(intent, 1);
		
		overridePendingTransition(R.anim.activity_left_slide_enter,R.anim.activity_left_slide_leave);
	}
    
    
    public void coverviewClicked(View v)
	{
    	// The tapped view's grandparent must be the row root that carries the ViewHolder tag. The
    	// cast depends on the nesting of the row layout.
    	RelativeLayout row = (RelativeLayout)v.getParent().getParent();
		
		ViewHolder vh = (ViewHolder)row.getTag();
		OneElement oe = vh.data;
		Log.i("my",oe.authorname);
		
		//deal with like btn
		if(LikeCache.canLike(oe.xsid))
		{
			// The element with the tapped xsid gets its like count raised locally and the list is
			// redrawn, so the new number shows before the server call.
			for(int index = 0;index<this.adapt.arr_data.size();index++)
			{
				OneElement data = this.adapt.arr_data.get(index);
				if(data.xsid == oe.xsid)
				{
					data.likenum++;
					break;
				}
			}
			this.adapt.notifyDataSetChanged();
			// The like button sits in the tapped view's parent and shrinks from 1.3 to normal size
			// over 300 ms.
			ImageView likebtn = (ImageView)((RelativeLayout)v.getParent()).findViewById(R.id.likebtn);
			ScaleAnimation scaleDown = new ScaleAnimation(1.3f,1.0f,1.3f,1.0f);
			scaleDown.setDuration(300);
			scaleDown.setFillAfter(true);
			
			likebtn.startAnimation(scaleDown);
			
			// The like is sent only after the local update. When LikeCache.canLike refuses, the
			// tap changes nothing.
			oe.postlike();
		}
		else
		{
			//do nothing
		}
	}
	
	public void shotimageClicked(View v)
	{
		Log.i("my","shotimage clicked");
		// Here the row root is the tapped image's direct parent.
		RelativeLayout row = (RelativeLayout)v.getParent();
		ViewHolder vh = (ViewHolder)row.getTag();
		OneElement oe = vh.data;
		//jump to view shot activity		
		Intent intent = new Intent(MyShotActivity.this, ViewShotActivity.class);
		// putExtra with an object requires OneElement to be Serializable or Parcelable.
		intent.putExtra("shotinfo", oe);
		startActivityForResult(intent, 22);
		
		overridePendingTransition(R.anim.activity_up_slide_enter,R.anim.activity_up_slide_leave);
	}
	
	public void onOneAuthorClicked(View v)
	{
		Log.i("my","oneauthor clicked");
		
	}
	
	public void onMoreOptionClicked(View v)
	{
		Log.i("my","moreoption clicked");
		// The row root is three levels up from the more-option view, so changing the row layout's
		// nesting breaks this cast.
		RelativeLayout row = (RelativeLayout)v.getParent().getParent().getParent();
		ViewHolder vh = (ViewHolder)row.getTag();
		OneElement oe = vh.data;
		//show a dialog to ask which to del
		todelxsid = oe.xsid;
		DelShotDialogFragment dsdf = new DelShotDialogFragment();
		dsdf.show(MyShotActivity.this.getSupportFragmentManager(), "delshotdialogfragment");
		
	}
	
	public void onModProfileClicked(View v)
	{
		TextView tv_authorname = (TextView) findViewById(R.id.myshot_authorname);
		TextView tv_udesc = (TextView) findViewById(R.id.myshot_udesc);
		
		ModRunameDialogFragment mrdf = new ModRunameDialogFragment();
		// The dialog starts from the header's current texts and the current color.
		mrdf.myuname = tv_authorname.getText().toString();
		mrdf.myudesc = tv_udesc.getText().toString();
		mrdf.myucolor = this.theauthorucolor;
		mrdf.show(MyShotActivity.this.getSupportFragmentManager(), "modruname");
	}
	
	@Override
	public void onClickSaveProfile(ModRunameDialogFragment dialog) {
		String uname = dialog.myuname;
		String udesc = dialog.myudesc;
		String ucolor = dialog.myucolor;
		//get the ui value
		TextView tv_authorname = (TextView) findViewById(R.id.myshot_authorname);
		TextView tv_udesc = (TextView) findViewById(R.id.myshot_udesc);
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.myshot_head_div);
		
		tv_authorname.setText(uname);
		tv_udesc.setText(udesc);
		rl.setBackgroundColor(Color.parseColor(ucolor));
		
		StringBuilder gourl = new StringBuilder();
		gourl.append("http://www.makeupdiary.example/_u/beautyapp/android/modprofile/");
		HashMap<String,String> params = new HashMap<String,String>();
		
		params.put("desc",udesc);
		params.put("color",ucolor);
		String finalurl = NetRequestUtil.genUrl(gourl.toString(), params);
		new AsyncModProfile().execute(finalurl);
		
		// The keyboard is closed through both header views' window tokens after the dialog's text
		// entry.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tv_authorname.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(tv_udesc.getWindowToken(), 0);
	}
	
	@Override
	public void onClickDelShot(DialogFragment dialog) {
		// An empty xsid means no selection is pending, so a repeated confirm does nothing.
		if(todelxsid.length()>0)
		{
			StringBuilder gourl = new StringBuilder();
			gourl.append("http://www.makeupdiary.example/_u/beautyapp/android/delshot/");
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("xsid",todelxsid);
			// The first row with the matching xsid is removed before the request is made. A failed
			// delete only shows a toast and does not restore the row.
			for(int c = 0;c<adapt.arr_data.size();c++)
			{
				OneElement oe = adapt.arr_data.get(c);
				if((oe.xsid).equals(todelxsid))
				{
					adapt.arr_data.remove(c);
					adapt.notifyDataSetChanged();
					break;
				}
			}
			// The xsid is cleared before the request so the same shot is not deleted twice.
			todelxsid = "";
			
			String finalurl = NetRequestUtil.genUrl(gourl.toString(), params);
			new AsyncDelShot().execute(finalurl);
		}
	}
	
	@Override
	public void onClickCancel(DialogFragment dialog) {
		//do nothing
	}
	
	/**
	 * Returns "" on success and "err" when the response's "err" field is not "ok" or when any step
	 * throws; onPostExecute shows a toast only for the non-empty result.
	 */
	private class AsyncDelShot extends AsyncTask<String, Void, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result.length()>0) //the delete failed: the shot stays on the server
				Toast.makeText(MyShotActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String error = "";
			HttpURLConnection conn = null;
			try {
				URL u = new URL(params[0]);
				conn = (HttpURLConnection) u.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				InputStreamReader in = new InputStreamReader(
						conn.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				String inputLine = "";
				StringBuilder jsonret = new StringBuilder();
				while ((inputLine = buffer.readLine()) != null) {
					jsonret.append(inputLine);
				}
				// A response without an "err" key makes getString throw, and the catch turns that
				// into "err".
				if(!new JSONObject(jsonret.toString()).getString("err").equals("ok"))
					error = "err";
			} catch (Throwable t) {
				t.printStackTrace();
				error = "err";
			} finally {
				// The connection is closed on both the success and the failure path.
				if (conn != null) conn.disconnect();
			}
			return error;
		}

	}
	
	/**
	 * Uses the same "" or "err" contract as AsyncDelShot, applied to the profile save.
	 */
	private class AsyncModProfile extends AsyncTask<String, Void, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result.length()>0) //the profile was not saved
				Toast.makeText(MyShotActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			String error = "";
			HttpURLConnection conn = null;
			try {
				URL u = new URL(params[0]);
				conn = (HttpURLConnection) u.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				InputStreamReader in = new InputStreamReader(
						conn.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				String inputLine = "";
				StringBuilder jsonret = new StringBuilder();
				while ((inputLine = buffer.readLine()) != null) {
					jsonret.append(inputLine);
				}
				if(!new JSONObject(jsonret.toString()).getString("err").equals("ok"))
					error = "err";
	
			} catch (Throwable t) {
				t.printStackTrace();
				error = "err";
			} finally {
				if (conn != null) conn.disconnect();
			}
			return error;
		}

	}
	
	/**
	 * Fetches one JSON page in the background, turns its "as" array into rows and, for type 1, the
	 * "uinfo" object into theauthor. onPostExecute appends the rows, clears or keeps loadingMore,
	 * and refreshes the header from theauthor.
	 */
	private class AsyncListViewLoader extends AsyncTask<String, Void, String> {
		public int type = 1; //type 1- autogen ; type 2 - append
		ArrayList<OneElement> arr_loaded = new ArrayList<OneElement>(); // joins the list on the UI thread
		public AsyncListViewLoader()
		{
			super();
		}
		public AsyncListViewLoader(int thetype)
		{
			super();
			this.type = thetype;
		}
		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			// Type 1 and non-empty type 2 results clear the flag so the next scroll can load
			// again.
			MyShotActivity.this.loadingMore = type == 2 && arr_loaded.isEmpty(); //after an empty page no more are asked
			// Rows are appended even when author info is missing, before the null check below.
			adapt.arr_data.addAll(arr_loaded);
			adapt.notifyDataSetChanged();
			// theauthor is set only by a type 1 load, so null means the author part of the first
			// load failed, and each later type 2 load then shows this toast too.
			if(theauthor == null) //the author request failed
			{
				Toast.makeText(MyShotActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			
			
			RelativeLayout rl = (RelativeLayout)findViewById(R.id.myshot_head_div);
			// The server's color is applied and kept in theauthorucolor, so the profile dialog
			// opens with it.
			rl.setBackgroundColor(Color.parseColor(theauthor.ucolor));
			theauthorucolor = theauthor.ucolor;
			
			TextView tv_authorname = (TextView) findViewById(R.id.myshot_authorname);
			// The name comes from the runame intent extra, not from the author object.
			tv_authorname.setText(theauthoruname);
			
			TextView tv_likenum = (TextView) findViewById(R.id.myshot_likenum);
			tv_likenum.setText(String.valueOf(theauthor.likenum));
			
			TextView tv_shotnum = (TextView) findViewById(R.id.myshot_shotnum);
			tv_shotnum.setText(String.valueOf(theauthor.shotnum));
			
			TextView tv_udesc = (TextView) findViewById(R.id.myshot_udesc);
			// An empty description shows a prompt to write one instead.
			if(theauthor.udesc.length()<=0)
			{
				tv_udesc.setText("简介：介绍一下自己吧");
			}
			else
			{
				tv_udesc.setText(theauthor.udesc);
			}
			
			//get the heading pic
			ImageView iv = (ImageView)findViewById(R.id.myshot_headpic);
			String picurl = theauthor.rheadpic;
			iv.setTag(picurl); //tag the image url for recycle check
			// The cache is tried first, and only a miss clears the image and starts a download.
			Bitmap bp = ImagesCache.getInstance().getImageFromWarehouse(picurl);
			if(bp != null)
			{
				iv.setImageBitmap(bp);	
			}
			else
			{
				iv.setImageBitmap(null);
				new DownloadImagesTask().execute(iv);
			}
			
			LinearLayout ll = (LinearLayout)findViewById(R.id.myshot_badgelist);
			// The type check limits badge creation to type 1 loads. Type 2 loads refresh the
			// header texts again, but adding badge views again would repeat them.
			for(int c = 0;c<theauthor.arr_badge.size()&&type!=2;c++)
			{
				OneBadge ob = theauthor.arr_badge.get(c);
				ImageView bv = new ImageView(MyShotActivity.this);
				bv.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// The 26 dp size is converted to pixels, so at density 2.0 a badge is 52 px
				// square. The 5 px right margin is raw pixels.
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						26, metrics);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,width);
				lp.setMargins(0, 0, 5, 0);
				bv.setLayoutParams(lp);
				bv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The view is tagged with its badge URL like the header picture, and a cache miss
				// starts a download with it.
				bv.setTag(ob.pic);
				ll.addView(bv);
				//try to find pic
				Bitmap bep = ImagesCache.getInstance().getImageFromWarehouse(ob.pic);
				if(bep != null)
				{
					bv.setImageBitmap(bep);	
				}
				else
				{
					bv.setImageBitmap(null);
					new DownloadImagesTask().execute(bv);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
			// Any exception is logged and swallowed. Rows parsed before the failure stay in
			// arr_loaded, so a response without "uinfo" still shows its rows while theauthor stays
			// null.
			HttpURLConnection conn = null;
			try {
				URL u = new URL(params[0]);
				conn = (HttpURLConnection) u.openConnection();
				conn.setRequestMethod("GET");
				Log.i("my","start conn");
				conn.connect();
				InputStreamReader in = new InputStreamReader(
						conn.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				String inputLine = "";
				StringBuilder jsonret = new StringBuilder();
				Log.i("my","start reading");
				while ((inputLine = buffer.readLine()) != null) {
					jsonret.append(inputLine);
				}
				String JSONResp = jsonret.toString();
				Log.i("ret", JSONResp);
				Log.i("my","reading complete");
				
				JSONObject jsonObject = new JSONObject(JSONResp);
				JSONArray arr = jsonObject.getJSONArray("as");
				
				for (int index = 0; index < arr.length(); index++) {
					OneElement oetmp = OneElement.convertElement(arr
							.getJSONObject(index));
					arr_loaded.add(oetmp);
				}
				
				if(type==1) //only type 1 loads the author information
				{
					JSONObject authorObj = jsonObject.getJSONObject("uinfo");
					theauthor = OneAuthor.fillData(theauthoruid,theauthoruname,authorObj);
				}
				
			} catch (Throwable t) {
				t.printStackTrace();
				
			} finally {
				if (conn != null) conn.disconnect();
			}
			// The result is always empty, so onPostExecute judges success from arr_loaded and
			// theauthor instead.
			return "";
		}
	}

	

}
