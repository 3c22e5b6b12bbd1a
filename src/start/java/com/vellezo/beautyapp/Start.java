/*
 * Runs the app's front page under Robolectric from a main method and prints what it shows. main
 * runs the frontPage test through JUnitCore and exits with 0 on success, or with 1 after printing
 * the failures. The test starts BackendServer and launches ListViewExampleActivity. It then
 * alternates queued background work with main-looper idling until the list has an adapter, and
 * prints the topic header and one line per row. The server is stopped in finally.
 */
package com.vellezo.beautyapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.BackendServer;

/**
 * The app's start here: Robolectric is its host. Starts the backend replacement from stubs/,
 * launches the manifest's launcher activity, waits for the feed and prints the front page.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(Start.class);
		if (!r.wasSuccessful()) {
			System.err.println(r.getFailures());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void frontPage() throws Exception {
		BackendServer server = BackendServer.start();
		// AsyncTasks' background work runs between the main looper's turns, as on a device.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		try {
			ListViewExampleActivity a = Robolectric.buildActivity(ListViewExampleActivity.class).setup().get();
			// Allows up to 200 rounds of about 50 ms each, roughly ten seconds, before going on
			// with whatever has loaded.
			for (int i = 0; i < 200 && a.listview.getAdapter() == null; i++) {
				background.runAll();
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			// One more idle, so UI work posted in the last round is done before the fields are
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			if (a.topic_type.equals("1")) {
				System.out.println("Topic: " + a.topic_title + " (" + a.arr_topic_pic.size() + " pictures)");
			} else {
				System.out.println("Topic banner: " + a.onepicurl + " -> " + a.onepicgoto);
			}
			for (int i = 0; i < a.adapt.getCount(); i++) {
				// A null convertView builds a fresh row for each position, apart from the
				// ListView's own rows.
				View row = a.adapt.getView(i, null, a.listview);
				// View type 0 is printed as a video; any other type is printed as a shot.
				System.out.println((a.adapt.getItemViewType(i) == 0 ? "[video] " : "[shot]  ")
						+ text(row, R.id.label) + " | " + text(row, R.id.author) + " | likes "
						+ text(row, R.id.likenum));
			}
		} finally {
			server.stop();
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
