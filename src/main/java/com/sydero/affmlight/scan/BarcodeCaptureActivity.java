/*
 * Shows a text field and a done button; pressing done wraps the typed text in a Barcode and
 * finishes with a success result for the activity that started this one.
 */
package com.sydero.affmlight.scan;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.sydero.affmlight.R;

/**
 * Stand-in for the camera barcode scanner: the code text is typed instead of scanned. Like the
 * scanner it returns CommonStatusCodes.SUCCESS with the Barcode in the extra "Barcode"; leaving
 * with back returns no data.
 */
public class BarcodeCaptureActivity extends AppCompatActivity {

    private EditText barcodeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);
        barcodeValue = findViewById(R.id.barcode_value);
        findViewById(R.id.barcode_done).setOnClickListener(view -> returnBarcode());
    }

    private void returnBarcode() {
        Barcode barcode = new Barcode();
        // Only displayValue is filled and the other Barcode fields keep their defaults, so callers
        // must read displayValue; an empty field gives an empty string, not null.
        barcode.displayValue = barcodeValue.getText().toString();
        Intent data = new Intent();
        data.putExtra("Barcode", barcode);
        // The result has to be set before finish so that it reaches the caller.
        setResult(CommonStatusCodes.SUCCESS, data);
        finish();
    }
}
