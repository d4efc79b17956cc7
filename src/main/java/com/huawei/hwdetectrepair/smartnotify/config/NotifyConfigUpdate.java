/*
 * Fetches a versioned configuration descriptor over HTTPS, downloads the zip it points to, checks
 * its signature and unpacks chosen files into the app's config directory. updateConfig reads the
 * locally stored version for a file id. updateConfigInner then requests the descriptor, sending
 * any stored ETag as If-None-Match, and on a non-empty body handleCheckResponse compares versions,
 * downloads through downloadConfig and verifies the signature before saving the new version.
 * Fields carry state between steps: mVer and mFileId from the entry call, mIsNeedReTry set by
 * getResponseMsg and read afterwards to schedule a JobScheduler retry, and mBufferedReader opened
 * in getResponseMsg and closed by its caller.
 */
package com.huawei.hwdetectrepair.smartnotify.config;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.IdGenerator;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.AndroidUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.UatModeUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ZipUtils;
import com.huawei.hwdetectrepair.smartnotify.detect.DetectNotifyCheck;
import com.huawei.hwdetectrepair.smartnotify.utils.FileSignature;
import com.huawei.hwdetectrepair.smartnotify.utils.ReportDataUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates the smart notify configuration from the server.
 *
 */
public class NotifyConfigUpdate
{
    private static final String TAG = "NotifyConfigUpdate";

    private static final String ACCEPT_FLAG = "*/*";

    private static final String UTF_8 = "UTF-8";

    /**
     * id of the JobService that retries the configuration update
     */
    private static final int JOB_ID = 1903281024;

    private static final int MIN_DELAY_HOUR = 1;

    private static final int MAX_DELAY_HOUR = 7;

    private static final int INIT_ARRAY_NUM = 64;

    private static final int CONNECTION_STATUS_SUCC = 200;

    private static final int DEFAULT_CONNECT_TIMEOUT = 5000;

    private static final String STRING_USER_AGENT_TAG = "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)";

    private static final String ACCEPT = "Accept";

    private static final String CHARSET = "Charset";

    private static final String APP_ID = "App-ID";

    private static final String TEST_MODE = "TestMode";

    private static final String TRACE_ID = "traceId";

    private static final String STRING_IF_NONE_MATCH = "If-None-Match";

    private static final String STRING_ETAG = "ETag";

    private static final String ETAG_SHARED_PREF_TAG = "ETAG";

    private static final String STRING_USER_AGENT = "User-Agent";

    /**
     * Marker stored in place of a real ETag; when the stored value equals it, no If-None-Match
     * header is sent, so the next request is unconditional.
     */
    private static final String ETAG_NULL = "no_etag";

    /**
     * Version assumed when no version is stored for the file id, so a first run always differs
     * from any server version other than "0".
     */
    private static final String DEFAULT_REQUEST_VER = "0";

    private static final int BYTE_SIZE = 1024;

    /**
     * Name of the single private preferences file holding per-file-id versions, the ETag and the
     * USB liquid state.
     */
    private static final String LOCAL_CONFIG_SHARE = "smartnotify_configrecord";

    private static final int MIGRATION_CONFIG_LIST_SIZE = 2;

    /**
     * Files moved out of the unzipped archive into the app config directory after a verified
     * update; any other unzipped file stays in mConfigFilePath.
     */
    private static final List<String> MIGRATION_CONFIG_LIST = new ArrayList<String>(MIGRATION_CONFIG_LIST_SIZE)
    {
        {
            add("631.xml");
            add("632.xml");
        }
    };

    private static final int DEFAULT_VALUE = -1;

    private static final int ENC_INDEX = 1;

    private static final int KEY_INDEX = 0;

    private Context mContext;

    /**
     * Local version for mFileId, set by getLocalVersion and compared in handleCheckResponse
     * against the server's "ver".
     */
    private String mVer = null;

    /**
     * Also the preferences key under which the accepted version is stored.
     */
    private String mFileId = null;

    /**
     * Opened by getResponseMsg on a 200 response and closed in renewFaultTreeConnection's finally
     * block.
     */
    private BufferedReader mBufferedReader;

    private RequestEntity mRequestEntity;

    /**
     * Directory that receives the downloaded zip and its unzipped contents.
     */
    private String mConfigFilePath;

    private String mConfigFileName;

    /**
     * Set by getResponseMsg only for 400 and 500 responses; read right after by
     * renewFaultTreeConnection to decide on a scheduled retry.
     */
    private boolean mIsNeedReTry = false;

