/*
 * Runs task setup on a dedicated HandlerThread. initializeThread posts a load message that parses
 * an XML asset of TaskRecord elements into mTaskRecords, then, unless mPackage starts with the
 * remote repair prefix, starts a fault tree update and marks that the next detection start must
 * wait for it. Messages on that thread run one at a time, so a start posted after initializeThread
 * runs only after the load; each start waits by sleeping on that thread, for the fault tree or the
 * asset flag, before calling the abstract startTaskInner or doStartInteractionDetection.
 * mAppContext and mFile are not assigned here and must hold values before the load message runs.
 */
package com.huawei.hwdetectrepair.commonlibrary.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeUpdate;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.TaskRecord;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 任务管理基类
 *
 */
public abstract class TaskManager {
    private static final String TAG = "TaskManager";

    /**
     * 启动检测、维修任务消息
     */
    public static final int MSG_START_DETECTIONS = 1;

    /**
     * 加载配置文件消息
     */
    public static final int MSG_INIT_LOAD_CONFIG = 2;

    /**
     * 启动云线下检测GSTP需求
     */
    public static final int MSG_START_INTERACTION_DETECTIONS = 3;

    /**
     * 等待500ms
     */
    private static final int TIME_WAIT_ASSETS_LOAD = 500;

    /**
     * 任务配置文件初始化最大等待次数
     */
    private static final int MAX_WAIT_LOAD_ASSETS_TIMES = 10;
    /**
     * 等待500ms
     */
    private static final int TIME_WAIT_FAULTTREE_UPDATE = 500;
    /**
     * 故障树更新最大等待次数
     */
    private static final int MAX_WAIT_FAULTTREE_UPDATE_TIMES = 100;
    /**
     * 远程报修包名
     */
    private static final String TASK_REPAIR_PACKAGE_PREFIX = "com.huawei.remoterepair.repair.";
    /**
     * Polled by MSG_START_INTERACTION_DETECTIONS; it stays false when the package or the asset
     * file can't be opened.
     */
    private boolean mIsAssetConfigLoaded = false;
	//是否等待faulttree更新
    private boolean mIsWaitFaultTreeUpdate = false;

    /**
     * 当前应用上下文
     */
    protected Context mAppContext;
    /**
     * Handler对象
     */
    protected Handler mHandler;

    /**
     * 测试项记录
     */
    protected Map<String, TaskRecord> mTaskRecords = new LinkedHashMap<String, TaskRecord>();

    /**
     * Created once by initializeThread and reused by later calls; the thread is named after the
     * runtime subclass's simple name.
     */
    private HandlerThread mHandlerThread;

    /**
     * 加锁
     */
    protected Semaphore semaphore = new Semaphore(1);

    /**
     * 资源文件
     */
    protected String mFile;

    /**
     * A null package counts as not being a remote repair package, so the fault tree is updated and
     * waited for.
     */
    protected String mPackage;

