/*
 * Robolectric tests of how topics are reached: from the front page header, through the menu's
 * topic list, and by opening a topic screen directly. Each check reads the started intent's
 * TopicShotActivity component and its topicid and topicname extras. The topic screen's shots are
 * checked for both their order and the moment they are added.
 */
package com.vellezo.beautyapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TopicTest extends AppTestBase {

	/**
	 * Checks the target class and both extras that a topic screen is opened with.
	 */
	private static void assertOpensTopic(Intent i, String id, String name) {
		assertEquals(TopicShotActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(id, i.getStringExtra("topicid"));
		assertEquals(name, i.getStringExtra("topicname"));
	}

	@Test
	public void headerTapShowsTheTopicsShots() throws Exception {
		ListViewExampleActivity a = frontPage();
		a.theheader.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertOpensTopic(i, "1", "秋冬裸妆");
		TopicShotActivity t = Robolectric.buildActivity(TopicShotActivity.class, i).setup().get();
		// Running every queued background task still leaves the adapter empty, because the rows
		// are only added later on the main thread.
		background.runAll();
		assertEquals(0, t.adapt.getCount()); // the shots join the list on the main thread only
		waitFor(() -> t.listview.getChildCount() > 0);
		assertEquals("秋冬裸妆", ((TextView) t.findViewById(R.id.topicshot_title)).getText());
		StringBuilder ids = new StringBuilder();
		for (OneElement e : t.adapt.arr_data) {
			ids.append(' ').append(e.xsid);
		}
		// The topic's shots are listed by descending xsid.
		assertEquals("12 10 5 2 1", ids.toString().trim());
	}

	@Test
	public void menuTopicListOpensTheChosenTopic() throws Exception {
		ListViewExampleActivity a = frontPage();
		// An ACTION_UP on its own is enough to open the topic list.
		a.findViewById(R.id.menubar_shottopic).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(TopicListArray.class.getName(), i.getComponent().getClassName());
		TopicListArray l = Robolectric.buildActivity(TopicListArray.class, i).setup().get();
		ListView lv = (ListView) l.findViewById(R.id.topiclist_listview);
		// The list is filled asynchronously, so the test waits for its three rows.
		waitFor(() -> lv.getChildCount() == 3);
		assertEquals("派对烟熏妆", ((TextView) lv.getChildAt(1)).getText());
		// Clicking position 1 opens the second topic.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertOpensTopic(shadowOf(l).getNextStartedActivity(), "2", "派对烟熏妆");
	}

	@Test
	public void everyRowOfATopicWithVideosOpensItsShot() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TopicShotActivity.class).putExtra("topicid", "3").putExtra("topicname", "新手学眼线");
		TopicShotActivity t = Robolectric.buildActivity(TopicShotActivity.class, i).setup().get();
		waitFor(() -> t.adapt.getCount() > 0);
		// Every row of a topic that includes videos has to open its own shot.
		assertEachRowOpensItsShot(t, t.adapt, t.listview);
	}
}
