/*
 * Robolectric tests of WebViewActivity using the shadow WebView. They cover loading the "url"
 * extra, the back button stepping back through history before closing, the close button, and the
 * full-screen custom view shown through the WebChromeClient and closed again.
 */
package com.vellezo.beautyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class WebViewTest extends AppTestBase {
	/**
	 * Passed as the "url" extra, and expected unchanged as the last loaded URL.
	 */
	private static final String URL = "http://www.shotsite.example/video/4/";

	private WebViewActivity open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", URL);
		return Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
	}

	private static ShadowWebView web(WebViewActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView1));
	}

	/**
	 * A lone ACTION_UP, which is enough to trigger these buttons.
	 */
	private static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void loadsTheUrl() {
		assertEquals(URL, web(open()).getLastLoadedUrl());
	}

	@Test
	public void backGoesBackInHistoryThenCloses() {
		WebViewActivity a = open();
		web(a).setCanGoBack(true);
		// With history available, a jittery tap that ends in a cancel still goes back exactly once
		// and does not close the screen.
		shakyTapThenCancel(a.findViewById(R.id.webview_backbtn_pack));
		assertEquals(1, web(a).getGoBackInvocations());
		assertFalse(a.isFinishing());
		web(a).setCanGoBack(false);
		touch(a.findViewById(R.id.webview_backbtn_pack));
		// Once there is no history, back closes the screen without calling goBack again.
		assertEquals(1, web(a).getGoBackInvocations());
		assertTrue(a.isFinishing());
	}

	@Test
	public void closeButtonFinishes() {
		WebViewActivity a = open();
		// The close button ignores the available history and finishes.
		web(a).setCanGoBack(true);
		touch(a.findViewById(R.id.webview_closebtn));
		assertTrue(a.isFinishing());
	}

	@Test
	public void fullScreenCustomViewShownAndHidden() {
		WebViewActivity a = open();
		View target = a.findViewById(R.id.target_view), close = a.findViewById(R.id.webview_fullscreen_closebtn);
		boolean[] hidden = {false};
		// The callback only raises a flag, so the test can see that closing the full-screen view
		// calls onCustomViewHidden.
		web(a).getWebChromeClient().onShowCustomView(new View(a), () -> hidden[0] = true);
		assertEquals(View.VISIBLE, target.getVisibility());
		assertEquals(View.VISIBLE, close.getVisibility());
		// While the custom view is showing, the normal content is GONE.
		assertEquals(View.GONE, a.findViewById(R.id.main_content).getVisibility());
		close.performClick();
		assertEquals(View.GONE, target.getVisibility());
		assertEquals(View.GONE, close.getVisibility());
		assertTrue(hidden[0]);
		assertFalse(a.isFinishing());
	}
}