    /**
     * 初始化线程
     */
    public void initializeThread() {
        if (null == mHandlerThread) {
            mHandlerThread = new HandlerThread(this.getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new LocalHandler(mHandlerThread.getLooper());
        }
        try {
            // With one permit, a second initializeThread call blocks here until the handler
            // releases the permit after the previous load; if the wait is interrupted, the load
            // message is still sent.
            semaphore.acquire(1);
        } catch (InterruptedException err) {
            Log.e(TAG, "initialize interrupt");
        }
        // Loading happens on the handler thread, so this returns before the asset file is read.
        mHandler.sendEmptyMessage(MSG_INIT_LOAD_CONFIG);
    }

    /**
     * 启动所有环境
     *
     * @param msg:消息体
     * @param waitTimes：等待的第几次启动
     */
    private void msgStartDetections(Message msg,int waitTimes){
        int i = waitTimes;
        // The fault tree wait is skipped when mPackage starts with the remote repair prefix. It polls
        // at most 100 times with a 500 ms sleep, so it waits up to 50 s when started from 0.
        if (mIsWaitFaultTreeUpdate && (mPackage == null || !mPackage.startsWith(TASK_REPAIR_PACKAGE_PREFIX))) {
            //等待faulttree更新
            while (!FaultTreeUpdate.getInstance(mAppContext).isFaultTreeUpdated() && i < MAX_WAIT_FAULTTREE_UPDATE_TIMES) {
                try {
                    // Sleeping blocks the handler thread, so every other queued message waits as
                    // well.
                    Thread.sleep(TIME_WAIT_FAULTTREE_UPDATE);
                } catch (InterruptedException err) {
                    Log.e(TAG, "Sleep fail");
                }
                i++;
            }
            // Cleared after the first wait, whether the tree updated or the limit was reached, so
            // later starts go straight to startTaskInner until another load sets it again.
            mIsWaitFaultTreeUpdate = false;
        }
        // 启动所有任务
        startTaskInner(msg.obj);
    }

    /**
     * 启动子类任务
     *
     * @param obj 已存在的任务集合
     */
    public abstract void startTaskInner(Object obj);

    /**
     * 启动云线下检测GSTP需求
     */
    public abstract void doStartInteractionDetection();

    /**
     * LocalHandler
     */
    private class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage : " + msg.what);
            switch (msg.what) {
                case MSG_INIT_LOAD_CONFIG:
                    // 初始化资源文件
                    TaskAssetsLoader asset = new TaskAssetsLoader();
                    asset.loadAssets();
                    // Released right after loading and before the fault tree update, so a caller
                    // blocked in initializeThread resumes without waiting for the tree.
                    semaphore.release();
                    // 更新故障树
                    if (mPackage == null || !mPackage.startsWith(TASK_REPAIR_PACKAGE_PREFIX)) {
                        // Set before the update starts so the next MSG_START_DETECTIONS polls
                        // isFaultTreeUpdated.
                        mIsWaitFaultTreeUpdate = true;
                        FaultTreeUpdate.getInstance(mAppContext).updateFaultTree();
                    }
                    break;
                case MSG_START_INTERACTION_DETECTIONS:
                    int j = 0;
                    // Polls at most 10 times at 500 ms, about 5 s, then starts the interaction
                    // detection whether or not the assets loaded.
                    while (!mIsAssetConfigLoaded && j < MAX_WAIT_LOAD_ASSETS_TIMES) {
                        try {
                            Thread.sleep(TIME_WAIT_ASSETS_LOAD);
                        } catch (InterruptedException err) {
                            Log.e(TAG, "Sleep fail");
                        }
                        j++;
                    }
                    doStartInteractionDetection();
                    break;
                case MSG_START_DETECTIONS:
                    // Starts the poll count at 0, allowing the full 100 polls.
                    msgStartDetections(msg,0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 资源文件加载类
     *
     */
    private class TaskAssetsLoader {
        /**
         * Assets are read from the package with this name through PackageManager, not from the
         * context's own asset manager.
         */
        private static final String PACKAGE_NAME = "com.huawei.hwdetectrepair";
        private static final String DEFAULT_CHARSET = "utf-8";
        private static final String TASK_RECORD_TAG = "TaskRecord";
        private static final String NAME_TAG = "name";
        private static final String TASK_NAME_TAG = "taskname";
        private static final String ACTIVITY_NAME_TAG = "activityname";
        private static final String TREE_NAME_TAG = "treename";

        public void loadAssets() {
            loadAssets(mFile);
        }

        /**
         * 读取asset
         *
         * @param fileName 文件名
         */
        public void loadAssets(String fileName) {
            try {
                Resources resources =
                        mAppContext.getPackageManager().getResourcesForApplication(PACKAGE_NAME);
                AssetManager assetManager = resources.getAssets();
                // try-with-resources closes the stream whether parsing returns or throws.
                try (InputStream inputStream = assetManager.open(fileName)) {
                    parseXml(inputStream);
                    // parseXml catches its own parse and read errors, so reaching this line means
                    // the file opened, not that every record was read.
                    mIsAssetConfigLoaded = true;
                } catch (IOException e) {
                    Log.e(TAG, "load asset failed");
                }

            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "NameNotFoundException load asset failed");
            }
        }

        /**
         * 解析XML
         *
         * @param assets 输入流
         */
        private void parseXml(InputStream assets) {
            XmlPullParser parser = XmlInsertUtils.newPullParser();
            try {
                // The stream is decoded as UTF-8; each START_TAG event goes to parseStartTag in
                // document order, and a parse or read error ends the loop, keeping the records
                // read so far.
                parser.setInput(assets, DEFAULT_CHARSET);
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        parseStartTag(parser);
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                Log.e(TAG, "load xml error ");
            }
        }

        /**
         * 创建测试项对象
         *
         * @param parser 解析XML的对象
         */
        private void parseStartTag(XmlPullParser parser) {
            // Only elements named TaskRecord create records; any other tag, including an enclosing
            // element, is skipped.
            if (TASK_RECORD_TAG.equals(parser.getName())) {
                TaskRecord record = null;
                // Attributes are looked up in the element's own namespace; a missing attribute
                // leaves null in that record field.
                String task = parser.getNamespace();
                String name = parser.getAttributeValue(task, NAME_TAG);
                String taskName = parser.getAttributeValue(task, TASK_NAME_TAG);
                String activityName = parser.getAttributeValue(task, ACTIVITY_NAME_TAG);
                String treeName = parser.getAttributeValue(task, TREE_NAME_TAG);
                record = new TaskRecord(name, taskName, activityName, treeName);
                // mTaskRecords is a LinkedHashMap keyed by name, so records keep file order; a
                // later record with the same name replaces the value but keeps the earlier
                // position.
                mTaskRecords.put(name, record);
            }
        }
    }
}
