/*
 * Wraps a native key-exchange context from the "spake" library: the constructor stores its handle
 * in mCtx, each public method passes that handle to a native call, and destroyContext frees it and
 * resets it to 0.
 */
package com.huawei.hwdiagnosis.spake2;

import android.text.TextUtils;

public class Spake {

    private long mCtx = 0;

    public Spake(boolean is_client, int group) {
        mCtx = createContext(is_client, group);
    }

    public byte[] getChallenge(String myname, String pass) {
        return getChallenge(mCtx, myname, pass);
    }

    public byte[] getConfirm(String peerName, byte[] peerChallenge) {
        // An empty name, a null challenge or a destroyed context yields an empty array without
        // calling native code.
        if (mCtx == 0 || TextUtils.isEmpty(peerName) || peerChallenge == null) {
            return new byte[0];
        }
        byte[] confirm = getConfirm(mCtx, peerName, peerChallenge);
        return confirm == null ? new byte[0] : confirm;
    }

    public int verifyConfirm(byte[] peerConfirm) {
        return verifyConfirm(mCtx, peerConfirm);
    }

    public byte[] getSessionKey() {
        return getSessionKey(mCtx);
    }

    public void destroyContext() {
        destroyContext(mCtx);
        // Zeroing the handle makes later getConfirm calls return empty arrays instead of reaching
        // the freed context.
        mCtx = 0;
    }

    // ---------------- Internal methods ----------------
    private native long createContext(boolean is_client, int group);

    private static native byte[] getChallenge(long ctx, String myname, String pass);

    private static native byte[] getConfirm(long ctx, String peer, byte[] peerChallenge);

    private static native int verifyConfirm(long ctx, byte[] peerConfirm);

    private static native byte[] getSessionKey(long ctx);

    private native void destroyContext(long ctx);

    // ---------------- Library loading ----------------

    static {
        // Runs once when the class loads, before any native method can be called.
        System.loadLibrary("spake");
    }

}
