/*
 * Shows a scrolling feed of shots with a topic header, fetched as JSON over HTTP GET by background
 * tasks and held in the adapter's arr_data list and dic_data map, keyed by xsid. onCreate starts
 * AsyncListViewLoader for the front page. Scrolling to the end runs AsyncFetchMore for the next
 * page number and appends items not yet seen. Pull-to-refresh runs AsyncFetchUpMore, which
 * prepends unseen items and rebuilds the header when the topic changed. The tasks share the topic
 * fields, page, loadingMore, theheader and topicchanged with the UI thread, and the request code
 * of each opened screen picks the transition played on return.
 */
package com.vellezo.beautyapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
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

/**
 * Implements the refresh listener so that a pull on the swipe container calls onRefresh.
 */
public class ListViewExampleActivity extends ActionBarActivity implements MySwipeRefreshLayout.OnRefreshListener {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 11, 12 and 22 skip the right slide. Code 22, used by shotimageClicked,
		// slides the shot screen down instead, and 12, the take-shot screen, plays nothing here.
		// Returning from the author screen (13) or any screen opened with code 1 plays the right
		// slide.
		if(requestCode != 11 && requestCode != 12 && requestCode != 22)
			overridePendingTransition(R.anim.activity_right_slide_enter, R.anim.activity_right_slide_leave);
		else if(requestCode == 22)
			overridePendingTransition(0, R.anim.activity_down_slide_leave);
		
