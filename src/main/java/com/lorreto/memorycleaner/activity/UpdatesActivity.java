/*
 * Shows an update prompt, usually opened from a notification. onCreate reads the intent extras,
 * fills the message view from the update message stored in SettingsPreferences, and cancels the
 * posting notification when its ID is non-zero. Both buttons first clear the stored
 * update-available flag, so the prompt is no longer marked pending. Later then opens HomeActivity,
 * while Update hands off to AppUtils.updateApp and closes this screen.
 */
package com.lorreto.memorycleaner.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorreto.memorycleaner.R;
import com.lorreto.memorycleaner.util.AppConstants;
import com.lorreto.memorycleaner.util.AppUtils;
import com.lorreto.memorycleaner.util.SettingsPreferences;

public class UpdatesActivity extends Activity {

    private TextView mMessageTextview;
    private Button mLaterButton;
    private Button mUpdateButton;
    private Context mContext;
    /**
     * Layouts
     */
    private RelativeLayout mRootLayout;
    private RelativeLayout mTitleBarView;
    private int mNotification_ID;
    private String mUpdateMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updates_layout);
        mContext = this;
        // Views must be bound before the intent branch below writes to the message view.
        initsView();
        if (getIntent() != null) {
            mUpdateMessage = getIntent().getStringExtra(AppConstants.EXTRA_UPDATE_MESSGAE);
            // Zero is the default when the extra is missing, so it also means there is no
            // notification to cancel.
            mNotification_ID = getIntent().getIntExtra(AppConstants.EXTRA_UPDATE_MESSGAE_ID, 0);
            mMessageTextview.setText(SettingsPreferences.getUpdateMessage(mContext));
            if (mNotification_ID != 0) {
                NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(mNotification_ID);
            }
            // setTheme only looks up the root and title bar layouts, once each, and keeps them in
            // fields.
            setTheme();
        } else {
            finish();
        }

    }

    private void initsView() {
        mMessageTextview = (TextView) findViewById(R.id.message_textview);
        mLaterButton = (Button) findViewById(R.id.later_button);
        mLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsPreferences.setAppUpdateAvailable(mContext, false);
                // launchMode finishes this activity after starting HomeActivity, so Back from the
                // home screen does not return here.
                launchMode();
            }
        });
        mUpdateButton = (Button) findViewById(R.id.update_button);
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsPreferences.setAppUpdateAvailable(mContext, false);
                AppUtils.updateApp(mContext);
                finish();
            }
        });
    }

    private void launchMode() {
        Intent go_home = new Intent(mContext, HomeActivity.class);
        startActivity(go_home);
        finish();
    }

    private void setTheme() {

        if (mRootLayout == null) {
            mRootLayout = (RelativeLayout) findViewById(R.id.rootview);
        }
        if (mTitleBarView == null) {
            mTitleBarView = (RelativeLayout) findViewById(R.id.title_bar_view);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the view and context references held in fields once the activity is destroyed.
        if (mContext != null) {
            mTitleBarView = null;
            mRootLayout = null;
            mLaterButton = null;
            mUpdateButton = null;
            mMessageTextview = null;
            mContext = null;
            super.onDestroy();
        }
    }
}
