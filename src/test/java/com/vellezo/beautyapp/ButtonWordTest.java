/*
 * Checks the text labels laid over image buttons on the take-shot screen, a front-page row and the
 * my-shots header. wordOn finds a label among the button's siblings by its text. tapWord asserts
 * that the label is visible and shares the button's left and bottom edges, then sends a down/up
 * pair to a root view at the label's centre, so hit-testing decides which view gets the touch.
 */
package com.vellezo.beautyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The words laid over the image buttons: each covers its button and a tap on it still reaches the button. */
public class ButtonWordTest extends AppTestBase {

	/** The button's word among its siblings. */
	private static TextView wordOn(View button, String word) {
		ViewGroup p = (ViewGroup) button.getParent();
		for (int k = 0; k < p.getChildCount(); k++) {
			if (p.getChildAt(k) instanceof TextView && word.equals(((TextView) p.getChildAt(k)).getText().toString())) {
				return (TextView) p.getChildAt(k);
			}
		}
		throw new AssertionError("no word " + word);
	}

	/** Checks that the word covers the button and taps root there. */
	private static void tapWord(View root, View button, String word) {
		TextView w = wordOn(button, word);
		assertTrue(w.isShown() && w.getWidth() > 0);
		assertEquals(button.getLeft(), w.getLeft());
		assertEquals(button.getBottom(), w.getBottom());
		int[] at = new int[2], r = new int[2];
		w.getLocationInWindow(at);
		root.getLocationInWindow(r);
		// The label's window position minus root's gives its offset inside root, and half its size
		// aims at the centre; e.g. a label at window x 40 in a root at x 10 with width 60 gives x
		// = 60.
		float x = at[0] - r[0] + w.getWidth() / 2f, y = at[1] - r[1] + w.getHeight() / 2f;
		// Both events share the down time and the up comes 50 ms later, so the pair reads as one
		// short tap.
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void tappingTheWordsCloseAndLike() throws Exception {
		TakeShot t = Robolectric.buildActivity(TakeShot.class).setup().get();
		// The decor view is used as root so the touch passes through the whole window before it
		// reaches the close button.
		tapWord(t.getWindow().getDecorView(), t.findViewById(R.id.takeshot_closetakeshotbtn), "返回");
		assertTrue(t.isFinishing());
		ListViewExampleActivity a = frontPage();
		// Child 0 of the list is the topic header, so child 1 is the first shot row.
		View row = a.listview.getChildAt(1);
		tapWord(row, row.findViewById(R.id.likebtn), "赞");
		// The tap counts only if the like for shot 13 reaches the backend.
		waitFor(() -> backend("getshotinfo", "xsid=13").getJSONObject("shotinfo").getInt("xs_likenum") == 1);
	}

	@Test
	public void signedOutMyShotsShowsNoEditWord() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyShotActivity.class).putExtra("ruid", UserInfo.ruid).putExtra("runame", UserInfo.runame);
		MyShotActivity m = Robolectric.buildActivity(MyShotActivity.class, i).setup().get();
		// Signed out, the edit button is hidden, so its label must take no width either.
		assertEquals(0, wordOn(m.findViewById(R.id.myshot_editbtn), "编辑").getWidth());
	}
}
