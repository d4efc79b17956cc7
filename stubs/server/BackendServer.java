package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend (the server that commonlibrary/connection/ConnectionService
 * posts to: /faultcheck/*, /idap/*, /thirdData/*). A small HTTPS server on 127.0.0.1 (JDK
 * com.sun.net.httpserver) that holds the tasks given to it for a verify code or a serial number,
 * keeps every request the app posts, and computes its answers from them:
 * getTask answers the task held for the hashed code, getOpenSwitchTaskStatus the task of a
 * transaction with its last reported status, result posts are decoded and kept, checkURL keeps
 * the address. A report (/faultcheck/set..., upload..., close...) is answered "Succ" for a task it
 * holds and has not ended (a close... post ends it; getTask then no longer hands it out); one for a
 * transaction it does not hold, an ended one, or lacking what the call needs (a transaction, a
 * result, a country code) gets its failure answer ("Fail" with an error code). It also holds the config files given to it:
 * /idap/getLatestVersion and the update server's /servicesupport/updateserver/data/NAME answer
 * "no newer version" (304) unless it holds a file of another version, which they name with its
 * download address (/config/NAME) and signature. Paths it does not serve answer "Fail".
 * The asset country_server.xml points the app at {@link #URL}. Its certificate is made with the
 * JDK's keytool at start, and the process's default TLS context is set to trust it.
 */
public final class BackendServer {
    /**
     * Port named by the asset country_server.xml.
     */
    public static final int PORT = 18443;

    /**
     * The base address the app is pointed at.
     */
    public static final String URL = "https://127.0.0.1:" + PORT;

    private static final String HOST = "127.0.0.1";

    private static final char[] PASSWORD = "backend".toCharArray();

    private static final String STATUS_SUCC = "Succ";

    private static final String STATUS_FAIL = "Fail";

    private static final String ERROR_NO_TASK = "100";

    private static final String ERROR_UNKNOWN = "404";

    private static final String ERROR_BAD_REQUEST = "400";

    private static final String RESULT_CONTENT = "result_content";

    private static final Pattern ITEM_NAME = Pattern.compile("itemKeyName=\"([^\"]*)\"");

    private static final Pattern ITEM_RESULT = Pattern.compile(" result=\"([^\"]*)\"");

    private static final String LATEST_VERSION_PATH = "/idap/getLatestVersion";

    private static final String UPDATE_DATA_PATH = "/servicesupport/updateserver/data/";

    private static final String CONFIG_PATH = "/config/";

    private static final int HTTP_OK = 200;

    private static final int HTTP_NOT_MODIFIED = 304;

    private static final int HTTP_NOT_FOUND = 404;

    private static BackendServer sInstance;

    private final Map<String, JSONObject> mTasksByImei = new ConcurrentHashMap<>();

    private final Map<String, JSONObject> mTasksById = new ConcurrentHashMap<>();

    private final Map<String, String> mStatusById = new ConcurrentHashMap<>();

    private final Map<String, String> mResultById = new ConcurrentHashMap<>();

    /** The tasks a close... post ended. */
    private final Set<String> mEnded = ConcurrentHashMap.newKeySet();

    private final List<Request> mRequests = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, ConfigFile> mConfigs = new ConcurrentHashMap<>();

    private HttpsServer mServer;

    private BackendServer() {
    }

    /**
     * Starts the server once per process and makes the process trust it.
     *
     * @return the server
     * @throws IOException when the port or the certificate cannot be had
     */
    public static synchronized BackendServer start() throws IOException {
        if (sInstance == null) {
            BackendServer server = new BackendServer();
            server.listen();
            sInstance = server;
        }
        return sInstance;
    }

    /**
     * Holds a task for a verify code or a serial number: the app asks for it with the code hashed.
     *
     * @param code the verify code or serial number
     * @param task the task (transactionid, type, status, timeout, field_diagnose, ...)
     */
    public void addTask(String code, JSONObject task) {
        mTasksByImei.put(encodeImei(code), task);
        mTasksById.put(task.optString("transactionid"), task);
    }

    /**
     * Holds a config file the app may download: by its file id (/idap/getLatestVersion) or by its
     * update server data name.
     *
     * @param name the file id or data name
     * @param version the file's version
     * @param file the file's bytes
     */
    public void addConfig(String name, String version, byte[] file) {
        mConfigs.put(name, new ConfigFile(version, file));
    }

    /**
     * Forgets the tasks and the requests.
     */
    public void reset() {
        mTasksByImei.clear();
        mTasksById.clear();
        mStatusById.clear();
        mResultById.clear();
        mEnded.clear();
        mRequests.clear();
        mConfigs.clear();
    }

    /**
     * The requests posted to a path, oldest first.
     *
     * @param path the path, such as /faultcheck/getTask
     * @return the parameters of each request
     */
    public List<Map<String, String>> requests(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (mRequests) {
            for (Request request : mRequests) {
                if (request.mPath.equals(path)) {
                    found.add(request.mParams);
                }
            }
        }
        return found;
    }

    /**
     * Waits until a request reaches a path.
     *
     * @param path the path
     * @param timeoutMillis how long to wait
     * @return true when one came
     * @throws InterruptedException when interrupted
     */
    public boolean await(String path, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            if (!requests(path).isEmpty()) {
                return true;
            }
            TimeUnit.MILLISECONDS.sleep(20);
        }
        return !requests(path).isEmpty();
    }

    /**
     * The result file content the app posted for a task (setFaultCheckResult / setRepairResult).
     *
     * @param transactionId the task
     * @return the decoded result, or null
     */
    public String result(String transactionId) {
        return mResultById.get(transactionId);
    }

    /**
     * The last status the app reported for a task.
     *
     * @param transactionId the task
     * @return the status, or null
     */
    public String status(String transactionId) {
        return mStatusById.get(transactionId);
    }

    /**
     * The "imei" parameter the app sends for a code: URL-safe Base64 of the Base64 SHA-256 of the
     * code, with '/' written as '$'.
     *
     * @param code the code
     * @return the parameter
     */
    public static String encodeImei(String code) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(code.getBytes(StandardCharsets.UTF_8));
            String inner = Base64.getEncoder().encodeToString(digest).replace("/", "$");
            return Base64.getUrlEncoder().withoutPadding().encodeToString(inner.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void listen() throws IOException {
        SSLContext context = makeTlsContext();
        mServer = HttpsServer.create(new InetSocketAddress(HOST, PORT), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(context));
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-server");
            thread.setDaemon(true);
            return thread;
        }));
        mServer.start();
        SSLContext.setDefault(context);
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseForm(body);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            params.putAll(parseForm(query));
        }
        mRequests.add(new Request(path, params));
        if (path.startsWith(CONFIG_PATH) || path.startsWith(UPDATE_DATA_PATH)) {
            answerConfig(exchange, path);
            return;
        }
        byte[] reply = answer(path, params).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(HTTP_OK, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * A held file's bytes (/config/NAME), or the update server's answer for a data name: 304 when
     * it holds no such file, else the file's version, address and signature.
     */
    private void answerConfig(HttpExchange exchange, String path) throws IOException {
        boolean isDownload = path.startsWith(CONFIG_PATH);
        String name = path.substring((isDownload ? CONFIG_PATH : UPDATE_DATA_PATH).length());
        ConfigFile config = mConfigs.get(name);
        if (config == null) {
            exchange.sendResponseHeaders(isDownload ? HTTP_NOT_FOUND : HTTP_NOT_MODIFIED, -1);
            exchange.close();
            return;
        }
        byte[] reply;
        try {
            reply = isDownload ? config.mFile
                : new JSONArray().put(config.describe(name)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        exchange.sendResponseHeaders(HTTP_OK, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * /idap/getLatestVersion: 304 unless a file of another version than the app's is held.
     */
    private JSONObject latestVersion(Map<String, String> params) throws JSONException {
        String name = params.getOrDefault("fileId", "");
        ConfigFile config = mConfigs.get(name);
        if (config == null || config.mVersion.equals(params.get("ver"))) {
            return new JSONObject().put("status", String.valueOf(HTTP_NOT_MODIFIED));
        }
        return config.describe(name).put("status", String.valueOf(HTTP_OK));
    }

    private JSONObject answer(String path, Map<String, String> params) {
        String transactionId = params.getOrDefault("transactionid", "");
        try {
            switch (path) {
                case "/faultcheck/getTask":
                    JSONObject task = mTasksByImei.get(params.getOrDefault("imei", ""));
                    return taskReply(task == null || mEnded.contains(task.optString("transactionid")) ? null : task);
                case "/faultcheck/getOpenSwitchTaskStatus":
                    return taskReply(taskWithStatus(transactionId));
                case LATEST_VERSION_PATH:
                    return latestVersion(params);
                case "/faultcheck/checkURL":
                    if (params.getOrDefault("countryCode", "").isEmpty()) {
                        return fail(ERROR_BAD_REQUEST, "no country code");
                    }
                    return new JSONObject().put("status", STATUS_SUCC).put("data", new JSONObject().put("url", ""));
                case "/faultcheck/setDetectionResult":
                case "/faultcheck/setRemindDetectionResult":
                    // a detection of the phone's own, of no task: it needs its result
                    return params.containsKey(RESULT_CONTENT) ? succ() : fail(ERROR_BAD_REQUEST, "no result");
                default:
                    break;
            }
            if (!path.startsWith("/faultcheck/set") && !path.startsWith("/faultcheck/upload")
                && !path.startsWith("/faultcheck/close")) {
                return fail(ERROR_UNKNOWN, "unknown path");
            }
            if (!isOpenTask(transactionId)) {
                return fail(ERROR_NO_TASK, "no open task " + transactionId);
            }
            if ("/faultcheck/setFaultCheckResult".equals(path) || "/faultcheck/setRepairResult".equals(path)) {
                if (!params.containsKey(RESULT_CONTENT)) {
                    return fail(ERROR_BAD_REQUEST, "no result");
                }
                mResultById.put(transactionId, decodeResult(params.get(RESULT_CONTENT)));
                System.out.println("backend: result of " + transactionId + " holds items " + found(ITEM_NAME,
                    transactionId) + (found(ITEM_RESULT, transactionId).isEmpty() ? "" : " with results "
                    + found(ITEM_RESULT, transactionId)));
                return succ();
            }
            if (params.containsKey("status")) {
                mStatusById.put(transactionId, params.get("status"));
            }
            if (path.startsWith("/faultcheck/close")) {
                mEnded.add(transactionId);
            }
            return succ();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<String> found(Pattern pattern, String transactionId) {
        return pattern.matcher(mResultById.get(transactionId)).results().map(match -> match.group(1)).toList();
    }

    private JSONObject taskWithStatus(String transactionId) throws JSONException {
        JSONObject task = mTasksById.get(transactionId);
        if (task == null) {
            return null;
        }
        JSONObject copy = new JSONObject(task.toString());
        String status = mStatusById.get(transactionId);
        if (status != null) {
            copy.put("status", status);
        }
        return copy;
    }

    private static JSONObject taskReply(JSONObject task) throws JSONException {
        if (task == null) {
            return new JSONObject().put("status", STATUS_FAIL)
                .put("error", new JSONObject().put("errorCode", ERROR_NO_TASK));
        }
        return new JSONObject().put("status", STATUS_SUCC).put("data", task);
    }

    /** Whether the transaction is a task held and not ended. */
    private boolean isOpenTask(String transactionId) {
        return mTasksById.containsKey(transactionId) && !mEnded.contains(transactionId);
    }

    private static JSONObject fail(String code, String message) throws JSONException {
        return new JSONObject().put("status", STATUS_FAIL)
            .put("error", new JSONObject().put("errorCode", code).put("errorMsg", message));
    }

    private static JSONObject succ() throws JSONException {
        return new JSONObject().put("status", STATUS_SUCC);
    }

    /**
     * result_content is URL-safe Base64 of {"filename":..,"result": Base64 of the file}.
     */
    private static String decodeResult(String content) throws JSONException {
        if (content == null) {
            return null;
        }
        String json = new String(Base64.getUrlDecoder().decode(content), StandardCharsets.UTF_8);
        String result = new JSONObject(json).optString("result");
        return new String(Base64.getMimeDecoder().decode(result), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int index = pair.indexOf('=');
            if (index <= 0) {
                continue;
            }
            params.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8),
                URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static SSLContext makeTlsContext() throws IOException {
        File dir = Files.createTempDirectory("backend-server").toFile();
        File keyStoreFile = new File(dir, "server.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        ProcessBuilder builder = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
            "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
            "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(), "-storepass", new String(PASSWORD),
            "-keypass", new String(PASSWORD));
        builder.redirectErrorStream(true);
        try {
            Process process = builder.start();
            process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStoreFile)) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /**
     * A config file held for download.
     */
    private static final class ConfigFile {
        private final String mVersion;

        private final byte[] mFile;

        ConfigFile(String version, byte[] file) {
            mVersion = version;
            mFile = file.clone();
        }

        /**
         * Version, address and signature (SHA-256 of the file then the version, in lower-case hex).
         */
        JSONObject describe(String name) throws JSONException {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(mFile);
                digest.update(mVersion.getBytes(StandardCharsets.UTF_8));
                StringBuilder signature = new StringBuilder();
                for (byte value : digest.digest()) {
                    signature.append(String.format("%02x", value));
                }
                return new JSONObject().put("ver", mVersion).put("downloadUrl", URL + CONFIG_PATH + name)
                    .put("signature", signature.toString());
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * One request the app posted.
     */
    private static final class Request {
        private final String mPath;

        private final Map<String, String> mParams;

        Request(String path, Map<String, String> params) {
            mPath = path;
            mParams = new HashMap<>(params);
        }
    }
}
