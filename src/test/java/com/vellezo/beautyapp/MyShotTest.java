/*
 * Tests the user's own shot page: the signed-out placeholder, the signed-in header and paging, a
 * failed author request, profile editing and shot deletion. open() builds MyShotActivity from
 * UserInfo's current ruid and runame, so whether signIn ran first decides which case the page
 * takes; it waits for the author header only when signed in. Edits and deletions are checked on
 * screen and again by asking the backend directly.
 */
package com.vellezo.beautyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyShotTest extends AppTestBase {

	private MyShotActivity open() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyShotActivity.class)
				.putExtra("ruid", UserInfo.ruid).putExtra("runame", UserInfo.runame);
		MyShotActivity a = Robolectric.buildActivity(MyShotActivity.class, i).setup().get();
		if (UserInfo.haslogin()) {
			background.runAll();
			assertEquals(0, a.adapt.getCount()); // the shots join the list on the main thread only
			// theauthor being set and the name being shown together mark the end of the header
			// request.
			waitFor(() -> a.theauthor != null && "小美".equals(text(a, R.id.myshot_authorname)));
		}
		return a;
	}

	private static String text(MyShotActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void signedOutShowsPlaceholderHeader() throws Exception {
		MyShotActivity a = open();
		assertEquals("我的妆日记", text(a, R.id.myshot_authorname));
		assertEquals(View.GONE, a.findViewById(R.id.myshot_editbtn).getVisibility());
	}

	@Test
	public void signedInShowsOwnHeaderAndShotsAndLoadsMore() throws Exception {
		signIn();
		// Three posts give uid 1 six shots, one more than the first page of five.
		for (int n = 0; n < 3; n++) {
			backend("postshot", "xs_text=more" + n);
		}
		MyShotActivity a = open();
		assertEquals("爱画眼线的小美", text(a, R.id.myshot_udesc));
		assertEquals("6", text(a, R.id.myshot_shotnum));
		assertEquals(5, a.adapt.getCount());
		View row = a.adapt.getView(4, null, a.listview);
		// The user's own rows show the more-option button.
		assertEquals(View.VISIBLE, row.findViewById(R.id.moreoption).getVisibility());
		assertEquals("今天的樱花粉腮红...", ((TextView) row.findViewById(R.id.label)).getText().toString());
		// Selecting the position just past the last row triggers the next page.
		a.listview.setSelection(a.adapt.getCount());
		waitFor(() -> a.adapt.getCount() == 6);
		assertEquals("3", a.adapt.getItem(5).xsid);
		for (int k = 0; k < 2; k++) { // page 2 is empty, after it no page is asked
			scrollToEnd(a.listview);
			settle();
		}
		assertEquals(3, a.page);
		// The shaky tap on the badge strip must open AllBadge once and nothing more.
		shakyTapThenCancel(a.findViewById(R.id.myshot_badgelist));
		assertEquals(AllBadge.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void failedAuthorRequestIsReported() throws Exception {
		signIn();
		// Signed in but opening an unknown ruid 99 must end in the failure toast.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyShotActivity.class).putExtra("ruid", "99").putExtra("runame", "x");
		Robolectric.buildActivity(MyShotActivity.class, i).setup();
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void editProfileSavesDescriptionAndColour() throws Exception {
		signIn();
		MyShotActivity a = open();
		// A bare ACTION_UP opens the edit dialog, shown as the fragment tagged modruname.
		a.findViewById(R.id.myshot_editbtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// settle lets the fragment transaction finish before the fragment is looked up.
		settle();
		ModRunameDialogFragment f = (ModRunameDialogFragment) a.getSupportFragmentManager().findFragmentByTag("modruname");
		AlertDialog d = (AlertDialog) f.getDialog();
		((EditText) d.findViewById(R.id.modudesc_udesc)).setText("新的简介 & more");
		((ViewGroup) ((ViewGroup) d.findViewById(R.id.mod_colordiv)).getChildAt(1)).getChildAt(0).performClick();
		// The description contains an ampersand, which has to survive being sent in the request
		// query.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("新的简介 & more", text(a, R.id.myshot_udesc));
		// The header shows the picked swatch at once as #bb231f.
		assertEquals(Color.parseColor("#bb231f"),
				((ColorDrawable) a.findViewById(R.id.myshot_head_div).getBackground()).getColor());
		// The backend update arrives later than the screen change, so it is polled.
		waitFor(() -> backend("getauthor", "authoruid=1").getJSONObject("uinfo").getString("udesc").equals("新的简介 & more"));
		assertEquals("#bb231f", backend("getauthor", "authoruid=1").getJSONObject("uinfo").getString("ucolor"));
	}

	@Test
	public void deleteShotFromMoreOptionAndItsIdIsNotGivenAgain() throws Exception {
		signIn();
		backend("postshot", "xs_text=newest");
		MyShotActivity a = open();
		// The new post is shot 14 and heads the list.
		assertEquals("14", a.adapt.getItem(0).xsid);
		a.adapt.getView(0, null, a.listview).findViewById(R.id.moreoption).performClick();
		settle();
		// Item 0 of the options dialog deletes; the row leaves the adapter at once, leaving three
		// rows headed by shot 10.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(3, a.adapt.getCount());
		assertEquals("10", a.adapt.getItem(0).xsid);
		// The deletion must reach the backend, which then answers noshot for shot 14.
		waitFor(() -> backend("getshotinfo", "xsid=14").optString("err").equals("noshot"));
		// The next post gets 15, so a deleted id is not handed out again.
		assertEquals("15", backend("postshot", "xs_text=again").getString("xsid"));
	}
}
