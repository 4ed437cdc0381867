package com.mivora.msbtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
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

    @Test
    public void legalLinkOpensItsPage() {
        OrganizationActivity org = Robolectric.buildActivity(OrganizationActivity.class).setup().get();
        org.findViewById(R.id.tvTermsOfServices).performClick();
        WebViewUrlAct page = openStarted(WebViewUrlAct.class);
        assertEquals(page.getString(R.string.terms_of_url), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(page.getString(R.string.menu_terms_of_services), page.getTitle().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.progressCircleArc).getVisibility());
    }

    @Test
    public void failedLoadShowsErrorText() {
        WebViewUrlAct page = Robolectric.buildActivity(WebViewUrlAct.class, new Intent(app, WebViewUrlAct.class)
                .putExtra("KEY_WEB_LINK", "https://unreachable.invalid/")).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        // A failed load ends as a real WebView ends it: the error, then the page finished.
        client.onReceivedError(webView, request, null);
        client.onPageFinished(webView, "https://unreachable.invalid/");

        assertEquals(View.VISIBLE, page.findViewById(R.id.txtNoRecordFound).getVisibility());
        assertEquals(page.getString(R.string.something_went_wrong), textOf(page, R.id.txtNoRecordFound));
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.progressCircleArc).getVisibility());
    }

    @Test
    public void permissionPageAsksAndCloses() {
        AcceptPermissionAct page = Robolectric.buildActivity(AcceptPermissionAct.class, new Intent(app, AcceptPermissionAct.class)
                .putExtra("KEY_WEB_LINK", app.getString(R.string.permission_url))
                .putExtra("KEY_APP_TITLE", app.getString(R.string.permission_title))).setup().get();
        assertEquals(app.getString(R.string.permission_url), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.permission_title), page.getTitle().toString());

        page.findViewById(R.id.btnAccept).performClick();
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(page.isFinishing());
    }
}
