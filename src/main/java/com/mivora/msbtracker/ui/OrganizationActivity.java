/*
 * Verifies an organization code with the server and, once the user confirms the returned
 * organization name, hands the code on to RegistrationActivity. The screen has two panels, an
 * entry panel and a confirmation panel, and only one is visible at a time. The path runs from a
 * send click in onClick to wsRQEmpOrgValidate. From there it passes to wsRSEmpOrgValidate and
 * onRSEmpOrgValidate, which fill tvOrganizationName and swap panels; a yes click then moves on. A
 * no click swaps back so the code can be changed. On creation the activity also fetches the
 * messaging token and stores it in default preferences.
 */
package com.mivora.msbtracker.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mivora.msbtracker.CommonUtility;
import com.mivora.msbtracker.R;
import com.mivora.msbtracker.base.BaseActivity;
import com.mivora.msbtracker.base.SharedPrefManager;
import com.mivora.msbtracker.model.RootWS;
import com.mivora.msbtracker.network.APIService;
import com.mivora.msbtracker.network.ApiUtils;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Organization Verification.
 */
public class OrganizationActivity extends BaseActivity {

    /**
     * Log tag used by CommonUtility.printE when validation succeeds.
     */
    private final String TAG = OrganizationActivity.class.getSimpleName();

