package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixdevel.tracker.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * QR code scanner. It shows the back camera's preview (the old android.hardware.Camera API) in a
 * SurfaceView, decodes preview frames one at a time on a worker thread, and on the first code
 * read finishes with RESULT_OK and the extra "scan_result" holding the decoded text. Back finishes
 * with RESULT_CANCELED, and so does a camera that cannot be opened.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";

	public static final String EXTRA_SCAN_RESULT = "scan_result";

	// Preferred preview size: enough pixels for a small code, cheap enough to decode per frame.
	private static final int PREVIEW_WANTED_WIDTH = 1280;
	private static final int PREVIEW_WANTED_HEIGHT = 720;
	private static final long AUTO_FOCUS_INTERVAL_MS = 2000;

	private SurfaceView m_surfaceView = null;
	private ImageButton m_btLeft = null;
	private boolean m_bHasSurface = false;

	private Camera m_camera = null;
	private boolean m_bAutoFocusLoop = false;
	private int m_iPreviewWidth = 0;
	private int m_iPreviewHeight = 0;

	private HandlerThread m_decodeThread = null;
	private Handler m_decodeHandler = null;
	private final Handler m_uiHandler = new Handler();
	private boolean m_bDone = false;

	private View.OnClickListener m_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.capture_activity_btn_title_left == v.getId()) {
				toExit(RESULT_CANCELED, null);
			}
		}
	};

	private final Runnable m_autoFocus = new Runnable() {
		@Override
		public void run() {
			if (null == m_camera || !m_bAutoFocusLoop)
				return;
			try {
				m_camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						m_uiHandler.postDelayed(m_autoFocus, AUTO_FOCUS_INTERVAL_MS);
					}
				});
			} catch (RuntimeException e) {
				// Focus can fail while the preview restarts; try again later.
				m_uiHandler.postDelayed(m_autoFocus, AUTO_FOCUS_INTERVAL_MS);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity);
		m_surfaceView = (SurfaceView) findViewById(R.id.capture_activity_preview_view);
		m_btLeft = (ImageButton) findViewById(R.id.capture_activity_btn_title_left);
		m_btLeft.setOnClickListener(m_OnClick);
		m_surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_decodeThread = new HandlerThread("CaptureDecode");
		m_decodeThread.start();
		m_decodeHandler = new Handler(m_decodeThread.getLooper());
		if (m_bHasSurface) {
			openCamera(m_surfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		if (null != m_decodeThread) {
			m_decodeThread.quit();
			m_decodeThread = null;
		}
		m_decodeHandler = null;
		m_uiHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
			toExit(RESULT_CANCELED, null);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		m_bHasSurface = true;
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		m_bHasSurface = false;
	}

	/**
	 * Called on the UI thread with a fresh buffer for the one frame asked for by requestFrame.
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		final Handler decodeHandler = m_decodeHandler;
		if (m_bDone || null == decodeHandler)
			return;
		final int width = m_iPreviewWidth;
		final int height = m_iPreviewHeight;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String szText = decode(data, width, height);
				m_uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != szText) {
							onDecoded(szText);
						} else {
							requestFrame();
						}
					}
				});
			}
		});
	}

	/**
	 * Decodes one preview frame. data is in the camera's default NV21 (YCbCr 4:2:0) layout, whose
	 * first width * height bytes are the luminance plane read here. Returns the text of the QR
	 * code found in the frame, or null when there is none (or the frame is too short).
	 */
	public static String decode(byte[] data, int width, int height) {
		if (null == data || width <= 0 || height <= 0 || data.length < width * height)
			return null;
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			Result result = new QRCodeReader().decode(bitmap, hints);
			return result.getText();
		} catch (ReaderException e) {
			// Not found, or found but unreadable: wait for the next frame.
			return null;
		}
	}

	private void onDecoded(String szText) {
		if (m_bDone)
			return;
		m_bDone = true;
		Log.i(TAG, "scan_result = " + szText);
		closeCamera();
		Intent intent = new Intent();
		intent.putExtra(EXTRA_SCAN_RESULT, szText);
		toExit(RESULT_OK, intent);
	}

	private void requestFrame() {
		if (null != m_camera && !m_bDone) {
			m_camera.setOneShotPreviewCallback(this);
		}
	}

	private void openCamera(SurfaceHolder holder) {
		if (null != m_camera || m_bDone)
			return;
		try {
			int iCameraId = findBackCamera();
			if (iCameraId < 0)
				throw new RuntimeException("no camera");
			m_camera = Camera.open(iCameraId);
			if (null == m_camera)
				throw new RuntimeException("Camera.open(" + iCameraId + ") = null");

			setParameters(m_camera);
			m_camera.setDisplayOrientation(getDisplayOrientation(iCameraId));
			m_camera.setPreviewDisplay(holder);
			m_camera.startPreview();

			Camera.Size size = m_camera.getParameters().getPreviewSize();
			m_iPreviewWidth = size.width;
			m_iPreviewHeight = size.height;
			Log.i(TAG, "preview " + m_iPreviewWidth + "x" + m_iPreviewHeight);

			if (m_bAutoFocusLoop) {
				m_uiHandler.post(m_autoFocus);
			}
			requestFrame();
		} catch (IOException e) {
			onCameraError(e);
		} catch (RuntimeException e) {
			onCameraError(e);
		}
	}

	private void onCameraError(Exception e) {
		Log.e(TAG, "camera: " + e);
		closeCamera();
		Toast.makeText(this, R.string.str_capture_camera_error, Toast.LENGTH_SHORT).show();
		toExit(RESULT_CANCELED, null);
	}

	private void closeCamera() {
		m_bAutoFocusLoop = false;
		m_uiHandler.removeCallbacks(m_autoFocus);
		if (null != m_camera) {
			try {
				m_camera.setOneShotPreviewCallback(null);
				m_camera.stopPreview();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			m_camera.release();
			m_camera = null;
		}
	}

	/**
	 * The first back-facing camera, else camera 0, else -1 when the device has none.
	 */
	private static int findBackCamera() {
		int iCount = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < iCount; i++) {
			Camera.getCameraInfo(i, info);
			if (Camera.CameraInfo.CAMERA_FACING_BACK == info.facing)
				return i;
		}
		return iCount > 0 ? 0 : -1;
	}

	/**
	 * Picks the preview size nearest to PREVIEW_WANTED_* and a focus mode: continuous when the
	 * camera has it, else auto with a focus loop. Parameters the camera refuses are left at its
	 * defaults.
	 */
	private void setParameters(Camera camera) {
		Camera.Parameters params = camera.getParameters();
		Camera.Size best = null;
		long lBestDiff = Long.MAX_VALUE;
		List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		if (null != sizes) {
			for (Camera.Size s : sizes) {
				long lDiff = Math.abs((long) s.width * s.height - (long) PREVIEW_WANTED_WIDTH * PREVIEW_WANTED_HEIGHT);
				if (lDiff < lBestDiff) {
					lBestDiff = lDiff;
					best = s;
				}
			}
		}
		if (null != best) {
			params.setPreviewSize(best.width, best.height);
		}

		List<String> focusModes = params.getSupportedFocusModes();
		m_bAutoFocusLoop = false;
		if (null != focusModes) {
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				m_bAutoFocusLoop = true;
			}
		}
		try {
			camera.setParameters(params);
		} catch (RuntimeException e) {
			Log.w(TAG, "setParameters: " + e);
			m_bAutoFocusLoop = false;
		}
	}

	/**
	 * Rotation that makes the preview upright for the current screen rotation.
	 */
	private int getDisplayOrientation(int iCameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(iCameraId, info);
		int iDegrees = 0;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			iDegrees = 90;
			break;
		case Surface.ROTATION_180:
			iDegrees = 180;
			break;
		case Surface.ROTATION_270:
			iDegrees = 270;
			break;
		default:
			break;
		}
		if (Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing) {
			return (360 - (info.orientation + iDegrees) % 360) % 360;
		}
		return (info.orientation - iDegrees + 360) % 360;
	}

	private void toExit(int iResultCode, Intent data) {
		setResult(iResultCode, data);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
