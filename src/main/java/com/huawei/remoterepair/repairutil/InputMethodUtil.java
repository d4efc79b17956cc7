package com.huawei.remoterepair.repairutil;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.remoterepair.parsetask.RemoteRepairData;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * The input method repairs: which input method they act on, switching to the secure (system)
 * input method and back to the system default one.
 */
public final class InputMethodUtil {
    private static final String TAG = "InputMethodUtil";

    private static final String SECURE_NAME = "secure";

    /**
     * This is process-wide state shared by every caller; volatile makes a write from one thread
     * visible to the others.
     */
    private static volatile boolean sIsDefaultMethodSelected = false;

    private InputMethodUtil() {
    }

    /**
     * Notes whether the item that restores the default input method is checked.
     *
     * @param isSelected true when checked
     */
    public static void setDefaultMethodSelected(boolean isSelected) {
        sIsDefaultMethodSelected = isSelected;
    }

    /**
     * Reads from the items whether the default input method item is checked.
     *
     * @param items the repair items
     */
    public static void initInputMethodFlag(List<RemoteRepairData> items) {
        boolean isSelected = false;
        if (items != null) {
            for (RemoteRepairData data : items) {
                // There is no break, so the last default item in the list decides. Without one the
                // flag is false.
                if (data != null && data.getType() == RemoteRepairData.TYPE_REPAIR_INPUT_METHOD_DEFAULT) {
                    isSelected = data.getIsChecked();
                }
            }
        }
        sIsDefaultMethodSelected = isSelected;
    }

    /**
     * Points the input method clearing items at the input method they act on.
     *
     * @param context the context
     * @param items the repair items
     */
    public static void initInputMethodRepairData(Context context, List<RemoteRepairData> items) {
        if (context == null || items == null) {
            return;
        }
        // The target is looked up once. When it is empty, the clearing items keep their existing
        // associated items.
        Optional<String> target = getTargetPackage(context);
        for (RemoteRepairData data : items) {
            if (data != null && data.getType() == RemoteRepairData.TYPE_REPAIR_INPUT_METHOD_CLEAR) {
                // This replaces any earlier associated items with the single package.
                target.ifPresent(packageName -> data.setAssociatedItems(Collections.singletonList(packageName)));
            }
        }
    }

    /**
     * The package the input method repairs act on: the system default input method when the
     * default item is checked, else the current one.
     *
     * @param context the context
     * @return the package, empty when none
     */
    public static Optional<String> getTargetPackage(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        // The flag must already be set through initInputMethodFlag or setDefaultMethodSelected, or
        // the current method is used.
        if (sIsDefaultMethodSelected) {
            return getSystemInputMethod(context, false).map(InputMethodInfo::getPackageName);
        }
        String current = Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting holds a flattened component, "package/class". When it is unset or can't be
        // parsed, the result is empty.
        ComponentName component = current == null ? null : ComponentName.unflattenFromString(current);
        return component == null ? Optional.empty() : Optional.of(component.getPackageName());
    }

    /**
     * Switches to the secure input method of the system.
     *
     * @param context the context
     */
    public static void switchToSecureInputMethod(Context context) {
        getSystemInputMethod(context, true).ifPresent(info -> setInputMethod(context, info));
    }

    /**
     * Switches back to the system default input method.
     *
     * @param context the context
     */
    public static void setDefaultInputMethod(Context context) {
        getSystemInputMethod(context, false).ifPresent(info -> setInputMethod(context, info));
    }

    private static void setInputMethod(Context context, InputMethodInfo info) {
        Log.i(TAG, "set input method " + info.getId());
        // Writing this secure setting needs the WRITE_SECURE_SETTINGS permission.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
    }

    private static Optional<InputMethodInfo> getSystemInputMethod(Context context, boolean isSecure) {
        if (context == null) {
            return Optional.empty();
        }
        Object service = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!(service instanceof InputMethodManager)) {
            return Optional.empty();
        }
        InputMethodInfo found = null;
        // Only enabled input methods of system apps are considered.
        for (InputMethodInfo info : ((InputMethodManager) service).getEnabledInputMethodList()) {
            ApplicationInfo appInfo = info.getServiceInfo() == null ? null : info.getServiceInfo().applicationInfo;
            boolean isSystem = appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (!isSystem) {
                continue;
            }
            // A method counts as secure when its id contains "secure" in any case. Locale.ENGLISH
            // keeps the lowercasing independent of the device locale.
            boolean isSecureMethod = info.getId().toLowerCase(Locale.ENGLISH).contains(SECURE_NAME);
            if (isSecureMethod == isSecure) {
                return Optional.of(info);
            }
            // If no method of the wanted kind exists, the first system method of the other kind is
            // used instead. Example: with only a secure system method enabled, a request for the
            // default still gets the secure one.
            if (found == null) {
                found = info;
            }
        }
        return Optional.ofNullable(found);
    }
}
