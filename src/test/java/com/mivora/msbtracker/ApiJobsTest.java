/*
 * Drives the organisation, registration and waiting screens against the local API server from
 * AppTestBase, clicking views as a user would. Each test waits on the main looper for the answers.
 * A screen that another screen opens is checked through its recorded start intent and then built
 * with openStarted. register() runs the full registration flow, so the status tests start from a
 * saved profile and the server's request 1.
 */
package com.mivora.msbtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mivora.msbtracker.ui.HomeAct;
import com.mivora.msbtracker.ui.OrganizationActivity;
import com.mivora.msbtracker.ui.RegistrationActivity;
import com.mivora.msbtracker.ui.WaitingApprovalAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Organisation check, registration and approval status, against the stand-in API.
 */
public class ApiJobsTest extends AppTestBase {

    @Test
    public void organisationCheckConfirmsAndOpensRegistration() throws Exception {
        // setup runs the activity through create, start and resume.
        OrganizationActivity org = Robolectric.buildActivity(OrganizationActivity.class).setup().get();
        // The entry panel and the confirm panel replace each other.
        View entry = org.findViewById(R.id.rvOrgCodeVerify);
        View confirm = org.findViewById(R.id.rvOrgCodeVerified);
        type(org, R.id.tieOrganizationCode, "DEMO01");
        org.findViewById(R.id.btnSend).performClick();
        // The confirm panel appears only once the server's answer has been handled.
        waitFor(() -> confirm.getVisibility() == View.VISIBLE);
        // The question names the organisation that the server returns for DEMO01.
        assertEquals("Are you a member of Demo Organisation?", textOf(org, R.id.tvOrganizationName));
        assertEquals(View.GONE, entry.getVisibility());

        // Answering No brings the entry panel back. The code stays in the field.
        org.findViewById(R.id.btnNo).performClick();
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertEquals(View.GONE, confirm.getVisibility());

        // Resending the same code shows the confirm panel again, which is needed before Yes can be
        // pressed.
        org.findViewById(R.id.btnSend).performClick();
        waitFor(() -> confirm.getVisibility() == View.VISIBLE);
        org.findViewById(R.id.btnYes).performClick();
        // peek leaves the intent in place for openStarted to consume.
        Intent registration = shadowOf(app).peekNextStartedActivity();
        assertEquals("DEMO01", registration.getStringExtra("ORG_CODE"));
        // Yes passes the code both as an intent extra and in preferences.
        assertEquals("DEMO01", prefs().getString("ORG_CODE", null));
        openStarted(RegistrationActivity.class);
    }

    @Test
    public void organisationCodeEmptyOrUnknown() throws Exception {
        OrganizationActivity org = Robolectric.buildActivity(OrganizationActivity.class).setup().get();
        // With an empty field, the error is checked without waiting, so validation happens before
        // any request.
        org.findViewById(R.id.btnSend).performClick();
        assertEquals(org.getString(R.string.valid_org_code),
                String.valueOf(((EditText) org.findViewById(R.id.tieOrganizationCode)).getError()));

        // For an unknown code the answer is only a toast, and the confirm panel stays hidden.
        type(org, R.id.tieOrganizationCode, "NOPE");
        org.findViewById(R.id.btnSend).performClick();
        waitFor(() -> org.getString(R.string.org_not_found).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, org.findViewById(R.id.rvOrgCodeVerified).getVisibility());
    }

    @Test
    public void registrationSavesProfileAndOpensWaitingScreen() throws Exception {
        // register has already waited for the waiting screen, so the saved profile can be read at
        // once.
        register("E100", "9876543210");
        // These are the profile values that registration stores. The lines after them check the
        // fields of the server's first recorded request.
        assertEquals(2, prefs().getLong("EMP_STATUS", 0));
        assertEquals(1, prefs().getLong("EMP_TEMP_REQ_ID", 0));
        assertEquals("Asha Rao", server.request(1).get("EMP_NAME"));
        assertEquals("DEMO01", server.request(1).get("ORG_CODE"));
        assertEquals("Sales", server.request(1).get("EMP_DEPT"));
    }