		// A result code of 1 from the take-shot screen opens the user's own shots at once;
		// onMyshotBtnClicked does not use the view it is given, so loadMoreView only fills the
		// parameter.
		if(requestCode == 12 && resultCode == 1) {
			onMyshotBtnClicked(loadMoreView);
		}
	}

	@Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	       
	        return super.onCreateOptionsMenu(menu);
	    }

	/**
	 * The feed list; the loaders add and remove its header, and the scroll listener and tasks add
	 * and remove its footer.
	 */
	ListView listview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listviewexampleactivity);
		
		// The action bar is hidden; the screen's controls are the layout's top bar and menu views
		// wired up below.
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		
		UserInfo.getTencent(this);
		UserInfo.dogetme(this);
				
		// The activity is the refresh listener, so a pull on this container runs onRefresh and
		// AsyncFetchUpMore later stops the spinner.
		sf = (MySwipeRefreshLayout)findViewById(R.id.swipe_container);
		sf.setOnRefreshListener(this);
		
		// The adapter starts empty and is attached to the list only in
		// AsyncListViewLoader.onPostExecute, after the first items and any header are in place.
		adapt = new MyPerformanceArrayAdapter (this, new ArrayList<OneElement>());
		
		listview = (ListView)findViewById(R.id.listview);
		

		
		LayoutInflater inflater = getLayoutInflater();
		// Footer shown while a next page loads; it is inflated without a parent so it can be added
		// and removed many times.
		loadMoreView = inflater.inflate(R.layout.loadmore, null,false);

		
		StringBuilder gourl = new StringBuilder("http://www.shotsite.example/_u/beautyapp/android/frontpage/");

		HashMap<String, String> params = new HashMap<String, String>();
		// The first load sends no page parameter; paging uses the separate endpoint in onScroll.
		String finalurl = NetRequestUtil.genUrl(gourl.toString(), params);
		
		new AsyncListViewLoader().execute(finalurl); 
		
		
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
				// onScroll fires on every scroll step. With firstVisibleItem 7, visibleItemCount 5
				// and totalItemCount 12, lastInScreen is 12, so the end of the list counts as
				// reached. The totals include header and footer rows.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// The non-empty check keeps the empty list before the first load (0 >= 0) from
				// asking for a page. loadingMore stops repeated requests while one is running. It
				// is cleared only by AsyncFetchUpMore, or by AsyncFetchMore after a non-empty
				// page.
				if((lastInScreen >= totalItemCount) && adapt.arr_data.size() > 0 && !loadingMore){
					loadingMore = true;
					Log.i("my", "load more");
					

					
					StringBuilder gourl = new StringBuilder("http://www.shotsite.example/_u/beautyapp/android/frontpagepage/");
					HashMap<String, String> params = new HashMap<String, String>();
					// page is read before it is incremented, so the first scroll asks for page 1,
					// the next for page 2. A failed request still uses up its number.
					params.put("page", String.valueOf(page));
					page ++;
					String finalurl = NetRequestUtil.genUrl(gourl.toString(), params);
						
					new AsyncFetchMore().execute(finalurl);
					 
					// The footer is added after the task starts; AsyncFetchMore and
					// AsyncFetchUpMore both remove it when they finish.
					listview.addFooterView(loadMoreView);
				}
			}
		});
		
		
		// The notification service is started on every onCreate, not only on the first launch.
		Intent intent = new Intent(this, NotificationService.class);
		startService(intent);
		

		TextView menutext = (TextView)findViewById(R.id.topbar_titletext);
		// ACTION_DOWN fades the view to half opacity over 100 ms. Any other action, including
		// moves and cancels, fades it back, and only ACTION_UP runs the action. Returning true
		// consumes the gesture, so the view keeps getting its later events. The same pattern is
		// repeated for each control below.
		menutext.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					AlphaAnimation alpha=new  AlphaAnimation(1 , 0.5f);    
					alpha.setDuration(100);
					alpha.setFillAfter(true);  // Tell it to persist after the animation ends    
					v.startAnimation(alpha); 
					
				} else {
					AlphaAnimation alpha=new  AlphaAnimation(0.5f , 1);    
					alpha.setDuration(100);
					alpha.setFillAfter(true);  // Tell it to persist after the animation ends    
					v.startAnimation(alpha);  
					
					if(event.getAction() == MotionEvent.ACTION_UP)
						onMenuBtnClicked(v);
				}
				return true;
			}
		});
		
		// The menu button toggles the same menu panel as the title text.
		RelativeLayout menu = (RelativeLayout)findViewById(R.id.topbar_menubtn_pack);
		menu.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					AlphaAnimation alpha=new  AlphaAnimation(1 , 0.5f);    
					alpha.setDuration(100);
					alpha.setFillAfter(true);  // Tell it to persist after the animation ends    
					v.startAnimation(alpha); 
					
				} else {
					AlphaAnimation alpha=new  AlphaAnimation(0.5f , 1);    
					alpha.setDuration(100);
					alpha.setFillAfter(true);  // Tell it to persist after the animation ends    
					v.startAnimation(alpha);  
					
					if(event.getAction() == MotionEvent.ACTION_UP)
						onMenuBtnClicked(v);
				}
				return true;
			}
		});
		
		// The take-shot button opens the camera screen with request code 12.
		RelativeLayout takeshotbtn = (RelativeLayout)findViewById(R.id.topbar_takeshotbtn_pack);
		takeshotbtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					AlphaAnimation alpha=new  AlphaAnimation(1 , 0.5f);    
					alpha.setDuration(100);
					alpha.setFillAfter(true);  // Tell it to persist after the animation ends    
					v.startAnimation(alpha); 
					
				} else {
					AlphaAnimation alpha=new  AlphaAnimation(0.5f , 1);    
					alpha.setDuration(100);
					alpha.setFillAfter(true);  // Tell it to persist after the animation ends    
					v.startAnimation(alpha);  
					
					if(event.getAction() == MotionEvent.ACTION_UP)
						onTakeshotBtnClicked(v);
				}
				return true;
			}
		});
		
		
		// Opens the user's own shots.
		RelativeLayout myshotbtn = (RelativeLayout)findViewById(R.id.topbar_myshotbtn_pack);
		myshotbtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					AlphaAnimation alpha=new  AlphaAnimation(1 , 0.5f);    
					alpha.setDuration(100);
					alpha.setFillAfter(true);  // Tell it to persist after the animation ends    
					v.startAnimation(alpha); 
					
				} else {
					AlphaAnimation alpha=new  AlphaAnimation(0.5f , 1);    
					alpha.setDuration(100);
					alpha.setFillAfter(true);  // Tell it to persist after the animation ends    
					v.startAnimation(alpha);  
					
					if(event.getAction() == MotionEvent.ACTION_UP)
						onMyshotBtnClicked(v);
				}
				return true;
			}
		});
		
		

		
				
		// Menu items open their screen and then call onMenuBtnClicked again, which hides the panel
		// that was open when they were tapped.
		TextView shottopicitem = (TextView)findViewById(R.id.menubar_shottopic);
		shottopicitem.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					AlphaAnimation alpha=new  AlphaAnimation(1 , 0.5f);    
					alpha.setDuration(100);
					alpha.setFillAfter(true);  // Tell it to persist after the animation ends    
					v.startAnimation(alpha); 
					
				} else {
					AlphaAnimation alpha=new  AlphaAnimation(0.5f , 1);    
					alpha.setDuration(100);
					alpha.setFillAfter(true);  // Tell it to persist after the animation ends    
					v.startAnimation(alpha);  
					
					if(event.getAction() == MotionEvent.ACTION_UP)
						onShotTopicClicked(v);
				}
				return true;
			}
		});
		
		TextView loginitem = (TextView)findViewById(R.id.menubar_login);
		loginitem.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					AlphaAnimation alpha=new  AlphaAnimation(1 , 0.5f);    
					alpha.setDuration(100);
					alpha.setFillAfter(true);  // Tell it to persist after the animation ends    
					v.startAnimation(alpha); 
					
				} else {
					AlphaAnimation alpha=new  AlphaAnimation(0.5f , 1);    
					alpha.setDuration(100);
					alpha.setFillAfter(true);  // Tell it to persist after the animation ends    
					v.startAnimation(alpha);  
					
					if(event.getAction() == MotionEvent.ACTION_UP)
						onLoginClicked(v);
				}
				return true;
			}
		});
		
		TextView commentitem = (TextView)findViewById(R.id.menubar_comment);
		commentitem.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					AlphaAnimation alpha=new  AlphaAnimation(1 , 0.5f);    
					alpha.setDuration(100);
					alpha.setFillAfter(true);  // Tell it to persist after the animation ends    
					v.startAnimation(alpha); 
					
				} else {
					AlphaAnimation alpha=new  AlphaAnimation(0.5f , 1);    
					alpha.setDuration(100);
					alpha.setFillAfter(true);  // Tell it to persist after the animation ends    
					v.startAnimation(alpha);  
					
					if(event.getAction() == MotionEvent.ACTION_UP)
						onCommentClicked(v);
				}
				return true;
			}
		});
		
		TextView boxitem = (TextView)findViewById(R.id.menubar_box);
		boxitem.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					AlphaAnimation alpha=new  AlphaAnimation(1 , 0.5f);    
					alpha.setDuration(100);
					alpha.setFillAfter(true);  // Tell it to persist after the animation ends    
					v.startAnimation(alpha); 
					
				} else {
					AlphaAnimation alpha=new  AlphaAnimation(0.5f , 1);    
					alpha.setDuration(100);
					alpha.setFillAfter(true);  // Tell it to persist after the animation ends    
					v.startAnimation(alpha);  
					
					if(event.getAction() == MotionEvent.ACTION_UP)
						onBoxClicked(v);
				}
				return true;
			}
		});
		
		
		
		
		
	}
	
	public void onTopBarClicked(View v) {

	}
	
	boolean loadingMore = false;
	String bottomid = "";
	String upid = "";
	
	public View loadMoreView;
	public MyPerformanceArrayAdapter adapt;
	public MySwipeRefreshLayout sf;
	
	/**
	 * Loads the front page once, behind a progress dialog. It fills the adapter and the topic
	 * fields in the background. On the UI thread it builds the header, attaches the adapter and
	 * passes the parsed response to the update check.
	 */
	private class AsyncListViewLoader extends AsyncTask<String, Void, String> {
		/**
		 * The dialog is created with the task, so the task must be constructed on the UI thread
		 * inside the running activity.
		 */
		private final ProgressDialog dialog = new ProgressDialog(ListViewExampleActivity.this);
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			
			// A header is built only when the response gave a topic title (type 1) or a single
			// picture URL (type 2); otherwise the list has no header and theheader stays null.
			if(topic_title.length()>0 || onepicurl.length()>0 ) {
			
				LayoutInflater inflater = getLayoutInflater();
				// Inflating with the list as parent gives the header list layout params, and false
				// keeps it from being attached twice.
				ViewGroup header = (ViewGroup)inflater.inflate(R.layout.home_head, listview, false);
				
			
				if(topic_type.equals("1")){
					TextView title = (TextView)header.findViewById(R.id.homehead_title);
								
					title.setText(topic_title);
					
										
					ArrayList<ImageView> pva = new ArrayList<ImageView>();
					pva.add((ImageView)header.findViewById(R.id.homehead_pic1));
					pva.add((ImageView)header.findViewById(R.id.homehead_pic2));
					pva.add((ImageView)header.findViewById(R.id.homehead_pic3));
					// Topic type 1 fills exactly three picture views from the first three entries
					// of arr_topic_pic.
					for(int cc=0;cc<pva.size();cc++) {
						ImageView tmp = pva.get(cc);
						String picurl = arr_topic_pic.get(cc);
						// The URL is stored as the view's tag so the download task is given the
						// view together with its URL.
						tmp.setTag(picurl);
						Bitmap bp = ImagesCache.getInstance().getImageFromWarehouse(picurl);
						if( bp != null) {
							tmp.setImageBitmap(bp);
						} else {
							// A cache miss clears the image first and then starts a download for
							// this view.
							tmp.setImageBitmap(null);
							new DownloadImagesTask().execute(tmp);
						}
					}

					LinearLayout shottopicdiv =(LinearLayout)header.findViewById(R.id.homehead_shottopic);
					shottopicdiv.setVisibility(View.VISIBLE);
					
					ImageView onetopiciv = (ImageView)header.findViewById(R.id.homehead_onepiciv);
					// Type 1 shows the three-picture block and title. The single picture is made
					// invisible, so it still takes up its space; AsyncFetchUpMore uses GONE
					// instead.
					onetopiciv.setVisibility(View.INVISIBLE);
					
					View titlebg = header.findViewById(R.id.homehead_titlebg);
					title.setVisibility(View.VISIBLE);
					titlebg.setVisibility(View.VISIBLE);
					
				}else if(topic_type.equals("2")) {
					ImageView onetopiciv = (ImageView)header.findViewById(R.id.homehead_onepiciv);
					
					onetopiciv.setTag(onepicurl);
					Bitmap bp = ImagesCache.getInstance().getImageFromWarehouse(onepicurl);
					if( bp != null) {
						onetopiciv.setImageBitmap(bp);
					} else {
						onetopiciv.setImageBitmap(null);
						new DownloadImagesTask().execute(onetopiciv);
					}
					
					LinearLayout shottopicdiv =(LinearLayout)header.findViewById(R.id.homehead_shottopic);
					shottopicdiv.setVisibility(View.GONE);
					
					
					onetopiciv.setVisibility(View.VISIBLE);
					
					TextView title = (TextView)header.findViewById(R.id.homehead_title);
					View titlebg = header.findViewById(R.id.homehead_titlebg);
					title.setVisibility(View.GONE);
					titlebg.setVisibility(View.GONE);
					
				}

			
				
				// The header is added before setAdapter, which older ListView versions require.
				// theheader keeps it so a refresh can change and re-add the same view.
				listview.addHeaderView(header);
				
				theheader = header;
			}
			
			// The adapter is attached even when loading failed, so the list and later refreshes
			// still work on whatever items arrived.
			listview.setAdapter(adapt);
			adapt.notifyDataSetChanged();
			if(thejo == null) // the feed could not be loaded
				Toast.makeText(ListViewExampleActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			
			// The update check gets the whole front-page response, which is null when nothing
			// could be parsed.
			UpdateManager um=new UpdateManager(ListViewExampleActivity.this);
			um.checkUpdateInfo(thejo);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("努力加载中...");
			dialog.show();
		}

		
		/**
		 * Set on a background thread as soon as the response parses, before any key is read. So a
		 * response that is valid JSON but lacks "fs" or "topic" still gives a non-null value and
		 * no toast.
		 */
		public JSONObject thejo;
		
		@Override
		protected String doInBackground(String... params) {
			
			HttpURLConnection conn = null;
			try {
				URL u = new URL(params[0]);
				conn = (HttpURLConnection)u.openConnection();
				conn.setRequestMethod("GET");
				Log.i("my", "start conn");
				conn.connect();
				
				InputStreamReader in = new InputStreamReader(conn.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				String inputLine = "";
				StringBuilder jsonret = new StringBuilder();
				Log.i("my", "start reading");
		        // readLine drops line breaks, so the lines are joined into one string before JSON
		        // parsing.
		        while ((inputLine = buffer.readLine()) != null) {
		            jsonret.append(inputLine);
		        }
		        
		        String JSONResp = jsonret.toString();
		        
		        Log.i("ret",JSONResp);
		        Log.i("my", "reading complete");
		        
		        
		        JSONObject jsonObject = new JSONObject(JSONResp);
		        thejo = jsonObject;
		        JSONArray arr = jsonObject.getJSONArray("fs");

		        // Items go straight into the adapter's list and map from this background thread;
		        // the list only redraws after notifyDataSetChanged in onPostExecute.
		        for (int index = 0; index < arr.length(); index++) {
		        	OneElement oetmp = OneElement.convertElement(arr.getJSONObject(index));
		        	adapt.arr_data.add(oetmp);
		        	adapt.dic_data.put(oetmp.xsid, oetmp);
		        }
		        
		        JSONObject topicobj = jsonObject.getJSONObject("topic");
		        
		        // Without a "type" key the previous topic_type is kept, which on the first load is
		        // the default "1".
		        if(topicobj.has("type")) {
		        	topic_type = topicobj.getString("type");
		        }
		        	
		        if(topic_type.equals("1")) {

		        	topic_id = topicobj.getString("id");
		        	topic_title = topicobj.getString("title");
		        	
			        JSONArray topicarr = topicobj.getJSONArray("xs");
			        
			        for(int cc=0;cc<topicarr.length();cc++) {
				        JSONObject os = topicarr.getJSONObject(cc);
				        
				        
				        // Only the "xs_middlepic" URL of each topic entry is kept, in order, for
				        // the three header pictures.
				        arr_topic_pic.add(os.getString("xs_middlepic"));			        	
			        }
		        }else if(topic_type.equals("2")) {
		        	onepicurl = topicobj.getString("onepicurl");
		        	onepicgoto = topicobj.getString("onepicgoto");
		        }
		        

			}catch(Throwable t){
				// Any failure, such as a network error or a missing key, is only printed. Items
				// and topic fields set before it stay, and the result is the empty string either
				// way, so onPostExecute works from the fields alone.
				t.printStackTrace();
			} finally {
				if (conn != null) conn.disconnect();
			}
			return "";
		}		
	}
	
	public float lastY;
	
	
	
	public ViewGroup theheader;

	
	/**
	 * Next page number for the scroll loader, starting at 1 and raised once per request.
	 */
	int page = 1;
	/**
	 * Topic fields are written by the loaders in the background and read on the UI thread. Type
	 * "1" uses topic_id, topic_title and arr_topic_pic; type "2" uses onepicurl and onepicgoto.
	 */
	public String topic_type = "1";
	public String topic_id = "";
	public String topic_title = "";
	public ArrayList<String> arr_topic_pic = new ArrayList<String>();
	public String onepicurl = "";
	public String onepicgoto = "";
	

	/**
	 * Likes a video row without a LikeCache check. The tapped view's grandparent is the row whose
	 * tag holds the ViewHolder.
	 */
	public void videocoverviewClicked(View v) {
		
		RelativeLayout row = (RelativeLayout)v.getParent().getParent();
		
		ViewHolder vh = (ViewHolder)row.getTag();
		OneElement oe = vh.data;
		
		Log.i("my", oe.authorname);

				
		// The count is raised on the first item in arr_data whose xsid matches, then the list is
		// redrawn to show it.
		for(int i=0;i<adapt.arr_data.size();i++) {
			OneElement data = adapt.arr_data.get(i);
			if(data.xsid == oe.xsid) {
				data.likenum ++;
				break;
			}
		}
		adapt.notifyDataSetChanged();	
		
		ImageView likebtn = (ImageView)((RelativeLayout)v.getParent()).findViewById(R.id.likebtn);
		
		
		
		// Scales the like button from 130% back to full size over 300 ms, pivoting on its top-left
		// corner. fillAfter keeps the end state.
		ScaleAnimation scaleDown = new ScaleAnimation(1.3f,1, 1.3f, 1);
		scaleDown.setDuration(300);
		scaleDown.setFillAfter(true);
		
		likebtn.startAnimation(scaleDown);
			
		oe.postvideolike();
	}
	
	
	/**
	 * Same steps as videocoverviewClicked, but for pictures, and posted with postlike.
	 */
	public void coverviewClicked(View v) {
		
		RelativeLayout row = (RelativeLayout)v.getParent().getParent();
		
		ViewHolder vh = (ViewHolder)row.getTag();
		OneElement oe = vh.data;
		
		Log.i("my", oe.authorname);
		
		// When LikeCache refuses, the tap does nothing: no count change, no animation and no
		// request.
		if(LikeCache.canLike(oe.xsid) == false)
			return;
		
				
		for(int i=0;i<adapt.arr_data.size();i++) {
			OneElement data = adapt.arr_data.get(i);
			if(data.xsid == oe.xsid) {
				data.likenum ++;
				break;
			}
		}
		adapt.notifyDataSetChanged();
		
		ImageView likebtn = (ImageView)((RelativeLayout)v.getParent()).findViewById(R.id.likebtn);
		
		
		
		ScaleAnimation scaleDown = new ScaleAnimation(1.3f,1, 1.3f, 1);
		scaleDown.setDuration(300);
		scaleDown.setFillAfter(true);
		
		likebtn.startAnimation(scaleDown);
			
		oe.postlike();
	}
	
	
	public void videoimageClicked(View v) {
		
		// Here the tapped image sits directly in the row, one level less deep than in the cover
		// handlers.
		RelativeLayout row = (RelativeLayout)v.getParent();
		ViewHolder vh = (ViewHolder)row.getTag();
		OneElement oe = vh.data;
		
		Intent i = new Intent(this, WebViewActivity.class);
		StringBuilder gourl = new StringBuilder(oe.vurl);
		HashMap<String, String> params = new HashMap<String, String>();
		String finalurl = NetRequestUtil.genUrl(gourl.toString(), params);
		
		i.putExtra("url", finalurl);
		
		// Request code 1 makes onActivityResult play the right slide on return.
		startActivityForResult(i, 1);
		overridePendingTransition(R.anim.activity_left_slide_enter, R.anim.activity_left_slide_leave);
	}
	
	
	public void shotimageClicked(View v) {
		Log.i("my", "shotimage clicked");
		
		RelativeLayout row = (RelativeLayout)v.getParent();
		ViewHolder vh = (ViewHolder)row.getTag();
		OneElement oe = vh.data;
		
		Intent intent = new Intent(this, ViewShotActivity.class);
		// The whole item is passed to the shot viewer as an extra; putExtra accepts it, so
		// OneElement is Serializable or Parcelable.
		intent.putExtra("shotinfo", oe);
		// Code 22 pairs with the upward slide here and makes onActivityResult slide down on
		// return.
		startActivityForResult(intent, 22);
		
        overridePendingTransition(R.anim.activity_up_slide_enter, R.anim.activity_up_slide_leave);
	}
	
	
	public void onOneAuthorClicked(View v) {
		Log.i("my", "oneauthor clicked");
		
		// The author view is three levels below the row that carries the ViewHolder.
		RelativeLayout row = (RelativeLayout)v.getParent().getParent().getParent();
		ViewHolder vh = (ViewHolder)row.getTag();
		OneElement oe = vh.data;
		
		Intent intent = new Intent(this, AuthorActivity.class);
		intent.putExtra("ruid", oe.authoruid);
		intent.putExtra("runame", oe.authorname);
		startActivityForResult(intent, 13);
		
        overridePendingTransition(R.anim.activity_left_slide_enter, R.anim.activity_left_slide_leave);
	}
	
	
	public void onTopicClicked(View v) {
		
		
        // Type 1 opens the topic's shot list; type 2 opens onepicgoto in the web view. Any other
        // type does nothing.
        if(topic_type.equals("1")) {
    		Intent i = new Intent(this, TopicShotActivity.class);
    		i.putExtra("topicid", topic_id);
    		i.putExtra("topicname", topic_title);
    		startActivityForResult(i, 1);
    		overridePendingTransition(R.anim.activity_left_slide_enter, R.anim.activity_left_slide_leave);
        }else if(topic_type.equals("2")) {
			Intent i = new Intent(this, WebViewActivity.class);
			StringBuilder gourl = new StringBuilder(onepicgoto);
			HashMap<String, String> params = new HashMap<String, String>();
			String finalurl = NetRequestUtil.genUrl(gourl.toString(), params);
			
			i.putExtra("url", finalurl);
			
			startActivityForResult(i, 1);
			overridePendingTransition(R.anim.activity_left_slide_enter, R.anim.activity_left_slide_leave);
        }
	}
	
	
	public void onMenuBtnClicked(View v){
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.menudiv);

		// Toggles the menu panel. Any state other than INVISIBLE, including GONE, becomes
		// INVISIBLE, so a panel that starts GONE needs two taps to appear.
		if(rl.getVisibility() == View.INVISIBLE) {
			rl.setVisibility(View.VISIBLE);
		}else {
			rl.setVisibility(View.INVISIBLE);
		}

	}

	public void onMyshotBtnClicked(View v) {
        Intent i_myshot = new Intent(this, MyShotActivity.class);
        // Identity comes from UserInfo's static fields, filled by the UserInfo calls in onCreate.
        i_myshot.putExtra("ruid", UserInfo.ruid);
        i_myshot.putExtra("runame", UserInfo.runame);
        startActivityForResult(i_myshot, 1);
        overridePendingTransition(R.anim.activity_left_slide_enter, R.anim.activity_left_slide_leave);
	}
	
	public void onTakeshotBtnClicked(View v) {
        Intent i = new Intent(this, TakeShot.class);
        // Code 12 opens the camera screen without a transition. On return onActivityResult plays
        // none, and a result of 1 goes on to the user's shots.
        startActivityForResult(i, 12);
	}
	
	
	public void onShotTopicClicked(View v) {
		Intent i = new Intent(this, TopicListArray.class);
		startActivityForResult(i, 1);
		overridePendingTransition(R.anim.activity_left_slide_enter, R.anim.activity_left_slide_leave);
		onMenuBtnClicked(v);
	}
	
	public void onLoginClicked(View v) {
		Intent i = new Intent(this, LoginActivity.class);
		startActivityForResult(i, 1);
		overridePendingTransition(R.anim.activity_left_slide_enter, R.anim.activity_left_slide_leave);
		onMenuBtnClicked(v);
	}
	
	public void onBoxClicked(View v) {
		Intent i = new Intent(this, WebViewActivity.class);
		StringBuilder gourl = new StringBuilder("http://shotsite.example/box/");
		HashMap<String, String> params = new HashMap<String, String>();
		String finalurl = NetRequestUtil.genUrl(gourl.toString(), params);
		
		i.putExtra("url", finalurl);
		
		startActivityForResult(i, 1);
		overridePendingTransition(R.anim.activity_left_slide_enter, R.anim.activity_left_slide_leave);
		
		onMenuBtnClicked(v);
	}
	
	
	public void onCommentClicked(View v) {
        Intent i = new Intent(this, MyCommentActivity.class);
        startActivityForResult(i, 1);
        overridePendingTransition(R.anim.activity_left_slide_enter, R.anim.activity_left_slide_leave);
        onMenuBtnClicked(v);
	}
	
	public void onwholemenuclicked(View v) {
		onMenuBtnClicked(v);
	}
	

	
	/**
	 * Runs on pull-to-refresh: it fetches the front page again and keeps only items whose xsid is
	 * not yet in dic_data. It also compares the new topic with the old one and, on the UI thread,
	 * prepends the new items and rebuilds the header if the topic changed.
	 */
	private class AsyncFetchUpMore extends AsyncTask<String, Void, String> {
		ArrayList<OneElement> arr_new = new ArrayList<OneElement>(); // joins the top of the list on the UI thread
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// addAll at index 0 puts new items above the old ones in the order the server sent
			// them.
			adapt.arr_data.addAll(0, arr_new);
			for(OneElement oetmp : arr_new) {
				adapt.dic_data.put(oetmp.xsid, oetmp);
			}
			// Clears the paging flag and footer, so scroll loading resumes even after
			// AsyncFetchMore stopped it on an empty page.
			loadingMore = false;
			listview.removeFooterView(loadMoreView);
			sf.setRefreshing(false);
			TextView refreshing =(TextView) findViewById(R.id.refreshing);
			refreshing.setVisibility(View.INVISIBLE);
			
			// "0" covers both no new items and a failed request; either way the no-more notice
			// shows for 1000 ms and is then hidden again.
			if(result.equals("0")) {
				Log.i("my","result 0");
				final TextView nomoreup = (TextView) findViewById(R.id.nomoreup);
				nomoreup.setVisibility(View.VISIBLE);
				nomoreup.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						nomoreup.setVisibility(View.INVISIBLE);
					}
				},1000);
			}
			
			adapt.notifyDataSetChanged();

			// topicchanged is cleared only when there is a topic to show, so a change with no
			// title or picture stays flagged until a later refresh.
			if(topicchanged && (topic_title.length()>0 || onepicurl.length()>0)) {
				Log.i("my","changed");
				topicchanged = false ;
				
				ViewGroup header = theheader;
				if(header == null) { // the first load had no topic
					header = (ViewGroup)getLayoutInflater().inflate(R.layout.home_head, listview, false);
					theheader = header;
				}
				// The header is removed if present and re-added after its content changes; when it
				// was just inflated there is nothing to remove.
				listview.removeHeaderView(header);
			
				if(topic_type.equals("1")) {
					TextView title = (TextView)header.findViewById(R.id.homehead_title);
								
					title.setText(topic_title);
					
										
					ArrayList<ImageView> pva = new ArrayList<ImageView>();
					pva.add((ImageView)header.findViewById(R.id.homehead_pic1));
					pva.add((ImageView)header.findViewById(R.id.homehead_pic2));
					pva.add((ImageView)header.findViewById(R.id.homehead_pic3));
					for(int cc=0;cc<pva.size();cc++) {
						ImageView tmp = pva.get(cc);
						String picurl = arr_topic_pic.get(cc);
						tmp.setTag(picurl);
						Bitmap bp = ImagesCache.getInstance().getImageFromWarehouse(picurl);
						if( bp != null) {
							tmp.setImageBitmap(bp);
						} else {
							tmp.setImageBitmap(null);
							new DownloadImagesTask().execute(tmp);
						}
					}

					LinearLayout shottopicdiv =(LinearLayout)header.findViewById(R.id.homehead_shottopic);
					shottopicdiv.setVisibility(View.VISIBLE);
					
					ImageView onetopiciv = (ImageView)header.findViewById(R.id.homehead_onepiciv);
					// Unlike the first load, type 1 hides the single picture with GONE, freeing
					// its space.
					onetopiciv.setVisibility(View.GONE);
					View titlebg = header.findViewById(R.id.homehead_titlebg);
					title.setVisibility(View.VISIBLE);
					titlebg.setVisibility(View.VISIBLE);
					
				}else if(topic_type.equals("2")) {
					ImageView onetopiciv = (ImageView)header.findViewById(R.id.homehead_onepiciv);
					
					onetopiciv.setTag(onepicurl);
					Bitmap bp = ImagesCache.getInstance().getImageFromWarehouse(onepicurl);
					if( bp != null) {
						onetopiciv.setImageBitmap(bp);
					} else {
						onetopiciv.setImageBitmap(null);
						new DownloadImagesTask().execute(onetopiciv);
					}
					
					LinearLayout shottopicdiv =(LinearLayout)header.findViewById(R.id.homehead_shottopic);
					shottopicdiv.setVisibility(View.GONE);
					
					
					onetopiciv.setVisibility(View.VISIBLE);
					
					TextView title = (TextView)header.findViewById(R.id.homehead_title);
					View titlebg = header.findViewById(R.id.homehead_titlebg);
					title.setVisibility(View.GONE);
					titlebg.setVisibility(View.GONE);
					
				}

			
				
				listview.addHeaderView(header);
			}
			
		}
		
		@Override
		protected void onPreExecute() {
			// The refreshing label is shown before the request and hidden in onPostExecute.
			TextView refreshing =(TextView) findViewById(R.id.refreshing);
			refreshing.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		
		@Override
		protected String doInBackground(String... params) {
			
			HttpURLConnection conn = null;
			try {
				URL u = new URL(params[0]);
				conn = (HttpURLConnection)u.openConnection();
				conn.setRequestMethod("GET");
				Log.i("my", "start conn");
				conn.connect();
				InputStreamReader in = new InputStreamReader(conn.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				String inputLine = "";
				StringBuilder jsonret = new StringBuilder();
				Log.i("my", "start reading");
		        while ((inputLine = buffer.readLine()) != null) {
		            jsonret.append(inputLine);
		        }
		        
		        String JSONResp = jsonret.toString();
		       
		        Log.i("ret",JSONResp);
		        Log.i("my", "reading complete");
		        
		        
		        JSONObject ret = new JSONObject(JSONResp);
		        JSONArray arr = ret.getJSONArray("fs");
		        
		        
		        
		        // more counts only items whose xsid is not yet in dic_data. With 20 items of which
		        // 17 are known, 3 are kept and "3" is returned.
		        int more = 0;
		        for(int index=0;index<arr.length();index++) {
		        	JSONObject otmp = arr.getJSONObject(index);
		        	
		        	OneElement oetmp = OneElement.convertElement(otmp);
		        	if(adapt.dic_data.containsKey(oetmp.xsid) == false) {
		        		
		        		arr_new.add(oetmp);
		        		more++;
		        	}
		        }
		        
		        JSONObject topicobj = ret.getJSONObject("topic");
		        
		        
		        // A missing "type" now resets to "1", unlike the first load, which keeps the old
		        // value.
		        String oldtopictype  = topic_type;
        		if(topicobj.has("type")) {
        			topic_type = topicobj.getString("type");
        		}else {
        			topic_type = "1";
        		}

        		// topicchanged is raised by a type change, by a new topic id for type 1 or by a
        		// new picture URL for type 2. A new title or new pictures under the same id do not
        		// raise it.
        		if(oldtopictype.equals(topic_type) == false) {
        			topicchanged = true;
        		}
        	
		        if(topic_type.equals("1")) {
		        	// Each type clears the other type's fields, so the header condition in
		        	// onPostExecute sees only the current type.
		        	onepicurl = "";
		        	onepicgoto = "";
		        	String oldtopicid = topic_id;
		        	topic_id = topicobj.getString("id");
		        	
		        	if(oldtopicid.equals(topic_id) == false) {
		        		topicchanged = true ;
		        	}
		        	
		        	topic_title = topicobj.getString("title");
		        	
			        JSONArray topicarr = topicobj.getJSONArray("xs");
			        // The old topic pictures are cleared before the new list is read, so the list
			        // always holds the latest topic only.
			        arr_topic_pic.clear();
			        for(int cc=0;cc<topicarr.length();cc++) {
				        JSONObject os = topicarr.getJSONObject(cc);
				        
				        
				        arr_topic_pic.add(os.getString("xs_middlepic"));			        	
			        }
		        }else if(topic_type.equals("2")) {
		        	topic_title = "";
		        	topic_id="";
		        	arr_topic_pic.clear();
		        	String oldonepicurl = onepicurl;
		        	onepicurl = topicobj.getString("onepicurl");
		        	onepicgoto = topicobj.getString("onepicgoto");
		        	
		        	if(oldonepicurl.equals(onepicurl) == false) {
		        		topicchanged = true ;
		        	}

		        }
		        
		        
		        return String.valueOf(more);

			}catch(Throwable t){
				t.printStackTrace();
			} finally {
				if (conn != null) conn.disconnect();
			}
			// Any exception gives "0", while topic fields and arr_new entries set before it stay
			// and are still applied in onPostExecute.
			return "0";
		}
	}
	
	
	
	private class AsyncLikeVideo extends AsyncTask<String, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		
		@Override
		protected Void doInBackground(String... params) {

			
			HttpURLConnection conn = null;
			try {
				URL u = new URL(params[0]);
				conn = (HttpURLConnection)u.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				InputStreamReader in = new InputStreamReader(conn.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				String inputLine = "";
				StringBuilder jsonret = new StringBuilder();
		        while ((inputLine = buffer.readLine()) != null) {
		            jsonret.append(inputLine);
		        }
		        Log.i("my","like complete");
		        
			}catch(Throwable t){
				t.printStackTrace();
			} finally {
				if (conn != null) conn.disconnect();
			}
			return null;
		}
	}
	
	
	/**
	 * Fetches one next page from the paging endpoint, whose body is a bare JSON array, not the
	 * front page's object with "fs". It appends the items whose xsid is not yet known.
	 */
	private class AsyncFetchMore extends AsyncTask<String, Void, ArrayList<OneElement>> {
		@Override
		protected void onPostExecute(ArrayList<OneElement> result) {
			super.onPostExecute(result);
			loadingMore = result == null || result.isEmpty(); // after an empty page no more are asked
			listview.removeFooterView(loadMoreView);
			// The null check lets a failed request, which returns null, pass through with nothing
			// added.
			for(int index=0;result!=null&&index<result.size();index++) {
				OneElement oetmp = result.get(index);
				// Items already in dic_data are skipped, so a page overlapping items from a
				// refresh adds no duplicates.
				if(adapt.dic_data != null && adapt.dic_data.containsKey(oetmp.xsid)) {
					
				} else {
					adapt.arr_data.add(oetmp);
					adapt.dic_data.put(oetmp.xsid,oetmp);
				}
			}
			adapt.notifyDataSetChanged();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		
		@Override
		protected ArrayList<OneElement> doInBackground(String... params) {
			ArrayList<OneElement> result = new ArrayList<OneElement>();
			HttpURLConnection conn = null;
			try {
				URL u = new URL(params[0]);
				conn = (HttpURLConnection)u.openConnection();
				conn.setRequestMethod("GET");
				Log.i("my", "start conn");
				conn.connect();
				InputStreamReader in = new InputStreamReader(conn.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				String inputLine = "";
				StringBuilder jsonret = new StringBuilder();
				Log.i("my", "start reading");
		        while ((inputLine = buffer.readLine()) != null) {
		            jsonret.append(inputLine);
		        }
		        
		        String JSONResp = jsonret.toString();
		       
		        Log.i("ret",JSONResp);
		        Log.i("my", "reading complete");
		        
		        
		        JSONArray arr = new JSONArray(JSONResp);
		        for(int index=0;index<arr.length();index++) {
		        	JSONObject otmp = arr.getJSONObject(index);
		        	
		        	OneElement oetmp = OneElement.convertElement(otmp);
		        	result.add(oetmp);
		        }
		        return result;
			}catch(Throwable t){
				t.printStackTrace();
			} finally {
				if (conn != null) conn.disconnect();
			}
			// null, not an empty list, marks a failed request; onPostExecute treats both the same.
			return null;
		}
	}

	@Override
	public void onRefresh() {
		StringBuilder gourl = new StringBuilder("http://www.shotsite.example/_u/beautyapp/android/frontpage/");

		HashMap<String, String> params = new HashMap<String, String>();


		String finalurl = NetRequestUtil.genUrl(gourl.toString(), params);
			new AsyncFetchUpMore().execute(finalurl); 
		
		
	}
	
	/**
	 * Set on the refresh task's background thread and read and cleared in its onPostExecute.
	 */
	public boolean topicchanged = false;
}
