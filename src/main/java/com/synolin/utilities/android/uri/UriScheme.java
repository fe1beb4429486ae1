package com.synolin.utilities.android.uri;

import java.util.Locale;

/**
 * The URI schemes that {@link com.synolin.utilities.android.stream.InputStreamFactory} reads
 * from: "scheme://rest". A drawable URI carries a resource id ("drawable://2130837504").
 */
public enum UriScheme {
	HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"), DRAWABLE("drawable"),
	/** Any other scheme, or none. */
	UNKNOWN("");

	private final String prefix;

	UriScheme(String scheme) {
		prefix = scheme + "://";
	}

	/**
	 * @return the scheme the URI starts with, ignoring case, or {@link #UNKNOWN}; never null.
	 */
	public static UriScheme fromUri(String uri) {
		if (uri != null) {
			final String lowerCase = uri.toLowerCase(Locale.US);
			for (UriScheme scheme : values()) {
				if (scheme != UNKNOWN && lowerCase.startsWith(scheme.prefix)) {
					return scheme;
				}
			}
		}
		return UNKNOWN;
	}

	/**
	 * @return the path with this scheme put before it, e.g. FILE gives "file:///sdcard/a.jpg" for
	 * "/sdcard/a.jpg".
	 */
	public String toUri(String path) {
		return prefix + path;
	}

	/**
	 * @return the URI without this scheme, or the URI itself if it does not start with this scheme.
	 */
	public String removeScheme(String uri) {
		return this != UNKNOWN && fromUri(uri) == this ? uri.substring(prefix.length()) : uri;
	}
}
