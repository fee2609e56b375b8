/*
 * Creates and copies files and decodes images to an exact size, throwing IOException for the
 * callers to catch. Both decoders end in scale, which turns a failed decode into an IOException
 * and frees the unscaled bitmap.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and bitmap helpers of SDKImageHelper. Errors are thrown to the callers, which catch them.
 */
public class MediaUtil {

	/** An empty file name in dir (made if missing); an older file of that name is replaced. */
	public static File createNewFile(String dir, String name) throws IOException {
		File dirFile = new File(dir);
		if (dirFile.exists() == false) {
			dirFile.mkdirs();
		}
		// Deleting the old file first means the returned file is always empty.
		File file = new File(dirFile, name);
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		return file;
	}

	public static void copyFile(File from, File to) throws IOException {
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			copy(in, out);
		}
	}

	public static void copyFile(Context context, Uri from, Uri to) throws IOException {
		ContentResolver resolver = context.getContentResolver();
		try (InputStream in = resolver.openInputStream(from); OutputStream out = resolver.openOutputStream(to)) {
			copy(in, out);
		}
	}

	/**
	 * The full image is decoded without subsampling. It is then stretched to width by height,
	 * without keeping its aspect ratio.
	 */
	public static Bitmap getBitmapFromUri(Activity activity, Uri uri, int width, int height) throws IOException {
		try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
			return scale(BitmapFactory.decodeStream(in), width, height);
		}
	}

	/** Takes the height before the width, as SDKImageHelper calls it. */
	public static Bitmap getBitmapFromPath(String path, int height, int width) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// decoded.
		BitmapFactory.decodeFile(path, opts);
		// Decode at the largest power-of-two reduction that still covers the target size.
		opts.inSampleSize = 1;
		// For example, a 4000x3000 image with a 1000x750 target gives sample sizes of 2 and then
		// 4. The loop stops there because 4000/8 is 500, which is below 1000, so the image is
		// decoded at 1000x750 before the final scale.
		while (opts.outWidth / (opts.inSampleSize * 2) >= width && opts.outHeight / (opts.inSampleSize * 2) >= height) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return scale(BitmapFactory.decodeFile(path, opts), width, height);
	}

	public static void saveBitmapToFile(Bitmap bitmap, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 100 drops any alpha channel.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	private static Bitmap scale(Bitmap src, int width, int height) throws IOException {
		if (src == null) {
			throw new IOException("not an image");
		}
		Bitmap dst = Bitmap.createScaledBitmap(src, width, height, true);
		// createScaledBitmap can return src itself when the size already matches. Recycling it in
		// that case would free the result.
		if (dst != src) {
			src.recycle();
		}
		return dst;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// The loop stops on a read of 0 as well as at end of stream.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}
