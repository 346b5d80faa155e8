/*
 * Bitmap helpers for loading, scaling, rotating, compressing, rounding and releasing images.
 * Loading decodes twice: bounds only to learn the size, then the pixels with a power-of-two sample
 * size from getSampleSize, so a large photo is never decoded at full size. getScaleImage then fits
 * the result to an exact maximum edge and applies the EXIF turn, and recycleBitmap frees bitmaps
 * no longer needed.
 */
package com.rentalor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class ImageUtil {

    /**
     * The whole encoded image is held in memory; quality is the JPEG hint from 0 to 100.
     */
    public static byte[] compressJpegBytes(Bitmap bmp, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * Decodes the file with the largest power-of-two sample size that keeps the longer edge at
     * least maxSize (e.g. 4000px with 1080 → 2, i.e. 2000px). Null when the file is not an image.
     */
    public static Bitmap getSampleSizeImage(File f, int maxSize) {
        if (f == null || !f.isFile()) return null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
            // Non-positive sizes mean the decoder did not recognise the file as an image.
            if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
            opts.inSampleSize = getSampleSize(opts.outWidth, opts.outHeight, maxSize);
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * As {@link #getSampleSizeImage(File, int)} for a content/file Uri, read with the application
     * context's ContentResolver.
     */
    public static Bitmap getSampleSizeImage(Uri uri, int maxSize) {
        if (uri == null) return null;
        InputStream in = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            in = AppInfoUtil.getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            // The bounds pass consumes the stream, so it is closed and the Uri is opened again for
            // the pixel pass.
            in.close();
            if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
            opts.inSampleSize = getSampleSize(opts.outWidth, opts.outHeight, maxSize);
            opts.inJustDecodeBounds = false;
            in = AppInfoUtil.getContext().getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (Throwable e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Doubles the sample while one more halving still leaves the longer edge at or above maxSize;
     * e.g. 3000x2000 with 800: 3000/2 is 1500, so 2, then 3000/4 is 750, below 800, so the result
     * is 2. A maxSize of 0 or less always gives 1.
     */
    private static int getSampleSize(int w, int h, int maxSize) {
        int longer = Math.max(w, h);
        int sample = 1;
        while (maxSize > 0 && longer / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap getScaleImage(Bitmap src, int maxSize, File f) {
        // The file is used only for its path's EXIF orientation; a null file means no turn.
        return getScaleImage(src, maxSize, f == null ? null : f.getAbsolutePath());
    }

    /**
     * Returns a NEW bitmap whose longer edge is at most maxSize, turned upright by the EXIF
     * orientation of path (null: no turn). The caller may recycle src afterwards. Null when src is
     * null or on failure.
     */
    public static Bitmap getScaleImage(Bitmap src, int maxSize, String path) {
        if (src == null || src.isRecycled()) return null;
        try {
            int w = src.getWidth();
            int h = src.getHeight();
            Matrix m = new Matrix();
            int longer = Math.max(w, h);
            // Only shrinks: an image already within maxSize, or a maxSize of 0 or less, keeps its
            // size; e.g. 2000x1000 with 1000 gives scale 0.5.
            if (maxSize > 0 && longer > maxSize) {
                float scale = maxSize / (float) longer;
                m.postScale(scale, scale);
            }
            int degree = readExifDegree(path);
            // The turn is applied after the scale, so 90 or 270 swaps width and height in the
            // result.
            if (degree != 0) m.postRotate(degree);
            Bitmap result = Bitmap.createBitmap(src, 0, 0, w, h, m, true);
            // createBitmap can hand back src itself when the matrix changes nothing, so a copy is
            // made to keep the result separate from src; copy needs a config, hence ARGB_8888 when
            // src has none.
            if (result == src) result = src.copy(src.getConfig() == null ? Bitmap.Config.ARGB_8888 : src.getConfig(), false);
            return result;
        } catch (Throwable e) {
            return null;
        }
    }

    /** The clockwise turn (0, 90, 180 or 270) that the EXIF orientation of the picture at path asks for; 0 on any error. */
    public static int readExifDegree(String path) {
        if (path == null) return 0;
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // A missing tag reads as normal, and flipped or transposed orientations also fall to
            // 0.
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static void recycleBitmap(Bitmap bmp) {
        // Skips bitmaps already recycled, so a second call on the same bitmap does nothing.
        if (bmp != null && !bmp.isRecycled()) bmp.recycle();
    }

    /**
     * A new bitmap with the centred square of src cut to a circle; transparent outside.
     */
    public static Bitmap toRoundBitmap(Bitmap src) {
        if (src == null) return null;
        int w = src.getWidth();
        int h = src.getHeight();
        // The square side is the shorter edge; e.g. 300x200 gives 200, cropped from x 50 to 250.
        int size = Math.min(w, h);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // The opaque circle is drawn first as a mask; SRC_IN then keeps source pixels only where
        // it is, so this order matters.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect srcRect = new Rect((w - size) / 2, (h - size) / 2, (w - size) / 2 + size, (h - size) / 2 + size);
        canvas.drawBitmap(src, srcRect, new Rect(0, 0, size, size), paint);
        return out;
    }
}
