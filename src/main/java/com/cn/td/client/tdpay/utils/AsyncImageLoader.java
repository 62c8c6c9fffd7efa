/*
 * Loads images from URLs on a new background thread for each request the cache cannot answer, and
 * keeps loaded images in a map of soft references keyed by URL. Results are stored and passed to
 * the callback from the main looper through the handler, so callbacks run on the UI thread. When
 * the image is not cached, loadDrawable returns null at once and the caller gets the image later
 * through ImageCallback.
 */
package com.cn.td.client.tdpay.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 在后台线程下载图片，已下载的按地址缓存
 */
public class AsyncImageLoader {
	/**
	 * Soft references let the garbage collector reclaim images when memory is short; a cleared
	 * entry counts as a miss and the image is downloaded again.
	 */
	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 有缓存时直接返回；否则返回null，下载完成后在主线程回调（失败时图片为null）
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Drawable> cached = imageCache.get(imageUrl);
		if (cached != null && cached.get() != null) {
			return cached.get();
		}
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					InputStream in = new URL(imageUrl).openStream();
					drawable = Drawable.createFromStream(in, imageUrl);
					in.close();
				} catch (Exception e) {
					Logger.d("AsyncImageLoader", "load failed: " + imageUrl);
				}
				// A failed load is not cached, so the next call for that URL tries the download
				// again.
				final Drawable result = drawable;
				handler.post(new Runnable() {
					public void run() {
						if (result != null) {
							imageCache.put(imageUrl, new SoftReference<Drawable>(result));
						}
						imageCallback.imageLoaded(result, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
