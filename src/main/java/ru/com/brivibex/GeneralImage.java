package ru.com.brivibex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image scaling helpers for photos shown in lists, maps and trees.
 */
public class GeneralImage {

	/**
	 * Decodes an image file. With mode GeneralConst.IconToSize it is subsampled by powers of two
	 * while it stays at least width by height, so large photos are not decoded whole. Returns null
	 * when the file is no image.
	 */
	public static Bitmap getResizedBitmap(String filePath, int width, int height, int mode) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (mode == GeneralConst.IconToSize) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= width
					&& options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Scales a bitmap to exactly width by height.
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
