/*
 * Stand-in for the service-centre PC tool, the program on the service centre's PC that drives a
 * field test: it connects to the phone's ConnectManagerService on TCP 7100, pairs with the PIN the
 * phone shows (SPAKE2 through the app's own Spake class), sends the test mode and a config of test
 * items, starts the test, follows its progress and pulls the result file. It prints what it
 * receives.
 */
package server;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdiagnosis.spake2.Spake;
import com.huawei.secure.android.common.encrypt.aes.AesGcm;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Supplier;

/**
 * The PC side of the field-test protocol; one write is one message, as the phone reads it.
 */
public final class PcTool implements AutoCloseable {
    /**
     * The port ConnectManagerService listens on.
     */
    public static final int PORT = 7100;

    /**
     * The phone's reply to a command it accepts.
     */
    public static final String OK = "..OK..";

    /**
     * Mode value of a final test (DetectHelper.FLAG_FINAL_TEST).
     */
    public static final String FINAL_TEST = "1";

    /**
     * Two test items, in the form the phone's parser reads.
     */
    public static final String CONFIG = config("batteryTestSwitch", "gravitySensorTestSwitch");

    private static final String TAG = "PcTool";
    private static final String HOST = "127.0.0.1";
    private static final String PC_ID = "pc";
    private static final String TEST_FINISH = "REQ_TEST_FINISH";
    private static final String SPAKE_READY = "..OK_SPAKE2..";
    private static final int SPAKE_GROUP = 1;
    private static final int GCM_OVERHEAD = 12 + 16;
    private static final int BUFFER = 4096;
    private static final int TIMEOUT_MS = 120000;
    private static final int CONNECT_TRIES = 100;
    private static final int CONNECT_PAUSE_MS = 100;

    private final Socket mSocket;
    private final InputStream mIn;
    private final OutputStream mOut;
    private byte[] mKey;
    private byte[] mPending = new byte[0];
    private byte[] mServerChallenge;

    private PcTool(Socket socket) throws IOException {
        mSocket = socket;
        mSocket.setSoTimeout(TIMEOUT_MS);
        mIn = socket.getInputStream();
        mOut = socket.getOutputStream();
    }

    /**
     * Connects to the phone, retrying while its service is not yet listening.
     *
     * @return the connected tool
     * @throws IOException when the phone never listens
     */
    public static PcTool connect() throws IOException {
        for (int i = 0; ; i++) {
            try {
                return new PcTool(new Socket(HOST, PORT));
            } catch (ConnectException e) {
                if (i > CONNECT_TRIES) {
                    throw e;
                }
                pause(CONNECT_PAUSE_MS);
            }
        }
    }

    /**
     * Runs a whole field test: pairs with the PIN the user types (asked once the phone shows it),
     * sends the mode and config, starts the test, follows it and pulls the result file into
     * resultFile.
     *
     * @param pin gives the PIN the user reads off the phone; called once the phone shows it
     * @param config test items to run
     * @param resultFile where the pulled result goes
     * @return true when the result file was received
     * @throws IOException when the phone breaks the protocol or the connection
     */
    public static boolean runSession(Supplier<String> pin, String config, File resultFile) throws IOException {
        try (PcTool pc = connect()) {
            pc.expect(OK, pc.call("DDT^REQ_CREATE_CONNECT"));
            pc.startVerify();
            if (!pc.pair(pin.get())) {
                System.out.println("pc: pairing refused");
                return false;
            }
            System.out.println("pc: paired");
            pc.expect(OK, pc.call("DDT^REQ_SEND_TESTMODE"));
            pc.expect(OK, pc.call(FINAL_TEST));
            pc.expect(OK, pc.call("DDT^REQ_SEND_CONFIG_FILE"));
            pc.upload(config.getBytes(StandardCharsets.UTF_8));
            pc.expect(OK, pc.call("DDT^REQ_START_TEST"));
            System.out.println("pc: test started");
            pc.awaitLine(TEST_FINISH);
            pc.expect(OK, pc.call("DDT^REQ_RESULT_FILE"));
            byte[] result = pc.download();
            Files.write(resultFile.toPath(), result);
            System.out.println("pc: result file (" + result.length + " bytes, " + resultFile + "):");
            System.out.println(new String(result, StandardCharsets.UTF_8));
            return true;
        }
    }

    /**
     * A config that switches on the named test items (default.xml keys), as the tool's user picks them.
     *
     * @param itemKeys the items' keys
     * @return the config file's text
     */
    public static String config(String... itemKeys) {
        StringBuilder config = new StringBuilder("<testConfig>");
        for (String key : itemKeys) {
            config.append("<testItem itemKeyName=\"").append(key)
                    .append("\" switchOrPara=\"switch\" paraValue=\"true\"/>");
        }
        return config.append("</testConfig>").toString();
    }

