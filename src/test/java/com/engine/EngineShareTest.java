/*
 * Tests that sharing opens a chooser around an ACTION_SEND intent. The cover sends the app text
 * with the share.jpg image, a score adds its value to that text, and an unreadable asset leaves
 * the text alone.
 */
package com.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import java.io.InputStream;

/** Sharing from the cover and from a score. */
public class EngineShareTest extends EngineActiveTestBase {

	private Intent sentIntent() {
		// Pending main-looper work runs before the started activity is read, so a queued share is
		// counted.
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
	}

	@Test
	public void coverSharesTheAppTextWithTheImage() throws Exception {
		EngineActive.ShowShareFromCover();
		Intent sent = sentIntent();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("I'm playing Engine Game, https://play.google.com/store/apps/details?id=com.engine",
				sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("image/jpeg", sent.getType());
		Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
		try (InputStream shared = activity.getContentResolver().openInputStream(image);
				InputStream asset = activity.getAssets().open("share.jpg")) {
			// The streamed image must equal the asset byte for byte.
			assertArrayEquals(asset.readAllBytes(), shared.readAllBytes());
		}
	}

	@Test
	public void scoreSharesTheScoreText() {
		EngineActive.ShowShareFromScore("120");
		// The score 120 goes after "new score :" and is followed by " , " and the store link.
		assertEquals("I'm playing Engine Game, I got new score :120 , "
				+ "https://play.google.com/store/apps/details?id=com.engine", sentIntent().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void anAssetThatCannotBeReadSendsTheTextAlone() {
		ShareUtil.share(activity, EngineActive.strShareApp, null, ShareFileUtil.getShareFileFromAsset(activity, "missing.jpg"));
		Intent sent = sentIntent();
		// With no readable image, no stream is attached and the type becomes text/plain.
		assertEquals("text/plain", sent.getType());
		assertFalse(sent.hasExtra(Intent.EXTRA_STREAM));
	}
}