    private APIService apiService;
    private TextInputEditText tieOrganizationCode;
    /**
     * Entry panel. uiSetup, the btnNo branch and redirectOnConfirmationOrg always set it and
     * rvOrgCodeVerified to opposite visibility.
     */
    private RelativeLayout rvOrgCodeVerify;
    private RelativeLayout rvOrgCodeVerified;
    /**
     * Receives the HTML confirmation question built in onRSEmpOrgValidate.
     */
    private TextView tvOrganizationName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiService = ApiUtils.getAPIService();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.act_orgnization_valid);
        uiSetup();
        // The token request is asynchronous, so the listener may run after the user has already
        // started typing or clicking.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // On failure nothing is written, so any token stored earlier under FCM_TOKEN
                    // stays as it was.
                    if (!task.isSuccessful()) {
                        Log.e("PUSH", "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    // Get new FCM registration token
                    String token = task.getResult();
                    // apply() writes in the background without blocking the main thread.
                    PreferenceManager.getDefaultSharedPreferences(OrganizationActivity.this)
                            .edit().putString("FCM_TOKEN", token).apply();
                });
    }

    /**
     * Init UI Controller/ views over class.
     */
    private void uiSetup() {

        tieOrganizationCode = findViewById(R.id.tieOrganizationCode);
        rvOrgCodeVerify = findViewById(R.id.rvOrgCodeVerify);
        rvOrgCodeVerified = findViewById(R.id.rvOrgCodeVerified);
        tvOrganizationName = findViewById(R.id.tvOrganizationName);

        // Start state: entry panel shown, confirmation panel hidden.
        rvOrgCodeVerify.setVisibility(View.VISIBLE);
        rvOrgCodeVerified.setVisibility(View.GONE);

        Button btnSend = findViewById(R.id.btnSend);
        // This activity listens for all six views, and onClick tells them apart by view id.
        btnSend.setOnClickListener(this);

        Button btnYes = findViewById(R.id.btnYes);
        btnYes.setOnClickListener(this);

        Button btnNo = findViewById(R.id.btnNo);
        btnNo.setOnClickListener(this);

        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.tvTermsOfServices).setOnClickListener(this);
        findViewById(R.id.tvDisclaimer).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this method dispatches on the id.
        super.onClick(v);
        if (v.getId() == R.id.btnSend) {
            // Only an exactly empty code is rejected; for example "  " (two spaces) is not equal
            // to "" and is sent to the server as is.
            if (!Objects.requireNonNull(tieOrganizationCode.getText()).toString().equals("")) {
                wsRQEmpOrgValidate(tieOrganizationCode.getText().toString());
            } else {
                tieOrganizationCode.setError(getResources().getString(R.string.valid_org_code));
            }

        } else if (v.getId() == R.id.btnNo) {
            // Going back keeps the typed code in the field, so the user can correct it and send
            // again.
            rvOrgCodeVerify.setVisibility(View.VISIBLE);
            rvOrgCodeVerified.setVisibility(View.GONE);

        } else if (v.getId() == R.id.btnYes) {
            redirectOnRegistrationScreen();

        } else if (v.getId() == R.id.tvPrivacyPolicy) {
            openUrlWebView(getResources().getString(R.string.privacy_url), getResources().getString(R.string.menu_privacy_policy));
        } else if (v.getId() == R.id.tvTermsOfServices) {
            openUrlWebView(getResources().getString(R.string.terms_of_url), getResources().getString(R.string.menu_terms_of_services));
        } else if (v.getId() == R.id.tvDisclaimer) {
            openUrlWebView(getResources().getString(R.string.disclaimer_url), getResources().getString(R.string.disclaimer));
        }
    }

    /**
     * WS Call for Employee Organization verify.
     */
    public void wsRQEmpOrgValidate(String orgCode) {
        // The call is enqueued, and its result arrives later in onResponse or onFailure; the
        // screen does not change until then.
        apiService.empOrgValidate("YOUR_PROJECT_ID", orgCode).enqueue(new Callback<RootWS>() {
            @Override
            public void onResponse(Call<RootWS> call, Response<RootWS> response) {
                // isSuccessful() covers HTTP 200 to 299. Any other HTTP code is mapped here, for
                // example HTTP 500 shows the unknown-error message.
                if (response.isSuccessful()) {
                    wsRSEmpOrgValidate(response);

                } else {
                    if (response.code() == 300) {
                        showToast(getResources().getString(R.string.rs_status_multi_choice));
                    } else if (response.code() == 400) {
                        showToast(getResources().getString(R.string.rs_status_bad_request));
                    } else if (response.code() == 404) {
                        showToast(getResources().getString(R.string.rs_status_not_found));
                    } else {
                        showToast(getResources().getString(R.string.rs_status_unknown_error));
                    }
                }
            }

            @Override
            public void onFailure(Call<RootWS> call, Throwable t) {
                // Reached when no HTTP response came back at all, such as a connection error.
                showToast(getResources().getString(R.string.rs_status_unknown_error));
            }
        });
    }

    /**
     * WS Response for Employee Organization verify.
     *
     * @param response - ResponseCallback data.
     */
    private void wsRSEmpOrgValidate(Response<RootWS> response) {
        // A second check on the status code inside the body. HTTP 200 with a body status of 404
        // shows org_not_found, while a body status of 201 falls through to the unknown error.
        if (response.body().getStatusCode() == 300) {
            showToast(getResources().getString(R.string.rs_status_multi_choice));

        } else if (response.body().getStatusCode() == 400) {
            showToast(getResources().getString(R.string.rs_status_bad_request));

        } else if (response.body().getStatusCode() == 404) {
            showToast(getResources().getString(R.string.org_not_found));

        } else if (response.body().getStatusCode() == 200 || response.body().getStatusCode() == 202) {

            onRSEmpOrgValidate(response);
        } else {
            showToast(getResources().getString(R.string.rs_status_unknown_error));
        }
    }

    /**
     * WS Success Response of Employee Organization verify.
     *
     * @param response - ResponseCallback data.
     */
    private void onRSEmpOrgValidate(Response<RootWS> response) {
        CommonUtility.printE(TAG, "EmpOrgValidate => " + getResources().getString(R.string.rs_status_success));
        hideKeyboardOrg();
        String strOrgTxt = "";
        try {
            // For an ORG_NAME of "X" the text ends in "<b>X?</b>", so the name and question mark
            // render bold after the member_of_org string.
            strOrgTxt = getResources().getString(R.string.member_of_org) + " " +
                    "<b>" + response.body().getResultData().getAsJsonObject().get("ORG_NAME").getAsString() + "?</b>";

            // The two-argument fromHtml exists from API 24 (N); older devices use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvOrganizationName.setText(Html.fromHtml(strOrgTxt, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvOrganizationName.setText(Html.fromHtml(strOrgTxt));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        redirectOnConfirmationOrg();
    }

    /**
     * Show the organization confirmation panel.
     */
    private void redirectOnConfirmationOrg() {
        rvOrgCodeVerify.setVisibility(View.GONE);
        rvOrgCodeVerified.setVisibility(View.VISIBLE);
    }

    /**
     * Hide Keyboard on screen.
     */
    private void hideKeyboardOrg() {
        // Turning focusable off clears focus from the code field, and turning it back on lets the
        // user edit it again after pressing no.
        hideKeyBoards(rvOrgCodeVerified);
        tieOrganizationCode.setFocusableInTouchMode(false);
        tieOrganizationCode.setFocusable(false);
        tieOrganizationCode.setFocusableInTouchMode(true);
        tieOrganizationCode.setFocusable(true);
    }

    /**
     * Redirect on Employee registration screen.
     */
    private void redirectOnRegistrationScreen() {
        // The code is both saved and sent as the ORG_CODE extra, which RegistrationActivity reads
        // in onCreate; this activity is not finished, so back returns here.
        SharedPrefManager.with(OrganizationActivity.this).save("ORG_CODE", Objects.requireNonNull(tieOrganizationCode.getText()).toString());
        Intent i = new Intent(this, RegistrationActivity.class);
        i.putExtra("ORG_CODE", tieOrganizationCode.getText().toString());
        startActivity(i);
    }

}