    /**
     * Asks the phone to verify; it answers with its SPAKE2 parameters, shows its PIN and sends its
     * first challenge.
     *
     * @throws IOException when the phone does not offer SPAKE2
     */
    public void startVerify() throws IOException {
        expect(SPAKE_READY, call("DDT^REQ_CLIENT_VERIFY"));
        String info = call(OK);
        System.out.println("pc: phone's pairing parameters " + info);
        try {
            send(new JSONObject().put("id", PC_ID).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        mServerChallenge = receive();
    }

    /**
     * Pairs with the PIN; a wrong PIN is tried in each round the phone offers.
     *
     * @param pin PIN the user typed
     * @return true when the phone accepted it
     * @throws IOException when the connection breaks
     */
    public boolean pair(String pin) throws IOException {
        while (true) {
            String reply = pairRound(pin);
            System.out.println("pc: PIN " + pin + ": " + reply);
            if (mKey != null) {
                return true;
            }
            byte[] next = readOnce();
            if (next == null) {
                return false;
            }
            mServerChallenge = next;
        }
    }

    /**
     * One SPAKE2 round with the PIN against the phone's last challenge.
     *
     * @param pin PIN the user typed
     * @return the phone's reply
     * @throws IOException when the connection breaks
     */
    public String pairRound(String pin) throws IOException {
        Spake spake = new Spake(true, SPAKE_GROUP);
        sendRaw(spake.getChallenge(PC_ID, pin));
        byte[] serverConfirm = receive();
        sendRaw(spake.getConfirm("server", mServerChallenge));
        String reply = new String(receive(), StandardCharsets.UTF_8);
        if (OK.equals(reply) && spake.verifyConfirm(serverConfirm) == 0) {
            mKey = spake.getSessionKey();
        }
        spake.destroyContext();
        return reply;
    }

    /**
     * Sends a message, sealed once paired.
     *
     * @param text message
     * @throws IOException when the connection breaks
     */
    public void send(String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        sendRaw(mKey == null ? data : AesGcm.encrypt(data, mKey));
    }

    private void sendRaw(byte[] data) throws IOException {
        mOut.write(data);
        mOut.flush();
    }

    /**
     * Sends a message and returns the reply.
     *
     * @param text message
     * @return reply text
     * @throws IOException when the connection breaks
     */
    public String call(String text) throws IOException {
        send(text);
        return new String(receive(), StandardCharsets.UTF_8);
    }

    /**
     * The next message. Sealed messages written back to back can arrive in one read; the first
     * one that opens is returned and the rest kept for the next call.
     *
     * @return message, opened once paired
     * @throws IOException when the phone closed the connection
     */
    public byte[] receive() throws IOException {
        byte[] data = readOnce();
        if (data == null) {
            throw new IOException("connection closed by the phone");
        }
        if (mKey == null) {
            return data;
        }
        for (int end = GCM_OVERHEAD + 1; end <= data.length; end++) {
            byte[] plain = AesGcm.decrypt(Arrays.copyOf(data, end), mKey);
            if (plain.length > 0) {
                mPending = Arrays.copyOfRange(data, end, data.length);
                return plain;
            }
        }
        return new byte[0];
    }

    /**
     * One read, or what the last read left; null once the phone has closed the connection.
     *
     * @return bytes read or null
     * @throws IOException when reading fails
     */
    public byte[] readOnce() throws IOException {
        byte[] data = mPending;
        mPending = new byte[0];
        if (data.length > 0) {
            return data;
        }
        byte[] buffer = new byte[BUFFER];
        int count = mIn.read(buffer);
        return count > 0 ? Arrays.copyOf(buffer, count) : null;
    }

    /**
     * Sends a file: its sealed length, then the sealed bytes.
     *
     * @param content file content
     * @throws IOException when the phone refuses it
     */
    public void upload(byte[] content) throws IOException {
        byte[] sealed = AesGcm.encrypt(content, mKey);
        expect(OK, call(String.valueOf(sealed.length)));
        sendRaw(sealed);
        expect(OK, new String(receive(), StandardCharsets.UTF_8));
    }

    /**
     * Receives a file the phone was asked for.
     *
     * @return file content
     * @throws IOException when the transfer breaks
     */
    public byte[] download() throws IOException {
        int length = Integer.parseInt(call(OK));
        send(OK);
        byte[] sealed = new byte[length];
        int read = 0;
        while (read < length) {
            int count = mIn.read(sealed, read, length - read);
            if (count < 0) {
                throw new IOException("connection closed during the transfer");
            }
            read += count;
        }
        send(OK);
        expect(OK, new String(receive(), StandardCharsets.UTF_8));
        return AesGcm.decrypt(sealed, mKey);
    }

    /**
     * Prints the phone's progress messages until one holds last.
     *
     * @param last text of the final message
     * @return the final message
     * @throws IOException when the connection breaks first
     */
    public String awaitLine(String last) throws IOException {
        String line;
        do {
            line = new String(receive(), StandardCharsets.UTF_8);
            System.out.println("pc: progress " + line);
        } while (!line.contains(last));
        return line;
    }

    private void expect(String wanted, String reply) throws IOException {
        if (!wanted.equals(reply)) {
            throw new IOException("phone answered " + reply + " where " + wanted + " was due");
        }
    }

    private static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.w(TAG, "interrupted");
        }
    }

    @Override
    public void close() throws IOException {
        mSocket.close();
    }
}
