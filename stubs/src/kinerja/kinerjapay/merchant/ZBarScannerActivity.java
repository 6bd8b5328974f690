package kinerja.kinerjapay.merchant;

// Stand-in for the camera QR scanner (a device): instead of decoding a camera picture, the
// scanned text is typed into the field and OK answers as the scanner does. The TAG_VIEW extra
// it was given goes back with every result, a cancel (Back) included.

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ZBarScannerActivity extends Activity {
    private static final int QR = 64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String tag = getIntent().getStringExtra("TAG_VIEW");
        setResult(RESULT_CANCELED, new Intent().putExtra("TAG_VIEW", tag));

        final EditText input = new EditText(this);
        input.setHint("QR text");
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("TAG_VIEW", tag)
                        .putExtra("SCAN_RESULT", input.getText().toString())
                        .putExtra("SCAN_RESULT_TYPE", QR));
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(input);
        layout.addView(ok);
        setContentView(layout);
    }
}
