/*
 * Supplies the capture screen's layout, preview surface and viewfinder to the CaptureActivity base
 * through its three getters. When a code is decoded, handleDecode turns the raw result into
 * display text and saves the barcode image as a PNG on external storage. It packs both, with a
 * formatted time, into a ScanResultBean for IntentHelper.showResult, then closes the screen.
 */
package com.dalroro.hzapp.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;

import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.zxing.CaptureActivity;
import com.dalroro.android.zxing.ViewfinderView;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.ScanResultBean;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.utils.LocalFinalValues;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZxingCaptureAct   extends CaptureActivity {

	/**
	 * Both views are looked up in onCreate and stay null until then, so the getters are only
	 * useful after setContentView.
	 */
	private ViewfinderView viewfinderView;
	private SurfaceView surfaceView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing_main_view);
		findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				System.gc();
			}
		});
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		super.handleDecode(rawResult, barcode);
		LogCat.i("handleDecode=" + rawResult.getText());

		// The bean is built and handed on before finish, so the result screen gets it even though
		// this activity closes.
		ScanResultBean result = parsedResult(rawResult, barcode);
		IntentHelper.showResult(this, result);

		finish();
	}

	
	/**
	 * 解析扫描结果
	 * @param rawResult
	 * @param barcode
	 * @return 扫描结果
	 */
	private ScanResultBean parsedResult(Result rawResult, Bitmap barcode) {
		// ResultParser picks a typed result for the raw text; its display text becomes
		// otherContent, which the result screen tests for emptiness and its marker.
		ParsedResult result = ResultParser.parseResult(rawResult);
		String content = result.getDisplayResult();
		ScanResultBean resultBean = new ScanResultBean();
		resultBean.dateTime = DateFormatUtils.formatDate(System
				.currentTimeMillis());
		// The file name is a second millisecond reading, so it may differ slightly from the one
		// used for dateTime.
		resultBean.bitmapPath = saveBitmap(System.currentTimeMillis() + "",
				barcode);
		resultBean.otherContent = content;
		
		return resultBean;
	}

	
 
	/**
	 * 保存图片
	 * 
	 * @param bitName
	 *            图片名字
	 * @param mBitmap
	 *            bitmap
	 * @return 图片路径, sdcard 不可用时为空字符串
	 */
	public String saveBitmap(String bitName, Bitmap mBitmap) {
		// Stays "" when storage is not mounted; if writing fails, the path is still returned
		// though the file may be empty or missing.
		String filePath = "";
		File f = null;
		String path = null;
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			// The image folder is created under the external storage root if absent; the result of
			// mkdirs is not checked.
			path = sdcard + "/" + LocalFinalValues.IMAGESDIRROOT;

			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			FileOutputStream fOut = null;
			filePath = path + "/" + bitName + ".png";
			f = new File(filePath);
			try {
				if (!f.exists()) {
					f.createNewFile();
				}
				fOut = new FileOutputStream(f);
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the stream whether or not compress or flush threw.
				if (fOut != null) {
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
		} else {
			LogCat.w("手机sdcard 不能使用!");
		}
		return filePath;
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	protected CaptureActivity getCurrentActivity() {
		return this;
	}
	
	@Override
	public SurfaceView getSurfaceView() {
		return surfaceView;
	}
}
