/*
 * Lists the three server sites, each pairing a display title resource with a host URI from
 * BuildConfig. A site can be found either by its localized title or by its URI.
 */
package de.tallatro.gross.android;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URI;

public enum FalconHost {

	DE(R.string.login_site_title_de, BuildConfig.HOST_URI_DE),
	PL(R.string.login_site_title_pl, BuildConfig.HOST_URI_PL),
	HU(R.string.login_site_title_hu, BuildConfig.HOST_URI_HU);

	private final int titleResourceId;
	private final String hostUri;

	FalconHost(final int titleResourceId, final String hostUri) {
		this.titleResourceId = titleResourceId;
		this.hostUri = hostUri;
	}

	public int getTitleResourceId() {
		return this.titleResourceId;
	}

	public String getHostUri() {
		return this.hostUri;
	}

	/**
	 * Matches against the localized title, ignoring case, so the result depends on the context's
	 * language. Null or no match throws IllegalArgumentException rather than returning null.
	 */
	public static FalconHost fromName(String name, Context context) {
		if(name != null) {
			for(FalconHost value : values()) {
				if(name.equalsIgnoreCase(context.getString(value.getTitleResourceId()))) {
					return value;
				}
			}
		}
		throw new IllegalArgumentException("No constant with value '" + name + "' found.");
	}

	/**
	 * Unlike fromName, this returns null for null input, a MalformedURLException or no match. The
	 * whole URL string must equal a host URI, so any extra path makes it miss.
	 */
	public static FalconHost fromHostUri(URI hostUri) {
		if(hostUri != null) {
			try {
				String hostUriAsString = hostUri.toURL().toExternalForm();
				for(FalconHost value : values()) {
					if(hostUriAsString.equalsIgnoreCase(value.getHostUri())) {
						return value;
					}
				}
			} catch(MalformedURLException e) {
				return null;
			}
		}
		return null;
	}
}
