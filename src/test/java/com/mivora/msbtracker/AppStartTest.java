package com.mivora.msbtracker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivora.msbtracker.network.ApiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInApiServer;

/**
 * The app's start (README): the stand-in API server, then the manifest's launcher activity; prints
 * what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensOrganisationScreen() throws Exception {
        StandInApiServer server = new StandInApiServer(0);
        ApiUtils.baseUrl = server.baseUrl();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        List<String> shown = new ArrayList<>();
        collectShownTexts(activity.getWindow().getDecorView(), shown);
        System.out.println("API stand-in at " + server.baseUrl());
        System.out.println(activity.getClass().getSimpleName() + " shows: " + shown);
        assertEquals(List.of("Organisation code", "Send", "Privacy Policy", "Terms of Services", "Disclaimer"), shown);
        server.stop();
    }

    private static void collectShownTexts(View view, List<String> shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            shown.add(textView.getText().length() > 0 ? textView.getText().toString() : String.valueOf(textView.getHint()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectShownTexts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
