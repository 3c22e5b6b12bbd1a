/*
 * Checks the signed-in user's comment list and the notification service. The first test pages
 * through comments the way the other list screens do, then follows a comment's reply button to
 * ViewShotActivity by shot id and waits for that shot to load. The second starts
 * NotificationService signed out and then signed in, and reads what the shadow notification
 * manager recorded each time.
 */
package com.vellezo.beautyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class MyCommentTest extends AppTestBase {

	@Test
	public void myCommentsPageByPageAndTapOpensShotById() throws Exception {
		signIn();
		final MyCommentActivity a = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
		background.runAll();
		assertEquals(0, a.adapt.getCount()); // the rows join the list on the main thread only
		// The first page brings five comments, the newest with id 8.
		waitFor(() -> a.listview.getCount() == 5);
		assertEquals("8", a.adapt.getItem(0).commentid);
		a.listview.setSelection(a.listview.getCount() - 1);
		// Waiting on loadingMore as well keeps the next scroll from landing while the second page
		// is still being fetched.
		waitFor(() -> a.adapt.getCount() == 6 && !a.loadingMore);
		assertEquals("2", a.adapt.getItem(5).commentid);
		for (int k = 0; k < 2; k++) { // at the end again: page 2 is empty, after it no page is asked
			scrollToEnd(a.listview);
			settle();
		}
		// After the empty page and one more scroll the counter is 3 and no row was added.
		assertEquals(3, a.page);
		assertEquals(6, a.adapt.getCount());

		// The reply button opens the shot by an id extra, here shot 10, instead of a serialized
		// shot.
		a.adapt.getView(0, null, a.listview).findViewById(R.id.comment_replybtn).performClick();
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ViewShotActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("10", i.getStringExtra("id"));
		final ViewShotActivity v = Robolectric.buildActivity(ViewShotActivity.class, i).setup().get();
		// adapt stays null until the shot loads, hence the null check; the shot's two pictures
		// match the pager's two children.
		waitFor(() -> v.adapt != null && v.adapt.getCount() == 2);
		assertEquals("周末的蜜桃妆", ((TextView) v.findViewById(R.id.viewshot_realtext)).getText().toString());
		assertEquals(2, ((HorizontalPager) v.findViewById(R.id.real_view_switcher)).getChildCount());
	}

	@Test
	public void notificationOnlyWhenSignedInAndOpensMyComments() throws Exception {
		ShadowNotificationManager nm = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		// Signed out, the service must post nothing and stop itself.
		NotificationService out = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
		settle();
		assertEquals(0, nm.getAllNotifications().size());
		assertTrue(shadowOf(out).isStoppedBySelf());

		signIn();
		NotificationService s = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
		// Signed in, it must post one notification that mentions two new comments, opens
		// MyCommentActivity when tapped, and still stop itself.
		waitFor(() -> nm.getAllNotifications().size() == 1);
		Notification n = nm.getAllNotifications().get(0);
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("2条新评论"));
		assertEquals(MyCommentActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(s).isStoppedBySelf());
	}
}
