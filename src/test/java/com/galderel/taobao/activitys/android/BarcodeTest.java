/*
 * Builds synthetic camera preview frames holding an EAN-13 barcode and feeds them to the scanner
 * screen's preview callback. It checks the result panel and the beep, searching and collecting
 * from a result, restarting the scan, and releasing the camera. A second test collects a code and
 * finds it in the collect screen's barcode tab, where a tap searches it and the context menu
 * deletes it. The preview surface is brought up by calling its callbacks by hand.
 */
package com.galderel.taobao.activitys.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** 条码淘宝 scans a barcode from the camera's preview frames; the 条码 tab of 收藏. */
public class BarcodeTest extends AppTest {

	static final String CODE = "6901234567892";

	/** A 640x480 NV21 preview frame, white, with the code's EAN-13 bars in the middle when given. */
	static byte[] frame(String code) {
		// NV21 is a full-size luma plane followed by half as many bytes of interleaved chroma:
		// 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 0xff);
		// Luma 0xff is white and chroma 128 is neutral, so the frame has no colour.
		Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
		if (code != null) {
			// The code is drawn at 400x200. Placed at x 120 and y 140, it covers columns 120 to
			// 519 and rows 140 to 339, which fits inside 640x480.
			BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 400, 200);
			for (int y = 0; y < bars.getHeight(); y++) {
				for (int x = 0; x < bars.getWidth(); x++) {
					if (bars.get(x, y)) {
						// Only luma bytes are written, at row (140 + y) times the 640-byte stride
						// plus column 120 + x, and set modules become black.
						frame[(140 + y) * 640 + 120 + x] = 0;
					}
				}
			}
		}
		return frame;
	}

	/** Opens 条码淘宝 from 首页 and lets its preview surface come up, as the device does. */
	static CaptureActivity capture() throws Exception {
		HomeActivity home = SearchTest.home();
		((ListView) home.findViewById(R.id.lv)).performItemClick(null, 5, 0);
		// Row 5 of the home list opens the scanner.
		CaptureActivity capture = open(nextStarted());
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// Robolectric's fake holder never creates the surface itself, so each registered callback
		// is told it was created. That lets the screen open its camera and start the preview.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		return capture;
	}

	static Camera camera(CaptureActivity capture) {
		// The camera sits in a private field named camera, so it is read by reflection to reach
		// its shadow.
		return ReflectionHelpers.getField(capture, "camera");
	}

	@Test
	public void aScannedCodeCanBeSearchedAndCollected() throws Exception {
		CaptureActivity capture = capture();
		Camera camera = camera(capture);
		assertTrue(shadowOf(camera).isPreviewing());
		// A blank frame decodes to nothing, so the result panel stays hidden.
		shadowOf(camera).invokePreviewCallback(frame(null));
		assertEquals(View.GONE, capture.findViewById(R.id.result_view).getVisibility());
		shadowOf(camera).invokePreviewCallback(frame(CODE));
		assertEquals(View.VISIBLE, capture.findViewById(R.id.result_view).getVisibility());
		assertEquals(CODE, text(capture.getWindow().getDecorView(), R.id.txtResult));
		SoundPool sounds = ReflectionHelpers.getField(capture, "soundPool");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.beep));

		// The search opens with the scanned code as its keyword, and its first result's title
		// starts with that code.
		click(capture, R.id.gotaobao);
		Intent search = nextStarted();
		assertEquals(CODE, search.getStringExtra("KeyWorld"));
		assertTrue(SearchTest.loaded(open(search)).get(0).getTitle().startsWith(CODE));
		click(capture, R.id.collectcode);
		waitForToast("收藏成功!");
		click(capture, R.id.collectcode);
		waitForToast("已经收藏过!");

		// Restart hides the result and resumes the preview on the same camera. Destroying the
		// surface afterwards releases the camera.
		click(capture, R.id.restart);
		assertEquals(View.GONE, capture.findViewById(R.id.result_view).getVisibility());
		assertTrue(shadowOf(camera).isPreviewing());
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(preview.getHolder());
		}
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void theBarcodeTabListsCollectedCodes() throws Exception {
		CaptureActivity capture = capture();
		shadowOf(camera(capture)).invokePreviewCallback(frame(CODE));
		click(capture, R.id.collectcode);

		// Starts the app anew, so the collect tab reads the store the scanner wrote to.
		MainActivity main = start();
		click(main, R.id.collect);
		CollectActivity collect = (CollectActivity) main.getLocalActivityManager().getCurrentActivity();
		View change = collect.findViewById(R.id.collect_change);
		long now = SystemClock.uptimeMillis();
		// A touch at three quarters of the switch's width lands on its right half. That selects
		// the barcode tab and the right-hand background.
		change.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, change.getWidth() * 0.75f, 5, 0));
		assertEquals(CollectActivity.TAB_BARCODE, collect.vTabHost.getCurrentTabTag());
		assertEquals(R.drawable.bookmark_button_right, shadowOf(change.getBackground()).getCreatedFromResId());
		CollectCode codes = (CollectCode) collect.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) codes.findViewById(R.id.collectlist);
		assertEquals(CODE, list.getAdapter().getItem(0));

		list.performItemClick(null, 0, 0);
		assertEquals(CODE, nextStarted().getStringExtra("KeyWorld"));
		// Context item 1 on row 0 deletes the code, leaving the list empty.
		SearchTest.menu(codes, 1, 0);
		assertEquals(0, list.getAdapter().getCount());
	}
}
