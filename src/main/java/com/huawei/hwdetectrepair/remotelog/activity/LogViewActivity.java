/*
 * Shows a log archive as a browsable file list. The archive's folder and name come from the
 * launching intent. A background task unzips the archive into a temporary directory under the
 * app's files folder, and MainHandler hands the result back to the UI thread, which builds a
 * LogAdapter. mLogRootPath tracks the directory being shown. Tapping an entry opens a folder,
 * decompresses a .gz file, or opens LogContentActivity for the file. A long press enters selection
 * mode, where the toolbar menu can select all entries and delete them. Back first leaves selection
 * mode, then climbs one folder at a time, then finishes.
 */
package com.huawei.hwdetectrepair.remotelog.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.remotelog.R;
import com.huawei.hwdetectrepair.remotelog.adapter.LogAdapter;
import com.huawei.hwdetectrepair.remotelog.manager.ThreadManager;
import com.huawei.hwdetectrepair.remotelog.params.Constants;
import com.huawei.hwdetectrepair.remotelog.utils.FileUtils;
import com.huawei.hwdetectrepair.remotelog.utils.LogViewUtils;
import com.huawei.hwdetectrepair.remotelog.utils.ZipFileUtils;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

import huawei.android.widget.HwToolbar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * 显示日志
 */
public class LogViewActivity extends Activity {
    private static final String TAG = "LogViewActivity";
    /**
     * Message codes for MainHandler. The first reports that the archive has been extracted; the
     * second reports that a viewed file was closed and the path should climb back one level.
     */
    private static final int FEEDBACK_UNZIP_SUCCESS = 1;
    private static final int FEEDBACK_DELETE_UNZIP_SUCCESS = 2;
    private static final int THREAD_INIT = 4;
    /**
     * These two keys are read from the launching intent; the filePath/fileName pair below is sent
     * to LogContentActivity.
     */
    private static final String LOG_PATH = "logPath";
    private static final String LOG_NAME = "logName";
    private static final String LOG_FILE_PATH = "filePath";
    private static final String LOG_FILE_NAME = "fileName";
    private static final String LOG_FILE_GZ = ".gz";
    private static final String EMPTY_STRING = "";
    /**
     * Two request codes tell onActivityResult whether the viewed file came from a decompressed
     * .gz, whose output must then be deleted.
     */
    private static final int REQUEST_CODE = 100;
    private static final int REQUEST_GZ_CODE = 200;
    /**
     * The handler is created while the activity is constructed on the main thread, so its messages
     * are handled on that thread.
     */
    private MainHandler mMainHandler = new MainHandler(this);

    private MenuItem mItemDelete;
    private MenuItem mItemSelect;
    private AlertDialog mDeleteDialog;
    private ListView mViewList;
    private LogAdapter mLogAdapter;
    private HwColumnLinearLayout mCllProgressArea;
    private HwToolbar mHwToolbar;
    /**
     * Mirrors whether every entry of the current folder is selected; selectAll flips it, and
     * onPrepareOptionsMenu and goBack reset it.
     */
    private boolean mIsSelectAll = false;
    private ExecutorService mExecutor = ThreadManager.getSingleExecutor();
    /**
     * Root of the extracted archive. goBack and feedbackDeleteUnzipSuccess stop climbing once
     * mLogRootPath equals this path.
     */
    private String mLogTempPath;
    /**
     * Current folder. While LogContentActivity is open it holds the viewed file's full path, and
     * the return path strips the last segment again.
     */
    private String mLogRootPath;
    private String mLogPath;
    private String mLogName;
    /**
     * Output path of the last .gz decompression, deleted when LogContentActivity returns with
     * REQUEST_GZ_CODE.
     */
    private String mUnCompressPath;
    private TextView mLoadingProgressHint;
    /**
     * Read only by goBack: when false, leaving the root deletes a temporary folder before
     * finishing.
     */
    private boolean mIsUnzipSuccess = false;
    private String mContextPath;
    private ProgressBar mProgressBar;
    /**
     * True while selection mode is on; it drives the visibility of the delete and select menu
     * items and the navigation bar colour.
     */
    private boolean mIsVisible = false;
    /**
     * Whether the delete item is enabled, recomputed from the selection size by updateDeleteState.
     */
    private boolean mIsEnabled = false;
    private int mToolbarHeight;

