/*
 * Tests scanning from MainView's scan tab. scan() reselects the tab so ZxingReusltView starts
 * ZxingCaptureAct for a result, and builds that activity. It then fires the preview surface
 * callbacks and passes onPreviewFrame a greyscale frame holding a zxing-encoded QR code. The
 * capture's result is handed back to the tab by hand, and each test checks what the result view
 * shows. The tabs and scanTab fields are set once in setUp and reused by every scan in a test.
 */
package com.dalroro.hzapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalroro.hzapp.R;
import com.dalroro.hzapp.TestServer;
import com.dalroro.hzapp.TestUi;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Scanning from MainView's scan tab. The test acts for the device only: it completes the preview
 * surface and hands the camera's preview frame, holding a QR code made with zxing's writer.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	/**
	 * Prefix of the codes the app recognises; the code after it names the exhibition, company or
	 * event.
	 */
	private static final String APP = "http://www.808jie.com/qr?code=";
	private TabHost tabs;
	private ZxingReusltView scanTab;

	@Before
	public void setUp() {
		TestServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainView main = Robolectric.buildActivity(MainView.class).setup().get();
		tabs = main.getTabHost();
		scanTab = TestUi.tab(main, "tab3", ZxingReusltView.class);
	}

	/** Chooses the scan tab, shows the camera a QR code of text and returns to the tab's result. */
	private void scan(String text) throws Exception {
		tabs.setCurrentTab(0);
		// TabHost ignores selecting the tab already current, so leaving tab 2 and coming back
		// makes every scan a fresh selection that starts capture again.
		tabs.setCurrentTab(2);
		ShadowActivity.IntentForResult started = shadowOf(scanTab).getNextStartedActivityForResult();
		ZxingCaptureAct capture = Robolectric.buildActivity(ZxingCaptureAct.class, started.intent).setup().get();
		SurfaceView preview = capture.getSurfaceView();
		// Robolectric's fake surface holder calls no callbacks, so surfaceCreated is called by
		// hand to let capture start using the camera.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// An NV21 frame is a full-size luma plane plus half as much chroma; a 640×480 preview
		// gives 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// Centres the 300×300 code; for a 640-wide preview, left = (640 − 300) / 2 = 170.
		int left = (size.width - 300) / 2, top = (size.height - 300) / 2;
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				boolean dark = x >= left && y >= top && x < left + 300 && y < top + 300 && qr.get(x - left, y - top);
				// Only the luma plane is written (0 for a dark module, 255 elsewhere); the chroma
				// bytes stay 0, because a luminance decoder reads only the Y plane.
				nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
			}
		}
		capture.onPreviewFrame(nv21, camera);
		// The capture finishes once it has decoded a frame and set its result.
		TestUi.await(capture::isFinishing);
		// Robolectric does not deliver activity results itself, so the capture's code and intent
		// are passed to the tab.
		shadowOf(scanTab).receiveResult(started.intent, shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
		TestUi.await(() -> scanTab.findViewById(R.id.result_view).getVisibility() == View.VISIBLE);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void appCodeOffersItsExhibitionExhibitorOrEvent() throws Exception {
		// Each row lists a code, the label its button should show, and the detail screen that
		// button opens.
		Object[][] kinds = {
				{ "EXPO101", "展览详情", ExhibitionInforView.class },
				{ "COMP301", "企业详情", EPExhibitorsInforView.class },
				{ "ACT201", "活动详情", EventInforAct.class } };
		for (Object[] kind : kinds) {
			scan(APP + kind[0]);
			assertEquals(kind[1], text(scanTab, R.id.inforBtn));
			assertNotNull(((ImageView) scanTab.findViewById(R.id.barcode_image_view)).getDrawable());
			String name = text(scanTab, R.id.scanTxt);
			scanTab.findViewById(R.id.inforBtn).performClick();
			Intent next = shadowOf(scanTab).getNextStartedActivity();
			assertEquals(((Class<?>) kind[2]).getName(), next.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Activity detail = Robolectric.buildActivity((Class<Activity>) kind[2], next).setup().get();
			// The name shown in the scan result must match the name the detail screen loads.
			TestUi.await(() -> name.equals(text(detail, R.id.hNameTxt)));
		}
	}

	@Test
	public void foreignCodeShowsItsTextAndUnknownCodeIsInvalid() throws Exception {
		scan("Hello, scanner");
		assertEquals("Hello, scanner", text(scanTab, R.id.scanTxt));
		assertEquals(View.GONE, scanTab.findViewById(R.id.inforBtn).getVisibility());
		// A code with the app's prefix but an unknown id is reported as invalid, and the button
		// stays hidden.
		scan(APP + "EXPO999");
		assertEquals("该二维码无效或不存在", text(scanTab, R.id.scanTxt));
		assertEquals(View.GONE, scanTab.findViewById(R.id.inforBtn).getVisibility());
	}
}
