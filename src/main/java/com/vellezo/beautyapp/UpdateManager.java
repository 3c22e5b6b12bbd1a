/*
 * Shows a dialog offering a download when the given JSON's "version" is above MyConst.appv. The
 * positive button opens "downloadurl" with an ACTION_VIEW intent.
 */
package com.vellezo.beautyapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Offers the newer version that the front page's answer names, if it is above MyConst.appv.
 */
public class UpdateManager {
	private final Context mContext;

	public UpdateManager(Context c) {
		mContext = c;
	}

	public void checkUpdateInfo(JSONObject jo) {
		// A null object, or a missing version read as 0, shows nothing. Example: with appv 12, a
		// version of 12 returns here, while 13 shows the dialog.
		if (jo == null || jo.optInt("version") <= MyConst.appv) {
			return;
		}
		final String url = jo.optString("downloadurl");
		new AlertDialog.Builder(mContext).setTitle("发现新版本").setMessage("有新版本啦，现在下载吗？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
