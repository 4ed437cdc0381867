/*
 * Provides a base activity with helpers for its subclasses: a bold bottom toast, keyboard
 * handling, and an input filter that rejects symbol characters. Two helpers open WebViewUrlAct or
 * AcceptPermissionAct, passing the link and title in the KEY_WEB_LINK and KEY_APP_TITLE extras.
 * onClick is empty, so a subclass that registers itself as a click listener must override it.
 */
package com.mivora.msbtracker.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivora.msbtracker.ui.AcceptPermissionAct;
import com.mivora.msbtracker.ui.WebViewUrlAct;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String blockCharacterSet = "£€¢°©®™℅•√π÷×¶∆₹!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showToast(String title){

        // The title goes into the HTML as is, so any markup inside it is rendered too.
        Toast toast = Toast.makeText(BaseActivity.this, Html.fromHtml("<b>"+title+"</b>"), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    @Override
    public void onClick(View view) {

    }

    public void hideKeyBoards(View view){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        View focusView = getCurrentFocus();
        // With no focused view, a new unattached View supplies the token, which is null for a view
        // that is not in a window.
        if (focusView == null) focusView = new View(this);
        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        // Right after hiding, the keyboard is asked to show again for the given view, as an
        // implicit request.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        // Each inserted character is checked against the block set, so typed or pasted text
        // holding any blocked character is rejected.
        for (int i = start; source != null && i < end; i++) {
            if (blockCharacterSet.indexOf(source.charAt(i)) >= 0) {
                return "";
            }
        }
        // Returning null keeps the inserted text unchanged; the empty string above drops the whole
        // inserted run, not only the blocked character.
        return null;
    };

    public void openUrlWebView(String link, String appTitle) {
        Intent intent = new Intent(BaseActivity.this, WebViewUrlAct.class);
        intent.putExtra("KEY_WEB_LINK", link);
        intent.putExtra("KEY_APP_TITLE", appTitle);
        startActivity(intent);
    }

    public void openUrlWebViewPermission(String link, String appTitle) {
        Intent intent = new Intent(BaseActivity.this, AcceptPermissionAct.class);
        intent.putExtra("KEY_WEB_LINK", link);
        intent.putExtra("KEY_APP_TITLE", appTitle);
        startActivity(intent);
    }


}
