package com.vellezo.beautyapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists comments page by page. The first page loads in onCreate, and the following ones load when
 * scrolling hits the end.
 */
public class MyCommentActivity extends ActionBarActivity {
	public ShotCommentArrayAdapter adapt;
	public ListView listview;
	public View loadMoreView;
	public int page = 0;
	boolean loadingMore = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 22 comes from commentClicked. It plays the slide-down exit when the shot
		// view closes.
		if(requestCode==22){
			overridePendingTransition(0,
					R.anim.activity_down_slide_leave);
		}
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);
		
		ActionBar actionBar = getSupportActionBar();
			    actionBar.hide();


		
		adapt = new ShotCommentArrayAdapter(this,
		new ArrayList<OneComment>());
		listview = (ListView) findViewById(R.id.mycomment_commentlistview);

		listview.setAdapter(adapt);

		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null,
				false);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int lastInScreen = firstVisibleItem + visibleItemCount;

				// True once the last visible row reaches the item count, which includes the
				// footer. The non-empty check keeps this from firing before the first page has
				// arrived. loadingMore allows only one load at a time until onPostExecute clears
				// it; after an empty page it stays set, so no further pages are asked.
				if (lastInScreen >= totalItemCount) {
					if (adapt.arr_data.size() > 0 && loadingMore == false) {
						loadingMore = true;

						Log.i("my", "load more");
						StringBuilder gourl = new StringBuilder(
								"http://www.beautyapp.example/_u/beautyapp/android/getallcomment");

						HashMap<String, String> params = new HashMap<String, String>();

						params.put("page", String.valueOf(page));

						String finalurl = NetRequestUtil.genUrl(
								gourl.toString(), params);

						// Incremented right after the URL is built, so pages run 0, 1, 2 and so
						// on. An empty page still advances the counter.
						page++;
						new AsyncListViewLoader(2).execute(finalurl);

						// Shows the loading footer while the request runs. onPostExecute removes
						// it for type 2 tasks.
						listview.addFooterView(loadMoreView);
					}
				}
			}

		});

		RelativeLayout leftback = (RelativeLayout) findViewById(R.id.topicshot_topbar_menubtn_pack);
		
		leftback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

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


		StringBuilder gourl = new StringBuilder(
				"http://www.beautyapp.example/_u/beautyapp/android/getallcomment/");

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("page", String.valueOf(page));

		String finalurl = NetRequestUtil.genUrl(gourl.toString(),
				params);

		page++;
		new AsyncListViewLoader().execute(finalurl);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void commentClicked(View v) {
		Log.i("my","comment clicked");
		// The button must sit two levels below the row RelativeLayout, whose tag holds the
		// CommentViewHolder.
		RelativeLayout row = (RelativeLayout) v.getParent().getParent();
		CommentViewHolder vh = (CommentViewHolder) row.getTag();
		OneComment oe = vh.data;
		String thexsid = oe.comment_xsid;

		Intent intent = new Intent(this, ViewShotActivity.class);

		intent.putExtra("id", thexsid);
		startActivityForResult(intent,22);
		overridePendingTransition(R.anim.activity_up_slide_enter,0);
	}

	/**
	 * thetype 1 is the first load, 2 is a scroll load. Only type 2 resets loadingMore and removes
	 * the footer. The rows are gathered off the UI thread and join the list in onPostExecute.
	 */
	private class AsyncListViewLoader extends
			AsyncTask<String, Void, String> {
		public int thetype = 1;
		ArrayList<OneComment> arr_loaded = new ArrayList<OneComment>();

		public AsyncListViewLoader() {
			super();
		}

		public AsyncListViewLoader(int thetype) {
			super();
			this.thetype = thetype;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (thetype == 2) {
				// An empty page (no more comments, or a failed load) asks for no more.
				loadingMore = arr_loaded.isEmpty();
				listview.removeFooterView(loadMoreView);
			}
			adapt.arr_data.addAll(arr_loaded);
			adapt.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(
				String... paramurl) {
			HttpURLConnection conn = null;
			try {
				URL u = new URL(paramurl[0]);
				conn = (HttpURLConnection) u
						.openConnection();
				conn.setRequestMethod("GET");

				Log.i("my", "start conn");

				conn.connect();

				InputStreamReader in = new InputStreamReader(
						conn.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				String inputLine = "";
				StringBuilder jsonret = new StringBuilder();
				Log.i("my", "start reading");
				while ((inputLine = buffer.readLine()) != null) {
					jsonret.append(inputLine);
				}
				String JSONResp = jsonret.toString();
				Log.i("ret", JSONResp);

				Log.i("my", "reading complete");

				// The response must be a JSON object with array "c". Any failure is only logged;
				// rows read before the failure still join the list, and the result is always "".
				JSONObject ret = new JSONObject(JSONResp);
				JSONArray arr = ret.getJSONArray("c");
				for (int i = 0; i < arr.length(); i++) {
					OneComment octmp = OneComment
							.convertComment(arr
									.getJSONObject(i));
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

	public void onMenuBtnClicked(View v) {
		finish();
	}
}
