package com.huawei.hwdetectrepair.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toolbar;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.records.DetectionRecord;
import com.huawei.hwdetectrepair.ui.adapter.CheckResultItem;
import com.huawei.hwdetectrepair.ui.fragment.DetectionResultFragment;
import com.huawei.hwdetectrepair.ui.fragment.FaultDisplayFragment;
import com.huawei.hwdetectrepair.ui.fragment.NoFaultFragment;
import com.huawei.hwdetectrepair.ui.presenter.QuickPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the results of a quick detection run, and on request the solutions of its faults.
 */
public class IntelligentDetectResultActivity extends BaseActivity {
    private static final String TAG = "IntelligentDetectResultActivity";

    private static final String RECORD_LIST = "recordList";

    private static final String TRANSACTION_ID = "transactionid";

    private static final String RESULT_TAG = "DetectionResultFragment";

    private static final String CHECK_TAG = "FaultDisplayFragment";

    private String mTransactionId;

    /**
     * Opens the result screen for the records of a finished run.
     *
     * @param activity the calling activity
     * @param records the detected records
     * @param transactionId id of the run
     */
    public static void skipNewDetectResultActivity(Activity activity, List<DetectionRecord> records,
            String transactionId) {
        Intent intent = new Intent(activity, IntelligentDetectResultActivity.class);
        // Copied into an ArrayList so the records go in as a Serializable extra. A null list
        // throws here.
        intent.putExtra(RECORD_LIST, new ArrayList<>(records));
        intent.putExtra(TRANSACTION_ID, transactionId);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect_result);
        Toolbar toolbar = findViewById(R.id.hw_toolbar);
        setActionBar(toolbar);
        ViewUtils.setHwToolbarMarginStart(this, toolbar);
        ViewUtils.initActionBar(getActionBar(), R.string.self_detect_title_result);
        Intent intent = getIntent();
        // Read on every create, recreation included, because the id is not kept in the saved
        // state.
        mTransactionId = intent == null ? null : intent.getStringExtra(TRANSACTION_ID);
        // After recreation the FragmentManager restores the result fragment itself; adding another
        // one would stack a duplicate.
        if (intent == null || savedInstanceState != null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        Fragment fragment = new DetectionResultFragment();
        // The fragment gets all extras as its arguments, the record list and transaction id
        // included.
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().add(R.id.result_fragment, fragment, RESULT_TAG).commit();
    }

    /**
     * Shows the solutions of the faults found, over the result list; back returns to the list.
     */
    public void skipResultCheckFragment() {
        // As in DetectResultActivity, faults with no solution to show leave the no-fault page.
        List<SelfDetectResult> faults = QuickPresenter.formatResult(
            DetectResultSaverFactory.getDetectResultSaver(0).getSelfDetectionResult());
        Fragment fragment = faults.isEmpty() ? new NoFaultFragment() : new FaultDisplayFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TRANSACTION_ID, mTransactionId);
        fragment.setArguments(bundle);
        // The solutions page gets only the transaction id. The back stack entry lets back restore
        // the result list.
        getFragmentManager().beginTransaction()
            .replace(R.id.result_fragment, fragment, CHECK_TAG)
            .addToBackStack(null)
            .commit();
    }

    /**
     * Told when an automatic repair of the shown faults has finished.
     *
     * @param items the repair items with their results
     */
    public void updateResult(List<CheckResultItem> items) {
        // Only logs the count; a null list counts as 0.
        Log.i(TAG, "repair finished, items: " + (items == null ? 0 : items.size()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through back rather than finish, so from the solutions page it returns to
            // the result list first.
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to whichever fragment now fills the container, the list or the
        // solutions page.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.result_fragment);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
