/*
 * Shows a waiting employee the registration details stored on the device and lets them ask the
 * server whether their request has been approved. onCreate fills the form from SharedPrefManager
 * and stores the FCM token in the default SharedPreferences. The check-status button sends the
 * stored mobile number and request id through wsRQEmpCheckStatus. Its callback hands an HTTP
 * success to wsRSEmpCheckStatus, which checks the status code inside the body and passes 200 or
 * 202 on to onRSEmpCheckStatus. That method reads EMP_STATUS: approval saves device settings and
 * opens the home screen, while a decline clears the stored profile and restarts at the
 * organization screen.
 */
package com.mivora.msbtracker.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mivora.msbtracker.R;
import com.mivora.msbtracker.base.BaseActivity;
import com.mivora.msbtracker.base.SharedPrefManager;
import com.mivora.msbtracker.model.RootWS;
import com.mivora.msbtracker.network.APIService;
import com.mivora.msbtracker.network.ApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WaitingApprovalAct extends BaseActivity {

    /**
     * Default preferences, used in this class only for FCM_TOKEN; the employee data is kept in
     * SharedPrefManager, so each key must be read from the store it was written to.
     */
    private SharedPreferences sharedPreferences;
    private APIService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_waiting_approval);

        // Must be set before any click, since wsRQEmpCheckStatus calls through this field.
        apiService = ApiUtils.getAPIService();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        // Assigned before the token request below, because that listener writes through this field
        // when it completes.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        TextInputEditText tieOrgCode = findViewById(R.id.tieOrgCode);
        TextInputEditText tieEmployeeCode = findViewById(R.id.tieEmployeeCode);
        TextInputEditText tieEmployeeName = findViewById(R.id.tieEmployeeName);
        TextInputEditText tieEmployeeMobileNo = findViewById(R.id.tieEmployeeMobileNo);
        TextInputEditText tieEmployeeDepartment = findViewById(R.id.tieEmployeeDepartment);

        // A missing key gives "", so a field with no stored value is shown empty.
        String orgCode = SharedPrefManager.with(this).getString("ORG_CODE", "");
        String empCode = SharedPrefManager.with(this).getString("EMP_CODE", "");
        String empName = SharedPrefManager.with(this).getString("EMP_NAME", "");
        String empMobNo = SharedPrefManager.with(this).getString("EMP_MOB_NO", "");
        String empDepartment = SharedPrefManager.with(this).getString("EMP_DEPT", "");

        tieOrgCode.setText(orgCode);
        tieEmployeeCode.setText(empCode);
        tieEmployeeName.setText(empName);
        tieEmployeeMobileNo.setText(empMobNo);
        tieEmployeeDepartment.setText(empDepartment);

        // The activity itself is the listener; onClick calls super first, so BaseActivity's own
        // handling runs before the checks here.
        findViewById(R.id.btnCheckStatus).setOnClickListener(this);
        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.tvTermsOfServices).setOnClickListener(this);
        findViewById(R.id.tvDisclaimer).setOnClickListener(this);

        // The token arrives asynchronously. If the button is pressed before it is stored,
        // wsRQEmpCheckStatus sends the previously stored token, or "" if there is none. A failed
        // fetch leaves any earlier token in place.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.e("PUSH", "Fetching FCM registration token failed", task.getException());
                return;
            }
            sharedPreferences.edit().putString("FCM_TOKEN", task.getResult()).apply();
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnCheckStatus) {
            String mobileNo = SharedPrefManager.with(this).getString("EMP_MOB_NO", "");
            // Gives 0 when no request id was saved, and 0 is still sent to the server.
            long empTempReqId = SharedPrefManager.with(this).getLong("EMP_TEMP_REQ_ID", 0);
            wsRQEmpCheckStatus(mobileNo, empTempReqId);
        } else if (v.getId() == R.id.tvPrivacyPolicy) {
            openUrlWebView(getResources().getString(R.string.privacy_url), getResources().getString(R.string.menu_privacy_policy));
        } else if (v.getId() == R.id.tvTermsOfServices) {
            openUrlWebView(getResources().getString(R.string.terms_of_url), getResources().getString(R.string.menu_terms_of_services));
        } else if (v.getId() == R.id.tvDisclaimer) {
            openUrlWebView(getResources().getString(R.string.disclaimer_url), getResources().getString(R.string.disclaimer));
        }
    }

    public void wsRQEmpCheckStatus(String empMobileNo, long empTempReqId) {
        String appId = "YOUR_APP_ID";
        String fcmToken = sharedPreferences.getString("FCM_TOKEN", "");
        // enqueue runs the call in the background, and Retrofit on Android delivers both callbacks
        // on the main thread, so the toasts and screen changes below run there.
        apiService.empCheckStatus(appId, empMobileNo, empTempReqId, fcmToken).enqueue(new Callback<RootWS>() {
            @Override
            public void onResponse(Call<RootWS> call, Response<RootWS> response) {
                // isSuccessful covers HTTP 200 to 299, so the codes below apply only outside that
                // range. For example, HTTP 500 falls through to the unknown-error toast.
                if (response.isSuccessful()) {
                    wsRSEmpCheckStatus(response);

                } else if (response.code() == 300) {
                    showToast(getResources().getString(R.string.rs_status_multi_choice));
                } else if (response.code() == 400) {
                    showToast(getResources().getString(R.string.rs_status_bad_request));
                } else if (response.code() == 404) {
                    showToast(getResources().getString(R.string.rs_status_not_found));
                } else {
                    showToast(getResources().getString(R.string.rs_status_unknown_error));
                }
            }

            @Override
            public void onFailure(Call<RootWS> call, Throwable t) {
                // Reached when the request fails to complete or its response cannot be converted
                // into RootWS.
                showToast(getResources().getString(R.string.rs_status_unknown_error));
            }
        });
    }

    private void wsRSEmpCheckStatus(Response<RootWS> response) {
        // This is the server's status inside the body, separate from the HTTP code. A body 404
        // means the request was declined and clears the registration, whereas an HTTP 404 in the
        // callback only shows a toast.
        if (response.body().getStatusCode() == 300) {
            showToast(getResources().getString(R.string.rs_status_multi_choice));
        } else if (response.body().getStatusCode() == 400) {
            showToast(getResources().getString(R.string.rs_status_bad_request));
        } else if (response.body().getStatusCode() == 404) {
            showToast(getResources().getString(R.string.decline_approval_msg));
            redirectForNewRegistration();
        } else if (response.body().getStatusCode() == 200 || response.body().getStatusCode() == 202) {
            onRSEmpCheckStatus(response);
        } else {
            showToast(getResources().getString(R.string.rs_status_unknown_error));
        }
    }

    private void onRSEmpCheckStatus(Response<RootWS> response) {
        // EMP_STATUS is read without a guard. The two fields below are each read in their own try,
        // so a missing one is stored as "" and approval still goes ahead.
        int empStatus = response.body().getResultData().getAsJsonObject().get("EMP_STATUS").getAsInt();
        if (empStatus == 1) {//1-Approved
            String mobSettingUrl = "", empDeviceId = "";

            try {
                empDeviceId = response.body().getResultData().getAsJsonObject().get("EMP_DEVICE_ID").getAsString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mobSettingUrl = response.body().getResultData().getAsJsonObject().get("MOB_SETTING_URL").getAsString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both values are saved before the screen changes, including an empty string when a
            // field was missing.
            SharedPrefManager.with(this).save("EMP_DEVICE_ID", empDeviceId);
            SharedPrefManager.with(this).save("MOB_SETTING_URL", mobSettingUrl);
            redirectONHomeScreen();
        } else if (empStatus == 2) {//2-Pending
            showToast(getResources().getString(R.string.rq_pending_approval));
        } else if (empStatus == 0) {//0-Decline
            showToast(getResources().getString(R.string.rq_rejected));
            redirectForNewRegistration();
        } else {
            showToast(getResources().getString(R.string.rs_status_unknown_error));
        }
    }

    private void redirectONHomeScreen() {
        Intent it = new Intent(this, HomeAct.class);
        startActivity(it);
        // finish removes this screen, so pressing back from the home screen does not return here.
        finish();
    }

    /**
     * Removes only the profile keys listed. ORG_CODE, EMP_TEMP_REQ_ID and EMP_DEVICE_ID stay
     * stored.
     */
    private void redirectForNewRegistration() {
        SharedPrefManager.with(this).remove("EMP_CODE");
        SharedPrefManager.with(this).remove("EMP_NAME");
        SharedPrefManager.with(this).remove("EMP_MOB_NO");
        SharedPrefManager.with(this).remove("EMP_DEPT");
        SharedPrefManager.with(this).remove("EMP_STATUS");
        Intent intent = new Intent(getApplicationContext(), OrganizationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // finishAffinity closes this activity and the ones below it in the task, so the
        // organization screen starts with no earlier screen to go back to.
        finishAffinity();
        startActivity(intent);
    }
}
