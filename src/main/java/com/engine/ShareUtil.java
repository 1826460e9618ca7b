package com.engine;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

/**
 * Sends a text, and an image when there is one, to the app that the user picks.
 */
public class ShareUtil {

	/**
	 * In text, %1$s is the app's name, %2$s its store address and %3$s the score.
	 */
	public static void share(Activity activity, String text, String score, File image) {
		String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
		String storeUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, String.format(text, appName, storeUrl, score));
		if (image != null) {
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, ShareFileUtil.getUri(activity, image));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setType("text/plain");
		}
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
