/*
 * Lets the user draw a signature, saves it as a JPEG in the app directory and returns a content
 * URI for it. The save and clear buttons follow the pad: signing enables both and clearing
 * disables both. Saving writes the file, then sends back the URI and the starting intent's
 * requestId with result code 2 and finishes. If the write fails, the result still goes back, with
 * a null URI.
 */
package com.sydero.affmlight.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.content.FileProvider;

import com.sydero.affmlight.R;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.util.Logger;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class SignatureCaptureActivity extends BaseActivity {
    private Button clearButton;
    private Button saveButton;
    private SignaturePad signaturePad;

    private long getRequestId() {
        // Gives 0 when the starting intent carries no requestId extra.
        return getIntent().getLongExtra("requestId", 0);
    }

    private void onClearClicked(View view) {
        this.signaturePad.clear();
    }

    private void onSaveClicked(View view) {
        Uri signatureUri = saveSignatureBitmap(this.signaturePad.getSignatureBitmap());
        Intent intent = new Intent();
        intent.putExtra("Signature", signatureUri);
        intent.putExtra("requestId", getRequestId());
        // This is result code 2, not RESULT_OK (-1), so a caller checking for RESULT_OK will not
        // match it.
        setResult(2, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        this.clearButton = findViewById(R.id.clear_button);
        this.saveButton = findViewById(R.id.save_button);
        this.signaturePad = findViewById(R.id.signature_pad);
        this.clearButton.setOnClickListener(view -> onClearClicked(view));
        this.saveButton.setOnClickListener(view -> onSaveClicked(view));
        this.signaturePad.setPenColorRes(R.color.colorPrimaryDark);
        // Keeps both buttons in step with the pad, so an empty pad offers nothing to save or
        // clear.
        this.signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onSigned() {
                SignatureCaptureActivity.this.saveButton.setEnabled(true);
                SignatureCaptureActivity.this.clearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                SignatureCaptureActivity.this.saveButton.setEnabled(false);
                SignatureCaptureActivity.this.clearButton.setEnabled(false);
            }

            @Override
            public void onStartSigning() {
            }
        });
    }

    public Uri saveSignatureBitmap(Bitmap signatureBitmap) {
        File file;
        try {
            // The name is Signature_ followed by the current time in milliseconds. Locale.ENGLISH
            // keeps the digits ASCII whatever the device locale is.
            file = new File(AppUtils.getAppDirectory(this), String.format(Locale.ENGLISH, "Signature_%d.jpg", System.currentTimeMillis()));
            writeBitmapAsJpeg(signatureBitmap, file);
            return FileProvider.getUriForFile(this, AppUtils.getFileProviderAuthority(this), file);
        } catch (IOException e) {
            Logger.error(SignatureCaptureActivity.class.getSimpleName(), e.getMessage(), e);
            return null;
        }
    }

    public void writeBitmapAsJpeg(Bitmap signatureBitmap, File file) throws IOException {
        // The blank ARGB_8888 bitmap matches the signature's width and height, so the signature is
        // drawn at 0,0 without scaling.
        Bitmap destinationBitmap = Bitmap.createBitmap(signatureBitmap.getWidth(), signatureBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Draw the signature on a white background so the JPEG has no black transparent areas
        Canvas backgroundCanvas = new Canvas(destinationBitmap);
        backgroundCanvas.drawColor(Color.WHITE);
        backgroundCanvas.drawBitmap(signatureBitmap, 0.0f, 0.0f, null);
        OutputStream stream = new FileOutputStream(file);
        // JPEG at quality 80 out of 100. JPEG has no alpha channel, which is why the white fill
        // above is needed.
        destinationBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        stream.close();
    }
}
