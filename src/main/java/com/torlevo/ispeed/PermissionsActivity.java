/*
 * Shows an explanatory text and sends one request for the four permissions in PERMISSIONS. It
 * finishes on the first result, whether the user granted or denied them. The grant results and the
 * request code are never read.
 */
package com.torlevo.ispeed;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Asks for the app's runtime permissions, storage and call log, and closes once the user has
 * answered.
 */
public class PermissionsActivity extends AppCompatActivity {
    static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.txt_permissions);
        setContentView(text);
        // A saved state means the activity was recreated after its request went out, so asking
        // again would send a second request.
        if (savedInstanceState == null) {
            // The request code 1 is not checked when the result arrives.
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The activity closes whatever the answer. The caller must check the permission again
        // itself.
        finish();
    }
}