    /**
     * 选中删除的listener
     */
    private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Outside selection mode a tap navigates. Inside it, the tap toggles that position in
            // the adapter's selection map, then refreshes the delete state, menu, title count and
            // list.
            if (!mLogAdapter.getIsShowArrow()) {
                showArrowMethod(position);
                return;
            }
            if (!mLogAdapter.getSelectMap().containsKey(position)) {
                mLogAdapter.setCheckPosition(position);
            } else {
                mLogAdapter.getSelectMap().remove(position);
            }
            updateDeleteState();
            invalidateOptionsMenu();
            // The selection count picks the plural form and also fills its placeholder.
            String msg = getResources().getQuantityString(
                R.plurals.rd_feedback_select_log_title,
                mLogAdapter.getSelectMap().size(),
                mLogAdapter.getSelectMap().size()
            );
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(String.format(Locale.ROOT, msg, mLogAdapter.getSelectMap().size()));
            }
            mLogAdapter.notifyDataSetChanged();
        }
    };

    private void feedbackUnzipSuccess() {
        // Runs on the main thread after extraction, or at once when the temporary folder already
        // existed from an earlier run.
        mIsUnzipSuccess = true;
        mCllProgressArea.setVisibility(View.GONE);
        File[] file = new File(mContextPath + Constants.LOG_TEMP_DIR).listFiles();
        // If the extracted folder is empty or cannot be listed, no adapter is set and only a log
        // line is written.
        if (file != null && file.length > 0) {
            mLogRootPath = mContextPath + Constants.LOG_TEMP_DIR;
            mLogAdapter = new LogAdapter(this, file);
            mViewList.setAdapter(mLogAdapter);
        } else {
            Log.e(TAG, "listFiles is null");
        }
    }

    private void feedbackDeleteUnzipSuccess() {
        // The content activity was started with the file name appended to mLogRootPath, so one
        // segment is stripped here. For example, ".../a/b.txt" becomes ".../a", and that folder is
        // then re-listed.
        if (!mLogTempPath.equals(mLogRootPath)) {
            File file;
            mLogRootPath = mLogRootPath.substring(0, mLogRootPath.lastIndexOf(File.separator));
            file = new File(mLogRootPath);
            mLogAdapter.setCurrentFile(file.listFiles());
            mLogAdapter.notifyDataSetChanged();
        }
    }

    private void showArrowMethod(int position) {
        try {
            // The position indexes a fresh listing of mLogRootPath, so this relies on the adapter
            // showing the same listFiles order. An out-of-range position is ignored.
            File[] files = (new File(mLogRootPath)).listFiles();
            if (files == null || position < 0 || position >= files.length) {
                return;
            }
            File file = new File(mLogRootPath + File.separator + files[position].getName());
            if (!file.getName().endsWith(LOG_FILE_GZ)) {
                // The entry is appended to the current path for folders and plain files alike;
                // goBack or feedbackDeleteUnzipSuccess later strips it.
                mLogRootPath += File.separator + files[position].getName();
                if (file.isDirectory()) {
                    mLogAdapter.setCurrentFile(file.listFiles());
                    mLogAdapter.notifyDataSetChanged();
                } else {
                    Intent data = new Intent(this, LogContentActivity.class);
                    data.putExtra(LOG_FILE_PATH, mLogRootPath);
                    data.putExtra(LOG_FILE_NAME, file.getName());
                    startActivityForResult(data, REQUEST_CODE);
                }
            } else {
                // A .gz entry is decompressed synchronously on the UI thread. An empty result path
                // means failure, and the view stays unchanged.
                String unZipPath = ZipFileUtils.unZipGzFile(mLogRootPath + File.separator
                    + files[position].getName());
                if (TextUtils.isEmpty(unZipPath)) {
                    Log.e(TAG, "unzip gz file fail");
                    return;
                }
                // The current path jumps to the decompressed output and is remembered so its
                // result handler can delete it.
                mLogRootPath = unZipPath;
                mUnCompressPath = mLogRootPath;
                File unzippedFile = new File(mUnCompressPath);
                if (unzippedFile.isDirectory()) {
                    mLogAdapter.setCurrentFile(unzippedFile.listFiles());
                    mLogAdapter.notifyDataSetChanged();
                } else {
                    Intent data = new Intent(this, LogContentActivity.class);
                    data.putExtra(LOG_FILE_PATH, mLogRootPath);
                    // The name passed is the original .gz file's name, while the path is the
                    // decompressed output.
                    data.putExtra(LOG_FILE_NAME, file.getName());
                    startActivityForResult(data, REQUEST_GZ_CODE);
                }
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_view_new);
        setRingBorder();
        // initActionBar must run before initView, because initView measures mHwToolbar, which is
        // only assigned here.
        initActionBar();
        initView();
        initData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Folding or unfolding changes width, so the adapter's rows get new start/end margins and
        // the loading indicator is repositioned using the stored toolbar height.
        if (mLogAdapter != null) {
            FoldScreenUtils.updateViewListMargins(
                this,
                mLogAdapter.getMarginsUpdateGroupViewList(),
                FoldScreenUtils.MarginsType.MAX_PADDING_START,
                FoldScreenUtils.MarginsType.DEFAULT_PADDING_END
            );
        }
        LogViewUtils.setTipImagePosition(this, mProgressBar, 0, mToolbarHeight);
    }

    /**
     * 设置环形边框
     */
    private void setRingBorder() {
        // Each listed view gets padding for curved-edge displays; this needs the content view
        // already set by onCreate.
        BorderUiUtils.setDisplaySideMode(getWindow());
        BorderUiUtils.setViewPadding(findViewById(R.id.cll_log_load_area));
        BorderUiUtils.setViewPadding(findViewById(R.id.list_view_area));
        BorderUiUtils.setActionBarPadding(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // When the intent is null, both fields stay null and initData treats them as present.
            mLogPath = intent.getStringExtra(LOG_PATH);
            mLogName = intent.getStringExtra(LOG_NAME);
        }
        mViewList = findViewById(R.id.lv_List);
        mCllProgressArea = findViewById(R.id.cll_log_load_area);
        mCllProgressArea.setColumnType(0);
        mLoadingProgressHint = findViewById(R.id.progress_hint_text);
        // The extraction target is "<data dir>/files" plus Constants.LOG_TEMP_DIR.
        mContextPath = getDataDir().getPath() + "/files";
        mProgressBar = findViewById(R.id.pb_log_loading);
        // Measuring with spec 0 (UNSPECIFIED) gives the toolbar's natural height before layout,
        // which is used to place the progress bar below it.
        mHwToolbar.measure(0, 0);
        mToolbarHeight = mHwToolbar.getMeasuredHeight();
        LogViewUtils.setTipImagePosition(this, mProgressBar, 0, mToolbarHeight);
    }

    /**
     * 查询数据并且赋值适配器
     */
    private void initData() {
        // The archive is extracted only if the temporary folder does not yet exist. Otherwise the
        // existing contents are shown through the same message the extraction sends.
        if (!EMPTY_STRING.equals(mLogPath) && !EMPTY_STRING.equals(mLogName)) {
            mLogTempPath = mContextPath + Constants.LOG_TEMP_DIR;
            File file = new File(mLogTempPath);
            if (!file.exists()) {
                mIsUnzipSuccess = true;
                FileUtils.createDirIfNotExist(mLogTempPath);
                unZipFile();
            } else {
                mMainHandler.sendEmptyMessage(FEEDBACK_UNZIP_SUCCESS);
            }
        }
        mViewList.setOnItemClickListener(mClickListener);

        // 如果长按查看目录，则显示删除
        mViewList.setOnItemLongClickListener((parent, view, position, id) -> {
            // A long press turns on selection mode: checkboxes in the adapter, visible menu items
            // and a cancel-style action bar.
            mLogAdapter.setShowArrow(true);
            mIsVisible = true;
            invalidateOptionsMenu();
            changeActionBar();
            mLogAdapter.notifyDataSetChanged();
            return false;
        });
    }

    /**
     * 创建设置里面删除的菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.rd_logview_toolbar_menu, menu);
        mItemDelete = menu.findItem(R.id.menu_delete);
        mItemSelect = menu.findItem(R.id.menu_select);
        // action：Item always显示
        mItemSelect.setShowAsAction(2);
        mItemDelete.setShowAsAction(2);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            return true;
        }
        // Items are looked up again because this can be called with a newly built menu. Visibility
        // follows selection mode, and enablement follows whether anything is selected.
        mItemSelect = menu.findItem(R.id.menu_select);
        mItemDelete = menu.findItem(R.id.menu_delete);
        mItemDelete.setVisible(mIsVisible);
        mItemSelect.setVisible(mIsVisible);
        mItemDelete.setEnabled(mIsEnabled);
        if (mLogAdapter == null) {
            return super.onPrepareOptionsMenu(menu);
        }
        // The select item's title, icon and mIsSelectAll are kept in step with the adapter's
        // actual selection, so it toggles correctly after single taps.
        if (mLogAdapter.isSelectAll()) {
            // 判断是否是全选事件
            mItemSelect.setTitle(getString(R.string.rl_cancel_select_all));
            mItemSelect.setIcon(R.drawable.ic_feedback_select_all_no);
            mIsSelectAll = true;
        } else {
            mItemSelect.setTitle(getString(R.string.rl_select_all));
            mItemSelect.setIcon(R.drawable.ic_feedback_select_all_yes);
            mIsSelectAll = false;
        }

        // 更改导航栏颜色
        if (mIsVisible) {
            // The navigation bar is tinted only during selection mode and is transparent
            // otherwise.
            getWindow().setNavigationBarColor(getResources().getColor(R.color.navigation_bar_color));
        } else {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 设置删除按钮的状态
     */
    private void updateDeleteState() {
        // Delete is enabled whenever at least one position is selected.
        mIsEnabled = mLogAdapter.getSelectMap().size() > 0;
    }

    /**
     * 解压文件
     */
    private void unZipFile() {
        // The loading area and hint stay visible until feedbackUnzipSuccess hides them. The
        // extraction itself runs on the ThreadManager executor.
        mCllProgressArea.setVisibility(View.VISIBLE);
        mLoadingProgressHint.setText(getString(R.string.rl_file_unzipping));
        mExecutor.execute(() -> {
            ZipFileUtils.unZipFolder(mLogPath + File.separator + mLogName,
                 mContextPath + Constants.LOG_TEMP_DIR);
            Message msg = mMainHandler.obtainMessage(FEEDBACK_UNZIP_SUCCESS);
            mMainHandler.sendMessage(msg);
        });
    }

    /**
     * 全选此目录下所有文件
     *
     * @param item item
     */
    private void selectAll(MenuItem item) {
        // Selecting all puts every index 0..length-1 of the current folder into the map; for 5
        // entries, keys 0 to 4 map to true. Deselecting clears the map.
        mIsSelectAll = !mIsSelectAll;
        File[] files = mLogAdapter.getCurrentFile();
        if (mIsSelectAll) {
            item.setTitle(getString(R.string.rl_cancel_select_all));
            item.setIcon(R.drawable.ic_feedback_select_all_no);
            for (int i = 0; i < files.length; i++) {
                mLogAdapter.getSelectMap().put(i, true);
            }
        } else {
            item.setTitle(getString(R.string.rl_select_all));
            item.setIcon(R.drawable.ic_feedback_select_all_yes);
            mLogAdapter.clearCheckPosition();
        }
    }

    /**
     * 点击删除后出现的对话框
     */
    private void showDeleteDialog() {
        // The dialog cannot be dismissed by touching outside, so one of the two buttons must be
        // pressed. The positive button deletes and leaves selection mode.
        DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
            mDeleteDialog.dismiss();
            deleteSelectFile();
            mIsVisible = false;
            invalidateOptionsMenu();
        };
        DialogInterface.OnClickListener negativeListener = (dialog, which) -> {
            // do nothing
        };
        String msg = getResources().getQuantityString(
            R.plurals.rd_feedback_log_delete,
            mLogAdapter.getSelectMap().size(),
            mLogAdapter.getSelectMap().size()
        );
        mDeleteDialog = new AlertDialog.Builder(this).setCancelable(false)
            .setMessage(String.format(Locale.ROOT, msg, mLogAdapter.getSelectMap().size()))
            .setPositiveButton(R.string.rl_delete, positiveListener)
            .setNegativeButton(R.string.rl_common_no, negativeListener).create();
        mDeleteDialog.show();
        // getButton only returns the button after show() has built the dialog, so the red colour
        // is applied after showing.
        mDeleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
    }

    /**
     * 删除选中的文件或文件夹
     */
    private void deleteSelectFile() {
        File[] files = mLogAdapter.getCurrentFile();
        // 此方法获取选中的值
        for (Integer id : mLogAdapter.getSelectMap().keySet()) {
            // Map keys outside the current folder's array are skipped rather than indexing out of
            // bounds.
            if (id < 0 || id >= files.length) {
                continue;
            }
            FileUtils.deleteDirOrFile(files[id]);
            Log.i(TAG, "delete file: " + files[id]);
        }
        mLogAdapter.setIsShowArrow(false);
        mLogAdapter.clearCheckPosition();
        // 删除后刷新actionbar
        refreshActionBar();
        // After deleting, the current folder is re-listed so removed entries disappear and
        // positions match the new listing.
        File file = new File(mLogRootPath);
        mLogAdapter.setCurrentFile(file.listFiles());
        mLogAdapter.clearCheckPosition();
        mLogAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both requests are finished off the UI thread whatever the result code; the handler
        // message then moves the path back up on the main thread.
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
     * 发送Message至mMainHandler
     *
     * @param code 类型
     */
    private void sendMessage(int code) {
        // Only the .gz flow deletes the decompressed output before the path is climbed.
        if (code == REQUEST_GZ_CODE) {
            File file = new File(mUnCompressPath);
            FileUtils.deleteDir(file, true);
        }

        Message msg = mMainHandler.obtainMessage(FEEDBACK_DELETE_UNZIP_SUCCESS);
        mMainHandler.sendMessage(msg);
    }

    private void initActionBar() {
        mHwToolbar = findViewById(R.id.hw_toolbar);
        setActionBar(mHwToolbar);
        // The toolbar becomes the activity's action bar before refreshActionBar sets its default
        // title.
        ViewUtils.configHwToolbar(getActionBar(), mHwToolbar);
        refreshActionBar();
    }

    private void refreshActionBar() {
        // Restores the normal title and status bar; used at startup and when selection mode ends.
        LogViewUtils.initActionBar(getActionBar(), getTitle());
        LogViewUtils.initStatusBar(this);
    }

    private void changeActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            Log.e(TAG, "mActionBar ist null");
            return;
        }
        // In selection mode the home button becomes a cancel icon, and the title shows the
        // selected count; onOptionsItemSelected routes home to goBack.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // 获取已经勾选的条目
        String msg = getResources().getQuantityString(R.plurals.rd_feedback_select_log_title,
            mLogAdapter.getSelectMap().size(), mLogAdapter.getSelectMap().size());
        actionBar.setTitle(String.format(Locale.ROOT, msg, mLogAdapter.getSelectMap().size()));
        // 设置Toolbar图标
        actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.feedback_cancel));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLogAdapter != null) {
            mLogAdapter.clearCheckPosition();
            mLogAdapter.setCurrentFile(null);
            mLogAdapter.setCurrentFile(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            goBack();
        }
        if (id == R.id.menu_delete) {
            showDeleteDialog();
        } else if (id == R.id.menu_select) {
            // After toggling, the title count, delete enablement, menu and list are refreshed in
            // that order so they reflect the new selection.
            selectAll(item);
            String msg = getResources().getQuantityString(R.plurals.rd_feedback_select_log_title,
                mLogAdapter.getSelectMap().size(), mLogAdapter.getSelectMap().size());
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(String.format(Locale.ROOT, msg,
                    mLogAdapter.getSelectMap().size()));
            }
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
        // Back is consumed only when goBack handled it inside the activity; otherwise the key goes
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && goBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean goBack() {
        // Returns true when it handled the step itself. Leaving selection mode takes priority over
        // navigating up a folder.
        if (mLogAdapter != null && mLogAdapter.getIsShowArrow()) {
            mLogAdapter.setIsShowArrow(false);
            mLogAdapter.clearCheckPosition();
            refreshActionBar();
            mIsVisible = false;
            invalidateOptionsMenu();
            mIsSelectAll = false;
            mLogAdapter.notifyDataSetChanged();
            return true;
        } else {
            // Inside a subfolder, one path segment is stripped; for example ".../temp/a/b" becomes
            // ".../temp/a". If the parent cannot be listed, the activity finishes.
            if (mLogRootPath != null && !mLogTempPath.equals(mLogRootPath)) {
                File file;
                mLogRootPath = mLogRootPath.substring(0, mLogRootPath.lastIndexOf(File.separator));
                file = new File(mLogRootPath);
                if (file.listFiles() != null) {
                    mLogAdapter.setCurrentFile(file.listFiles());

                    mLogAdapter.notifyDataSetChanged();
                    return true;
                } else {
                    Log.i(TAG, "listFiles is null");
                    finish();
                }
            } else {
                // At the extraction root the activity finishes, first deleting a temporary folder
                // when mIsUnzipSuccess is false.
                if (!mIsUnzipSuccess) {
                    File file = new File(mLogPath + Constants.LOG_TEMP_DIR);
                    FileUtils.deleteDir(file, true);
                }
                finish();
            }
        }
        return false;
    }

    private static class MainHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding the activity. Messages arriving
         * after it has been collected are dropped.
         */
        WeakReference<LogViewActivity> mActivity;

        MainHandler(LogViewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LogViewActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            // Unknown message codes are ignored.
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
}
