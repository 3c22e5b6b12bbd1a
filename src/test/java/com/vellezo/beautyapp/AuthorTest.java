/*
 * Drives the author page and the full badge list through Robolectric against the backend stub,
 * each test starting from AppTestBase's fresh server and cleared user state. open() signs in,
 * posts three shots as uid 1, follows the front page's author link and builds AuthorActivity from
 * the captured intent, then waits for the header name. The first two tests read that activity's
 * header, paging and badges; the last two build AuthorActivity straight from an intent carrying
 * ruid and runame. Because AsyncTask work is paused, each waitFor or settle call is what lets
 * requests run and their results reach the views.
 */
package com.vellezo.beautyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AuthorTest extends AppTestBase {

	/** Gives uid 1 six shots (one more than a page) and opens its page from the front page's author link. */
	private AuthorActivity open() throws Exception {
		// signIn fills UserInfo.ruid and session, which backend appends to every postshot query,
		// so the posts below are made as uid 1.
		signIn();
		for (int i = 0; i < 3; i++) {
			backend("postshot", "xs_type=5&xs_text=new" + i);
		}
		ListViewExampleActivity f = frontPage();
		// The intent started by the author link must carry ruid 1 here.
		f.adapt.getView(0, null, f.listview).findViewById(R.id.author).performClick();
		Intent i = shadowOf(f).getNextStartedActivityForResult().intent;
		assertEquals("1", i.getStringExtra("ruid"));
		// Robolectric only records startActivityForResult, so the captured intent is replayed into
		// a new activity by hand.
		final AuthorActivity a = Robolectric.buildActivity(AuthorActivity.class, i).setup().get();
		// Running the paused background work without idling the main looper shows that fetched
		// shots are added only in a main-thread callback, so the adapter must still be empty.
		background.runAll();
		assertEquals(0, a.adapt.getCount()); // the shots join the list on the main thread only
		// A filled-in author name marks the end of the header request; waitFor alternates
		// background work and looper idles until then.
		waitFor(() -> text(a, R.id.author_authorname).length() > 0);
		return a;
	}

	private static String text(AuthorActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void authorPageShowsHeaderBadgesShotsAndLoadsMore() throws Exception {
		final AuthorActivity a = open();
		// The colour is compared as a full ARGB int, so the FF alpha is part of the expected
		// value.
		assertEquals(0xFF60148A, ((ColorDrawable) a.findViewById(R.id.author_head_div).getBackground()).getColor());
		assertEquals("小美", text(a, R.id.author_authorname));
		assertEquals("14", text(a, R.id.author_likenum));
		assertEquals("6", text(a, R.id.author_shotnum));
		assertEquals("爱画眼线的小美", text(a, R.id.author_udesc));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.author_badgelist)).getChildCount());
		// The last of the three posted shots heads the list, so shots are listed newest first.
		assertEquals("new2", a.adapt.arr_data.get(0).title);
		// Selecting the last row stands for scrolling to the end; it must fetch the next page and
		// bring the list from five shots to six.
		a.listview.setSelection(a.listview.getCount() - 1);
		waitFor(() -> a.adapt.arr_data.size() == 6);
		assertEquals("3", a.adapt.arr_data.get(5).xsid);
		for (int k = 0; k < 2; k++) { // page 2 is empty, after it no page is asked
			scrollToEnd(a.listview);
			settle();
		}
		assertEquals(3, a.page);
		// Loading more pages must not add the badge strip again; it still holds two badges.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.author_badgelist)).getChildCount());
	}

	@Test
	public void badgeStripOpensAllBadgesWithGottenOnesOpaque() throws Exception {
		AuthorActivity a = open();
		// A bare ACTION_UP on the strip opens the full badge list, which must receive the same
		// ruid.
		a.findViewById(R.id.author_badgelist).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("1", i.getStringExtra("ruid"));
		final AllBadge b = Robolectric.buildActivity(AllBadge.class, i).setup().get();
		background.runAll();
		assertEquals(0, b.adapt.getCount()); // the badges join the list on the main thread only
		waitFor(() -> b.adapt.getCount() == 4);
		// Expected alpha per row: the first two badges are gotten and opaque, the other two are
		// faded to 0.3.
		float[] alpha = {1f, 1f, .3f, .3f};
		for (int k = 0; k < 4; k++) {
			Animation an = b.adapt.getView(k, null, b.listview).findViewById(R.id.onebadge_pic).getAnimation();
			// The alpha is read by sampling the animation 1 ms after its start, not from the view,
			// so the check relies on the animation holding the faded value from its first frame.
			assertTrue(an instanceof AlphaAnimation && an.getFillAfter());
			Transformation t = new Transformation();
			an.getTransformation(an.getStartTime() + 1, t);
			assertEquals(alpha[k], t.getAlpha(), 0.01f);
			assertEquals(k < 2 ? "yes" : "no", b.adapt.getItem(k).gotten);
		}
	}

	@Test
	public void everyRowOfAnAuthorWithVideosOpensItsShot() throws Exception {
		// This path skips the front page and sign-in, so the page has to load from the intent's
		// ruid and runame alone.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AuthorActivity.class).putExtra("ruid", "2").putExtra("runame", "Lily莉莉");
		AuthorActivity a = Robolectric.buildActivity(AuthorActivity.class, i).setup().get();
		waitFor(() -> a.adapt.getCount() > 0);
		assertEquals("3", text(a, R.id.author_shotnum));
		// Each row, video or not, must open ViewShotActivity with that row's xsid.
		assertEachRowOpensItsShot(a, a.adapt, a.listview);
	}

	@Test
	public void unknownAuthorIsReported() throws Exception {
		// An unknown ruid must end in the failure toast; the latest toast text is polled because
		// nothing else on the page changes.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AuthorActivity.class).putExtra("ruid", "99").putExtra("runame", "x");
		Robolectric.buildActivity(AuthorActivity.class, i).setup();
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
