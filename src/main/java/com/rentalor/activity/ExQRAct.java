package com.rentalor.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描二维码的 Activity:界面是相机预览,逐帧(单次预览回调)在工作线程中用 zxing 解码,
 * 解出后在 UI 线程回调 onDecodeSuccessResult。相机在 onResume 打开、onPause 释放。
 */
public abstract class ExQRAct extends ExHttpActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView mSvPreview;
	private Camera mCamera;
	private boolean mSurfaceReady;
	private int mPreviewWidth;
	private int mPreviewHeight;
	/** 正在解码一帧 */
	private boolean mDecoding;
	/** 已经解出结果,不再处理预览帧 */
	private boolean mDecoded;

	private final QRCodeReader mReader = new QRCodeReader();

	/**
	 * 解出二维码的文本(UI 线程)。
	 */
	public abstract void onDecodeSuccessResult(String text);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSvPreview = new SurfaceView(this);
		mSvPreview.getHolder().addCallback(this);
		setContentView(mSvPreview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	private void openCamera() {
		if (mCamera != null)
			return;
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			showToast("无法打开相机");
			return;
		}
		try {
			Camera.Parameters params = mCamera.getParameters();
			List<String> focusModes = params.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCamera.setParameters(params);
			}
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			mPreviewWidth = size.width;
			mPreviewHeight = size.height;
			mCamera.setDisplayOrientation(90);
		} catch (RuntimeException e) {
			releaseCamera();
			showToast("无法打开相机");
			return;
		}
		mDecoded = false;
		mCamera.setOneShotPreviewCallback(this);
		if (mSurfaceReady)
			startPreview(mSvPreview.getHolder());
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			showToast("无法打开相机");
		} catch (RuntimeException e) {
			showToast("无法打开相机");
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		if (mCamera != null)
			startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		if (mCamera != null)
			mCamera.stopPreview();
	}

	/**
	 * 预览帧(NV21)回调,在打开相机的线程(UI 线程)中执行。
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (mDecoding || mDecoded || data == null)
			return;
		mDecoding = true;
		final int width = mPreviewWidth;
		final int height = mPreviewHeight;
		new Thread("QRDecode") {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mDecoding = false;
						// 已经 onPause(相机已释放)时丢弃结果
						if (mCamera == null || mDecoded || isFinishing())
							return;
						if (text != null) {
							mDecoded = true;
							onDecodeSuccessResult(text);
						} else {
							mCamera.setOneShotPreviewCallback(ExQRAct.this);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 在 YUV 帧的亮度平面中找二维码,找不到时返回 null。
	 */
	private String decode(byte[] data, int width, int height) {
		if (width <= 0 || height <= 0 || data.length < width * height)
			return null;
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
				height, false);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		synchronized (mReader) {
			try {
				return mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
			} catch (ReaderException e) {
				return null;
			} finally {
				mReader.reset();
			}
		}
	}
}
