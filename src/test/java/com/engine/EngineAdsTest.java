/*
 * Tests the banner, the loading spinner, the pay store and the self ad, using a local HTTP server
 * that answers the version request. Each test clears the static self ad and points strAds at the
 * server. A test can change the version the server returns or hold its reply on a latch. The self
 * ad's background work is flushed by waiting on selfAdRequests and then idling the main looper.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alipay.AliShop;
import com.google.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Banner ad, self ad, loading spinner and pay store. */
public class EngineAdsTest extends EngineActiveTestBase {

	HttpServer server;
	String version = "7";
	/**
	 * A count of zero lets the server answer at once; a test swaps in a count of 1 to hold the
	 * reply until it counts down.
	 */
	CountDownLatch answer = new CountDownLatch(0);

	/** The self ad's WebView is static: each test starts as a new process would. */
	static void forgetSelfAd() throws Exception {
		Field selfAd = EngineActive.class.getDeclaredField("selfAd");
		selfAd.setAccessible(true);
		selfAd.set(null, null);
		EngineActive.bSelfAdShow = false;
	}

	@Before
	public void startAdServer() throws Exception {
		forgetSelfAd();
		// Each test starts with no locally stored version; the cache test sets it to match the
		// server.
		EngineActive.verLocal = "";
		// Port 0 lets the system pick a free port, which is read back when strAds is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/selfad.version.php", exchange -> {
			try {
				// Waits at most five seconds, so a test that never counts down still gets an
				// answer.
				answer.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			byte[] body = version.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The server answers only /selfad.version.php, and the page URL checked later is this
		// strAds with the version appended.
		activity.strAds = "http://127.0.0.1:" + server.getAddress().getPort() + "/selfad";
	}

	@After
	public void stopAdServer() {
		server.stop(0);
	}

	@Test
	public void bannerShowsHidesAndMoves() {
		AdView adView = child(AdView.class);
		EngineActive.ShowAd();
		idle();
		assertEquals(View.VISIBLE, adView.getVisibility());
		EngineActive.BottomAd();
		idle();
		// The rule shows that BottomAd set ALIGN_PARENT_BOTTOM, and the banner's bottom edge must
		// then match the layout's height.
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) adView.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(activity.layout.getHeight(), adView.getBottom());
		EngineActive.TopAd();
		idle();
		assertEquals(0, adView.getTop());
		EngineActive.HideAd();
		idle();
		assertEquals(View.GONE, adView.getVisibility());
	}

	@Test
	public void loadingSpinnerShowsAndHides() {
		EngineActive.ShowLoading();
		idle();
		assertEquals(View.VISIBLE, child(ProgressBar.class).getVisibility());
		EngineActive.HideLoading();
		idle();
		assertEquals(View.GONE, child(ProgressBar.class).getVisibility());
	}

	@Test
	public void payStoreAnswersUnpaid() {
		EngineActive.ShowPayStore();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AliShop.class.getName(), intent.getComponent().getClassName());
		AliShop shop = Robolectric.buildActivity(AliShop.class, intent).create().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(shop).getResultCode());
		assertTrue(shop.isFinishing());
	}

	private WebView showSelfAd() throws Exception {
		EngineActive.ShowSelfAd();
		return flushSelfAd();
	}

	/** Lets the queued self ad requests post their work, then runs it on the UI thread. */
	private WebView flushSelfAd() throws Exception {
		// get blocks until this empty task has run after the requests queued before it; idle then
		// runs the UI work they posted.
		EngineActive.selfAdRequests.submit(() -> {}).get();
		idle();
		return child(WebView.class);
	}

	@Test
	public void selfAdLoadsTheVersionedPageAndStoresTheVersion() throws Exception {
		WebView selfAd = showSelfAd();
		assertEquals(activity.strAds + "7", shadowOf(selfAd).getLastLoadedUrl());
		assertTrue(EngineActive.IsSelfAdLoading());
		// onPageFinished is called directly because Robolectric's WebView loads nothing. It must
		// end the loading state and leave the view visible.
		shadowOf(selfAd).getWebViewClient().onPageFinished(selfAd, activity.strAds + "7");
		assertFalse(EngineActive.IsSelfAdLoading());
		assertEquals(View.VISIBLE, selfAd.getVisibility());
		try (FileInputStream in = activity.openFileInput("version")) {
			assertEquals("7", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		EngineActive.HideSelfAd();
		flushSelfAd();
		assertEquals(View.GONE, selfAd.getVisibility());
	}

	@Test
	public void selfAdChecksTheVersionWithoutHoldingTheUiThread() throws Exception {
		// Holding the reply keeps the version check pending while Show and then Hide run and the
		// UI thread idles, so no WebView may exist yet. Once released, the page loads but stays
		// hidden because Hide came last.
		answer = new CountDownLatch(1);
		EngineActive.ShowSelfAd();
		EngineActive.HideSelfAd();
		idle();
		assertNull(child(WebView.class));
		answer.countDown();
		WebView selfAd = flushSelfAd();
		assertEquals(activity.strAds + "7", shadowOf(selfAd).getLastLoadedUrl());
		assertEquals(View.GONE, selfAd.getVisibility());
	}

	@Test
	public void selfAdWithAnEmptyVersionLeavesNoPageBehind() throws Exception {
		version = "";
		assertNull(showSelfAd());
		assertFalse(EngineActive.IsSelfAdLoading());
	}

	@Test
	public void selfAdClearsTheCacheOnlyForANewVersion() throws Exception {
		File cached = new File(activity.getCacheDir(), "page.html");
		// page.html shows whether the cache was cleared: it is kept while verLocal equals the
		// server's 7 and gone once the server moves to 8.
		cached.createNewFile();
		EngineActive.verLocal = "7";
		showSelfAd();
		assertTrue(cached.exists());

		forgetSelfAd();
		version = "8";
		showSelfAd();
		assertFalse(cached.exists());
	}

	@Test
	public void selfAdLinksOpenTheStoreCloseOrOpenAViewer() throws Exception {
		WebView selfAd = showSelfAd();
		shadowOf(selfAd).getWebViewClient().onPageFinished(selfAd, activity.strAds + "7");
		shadowOf(selfAd).getWebViewClient().shouldOverrideUrlLoading(selfAd, "market://details?id=other.game");
		assertEquals("market://details?id=other.game", shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(selfAd).getWebViewClient().shouldOverrideUrlLoading(selfAd, "https://example.com/news");
		Intent viewer = null;
		// Polled like awaitCall, because the viewer intent for an ordinary link is not started at
		// once.
		for (int i = 0; i < 100 && viewer == null; i++, Thread.sleep(50))
			viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://example.com/news", viewer.getDataString());
		shadowOf(selfAd).getWebViewClient().shouldOverrideUrlLoading(selfAd, "close://");
		idle();
		assertEquals(View.GONE, selfAd.getVisibility());
	}

	@Test
	public void selfAdShowsNothingWhenTheServerIsDown() throws Exception {
		// With the server stopped the version request fails, and no page or loading state may
		// remain.
		server.stop(0);
		assertNull(showSelfAd());
		assertFalse(EngineActive.IsSelfAdLoading());
	}
}
