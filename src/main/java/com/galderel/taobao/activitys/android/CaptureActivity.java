/*
 * Scans barcodes from the camera preview and offers to search the found code in SearchList or save
 * it as a favourite through WuZhiTaoDao. The camera opens when the preview surface is created and
 * is released when it is destroyed. Scanning requests one preview frame at a time: a frame without
 * a code requests the next, and a decoded code plays a beep, stops the preview and shows the
 * result panel. The panel's restart button hides it and resumes the loop.
 */
package com.galderel.taobao.activitys.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentezo.wuzhitao.sqlite.WuZhiTaoDao;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 条码扫描：识别相机预览中的条码,可以去淘宝搜索或者收藏
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private LinearLayout vResult;
	private TextView vTxtResult;
	/**
	 * The last decoded text; the search and favourite buttons read it, and it is set only when a
	 * frame decodes.
	 */
	private String code;
	private WuZhiTaoDao dao;
	private MultiFormatReader reader = new MultiFormatReader();
	private SoundPool soundPool;
	private int beepId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);
		vResult = (LinearLayout) findViewById(R.id.result_view);
		vTxtResult = (TextView) findViewById(R.id.txtResult);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		dao = new WuZhiTaoDao(this);
		// One stream suffices for the single beep; load is asynchronous, so a code found before
		// loading finishes may play no sound.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		beepId = soundPool.load(this, R.raw.beep, 1);
		configActions();
	}

	private void configActions() {
		findViewById(R.id.restart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vResult.setVisibility(View.GONE);
				startScan();
			}
		});
		findViewById(R.id.gotaobao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaptureActivity.this, SearchList.class);
				intent.putExtra("KeyWorld", code);
				startActivity(intent);
			}
		});
		findViewById(R.id.collectcode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checking first avoids inserting a duplicate, which the barcode table's primary
				// key would reject without an error being shown.
				if (dao.getCountByCode(code) > 0) {
					Toast.makeText(CaptureActivity.this, "已经收藏过!", Toast.LENGTH_SHORT).show();
				} else {
					dao.InsertCode(code);
					Toast.makeText(CaptureActivity.this, "收藏成功!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// With no argument, Camera.open opens the first back-facing camera.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			startScan();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			// Releasing here frees the camera for other apps whenever the surface goes away, such
			// as when the activity leaves the screen.
			camera.release();
			camera = null;
		}
	}

	private void startScan() {
		camera.startPreview();
		// A one-shot callback delivers only the next frame, so frames are decoded one at a time
		// instead of queuing while a decode runs.
		camera.setOneShotPreviewCallback(this);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop region is the whole frame; in the default NV21 preview format the first
		// width×height bytes are the luminance plane this source reads.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			// After a successful decode no callback is registered, so no further frames arrive
			// until restart calls startScan.
			code = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// 这一帧没有条码,识别下一帧
			camera.setOneShotPreviewCallback(this);
			return;
		}
		soundPool.play(beepId, 1f, 1f, 0, 0, 1);
		// Stopping the preview freezes the last frame on screen while the result is shown.
		camera.stopPreview();
		vTxtResult.setText(code);
		vResult.setVisibility(View.VISIBLE);
	}
}
