/*
 * A fragment that turns the remote repair request in the host activity's intent extras into a
 * checkable list of repair items. onCreate hands a ParseRunnable to ThreadUtil.execute. That
 * runnable reads the extras and builds one RemoteRepairData per requested field, sorting each into
 * a display list or an unsupported list. It then posts the full list through RepairHandler, which
 * hands it to the adapter and, when every item is unsupported, reconfigures the action buttons.
 * Later, the host reads getSelectedList before calling noChecked, and calls showRepairList once
 * repair results exist; the lists filled during parsing are shared by all of these calls.
 */
package com.huawei.remoterepair.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.diagnosis.connection.NetError;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.utils.SmsRepairUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.huawei.hwdetectrepair.commonlibrary.utils.AppStoreInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.remoterepair.R;
import com.huawei.remoterepair.parsetask.ParsePreprocessedData;
import com.huawei.remoterepair.parsetask.ParseRepairTask;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.manual.ManualRepair;
import com.huawei.remoterepair.repairutil.AppInstalledSingle;
import com.huawei.remoterepair.repairutil.AssociatedAppUtil;
import com.huawei.remoterepair.repairutil.ContactRepairUtil;
import com.huawei.remoterepair.repairutil.FunctionMap;
import com.huawei.remoterepair.repairutil.InputMethodUtil;
import com.huawei.remoterepair.repairutil.MutualSettingUtil;
import com.huawei.remoterepair.repairutil.ThreadUtil;
import com.huawei.remoterepair.ui.adapter.RepairItemAdapter;
import com.huawei.remoterepair.upload.RepairResultSaver;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Remote repair fragment.
 *
 */
