/*
 * Opens the URL and title passed in the intent extras in a WebView with JavaScript turned on. A
 * progress circle stays visible while the page loads. UrlWebViewClient hides the circle when
 * loading ends. If the main page fails to load, it swaps the WebView for an error message. The
 * views are looked up before loadUrl because the client's callbacks use these fields.
 */
package com.mivora.msbtracker.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mivora.msbtracker.R;
import com.mivora.msbtracker.base.BaseActivity;
import com.mivora.msbtracker.custom.CircleArcProgress;

public class WebViewUrlAct extends BaseActivity {
    WebView webView = null;
    String webUrl;
    String title;
    private CircleArcProgress progressCircleArc;
    TextView txtNoRecordFound = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
        // Both extras are null if the opener did not set them under these exact keys.
        webUrl = getIntent().getStringExtra("KEY_WEB_LINK");
        title = getIntent().getStringExtra("KEY_APP_TITLE");
        setTitle(title);

        txtNoRecordFound = findViewById(R.id.txtNoRecordFound);

        webView = findViewById(R.id.webview);
        progressCircleArc = findViewById(R.id.progressCircleArc);
        // Compatibility mode lets an https page load some http content instead of blocking all of
        // it.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new UrlWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // false clears only the in-memory cache; cached files on disk are kept.
        webView.clearCache(false);
        progressCircleArc.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(webUrl);
    }

    /**
     * Runs on the main thread, so it can change view visibility directly.
     */
    private class UrlWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished also runs after a failed load. The error text is left as it is, so
            // the error state set in onReceivedError stays visible.
            progressCircleArc.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failed page hides the view; a failed image or script leaves the page shown.
            if (!request.isForMainFrame()) return;
            // The error text replaces the WebView in the layout, and it stays shown after
            // onPageFinished runs.
            txtNoRecordFound.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            progressCircleArc.setVisibility(View.GONE);
            txtNoRecordFound.setText(getString(R.string.something_went_wrong));
        }
    }

}
