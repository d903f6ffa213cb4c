/*
 * Draws a QR code bitmap from Chinese text and decodes it again with ZXing's reader, so the text
 * must survive the encoding unchanged.
 */
package com.dalroro.android.zxing;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateDCodeUtilsTest {

    @Test
    public void chineseTextReadsBackFromTheCode() throws Exception {
        Bitmap b = CreateDCodeUtils.createDCode(RuntimeEnvironment.getApplication(), "杭州展会", "qr.png");
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        // A transparent pixel has RGB 0, which RGBLuminanceSource would read as dark, so
        // everything that is not opaque black becomes white before decoding.
        for (int i = 0; i < px.length; i++) {
            px[i] = px[i] == Color.BLACK ? Color.BLACK : Color.WHITE; // unset modules are transparent
        }
        // HybridBinarizer turns the luminance into the black and white grid QRCodeReader needs.
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
        assertEquals("杭州展会", new QRCodeReader().decode(bits).getText());
    }
}
