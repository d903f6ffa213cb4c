/*
 * Generates QR code bitmaps, stores them as PNG files in app-private storage and reads them back
 * by file name. createDCode encodes and saves through saveDCodeBitmap, and readQrCode later
 * decodes the same file name.
 */
package com.dalroro.android.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Hashtable;

/**
 * 生成二维码
 *
 */
public class CreateDCodeUtils {

	public static Bitmap createDCode(Context ctx, String dcodeMsg, String fileName){
		Bitmap bitmap = null;
		try {
			MultiFormatWriter writer = new MultiFormatWriter();
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// Requests a 500x500 QR matrix with a UTF-8 hint so non-ASCII text is encoded as
			// UTF-8; invalid input throws WriterException, which is logged, and the method returns
			// null.
			BitMatrix result = writer.encode(dcodeMsg, BarcodeFormat.QR_CODE,
			        																500, 500, hints);
			int w = result.getWidth();
			int h = result.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
			    int offset = y * w;
			    for (int x = 0; x < w; x++) {
			        // Row-major fill: set modules become opaque black and all others 0, which in
			        // ARGB is fully transparent.
			        pixels[offset + x] = result.get(x, y) ? Color.BLACK : 0;
			    }
			}
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			// The save result is not checked, so the bitmap is returned even when writing the file
			// fails.
			saveDCodeBitmap(ctx,fileName,bitmap);
		} catch (WriterException e) {
			Log.e("CreateDCodeUtils", "createDCode", e);
		}
		return bitmap;
	}
	
	public static Bitmap readQrCode(Context ctx, String fileName){
		Bitmap bitmap = null;
		if(ctx!=null){
			File file = ctx.getFileStreamPath(fileName);
			// Returns null when ctx is null, the file is absent or decoding fails; the stream is
			// closed in finally either way.
			if(file.exists()){
				FileInputStream fis = null;
				try {
					fis = ctx.openFileInput(fileName);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
					opts.inSampleSize = 1;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					bitmap = BitmapFactory.decodeStream(fis, null, opts);
				} catch (Exception e) {
					Log.e("CreateDCodeUtils", "readQrCode error", e);
				}finally{
					if(fis!=null){
						try {
							fis.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}
		return bitmap;
	}
	
	static boolean saveDCodeBitmap(Context ctx,String path, Bitmap bmp){
		boolean isok = false;
		if(bmp!=null && ctx!=null){
			FileOutputStream fos = null;
			try {
				// MODE_PRIVATE replaces any existing file of that name, and the quality value of
				// 100 is ignored for lossless PNG.
				fos = ctx.openFileOutput(path, Context.MODE_PRIVATE);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				isok = true;
			} catch (Exception e) {
				Log.e("CreateDCodeUtils", "saveDCodeBitmap", e);
			}finally{
				if(fos!=null){
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return isok;
	}
}
