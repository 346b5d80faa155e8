/*
 * Feeds synthetic camera preview frames to an ExQRAct subclass and checks that decoding goes on
 * until a QR code is found. showCamera reads the private mCamera field by reflection and builds a
 * white frame sized to the camera's preview. If given a code, it draws that code as a QR code into
 * the frame. It then passes the frame to the camera's preview callback. waitFor keeps idling the
 * main looper while decoding runs elsewhere, because results are delivered on the main thread.
 */
package com.rentalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExQRActTest {

	public static class ScanAct extends ExQRAct {
		final List<String> results = new ArrayList<String>();

		@Override
		protected void initData() {
		}

		@Override
		protected void initTitleView() {
			addTitleMiddleTextViewWithBack("扫码");
		}

		@Override
		protected void initContentView() {
		}

		@Override
		public void onDecodeSuccessResult(String text) {
			// The decoder must hand results back on the main thread; a call from any other thread
			// fails the test here.
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			results.add(text);
		}
	}

	@Test
	public void previewFramesAreDecodedUntilAQrCodeIsFound() throws Exception {
		ScanAct act = Robolectric.buildActivity(ScanAct.class).setup().get();
		// 空白帧:解不出,继续等下一帧
		showCamera(act, null);
		waitFor(act, 0);

		showCamera(act, "42_android");
		waitFor(act, 1);
		assertEquals(Arrays.asList("42_android"), act.results);
	}

	/** 把一帧预览喂给扫码界面的相机:白底,code 不为空时画上含 code 的二维码 */
	public static void showCamera(ExQRAct act, String code) throws Exception {
		Field f = ExQRAct.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(act);
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// The size is one luma byte per pixel plus half as many chroma bytes (YUV 4:2:0); a
		// 640x480 preview gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[w * h * 3 / 2];
		// 128 is the neutral chroma value, and the first w*h bytes, the luma plane, are then set
		// to 255 for white.
		Arrays.fill(frame, (byte) 128);
		Arrays.fill(frame, 0, w * h, (byte) 255);
		if (code != null) {
			BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++)
					if (qr.get(x, y))
						frame[(y + 60) * w + x + 100] = 0;
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** 空转主线程直到有 count 个结果(count 为 0 时等 0.5 秒,让解码线程跑完) */
	private static void waitFor(ScanAct act, int count) throws InterruptedException {
		// A count of 0 waits a fixed 0.5 s to show that no result arrives; otherwise it waits up
		// to 10 s and stops as soon as the count is reached.
		long end = System.currentTimeMillis() + (count == 0 ? 500 : 10000);
		while (System.currentTimeMillis() < end && (count == 0 || act.results.size() < count)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(count, act.results.size());
	}
}
