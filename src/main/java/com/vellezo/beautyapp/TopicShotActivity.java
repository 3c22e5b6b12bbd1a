/*
 * Shows the shots of one topic, named by the extras topicid and topicname, and handles taps on the
 * rows. onCreate starts AsyncListViewLoader, which parses the "ts" array off the main thread and
 * then appends the shots to the adapter on it. Each click handler climbs from the tapped view to
 * its row and reads the OneElement in the row's ViewHolder. It then records a like, opens
 * ViewShotActivity or opens AuthorActivity. onActivityResult picks the return animation by request
 * code.
 */
package com.vellezo.beautyapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shots of one topic (extras topicid, topicname).
 */
public class TopicShotActivity extends ActionBarActivity {
	public ListView listview;
	public MyPerformanceArrayAdapter adapt;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 22 is the code shotimageClicked uses, so returning from a shot slides down; any other
		// return slides right.
		if (requestCode != 22) {
			overridePendingTransition(R.anim.activity_right_slide_enter, R.anim.activity_right_slide_leave);
		} else {
			overridePendingTransition(0, R.anim.activity_down_slide_leave);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_shot);
		getSupportActionBar().hide();

		Bundle b = getIntent().getExtras();
		String topicid = b.getString("topicid");
		((TextView) findViewById(R.id.topicshot_title)).setText(b.getString("topicname"));
		findViewById(R.id.topicshot_topbar_menubtn_pack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapt = new MyPerformanceArrayAdapter(this, new ArrayList<OneElement>());
		listview = (ListView) findViewById(R.id.topicshot_listview);
		listview.setAdapter(adapt);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("topicid", topicid);
		new AsyncListViewLoader().execute(NetRequestUtil.genUrl(
				"http://www.shotsite.example/_u/beautyapp/android/gettopicshot/", params));
	}

	public void coverviewClicked(View v) {
		// The cover view sits two levels below the row RelativeLayout, whose tag is the
		// ViewHolder.
		RelativeLayout row = (RelativeLayout) v.getParent().getParent();
		OneElement oe = ((ViewHolder) row.getTag()).data;
		// Runs only when LikeCache allows a like for this shot. The count is raised and redrawn
		// before the request is sent, so the list doesn't wait on the network.
		if (LikeCache.canLike(oe.xsid)) {
			oe.likenum++;
			adapt.notifyDataSetChanged();
			oe.postlike();
		}
	}

	public void shotimageClicked(View v) {
		RelativeLayout row = (RelativeLayout) v.getParent();
		Intent intent = new Intent(this, ViewShotActivity.class);
		// OneElement is Serializable, which lets it travel as an extra.
		intent.putExtra("shotinfo", ((ViewHolder) row.getTag()).data);
		startActivityForResult(intent, 22);
		overridePendingTransition(R.anim.activity_up_slide_enter, R.anim.activity_up_slide_leave);
	}

	public void onOneAuthorClicked(View v) {
		// The author view sits three levels below the row.
		RelativeLayout row = (RelativeLayout) v.getParent().getParent().getParent();
		OneElement oe = ((ViewHolder) row.getTag()).data;
		Intent intent = new Intent(this, AuthorActivity.class);
		intent.putExtra("ruid", oe.authoruid);
		intent.putExtra("runame", oe.authorname);
		startActivityForResult(intent, 13);
		overridePendingTransition(R.anim.activity_left_slide_enter, R.anim.activity_left_slide_leave);
	}

	private class AsyncListViewLoader extends AsyncTask<String, Void, String> {
		ArrayList<OneElement> arr_loaded = new ArrayList<OneElement>(); // joins the list on the UI thread

		@Override
		protected void onPostExecute(String result) {
			// The shots are added here on the main thread, not in doInBackground, so the adapter's
			// list does not change under the ListView.
			adapt.arr_data.addAll(arr_loaded);
			adapt.notifyDataSetChanged();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONArray arr = new JSONObject(NetRequestUtil.fetch(params[0])).getJSONArray("ts");
				for (int index = 0; index < arr.length(); index++) {
					arr_loaded.add(OneElement.convertElement(arr.getJSONObject(index)));
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			// The string result is not used; onPostExecute reads arr_loaded instead.
			return "";
		}
	}
}
