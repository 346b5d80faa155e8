/*
 * Reads a photo's EXIF rotation and turns the bitmap by that angle, so a photo saved sideways can
 * be shown or uploaded upright.
 */
package com.dalnevex.teacher.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.rentalor.util.ImageUtil;

/**
 * 照片方向的读取与旋转。
 */
public class BitmapUtil {

	/**
	 * 读取照片 EXIF 中的旋转角度。
	 *
	 * @return 0、90、180 或 270；读取失败为 0
	 */
	public static int readPictureDegree(String path) {
		return ImageUtil.readExifDegree(path);
	}

	/**
	 * 按角度顺时针旋转图片，返回新图；原图不回收（它可能还在缓存里）。bitmap 为 null 或角度为 0 时原样返回。
	 */
	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		// Any multiple of 360, including -360, needs no turn, so the same instance comes back and
		// no new bitmap is made.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
