package com.vellezo.beautyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.BackendServer;

/** Starts the backend replacement for each test and resets the app's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String API = "http://www.shotsite.example/_u/beautyapp/android/";
	protected BackendServer server;
	protected final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void startBackend() {
		// AsyncTasks' background work runs only inside waitFor/settle, never while the main looper lays out views.
		ShadowPausedAsyncTask.overrideExecutor(background);
		server = BackendServer.start();
		UserInfo.clearmemory(RuntimeEnvironment.getApplication());
		LikeCache.likec.evictAll();
	}

	@After
	public void stopBackend() {
		server.stop();
		background.shutdownNow();
	}

	/** Runs the AsyncTasks' background work and the main looper until cond holds. */
	protected void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 500; i++) {
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Lets pending background work finish when there is nothing to wait for. */
	protected void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
	}

	/** Starts the front page as the launcher does and waits for its feed. */
	protected ListViewExampleActivity frontPage() throws Exception {
		ListViewExampleActivity a = Robolectric.buildActivity(ListViewExampleActivity.class).setup().get();
		waitFor(() -> a.listview.getAdapter() != null);
		return a;
	}

	/** Sends v one touch event per action, as a finger does. */
	protected static void press(View v, int... actions) {
		for (int action : actions) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		}
	}

	/** A tap whose finger slides a little, then a touch the system cancels: one tap in all. */
	protected static void shakyTapThenCancel(View v) {
		press(v, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP,
				MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL);
	}

	/** Tells the list's scroll listener that its last row is in view, as scrolling to the end does. */
	protected static void scrollToEnd(ListView lv) {
		shadowOf(lv).getOnScrollListener().onScroll(lv, lv.getCount() - 1, 1, lv.getCount());
	}

	/** Asks the backend directly, as the user signed in through UserInfo. */
	protected static JSONObject backend(String endpoint, String query) throws Exception {
		return new JSONObject(NetRequestUtil.fetch(API + endpoint + "/?" + query + "&uid=" + UserInfo.ruid
				+ "&session=" + UserInfo.session));
	}

	/** Signs in as the seeded Weibo user (uid 1) the way the login screens end. */
	protected static void signIn() throws Exception {
		UserInfo.doLoginQQ(backend("weibologin", "thirdtype=1&thirduid_=5000001&uname=x"));
	}

	/** Taps each row's picture, as a user does, and checks that it opens that row's shot. */
	protected static void assertEachRowOpensItsShot(Activity a, MyPerformanceArrayAdapter adapt, ListView lv) {
		for (int k = 0; k < adapt.getCount(); k++) {
			adapt.getView(k, null, lv).findViewById(R.id.icon).performClick();
			Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(ViewShotActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(adapt.getItem(k).xsid, ((OneElement) i.getSerializableExtra("shotinfo")).xsid);
		}
	}
}
