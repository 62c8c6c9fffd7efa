/*
 * Loads a drawable by URL through one loader shared by all instances. A cached drawable is set at
 * once; otherwise the callback later sets the loaded image, or the fallback resource when loading
 * gives null.
 */
package com.cn.td.client.tdpay.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cn.td.client.tdpay.utils.AsyncImageLoader;

/**
 * 显示网络图片的ImageView，加载失败时显示默认图片
 */
public class SmartImageView extends ImageView {
	/**
	 * Static, so every SmartImageView shares one loader and whatever it caches.
	 */
	private static final AsyncImageLoader LOADER = new AsyncImageLoader();
	private String url;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url, final Integer fallbackResource) {
		this.url = url;
		Drawable cached = LOADER.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// A result for a URL other than the latest one set on this view is dropped, so a
				// slow earlier load cannot replace the current image.
				if (!imageUrl.equals(SmartImageView.this.url)) {
					return;
				}
				if (imageDrawable != null) {
					setImageDrawable(imageDrawable);
				} else if (fallbackResource != null) {
					setImageResource(fallbackResource);
				}
			}
		});
		if (cached != null) {
			setImageDrawable(cached);
		}
	}
}
