/*
 * Tests the dialogs and links EngineActive opens: the message box, ShowLink's view intent, both
 * rating buttons, and the more-games page with each kind of link. It also tests the process kill
 * on quit and the language taken from the default locale. Dialog tests idle the main looper
 * because these calls post their work to the UI thread, then read the latest AlertDialog through
 * its shadow.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Locale;

/** Message box, links, rating, more games, quit and the app's facts. */
public class EngineDialogsTest extends EngineActiveTestBase {

	@Test
	public void messageBoxShowsTitleAndMessage() {
		EngineActive.showMessageBox("Level 2", "Well done");
		idle();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Level 2", dialog.getTitle());
		assertEquals("Well done", dialog.getMessage());
	}

	@Test
	public void showLinkStartsAViewIntent() {
		EngineActive.ShowLink("https://example.com/news");
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/news", intent.getDataString());
	}

	private AlertDialog showRating() {
		// The rating dialog takes its text from these static fields rather than from arguments.
		EngineActive.strPinFenTitle = "Rate us";
		EngineActive.strPinFenContext = "Do you like it?";
		EngineActive.ShowRatingUrl();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate us", shadowOf(dialog).getTitle());
		assertEquals("Do you like it?", shadowOf(dialog).getMessage());
		return dialog;
	}

	@Test
	public void ratingOkOpensTheStorePageAndReportsTheRating() {
		showRating().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The store link is built from the package name, which is com.engine here.
		assertEquals("market://details?id=com.engine", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(ShadowEngineActive.calls.contains("nativeOnRating"));
	}

	@Test
	public void ratingCancelOnlyCloses() {
		AlertDialog dialog = showRating();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(ShadowEngineActive.calls.contains("nativeOnRating"));
	}

	@Test
	public void ratingReportsNothingWhenTheStoreCannotStart() {
		// checkActivities makes startActivity throw when no activity matches, so the store launch
		// fails. The dialog must still close, and no rating may be reported.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		AlertDialog dialog = showRating();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowEngineActive.calls.contains("nativeOnRating"));
	}

	@Test
	public void moreGamesShowsThePageAndFollowsItsLinks() {
		EngineActive.ShowMoreGames("https://games.example/more");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(EngineMoreGames.class.getName(), intent.getComponent().getClassName());
		// setup runs create through resume, so onCreate has already loaded homeUrl into the
		// WebView.
		EngineMoreGames moreGames = Robolectric.buildActivity(EngineMoreGames.class, intent).setup().get();
		WebView page = moreGames.webView;
		assertEquals("https://games.example/more", shadowOf(page).getLastLoadedUrl());

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://games.example/racing");
		assertEquals("https://games.example/racing", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=other.game");
		assertEquals("market://details?id=other.game", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(moreGames.isFinishing());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "close://");
		assertTrue(moreGames.isFinishing());
	}

	@Test
	public void quitKillsTheProcess() {
		EngineActive.quitApp();
		// Robolectric records the kill instead of ending the test process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void currentLanguageFollowsTheDefaultLocale() {
		// Only the language part is expected: fr, not fr_FR.
		Locale.setDefault(Locale.FRANCE);
		assertEquals("fr", EngineActive.getCurrentLanguage());
	}
}
