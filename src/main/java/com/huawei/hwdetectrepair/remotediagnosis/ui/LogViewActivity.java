/*
 * Shows an extracted log archive as a file tree in a list, where the user can open, select and
 * delete entries. On creation it either unzips the archive named by the launching intent into a
 * temp directory under the app's files directory on a worker thread, or reuses that directory if
 * it already exists. The handler then lists the directory. mLogRootPath tracks the directory being
 * shown: tapping a folder descends into it, tapping a file opens LogContentActivity, and tapping a
 * .gz entry uncompresses it first. A long press enters selection mode, where the toolbar offers
 * select-all and delete. Back or up first leaves selection mode, then climbs one directory level,
 * and finally finishes the activity.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.remotediagnosis.R;
import com.huawei.hwdetectrepair.remotediagnosis.utils.ZipFileUtil;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import huawei.android.widget.HwToolbarMenuView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogViewActivity extends BaseActivity {
    /**
     * Intent extra keys: logPath and logName are read from the launching intent, and filePath and
     * fileName are passed to LogContentActivity.
     */
    private static final String LOG_PATH = "logPath";
    private static final String LOG_NAME = "logName";
    private static final String LOG_FILE_NAME = "fileName";
    private static final String LOG_FILE_PATH = "filePath";
    /**
     * Entries ending with this suffix are uncompressed through ZipFileUtil before they are listed
     * or opened.
     */
    private static final String LOG_FILE_GZ = ".gz";
    private static final String TAG = "LogViewActivity";
    /**
     * Message codes posted to LogViewHandler, so that list and path updates run on the main
     * thread.
     */
    private static final int FEEDBACK_UNZIP_SUCCESS = 1;
    private static final int FEEDBACK_DELETE_UNZIP_SUCCESS = 2;
    /**
     * REQUEST_GZ_CODE marks a file opened from an uncompressed .gz entry. When LogContentActivity
     * returns, sendMessage deletes mUnCompressPath only for this code.
     */
    private static final int REQUEST_CODE = 100;
    private static final int REQUEST_GZ_CODE = 200;
    /**
     * Class name that the inflater factory in setBackgroundColor intercepts; other view names pass
     * through untouched.
     */
    private static final String MENU_ITEM_VIEW =
        "huawei.com.android.internal.view.menu.HwToolbarMenuItemView";
    /**
     * Private LayoutInflater flag that setMenuBackground resets by reflection so another factory
     * can be installed.
     */
    private static final String FIELD_FACTORY_SET = "mFactorySet";
    private static final String EMPTY_STRING = "";

    /**
     * Limits passed to ZipFileUtil.unZipFolder: 5000 entries, and 500 * 1024 * 1024 = 524,288,000
     * bytes, which still fits in an int.
     */
    private static final int ZIP_FILE_NUM_THRESHOLD = 5000;
    private static final int ZIP_FILE_SIZE_THRESHOLD = 500 * 1024 * 1024;

    private String mLogName;
    private String mLogRootPath; // 当前访问log目录的根路径
    private String mUnCompressPath; // 当前访问log目录解压后的根路径
    private String mLogPath;
    private String mContextPath; // 应用数据目录下的files路径
    private String mLogTempPath; // 存放解压后的zip文件路径
    private ListView mViewList;
    private LinearLayout mLoadingProgressArea;
    private ProgressBar mLoadingProgress;
    private TextView mLoadingProgressHint;
    private LogAdapter mLogAdapter;
    /**
     * Built at field initialization, so messages can be posted from the moment onCreate runs.
     */
    private Handler myHandler = new LogViewHandler(this);
    private MenuItem mItemDelete;
    private MenuItem mItemSelect;
    /**
     * Mirrors whether every row of the current listing is selected. selectAll flips it, and
     * onPrepareOptionsMenu resyncs it from the adapter.
     */
    private boolean mIsSelectAll = false;
    private AlertDialog mDeleteDialog;
    private HwScrollbarView mHwScrollbarView;

    private static final int THREAD_INIT = 4;

    /**
     * Four worker threads run the unzip and the post-view cleanup off the main thread; onDestroy
     * shuts the pool down.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(THREAD_INIT);

    // 为false时，退出界面会删除临时解压目录
    private boolean mIsUnzipSuccess = false;
    /**
     * mIsVisible means selection mode is on and the select and delete menu items are shown.
     * mIsEnabled enables delete and is true only while at least one row is selected.
     */
    private boolean mIsVisible = false;
    private boolean mIsEnabled = false;

    /**
     * Holds the activity through a WeakReference, so a queued message does not keep a destroyed
     * activity reachable. If the activity has been collected, the message is dropped.
     */
    private static class LogViewHandler extends Handler {
        WeakReference<LogViewActivity> mActivity;

        LogViewHandler(LogViewActivity activity) {
            mActivity = new WeakReference<LogViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LogViewActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case FEEDBACK_UNZIP_SUCCESS:
                    activity.feedbackUnzipSuccess();
                    break;
                case FEEDBACK_DELETE_UNZIP_SUCCESS:
                    activity.feedbackDeleteUnzipSuccess();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the main thread after extraction, or directly when the temp directory already
     * existed. It roots browsing at the temp directory and creates the adapter. If the directory
     * is empty or cannot be listed, no adapter is created and mLogRootPath stays unset.
     */
    private void feedbackUnzipSuccess() {
        mIsUnzipSuccess = true;
        mLoadingProgressArea.setVisibility(View.GONE);
        File file = new File(mContextPath + Constants.LOG_TEMP_DIR);
        File[] fileListFiles = file.listFiles();
        if (fileListFiles != null && fileListFiles.length > 0) {
            mLogRootPath = mContextPath + Constants.LOG_TEMP_DIR;
            mLogAdapter = new LogAdapter(this, fileListFiles);
            mViewList.setAdapter(mLogAdapter);
        } else {
            Log.e(TAG, "listFiles is null");
        }
    }

    /**
     * Runs when LogContentActivity returns, unless browsing is already at the temp root. It moves
     * up one level by cutting the last path segment, e.g. ".../temp/a/b.log" becomes ".../temp/a".
     * For a plain file, showArrowMethod had appended the file name to mLogRootPath, so this
     * restores the folder that was listed.
     */
    private void feedbackDeleteUnzipSuccess() {
        if (!mLogTempPath.equals(mLogRootPath)) {
            String logRootPathTemp = mLogRootPath.substring(0, mLogRootPath.lastIndexOf(File.separator));
            File file = new File(logRootPathTemp);
            mLogRootPath = logRootPathTemp;
            mLogAdapter.setCurrentFile(file.listFiles());
            mLogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles a tap outside selection mode. It re-lists mLogRootPath and picks the entry by list
     * position, so it assumes the adapter shows that same listing in the same order. Out-of-range
     * positions and unlistable directories are ignored.
     */
    private void showArrowMethod(int position) {
        try {
            File file = new File(mLogRootPath);
            File[] currentFile = file.listFiles();
            if (currentFile == null) {
                return;
            }
            if (position >= 0 && position < currentFile.length) {
                File item = new File(mLogRootPath + File.separator + currentFile[position].getName());
                if (!item.getName().endsWith(LOG_FILE_GZ)) {
                    // The path descends before the code knows whether the entry is a file. For a
                    // file, mLogRootPath points at the file itself until
                    // feedbackDeleteUnzipSuccess trims it back.
                    mLogRootPath = mLogRootPath + File.separator + currentFile[position].getName();
                    if (item.isDirectory()) {
                        mLogAdapter.setCurrentFile(item.listFiles());
                        mLogAdapter.notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent(LogViewActivity.this, LogContentActivity.class);
                        intent.putExtra(LOG_FILE_PATH, mLogRootPath);
                        intent.putExtra(LOG_FILE_NAME, item.getName());
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                } else {
                    // ZipFileUtil returns the extraction path, or an empty string on failure. On
                    // failure the path and the list stay unchanged.
                    String unCompressPath =
                        ZipFileUtil.doUncompressFile(mLogRootPath + File.separator + currentFile[position].getName());
                    if (EMPTY_STRING.equals(unCompressPath)) {
                        Log.e(TAG, "uncompress gz file fail");
                        return;
                    }
                    mUnCompressPath = unCompressPath;
                    // Browsing now roots at the uncompressed output. A directory is listed in
                    // place, and a single file is opened with REQUEST_GZ_CODE so that it is
                    // deleted when the viewer returns.
                    mLogRootPath = mUnCompressPath;
                    file = new File(mUnCompressPath);
                    if (file.isDirectory()) {
                        mLogAdapter.setCurrentFile(file.listFiles());
                        mLogAdapter.notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent(LogViewActivity.this, LogContentActivity.class);
                        intent.putExtra(LOG_FILE_PATH, mLogRootPath);
                        intent.putExtra(LOG_FILE_NAME, item.getName());
                        startActivityForResult(intent, REQUEST_GZ_CODE);
                    }
                }
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
    }

    /**
     * In selection mode a tap toggles the position in the adapter's select map. Delete enablement,
     * the menu and the count title are then refreshed; for example, three selected rows show the
     * plural title formatted with 3.
     */
    private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!mLogAdapter.getIsShowArrow()) {
                // 点击层级文件目录
                showArrowMethod(position);
            } else {
                // 选择、取消删除文件（夹）
                if (!mLogAdapter.getSelectMap().containsKey(position)) {
                    mLogAdapter.setCheckPosition(position);
                } else {
                    mLogAdapter.getSelectMap().remove(position);
                }
                updateDeleteState();
                invalidateOptionsMenu();
                String titleString = getResources().getQuantityString(R.plurals.rd_feedback_select_log_title,
                    mLogAdapter.getSelectMap().size(), mLogAdapter.getSelectMap().size());
                getActionBar().setTitle(String.format(titleString, mLogAdapter.getSelectMap().size()));
                mLogAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Finishes the activity when the local broadcast CLOSE_REMOTE_DIAGNOSIS_LOG arrives. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("CLOSE_REMOTE_DIAGNOSIS_LOG".equals(action)) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsSuitBorder = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_view);
        initActionBar();
        setRingBorder();
        // initView must run before initData and setColumnModify, because they use mContextPath,
        // mViewList and the progress views it looks up.
        initView();
        initData();
        setColumnModify();
        // 注册广播：通知界面退出
        IntentFilter intentFilter = new IntentFilter("CLOSE_REMOTE_DIAGNOSIS_LOG");
        LocalBroadcastManager.getInstance(this).registerReceiver(mCloseReceiver,
            intentFilter);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        setColumnModify();
    }

    /**
     * Called from onCreate and on every configuration change, so the column layout of the progress
     * area, list, divider and empty page follows the current screen.
     */
    private void setColumnModify() {
        ColumnUtil.getDisplayMetrics(LogViewActivity.this);
        View linearLayout = findViewById(R.id.progress_bar_area);
        ColumnUtil.setHwColumnLinearLayout(LogViewActivity.this, linearLayout, true);
        HwColumnLinearLayout layout = (HwColumnLinearLayout) findViewById(R.id.list_view_area);
        ColumnUtil.setHwColumnTextViewLayout(LogViewActivity.this, layout);
        ColumnUtil.setHwColumnListDividerLayout(findViewById(R.id.list_divider), true);
        ViewUtils.setEmptyPage(LogViewActivity.this, findViewById(R.id.activity_log_layout), mLoadingProgress, true);
    }

    private void setRingBorder() {
        BorderUiUtils.setActionBarPadding(this);
    }

    private void initView() {
        Intent intent = getIntent();
        // The extras are read inside a try block. A BadParcelableException is only logged and
        // leaves mLogPath and mLogName null.
        if (intent != null && intent.getExtras() != null){
            try {
                mLogPath = intent.getStringExtra(LOG_PATH);
                mLogName = intent.getStringExtra(LOG_NAME);
            } catch(BadParcelableException e){
                Log.i(TAG, "The BadParcelable is Illegal");
            }
        }
        mViewList = (ListView) findViewById(R.id.lv_List);
        mHwScrollbarView = (HwScrollbarView) findViewById(R.id.log_view_scrollbar);
        mLoadingProgress = (ProgressBar) findViewById(R.id.progress_bar_base);
        HwScrollbarHelper.bindListView(mViewList, mHwScrollbarView, false);
        mLoadingProgressArea = (LinearLayout) findViewById(R.id.progress_bar_area);
        mLoadingProgressHint = (TextView) findViewById(R.id.progress_hint_text);
        // Canonical path of the app data directory plus /files. Every temp extraction path is
        // built from it.
        mContextPath = FileUtil.getCanonicalPath(CommonUtils.getAppDataDir(getApplicationContext())
            + "/files");
    }

    private void initData() {
        // Extraction is attempted only when neither extra equals "". A missing temp directory is
        // created and filled in the background, and an existing one is shown without unzipping
        // again.
        if (!EMPTY_STRING.equals(mLogPath) && !EMPTY_STRING.equals(mLogName)) {
            mLogTempPath =
                mContextPath + Constants.LOG_TEMP_DIR;
            File unzipDir = new File(mLogTempPath);
            if (!unzipDir.exists()) {
                mIsUnzipSuccess = true;
                ZipFileUtil.createDirIfNotExist(mLogTempPath);
                unZipFile();
            } else {
                // Even without unzipping, the adapter is built through the handler, so it is
                // created only after onCreate has returned.
                Message msg = myHandler.obtainMessage(FEEDBACK_UNZIP_SUCCESS);
                myHandler.sendMessage(msg);
            }
        }

        mViewList.setOnItemClickListener(mClickListener);
        // A long press enters selection mode. The adapter shows checkboxes, mIsVisible reveals the
        // menu items, and the action bar switches to the cancel icon with the selection-count
        // title.
        mViewList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
                // ActionBar 将添加两个图标
                mLogAdapter.setShowArrow(true);
                mIsVisible = true;
                invalidateOptionsMenu();
                changeActionBar();
                // 初始化一个checkbox item
                mLogAdapter.notifyDataSetChanged();
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items are pinned as toolbar actions. setMenuBackground hooks the inflater so that
        // menu item views inflated afterwards get their parent recoloured.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.rd_logview_toolbar_menu, menu);
        mItemDelete = menu.findItem(R.id.menu_delete);
        mItemSelect = menu.findItem(R.id.menu_select);
        mItemSelect.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mItemDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        setMenuBackground();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The items are looked up again on every call. Visibility follows selection mode and
        // delete follows mIsEnabled, so callers change those flags and then call
        // invalidateOptionsMenu. The select-all title, icon, mIsSelectAll, navigation bar colour
        // and list layout are updated only once an adapter exists.
        mItemSelect = menu.findItem(R.id.menu_select);
        mItemDelete = menu.findItem(R.id.menu_delete);
        mItemDelete.setVisible(mIsVisible);
        mItemSelect.setVisible(mIsVisible);
        mItemDelete.setEnabled(mIsEnabled);
        if (null != mLogAdapter) {
            if (mLogAdapter.isSelectAll()) {
                mItemSelect.setTitle(getString(R.string.rd_feedback_deselect_all));
                mItemSelect.setIcon(R.drawable.ic_feedback_select_all_yes);
                mIsSelectAll = true;
            } else {
                mItemSelect.setTitle(getString(R.string.rd_feedback_select_all));
                mItemSelect.setIcon(R.drawable.ic_feedback_select_all_no);
                mIsSelectAll = false;
            }
            if (mIsVisible) {
                this.getWindow().setNavigationBarColor(
                    getResources().getColor(R.color.navigation_bar_color));
            } else {
                this.getWindow().setNavigationBarColor(Color.TRANSPARENT);
            }
            ViewUtils.updateListViewLayout(this, mViewList, mIsVisible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void updateSelectState() {
        if (mLogAdapter.isSelectAll()) {
            mIsSelectAll = true;
        } else {
            mIsSelectAll = false;
        }
    }

    /**
     * Sets mIsEnabled to true when at least one row is selected and to false otherwise. The value
     * takes effect at the next onPrepareOptionsMenu.
     */
    private void updateDeleteState() {
        if (mLogAdapter.getSelectMap().size() > 0) {
            mIsEnabled = true;
        } else {
            mIsEnabled = false;
        }
    }

    /**
     * Shows the progress area with the unzipping hint and extracts the archive on a pool thread
     * within the entry and size limits. After unZipFolder returns, the handler message is posted,
     * and feedbackUnzipSuccess lists whatever the temp directory then holds.
     */
    private void unZipFile() {
        mLoadingProgressArea.setVisibility(View.VISIBLE);
        mLoadingProgressHint.setText(getString(R.string.rd_feedback_log_unzipping));
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ZipFileUtil.unZipFolder(
                    mLogPath + File.separator + mLogName,
                    mContextPath + Constants.LOG_TEMP_DIR,
                    ZIP_FILE_NUM_THRESHOLD,
                    ZIP_FILE_SIZE_THRESHOLD);
                Message msg = myHandler.obtainMessage(FEEDBACK_UNZIP_SUCCESS);
                myHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Toggles the select-all state. Selecting marks every index of the current listing, e.g. a
     * folder with 4 entries gets keys 0 to 3; deselecting clears the map. The caller then updates
     * the title and the menu.
     */
    private void selectAll(final MenuItem mSelectAll) {
        mIsSelectAll = !mIsSelectAll;
        File[] currentFile = mLogAdapter.getCurrentFile();
        if (mIsSelectAll) {
            mSelectAll.setTitle(getString(R.string.rd_feedback_deselect_all));
            mSelectAll.setIcon(R.drawable.ic_feedback_select_all_yes);
            for (int i = 0; i < currentFile.length; i++) {
                mLogAdapter.getSelectMap().put(i, true);
            }
        } else {
            mSelectAll.setTitle(getString(R.string.rd_feedback_select_all));
            mSelectAll.setIcon(R.drawable.ic_feedback_select_all_no);
            mLogAdapter.clearCheckPosition();
        }
    }

    /**
     * The dialog cannot be cancelled. Confirming dismisses it, deletes the selected entries and
     * leaves selection mode; the negative button does nothing beyond the dialog's own dismiss. The
     * message is the plural string formatted with the selection count.
     */
    private void showDeleteDialog() {
        DialogInterface.OnClickListener listener1 = (dialog, which) -> {
            mDeleteDialog.dismiss();
            deleteSelectFile();
            mIsVisible = false;
            invalidateOptionsMenu();
        };
        DialogInterface.OnClickListener listener2 = (dialog, which) -> {};
        String titleString = getResources()
            .getQuantityString(R.plurals.rd_feedback_log_delete,
                mLogAdapter.getSelectMap().size(), mLogAdapter.getSelectMap().size());
        mDeleteDialog = (new AlertDialog.Builder(this))
            .setCancelable(false)
            .setMessage(String.format(titleString, mLogAdapter.getSelectMap().size()))
            .setPositiveButton(R.string.rd_feedback_select_delete, listener1)
            .setNegativeButton(R.string.rd_common_no, listener2)
            .create();
        mDeleteDialog.show();
        // getButton is called after show(), when the dialog's button views exist.
        mDeleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);
    }

    /**
     * Keys of the select map are positions in the current listing, and keys outside it are
     * skipped. Afterwards selection mode ends, the normal action bar returns, and mLogRootPath is
     * listed again so the deleted rows disappear.
     */
    private void deleteSelectFile() {
        File[] currentFile = mLogAdapter.getCurrentFile();
        Set<Integer> positionSet = mLogAdapter.getSelectMap().keySet();
        Iterator<Integer> iterator = positionSet.iterator();
        while (iterator.hasNext()) {
            Integer next = iterator.next();
            if (next >= 0 && next < currentFile.length) {
                FileUtils.deleteDirOrFile(currentFile[next]);
                Log.i(TAG, "delete file: " + currentFile[next]);
            }
        }
        mLogAdapter.setIsShowArrow(false);
        mLogAdapter.clearCheckPosition();
        refreshActionBar();
        // 界面更新，从列表中移除文件项
        File file = new File(mLogRootPath);
        Log.i(TAG, "number of files after deleted:" + file.listFiles().length);
        mLogAdapter.setCurrentFile(file.listFiles());
        mLogAdapter.clearCheckPosition();
        mLogAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the result code, cleanup for either request code runs on the pool thread, so
        // deleting an uncompressed tree does not block the main thread.
        if (requestCode == REQUEST_CODE || requestCode == REQUEST_GZ_CODE) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    sendMessage(requestCode);
                }
            });
        }
    }

    /**
     * Runs on a pool thread. It deletes the uncompressed .gz output only for REQUEST_GZ_CODE, then
     * posts FEEDBACK_DELETE_UNZIP_SUCCESS so the path change and list refresh happen on the main
     * thread.
     */
    private void sendMessage(int requestCode) {
        if (requestCode == REQUEST_GZ_CODE) {
            ZipFileUtil.deleteDir(new File(mUnCompressPath), true);
        }
        Message msg = myHandler.obtainMessage(FEEDBACK_DELETE_UNZIP_SUCCESS);
        myHandler.sendMessage(msg);
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.hw_toolbar);
        setActionBar(toolbar);
        refreshActionBar();
    }

    /**
     * Restores the normal action bar: back arrow and activity title. changeActionBar sets the
     * selection-mode version instead.
     */
    private void refreshActionBar() {
        ActionBar mActionBar = getActionBar();
        if (mActionBar == null) {
            Log.e(TAG, "mActionBar ist null");
            return;
        }
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getTitle());
        mActionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_public_back));
    }

    private void changeActionBar() {
        ActionBar mActionBar = getActionBar();
        if (mActionBar == null) {
            Log.e(TAG, "mActionBar ist null");
            return;
        }
        mActionBar.setDisplayHomeAsUpEnabled(true);
        String titleString = getResources()
            .getQuantityString(R.plurals.rd_feedback_select_log_title,
                mLogAdapter.getSelectMap().size(), mLogAdapter.getSelectMap().size());
        mActionBar.setTitle(String.format(titleString, mLogAdapter.getSelectMap().size()));
        // The cancel icon replaces the back arrow while in selection mode, and up still goes
        // through goBack.
        mActionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.feedback_cancel));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLogAdapter != null) {
            mLogAdapter.clearCheckPosition();
            mLogAdapter.setCurrentFile(null);
            mLogAdapter.setCurrentFile(null);
        }
        if (mCloseReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseReceiver);
        }
        // shutdown stops new tasks; tasks already submitted may still run afterwards.
        mExecutor.shutdown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up in the action bar follows the same steps as the hardware back key. The method returns
        // true for every item.
        if (id == android.R.id.home) {
            goBack();
        }
        if (id == R.id.menu_delete) {
            showDeleteDialog();
        } else if (id == R.id.menu_select) {
            selectAll(item);
            String titleString = getResources()
                .getQuantityString(R.plurals.rd_feedback_select_log_title,
                    mLogAdapter.getSelectMap().size(), mLogAdapter.getSelectMap().size());
            getActionBar().setTitle(String.format(titleString, mLogAdapter.getSelectMap().size()));
            updateDeleteState();
            invalidateOptionsMenu();
            mLogAdapter.notifyDataSetChanged();
        } else {
            Log.i(TAG, "resource ID is null");
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed only when goBack handled it in place. Otherwise goBack has
            // already called finish, and the key still goes to super.
            if (goBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back runs in three stages and returns true only when the activity stays. It first leaves
     * selection mode. If not in selection mode, it climbs one level while still inside
     * mLogTempPath but not at its root, e.g. ".../temp/a/b" becomes ".../temp/a". Otherwise it
     * finishes, deleting mLogPath plus LOG_TEMP_DIR first when mIsUnzipSuccess is false.
     */
    private boolean goBack() {
        if (mLogAdapter != null && mLogAdapter.getIsShowArrow()) {
            mLogAdapter.setIsShowArrow(false);
            mLogAdapter.clearCheckPosition();
            refreshActionBar();
            mIsVisible = false;
            invalidateOptionsMenu();
            mIsSelectAll = false;
            mLogAdapter.notifyDataSetChanged();
            return true;
        } else if (mLogRootPath != null && mLogRootPath.startsWith(mLogTempPath)
            && !mLogTempPath.equals(mLogRootPath)) {
            String logRootPathTemp = mLogRootPath.substring(0, mLogRootPath.lastIndexOf(File.separator));
            File file = new File(logRootPathTemp);
            mLogRootPath = logRootPathTemp;
            if (file.listFiles() != null) {
                mLogAdapter.setCurrentFile(file.listFiles());
                mLogAdapter.notifyDataSetChanged();
                return true;
            }
            Log.i(TAG, "listFiles is null");
            finish();
            return false;
        } else {
            if (!mIsUnzipSuccess) {
                ZipFileUtil.deleteDir(new File(mLogPath + Constants.LOG_TEMP_DIR), true);
            }
            finish();
            return false;
        }
    }

    /**
     * LayoutInflater accepts setFactory only once and records that in a private flag. Clearing the
     * flag by reflection lets setBackgroundColor install its own factory; if the field cannot be
     * reached, this is logged and no factory is installed.
     */
    private void setMenuBackground() {
        Log.d(TAG, "Entering setMenuBackGround");
        LayoutInflater layoutInflater = getLayoutInflater();
        LayoutInflater.Factory factory = layoutInflater.getFactory();
        Class layoutInflaterClass = LayoutInflater.class;
        try {
            Field fieldFactorySet = layoutInflaterClass.getDeclaredField(FIELD_FACTORY_SET);
            fieldFactorySet.setAccessible(true);
            fieldFactorySet.setBoolean(layoutInflater, false);
            setBackgroundColor(factory);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.d(TAG, "LayoutInflater is error!");
        }
    }

    /**
     * The replacement factory keeps the previous one, from setMenuBackground, and delegates to it.
     * Only the menu item view class is intercepted; returning null for other names leaves normal
     * inflation in place.
     */
    private void setBackgroundColor(final LayoutInflater.Factory factory) {
        LayoutInflater.Factory mFactory = (name, context, attrs) -> {
            if (!MENU_ITEM_VIEW.equalsIgnoreCase(name)) {
                return null;
            }
            View view = null;
            if (factory != null) {
                view = factory.onCreateView(name, context, attrs);
            } else {
                LayoutInflater layoutInflater = getLayoutInflater();
                try {
                    view = layoutInflater.createView(name, null, attrs);
                } catch (ClassNotFoundException e) {
                    Log.d(TAG, "ClassNotFoundException error!");
                }
            }
            final View finalView = view;
            Handler handler = new Handler();
            // The recolouring is posted because the view has no parent yet when the factory
            // returns. The parent menu view exists only after the item is added to it.
            handler.post(() -> {
                ViewParent menuView = finalView.getParent();
                if (menuView instanceof HwToolbarMenuView) {
                    ((View) menuView).setBackgroundColor(getResources().getColor(R.color.emui_color_subbg));
                }
            });
            return view;
        };
        getLayoutInflater().setFactory(mFactory);
    }
}
