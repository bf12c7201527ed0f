/*
 * Re-arms the two optional booster schedules after a boot-completed or reboot broadcast, reading
 * which ones the user has switched on from the saved settings; any exception is printed and
 * swallowed.
 */
package com.lorreto.memorycleaner.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorreto.memorycleaner.util.AppUtils;
import com.lorreto.memorycleaner.util.SettingsPreferences;

public class BootReceiver extends BroadcastReceiver {

    private SettingsPreferences mSettingsPreference;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            if (intent != null && context != null
                    && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent
                    .getAction().equals(Intent.ACTION_REBOOT)) {

                // Settings are read afresh on each broadcast, so the schedules follow the values
                // last saved.
                mSettingsPreference = new SettingsPreferences();

                if (mSettingsPreference.isHourCleaningOn(context)) {
                    // Each enabled schedule is stopped and then started again, so it is restarted
                    // from the stored setting instead of relying on earlier state.
                    AppUtils.stopEveryHourBoosterSchedule(context);
                    AppUtils.startEveryHourBoosterSchedule(context);
                }

                if (mSettingsPreference.isGameBoostingOn(context)) {
                    AppUtils.stopGameBoosterSchedule(context);
                    AppUtils.startGameBoosterServiceSchedule(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