    /**
     * True when the call comes from the retry job, which keeps a failed retry from scheduling yet
     * another job.
     */
    private boolean mIsUpdateFromJobService = false;

    private NotifyUpdateCallback mUpdateCallback = null;

    /**
     * Creates a configuration updater.
     * 
     * @param context context
     * @param configFilePath configFilePath
     * @param configFileName configFileName
     * @param requestEntity requestEntity
     **/
    public NotifyConfigUpdate(Context context, String configFilePath, String configFileName, RequestEntity requestEntity)
    {
        mBufferedReader = null;
        mContext = context;
        mConfigFilePath = configFilePath;
        mConfigFileName = configFileName;
        mRequestEntity = requestEntity;
    }

    /**
     * update config
     * @param fileId fileId
     * @param isUpdateFromJobService isUpdateFromJobService
     * @param callback callback
     */
    public void updateConfig(String fileId, boolean isUpdateFromJobService, NotifyUpdateCallback callback)
    {
        // Stored before the update runs so updateConfigInner can report completion; the
        // two-argument overload leaves any earlier callback in place.
        mUpdateCallback = callback;
        updateConfig(fileId, isUpdateFromJobService);
    }

    /**
     * updateconfiguration
     *
     * @param fileId fileId
     * @param isUpdateFromJobService isUpdateFromJobService
     **/
    public void updateConfig(String fileId, boolean isUpdateFromJobService)
    {
        mFileId = fileId;
        mIsUpdateFromJobService = isUpdateFromJobService;
        // Reads the stored version for the file id set just above, so mFileId must be assigned
        // first.
        mVer = getLocalVersion();
        // If no version can be read, the method returns without calling the callback.
        if (mVer == null)
        {
            Log.e(TAG, "local version is null");
            return;
        }
        updateConfigInner(mFileId, mVer);
    }

    private String getLocalVersion()
    {
        SharedPreferences localPreferences = mContext.getSharedPreferences(LOCAL_CONFIG_SHARE, Context.MODE_PRIVATE);
        if (localPreferences != null)
        {
            // If the preferences object were null, mVer would keep its previous value instead of
            // being reset.
            mVer = localPreferences.getString(mFileId, DEFAULT_REQUEST_VER);
        }
        return mVer;
    }

    private String getEtag()
    {
        SharedPreferences localPreferences = mContext.getSharedPreferences(LOCAL_CONFIG_SHARE, Context.MODE_PRIVATE);
        String etag = null;
        if (localPreferences != null)
        {
            // Returns the ETAG_NULL marker when none is stored, which renewFaultTreeConnection
            // treats as "send no If-None-Match".
            etag = localPreferences.getString(ETAG_SHARED_PREF_TAG, ETAG_NULL);
        }
        return etag;
    }

    private void setEtag(String etag)
    {
        SharedPreferences localPreferences = mContext.getSharedPreferences(LOCAL_CONFIG_SHARE, Context.MODE_PRIVATE);
        if (localPreferences != null)
        {
            // Written asynchronously with apply, so the new value is visible in memory at once but
            // may reach disk later.
            localPreferences.edit().putString(ETAG_SHARED_PREF_TAG, etag).apply();
        }
    }

    /**
     * get usb liquid state
     *
     * @param context context
     * @return usb liquid state
     */
    public static String getUsbLiquidState(Context context)
    {
        SharedPreferences localPreferences = context.getSharedPreferences(LOCAL_CONFIG_SHARE, Context.MODE_PRIVATE);
        String usbLiquidState = null;
        if (localPreferences != null)
        {
            // Returns the "no_etag" marker when nothing is stored, so callers see that marker
            // rather than null for an unset state.
            usbLiquidState = localPreferences.getString("usb_liquid_state", ETAG_NULL);
        }
        return usbLiquidState;
    }

    /**
     * set usb liquid state
     *
     * @param context context
     * @param usbLiquidState usbLiquidState
     */
    public static void setUsbLiquidState(Context context, String usbLiquidState)
    {
        // Empty or null values are ignored, so the stored state can never be cleared through this
        // method.
        if (TextUtils.isEmpty(usbLiquidState))
        {
            Log.d(TAG, "usb liqud state is null");
            return;
        }
        SharedPreferences localPreferences = context.getSharedPreferences(LOCAL_CONFIG_SHARE, Context.MODE_PRIVATE);
        if (localPreferences != null)
        {
            localPreferences.edit().putString("usb_liquid_state", usbLiquidState).apply();
        }
    }

