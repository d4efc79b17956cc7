package com.huawei.hwdetectrepair.start;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.UserHandle;

import com.huawei.detectrepair.detectionengine.CallBack;
import com.huawei.detectrepair.detectionengine.DetectionSupportBinder;
import com.huawei.hwdetectrepair.IPrivilegeApiInterface;
import com.huawei.hwdetectrepair.service.PrivilegeApiService;
import com.huawei.hwdetectrepair.support.ManualDetectionManagerActivity;
import com.huawei.remoterepair.IRepairAidlInterface;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Host part: another app on the phone calling the app's exported entry points, as its own package and uid (with
 * its own certificate and the permissions it was granted), through the binder as another process does.
 * call:[PACKAGE[+PERMISSION...][#CERTIFICATE_HEX]/]SERVICE=ARGS, the app com.example.caller when none is named:
 * detect=ITEM,ITEM (DetectionSupportService.sendDiagnosisCmd, its CallBack's answer printed when it comes),
 * manual=ITEM (the same, then the caller opens ManualDetectionManagerActivity for the job),
 * repair=FAULT_ID:REPAIR_ID,...:UPLOAD_INFO:EXTRA_JSON (RepairService.repairItem),
 * privilege=METHOD[:ARG,...] (a call of PrivilegeApiService), provider=URI (a query of that content URI).
 * The system's part: it resolves the intent, refuses a service that is not exported or whose manifest permission
 * the caller lacks, and binds the app's service for the caller.
 */
public final class CallerApp {
    private static final String WORD = "call:";
    private static final String DEFAULT_PACKAGE = "com.example.caller";
    private static final String DETECT_ACTION = "com.huawei.hwdetectrepair.DetectSupportService";
    private static final String REPAIR_ACTION = "com.huawei.remoterepair.IRepairAidlInterface";
    private static final int DETECT = 2;
    private static final int FIRST_UID = 10100;
    /**
     * Package name to uid, filled once per package by install: the first package named gets 10100,
     * the next 10101, and so on. A package keeps that uid for the rest of the run.
     */
    private static final Map<String, Integer> UIDS = new HashMap<>();

    private final String mPackage;
    private final int mUid;

    private CallerApp(String name) {
        mPackage = name;
        // Only install creates a CallerApp, and it registers the name first; for a name missing
        // from UIDS, unboxing the null would throw.
        mUid = UIDS.get(name);
    }

    /**
     * Whether the step is a call of another app.
     *
     * @param step the step
     * @return true for call:
     */
    public static boolean isCall(String step) {
        return step.startsWith(WORD);
    }

    /**
     * Runs a call step: installs the calling app on first use, binds the service and prints what comes back.
     *
     * @param step the step
     * @throws Exception when the call fails in the host
     */
    public static void call(String step) throws Exception {
        String spec = step.substring(WORD.length());
        int slash = spec.indexOf('/');
        int equals = spec.indexOf('=');
        boolean isNamed = slash > 0 && slash < equals;
        CallerApp caller = install(isNamed ? spec.substring(0, slash) : DEFAULT_PACKAGE);
        // The limit of 2 keeps any further '=' inside ARGS.
        String[] job = spec.substring(isNamed ? slash + 1 : 0).split("=", 2);
        String args = job.length > 1 ? job[1] : "";
        System.out.println("caller " + caller.mPackage + ": " + job[0] + " " + args);
        switch (job[0]) {
            case "detect":
            case "manual":
                caller.detect(args, "manual".equals(job[0]));
                break;
            case "repair":
                // The limit of 4 keeps colons inside EXTRA_JSON. Fewer than four parts ends in an
                // ArrayIndexOutOfBoundsException inside repair.
                caller.repair(args.split(":", 4));
                break;
            case "privilege":
                caller.privilege(args);
                break;
            case "provider":
                caller.query(Uri.parse(args));
                break;
            default:
                throw new IllegalArgumentException("unknown call " + job[0]);
        }
    }

    /** The calling app PACKAGE[+PERMISSION...][#CERTIFICATE_HEX], installed with a uid of its own on first use. */
    private static CallerApp install(String identity) {
        // For example, "com.a+android.permission.CAMERA#abcd" gives the package com.a, one
        // requested permission and the certificate hex abcd.
        String[] cert = identity.split("#", 2);
        String[] names = cert[0].split("\\+");
        // Permissions and certificate are read only on a package's first call. A later call naming
        // the same package with other suffixes still gets the first setup.
        if (!UIDS.containsKey(names[0])) {
            // This is read before the put, so the uid is 10100 plus the number of packages
            // installed so far.
            int uid = FIRST_UID + UIDS.size();
            UIDS.put(names[0], uid);
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo info = new PackageInfo();
            info.packageName = names[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = names[0];
            info.applicationInfo.uid = uid;
            info.signingInfo = ReflectionHelpers.callConstructor(SigningInfo.class);
            // its own certificate: the bytes given, else its own (bytes of its name)
            Shadows.shadowOf(info.signingInfo).setSignatures(new Signature[] {cert.length > 1 ? new Signature(cert[1])
                    : new Signature(names[0].getBytes(StandardCharsets.UTF_8))});
            info.requestedPermissions = Arrays.copyOfRange(names, 1, names.length);
            Shadows.shadowOf(app.getPackageManager()).installPackage(info);
            // Mapping the uid back to the package lets the app's checks by calling uid find the
            // caller's name and packages.
            Shadows.shadowOf(app.getPackageManager()).setNameForUid(uid, names[0]);
            Shadows.shadowOf(app.getPackageManager()).setPackagesForUid(uid, names[0]);
            // The grant uses the uid as pid too, matching identity() and the checkPermission call
            // in bind.
            Shadows.shadowOf(app).grantPermissions(uid, uid, info.requestedPermissions);
        }
        return new CallerApp(names[0]);
    }

    /**
     * A null binding, or a service refused by bind, ends the step with nothing sent.
     */
    private void detect(String items, boolean isManual) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DetectionSupportBinder service = DetectionSupportBinder.Stub.asInterface(
                bind(new Intent(DETECT_ACTION).setPackage(app.getPackageName())));
        if (service == null) {
            return;
        }
        CallBack callBack = new CallBack.Stub() {
            @Override
            public void onComplete(String json) {
                System.out.println("caller " + mPackage + ": onComplete " + json);
            }
        };
        // the callback lives in the caller's process: the app reaches it through the binder as well
        String answer = service.sendDiagnosisCmd(DETECT, Arrays.asList(items.split(",")),
                CallBack.Stub.asInterface(new Remote(callBack, android.os.Process.myUid())), "");
        System.out.println("caller " + mPackage + ": sendDiagnosisCmd -> " + answer);
        // The answer must be a JSON object, or the constructor throws. A missing jobId gives "",
        // and then no activity is started.
        String jobId = new JSONObject(answer).optString("jobId");
        if (isManual && !jobId.isEmpty()) {
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            app.startActivity(new Intent().setComponent(new ComponentName(app, ManualDetectionManagerActivity.class))
                    .putExtra("jobId", jobId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private void repair(String[] args) throws RemoteException {
        Application app = RuntimeEnvironment.getApplication();
        IRepairAidlInterface service = IRepairAidlInterface.Stub.asInterface(
                bind(new Intent(REPAIR_ACTION).setPackage(app.getPackageName())));
        if (service != null) {
            boolean isDone = service.repairItem(args[0], Arrays.asList(args[1].split(",")), args[2], args[3]);
            System.out.println("caller " + mPackage + ": repairItem -> " + isDone);
        }
    }

    private void privilege(String call) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IPrivilegeApiInterface service = IPrivilegeApiInterface.Stub.asInterface(
                bind(new Intent().setComponent(new ComponentName(app, PrivilegeApiService.class))));
        if (service == null) {
            return;
        }
        String[] words = call.split(":", 2);
        String[] values = words.length > 1 ? words[1].split(",") : new String[0];
        // The first public method with that name and that number of arguments is called; the order
        // of getMethods is unspecified, so overloads of the same arity are ambiguous.
        for (Method method : IPrivilegeApiInterface.class.getMethods()) {
            if (method.getName().equals(words[0]) && method.getParameterCount() == values.length) {
                Object[] args = new Object[values.length];
                for (int i = 0; i < values.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    // Only boolean and int parameters are converted; every other parameter is
                    // passed the string as typed.
                    args[i] = type == boolean.class ? (Object) Boolean.parseBoolean(values[i])
                            : type == int.class ? (Object) Integer.parseInt(values[i]) : values[i];
                }
                try {
                    System.out.println("caller " + mPackage + ": " + words[0] + " -> " + method.invoke(service, args));
                } catch (InvocationTargetException e) {
                    System.out.println("caller " + mPackage + ": " + words[0] + " refused: " + e.getCause());
                }
                return;
            }
        }
        throw new IllegalArgumentException("no such call " + call);
    }

    private void query(Uri uri) {
        // The query runs as the caller, so the provider's calling-uid checks see the caller's uid.
        // The previous identity comes back even if the query throws.
        ShadowBinder.CallingIdentity before = ShadowBinder.setCallingIdentityForCurrentThread(identity(mUid));
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, null, null, null)) {
            System.out.println("caller " + mPackage + ": query " + uri + " -> "
                    + (cursor == null ? "null" : cursor.getCount() + " rows"));
        } finally {
            ShadowBinder.setCallingIdentityForCurrentThread(before);
        }
    }

    /**
     * As the system binds the app's service for the caller: resolved, refused when not exported or when the caller
     * lacks its permission, else bound (onBind runs for the binding caller); the caller sees a remote binder.
     */
    private IBinder bind(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        ServiceInfo service = info == null ? null : info.serviceInfo;
        // The system never binds another app to a service that is not exported, whatever
        // permissions the caller holds.
        if (service == null || !service.exported) {
            System.out.println("caller " + mPackage + ": no service for " + intent);
            return null;
        }
        // A service without a manifest permission is open to every caller.
        if (service.permission != null && app.checkPermission(service.permission, mUid, mUid)
                != PackageManager.PERMISSION_GRANTED) {
            System.out.println("caller " + mPackage + ": bind refused: SecurityException: not allowed to bind to "
                    + service.name + " without permission " + service.permission);
            return null;
        }
        ServiceController<? extends Service> controller = AppStart.HostServices.service(intent);
        // onBind runs under the caller's identity, so Binder.getCallingUid there sees the caller
        // and not the host.
        ShadowBinder.CallingIdentity before = ShadowBinder.setCallingIdentityForCurrentThread(identity(mUid));
        IBinder binder;
        try {
            binder = controller.get().onBind(intent);
        } finally {
            ShadowBinder.setCallingIdentityForCurrentThread(before);
        }
        System.out.println("caller " + mPackage + ": bound " + service.name + (binder == null ? ": null binding" : ""));
        // The wrapping makes the asInterface of the caller's stub build a proxy, so every call is
        // a transaction stamped with the caller's uid.
        return binder == null ? null : new Remote(binder, mUid);
    }

    private static ShadowBinder.CallingIdentity identity(int uid) {
        // The pid is set equal to the uid, the pair the grant and the permission check use.
        return ShadowBinder.CallingIdentity.newBuilder().setUid(uid).setPid(uid)
                .setUserHandle(UserHandle.getUserHandleForUid(uid)).build();
    }

    /**
     * A binder of another process as a caller holds it: no local interface, each call a transaction that the
     * other side sees coming from the calling uid.
     */
    public static final class Remote extends Binder {
        private final IBinder mTarget;
        private final int mCallingUid;

        Remote(IInterface target, int callingUid) {
            this(target.asBinder(), callingUid);
        }

        /**
         * A binder of another process for the target, its calls coming from the calling uid.
         *
         * @param target the binder called
         * @param callingUid the uid the calls come from
         */
        public Remote(IBinder target, int callingUid) {
            mTarget = target;
            mCallingUid = callingUid;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returning null stops Stub.asInterface from handing back the local object, so calls
            // always go through transact and onTransact here.
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The target sees this uid for the length of this one transaction. The outer identity
            // is restored even when the call throws.
            ShadowBinder.CallingIdentity before = ShadowBinder.setCallingIdentityForCurrentThread(identity(mCallingUid));
            try {
                return mTarget.transact(code, data, reply, flags);
            } finally {
                ShadowBinder.setCallingIdentityForCurrentThread(before);
            }
        }
    }
}
