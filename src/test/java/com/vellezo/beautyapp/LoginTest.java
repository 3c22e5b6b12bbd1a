/*
 * Covers the login screen's QQ and Weibo buttons, logging off, the contact link, restoring a
 * remembered user on the next start, and which activity owns the login dialog. loginWith builds
 * LoginActivity, clicks one login button and waits until the QQ button is gone, which marks a
 * finished sign-in. The tests then compare UserInfo's static fields, the userinfo shared
 * preferences and what the backend stub recorded.
 */
package com.vellezo.beautyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {

	private static int shown(LoginActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private LoginActivity loginWith(int button) throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(button).performClick();
		// Waiting on the QQ button works for both logins because a finished sign-in hides both
		// login buttons.
		waitFor(() -> shown(a, R.id.login_qqlogin) == View.GONE);
		return a;
	}

	@Test
	public void qqLoginSignsInAndMemorizes() throws Exception {
		LoginActivity a = loginWith(R.id.login_qqlogin);
		assertEquals("QQ小美", ((TextView) a.findViewById(R.id.login_uname)).getText().toString());
		assertEquals(View.GONE, shown(a, R.id.login_sinalogin));
		assertTrue(UserInfo.haslogin());
		// The session must also be written to the userinfo preferences, which is what lets a later
		// start restore it.
		assertEquals(UserInfo.session, a.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("session", ""));
		assertEquals("QQOPENID0001", UserInfo.QQOpenid);
		// Even a QQ sign-in must reach the backend's weibologin endpoint over TLS.
		assertTrue(server.reachedOverTls("weibologin"));
	}

	@Test
	public void weiboLoginThenLogoff() throws Exception {
		LoginActivity a = loginWith(R.id.login_sinalogin);
		assertEquals("1", UserInfo.ruid);
		assertEquals("小美", ((TextView) a.findViewById(R.id.login_uname)).getText().toString());
		assertTrue(server.reachedOverTls("weibologin"));
		// Logging off must clear UserInfo, bring back both login buttons, hide the name and empty
		// the stored ruid.
		a.findViewById(R.id.login_logoff).performClick();
		assertFalse(UserInfo.haslogin());
		assertEquals(View.VISIBLE, shown(a, R.id.login_qqlogin));
		assertEquals(View.VISIBLE, shown(a, R.id.login_sinalogin));
		assertEquals(View.GONE, shown(a, R.id.login_uname));
		assertEquals("", a.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("ruid", ""));
	}

	@Test
	public void memorizedUserIsRestoredAtNextStart() throws Exception {
		loginWith(R.id.login_sinalogin);
		String session = UserInfo.session;
		// Clearing the static fields stands for a new process; only the shared preferences still
		// hold the user.
		UserInfo.ruid = UserInfo.runame = UserInfo.session = "";
		// Starting the front page must read the user back from the preferences.
		frontPage();
		assertEquals("1", UserInfo.ruid);
		assertEquals("小美", UserInfo.runame);
		assertEquals(session, UserInfo.session);
		// The restored session must still be accepted by the backend.
		assertEquals("ok", backend("newcommentcount", "").getString("err"));
	}

	@Test
	public void contactOpensWebView() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ViewGroup buttons = (ViewGroup) a.findViewById(R.id.login_qqlogin).getParent();
		// The contact entry is the last child of the buttons' container, found by position rather
		// than by id.
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getStringExtra("url").startsWith("http://www.beautyapp.example/contactus"));
	}

	@Test
	public void secondLoginScreenShowsItsOwnDialog() throws Exception {
		// A first screen signs in, logs off and is destroyed, so a dialog tied to it cannot be
		// mistaken for the second screen's dialog.
		ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
		first.get().findViewById(R.id.login_qqlogin).performClick();
		waitFor(() -> shown(first.get(), R.id.login_qqlogin) == View.GONE);
		first.get().findViewById(R.id.login_logoff).performClick();
		first.pause().stop().destroy();
		LoginActivity a = loginWith(R.id.login_qqlogin);
		// The latest dialog's context must wrap the second activity, not the destroyed first one.
		assertSame(a, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}
}
