/*
 * Resolves a gallery Uri to a file path and writes bitmaps to files as JPEG.
 */
package com.cn.td.client.tdpay.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/** 图库返回的Uri对应的文件路径 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Content Uris are resolved by querying the media DATA column; a null cursor or an empty
		// result gives null, and the finally block closes the cursor.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** 按JPEG保存图片，目录不存在时创建 */
	public static void saveImageToSD(File file, Bitmap bitmap, int quality) throws IOException {
		file.getParentFile().mkdirs();
		// The finally block closes the stream even when compress throws.
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}
}
