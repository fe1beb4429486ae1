package com.soldavia.chat.components;

import android.os.Bundle;
import android.util.SparseArray;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holds one image loader per cache id. The loaders are made on first use by the callbacks
 * given to {@link #init(ImageLoaderCallbacks)} and kept for later calls.
 */
public final class ImageCacheManager {

	public interface ImageLoaderCallbacks {
		ImageLoader onCreateImageLoader(int id, Bundle extras);
	}

	private static ImageLoaderCallbacks callbacks;
	private static final SparseArray<ImageLoader> loaders = new SparseArray<ImageLoader>();

	private ImageCacheManager() {
	}

	public static synchronized void init(ImageLoaderCallbacks imageLoaderCallbacks) {
		callbacks = imageLoaderCallbacks;
		loaders.clear();
	}

	public static synchronized ImageLoader getImageLoader(int id) {
		ImageLoader loader = loaders.get(id);
		if (loader == null) {
			if (callbacks == null) {
				throw new IllegalStateException("ImageCacheManager is not initialized!");
			}
			loader = callbacks.onCreateImageLoader(id, null);
			loaders.put(id, loader);
		}
		return loader;
	}
}
