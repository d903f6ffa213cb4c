/*
 * Runs a camera scan loop for a subclass that supplies the surface and viewfinder views. onResume
 * opens the camera at once if the surface already exists; otherwise it waits for surfaceCreated.
 * initCamera starts a decode thread and the preview, then asks for a single frame. Each frame goes
 * to the decode thread, whose answer comes back through the UI handler: a failure asks for the
 * next single frame, and a success goes to handleDecode without asking for more. onPause releases
 * the camera and quits the decode thread, and the next onResume starts the loop over.
 */
package com.dalroro.android.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Scans barcodes with the camera. The subclass sets the layout holding getSurfaceView() and
 * getViewfinderView(); once the surface exists, the camera previews on it (from onResume to
 * onPause) and each preview frame is decoded on a decode thread until one holds a code, which
 * goes to handleDecode on the UI thread.
 */
public abstract class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";

	/**
	 * Whether the surface exists; set by surfaceCreated and cleared by surfaceDestroyed, it
	 * decides whether onResume opens the camera or waits.
	 */
	private boolean hasSurface;
	private Camera camera;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Answers of the decode thread that arrive after onPause are dropped.
			if (camera == null) {
				return;
			}
			if (msg.what == R.id.decode_succeeded) {
				handleDecode((Result) msg.obj, (Bitmap) msg.getData().getParcelable("barcode_bitmap"));
			} else if (msg.what == R.id.decode_failed) {
				// A failed frame asks for exactly one more frame, so only one frame is decoded at
				// a time.
				camera.setOneShotPreviewCallback(CaptureActivity.this);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = getSurfaceView().getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
			// Push buffers are the surface type the camera preview needs on old platform versions;
			// newer versions ignore this call.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The frame callback is cleared before the preview stops and the camera is released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// A null camera marks the pause for the UI handler, which then drops late decode
			// answers.
			camera = null;
			decodeThread.quit();
		}
		if (!hasSurface) {
			// Without a surface this activity is still registered as the holder's callback;
			// removing it keeps a later surfaceCreated from opening the camera while paused.
			getSurfaceView().getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e(TAG, "initCamera", e);
		} catch (RuntimeException e) {
			// No camera, or it is in use.
			Log.e(TAG, "initCamera", e);
			camera = null;
			return;
		}
		// Each camera session gets a new decode thread, which onPause quits.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		camera.startPreview();
		// A one-shot callback delivers a single frame and then nothing until asked again.
		camera.setOneShotPreviewCallback(this);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Width and height travel as the message's arg1 and arg2, and the frame bytes as obj.
		decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	/**
	 * On the decode thread: decodes an NV21 frame and answers decode_succeeded, with the result
	 * and the frame's bitmap, or decode_failed.
	 */
	private void decode(byte[] data, int width, int height) {
		// The luminance source covers the whole frame, starting at 0,0, without mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			// A new reader decodes each frame; a frame without a code throws ReaderException,
			// which becomes decode_failed.
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			Message msg = handler.obtainMessage(R.id.decode_succeeded, result);
			// A thumbnail bitmap of the decoded frame rides along in the message's data bundle.
			Bitmap bitmap = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			msg.getData().putParcelable("barcode_bitmap", bitmap);
			msg.sendToTarget();
		} catch (ReaderException e) {
			handler.sendEmptyMessage(R.id.decode_failed);
		}
	}

	/**
	 * Called on the UI thread with the decoded result and the frame it came from. Scanning stops
	 * here; the subclass takes the result.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
	}

	public abstract ViewfinderView getViewfinderView();

	protected abstract CaptureActivity getCurrentActivity();

	public abstract SurfaceView getSurfaceView();

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first surfaceCreated after the surface appears opens the camera.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then waits for a new surface before opening the camera.
		hasSurface = false;
	}
}
