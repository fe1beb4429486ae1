package com.soldavia.chat.components.cache;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.InputStream;

public class AmazonAwareImageDownloader extends BaseImageDownloader {

	private static final String AMAZON_SCHEME = "amazon://";
	private static final String AMAZON_SCHEME_PREFIX = "amazon";
	private static final String AMAZON_SCHEME_FORMAT = AMAZON_SCHEME + "%s/%s";

	public AmazonAwareImageDownloader(Context context) {
		super(context);
	}

	public AmazonAwareImageDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}

	@Override
	protected InputStream getStreamFromOtherSource(String uri, Object extra) {
		return null;
	}

	public static String getImageUriFor(String bucket, String item) {
		// A null or empty bucket or item is rejected before any formatting.
		if (TextUtils.isEmpty(bucket) || TextUtils.isEmpty(item)) {
			throw new IllegalArgumentException(String.format("The pair: %s (bucket), %s (item) is wrong!", bucket, item));
		}
		return item.startsWith("http") ? item : String.format(AMAZON_SCHEME_FORMAT, bucket, item);
	}
}
