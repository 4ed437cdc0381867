/*
 * Opens the activity that the manifest marks as launcher, with the API server running, and walks
 * its view tree to collect every visible text, or the hint where a text is empty. The list is
 * printed with the server's URL and compared in tree order with the texts the organisation screen
 * should show.
 */
package com.mivora.msbtracker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (README): with the stand-in API server running (AppTestBase), opens the
 * manifest's launcher activity and prints what that screen shows.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherOpensOrganisationScreen() throws Exception {
        // The launch intent comes from the package manager, so the test follows whichever activity
        // the manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        List<String> shown = new ArrayList<>();
        collectShownTexts(activity.getWindow().getDecorView(), shown);
        System.out.println("API stand-in at " + server.baseUrl());
        System.out.println(activity.getClass().getSimpleName() + " shows: " + shown);
        // Order matters: the texts appear depth-first, in the order of the view tree.
        assertEquals(List.of("Organisation code", "Send", "Privacy Policy", "Terms of Services", "Disclaimer"), shown);
    }

    private static void collectShownTexts(View view, List<String> shown) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // EditTexts and Buttons are TextViews too, so an empty field adds its hint. A view
            // with neither text nor hint adds "null", from String.valueOf.
            shown.add(textView.getText().length() > 0 ? textView.getText().toString() : String.valueOf(textView.getHint()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectShownTexts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
