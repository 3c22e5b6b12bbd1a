/*
 * Shows topic titles fetched from the backend and opens TopicShotActivity for the one tapped.
 * onCreate sets up the list and starts AsyncListViewLoader. Its onPostExecute appends each topic's
 * id to arr_id and its title to the adapter in the same order, so a row's position indexes both.
 * The top-bar button finishes the activity, and coming back from a topic plays the right-slide
 * transition.
 */
package com.vellezo.beautyapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list of shot topics; a tap opens TopicShotActivity for that topic.
 */
public class TopicListArray extends ActionBarActivity {
	public ArrayAdapter<String> adapt;
	/**
	 * Runs parallel to the adapter's titles: entry i is the id of the topic in row i.
	 */
	public ArrayList<String> arr_id = new ArrayList<String>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Plays the slide-back animation whatever the request code or result.
		overridePendingTransition(R.anim.activity_right_slide_enter, R.anim.activity_right_slide_leave);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_list);
		getSupportActionBar().hide();

		findViewById(R.id.topicshot_topbar_menubtn_pack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapt = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView listview = (ListView) findViewById(R.id.topiclist_listview);
		listview.setAdapter(adapt);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(TopicListArray.this, TopicShotActivity.class);
				i.putExtra("topicid", arr_id.get(position));
				i.putExtra("topicname", adapt.getItem(position));
				// Request code 1; onActivityResult does not check it.
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.activity_left_slide_enter, R.anim.activity_left_slide_leave);
			}
		});

		new AsyncListViewLoader().execute(NetRequestUtil.genUrl(
				"http://www.shotsite.example/_u/beautyapp/android/gettopiclist/", new HashMap<String, String>()));
	}

	private class AsyncListViewLoader extends AsyncTask<String, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(String... params) {
			try {
				// On any failure the task returns an empty array, so the list stays empty.
				return new JSONObject(NetRequestUtil.fetch(params[0])).getJSONArray("t");
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return new JSONArray();
		}

		@Override
		protected void onPostExecute(JSONArray arr) {
			for (int c = 0; c < arr.length(); c++) {
				JSONObject jo = arr.optJSONObject(c);
				arr_id.add(jo.optString("id"));
				adapt.add(jo.optString("title"));
			}
		}
	}
}
