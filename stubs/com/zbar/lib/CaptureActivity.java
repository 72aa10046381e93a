/*
 * Stand-in for the camera QR scanner, which can't run without a camera. Instead of a camera frame
 * it reads the picture file named by the system property "zbar.picture" and decodes the QR code in
 * it with ZXing. It returns RESULT_OK with the text in the extra "result", or RESULT_CANCELED when
 * there is no picture or no code in it.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

public class CaptureActivity extends Activity {

    public static final String PICTURE_PROPERTY = "zbar.picture";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String picture = System.getProperty(PICTURE_PROPERTY);
        Bitmap bitmap = picture == null ? null : BitmapFactory.decodeFile(picture);
        setResult(RESULT_CANCELED);
        if (bitmap != null) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(source));
            try {
                String text;
                try {
                    text = new QRCodeReader().decode(image).getText();
                } catch (NotFoundException e) {
                    // the finder-pattern search misses some codes drawn square and sharp, as a screen shows them
                    text = new QRCodeReader().decode(image,
                            Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
                }
                setResult(RESULT_OK, new Intent().putExtra("result", text));
            } catch (ReaderException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
