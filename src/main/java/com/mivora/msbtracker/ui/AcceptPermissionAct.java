package com.mivora.msbtracker.ui;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivora.msbtracker.R;
import com.mivora.msbtracker.base.BaseActivity;

/**
 * Shows why the location permission is needed (the page in KEY_WEB_LINK) and asks for it on
 * Accept; it closes once Android has the answer.
 */
public class AcceptPermissionAct extends BaseActivity {

    /**
     * Echoed back to onRequestPermissionsResult, which ignores it.
     */
    private static final int REQUEST_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_accept_permission);
        setTitle(getIntent().getStringExtra("KEY_APP_TITLE"));

        WebView webView = findViewById(R.id.webview);
        // Setting a WebViewClient keeps link loads inside this WebView instead of handing them to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("KEY_WEB_LINK"));
        findViewById(R.id.btnAccept).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnAccept) {
            // Before Android 6 the permission comes with the install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Fine and coarse are asked together; on newer Android the user may grant only
                // coarse.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes on any answer, granted or denied, so the caller has to check the permission again
        // itself.
        finish();
    }
}