public class RemoteRepairFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * The constant NORMAL_FLAG.
     */
    public static final int NORMAL_FLAG = 1;
    /**
     * The constant UNSUPPORT_FLAG.
     */
    public static final int UNSUPPORT_FLAG = 0;
    private static final String TAG = "RemoteRepairFragment";
    private static final String FONT_SIZE_ID = "REPAIR_SETTING_TEXT_SIZE_SWITCH";
    /**
     * Field names that filterForSuperMode keeps in super power save mode. DATACON_SWITCH also
     * skips that filter entirely in initDisplayAction.
     */
    private static final String DATACON_SWITCH = "REPAIR_SETTING_DATACON_SWITCH";
    private static final String GPS_SWITCH = "REPAIR_SETTING_GPS_SWITCH";
    private static final String BLUETOOTH_SWITCH = "REPAIR_SETTING_BLUETOOTH_SWITCH";
    private static final String NAVIDOCK_SWITCH = "REPAIR_SETTING_NAVIDOCK_SWITCH";
    /**
     * Key of the app name in an app store response; STRING_NULL rejects a name that is the literal
     * text "null".
     */
    private static final String KEY_NAME = "name";
    private static final String STRING_NULL = "null";

    private static final int MSG_REPAIR_FIELD_LIST = 0;
    /**
     * Initial capacity for the two action buttons (cancel and start) that are resized together.
     */
    private static final int BUTTON_LIST_SIZE = 2;
    private static final int DEFAULT_LIST_SIZE = 10;

    private static final int DEFAULT_MAP_SIZE = 16;
    /**
     * Initial mDetectType until a "detect_type" value is read from the extra JSON.
     */
    private static final int DEFAULT_VALUE = -1;
    private static final String EMPTY_STRING = "";
    /**
     * Every requested field's data in request order, unsupported ones included; built in
     * getExtraInformation and then set again from the handler message.
     */
    private ArrayList<RemoteRepairData> mRepairFieldList;

    private ListView mRepairList;
    private RepairItemAdapter mAdapter;

    private ProgressDialog mProgressDialog;
    private Context mContext;
    private Activity mActivity;
    /**
     * Raw field identifiers from the "field_diagnose" extra; each is mapped to a repair field name
     * through ParseRepairTask.
     */
    private String[] mRemoteFields;
    private String mTransactionId;
    /**
     * Read once in onCreate from "sys.super_power_save"; when true, most fields are marked
     * unsupported by initDisplayAction.
     */
    private boolean mIsSuperSaveMode = false;
    private int mDetectType = DEFAULT_VALUE;
    /**
     * Turned on when initView creates the adapter and off by showRepairList, so items can be
     * toggled only before results are shown.
     */
    private boolean mIsClickable = false;
    /**
     * Cleared by showRepairList so that a later setFailedAdapter call does not replace the shown
     * results with the pre-repair lists.
     */
    private boolean mIsNeedRefresh = true;
    /**
     * Items whose display action is UNSUPPORT_FLAG, plus REPAIR_ANY items whose id could not be
     * resolved; these also stay in mRepairFieldList.
     */
    private List<RemoteRepairData> mUnsupportedLists = new ArrayList<>(DEFAULT_LIST_SIZE);
    private List<RemoteRepairData> mDisplayLists = new ArrayList<>(DEFAULT_LIST_SIZE);
    /**
     * Display items left unchecked, refilled by each getSelectedList call and consumed by
     * noChecked.
     */
    private List<RemoteRepairData> mNoCheckedLists = new ArrayList<>(DEFAULT_LIST_SIZE);
    private Handler mHandler = new RepairHandler(this);
    /**
     * Set by setIsFirstStart; while true and no result has arrived, onResume shows the progress
     * dialog.
     */
    private boolean mIsStartDialog = false;
    private boolean mIsFinish = false;
    /**
     * Set only when the attached context implements CallBack.
     */
    private CallBack mCallBack;
    private ParseRepairTask mParseRepairTask;
    private FunctionMap<String> mPreprocessedDataMap;
    /**
     * Template data keyed by repair field name, taken from the ParseRepairTask singleton; entries
     * are modified in place during parsing and the map is cleared afterwards.
     */
    private Map<String, RemoteRepairData> mRepairDataMap;
    /**
     * Inflated once and reused, so the list and adapter survive repeated onCreateView calls.
     */
    private View mView;
    private ParsePreprocessedData mPreprocessedData;
    private ParseRunnable mParseRunnable;
    private String mFaultCode;
    private String mHandleType;

    /**
     * Sets transaction id.
     *
     * @param transactionId the transaction id
     */
    public void setTransactionId(String transactionId) {
        this.mTransactionId = transactionId;
    }

    /**
     * Gets transaction id.
     *
     * @return the transaction id
     */
    public String getTransactionId() {
        return mTransactionId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no activity, none of the state below is set and parsing never starts.
        mActivity = getActivity();
        if (NullUtil.isNull(mActivity)) {
            Log.d(TAG, "onCreate : mActivity is null");
            return;
        }
        mContext = mActivity.getApplicationContext();
        mParseRepairTask = ParseRepairTask.getInstances();
        mRepairDataMap = mParseRepairTask.getRepairMap();
        mPreprocessedData = new ParsePreprocessedData();
        mPreprocessedDataMap = mPreprocessedData.getPreprocessedDatas();
        // Evaluated once; a change to the mode while the fragment lives is not picked up.
        mIsSuperSaveMode = SystemPropertiesEx.getBoolean("sys.super_power_save", false);

        mParseRunnable = new ParseRunnable();
        // Parsing starts only after the maps above are set, because getExtraInformation and its
        // helpers read them.
        ThreadUtil.execute(mParseRunnable);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mAdapter != null) {
            // Re-applies the default start and end padding to the adapter's row groups after
            // rotation or a fold change.
            FoldScreenUtils.updateViewListMargins(getActivity(), mAdapter.getMarginsUpdateGroupViewList(),
                    FoldScreenUtils.MarginsType.DEFAULT_PADDING_START,
                    FoldScreenUtils.MarginsType.DEFAULT_PADDING_END);
        }
    }

    /**
     * Sets is first start.
     *
     * @param isStart the is start
     */
    public void setIsFirstStart(boolean isStart) {
        this.mIsStartDialog = isStart;
    }

    /**
     * Runs from RepairHandler after parsing. When every requested item is unsupported, it tells
     * the callback that the device is optimized. It then relabels the two buttons as cancel and
     * "more service support", lays them out vertically with a single equal width, and drops the
     * start button's background. In every case it ends by feeding the adapter through
     * setFailedAdapter.
     */
    private void setRepairFieldListInView() {
        if (isOptimized()) {
            mCallBack.sendOptimizedState(true);
            HwButton cancelBtn = mActivity.findViewById(R.id.id_cancel);
            HwButton btnStart = mActivity.findViewById(R.id.id_start);
            HwColumnLinearLayout forumButtons = mActivity.findViewById(R.id.id_btn_lar);
            ViewUtils.drawVerticalButtons(mActivity, forumButtons, cancelBtn, btnStart);
            cancelBtn.setText(R.string.rr_common_cancel);
            btnStart.setText(R.string.rr_more_service_support);
            btnStart.setBackground(null);
            List<HwButton> buttonList = new ArrayList<>(BUTTON_LIST_SIZE);
            buttonList.add(cancelBtn);
            buttonList.add(btnStart);

            ColumnUtil.getDisplayMetrics(mActivity);
            ColumnUtil.setHwColumnLinearLayout(mActivity, forumButtons, false);
            ColumnUtil.setSingleButtonWidth(cancelBtn);
            ColumnUtil.setSingleButtonWidth(btnStart);
            ViewUtils.setButtonMinWidth(buttonList);
        }
        setFailedAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view may still be attached to the container of an earlier call; it is detached
        // first, since a view with a parent cannot be added again.
        if (mView != null) {
            ViewGroup parent = null;
            ViewParent viewParent = mView.getParent();
            if (viewParent instanceof ViewGroup) {
                parent = (ViewGroup) viewParent;
            }
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.re_fragment_remote_repiar, container, false);
            initView(mView);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-creates the dialog that onPause dismissed, but only while no repair result has been
        // shown.
        if (mIsStartDialog && !mIsFinish) {
            showRepairDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed on every pause; onResume decides whether to show it again.
        hideRepairDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideRepairDialog();

        if (mRepairFieldList != null) {
            mRepairFieldList.clear();
        }

        if (mUnsupportedLists != null) {
            mUnsupportedLists.clear();
        }

        if (mDisplayLists != null) {
            mDisplayLists.clear();
        }

        if (mActivity != null) {
            mActivity = null;
        }

        if (mHandler != null) {
            // Drops any MSG_REPAIR_FIELD_LIST still queued, so setRepairFieldListInView does not
            // run after the activity reference is cleared.
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mNoCheckedLists != null) {
            mNoCheckedLists.clear();
        }
    }

    /**
     * Gets display list.
     *
     * @return the display list
     */
    public List<RemoteRepairData> getDisplayList() {
        // Never returns null: a missing list is replaced with an empty one.
        if (mDisplayLists == null) {
            mDisplayLists = new ArrayList<>(DEFAULT_LIST_SIZE);
        }
        return mDisplayLists;
    }

    /**
     * Binds the custom scrollbar to the list. The adapter is built once, with whatever
     * mRepairFieldList holds at that moment, which may still be null if parsing has not finished.
     * setFailedAdapter supplies the real lists later.
     */
    private void initView(View inflate) {
        Log.i(TAG, "initView");
        mRepairList = inflate.findViewById(R.id.id_repair_listview);
        HwScrollbarView mHwScrollbarView = inflate.findViewById(R.id.repair_listview_scrollbar);
        HwScrollbarHelper.bindListView(mRepairList, mHwScrollbarView, false);
        if (mAdapter == null) {
            mIsClickable = true;
            mAdapter = new RepairItemAdapter(false, mActivity, mRepairFieldList, mCallBack);
        }
        mRepairList.setAdapter(mAdapter);
        mRepairList.setOnItemClickListener(this);
    }

    /**
     * Returns null for empty text and for text that is not a JSON object; the parse error is only
     * logged.
     */
    private JSONObject getJson(String extra) {
        if (!TextUtils.isEmpty(extra)) {
            try {
                return new JSONObject(extra);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException Error");
            }
        }
        return null;
    }

    /**
     * Gets repair field list.
     *
     * @return the repair field list
     */
    public ArrayList<RemoteRepairData> getRepairFieldList() {
        // Never returns null: creates an empty list on demand.
        if (mRepairFieldList == null) {
            mRepairFieldList = new ArrayList<>(DEFAULT_LIST_SIZE);
        }
        return mRepairFieldList;
    }

    /**
     * Runs from ParseRunnable. It returns without posting anything when there is no activity,
     * intent or extras, and when "field_diagnose" is absent. Order matters: upload values come
     * first, then per-field data, then the input-method pass over the finished list. An exception
     * in any step is logged and falls through, so the items collected so far are still posted to
     * the handler.
     */
    private void getExtraInformation() {
        mRepairFieldList = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (mActivity == null) {
            return;
        }

        Bundle bundleData;
        try {
            Intent intent = mActivity.getIntent();
            if (intent == null) {
                return;
            }
            bundleData = intent.getExtras();
            if (bundleData == null) {
                return;
            }
            mTransactionId = bundleData.getString("transactionid", EMPTY_STRING);
            mRemoteFields = bundleData.getStringArray("field_diagnose");
            String extra = bundleData.getString("extra", EMPTY_STRING);
            JSONObject extraData = null;
            if (!TextUtils.isEmpty(extra)) {
                extraData = getJson(extra);
            }

            if (mRemoteFields == null) {
                return;
            }

            // Reads detect_type, faultCode and handleType before the fields are processed;
            // extraData may be null here.
            initJsonUploadData(extraData);
            complyExtraInformation(extraData);
            initExtraRepairData();
        } catch (JSONException e) {
            Log.e(TAG, "getExtraInformation error");
        } catch (BadParcelableException exception) {
            Log.e(TAG, "The BadParcelable is illeagle");
        } catch (ArrayIndexOutOfBoundsException exception) {
            Log.e(TAG, "Array index is out of bounds");
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "Illegal input data");
        } catch (RuntimeException exception) {
            Log.e(TAG, "intent data error");
        }
        // The shared template map is emptied once parsing ends, whether it succeeded or hit an
        // exception.
        mRepairDataMap.clear();
        Message message = mHandler.obtainMessage(MSG_REPAIR_FIELD_LIST, mRepairFieldList);
        mHandler.sendMessage(message);
    }

    /**
     * Looks up the package in the app store, using a locale code derived from the default
     * language. On success, parseResponse adds the app's display name to noInstallAppNames; on
     * network failure, the map is left unchanged.
     */
    private void syncQueryFromAppStore(final Map<String, String> noInstallAppNames, final String packageName) {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String localeCode = AppStoreInfoUtils.getLocaleCode(language);
        AppStoreInfoUtils.syncQueryInfoFromAppStore(mContext, packageName, localeCode, new HttpCallBack() {
            @Override
            public void succ(String response) {
                parseResponse(response, noInstallAppNames, packageName);
            }

            @Override
            public void fail(NetError netError) {
                Log.e(TAG, "netError");
            }
        });
    }


    /**
     * Adds packageName to the map only when the response is a JSON object with a usable "name".
     * For example, {"name":"Maps"} adds (packageName, "Maps"), while a missing name, since
     * optString then gives an empty string, or the literal "null" adds nothing.
     */
    private void parseResponse(String response, Map<String, String> noInstallAppNames, String packageName) {
        if (NullUtil.isNull(response)) {
            Log.e(TAG, "response is null");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            String name = jsonObject.optString(KEY_NAME);
            if (NullUtil.isNull(name) || STRING_NULL.equals(name)) {
                return;
            }
            noInstallAppNames.put(packageName, name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
        }
    }

    /**
     * For each requested field: fields with no template are skipped, except names starting with
     * "REPAIR_ANY". Each of those gets a fresh object built from the raw field; if that fails, it
     * is recorded as "idError" and counted as both requested and unsupported. Each remaining item
     * is filled in, classified by initDisplayAction and appended in request order. A malformed
     * association array throws out of the loop and ends processing of the remaining fields.
     */
    private void complyExtraInformation(JSONObject extraData) throws JSONException {
        for (String remoteField : mRemoteFields) {
            boolean isAnyRepairField = false;
            String repairField = mParseRepairTask.getFieldName(remoteField);
            if (repairField != null && repairField.startsWith("REPAIR_ANY")) {
                isAnyRepairField = true;
            }

            if (!mRepairDataMap.containsKey(repairField) && !isAnyRepairField) {
                continue;
            }

            RemoteRepairData repairData = mRepairDataMap.get(repairField);
            if (isAnyRepairField) {
                repairData = new RemoteRepairData();
                if (!repairData.setDataFromRemoteField(mContext, remoteField)) {
                    repairData.setRepairId(remoteField);
                    repairData.setRepairResultStr("idError");
                    mUnsupportedLists.add(repairData);
                    mRepairFieldList.add(repairData);
                    continue;
                }
            }

            repairData.setTransactionId(mTransactionId);
            // A state text already set on the template is kept; otherwise the state is taken from
            // the field definition.
            if (repairData.getStateText() == null) {
                repairData.setState(mContext, mParseRepairTask.getFieldState(remoteField));
            }

            repairData.setRepairId(remoteField);
            repairData.setPropValue(mParseRepairTask.getFieldProp(remoteField));

            complyAssociatedItems(extraData, repairField, repairData);
            initDisplayAction(repairField, repairData);

            // Every field except REPAIR_SETTING_CLOSE_MAPLE_SYSTEM gets a secondary text.
            if (!"REPAIR_SETTING_CLOSE_MAPLE_SYSTEM".equals(repairField)) {
                repairData.setSecondaryText(mContext, repairField);
            }

            addExtraNotificationMsg(repairData);
            mRepairFieldList.add(repairData);
        }
    }

    /**
     * Runs after complyAssociatedItems, so for contacts and SMS items the new-associated map is
     * set again, to just the default app's package.
     */
    private void addExtraNotificationMsg(RemoteRepairData repairData) {
        // 94: contacts repair item
        if (repairData.getType() == 94) {
            String contactPkgName = ContactRepairUtil.getContactPkgName();
            addNewAssociatedItems(repairData, contactPkgName);
        }

        // 89: SMS repair item
        if (repairData.getType() == 89) {
            String smsPkgName = SmsRepairUtil.getSmsPkgName();
            addNewAssociatedItems(repairData, smsPkgName);
        }
    }

    /**
     * Builds a one-entry map (package name → true) and sets it as the item's new associated items.
     */
    private void addNewAssociatedItems(RemoteRepairData repairData, String contactPkgName) {
        HashMap<String, Boolean> newAssociatedItems = new HashMap<>(DEFAULT_MAP_SIZE);
        newAssociatedItems.put(contactPkgName, true);
        repairData.setNewAssociatedItems(newAssociatedItems);
    }

    /**
     * In super power save mode, every field other than data connection and Wi-Fi goes through
     * filterForSuperMode. A 2 from it means the field is still evaluated by the preprocessed-data
     * function; anything else leaves it unsupported. For example, GPS_SWITCH gives 2 and is
     * evaluated, "REPAIR_SETTING_WIFI_SWITCH" bypasses the filter, and any unlisted field gives
     * UNSUPPORT_FLAG. A result of UNSUPPORT_FLAG puts the item in mUnsupportedLists; any other
     * value puts it in mDisplayLists.
     */
    private void initDisplayAction(String repairField, RemoteRepairData repairData) {
        boolean filterRepair = !repairField.equals(DATACON_SWITCH)
                && !repairField.equals("REPAIR_SETTING_WIFI_SWITCH");
        int validity;
        if (mIsSuperSaveMode && filterRepair) {
            validity = filterForSuperMode(repairField);
            if (validity == 2) {
                validity = mPreprocessedDataMap.doFunction(repairField, mContext, repairData);
            }
        } else {
            validity = mPreprocessedDataMap.doFunction(repairField, mContext, repairData);
        }
        repairData.setDisplayAction(validity);
        if (validity == UNSUPPORT_FLAG) {
            mUnsupportedLists.add(repairData);
        } else {
            mDisplayLists.add(repairData);
        }
    }

    /**
     * The extra JSON may hold, under the repair field name, an array of associated item names.
     * optString returns its text, which is parsed again as a JSONArray, so a value that is not
     * array text throws JSONException to the caller. Each element feeds both the package lists and
     * the not-installed lookup, and the four results are stored on the item.
     */
    private void complyAssociatedItems(JSONObject extraData, String repairField,
                                       RemoteRepairData repairData) throws JSONException {
        if (extraData != null && extraData.has(repairField)) {
            String associatedItemString = extraData.optString(repairField);
            ArrayList<String> associatedItems = new ArrayList<>(DEFAULT_LIST_SIZE);
            ArrayList<String> associatedSubItemNames = new ArrayList<>(DEFAULT_LIST_SIZE);
            JSONArray jsonArray = new JSONArray(associatedItemString);
            int size = jsonArray.length();
            HashMap<String, Boolean> newAssociatedItems = new HashMap<>(DEFAULT_MAP_SIZE);
            HashMap<String, String> noInstalledAppNames = new HashMap<>(DEFAULT_MAP_SIZE);

            for (int i = 0; i < size; i++) {
                Object fieldObject = jsonArray.get(i);
                initPackageName(associatedItems, associatedSubItemNames, fieldObject, newAssociatedItems);
                initNoPackageName(fieldObject, noInstalledAppNames, repairField);
            }

            repairData.setAssociatedItems(associatedItems);
            repairData.setNewAssociatedItems(newAssociatedItems);
            repairData.setAssociatedSubItems(associatedSubItemNames);
            repairData.setNoInstalledAppNames(noInstalledAppNames);
        }
    }

    /**
     * Only string elements are considered, and only for fields MutualSettingUtil allows. The
     * singleton's list is cleared before each installed check. Packages that are not installed are
     * looked up in the app store for their display name.
     */
    private <T> void initNoPackageName(T fieldObject, Map<String, String> noInstalledAppNames, String repairField) {
        if (!(fieldObject instanceof String)) {
            Log.e(TAG, "fieldObject no instanceof String");
            return;
        }

        if (!MutualSettingUtil.isShowNoInstallAppRepair(repairField)) {
            Log.e(TAG, "repair is not show no Installed app!");
            return;
        }

        String packageName = AssociatedAppUtil.getPackageName((String) fieldObject);
        AppInstalledSingle appInstalledSingle = AppInstalledSingle.getInstance();
        appInstalledSingle.clearList();
        if (!appInstalledSingle.isAppInstalled(mContext, packageName)) {
            syncQueryFromAppStore(noInstalledAppNames, packageName);
        }
    }

    /**
     * Non-string elements become an empty item but are still added. SIM1 and SIM2 go into both
     * lists but never into newAssociatedItems. For example, ["SIM1","x"] gives associatedItems
     * [pkg(SIM1), pkg(x)], sub-item names ["SIM1","x"] and newAssociatedItems {pkg(x): true}.
     */
    private void initPackageName(List<String> associatedItems, List<String> associatedSubItemNames,
                                 Object fieldObject, Map<String, Boolean> newAssociatedItems) {
        String item = "";
        if (fieldObject instanceof String) {
            item = (String) fieldObject;
        }

        if (!"SIM1".equals(item) && !"SIM2".equals(item)) {
            newAssociatedItems.put(AssociatedAppUtil.getPackageName(item), true);
        }
        associatedItems.add(AssociatedAppUtil.getPackageName(item));
        associatedSubItemNames.add(item);
    }

    /**
     * Gets detect type.
     *
     * @return the detect type
     */
    public int getDetectType() {
        return mDetectType;
    }

    /**
     * getInt throws when "detect_type" is missing or not numeric; the catch then skips faultCode
     * and handleType too, leaving them null.
     */
    private void initJsonUploadData(JSONObject extraData) {
        if (extraData == null) {
            return;
        }
        try {
            mDetectType = extraData.getInt("detect_type");
            mFaultCode = extraData.optString("faultCode");
            mHandleType = extraData.optString("handleType");
        } catch (JSONException e) {
            Log.e(TAG, "get json error");
        }
    }

    private void initExtraRepairData() {
        // Sets the input-method flag on the whole list before filling input-method data, after
        // every field has been added.
        InputMethodUtil.initInputMethodFlag(mRepairFieldList);
        InputMethodUtil.initInputMethodRepairData(mContext, mRepairFieldList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles an item's check mark only before results are shown; afterwards mIsClickable is
        // false and taps are ignored.
        if (mIsClickable && mAdapter != null) {
            RemoteRepairData repairData = mAdapter.getItem(position);
            if (repairData == null) {
                return;
            }
            repairData.setIsChecked(!repairData.getIsChecked());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Is all repaired boolean.
     *
     * @return the boolean
     */
    public boolean isAllRepaired() {
        // Reports true when no adapter exists yet.
        if (mAdapter != null) {
            return mAdapter.isAllRepaired();
        }
        return true;
    }

    /**
     * Show repair list.
     *
     * @param failedList the failed list
     */
    protected void showRepairList(ArrayList<RemoteRepairData> failedList) {
        // Marks the repair finished even when failedList is rejected, which stops onResume from
        // showing the dialog again. Otherwise it freezes the list on the failed items with
        // NORMAL_FLAG, stops refreshes and taps, and dismisses the dialog.
        mIsFinish = true;
        if (NullUtil.isNull(failedList)) {
            return;
        }
        mIsNeedRefresh = false;
        mRepairList.setFocusable(false);
        mAdapter.setFailedLists(failedList, NORMAL_FLAG, true);
        mIsClickable = false;
        hideRepairDialog();
    }

    /**
     * Hide repair dialog.
     */
    protected void hideRepairDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            Log.i(TAG, "dialog is dismiss");
            mProgressDialog.dismiss();
        }
    }

    /**
     * No checked.
     */
    public void noChecked() {
        // Depends on getSelectedList having filled mNoCheckedLists. Each unchecked item is saved
        // with result "cancel", an empty repair value and its display name from its string
        // resource.
        for (RemoteRepairData noInstallData : mNoCheckedLists) {
            RepairResultSaver.RepairItem noInstallItem = new RepairResultSaver.RepairItem();
            noInstallItem.setRepairId(noInstallData.getRepairId());
            noInstallItem.setRepair(EMPTY_STRING);
            noInstallItem.setResult("cancel");
            RepairResultSaver.RepairResult uninstallResult = new RepairResultSaver.RepairResult();
            uninstallResult.addItem(noInstallItem);
            uninstallResult.setItemKeyName(mContext.getResources().getString(noInstallData.getDataName()));
            RepairResultSaver.getInstance().addItem(noInstallData.getRepairId(), uninstallResult);
        }
    }

    /**
     * Gets selected list.
     *
     * @return the selected list
     */
    protected List<RemoteRepairData> getSelectedList() {
        // Returns the checked display items, with their associated package lists rebuilt, followed
        // by all unsupported items. Unsupported items are left out when every requested item is
        // unsupported. For example, 3 requested items, 1 unsupported and 2 displayed with 1
        // checked, return [checked, unsupported] and leave the unchecked one in mNoCheckedLists.
        List<RemoteRepairData> extraCheckedList = new ArrayList<>(DEFAULT_LIST_SIZE);
        mNoCheckedLists.clear();
        if (mDisplayLists.size() > UNSUPPORT_FLAG) {
            for (RemoteRepairData data : mDisplayLists) {
                if (data.getIsChecked()) {
                    complySelectedAssociatedList(data);
                    extraCheckedList.add(data);
                } else {
                    mNoCheckedLists.add(data);
                }
            }
        }
        if (mUnsupportedLists != null && mUnsupportedLists.size() != mRepairFieldList.size()) {
            for (RemoteRepairData unsuportedData : mUnsupportedLists) {
                extraCheckedList.add(unsuportedData);
            }
        }

        Log.i(TAG, "extraCheckedList size is:" + extraCheckedList.size());
        return extraCheckedList;
    }

    /**
     * Rebuilds associatedItems from the keys whose value is true, passing each key through
     * getPackageName again. The order follows the map's iteration, not the original request.
     */
    private void complySelectedAssociatedList(RemoteRepairData data) {
        if (data.getNewAssociatedItems() != null && data.getNewAssociatedItems().size() > UNSUPPORT_FLAG) {
            Map<String, Boolean> newAssociatedItems = data.getNewAssociatedItems();
            List<String> associatedList = new ArrayList<>(DEFAULT_LIST_SIZE);
            for (Map.Entry<String, Boolean> entry : newAssociatedItems.entrySet()) {
                if (entry.getValue()) {
                    associatedList.add(AssociatedAppUtil.getPackageName(entry.getKey()));
                }
            }
            data.setAssociatedItems(associatedList);
        }
    }

    /**
     * Show repair dialog.
     */
    protected void showRepairDialog() {
        // Builds a new non-cancelable dialog on each call, using the activity, so it needs an
        // attached activity.
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setIconAttribute(android.R.attr.alertDialogIcon);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.rr_repairing_dialog));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Add sub item check state list.
     *
     * @param resourceData the resource data
     * @return the list
     */
    public List<RemoteRepairData> addSubItemCheckState(List<RemoteRepairData> resourceData) {
        // Returns a new list of the same objects; null input gives an empty list. For items whose
        // associated items include neither SIM1 nor SIM2, every associated item is marked true in
        // a new map; items with a SIM entry, or without associated items, keep their existing map.
        List<RemoteRepairData> allList = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (resourceData == null) {
            return allList;
        }

        for (RemoteRepairData data : resourceData) {
            List<String> associatedItems = data.getAssociatedItems();
            if (NullUtil.isNull(associatedItems)) {
                allList.add(data);
                continue;
            }

            String sim1 = "SIM1";
            String sim2 = "SIM2";
            if (!associatedItems.contains(sim1) && !associatedItems.contains(sim2)) {
                HashMap<String, Boolean> extraAssociatedItems = new HashMap<>(DEFAULT_MAP_SIZE);
                for (String s : associatedItems) {
                    extraAssociatedItems.put(s, true);
                }
                data.setNewAssociatedItems(extraAssociatedItems);
            }
            allList.add(data);
        }
        return allList;
    }

    /**
     * Is optimized boolean.
     *
     * @return the boolean
     */
    protected boolean isOptimized() {
        // True when the list passes NullUtil and every requested item is unsupported. For example,
        // 2 requested items with both in mUnsupportedLists is optimized; with 1 it is not.
        return !NullUtil.isNull(mRepairFieldList)
                && mUnsupportedLists != null
                && mUnsupportedLists.size() == mRepairFieldList.size();
    }

    @Override
    public void onAttach(Context context) {
        // A context that does not implement CallBack leaves mCallBack unchanged.
        super.onAttach(context);
        if (context instanceof CallBack) {
            mCallBack = (CallBack) context;
        }
    }

    // Returns 2 when the field is still handled in super power save mode, otherwise UNSUPPORT_FLAG.
    private int filterForSuperMode(String repairField) {
        List<String> supportList = new ArrayList<>(DEFAULT_LIST_SIZE);
        supportList.add(DATACON_SWITCH);
        supportList.add(BLUETOOTH_SWITCH);
        supportList.add(GPS_SWITCH);
        supportList.add(NAVIDOCK_SWITCH);
        if (supportList.contains(repairField)) {
            return 2;
        }
        return UNSUPPORT_FLAG;
    }

    /**
     * Does nothing once showRepairList has run. Otherwise it shows the unsupported list with
     * UNSUPPORT_FLAG when every item is unsupported, and the display list with NORMAL_FLAG in all
     * other cases.
     */
    private void setFailedAdapter() {
        if (mAdapter != null && mIsNeedRefresh) {
            if (mUnsupportedLists != null && mUnsupportedLists.size() == mRepairFieldList.size()) {
                mAdapter.setFailedLists(mUnsupportedLists, UNSUPPORT_FLAG, false);
            } else {
                mAdapter.setFailedLists(mDisplayLists, NORMAL_FLAG, false);
            }
        }
    }

    /**
     * Null until the extra JSON is parsed, and also when "detect_type" is missing.
     */
    public String getFaultCode() {
        return mFaultCode;
    }

    public String getHandleType() {
        return mHandleType;
    }

    /**
     * Implemented by the host context. This class calls sendOptimizedState when every item is
     * unsupported, and passes the callback to the adapter.
     */
    public interface CallBack {
        /**
         * manualRepairForResult
         * @param manualRepair manualRepair
         */
        void manualRepairForResult(ManualRepair manualRepair);

        /**
         * sendOptimizedState
         * @param isOptimized isOptimized
         */
        void sendOptimizedState(boolean isOptimized);

        /**
         * Optimized state change.
         */
        void onOptimizedStateChange();
    }

    /**
     * Holds the fragment weakly, so a queued message does not keep it alive; a message arriving
     * after it is collected is ignored.
     */
    private static class RepairHandler extends Handler {
        private WeakReference<RemoteRepairFragment> mFragment;

        RepairHandler(RemoteRepairFragment instance) {
            mFragment = new WeakReference<>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            RemoteRepairFragment instance = mFragment.get();
            if (instance == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REPAIR_FIELD_LIST:
                    if (msg.obj instanceof ArrayList) {
                        // Stores the list built by getExtraInformation before the view is updated
                        // from it.
                        instance.mRepairFieldList = (ArrayList<RemoteRepairData>) msg.obj;
                    }
                    instance.setRepairFieldListInView();
                    break;
                default:
                    Log.w(TAG, "unrecognized message for keycode : " + msg.what);
                    break;
            }
        }
    }

    /**
     * Runs the whole extras parsing step, started from onCreate through ThreadUtil.
     */
    private class ParseRunnable implements Runnable {
        @Override
        public void run() {
            getExtraInformation();
        }
    }
}
