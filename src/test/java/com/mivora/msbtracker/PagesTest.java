/*
 * Tests WebViewUrlAct and AcceptPermissionAct with Robolectric's WebView, which records the
 * requested URL without loading it. A failed load is played out by calling the activity's own
 * WebViewClient with a proxy request and a host-lookup error. The permission test clicks Accept,
 * checks what was asked, hands back a granted result and expects the activity to finish.
 */
package com.mivora.msbtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivora.msbtracker.ui.AcceptPermissionAct;
import com.mivora.msbtracker.ui.OrganizationActivity;
import com.mivora.msbtracker.ui.WebViewUrlAct;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * The legal pages and the location permission page.
 */
public class PagesTest extends AppTestBase {

    /**
     * Names under .invalid never resolve, so no real page is loaded.
     */
    private static final String PAGE = "https://unreachable.invalid/";

    @Test
    public void legalLinkOpensItsPage() {
        OrganizationActivity org = Robolectric.buildActivity(OrganizationActivity.class).setup().get();
        // The terms link opens WebViewUrlAct with the terms URL and title.
        org.findViewById(R.id.tvTermsOfServices).performClick();
        WebViewUrlAct page = openStarted(WebViewUrlAct.class);
        assertEquals(page.getString(R.string.terms_of_url), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(page.getString(R.string.menu_terms_of_services), page.getTitle().toString());
        // The spinner is still visible because no page-finished call has come yet.
        assertEquals(View.VISIBLE, page.findViewById(R.id.progressCircleArc).getVisibility());
    }

    @Test
    public void failedLoadShowsErrorText() {
        WebViewUrlAct page = openPage();
        WebView webView = page.findViewById(R.id.webview);
        // A failed load ends as a real WebView ends it: the error, then the page finished.
        loadFails(page, true);

        // After a main-frame error the error text replaces both the WebView and the spinner.
        assertEquals(View.VISIBLE, page.findViewById(R.id.txtNoRecordFound).getVisibility());
        assertEquals(page.getString(R.string.something_went_wrong), textOf(page, R.id.txtNoRecordFound));
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.progressCircleArc).getVisibility());

        // An image or other subresource that fails leaves the loaded page in view.
        WebViewUrlAct loaded = openPage();
        loadFails(loaded, false);
        assertEquals(View.VISIBLE, loaded.findViewById(R.id.webview).getVisibility());
        assertEquals(View.GONE, loaded.findViewById(R.id.txtNoRecordFound).getVisibility());
    }

    private WebViewUrlAct openPage() {
        return Robolectric.buildActivity(WebViewUrlAct.class, new Intent(app, WebViewUrlAct.class)
                .putExtra("KEY_WEB_LINK", PAGE)).setup().get();
    }

    private void loadFails(WebViewUrlAct page, boolean mainFrame) {
        WebView webView = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // getUrl returns PAGE, and every other method answers with mainFrame. So the client may
        // only call boolean methods such as isForMainFrame on it.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) ->
                        method.getName().equals("getUrl") ? Uri.parse(PAGE) : mainFrame);
        client.onReceivedError(webView, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "host not found";
            }
        });
        // The page-finished call follows the error, so the test shows the activity keeps the error
        // view shown after loading ends.
        client.onPageFinished(webView, PAGE);
    }

    @Test
    public void permissionPageAsksAndCloses() {
        AcceptPermissionAct page = Robolectric.buildActivity(AcceptPermissionAct.class, new Intent(app, AcceptPermissionAct.class)
                .putExtra("KEY_WEB_LINK", app.getString(R.string.permission_url))
                .putExtra("KEY_APP_TITLE", app.getString(R.string.permission_title))).setup().get();
        assertEquals(app.getString(R.string.permission_url), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.permission_title), page.getTitle().toString());

        // Under Robolectric's default SDK, Accept asks at run time instead of finishing at once.
        page.findViewById(R.id.btnAccept).performClick();
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Robolectric does not answer a permission request, so the result is delivered by hand,
        // with both permissions granted.
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // isFinishing shows that the result was enough to make the activity call finish.
        assertTrue(page.isFinishing());
    }
}
