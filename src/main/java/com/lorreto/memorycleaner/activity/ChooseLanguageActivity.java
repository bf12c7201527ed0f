/*
 * Shows a list of languages and saves the one the user picks as the app language. populateContents
 * pairs each display label with the value at the same index of a second string array, marks the
 * entry that matches the stored language, and hands the list to the adapter; tapping a row only
 * moves the adapter's selection. Pressing the floating button starts the progress ring and opens a
 * confirmation dialog. Its OK button runs a mock action through ThreadExecutor, stores the new
 * language and its position, applies the locale, and finishes with RESULT_OK. The mock action's
 * completion callback ends the ring animation.
 */
package com.lorreto.memorycleaner.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jorgecastilloprz.FABProgressCircle;
import com.github.jorgecastilloprz.listeners.FABProgressListener;
import com.lorreto.memorycleaner.R;
import com.lorreto.memorycleaner.adapter.ChooseLanguageAdapter;
import com.lorreto.memorycleaner.executor.ThreadExecutor;
import com.lorreto.memorycleaner.interactor.MockAction;
import com.lorreto.memorycleaner.interactor.MockActionCallback;
import com.lorreto.memorycleaner.manager.GoogleAnalyticManager;
import com.lorreto.memorycleaner.model.LanguageItem;
import com.lorreto.memorycleaner.util.AnalyticConstants;
import com.lorreto.memorycleaner.util.AppUtils;
import com.lorreto.memorycleaner.util.SettingsPreferences;

import java.util.ArrayList;

public class ChooseLanguageActivity extends Activity implements FABProgressListener, MockActionCallback {

    private Context mContext;
    private ListView mListView;
    private Dialog mShowDialog;
    private RelativeLayout mRootLayout;
    private RelativeLayout mTitleBarView;
    private FABProgressCircle fabProgressCircle;