    @Test
    public void registrationFieldRulesAndUnreachableServer() throws Exception {
        RegistrationActivity reg = openRegistration();
        EditText code = reg.findViewById(R.id.tieEmployeeCode);
        EditText name = reg.findViewById(R.id.tieEmployeeName);
        EditText mobile = reg.findViewById(R.id.tieEmployeeMobileNo);

        // A code that does not start with a letter is cleared as it is typed, and a toast explains
        // why.
        code.setText("5");
        assertEquals("", code.getText().toString());
        assertEquals(reg.getString(R.string.must_start_with_latter), ShadowToast.getTextOfLatestToast());

        // A name with a disallowed character is cleared in the same way.
        name.setText("#");
        assertEquals("", name.getText().toString());

        code.setText("E100");
        // Submitting with an empty name stops at an error on the name field.
        reg.findViewById(R.id.btnSubmit).performClick();
        assertEquals(reg.getString(R.string.error_empty_emp_name), String.valueOf(name.getError()));

        name.setText("Asha Rao");
        type(reg, R.id.tieEmployeeDepartment, "Sales");
        // Nine digits fail the mobile check; the ten-digit number below passes it.
        mobile.setText("987654321");
        reg.findViewById(R.id.btnSubmit).performClick();
        assertEquals(reg.getString(R.string.error_empty_emp_mobile), String.valueOf(mobile.getError()));
        // A failed validation opens no screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        mobile.setText("9876543210");
        // With the server stopped the call fails. The screen shows the unknown-error toast and
        // stays where it is.
        server.stop();
        reg.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> reg.getString(R.string.rs_status_unknown_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void statusCheckPendingThenApproved() throws Exception {
        // The waiting screen shows the name and organisation code saved during registration.
        WaitingApprovalAct waiting = register("E100", "9876543210");
        assertEquals("Asha Rao", textOf(waiting, R.id.tieEmployeeName));
        assertEquals("DEMO01", textOf(waiting, R.id.tieOrgCode));

        // A request that has not been decided yet is answered as pending.
        waiting.findViewById(R.id.btnCheckStatus).performClick();
        waitFor(() -> waiting.getString(R.string.rq_pending_approval).equals(ShadowToast.getTextOfLatestToast()));

        // After approval the check opens HomeAct. It saves the device id and an FCM token, and
        // sends that same token to the server.
        server.decide(1, "approve");
        waiting.findViewById(R.id.btnCheckStatus).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        openStarted(HomeAct.class);
        assertEquals("DEVICE-1", prefs().getString("EMP_DEVICE_ID", null));
        assertFalse(prefs().getString("FCM_TOKEN", "").isEmpty());
        assertEquals(prefs().getString("FCM_TOKEN", null), server.request(1).get("FCM_TOKEN"));
    }

    @Test
    public void statusCheckDeclinedClearsProfile() throws Exception {
        WaitingApprovalAct waiting = register("E200", "9123456780");
        // A declined request shows the rejected toast and returns to the organisation screen. The
        // employee code is removed while the organisation code is kept.
        server.decide(1, "decline");
        waiting.findViewById(R.id.btnCheckStatus).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(waiting.getString(R.string.rq_rejected), ShadowToast.getTextOfLatestToast());
        openStarted(OrganizationActivity.class);
        assertNull(prefs().getString("EMP_CODE", null));
        assertEquals("DEMO01", prefs().getString("ORG_CODE", null));
    }

    private RegistrationActivity openRegistration() {
        // The organisation screen passes the code in this extra.
        return Robolectric.buildActivity(RegistrationActivity.class,
                new Intent(app, RegistrationActivity.class).putExtra("ORG_CODE", "DEMO01")).setup().get();
    }

    /** Registers an employee of DEMO01 as a user does, and opens the waiting screen it leads to. */
    private WaitingApprovalAct register(String empCode, String mobile) throws Exception {
        // This writes the ORG_CODE that the organisation screen saves on Yes, since registration
        // is opened here without that screen.
        prefs().edit().putString("ORG_CODE", "DEMO01").apply();
        RegistrationActivity reg = openRegistration();
        type(reg, R.id.tieEmployeeCode, empCode);
        type(reg, R.id.tieEmployeeName, "Asha Rao");
        type(reg, R.id.tieEmployeeMobileNo, mobile);
        type(reg, R.id.tieEmployeeDepartment, "Sales");
        reg.findViewById(R.id.btnSubmit).performClick();
        // The waiting screen opens only after the server accepts the registration, so the helper
        // waits for its start.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return openStarted(WaitingApprovalAct.class);
    }
}