    /**
     * schedules a retry of the update with the jobscheduler
     */
    private void startScheduleJob()
    {
        // A fixed job id means a new schedule call replaces any pending retry job with the same
        // id.
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID,
                new ComponentName(mContext, ConfigUpdateJobService.class));
        // Picks a delay in seconds between 3600 and 25200 (one to seven hours), spreading retries
        // over time; for example 7200 seconds becomes a 7,200,000 ms minimum latency below.
        long minDelay = Utils.getRandInt(MIN_DELAY_HOUR * 3600, MAX_DELAY_HOUR * 3600);
        builder.setMinimumLatency(minDelay * 1000);
        // The job runs only when some network connection is available.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        // The cast is guarded because getSystemService returns Object; if it is not a JobScheduler
        // nothing is scheduled.
        Object object = mContext.getSystemService("jobscheduler");
        if (object instanceof JobScheduler)
        {
            JobScheduler scheduler = (JobScheduler) object;
            Log.i(TAG, "update retry after " + minDelay + " seconds");
            Log.i(TAG, "job scheduler result: " + scheduler.schedule(builder.build()));
        }
    }

    private void updateConfigInner(String fileId, String ver)
    {
        // Guards against a missing file id; in this case the callback is also skipped.
        if (fileId == null || ver == null)
        {
            Log.e(TAG, "fileid or ver is null");
            return;
        }
        String response = null;
        try
        {
            if (mRequestEntity != null)
            {
                // Records an interface request under the request's method name before the
                // connection is made.
                ReportDataUtils.getInstance(mContext).saveBufferData(mRequestEntity.getMethod(),
                        "interface");
                // Runs the descriptor request; a 200 body comes back as a string, any other status
                // gives null.
                response = renewFaultTreeConnection(mRequestEntity.getConfigUrl(),
                        mRequestEntity.getConnectionType(), null);
            }
        }
        catch (SocketTimeoutException socketEx)
        {
            Log.e(TAG, "SocketTimeoutException");
        }
        // Null covers every non-200 status, a timeout and other I/O errors; only a non-empty body
        // goes on to the version and signature check.
        if (response != null && !response.isEmpty())
        {
            Log.i(TAG, "renewFaultTreeConnection response succs");
            // True only when a new version was downloaded and its signature matched the server's
            // value.
            boolean checkFile = handleCheckResponse(response);
            if (checkFile)
            {
                String zipFilePath = mConfigFilePath + File.separator + mConfigFileName;
                // The archive is extracted into the same directory it was downloaded to, and the
                // two chosen files are then moved to the app data config directory.
                ZipUtils.upZipFile(new File(zipFilePath), mConfigFilePath);
                String targetFilePath = AndroidUtils.getAppDataDir(mContext) + "/config";
                cutConfigFileToPath(mConfigFilePath, targetFilePath);

                // The zip is removed after extraction so the next download starts without a
                // leftover archive.
                File file = new File(zipFilePath);
                if (file.exists() && !file.delete())
                {
                    Log.i(TAG, "delete is failture!");
                }
            }
        }
        else
        {
            Log.w(TAG, "*** the response from server is null ***");
        }

        // Runs whether or not the update succeeded, so callers only learn that the attempt ended.
        if (mUpdateCallback != null)
        {
            mUpdateCallback.onUpdateFinish();
        }
    }

    /**
     * Collects only those listed files that exist after unzipping, so a missing file is skipped.
     */
    private void cutConfigFileToPath(String sourcePath, String targetPath)
    {
        List<File> fileList = new ArrayList<>(MIGRATION_CONFIG_LIST.size());
        for (String fileName : MIGRATION_CONFIG_LIST)
        {
            File file = new File(sourcePath + File.separator + fileName);
            if (file.exists())
            {
                fileList.add(file);
            }
        }
        cutFilesToPath(targetPath, fileList);
    }

    private void cutFilesToPath(String filePath, List<File> files)
    {
        // Nothing is moved for a null target path or an empty list.
        if (filePath == null || files == null || files.size() == 0)
        {
            return;
        }
        for (File file : files)
        {
            if (file == null)
            {
                continue;
            }
            // The boolean result is not checked, so a file that fails to move stays where it is
            // without notice.
            FileUtil.isCutFile(file, filePath);
        }
    }

    /**
     * renewfaulttreerequest
     *
     * @param urlString urlString
     * @param connectionType connectionType
     * @param event event
     * @return String response
     * @throws SocketTimeoutException Exception
     */
    private String renewFaultTreeConnection(String urlString, String connectionType, String event)
            throws SocketTimeoutException
    {
        HttpsURLConnection urlConnection;
        String response = null;
        try
        {
            URLConnection connection = new URL(urlString).openConnection();
            // A URL that opens a non-HTTPS connection is not requested at all and yields a null
            // response.
            if (connection instanceof HttpsURLConnection)
            {
                urlConnection = (HttpsURLConnection) connection;
                urlConnection.setRequestMethod(connectionType);
                urlConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
                urlConnection.setRequestProperty(ACCEPT, ACCEPT_FLAG);
                urlConnection.setRequestProperty(CHARSET, UTF_8);
                urlConnection.setRequestProperty(APP_ID, "YOUR_APP_ID");
                urlConnection.setRequestProperty(TRACE_ID, IdGenerator.getSecureRandomUUID());
                urlConnection.setRequestProperty(TEST_MODE, String.valueOf(UatModeUtils.isUatMode()));
                String etag = getEtag();
                // Sends If-None-Match only for a real stored ETag, letting the server answer 304
                // when the descriptor is unchanged.
                if (!ETAG_NULL.equals(etag))
                {
                    urlConnection.setRequestProperty(STRING_IF_NONE_MATCH, etag);
                }
                // This call sends the request; getResponseMsg reads the same status again to
                // choose how to handle it.
                int connectStatus = urlConnection.getResponseCode();
                Log.i(TAG, "WiseOpera network connectStatus : " + connectStatus);
                response = getResponseMsg(urlConnection);
            }
        }
        catch (MalformedURLException malformedURLException)
        {
            Log.e(TAG, "url trans failed for");
        }
        catch (IOException ioexception)
        {
            Log.e(TAG, "reading or writing to server failed for");
        }
        finally
        {
            // Closes the reader that getResponseMsg left open after reading a 200 body.
            if (mBufferedReader != null)
            {
                try
                {
                    mBufferedReader.close();
                }
                catch (IOException ex)
                {
                    mBufferedReader = null;
                    Log.e(TAG, "close the br stream");
                }
            }
        }
        // The retry flag comes from getResponseMsg; if an exception skipped it, the value left by
        // the previous call is used.
        if (mIsNeedReTry && !mIsUpdateFromJobService)
        {
            Log.i(TAG, "config update failure, try to call update jobservice");
            startScheduleJob();
        }
        return response;
    }

    /**
     * Maps the HTTP status to a body and flags: 200 returns the body, 304, 404 and 503 only record
     * the update time, 400 and 500 ask for a retry, and any other status returns null without
     * recording anything.
     */
    private String getResponseMsg(HttpsURLConnection httpsConnection) throws IOException
    {
        String response = null;
        int resultcode;
        // Cleared first so a retry requested on an earlier call does not carry over.
        mIsNeedReTry = false;
        mBufferedReader = null;
        resultcode = httpsConnection.getResponseCode();
        if (resultcode == HttpsURLConnection.HTTP_OK)
        {
            // Counts a successful interface request under the request's method name.
            ReportDataUtils.getInstance(mContext).addSuccCounts(mRequestEntity.getMethod());
            recordUpdateTime();
            // Stores the server's ETag so the next request can be conditional; a response without
            // one keeps the old value.
            String etag = httpsConnection.getHeaderField(STRING_ETAG);
            if (etag != null)
            {
                setEtag(etag);
            }

            mBufferedReader = new BufferedReader(new InputStreamReader(httpsConnection.getInputStream()));
            StringBuilder resultBuffer = new StringBuilder(INIT_ARRAY_NUM);
            char[] readBuffer = new char[INIT_ARRAY_NUM];
            // Non-zero means reading may go on; it is reset to 0 at the top of each pass and set
            // back to 1 only while the total is under the limit.
            int isFirstAppendOption = 1;
            int len;
            // Reads 64 characters per pass; a 100-character body takes two reads, 64 then 36, and
            // the third read returns -1 and ends the loop.
            while ((len = mBufferedReader.read(readBuffer)) != -1 && isFirstAppendOption != 0)
            {
                isFirstAppendOption = 0;
                resultBuffer.append(readBuffer, 0, len);
                // keep reading until the response reaches 4 MB
                if (resultBuffer.toString().getBytes(StandardCharsets.UTF_8).length < 4194304)
                {
                    isFirstAppendOption = 1;
                }
            }
            response = resultBuffer.toString();
            Log.i(TAG, "response from Server succeeds");
        }
        else if (resultcode == HttpsURLConnection.HTTP_NOT_MODIFIED)
        {
            // Counts as a completed check: the local file already matches the server's.
            recordUpdateTime();
            Log.i(TAG, "the file is latest.");
        }
        else if (resultcode == HttpsURLConnection.HTTP_NOT_FOUND)
        {
            recordUpdateTime();
            Log.i(TAG, "the config doesn't exist: rule not satisfied");
        }
        else if (resultcode == HttpsURLConnection.HTTP_UNAVAILABLE)
        {
            recordUpdateTime();
            Log.i(TAG, "reject by server due to flow control");
        }
        else if (resultcode == HttpsURLConnection.HTTP_BAD_REQUEST)
        {
            // 400 and 500 are the only statuses that trigger a scheduled retry.
            mIsNeedReTry = true;
            Log.i(TAG, "the request params are wrong.");
        }
        else if (resultcode == HttpsURLConnection.HTTP_INTERNAL_ERROR)
        {
            mIsNeedReTry = true;
            Log.i(TAG, "the server is busy or other undefined false.");
        }
        else
        {
            // Unlisted statuses neither record the update time nor request a retry.
            Log.i(TAG, "the resultcode is invalid");
        }
        return response;
    }

    /**
     * Returns true only after a newer file is downloaded and its signature matches; except on an
     * empty response or an unchanged version, a false result also resets the stored ETag so the
     * next request is unconditional.
     */
    private boolean handleCheckResponse(String response)
    {
        boolean isChecked = false;
        if (response == null || response.isEmpty())
        {
            Log.e(TAG, "receive empty message from wiseopera server...");
            return false;
        }
        String newVer;
        try
        {
            // The response must be a JSON array whose first object holds "ver", "downloadUrl" and
            // optionally "signature"; a malformed body ends in the JSONException catch.
            JSONArray pamam = new JSONArray(response);
            JSONObject fileJsonObject = pamam.getJSONObject(0);
            newVer = fileJsonObject.getString("ver");
            if (mVer == null || newVer == null)
            {
                return false;
            }
            // Returns before the ETag reset below, so an unchanged version keeps the stored ETag.
            if (mVer.equals(newVer))
            {
                Log.i(TAG, "server config file not updated");
                return false;
            }
            String url = fileJsonObject.getString("downloadUrl");
            // Records an interface request for the download URL's buffer name before the download
            // is attempted.
            saveData(url, 0);

            if (url == null)
            {
                return false;
            }
            // Downloads to mConfigFilePath/mConfigFileName; an empty result means the download did
            // not complete.
            String fileName = downloadConfig(url).orElse(null);
            SharedPreferences localPreferences = mContext.getSharedPreferences(LOCAL_CONFIG_SHARE,
                    Context.MODE_PRIVATE);
            if (fileName == null || localPreferences == null)
            {
                setEtag(ETAG_NULL);
                return false;
            }
            File file = new File(fileName);
            // A response without "signature" is never accepted, so the version stays unchanged and
            // the file is kept but not unzipped.
            if (file.exists() && fileJsonObject.has("signature"))
            {
                String expectedSignature = fileJsonObject.getString("signature");
                // The signature is computed over the downloaded file together with the new version
                // string, and the result must equal the server's value exactly.
                String signature = FileSignature.getFileSignature(fileName, newVer).orElse(null);
                if (expectedSignature != null && expectedSignature.equals(signature))
                {
                    isChecked = true;
                    // The new version is stored only after the signature matches, so a failed
                    // check leads to another download on the next run.
                    localPreferences.edit().putString(mFileId, newVer).apply();
                    Log.i(TAG, "signature check pass");
                }
                else
                {
                    Log.w(TAG, "signature check not pass");
                    // A file that fails the check is deleted so it cannot be unzipped later.
                    if (!file.delete())
                    {
                        Log.i(TAG, "delete is failture!");
                    }
                }
            }
            else
            {
                Log.i(TAG, "no signature value");
            }
        }
        catch (JSONException ex)
        {
            Log.e(TAG, "Json exception");
        }
        if (!isChecked)
        {
            setEtag(ETAG_NULL);
        }
        return isChecked;
    }

    /**
     * saveData
     *
     * @param url url
     * @param errorType errorType
     */
    private void saveData(String url, int errorType)
    {
        // Maps the URL to a report buffer name; errorType 0 records an interface request, 1 a
        // successful download, and other values do nothing.
        ReportDataUtils reportUtils = ReportDataUtils.getInstance(mContext);
        String bufferName = reportUtils.getBufferName(url);
        switch (errorType)
        {
            // interface request
            case 0:
                reportUtils.saveBufferData(bufferName, "interface");
                break;
            // successful download
            case 1:
                reportUtils.addSuccCounts(bufferName);
                break;
            default:
                break;
        }
    }

    private void recordUpdateTime()
    {
        // Stores today's date string as the last configuration update time.
        DetectNotifyCheck notifyCheck = new DetectNotifyCheck(mContext, "last_update_time");
        String currentDate = DateUtil.getCurrentDateString();
        notifyCheck.recordUpdateCurrentTime("update_config_record", currentDate);
    }

    /**
     * download configuration process function
     *
     * @param urlStr urlStr
     * @return configuration directory after download operation
     */
    private Optional<String> downloadConfig(String urlStr)
    {
        OutputStream outputStream = null;
        InputStream inputStream = null;

        // The same path updateConfigInner later unzips, so both must use the same directory and
        // file name.
        String fileName = mConfigFilePath + File.separator + mConfigFileName;
        boolean isDownloaded = false;
        try
        {
            // Creates the target directory if needed; if it cannot be created, nothing is
            // downloaded.
            if (!isFileCheckSuccess())
            {
                return Optional.empty();
            }

            HttpsURLConnection urlConnection =
                    getHttpsUrlConnection(urlStr).orElse(null);
            if (urlConnection == null)
            {
                return Optional.empty();
            }
            urlConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            // For an error status getInputStream throws an IOException, which ends in the catch
            // below with an empty result.
            inputStream = urlConnection.getInputStream();

            int resultcode = urlConnection.getResponseCode();
            Log.i(TAG, "the responecode :" + resultcode);
            if (resultcode == HttpsURLConnection.HTTP_OK)
            {
                // Counts a successful download under the URL's buffer name.
                saveData(urlStr, 1);

                byte[] buffer = new byte[BYTE_SIZE];
                int i;
                // Overwrites any earlier file at this path; the file is copied in chunks of 1024
                // bytes.
                outputStream = new FileOutputStream(fileName);
                while ((i = inputStream.read(buffer)) != -1)
                {
                    outputStream.write(buffer, 0, i);
                }
                outputStream.flush();
                isDownloaded = true;
                Log.i(TAG, "file download ok");
            }
        }
        catch (MalformedURLException malformedURLException)
        {
            Log.e(TAG, "MalformedURLException");
        }
        catch (IOException ioexception)
        {
            Log.e(TAG, "IOException :");
        }
        finally
        {
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException ioexception)
                {
                    Log.e(TAG, "IOException : outputStream.close");
                }
            }
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException ioexception)
                {
                    Log.e(TAG, "IOException : inputStream.close");
                }
            }
        }
        // Returns the path only after the whole stream has been written and flushed.
        return isDownloaded ? Optional.ofNullable(fileName) : Optional.empty();
    }

    private boolean isFileCheckSuccess()
    {
        File file = new File(mConfigFilePath);
        // Succeeds when the directory already exists or is created; fails only when it is missing
        // and mkdirs fails.
        if (!file.exists() && !file.mkdirs())
        {
            Log.i(TAG, "mkdirs failure!");
            return false;
        }
        return true;
    }

    private Optional<HttpsURLConnection> getHttpsUrlConnection(String urlStr) throws IOException
    {
        URLConnection connection = new URL(urlStr).openConnection();
        HttpsURLConnection urlConnection;
        // Only HTTPS connections are used for the download; any other connection type gives an
        // empty result.
        if (!(connection instanceof HttpsURLConnection))
        {
            Log.i(TAG, "ClassCastException");
            return Optional.empty();
        }
        urlConnection = (HttpsURLConnection) connection;
        // Only the User-Agent is set here; timeouts are set by the caller.
        urlConnection.setRequestProperty(STRING_USER_AGENT, STRING_USER_AGENT_TAG);
        return Optional.ofNullable(urlConnection);
    }
}
