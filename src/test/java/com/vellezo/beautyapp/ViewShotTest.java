/*
 * Robolectric tests of the shot detail screen, which is opened with a shot record fetched from the
 * backend and converted by OneElement. They cover the picture pager and its arrows, likes,
 * comments and replies with their login and session checks, and a shot that cannot be loaded.
 * Helpers post text through either comment box and read the backend's comment list to confirm what
 * was stored.
 */
package com.vellezo.beautyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ViewShotTest extends AppTestBase {

	/**
	 * The screen is given the backend's current record for xsid, and the method returns only after
	 * exactly `comments` rows have joined the adapter.
	 */
	private ViewShotActivity open(String xsid, int comments) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewShotActivity.class).putExtra("shotinfo",
				OneElement.convertElement(backend("getshotinfo", "xsid=" + xsid).getJSONObject("shotinfo")));
		final ViewShotActivity a = Robolectric.buildActivity(ViewShotActivity.class, i).setup().get();
		// Even with all background work finished the adapter is still empty, which shows the
		// comments are added on the main thread.
		background.runAll();
		assertEquals(0, a.adapt.getCount()); // the comments join the list on the main thread only
		waitFor(() -> a.adapt.getCount() == comments);
		return a;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The lookup goes through the decor view, so it reaches any view in the window.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static JSONObject comments(String xsid) throws Exception {
		return backend("getcomment", "xsid=" + xsid);
	}

	private static void post(ViewShotActivity a, int edit, int btn, String s) {
		((EditText) a.findViewById(edit)).setText(s);
		a.findViewById(btn).performClick();
	}

	private static void writeComment(ViewShotActivity a, String s) {
		ViewGroup header = (ViewGroup) a.findViewById(R.id.viewshot_datetime).getParent();
		// The "write comment" control is the last child of the row holding the date, and it opens
		// the "_plus" box that the post below fills.
		header.getChildAt(header.getChildCount() - 1).performClick(); // "写评论"
		post(a, R.id.viewshot_newtext_plus, R.id.viewshot_postcommentbtn_plus, s);
	}

	/**
	 * After a refused post this expects the login dialog and no post in flight, then dismisses the
	 * dialog so the next step starts clean.
	 */
	private void loginDialogShown(ViewShotActivity a) throws Exception {
		settle();
		DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("logindialogfragment");
		assertNotNull(f);
		assertFalse(a.isposting);
		f.dismiss();
		settle();
	}

	@Test
	public void showsShotLikesCommentsAndReplies() throws Exception {
		final ViewShotActivity a = open("10", 2);
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.real_view_switcher)).getChildCount());
		assertEquals("2026-11-10 11:35", text(a, R.id.viewshot_datetime));
		assertEquals("小美", text(a, R.id.viewshot_author));
		assertEquals("周末的蜜桃妆", text(a, R.id.viewshot_realtext));
		// With a null convertView, getView builds a fresh row for the given position.
		View row = a.adapt.getView(0, null, a.listview);
		assertEquals("同意楼上", text(row, R.id.comment_content));
		assertEquals("回复Lily莉莉：第二张最好看", text(row, R.id.comment_replycontent));
		assertEquals(View.VISIBLE, row.findViewById(R.id.comment_replycontent).getVisibility());

		((ViewGroup) a.findViewById(R.id.viewshot_likenum).getParent()).getChildAt(2).performClick();
		assertEquals("4", text(a, R.id.viewshot_likenum));
		waitFor(() -> backend("getshotinfo", "xsid=10").getJSONObject("shotinfo").getInt("xs_likenum") == 4);

		signIn();
		writeComment(a, "好看的妆");
		waitFor(() -> a.adapt.getCount() == 3);
		// The new comment goes to the top, because the list runs newest first.
		assertEquals("好看的妆", text(a.adapt.getView(0, null, a.listview), R.id.comment_content));
		JSONObject c = comments("10").getJSONArray("c").getJSONObject(0);
		assertEquals("好看的妆", c.getString("content"));
		// The backend stores the comment under the signed-in uid "1".
		assertEquals("1", c.getString("uid"));

		// Row 2 is the older comment that carries a reply; tapping reply quotes its content in the
		// reply label.
		a.adapt.getView(2, null, a.listview).findViewById(R.id.comment_replybtn).performClick();
		assertEquals("回复：第二张最好看", text(a, R.id.viewshot_replytext));
		post(a, R.id.viewshot_newtext, R.id.viewshot_postcommentbtn, "谢谢");
		waitFor(() -> a.adapt.getCount() == 4);
		assertEquals("回复Lily莉莉：第二张最好看", text(a.adapt.getView(0, null, a.listview), R.id.comment_replycontent));
		c = comments("10").getJSONArray("c").getJSONObject(0);
		assertEquals("谢谢", c.getString("content"));
		// The stored reply points to comment id "7".
		assertEquals("7", c.getJSONObject("replyto").getString("id"));
		a.adapt.getView(1, null, a.listview).findViewById(R.id.comment_replybtn).performClick();
		// Choosing another comment to reply to empties the text box.
		assertEquals("", text(a, R.id.viewshot_newtext));
	}

	@Test
	public void commentNeedsLoginAndAcceptedSession() throws Exception {
		final ViewShotActivity a = open("10", 2);
		writeComment(a, "未登录");
		// Posting a new comment while signed out opens the login dialog instead.
		loginDialogShown(a);
		a.adapt.getView(1, null, a.listview).findViewById(R.id.comment_replybtn).performClick();
		post(a, R.id.viewshot_newtext, R.id.viewshot_postcommentbtn, "未登录");
		loginDialogShown(a);
		// Neither refused post reached the backend.
		assertEquals("2", comments("10").getString("count"));

		signIn();
		// Replacing the session after signing in makes the post be refused on the server side.
		UserInfo.session = "bad";
		writeComment(a, "坏会话");
		// The button shows the posting label until the request ends, and then goes back to the
		// plain label.
		assertEquals("提交中...", text(a, R.id.viewshot_postcommentbtn_plus));
		waitFor(() -> !a.isposting);
		assertEquals("提交", text(a, R.id.viewshot_postcommentbtn_plus));
		// A refused post adds no row.
		assertEquals(2, a.adapt.getCount());
		assertEquals("2", comments("10").getString("count"));
	}

	/** Checks both arrows, and that each word shows exactly when its arrow does. */
	private static void assertArrows(ViewShotActivity a, int left, int right) {
		assertEquals(left, a.findViewById(R.id.viewshot_leftbtn).getVisibility());
		assertEquals(left, a.findViewById(R.id.viewshot_leftword).getVisibility());
		assertEquals(right, a.findViewById(R.id.viewshot_rightbtn).getVisibility());
		assertEquals(right, a.findViewById(R.id.viewshot_rightword).getVisibility());
	}

	@Test
	public void pagerStaysWithinItsScreensAndItsWordsFollowTheArrows() throws Exception {
		// Shot "6" has three pager screens and one comment.
		ViewShotActivity a = open("6", 1);
		HorizontalPager p = (HorizontalPager) a.findViewById(R.id.real_view_switcher);
		View left = a.findViewById(R.id.viewshot_leftbtn), right = a.findViewById(R.id.viewshot_rightbtn);
		assertEquals(3, p.getChildCount());
		assertArrows(a, View.INVISIBLE, View.VISIBLE);
		left.performClick();
		// A left tap on the first screen stays on screen 0.
		assertEquals(0, p.mCurrentScreen);
		assertArrows(a, View.INVISIBLE, View.VISIBLE);
		right.performClick();
		assertEquals(1, p.mCurrentScreen);
		assertArrows(a, View.VISIBLE, View.VISIBLE);
		right.performClick();
		// A third right tap on the last screen leaves it at 2.
		right.performClick();
		assertEquals(2, p.mCurrentScreen);
		assertArrows(a, View.VISIBLE, View.INVISIBLE);
		// Shot "11" shows neither arrow.
		assertArrows(open("11", 0), View.INVISIBLE, View.INVISIBLE);
	}

	@Test
	public void unknownShotByIdIsReportedAndCloseActsOnlyOnTheLift() throws Exception {
		// Only an "id" extra is given, so the screen loads the shot itself, and id "99" does not
		// exist.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewShotActivity.class).putExtra("id", "99");
		ViewShotActivity a = Robolectric.buildActivity(ViewShotActivity.class, i).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		View close = a.findViewById(R.id.viewshot_closeviewshotbtn);
		// A press cancelled after moving leaves the screen open, and a full down-up press closes
		// it.
		press(close, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL);
		assertFalse(a.isFinishing());
		press(close, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertTrue(a.isFinishing());
	}
}
