/*
 * Shows release notes as an expandable list. onCreate loads a heading array and five per-version
 * note arrays, reads the installed versionCode, and adds an update header when the published
 * version is newer. It then starts a LoadTask, which pairs heading j with note array j into
 * VersionHistoryItem objects off the UI thread. The task's onPostExecute hands the list to the
 * adapter and expands the first group. onDestroy nulls mContext, and onPostExecute checks it, so a
 * task that finishes late does not touch the released views.
 */
package com.lorreto.memorycleaner.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.lorreto.memorycleaner.R;
import com.lorreto.memorycleaner.VCleanerApplication;
import com.lorreto.memorycleaner.adapter.ExpandableDetailListAdapter;
import com.lorreto.memorycleaner.model.VersionHistoryItem;
import com.lorreto.memorycleaner.util.Logging;
import com.lorreto.memorycleaner.util.SettingsPreferences;

import java.util.ArrayList;

public class WhatsNewActivity extends Activity {

    private LayoutInflater mLayoutInflator;

    private Context mContext;

    private ExpandableListView mExpandableListView;

    /**
     * Each entry is split on commas into heading, version code and date, in that order.
     */
    private String[] heading;

    private LoadTask mLoadTask;

    /**
     * Note arrays kept in the same order as heading, so index 0 must hold the notes for
     * heading[0].
     */
    private ArrayList<String[]> mArrayList;

    private int mCurrentVersion;

    /**
     * Read by both back handlers; when true, leaving this screen also opens HomeActivity.
     */
    private boolean isFromSplash;
    private ArrayList<VersionHistoryItem> mVersionHistoryItem;
    private ExpandableDetailListAdapter mExpandableDetailListAdapter;

    private RelativeLayout mRootLayout;
    private RelativeLayout mTitleBarView;
    private Button mUpdate_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whats_new_layout);
        mContext = this;
        initView();
        getCurrentVersion();
        showUpdateButton();
        // The header is added above, before the task sets the adapter; on older platform versions
        // ListView rejects addHeaderView after setAdapter, so this order matters.
        startTask();
    }

    /**
     * Tries the store app's market: scheme first; if no activity handles it,
     * ActivityNotFoundException falls back to a web URL built from PLAYSTORE_URL plus the package
     * name.
     */
    private void updateClicked() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(VCleanerApplication.PLAYSTORE_URL + mContext.getPackageName())));
        }
    }

    public void viewClickHandler(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                if (isFromSplash) {
                    Intent intent = new Intent(mContext, HomeActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isFromSplash) {
            Intent intent = new Intent(mContext, HomeActivity.class);
            startActivity(intent);
        }
        // super.onBackPressed finishes this activity after HomeActivity has been started.
        super.onBackPressed();
    }

    private void showUpdateButton() {
        // Zero on either side means unknown (no published version stored, or the package lookup
        // failed), so no button is shown. For example, published 12 and installed 10 shows the
        // header, while 10 and 10 does not.
        if (SettingsPreferences.getPublishedVersion(mContext) != 0 && mCurrentVersion != 0) {
            if (SettingsPreferences.getPublishedVersion(mContext) > mCurrentVersion) {
                mLayoutInflator = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
                // The button sits in a list header view, so it scrolls with the version list.
                View mUpdateViewButton = mLayoutInflator.inflate(R.layout.update_button_header, null);
                mUpdate_button = (Button) mUpdateViewButton.findViewById(R.id.update_button);
                mUpdate_button.setText(getString(R.string.update_available));
                mExpandableListView.addHeaderView(mUpdateViewButton);
                mUpdate_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateClicked();
                    }
                });
            }
        }
    }

    private void initView() {
        mExpandableListView = (ExpandableListView) findViewById(R.id.about_list_view);
        mExpandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        heading = getResources().getStringArray(R.array.version_string);
        mArrayList = new ArrayList<String[]>();
        mVersionHistoryItem = new ArrayList<VersionHistoryItem>();

        // heading[0] pairs with the version5 notes and heading[4] with the version1 notes, so
        // expanding group 0 opens the first heading.
        mArrayList.add(getResources().getStringArray(R.array.version5_history));
        mArrayList.add(getResources().getStringArray(R.array.version4_history));
        mArrayList.add(getResources().getStringArray(R.array.version3_history));
        mArrayList.add(getResources().getStringArray(R.array.version2_history));
        mArrayList.add(getResources().getStringArray(R.array.version1_history));


    }

    private void getCurrentVersion() {
        try {
            // On NameNotFoundException the code stays 0, which showUpdateButton treats as unknown.
            mCurrentVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    private void startTask() {
        // Cancelling a previous task keeps two tasks from appending to mVersionHistoryItem at the
        // same time.
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        mLoadTask = new LoadTask();
        mLoadTask.execute();
    }

    public class LoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Runs once per heading. If heading has more entries than mArrayList, get(j)
                // throws, the catch returns false, and only the items built before that remain.
                for (int j = 0; j < heading.length; j++) {
                    ArrayList<String> statment = new ArrayList<>();
                    VersionHistoryItem mVersionHistory = new VersionHistoryItem();
                    // A heading with fewer than three comma-separated parts throws
                    // ArrayIndexOutOfBoundsException, which the catch below handles.
                    String[] mHeading = heading[j].split(",");
                    if (mHeading != null) {
                        mVersionHistory.setHeading(mHeading[0]);
                        mVersionHistory.setVersionCode(mHeading[1]);
                        mVersionHistory.setDate(mHeading[2]);
                    }
                    String[] mValues = mArrayList.get(j);
                    // Statements are numbered from 1, e.g. "1. first note". Subtext and count are
                    // overwritten on each pass, so after the loop they hold the last note,
                    // numbered from 0, and the last index, which is length minus one.
                    for (int i = 0; i < mValues.length; i++) {
                        statment.add(String.valueOf((i + 1)) + "." + " " + mValues[i]);
                        mVersionHistory.setSubtext(String.valueOf(i) + "." + " " + mValues[i]);
                        mVersionHistory.setStatement(statment);
                        mVersionHistory.setCount(i);
                    }
                    mVersionHistoryItem.add(mVersionHistory);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logging.d("Error-->" + e.getMessage());
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result is not checked, so items built before a failure are still shown; the
            // mContext check skips the update after onDestroy.
            if (mContext != null) {
                super.onPostExecute(result);
                populateVersionDetailList();
            }
        }
    }

    private void populateVersionDetailList() {
        if (mVersionHistoryItem != null) {
            // The adapter is created once and reused; later calls only replace its list.
            if (mExpandableDetailListAdapter == null) {
                mExpandableDetailListAdapter = new ExpandableDetailListAdapter(mContext);
                mExpandableListView.setAdapter(mExpandableDetailListAdapter);
            }
            mExpandableDetailListAdapter.setList(mVersionHistoryItem);
            // Opens the group built from heading[0] and the first note array.
            mExpandableListView.expandGroup(0);
        }
    }


    @Override
    protected void onDestroy() {
        if (mContext != null) {
            heading = null;
            mLayoutInflator = null;
            mUpdate_button = null;
            mArrayList = null;
            mRootLayout = null;
            mTitleBarView = null;
            mExpandableListView = null;
            mVersionHistoryItem = null;
            mExpandableDetailListAdapter = null;
            /**
             * Context
             */
            mContext = null;
            super.onDestroy();
        }
    }

}
