/*
 * Stand-in for the uCrop library's crop screen (com.yalantis.ucrop:ucrop), which is not served
 * here. It shows nothing: it crops the source image centred to the asked aspect ratio, writes it
 * as JPEG to the destination Uri and finishes with RESULT_OK and the output Uri, or with
 * UCrop.RESULT_ERROR and the error.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops without showing anything, unlike the library's screen, where the user moves and scales the
 * crop frame. It decodes the source and keeps the largest centred region of the asked ratio: a
 * 400x300 image at 1:1 keeps the middle 300x300, from x 50. It writes that region as JPEG and
 * finishes at once.
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri source = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Intent result = new Intent();
        try {
            crop(source, destination,
                    request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0),
                    request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0));
            result.putExtra(UCrop.EXTRA_OUTPUT_URI, destination);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(UCrop.EXTRA_ERROR, e);
            setResult(UCrop.RESULT_ERROR, result);
        }
        finish();
    }

    private void crop(Uri source, Uri destination, float ratioX, float ratioY) throws IOException {
        if (source == null || destination == null) {
            throw new IllegalArgumentException("Both input and output Uri must be specified");
        }
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + source);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Without a ratio the whole image is kept.
        if (ratioX > 0 && ratioY > 0) {
            if (width * ratioY > height * ratioX) {
                width = Math.max(1, Math.round(height * ratioX / ratioY));
            } else {
                height = Math.max(1, Math.round(width * ratioY / ratioX));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
        // A file Uri (what the app passes) is written directly: under the test JVM a ParcelFileDescriptor fails to close.
        try (OutputStream out = "file".equals(destination.getScheme()) ? new FileOutputStream(destination.getPath())
                : getContentResolver().openOutputStream(destination)) {
            if (out == null || !cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot write image: " + destination);
            }
        }
    }
}
