/*
 * Robolectric tests of the TakeShot screen, driven through touch events on its buttons. A
 * simulated camera answers each capture intent by writing a small JPEG to the requested output
 * file and returning RESULT_OK. The tests cover the thumbnail strip and preview, removing a photo,
 * and uploading with text before the result goes back to the front page. They also cover the login
 * and no-photo guards, acting once and only on the finger lift, a screen recreated while the
 * camera is open, a missing picture directory and a failed upload.
 */
package com.vellezo.beautyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class TakeShotTest extends AppTestBase {

	/**
	 * Only the most recent AlertDialog is read, so earlier alerts in the same test are ignored.
	 */
	private static String alertText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * A lone ACTION_UP with no preceding ACTION_DOWN is dispatched; the tests depend on these
	 * buttons reacting to the lift alone.
	 */
	private static void touch(Activity a, int id) {
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Plays the camera: takes the capture intent, writes a JPEG where it asks, returns RESULT_OK. */
	private void takePhoto(TakeShot t) throws Exception {
		// The plus button must start the capture as an activity for result, or
		// getNextStartedActivityForResult below has nothing to return.
		touch(t, R.id.takeshot_plusbtn);
		Intent cam = shadowOf(t).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// The output Uri is opened through getPath(), which only works when it names a plain file.
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			// An 8x8 bitmap is compressed at quality 90 so the screen finds a real, decodable JPEG
			// at the path it chose.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		// The result carries no data intent, so the screen has to take the photo from the output
		// location it asked for.
		shadowOf(t).receiveResult(cam, Activity.RESULT_OK, null);
	}

	@Test
	public void submitWithoutPhotoAsksForOne() throws Exception {
		signIn();
		TakeShot t = Robolectric.buildActivity(TakeShot.class).setup().get();
		touch(t, R.id.takeshot_submit);
		// Signed in but with no photo, submit only raises this alert.
		assertEquals("先拍张照片吧", alertText());
	}

	@Test
	public void submitSignedOutAsksToLogIn() throws Exception {
		TakeShot t = Robolectric.buildActivity(TakeShot.class).setup().get();
		touch(t, R.id.takeshot_submit);
		// Fragment transactions commit later, so the dialog fragment is looked up only after
		// settling.
		settle();
		LoginDialogFragment f = (LoginDialogFragment) t.getSupportFragmentManager().findFragmentByTag("logindialogfragment");
		assertNotNull(f);
		assertTrue(f.getDialog().isShowing());
	}

	@Test
	public void photoPreviewRemoveAndUploadThenMyShots() throws Exception {
		signIn();
		UserInfo.domemorizeme(RuntimeEnvironment.getApplication());
		ListViewExampleActivity a = frontPage();
		touch(a, R.id.topbar_takeshotbtn_pack);
		// The screen is opened for result from the front page, and this request is used again
		// below to hand the result back.
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		TakeShot t = Robolectric.buildActivity(TakeShot.class, started.intent).setup().get();
		LinearLayout pics = (LinearLayout) t.findViewById(R.id.takeshot_picll);
		View preview = t.findViewById(R.id.takeshot_previewiv);
		takePhoto(t);
		// After one photo the strip holds the thumbnail at index 0, with the plus button moved to
		// the end (index 1).
		assertEquals(2, pics.getChildCount());
		assertEquals(R.id.takeshot_plusbtn, pics.getChildAt(1).getId());
		pics.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, preview.getVisibility());
		preview.performClick();
		// The check is "not VISIBLE", so it accepts either GONE or INVISIBLE.
		assertTrue(preview.getVisibility() != View.VISIBLE);
		((ViewGroup) pics.getChildAt(0)).getChildAt(1).performClick();
		// The thumbnail's second child removes the photo, which leaves only the plus button.
		assertEquals(1, pics.getChildCount());
		// A second photo plus text with spaces and an ampersand, which must reach the backend
		// intact, as checked below.
		takePhoto(t);
		((EditText) t.findViewById(R.id.takeshot_text)).setText("新的 妆 & more");
		touch(t, R.id.takeshot_submit);
		// The upload runs off the main thread, so the test waits for the screen to finish before
		// reading its result.
		waitFor(t::isFinishing);
		assertEquals(1, shadowOf(t).getResultCode());
		assertTrue(server.reachedOverTls("postshot"));
		JSONObject first = backend("frontpage", "").getJSONArray("fs").getJSONObject(0);
		assertEquals("新的 妆 & more", first.getString("xs_text"));
		// Only the second photo is uploaded, because the first one was removed from the strip.
		assertEquals(1, first.getJSONArray("xs_gp").length());
		// Handing result code 1 back to the front page makes it open the user's own shots.
		shadowOf(a).receiveResult(started.intent, 1, shadowOf(t).getResultIntent());
		Intent my = shadowOf(a).getNextStartedActivity();
		assertEquals(MyShotActivity.class.getName(), my.getComponent().getClassName());
		assertEquals("1", my.getStringExtra("ruid"));
	}

	@Test
	public void shakyTapsActOnceAndOnlyOnLift() throws Exception {
		signIn();
		TakeShot t = Robolectric.buildActivity(TakeShot.class).setup().get();
		// After a jittery tap that ends in a cancel, exactly one capture intent is started, so the
		// second lookup gives null.
		shakyTapThenCancel(t.findViewById(R.id.takeshot_plusbtn));
		assertNotNull(shadowOf(t).getNextStartedActivityForResult());
		assertNull(shadowOf(t).getNextStartedActivityForResult());
		// A press that is cancelled rather than lifted must not close the screen.
		press(t.findViewById(R.id.takeshot_closetakeshotbtn), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL);
		assertFalse(t.isFinishing());
		takePhoto(t);
		shakyTapThenCancel(t.findViewById(R.id.takeshot_submit));
		// A single progress dialog shows that the shaky submit started only one upload.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
	}

	@Test
	public void cameraResultReachesRecreatedScreen() throws Exception {
		ActivityController<TakeShot> c = Robolectric.buildActivity(TakeShot.class).setup();
		touch(c.get(), R.id.takeshot_plusbtn);
		Intent cam = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// The result arrives at a new instance, so the pending output location has to survive
		// recreation for a thumbnail to appear.
		shadowOf(c.recreate().get()).receiveResult(cam, Activity.RESULT_OK, null);
		assertEquals(2, ((LinearLayout) c.get().findViewById(R.id.takeshot_picll)).getChildCount());
	}

	@Test
	public void noPictureDirectoryTellsAndStartsNoCamera() throws Exception {
		// A link to itself: the directory neither exists nor can be made.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");
		// A relative target with the link's own name makes the link point at itself.
		Files.createSymbolicLink(dir.toPath(), Paths.get(dir.getName()));
		TakeShot t = Robolectric.buildActivity(TakeShot.class).setup().get();
		touch(t, R.id.takeshot_plusbtn);
		// No capture is started when there is nowhere to store the photo.
		assertNull(shadowOf(t).getNextStartedActivityForResult());
		assertEquals("无法保存照片，请检查存储卡", alertText());
	}

	@Test
	public void failedUploadKeepsScreenAndTells() throws Exception {
		signIn();
		// Overwriting the session after signing in makes the upload be refused.
		UserInfo.session = "expired";
		TakeShot t = Robolectric.buildActivity(TakeShot.class).setup().get();
		takePhoto(t);
		touch(t, R.id.takeshot_submit);
		// The latest dialog right after submit is the upload's progress dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertFalse(t.isFinishing());
		assertEquals("上传失败，请再试一次", alertText());
		// The photo stays in the strip: its thumbnail plus the plus button.
		assertEquals(2, ((LinearLayout) t.findViewById(R.id.takeshot_picll)).getChildCount());
	}
}
