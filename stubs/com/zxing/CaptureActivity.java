// Stand-in for the camera code scanner (a device): the code is typed in and returned in the extra "result";
// back returns RESULT_CANCELED.
package com.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    EditText etcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        etcode = new EditText(this);
        etcode.setHint("code");
        Button btnok = new Button(this);
        btnok.setText("OK");
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Nothing checks the typed text, so an empty field still finishes with RESULT_OK
                // and an empty "result", unlike a camera scan.
                intent.putExtra("result", etcode.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        layout.addView(etcode);
        layout.addView(btnok);
        setContentView(layout);
    }
}
