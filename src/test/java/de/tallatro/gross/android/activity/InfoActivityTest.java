/*
 * Checks that the info screen's title carries the version and that its web view shows the portal's
 * page in the device language, or the bundled page when the portal is stopped. Each page call sets
 * the default locale, and the locale saved at construction is restored after every test.
 */
package de.tallatro.gross.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.PortalTest;
import de.tallatro.gross.android.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.Locale;

public class InfoActivityTest extends PortalTest {

	/**
	 * Captured when the test instance is created, before any page call changes the default locale.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void titleHasVersionAndPageComesFromThePortalInTheDeviceLanguage() {
		assertTrue(page("pl").contains("Portal: o aplikacji."));
		// For "fr" the assertion expects the German text, not a French one.
		assertTrue(page("fr").contains("Portal: Informationen zur App."));
	}

	@Test
	public void withoutThePortalTheBundledPageShows() throws Exception {
		// With the portal stopped the page cannot be fetched, so the bundled page must show.
		portal.stop();
		assertTrue(page("hu").contains("Az alkalmazásról"));
		assertTrue(page("en").contains("About the app"));
	}

	private static String page(String language) {
		Locale.setDefault(new Locale(language));
		InfoActivity activity = Robolectric.buildActivity(InfoActivity.class,
				new Intent(FalconConstants.FALCON_ACTION_INFO)).setup().get();
		assertEquals("Info   [Version: 1.4.3]", activity.getTitle().toString());
		ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.info_webview));
		// Waits until the screen has loaded data into the web view; the returned data is that
		// page's HTML.
		waitFor(() -> webView.getLastLoadDataWithBaseURL() != null);
		return webView.getLastLoadDataWithBaseURL().data;
	}
}
