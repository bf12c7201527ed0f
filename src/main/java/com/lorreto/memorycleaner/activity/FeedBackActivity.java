/*
 * Collects a free-text message and hands it to an email app. Pressing the send button trims the
 * text. An empty result shows a toast; otherwise composeEmail builds a body with the app name,
 * version, device model, OS release and the message, opens a mail-compose intent, and the activity
 * finishes. If no app can handle the intent, a toast reports that no email client is available.
 */
package com.lorreto.memorycleaner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lorreto.memorycleaner.R;
import com.lorreto.memorycleaner.util.AppUtils;

public class FeedBackActivity extends Activity {

    private Context mContext;
    private RelativeLayout mRootLayout;
    private FloatingActionButton mSendButton;
    private EditText mMessageEdittext;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        mContext = this;
        initsView();
    }

    private void initsView() {
        mMessageEdittext = (EditText) findViewById(R.id.message_edittext);
        mSendButton = (FloatingActionButton) findViewById(R.id.send_button);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trim, a message made only of spaces or newlines counts as empty
                // and triggers the toast.
                String message = mMessageEdittext.getText().toString().trim();
                if (!TextUtils.isEmpty(message)) {
                    composeEmail(message);
                    // finish runs after composeEmail returns, so the screen closes whether the
                    // email app opened or the error toast was shown.
                    finish();
                } else {
                    AppUtils.showToast(mContext, getString(R.string.compose_email_msg_empty));
                }
            }
        });
    }

    private void composeEmail(String message) {
        try {
            // Both strings start empty so that, if reading package info fails, the subject has no
            // version and the body is empty, but the intent is still sent.
            String device_name_string = "";
            String messageBody = "";
            try {
                String systemModel = Build.MODEL;
                String systemVersion = Build.VERSION.RELEASE;
                // getPackageInfo throws NameNotFoundException if the lookup fails; the inner catch
                // keeps that from stopping the intent.
                PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
                device_name_string = getString(R.string.app_version) + " " + pInfo.versionName;

                // Blank lines separate the parts: app name, version, device model and OS release,
                // with the user's message last.
                messageBody = getString(R.string.app_name_feedback) + " " + getString(R.string.app_name) + " " + "\n\n"
                        + device_name_string + "\n\n"
                        + getString(R.string.device_name_feedback) + " " + systemModel + " " + "\n\n"
                        + getString(R.string.os_version) + " " + String.valueOf(systemVersion) + "\n\n"
                        + getString(R.string.your_message) + " " + message;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // ACTION_SENDTO with a mailto URI limits handlers to email apps. If none is installed,
            // startActivity throws ActivityNotFoundException, which the outer catch turns into the
            // no-client toast.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:" + "feedback@example.com"));
            // The subject is the feedback prefix, the app name and the version string, which is
            // empty if package info could not be read.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_about) + " " + getString(R.string.app_name) + " " + device_name_string);
            emailIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
            startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEST", "Error:" + e.getMessage());
            AppUtils.showToast(mContext, getString(R.string.no_email_client));
        }
    }

    public void viewClickHandler(View view) {
        switch (view.getId()) {
            case R.id.back_view:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Clears the view and context references held by this activity.
     */
    protected void onDestroy() {
        if (mContext != null) {
            mRootLayout = null;
            mSendButton = null;
            mMessageEdittext = null;
            mContext = null;
            super.onDestroy();
        }
    }
}
