/*
 * Checks whether a picture picked from the gallery fails to decode and, when mDetectFlag is not 0,
 * records storage faults about SD card use, a missing picked file and .nomedia paths.
 * selectBeforeJob, startDetection and processSelectResult only post messages to a private
 * HandlerThread. PictureHandler then runs the SD card check, the gallery query and the file check
 * on that thread and reports back through the UI handler given to the constructor. The worker
 * thread fills mIsDefaultInSd, mIsGalleryEmpty, mPicturePath and mReportPathDesc, which
 * saveDdtResultSaver later reads to save faults and set the result. releaseHandlerThread hands the
 * thread and its handler to ResourceReleaseUtils.
 */
package com.huawei.detectrepair.detectionengine.detections.function.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.DetectBaseActivity;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.PictureDamagedView;
import com.huawei.detectrepair.detectionengine.utils.PictureDetectionUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ResourceReleaseUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PictureDamagedDetection extends PictureDetection implements PictureSelectInterface {
    private static final String TAG = "PictureDamagedDetection";

    private static final String DETECT_ID_SD = "849002008";

    private static final String DETECT_ID_SD_SUGGEST = "549002008";

    private static final String DETECT_FILE_EXIST = "849002007";

    private static final String DETECT_FILE_EXIST_SUGGEST = "549002007";

    private static final String DETECT_ID_NO_MEDIA = "849002006";

    private static final String DETECT_ID_NO_MEDIA_SUGGEST = "549002006";

    private static final String APPLICATION_CATEGORY = "Application";

    private static final int MSG_WHAT_TEST_SD = 1;

    private static final int MSG_WHAT_TEST_FILE_EXISTS = 2;

    private static final int MSG_WHAT_QUERY_GALLERY = 3;

    /**
     * Set by testSdCard on the worker thread; when true, the non-zero flag branch of
     * saveDdtResultSaver saves the SD card fault.
     */
    private boolean mIsDefaultInSd = false;
    /**
     * Set only when the gallery query finds no images; it stops the missing-file fault, since the
     * path is then deliberately the empty string.
     */
    private boolean mIsGalleryEmpty = false;

    private Handler mUiHandler;
    private HandlerThread mPictureHandlerThread;
    private Handler mPictureHandler;

    /**
     * Written by checkFile; it holds the empty string when the gallery was empty and no picture
     * was picked.
     */
    private String mPicturePath;
    /**
     * Result of the .nomedia check; a non-empty value adds the no-media fault with this text
     * attached as extra description.
     */
    private String mReportPathDesc;

    private FaultTreeInstance mFaultTreeInstance;

    public PictureDamagedDetection(Context context, Handler uiHandler, int detectFlag) {
        super(context, detectFlag);
        mUiHandler = uiHandler;
        mModule = "PictureDamaged";
        // The worker thread and handler are created here so that later posts from selectBeforeJob,
        // startDetection and processSelectResult have a looper to run on.
        initHandler();
        initFaultTree();
    }

    private void initFaultTree() {
        // 设置默认章节并解析
        mFaultTreeInstance = FaultTreeInstance.getInstance(mContext);
        // Parses the default tree for the Application chapter so handleSyncResult can read its
        // normal detection results.
        mFaultTreeInstance.parseFaultTreeConfig(APPLICATION_CATEGORY,
            FaultTreeInstance.FaultTreeType.DEFAULT);
    }

    private void initHandler() {
        if (mPictureHandlerThread == null) {
            mPictureHandlerThread = new HandlerThread("PictureDamagedDetection");
            mPictureHandlerThread.start();
            mPictureHandler = new PictureHandler(this,
                mPictureHandlerThread.getLooper());
        }
    }

    @Override
    public void selectBeforeJob() {
        mPictureHandler.sendEmptyMessage(MSG_WHAT_TEST_SD);
    }

    @Override
    public void processSelectResult(String picPath) {
        // The path travels as msg.obj; the handler only checks it when obj is a String, so a null
        // path is never checked.
        Message message = mPictureHandler.obtainMessage(MSG_WHAT_TEST_FILE_EXISTS, picPath);
        mPictureHandler.sendMessage(message);
    }

    @Override
    public void setView(PictureDamagedView pictureDamagedView) {
        // The title is set only when the context is a DetectBaseActivity; other contexts leave the
        // action bar as it is.
        if (mContext instanceof DetectBaseActivity) {
            ViewUtils.initActionBar(((DetectBaseActivity) mContext).getActionBar(),
                    R.string.dt_picture_crack_check_title);
        }
        pictureDamagedView.setStepFlag(2);
    }

    @Override
    public void startDetection() {
        // The worker thread decides whether to skip picking (empty gallery) or ask the UI to open
        // the picker.
        mPictureHandler.sendEmptyMessage(MSG_WHAT_QUERY_GALLERY);
    }

    /**
     * release handler thread
     */
    public void releaseHandlerThread() {
        ResourceReleaseUtils.releaseHandlerThread(mPictureHandlerThread, mPictureHandler);
    }

    /**
     * save the detection result when the detetion is finish
     */
    @Override
    public void saveDdtResultSaver() {
        Log.i(TAG, "save ddt result saver");
        boolean isGoal = true;
        // Flag 0 judges only the picked file: an empty path gives 0 with no fault, an existing
        // file that fails to decode saves a fault and gives 1, and a missing file lets
        // handleSyncResult decide, giving 0 when it found the sync-error id and 1 otherwise.
        if (mDetectFlag == 0) {
            String path = mPicturePath;
            if (TextUtils.isEmpty(path)) {
                updateResult(!isGoal ? 1 : 0);
                return;
            }
            if (Utils.isFileExists(path)) {
                String fault = "849002034";
                String advice = "549002034";
                isGoal = !isPictureDamaged(path);
                if (!isGoal) {
                    saveFaultAndAdvice(fault, advice, 3);
                    updateResult(!isGoal ? 1 : 0);
                } else {
                    updateResult(!isGoal ? 1 : 0);
                }
            } else {
                // if file not exist
                isGoal = handleSyncResult();
                updateResult(!isGoal ? 1 : 0);
            }
        } else {
            // Other flags save each fault independently and only the missing-file check turns the
            // result to 1; for example SD card use plus non-empty .nomedia text with an existing
            // file saves two faults and still gives 0.
            if (mIsDefaultInSd) {
                Log.i(TAG, "save for SD card");
                saveFaultAndAdvice(DETECT_ID_SD, DETECT_ID_SD_SUGGEST, 3);
            }
            // When the gallery was empty the path is "", so this check is skipped rather than
            // reported as a missing file.
            if (!Utils.isFileExists(mPicturePath) && !mIsGalleryEmpty) {
                isGoal = false;
                Log.i(TAG, "save for file exist");
                saveFaultAndAdvice(DETECT_FILE_EXIST, DETECT_FILE_EXIST_SUGGEST, 3);
            }
            if (!TextUtils.isEmpty(mReportPathDesc)) {
                Log.i(TAG, "save for .nomedia path");
                saveFaultAndAdvice(DETECT_ID_NO_MEDIA, DETECT_ID_NO_MEDIA_SUGGEST, 3);
                // Attaches mReportPathDesc as extra text to the no-media fault id under the module
                // name "PictureDamaged".
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultDescExtra("PictureDamaged",
                        DETECT_ID_NO_MEDIA,
                        Collections.singletonList(mReportPathDesc),
                        3);
            }
            updateResult(!isGoal ? 1 : 0);
        }
    }

    /**
     * Returns false with nothing saved when there is no fault tree instance. Otherwise it scans
     * every normal result of the Application category for id 849002009, where any match is enough.
     * It saves one fault and advice pair with third argument 1 when found and another pair with 3
     * when not.
     */
    private boolean handleSyncResult() {
        boolean isSyncErr = false;
        String syncErrId = "849002009";
        if (mFaultTreeInstance == null) {
            return isSyncErr;
        }
        List<DetectionNormalResult> results =
            mFaultTreeInstance.getNormalDetectionResult(APPLICATION_CATEGORY).getDetectionNormalResults();
        if (!NullUtil.isNull(results)) {
            for (DetectionNormalResult result : results) {
                if (syncErrId.equals(result.getDefaultId())) {
                    isSyncErr = true;
                }
            }
        }
        if (isSyncErr) {
            String faultIndex = "849002029";
            String adviceIndex = "549002029";
            saveFaultAndAdvice(faultIndex, adviceIndex, 1);
        } else {
            String faultIndex = "849002033";
            String adviceIndex = "549002033";
            saveFaultAndAdvice(faultIndex, adviceIndex, 3);
        }
        return isSyncErr;
    }

    private boolean isPictureDamaged(String filePath) {
        // decodeFile returns null when the file cannot be decoded, so a null bitmap is taken to
        // mean the picture is damaged.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        return NullUtil.isNull(bitmap);
    }

    private void testSdCard() {
        Log.i(TAG, "check sd card start");
        mIsDefaultInSd = PictureDetectionUtil.isUsedSdCard();
        // The UI is told to show the picture selection page, with 2 as arg1, only after the SD
        // card state is stored.
        Message msg = mUiHandler.obtainMessage(PictureDetection.MSG_WHAT_SHOW_SELECT_PICTURE_PAGE,
            2, 0);
        mUiHandler.sendMessage(msg);
        Log.i(TAG, "check sd card end");
    }

    private void haveNoMedia(String picturePath) {
        Log.i(TAG, "check have .nomedia start");
        // Merges both root lists to find the picked files under them, then adds those files to one
        // of the two diagnosis lists before the .nomedia lookup.
        Pair<List<String>, List<String>> rootPaths = PictureDetectionUtil.getStorageRootPath(
                mContext);
        List<String> suffixPaths = new ArrayList<String>();
        suffixPaths.addAll(rootPaths.first);
        suffixPaths.addAll(rootPaths.second);
        List<String> selectPaths = PictureDetectionUtil.getSelectPictureFiles(
                suffixPaths, picturePath);
        Pair<List<String>, List<String>> diagnosisFullPath =
                PictureDetectionUtil.getDiagnosisFullPath(rootPaths,
                PictureDetectionUtil.FILE_PATHS);
        boolean isExistInternalSd =
                PictureDetectionUtil.isExistInternalSd(rootPaths, picturePath);
        if (isExistInternalSd) {
            // A picture on internal storage goes into the first list; any other goes into the
            // second.
            diagnosisFullPath.first.addAll(selectPaths);
        } else {
            diagnosisFullPath.second.addAll(selectPaths);
        }
        mReportPathDesc =
                PictureDetectionUtil.getExistNoMediaFilePathNames(rootPaths, diagnosisFullPath);
        Log.i(TAG, "check have .nomedia end");
    }

    private void checkFile(String picPath) {
        Log.i(TAG, "check select picture file check start");
        mPicturePath = picPath;
        haveNoMedia(picPath);
        Log.i(TAG, "check select picture exist end");
        // The UI finish is posted 500 ms after the path and .nomedia text are both stored.
        mUiHandler.sendEmptyMessageDelayed(MSG_WHAT_UI_FINISH, 500L);
    }

    private static class PictureHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding the detection alive; once it is
         * collected, the messages are dropped.
         */
        WeakReference<PictureDamagedDetection> mPictureDamagedDetection;

        PictureHandler(PictureDamagedDetection detection, Looper looper) {
            super(looper);
            mPictureDamagedDetection = new WeakReference<>(detection);
        }

        @Override
        public void handleMessage(Message msg) {
            PictureDamagedDetection detection = mPictureDamagedDetection.get();
            if (detection == null) {
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_TEST_SD:
                    detection.testSdCard();
                    break;
                case MSG_WHAT_TEST_FILE_EXISTS:
                    if (msg.obj instanceof String) {
                        detection.checkFile((String) msg.obj);
                    }
                    break;
                case MSG_WHAT_QUERY_GALLERY:
                    if (detection.isGalleryEmpty()) {
                        Log.i(TAG, "media image is empty , start the detection directly");
                        // The flag is set before the empty-path check is posted, so
                        // saveDdtResultSaver later skips the missing-file fault.
                        detection.mIsGalleryEmpty = true;
                        detection.processSelectResult("");
                    } else {
                        detection.mUiHandler.sendEmptyMessage(PictureDetection.MSG_WHAT_PICK_IMAGE);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
