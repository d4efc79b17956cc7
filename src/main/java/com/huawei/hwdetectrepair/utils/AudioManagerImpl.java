/*
 * Serves the IAudioManager binder calls by forwarding them to the system AudioManager, reached
 * through the application context held by the single instance. Each call fetches the service again
 * and stores it in a static field shared by both methods before using it.
 */
package com.huawei.hwdetectrepair.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.RemoteException;

import com.huawei.hwdetectrepair.IAudioManager;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.lang.reflect.InvocationTargetException;

/**
 * AudioManagerImpl
 *
 */
public class AudioManagerImpl extends IAudioManager.Stub {
    private static final String TAG = "AudioManagerImpl";
    private static final String SET_RINGER_MODE_INTERNAL = "setRingerModeInternal";
    private static volatile AudioManagerImpl sInstance = null;
    private static final Object SINGLETON_LOCK = new Object();
    private static AudioManager sAudioManager;
    private Context mContext;

    private AudioManagerImpl(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * get the singleton's instance of {@link AudioManagerImpl}.
     * @param context Context
     * @return the singleton's instance of {@link AudioManagerImpl}.
     */
    public static AudioManagerImpl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SINGLETON_LOCK) {
                if (sInstance == null) {
                    // Only the first caller's context is used; later calls return the same
                    // instance whatever context they pass.
                    sInstance = new AudioManagerImpl(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void setRingerModeInternal(int ringerMode) throws RemoteException {
        Object audioService = mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioService instanceof AudioManager) {
            sAudioManager = (AudioManager) audioService;
        }
        try {
            // setRingerModeInternal is looked up by name and invoked by reflection with the int
            // argument. Any lookup or invocation failure is only logged, so the binder call
            // returns normally and the caller gets no sign that the mode was not set.
            AudioManager.class.getMethod(SET_RINGER_MODE_INTERNAL, int.class)
                    .invoke(sAudioManager, ringerMode);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException");
        }
    }

    @Override
    public void setStreamVolume(int streamType, int index, int flags) throws RemoteException {
        Object audioService = mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioService instanceof AudioManager) {
            sAudioManager = (AudioManager) audioService;
        }
        // Unlike the ringer call, any exception thrown here is not caught and reaches the binder
        // caller.
        sAudioManager.setStreamVolume(streamType, index, flags);
    }
}
