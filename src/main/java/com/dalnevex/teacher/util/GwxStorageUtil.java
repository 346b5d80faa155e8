/*
 * Picks the single file the camera writes an auth photo to, falling back to the app's internal
 * files directory when external storage is unavailable.
 */
package com.dalnevex.teacher.util;

import android.content.Context;
import android.os.Environment;

import com.rentalor.util.AppInfoUtil;

import java.io.File;

/**
 * 应用的文件存放位置。
 */
public class GwxStorageUtil {

	/**
	 * 拍照上传用的图片文件：相机写入，之后再读出压缩上传。每次拍照覆盖同一个文件。
	 */
	public static File getAuthImageSavePath() {
		Context context = AppInfoUtil.getContext();
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) { // 外部存储不可用
			dir = new File(context.getFilesDir(), "pictures");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, "auth_image.jpg");
	}
}
