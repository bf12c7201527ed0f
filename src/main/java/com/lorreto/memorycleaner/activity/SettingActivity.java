/*
 * Reads each switch's saved state into the screen, then writes any toggle straight back to
 * SettingsPreferences. The hourly boost and game booster toggles also start or stop their AppUtils
 * schedule in the same step, and each toggle records one of two analytics labels through track.
 * onCreate must build mSettingsPreference before initsView, because initsView reads two of the
 * switches through it.
 */
package com.lorreto.memorycleaner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.lorreto.memorycleaner.R;
import com.lorreto.memorycleaner.manager.GoogleAnalyticManager;
import com.lorreto.memorycleaner.util.AnalyticConstants;
import com.lorreto.memorycleaner.util.AppUtils;
import com.lorreto.memorycleaner.util.SettingsPreferences;

/**
 * Switches for notifications, the hourly boost and the game speed booster, and the rows that open
 * the language, feedback and what's new screens. Any changed setting returns RESULT_OK.
 */
public class SettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Set to this activity in onCreate; used as the Context for preferences, schedules, analytics
     * and intents.
     */
    private Context mContext;
    private SettingsPreferences mSettingsPreference;
    private Switch mNotificationSwitch;
    private Switch mHourBoostSwitch;
    private Switch mGameBoosterSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        mContext = this;
        mSettingsPreference = new SettingsPreferences();
        GoogleAnalyticManager.getInstance().saveTracking(mContext, AnalyticConstants.ANALYTIC_SETTINGS_LAUNCHED);
        initsView();
    }

    private void initsView() {
        mNotificationSwitch = (Switch) findViewById(R.id.notification_switch);
        // Each switch gets its saved value before its listener is attached, so restoring state in
        // onCreate writes no preference, starts no schedule and records no label.
        mNotificationSwitch.setChecked(SettingsPreferences.isNotificationON(mContext));
        mNotificationSwitch.setOnCheckedChangeListener(this);

        mHourBoostSwitch = (Switch) findViewById(R.id.hour_boost_switch);
        mHourBoostSwitch.setChecked(mSettingsPreference.isHourCleaningOn(mContext));
        mHourBoostSwitch.setOnCheckedChangeListener(this);

        mGameBoosterSwitch = (Switch) findViewById(R.id.game_booster_switch);
        mGameBoosterSwitch.setChecked(mSettingsPreference.isGameBoostingOn(mContext));
        mGameBoosterSwitch.setOnCheckedChangeListener(this);

        startOnClick(R.id.language_view, ChooseLanguageActivity.class);
        startOnClick(R.id.feedback_view, FeedBackActivity.class);
        startOnClick(R.id.whats_new_view, WhatsNewActivity.class);
    }

    /**
     * Starts a fresh instance of screen on every tap; screen is final so the anonymous listener
     * can capture it.
     */
    private void startOnClick(int viewId, final Class<? extends Activity> screen) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, screen));
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatch is by view id, so one listener serves all three switches; an id that matches no
        // case still reaches setResult below.
        switch (buttonView.getId()) {
            case R.id.notification_switch:
                SettingsPreferences.setNotificationON(mContext, isChecked);
                track(isChecked, AnalyticConstants.ANALYTIC_SETTINGS_NOTIFICATION_TRUE, AnalyticConstants.ANALYTIC_SETTINGS_NOTIFICATION_FALSE);
                break;
            case R.id.hour_boost_switch:
                // The preference is written before the schedule changes, so it is already saved if
                // the start or stop call throws.
                mSettingsPreference.setHourCleaningOn(mContext, isChecked);
                if (isChecked) {
                    AppUtils.startEveryHourBoosterSchedule(mContext);
                } else {
                    AppUtils.stopEveryHourBoosterSchedule(mContext);
                }
                track(isChecked, AnalyticConstants.ANALYTIC_SETTINGS_BOOST_HOUR_TRUE, AnalyticConstants.ANALYTIC_SETTINGS_BOOST_HOUR_FALSE);
                break;
            case R.id.game_booster_switch:
                mSettingsPreference.setGameBoostingOn(mContext, isChecked);
                if (isChecked) {
                    AppUtils.startGameBoosterServiceSchedule(mContext);
                } else {
                    AppUtils.stopGameBoosterSchedule(mContext);
                }
                track(isChecked, AnalyticConstants.ANALYTIC_SETTINGS_GAME_BOOSTER_TRUE, AnalyticConstants.ANALYTIC_SETTINGS_GAME_BOOSTER_FALSE);
                break;
        }
        // Runs on every toggle, including one that turns a setting back to its starting value.
        setResult(RESULT_OK);
    }

    /**
     * Picks labelTrue when the switch turned on and labelFalse when it turned off, e.g.
     * notifications off records ANALYTIC_SETTINGS_NOTIFICATION_FALSE.
     */
    private void track(boolean isChecked, String labelTrue, String labelFalse) {
        GoogleAnalyticManager.getInstance().saveTracking(mContext, isChecked ? labelTrue : labelFalse);
    }

    /**
     * Only back_view is handled, closing the screen; clicks on any other id do nothing.
     */
    public void viewClickHandler(View view) {
        switch (view.getId()) {
            case R.id.back_view:
                finish();
                break;

            default:
                break;
        }
    }
}
