/*
 * Runs Spake's native methods in Java: each side of an exchange is a Context kept in a static map
 * under a handle from createContext. getChallenge comes first and stores the password scalar and
 * the side's own share. getConfirm takes the peer's name and share and derives the session key and
 * both confirmation MACs. verifyConfirm then compares the peer's MAC, and getSessionKey returns a
 * copy of the key. Calls on an unknown handle, or out of order, return an empty array, null or
 * VERIFY_FAIL.
 */
package com.huawei.hwdiagnosis.spake2;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native library "spake" behind Spake's native methods (outside code that can't be
 * had): SPAKE2 over P-256 with SHA-256 in the form of RFC 9382, on BouncyCastle. Register it with
 * {@code @Config(shadows = ShadowSpake.class)} or the robolectric.properties "shadows" key.
 */
@Implements(Spake.class)
public class ShadowSpake {
    /**
     * The curve's order N bounds both the password scalar and the random private scalar.
     */
    private static final X9ECParameters CURVE = CustomNamedCurves.getByName("P-256");
    /**
     * The client masks its share with M and the server with N, and each side strips the other's
     * mask in getConfirm, so the two sides must take opposite roles.
     */
    private static final ECPoint POINT_M = CURVE.getCurve().decodePoint(
            Hex.decode("02886e2f97ace46e55ba9dd7242579f2993b64e16ef3dcab95afd497333d8fa12f"));
    private static final ECPoint POINT_N = CURVE.getCurve().decodePoint(
            Hex.decode("03d8bbd6c639c62937b04d997f38c3770719c629d7014d49a24b4f98baa1292b49"));
    /**
     * Splits the 32-byte SHA-256 hash in half: bytes 0 to 15 become the session key and bytes 16
     * to 31 seed HKDF, which yields 2 × 16 = 32 bytes of confirmation keys.
     */
    private static final int KEY_LEN = 16;
    private static final int VERIFY_OK = 0;
    private static final int VERIFY_FAIL = -1;
    /**
     * Handles start at 1 and are not reused within a run, so a destroyed handle looks up as null
     * and its calls take their failure paths.
     */
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    /**
     * Shared by every Spake instance; a concurrent map lets handles be created and looked up from
     * more than one thread.
     */
    private static final Map<Long, Context> CONTEXTS = new ConcurrentHashMap<>();

    /**
     * One side of one exchange.
     */
    private static class Context {
        boolean mIsClient;
        BigInteger mScalar;
        /**
         * The password scalar w, identical on both sides when the password strings are identical.
         */
        BigInteger mPassword;
        String mMyName;
        /**
         * The uncompressed encoding of this side's share, kept so getConfirm can place it in the
         * transcript.
         */
        byte[] mMyShare;
        byte[] mSessionKey;
        /**
         * The MAC this side expects from the peer, set by getConfirm and checked by verifyConfirm.
         */
        byte[] mPeerConfirm;
    }

    @Implementation
    protected static void __staticInitializer__() {
        // The real class loads libspake.so here.
    }

    @Implementation
    protected long createContext(boolean isClient, int group) {
        // Only the role is set here, and getChallenge fills in the name, password and share.
        Context ctx = new Context();
        ctx.mIsClient = isClient;
        long handle = NEXT_HANDLE.getAndIncrement();
        CONTEXTS.put(handle, ctx);
        return handle;
    }

    @Implementation
    protected static byte[] getChallenge(long handle, String myName, String pass) {
        Context ctx = CONTEXTS.get(handle);
        if (ctx == null || myName == null || pass == null) {
            return new byte[0];
        }
        BigInteger order = CURVE.getN();
        ctx.mMyName = myName;
        // w = SHA-256 of the UTF-8 password, read as an unsigned integer and reduced mod N.
        ctx.mPassword = new BigInteger(1, sha256(pass.getBytes(StandardCharsets.UTF_8))).mod(order);
        // A fresh x in [1, N−1] on each call, so calling getChallenge again replaces the share and
        // any earlier getConfirm work no longer matches.
        ctx.mScalar = BigIntegers.createRandomInRange(BigInteger.ONE, order.subtract(BigInteger.ONE),
                new SecureRandom());
        // share = x·G + w·M for the client and x·G + w·N for the server, normalized so the
        // encoding uses affine coordinates.
        ECPoint share = CURVE.getG().multiply(ctx.mScalar)
                .add((ctx.mIsClient ? POINT_M : POINT_N).multiply(ctx.mPassword)).normalize();
        ctx.mMyShare = share.getEncoded(false);
        // A copy is returned so the caller cannot change the stored share that goes into the
        // transcript.
        return ctx.mMyShare.clone();
    }

