/*
 * Builds mProcessList from the running processes, skipping those AppUtils.IsSystemProcessName
 * flags and listing each package once even when several processes share it. mCheckedPackages holds
 * the checked package names apart from the rows, so check state survives row recycling and select
 * all. killCheckedProcesses walks the list, kills each checked package in the background and drops
 * its row. TaskAdapter draws straight from these two collections, so each change to them is
 * followed by notifyDataSetChanged.
 */
package com.lorreto.memorycleaner.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorreto.memorycleaner.R;
import com.lorreto.memorycleaner.manager.GoogleAnalyticManager;
import com.lorreto.memorycleaner.model.Processdetails;
import com.lorreto.memorycleaner.util.AnalyticConstants;
import com.lorreto.memorycleaner.util.AppUtils;
import com.lorreto.memorycleaner.util.UtilMemory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Lists the running non-system apps, one row per package. The checked ones can be killed; tapping
 * a row opens its task menu. Killing any app returns RESULT_OK.
 */
public class TaskManagerActivity extends Activity {

    private Context mContext;
    private ActivityManager mActivityManager;
    /**
     * Rows in display order; the adapter's positions and the item click index into it directly,
     * and only loadProcesses refills it.
     */
    private ArrayList<Processdetails> mProcessList = new ArrayList<>();
    /**
     * Holds package names, not positions, so a check stays with its app when rows are removed or
     * views are recycled.
     */
    private HashSet<String> mCheckedPackages = new HashSet<>();
    private TaskAdapter mTaskAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_manager_layout);
        mContext = this;
        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        GoogleAnalyticManager.getInstance().saveTracking(mContext, AnalyticConstants.ANALYTIC_TASK_MANAGER_LAUNCHED);
        // initsView runs first so that mTaskAdapter exists when loadProcesses calls
        // notifyDataSetChanged.
        initsView();
        loadProcesses();
    }

    private void initsView() {
        ListView listView = (ListView) findViewById(R.id.list_view);
        mTaskAdapter = new TaskAdapter();
        listView.setAdapter(mTaskAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mProcessList directly, which holds because the adapter draws
                // from the same list.
                UtilMemory.getTaskMenuDialog(TaskManagerActivity.this, mProcessList.get(position)).show();
            }
        });
        findViewById(R.id.select_all_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding to a set, so pressing the button twice changes nothing; the redraw then
                // ticks every visible box.
                for (Processdetails details : mProcessList) {
                    mCheckedPackages.add(details.getPackageName());
                }
                mTaskAdapter.notifyDataSetChanged();
                GoogleAnalyticManager.getInstance().saveTracking(mContext, AnalyticConstants.ANALYTIC_SELECT_ALL_BUTTON_CLICKED);
            }
        });
        findViewById(R.id.kill_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                killCheckedProcesses();
                GoogleAnalyticManager.getInstance().saveTracking(mContext, AnalyticConstants.ANALYTIC_KILL_BUTTON_CLICKED);
            }
        });
    }

    private void loadProcesses() {
        mProcessList.clear();
        // Packages already added; add returns false for a repeat, e.g. a package running in two
        // processes gets one row.
        HashSet<String> listed = new HashSet<>();
        List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
        // A null result leaves the list empty, and the adapter still redraws.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (AppUtils.IsSystemProcessName(mContext, process.processName)) {
                    continue;
                }
                for (String packageName : process.pkgList) {
                    if (listed.add(packageName)) {
                        // A package that can't be resolved is left out and only logged; it stays
                        // in listed, so later processes of the same package don't retry it.
                        try {
                            mProcessList.add(new Processdetails(getPackageManager(), packageName));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        mTaskAdapter.notifyDataSetChanged();
    }

    private void killCheckedProcesses() {
        Iterator<Processdetails> iterator = mProcessList.iterator();
        while (iterator.hasNext()) {
            String packageName = iterator.next().getPackageName();
            // remove both tests and clears the check in one step, so a killed package leaves no
            // entry behind in mCheckedPackages.
            if (mCheckedPackages.remove(packageName)) {
                mActivityManager.killBackgroundProcesses(packageName);
                // Removing through the iterator keeps the walk valid while rows are dropped.
                iterator.remove();
                setResult(RESULT_OK);
            }
        }
        mTaskAdapter.notifyDataSetChanged();
    }

    /**
     * Only back_view is handled, closing the screen; any other id does nothing.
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

    /**
     * Reads mProcessList and mCheckedPackages of the enclosing activity and keeps no copy of its
     * own.
     */
    private class TaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mProcessList.size();
        }

        @Override
        public Processdetails getItem(int position) {
            return mProcessList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when killed rows are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.task_item, parent, false);
            }
            final Processdetails details = getItem(position);
            ((ImageView) view.findViewById(R.id.icon_imageview)).setImageDrawable(details.getIcon());
            ((TextView) view.findViewById(R.id.title_textview)).setText(details.getTitle());
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
            // The old listener is cleared before setChecked, so restoring a recycled box's state
            // doesn't add or remove the package of the row it showed before.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(mCheckedPackages.contains(details.getPackageName()));
            // The new listener captures this row's details, so a tap changes only that package's
            // entry.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mCheckedPackages.add(details.getPackageName());
                    } else {
                        mCheckedPackages.remove(details.getPackageName());
                    }
                }
            });
            return view;
        }
    }
}
