/*
 * Shows the saved employee name and code, and one button that toggles the CHECK_IN flag in default
 * preferences. Checking in needs ACCESS_FINE_LOCATION; without it the permission page opens and
 * nothing is changed. After each change ScheduledJobService is started and the label is reread
 * from the flag, so the button always offers the action opposite to the stored state.
 */
package com.mivora.msbtracker.ui;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.mivora.msbtracker.DEmo.ScheduledJobService;
import com.mivora.msbtracker.R;
import com.mivora.msbtracker.base.BaseActivity;
import com.mivora.msbtracker.base.SharedPrefManager;

/**
 * Home screen of an approved employee: checking in starts tracking, checking out stops it.
 */
public class HomeAct extends BaseActivity {

    /**
     * This is the same preferences file that SharedPrefManager uses.
     */
    private SharedPreferences sharedPreferences;
    private Button btnCheckInOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        ((TextView) findViewById(R.id.tvEmpName)).setText(SharedPrefManager.with(this).getString("EMP_NAME", ""));
        ((TextView) findViewById(R.id.tvEmpCode)).setText(SharedPrefManager.with(this).getString("EMP_CODE", ""));
        btnCheckInOut = findViewById(R.id.btnCheckInOut);
        btnCheckInOut.setOnClickListener(this);
        // The label comes from the stored flag, so reopening the screen while checked in shows
        // check-out.
        showCheckInState();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnCheckInOut) {
            // Checking out clears only CHECK_IN; KEY_STATUS stays as it was.
            if (sharedPreferences.getBoolean("CHECK_IN", false)) {
                sharedPreferences.edit().putBoolean("CHECK_IN", false).apply();
            } else if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                    == PackageManager.PERMISSION_GRANTED) {
                // Both flags are set in one edit, so anything reading them sees them change
                // together.
                sharedPreferences.edit().putBoolean("CHECK_IN", true).putBoolean("KEY_STATUS", true).apply();
            } else {
                // The early return skips the service start and the label update. The user presses
                // again after granting.
                openUrlWebViewPermission(getString(R.string.permission_url), getString(R.string.permission_title));
                return;
            }
            // The job reads CHECK_IN and KEY_STATUS and starts or stops tracking.
            startService(new Intent(this, ScheduledJobService.class));
            showCheckInState();
        }
    }

    private void showCheckInState() {
        btnCheckInOut.setText(sharedPreferences.getBoolean("CHECK_IN", false) ? R.string.check_out : R.string.check_in);
    }
}
