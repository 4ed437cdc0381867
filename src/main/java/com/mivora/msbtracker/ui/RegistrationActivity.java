/*
 * Collects an employee's code, name, mobile number and department, and registers them with the
 * server under the organization code passed in by OrganizationActivity. A submit click validates
 * the four fields in order and copies them into the string fields. wsRQEmployeeRegistration then
 * posts them, wsRSEmployeeRegistration checks the body status, and onEmployeeRegistration stores
 * the data and replaces the task with WaitingApprovalAct. A text watcher stops the employee code
 * from beginning with a digit, and on creation the messaging token is fetched and stored as in
 * OrganizationActivity.
 */
package com.mivora.msbtracker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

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

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Employee Registration Form.
 */
public class RegistrationActivity extends BaseActivity {

    private final String TAG = RegistrationActivity.class.getSimpleName();

    private APIService apiService;

    private TextInputEditText tieEmployeeCode;
    private TextInputEditText tieEmployeeName;
    private TextInputEditText tieEmployeeMobileNo;
    private TextInputEditText tieEmployeeDepartment;
    /**
     * Snapshot of the form taken in onClick just before the request. The request body and the
     * values saved on success both read these, not the live fields.
     */
    private String strOrgCode = "", strEmployeeCode = "", strEmployeeName = "", strEmployeeMobileNo = "", strEmployeeDepartment = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_registration);

        apiService = ApiUtils.getAPIService();

        // A VM policy built with nothing enabled replaces the current one, so no VM checks or
        // penalties apply after this.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Lets the window lay out over the whole screen, including the area of the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        // Requires the ORG_CODE extra: if the activity is started with no extras, getExtras()
        // returns null and this line throws.
        strOrgCode = getIntent().getExtras().getString("ORG_CODE");

        tieEmployeeCode = findViewById(R.id.tieEmployeeCode);
        tieEmployeeName = findViewById(R.id.tieEmployeeName);
        tieEmployeeMobileNo = findViewById(R.id.tieEmployeeMobileNo);
        tieEmployeeDepartment = findViewById(R.id.tieEmployeeDepartment);

        // Applies the inherited filter to the name field only; the other three fields take any
        // input.
        tieEmployeeName.setFilters(new InputFilter[]{filter});

        findViewById(R.id.btnSubmit).setOnClickListener(this);

        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.tvTermsOfServices).setOnClickListener(this);
        findViewById(R.id.tvDisclaimer).setOnClickListener(this);

        tieEmployeeCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // count == 1 means one character was just inserted. The check fires only when the
                // whole text is that single digit. Typing "5" into an empty field clears it, while
                // "A" then "5" gives "A5" and is kept. Pasting "12" inserts two characters and is
                // not checked.
                if (count == 1) {
                    if (charSequence != null &&
                            charSequence.length() == 1 && "1234567890".contains(charSequence)) {
                        showToast(getResources().getString(R.string.must_start_with_latter));
                        // Clearing the text calls onTextChanged again with count 0, so the check
                        // does not run a second time.
                        tieEmployeeCode.setText("");
                    }
                }
                // Logs every text change, including the clear above.
                Log.e("count", count + "  " + charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same asynchronous token fetch as OrganizationActivity, storing the result under
        // FCM_TOKEN in default preferences.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.e("PUSH", "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    // Get new FCM registration token
                    String token = task.getResult();
                    PreferenceManager.getDefaultSharedPreferences(RegistrationActivity.this)
                            .edit().putString("FCM_TOKEN", token).apply();
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnSubmit) {
            // Fields are checked in order code, name, mobile, department. Only the first failing
            // field gets an error, and nothing is sent until all four pass.
            if (!Objects.requireNonNull(tieEmployeeCode.getText()).toString().equals("")) {
                if (!Objects.requireNonNull(tieEmployeeName.getText()).toString().equals("")) {
                    // The mobile number must be exactly 10 characters; for example "98765" has
                    // length 5 and gets the mobile error.
                    if (!Objects.requireNonNull(tieEmployeeMobileNo.getText()).toString().equals("") && tieEmployeeMobileNo.getText().length() == 10) {
                        if (!Objects.requireNonNull(tieEmployeeDepartment.getText()).toString().equals("")) {
                            // Copies the fields only after all checks pass, so a failed submit
                            // leaves the earlier snapshot unchanged.
                            strEmployeeCode = Objects.requireNonNull(tieEmployeeCode.getText()).toString();
                            strEmployeeName = Objects.requireNonNull(tieEmployeeName.getText()).toString();
                            strEmployeeMobileNo = Objects.requireNonNull(tieEmployeeMobileNo.getText()).toString();
                            strEmployeeDepartment = Objects.requireNonNull(tieEmployeeDepartment.getText()).toString();
                            wsRQEmployeeRegistration();
                        } else {
                            tieEmployeeDepartment.setError(getResources().getString(R.string.error_empty_dept_name));
                        }
                    } else {
                        tieEmployeeMobileNo.setError(getResources().getString(R.string.error_empty_emp_mobile));
                    }
                } else {
                    tieEmployeeName.setError(getResources().getString(R.string.error_empty_emp_name));
                }
            } else {
                tieEmployeeCode.setError(getResources().getString(R.string.error_empty_emp_code));
            }
        } else if (v.getId() == R.id.tvPrivacyPolicy) {
            openUrlWebView(getResources().getString(R.string.privacy_url), getResources().getString(R.string.menu_privacy_policy));
        } else if (v.getId() == R.id.tvTermsOfServices) {
            openUrlWebView(getResources().getString(R.string.terms_of_url), getResources().getString(R.string.menu_terms_of_services));
        } else if (v.getId() == R.id.tvDisclaimer) {
            openUrlWebView(getResources().getString(R.string.disclaimer_url), getResources().getString(R.string.disclaimer));
        }
    }

    /**
     * WS Call for Employee Registration.
     */
    public void wsRQEmployeeRegistration() {

        // The JSON body uses the five keys ORG_CODE, EMP_CODE, EMP_NAME, EMP_MOB_NO and EMP_DEPT,
        // with the organization code taken from the intent.
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("ORG_CODE", strOrgCode);
        jsonParams.put("EMP_CODE", strEmployeeCode);
        jsonParams.put("EMP_NAME", strEmployeeName);
        jsonParams.put("EMP_MOB_NO", strEmployeeMobileNo);
        jsonParams.put("EMP_DEPT", strEmployeeDepartment);
        apiService.employeeRegistration("YOUR_PROJECT_ID", jsonParams).enqueue(new Callback<RootWS>() {
            @Override
            public void onResponse(Call<RootWS> call, Response<RootWS> response) {
                if (response.isSuccessful()) {
                    // The body is handled, and may start the redirect, before this log line reads
                    // it.
                    wsRSEmployeeRegistration(response);
                    Log.e(TAG, "post submitted to API." + response.body().toString());

                } else {
                    // Every non-2xx HTTP status gets the same literal message; unlike
                    // OrganizationActivity, 300, 400 and 404 are not told apart here.
                    Toast.makeText(RegistrationActivity.this, "Something went wrong..!", Toast.LENGTH_SHORT).show();
                }
            }

            // A network failure shows the unknown-error message, and nothing is saved.
            @Override
            public void onFailure(Call<RootWS> call, Throwable t) {
                showToast(getResources().getString(R.string.rs_status_unknown_error));
            }
        });
    }

    /**
     * WS Response for Employee Registration.
     *
     * @param response - response data of WS
     */
    public void wsRSEmployeeRegistration(Response<RootWS> response) {
        // Status codes inside the body are mapped as in OrganizationActivity: 404 means
        // org_not_found, and only 200 or 202 count as success.
        if (response.body().getStatusCode() == 300) {
            showToast(getResources().getString(R.string.rs_status_multi_choice));

        } else if (response.body().getStatusCode() == 400) {
            showToast(getResources().getString(R.string.rs_status_bad_request));

        } else if (response.body().getStatusCode() == 404) {
            showToast(getResources().getString(R.string.org_not_found));

        } else if (response.body().getStatusCode() == 200 || response.body().getStatusCode() == 202) {

            // EMP_TEMP_REQ_ID is read as an int and widened to long for onEmployeeRegistration.
            onEmployeeRegistration(response.body().getResultData().get("EMP_TEMP_REQ_ID").getAsInt());
        } else {
            showToast(getResources().getString(R.string.rs_status_unknown_error));
        }
    }

    /**
     * On Employee registration Success.
     */
    private void onEmployeeRegistration(long empTempReqID) {
        CommonUtility.printE(TAG, "EmpOrgValidate => " + getResources().getString(R.string.rs_status_success));

        // Stores the snapshot values, the EMP_STATUS value 2 and the request id from the response.
        SharedPrefManager.with(RegistrationActivity.this).save("EMP_CODE", strEmployeeCode);
        SharedPrefManager.with(RegistrationActivity.this).save("EMP_NAME", strEmployeeName);
        SharedPrefManager.with(RegistrationActivity.this).save("EMP_MOB_NO", strEmployeeMobileNo);
        SharedPrefManager.with(RegistrationActivity.this).save("EMP_DEPT", strEmployeeDepartment);
        SharedPrefManager.with(RegistrationActivity.this).save("EMP_STATUS", 2);
        SharedPrefManager.with(RegistrationActivity.this).save("EMP_TEMP_REQ_ID", empTempReqID);

        hideKeyboardOrg();
        redirectONWaitingPage();
    }

    /**
     * Hide Keyboard on screen.
     */
    private void hideKeyboardOrg() {
        // Toggling focusable clears focus from the department field before the keyboard is hidden
        // from that same view.
        tieEmployeeDepartment.setFocusableInTouchMode(false);
        tieEmployeeDepartment.setFocusable(false);
        tieEmployeeDepartment.setFocusableInTouchMode(true);
        tieEmployeeDepartment.setFocusable(true);
        hideKeyBoards(tieEmployeeDepartment);
    }

    /**
     * Redirect Waiting Approval Screen.
     */
    private void redirectONWaitingPage() {
        Intent mainIntent = new Intent(getApplicationContext(), WaitingApprovalAct.class);
        // finishAffinity() closes this activity and the ones under it in the task, such as
        // OrganizationActivity, so back from WaitingApprovalAct does not return to either form.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finishAffinity();
        startActivity(mainIntent);
    }

}