    @Implementation
    protected static byte[] getConfirm(long handle, String peer, byte[] peerChallenge) {
        Context ctx = CONTEXTS.get(handle);
        if (ctx == null || ctx.mMyShare == null) {
            return new byte[0];
        }
        ECPoint peerShare;
        try {
            // Bytes that do not decode to a curve point make decodePoint throw
            // IllegalArgumentException, which becomes an empty result.
            peerShare = CURVE.getCurve().decodePoint(peerChallenge);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
        ECPoint peerMask = (ctx.mIsClient ? POINT_N : POINT_M).multiply(ctx.mPassword);
        // With equal passwords both sides reach x·y·G: the server computes y·((x·G + w·M) − w·M),
        // and the client computes x·((y·G + w·N) − w·N).
        ECPoint shared = peerShare.subtract(peerMask).multiply(ctx.mScalar).normalize();
        // The point at infinity has no usable encoding for the transcript, so the exchange stops
        // here.
        if (shared.isInfinity()) {
            return new byte[0];
        }
        // Names and shares are always ordered client first, server second, whichever side
        // computes, so both transcripts match byte for byte.
        String nameA = ctx.mIsClient ? ctx.mMyName : peer;
        String nameB = ctx.mIsClient ? peer : ctx.mMyName;
        byte[] shareA = ctx.mIsClient ? ctx.mMyShare : peerChallenge;
        byte[] shareB = ctx.mIsClient ? peerChallenge : ctx.mMyShare;
        byte[] transcript = transcript(nameA.getBytes(StandardCharsets.UTF_8),
                nameB.getBytes(StandardCharsets.UTF_8), shareA, shareB, shared.getEncoded(false),
                BigIntegers.asUnsignedByteArray(32, ctx.mPassword));
        byte[] hash = sha256(transcript);
        ctx.mSessionKey = Arrays.copyOfRange(hash, 0, KEY_LEN);
        byte[] confirmKeys = new byte[2 * KEY_LEN];
        HKDFBytesGenerator hkdf = new HKDFBytesGenerator(new SHA256Digest());
        hkdf.init(new HKDFParameters(Arrays.copyOfRange(hash, KEY_LEN, hash.length), null,
                "ConfirmationKeys".getBytes(StandardCharsets.UTF_8)));
        hkdf.generateBytes(confirmKeys, 0, confirmKeys.length);
        byte[] keyA = Arrays.copyOfRange(confirmKeys, 0, KEY_LEN);
        byte[] keyB = Arrays.copyOfRange(confirmKeys, KEY_LEN, confirmKeys.length);
        // The client checks the server's MAC under keyB and sends its own under keyA, and the
        // server does the reverse, so each side's sent MAC equals what the other expects.
        ctx.mPeerConfirm = hmac(ctx.mIsClient ? keyB : keyA, transcript);
        return hmac(ctx.mIsClient ? keyA : keyB, transcript);
    }

    @Implementation
    protected static int verifyConfirm(long handle, byte[] peerConfirm) {
        Context ctx = CONTEXTS.get(handle);
        if (ctx == null || ctx.mPeerConfirm == null || peerConfirm == null) {
            return VERIFY_FAIL;
        }
        // MessageDigest.isEqual returns false on differing lengths and otherwise compares every
        // byte.
        return MessageDigest.isEqual(ctx.mPeerConfirm, peerConfirm) ? VERIFY_OK : VERIFY_FAIL;
    }

    @Implementation
    protected static byte[] getSessionKey(long handle) {
        Context ctx = CONTEXTS.get(handle);
        // Null before getConfirm has succeeded. A copy is returned so the caller cannot alter the
        // stored key.
        return ctx == null || ctx.mSessionKey == null ? null : ctx.mSessionKey.clone();
    }

    @Implementation
    protected void destroyContext(long handle) {
        // After removal, every call with this handle takes its null-context path.
        CONTEXTS.remove(handle);
    }

    private static byte[] transcript(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            // Each part is prefixed with its length as 8 little-endian bytes; for example, the
            // 6-byte name "client" is written as 06 00 00 00 00 00 00 00 followed by its bytes.
            out.writeBytes(ByteBuffer.allocate(Long.BYTES).order(ByteOrder.LITTLE_ENDIAN)
                    .putLong(part.length).array());
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    private static byte[] sha256(byte[] data) {
        SHA256Digest digest = new SHA256Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            // HmacSHA256 is an algorithm every Java platform must provide, so any checked failure
            // here is rethrown unchecked.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