    private LanguageItem mLanguageItem;
    private ArrayList<LanguageItem> mItemsList;
    private ChooseLanguageAdapter mChooseLanguageAdapter;
    private String[] mLanguageText;
    private String[] mLanguageValue;
    private boolean taskRunning;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_lang_layout);
        mContext = this;

        GoogleAnalyticManager.getInstance().saveTracking(mContext, AnalyticConstants.ANALYTIC_CHOOSE_LANGUAGE_LAUNCHED);
        // The default result is cancelled, so leaving through the back view or system back reports
        // no change; the floating button and the OK button switch it to RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
        // initsView must run first, because populateContents writes to mListView and fabListeners
        // attaches to fabProgressCircle, and both views are looked up there.
        initsView();
        setTheme();
        populateContents();
        fabListeners();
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

    private void fabListeners() {
        fabProgressCircle.attachListener(this);
        findViewById(R.id.choose_language_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemsList != null && mItemsList.size() > 0) {
                    setResult(Activity.RESULT_OK);
                    // taskRunning stays true from the OK press until onMockActionComplete, so
                    // another press in that window starts neither the ring nor a second dialog.
                    if (!taskRunning) {
                        fabProgressCircle.show();
                        showDialog(getString(R.string.confirmation), getString(R.string.choose_language_tip_msg), getString(R.string.ok), getString(R.string.cancel), false);
                    }
                }
            }
        });
    }

    /**
     * taskRunning is set only when handing the action to ThreadExecutor does not throw; if it
     * throws, the flag is cleared so the button can start the flow again.
     */
    private void runMockInteractor() {
        try {
            ThreadExecutor executor = new ThreadExecutor();
            executor.run(new MockAction(this, 1000L));
            taskRunning = true;
        } catch (Exception e) {
            taskRunning = false;
        }
    }

    public void onFABProgressAnimationEnd() {
        if (mContext != null) {
            fabProgressCircle.hide();
        }
    }

    /**
     * MockAction calls this when it finishes. The mContext check ignores calls that arrive after
     * onDestroy has cleared it, at which point fabProgressCircle is already null.
     */
    public void onMockActionComplete() {
        if (mContext != null) {
            taskRunning = false;
            fabProgressCircle.beginFinalAnimation();
            fabProgressCircle.hide();
        }
    }

    private void populateContents() {
        // The two arrays are parallel: entry i of the value array is the stored code for label i.
        // The value array must therefore be at least as long as the label array, or the loop
        // throws ArrayIndexOutOfBoundsException.
        mLanguageText = getResources().getStringArray(R.array.language_string_items);
        mLanguageValue = getResources().getStringArray(R.array.language_string_items_value);

        mItemsList = new ArrayList<>();
        int size = mLanguageText.length;
        for (int i = 0; i < size; i++) {
            LanguageItem item = new LanguageItem();
            item.setTitle(mLanguageText[i]);
            // The matching index is saved as the position that the adapter highlights below. For
            // example, if the stored value equals the third entry of the value array, position 2
            // is saved. If nothing matches, the previously stored position is left unchanged.
            if (mLanguageValue[i].equals(SettingsPreferences.getChooseLanguage(mContext))) {
                item.setSelected(true);
                mLanguageItem = item;
                SettingsPreferences.setChooseLanguagePosition(mContext, i);
            } else {
                item.setSelected(false);
            }
            mItemsList.add(item);
        }

        // An empty label array hides the list instead of attaching an empty adapter.
        if (mItemsList != null && mItemsList.size() > 0) {
            // The adapter is created once and reused if populateContents runs again.
            if (mChooseLanguageAdapter == null) {
                mChooseLanguageAdapter = new ChooseLanguageAdapter(mContext);
            }
            mListView.setVisibility(View.VISIBLE);
            mChooseLanguageAdapter.setList(mItemsList);
            mChooseLanguageAdapter.setSelectedPosition(SettingsPreferences.getChooseLanguagePosition(mContext));
            mListView.setAdapter(mChooseLanguageAdapter);
        } else {
            mListView.setVisibility(View.GONE);
        }
    }

    private void initsView() {
        fabProgressCircle = (FABProgressCircle) findViewById(R.id.fabProgressCircle);
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setOnItemClickListener(mItemClickListener);
    }

    /**
     * Any dialog already showing is dismissed first, so at most one is open.
     */
    private void showDialog(String title, String message, String buttonname, String cancelbuttonname, boolean isSingleButton) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.delete_custom_dialog_view, null);
        RelativeLayout titleLayout = (RelativeLayout) dialogLayout.findViewById(R.id.title_bar_view);
        dialogLayout.findViewById(R.id.contents_view);
        Button deleteButton = (Button) dialogLayout.findViewById(R.id.ok_button);
        Button cancelButton = (Button) dialogLayout.findViewById(R.id.cancel_button);
        TextView titleTextview = (TextView) dialogLayout.findViewById(R.id.title_textview);
        TextView messageTextview = (TextView) dialogLayout.findViewById(R.id.message_textview);
        RelativeLayout number_layout = (RelativeLayout) dialogLayout.findViewById(R.id.number_layout);
        View dividerView = dialogLayout.findViewById(R.id.divider);
        // The number row of the shared dialog layout has no use on this screen.
        number_layout.setVisibility(View.GONE);
        if (mShowDialog != null) {
            mShowDialog.dismiss();
            mShowDialog = null;
        }
        mShowDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        mShowDialog.setContentView(dialogLayout);
        // Touches outside the dialog do not close it, so it ends only through its buttons or the
        // back key.
        mShowDialog.setCanceledOnTouchOutside(false);
        titleTextview.setText(title);
        messageTextview.setText(message);
        // With isSingleButton, only the OK button is shown and the divider is hidden; this
        // screen's only call passes false, so both buttons appear.
        if (isSingleButton) {
            deleteButton.setText(buttonname);
            cancelButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            deleteButton.setText(buttonname);
            cancelButton.setText(cancelbuttonname);
            dividerView.setVisibility(View.VISIBLE);
        }

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowDialog.dismiss();
                runMockInteractor();
                GoogleAnalyticManager.getInstance().saveTracking(mContext, AnalyticConstants.ANALYTIC_LANGUAGE_BUTTON_CLICKED);
                if (mChooseLanguageAdapter != null) {
                    mLanguageItem = mChooseLanguageAdapter.getSelectedItem();
                    if (mLanguageItem != null) {
                        // A new value is written only when the selected entry differs from the
                        // stored language, so confirming the current language finishes without
                        // resetting the locale. For example, with the stored code at index 0 and
                        // row 2 tapped, position 2 and the code at index 2 are saved and passed to
                        // AppUtils.setLocale.
                        if (!SettingsPreferences.getChooseLanguage(mContext).equals(mLanguageValue[mChooseLanguageAdapter.getSelectedPosition()])) {
                            SettingsPreferences.setChooseLanguagePosition(mContext, mChooseLanguageAdapter.getSelectedPosition());
                            SettingsPreferences.setChooseLanguage(mContext, mLanguageValue[mChooseLanguageAdapter.getSelectedPosition()]);
                            AppUtils.setLocale(ChooseLanguageActivity.this, mContext, SettingsPreferences.getChooseLanguage(mContext));
                        }
                    }
                    // finish runs right after the mock action is started, so that action's
                    // completion callback may arrive after onDestroy, which is why the callbacks
                    // check mContext.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowDialog.dismiss();
            }
        });
        mShowDialog.show();
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adpView, View view, int postion, long id) {
            // Tapping only moves the highlighted position; nothing is saved until the dialog's OK
            // button is pressed.
            if (adpView != null) {
                mChooseLanguageAdapter.setSelectedPosition(postion);
                mChooseLanguageAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Caches the root and title bar views once and skips the lookup if they are already set.
     */
    private void setTheme() {
        if (mRootLayout == null) {
            mRootLayout = (RelativeLayout) findViewById(R.id.rootview);
        }
        if (mTitleBarView == null) {
            mTitleBarView = (RelativeLayout) findViewById(R.id.title_bar_view);
        }
    }

    /**
     * Dismisses an open dialog so its window does not outlive the activity, then drops the view
     * and data references.
     */
    protected void onDestroy() {
        if (mContext != null) {
            if (mShowDialog != null) {
                mShowDialog.dismiss();
                mShowDialog = null;
            }
            fabProgressCircle = null;
            mListView = null;
            mRootLayout = null;
            mTitleBarView = null;
            mChooseLanguageAdapter = null;
            mItemsList = null;
            mLanguageItem = null;
            mContext = null;
            super.onDestroy();
        }
    }
}
