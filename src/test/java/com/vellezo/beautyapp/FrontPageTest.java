/*
 * Exercises the front page: first load, paging at the list's end, pull to refresh, likes from a
 * row, video rows, row types and title cutting, a failed first load and the top menu. Each test
 * starts the page through frontPage(), which waits for the adapter, and reads the adapter's items
 * through ids() as a space-separated xsid string. Requests progress only inside waitFor or settle,
 * so an assertion made after background.runAll() alone sees the state before main-thread
 * callbacks. cover() depends on the like button's parent holding the cover as its third child.
 */
package com.vellezo.beautyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

public class FrontPageTest extends AppTestBase {

	/**
	 * Only ACTION_UP is sent; the top bar buttons and menu items must react to it without a
	 * preceding ACTION_DOWN.
	 */
	private static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * Joins the xsids with single spaces and trims the leading one, e.g. items 13 and 12 give "13
	 * 12"; an empty list gives "".
	 */
	private static String ids(ListViewExampleActivity a) {
		StringBuilder sb = new StringBuilder();
		for (OneElement e : a.adapt.arr_data) {
			sb.append(' ').append(e.xsid);
		}
		return sb.toString().trim();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The transparent view over the like button (android:onClick coverviewClicked / videocoverviewClicked). */
	private static View cover(View row) {
		// Index 2 is positional, so reordering the children in the row layout breaks every like
		// test.
		return ((ViewGroup) row.findViewById(R.id.likebtn).getParent()).getChildAt(2);
	}

	@Test
	public void feedShowsShotsTopicUpdateOfferAndStartsNotificationService() throws Exception {
		ListViewExampleActivity a = frontPage();
		// The first page holds five shots, 13 down to 9.
		assertEquals("13 12 11 10 9", ids(a));
		View row = a.listview.getChildAt(1);
		assertEquals("Lily莉莉", text(row, R.id.author));
		assertEquals("0", text(row, R.id.likenum));
		// The picture loads asynchronously, so the test waits for a drawable rather than asserting
		// it at once.
		waitFor(() -> ((ImageView) row.findViewById(R.id.icon)).getDrawable() != null);
		// The topic header is list child 0, which is why rows are read from child 1.
		assertEquals(a.theheader, a.listview.getChildAt(0));
		assertEquals("秋冬裸妆", text(a.theheader, R.id.homehead_title));
		assertEquals(View.VISIBLE, a.theheader.findViewById(R.id.homehead_shottopic).getVisibility());
		String pic = "http://www.shotsite.example/pic/";
		// The header images are checked by their tag URLs rather than by drawables.
		assertEquals(pic + "green.png", a.theheader.findViewById(R.id.homehead_pic1).getTag());
		assertEquals(pic + "yellow.png", a.theheader.findViewById(R.id.homehead_pic2).getTag());
		assertEquals(pic + "pink.png", a.theheader.findViewById(R.id.homehead_pic3).getTag());
		// The latest alert dialog is the update offer; accepting it must start an ACTION_VIEW
		// intent for the download page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the click's posted work before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.shotsite.example/download/", i.getDataString());
		assertEquals(NotificationService.class.getName(),
				shadowOf(a).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void scrollToEndLoadsNextPageSkippingShownShots() throws Exception {
		ListViewExampleActivity a = frontPage();
		signIn();
		// One new post shifts the backend's pages by one, so the next page starts with shot 9,
		// which is already shown; the list must skip it rather than show it twice.
		backend("postshot", "xs_text=new"); // page 1 now starts with shot 9, already shown
		scrollToEnd(a.listview);
		background.runAll();
		assertEquals("13 12 11 10 9", ids(a)); // the page joins the list on the main thread only
		// loadingMore going back to false marks the end of the page request.
		waitFor(() -> !a.loadingMore);
		assertEquals("13 12 11 10 9 8 7 6 5", ids(a));
		for (int k = 0; k < 3; k++) { // page 3 is empty, after it no page is asked
			scrollToEnd(a.listview);
			settle();
		}
		assertEquals(4, a.page);
		// After four end-of-list scrolls the list holds shots 13 down to 1, each exactly once.
		assertEquals("13 12 11 10 9 8 7 6 5 4 3 2 1", ids(a));
	}

	@Test
	public void pullToRefreshNotesNothingNewThenPutsNewShotOnTop() throws Exception {
		ListViewExampleActivity a = frontPage();
		View nomore = a.findViewById(R.id.nomoreup), refreshing = a.findViewById(R.id.refreshing);
		// A refresh with nothing new must show the nomoreup notice and leave the list unchanged.
		a.onRefresh();
		waitFor(() -> nomore.getVisibility() == View.VISIBLE);
		assertEquals("13 12 11 10 9", ids(a));
		// Advancing the looper clock by one second runs the delayed hiding of the notice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, nomore.getVisibility());
		signIn();
		// The title is sent already percent-encoded; after the refresh, the new shot 14 must sit
		// on top with no shown shot dropped.
		backend("postshot", "xs_text=%E6%96%B0%E5%A6%86");
		a.onRefresh();
		waitFor(() -> refreshing.getVisibility() == View.INVISIBLE);
		assertEquals("14 13 12 11 10 9", ids(a));
		assertEquals(View.INVISIBLE, nomore.getVisibility());
		// The new top shot belongs to uid 1, so its row shows the signed-in author's name.
		assertEquals("小美", text(a.listview.getChildAt(1), R.id.author));
	}

	@Test
	public void likeFromListCountsFivePerShotAndVideoLikeReachesBackend() throws Exception {
		ListViewExampleActivity a = frontPage();
		View cover = cover(a.listview.getChildAt(1));
		// Six clicks on the cover, but LikeCache lets five through, so the backend count for shot
		// 13 stops at 5.
		for (int n = 0; n < 6; n++) {
			cover.performClick();
		}
		waitFor(() -> backend("getshotinfo", "xsid=13").getJSONObject("shotinfo").getInt("xs_likenum") == 5);
		// settle gives a possible sixth request time to arrive before the count is checked again.
		settle();
		assertEquals(5, backend("getshotinfo", "xsid=13").getJSONObject("shotinfo").getInt("xs_likenum"));
		assertEquals("5", text(a.listview.getChildAt(1), R.id.likenum));
		// Adapter position 4 is shot 9, a video row, whose cover goes through the video handler;
		// its backend like count must reach 8.
		cover(a.adapt.getView(4, null, a.listview)).performClick();
		waitFor(() -> backend("getshotinfo", "xsid=9").getJSONObject("shotinfo").getInt("xs_likenum") == 8);
	}

	@Test
	public void videoIconOpensTheVideoInTheWebView() throws Exception {
		ListViewExampleActivity a = frontPage();
		// Tapping a video row's picture opens the web view instead of the shot screen.
		a.adapt.getView(4, null, a.listview).findViewById(R.id.icon).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		// Signed out, uid and session are empty in the video URL, and appv is still appended.
		assertEquals("http://www.shotsite.example/video/9/?uid=&session=&appv=1", i.getStringExtra("url"));
	}

	@Test
	public void rowsFollowColumnAndLongTitleIsCut() throws Exception {
		ListViewExampleActivity a = frontPage();
		signIn();
		// Nine characters repeated twelve times give a 108-character title, long enough to be cut.
		String title = "eyeliner-".repeat(12);
		backend("postshot", "xs_text=" + title);
		a.onRefresh();
		waitFor(() -> a.findViewById(R.id.refreshing).getVisibility() == View.INVISIBLE);
		assertEquals("14 13 12 11 10 9", ids(a));
		for (int p = 0; p < 6; p++) {
			assertEquals(p == 5 ? 0 : 1, a.adapt.getItemViewType(p));
		}
		// The label keeps the first 89 characters and appends three dots, so the cut title is 92
		// characters long.
		assertEquals(title.substring(0, 89) + "...", text(a.adapt.getView(0, null, a.listview), R.id.label));
		assertTrue(text(a.adapt.getView(1, null, a.listview), R.id.label).startsWith("冬日暖橘色系"));
		// Row 1 is shot 13, and its picture must open ViewShotActivity with that shot serialized
		// as shotinfo.
		a.adapt.getView(1, null, a.listview).findViewById(R.id.icon).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ViewShotActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("13", ((OneElement) i.getSerializableExtra("shotinfo")).xsid);
	}

	@Test
	public void failedFirstLoadIsReportedAndRefreshBringsTheTopicHeader() throws Exception {
		// The stopped server's port is kept and set as the HTTP proxy, so requests go to a closed
		// port and the first load fails.
		int closed = server.port();
		server.stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closed));
		ListViewExampleActivity a = frontPage();
		// frontPage still returns because the adapter is set even when the load fails, and by then
		// the failure toast must be showing.
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		server = BackendServer.start();
		// A refresh after the failure must fill both the list and the topic header.
		a.onRefresh();
		waitFor(() -> a.findViewById(R.id.refreshing).getVisibility() == View.INVISIBLE);
		assertEquals("13 12 11 10 9", ids(a));
		assertEquals("秋冬裸妆", text(a.theheader, R.id.homehead_title));
	}

	@Test
	public void menuOpensClosesAndLeadsToBoxCommentsAndLogin() throws Exception {
		ListViewExampleActivity a = frontPage();
		// The shaky tap must start TakeShot once and the cancelled touch must start nothing.
		shakyTapThenCancel(a.findViewById(R.id.topbar_takeshotbtn_pack));
		assertEquals(TakeShot.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(a).getNextStartedActivity());
		View menu = a.findViewById(R.id.menudiv), btn = a.findViewById(R.id.topbar_menubtn_pack);
		// The menu button toggles: the first touch shows the menu and the second hides it.
		touch(btn);
		assertEquals(View.VISIBLE, menu.getVisibility());
		touch(btn);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		touch(btn);
		// Clicking the menu area itself also hides the menu.
		menu.performClick();
		assertEquals(View.INVISIBLE, menu.getVisibility());
		int[] items = {R.id.menubar_box, R.id.menubar_comment, R.id.menubar_login};
		Class<?>[] next = {WebViewActivity.class, MyCommentActivity.class, LoginActivity.class};
		// Each item must hide the menu and start its own screen; the box item also passes its URL
		// in the url extra.
		for (int k = 0; k < 3; k++) {
			touch(btn);
			touch(a.findViewById(items[k]));
			assertEquals(View.INVISIBLE, menu.getVisibility());
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(next[k].getName(), i.getComponent().getClassName());
			if (k == 0) {
				assertTrue(i.getStringExtra("url").startsWith("http://shotsite.example/box/"));
			}
		}
	}
}
