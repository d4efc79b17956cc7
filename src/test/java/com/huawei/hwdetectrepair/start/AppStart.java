/*
 * Drives the app inside Robolectric from a command line: main packs the arguments into a system
 * property, runs Session as a JUnit test, and exits with its outcome. Session reads the arguments
 * in one pass with a shared index: leading setup arguments configure the host objects and the
 * starting intent, and the rest are steps, each followed by settle, a real sleep, another settle
 * and a screen print. Session keeps its own stack of activity controllers, pairing each with the
 * start request that opened it so results go back on close. HostServices, registered as a context
 * shadow, gives every bind, start and job of an app service one shared controller per component.
 */
package com.huawei.hwdetectrepair.start;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.IHiview;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Gravity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import com.huawei.hms.hmsscankit.RemoteView;

import server.BackendServer;
import server.HiviewLogService;
import server.PcTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the app in Robolectric as its host, doing the host's part only.
 * Arguments: [activity:CLASS | broadcast:ACTION | service:CLASS] [extra:KEY=VALUE | extra:KEY=int:NUMBER ...]
 * [data:URI] then steps (tap:ID_NAME, tap:"TEXT", tap:ID_NAME@TEXT: the view of that id in the row showing TEXT,
 * type:ID_NAME=TEXT, grant or deny the screen's permission request,
 * back, wait, menu: the options menu as the menu key opens it, whose item the next tap picks; slide,
 * swipe:left|right and key:NAME, the finger and keys of HostFinger). A tap reaches only a view the user sees that is
 * enabled. No component: the manifest's launcher.
 * As the host, it runs the backend and hiview stand-ins (task:CODE=JSON gives the backend a task), lets time pass
 * in wait, opens the screens the app starts (resolved as the system does) and hands their results back, and runs
 * the app's own services: started, bound for each intent, and scheduled as jobs.
 * Its radios (HostRadio) put in range the Wi-Fi networks wifi:SSID,SSID names, and make the device a dual-SIM
 * phone with a mobile network and the SIM state sim:absent|pin|ready names; HostPower gives the phone the power
 * statistics power:PACKAGE=PERCENT:MINUTES,... names.
 * HostCamera gives the phone a rear and a front camera that see what qr:/qrimage: holds up (a plain scene before).
 * CallerApp plays another app calling the app's exported services (call:...).
 * After each step it prints the screen's visible texts and writes target/start/stepN.png.
 */
public class AppStart {
    /**
     * Arguments are joined with newlines under this key and split on newlines again by
     * Session.run, so each argument comes back as one line.
     */
    static final String ARGS = "start.args";

    /** A wait lets this many ticks of time pass. */
    private static final int WAIT_TICKS = 20;

    /**
     * Main-looper time one tick advances; a wait of WAIT_TICKS ticks moves the clock 20 × 100 =
     * 2000 ms, besides a real 100 ms sleep per tick.
     */
    private static final long TICK_MILLIS = 100;

    /**
     * Upper bound on settle's rounds, so an app that keeps starting or finishing screens cannot
     * keep it looping; each round does one close, one service start or stop, or one batch of
     * screen starts.
     */
    private static final int SETTLE_ROUNDS = 20;

    /** The alpha of an opaque colour; a dialog's dim amount is a fraction of it. */
    private static final int OPAQUE = 255;

    /**
     * Prefix in an extra's value that makes it an int: extra:count=int:3 puts the int 3, while
     * extra:count=3 puts the string "3".
     */
    private static final String INT_EXTRA = "int:";

    /**
     * Setup argument whose rest is turned into a boolean for ServiceAppHost.install: "on" gives
     * true, anything else false.
     */
    private static final String SERVICE_APP = "serviceapp:";

    /**
     * Step prefix offered to the radio during the steps; a step the radio does not take goes on to
     * the other handlers.
     */
    private static final String WIFI_JOIN = "wifijoin:";

    /**
     * Step prefix whose rest is text encoded into a QR picture for the camera.
     */
    private static final String QR_TEXT = "qr:";

    /**
     * Step prefix whose rest is the path of a picture file held up to the camera.
     */
    private static final String QR_IMAGE = "qrimage:";

    /**
     * Step prefix of pc:PIN or pc:PIN:A,B; the part after the second colon is split on commas into
     * the tool's config, else PcTool.CONFIG is used.
     */
    private static final String PC_TOOL = "pc:";

    /**
     * Separator of ID_NAME@TEXT; find treats it so only when it is past index 0, so a target
     * starting with @ is looked up as a plain id name.
     */
    private static final char IN_ROW = '@';

    /** The PIN the phone shows, read off its screen as the user would. */
    private static final String PIN_SHOWN = "shown";

    /** How long the user takes at most to read the PIN and the PC tool to finish, in ticks. */
    private static final int PC_TICKS = 1200;

    /**
     * Starts the app with the given arguments.
     *
     * @param args component, extras and steps
     */
    public static void main(String[] args) {
        // a system property: the session runs in Robolectric's own class loader, which sees no static of this one
        System.setProperty(ARGS, String.join("\n", args));
        // a new phone: its device folders empty, no log history of an earlier run; none left behind at the end
        HostFolders.fresh();
        // Session reads its arguments back from the system property set above, since it runs in
        // its own class loader.
        Result result = JUnitCore.runClasses(Session.class);
        // Runs even when the session failed, because runClasses collects failures in the result
        // instead of throwing them.
        HostFolders.clean();
        // Each failure's stack trace is printed before exiting.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exit status 0 only when every test passed; System.exit also ends the JVM with any
        // threads the session left running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The system's side of the app's own services: one instance per component, bound for each intent as it is
     * bound, started by the session.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class HostServices extends ShadowContextImpl {
        /**
         * One controller per service component, shared between binds, starts and jobs; entries
         * leave only through stop, and being static they last for the whole JVM.
         */
        private static final Map<ComponentName, ServiceController<? extends Service>> SERVICES = new HashMap<>();
        /**
         * onBind results keyed by intent filter equality (action, data, type, component,
         * categories, not extras), so a second bind with an equal intent reuses the binder without
         * calling onBind again.
         */
        private static final Map<Intent.FilterComparison, IBinder> BINDERS = new HashMap<>();
        /**
         * Connections this shadow handled, so unbindService knows which ones not to pass to the
         * default implementation.
         */
        private static final Set<ServiceConnection> CONNECTIONS = new HashSet<>();

        /** The app's service the intent names or resolves to; null when not the app's. */
        private static ComponentName component(Intent intent) {
            Application app = RuntimeEnvironment.getApplication();
            // Resolves through the package manager even when the intent names a component, and
            // rejects services of other packages, so an intent to another app yields null.
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
                return null;
            }
            // The name pairs the app's package with the resolved class name.
            return new ComponentName(app, info.serviceInfo.name);
        }

        /** The app's service the intent names or resolves to, created on first use; null when not the app's. */
        static ServiceController<? extends Service> service(Intent intent) {
            ComponentName name = component(intent);
            if (name == null) {
                return null;
            }
            // Created lazily once per component: the controller gets a copy of the first intent
            // set to the resolved component, and create runs onCreate right away.
            if (!SERVICES.containsKey(name)) {
                try {
                    SERVICES.put(name, Robolectric.buildService(Class.forName(name.getClassName())
                            .asSubclass(Service.class), new Intent(intent).setComponent(name)).create());
                } catch (ClassNotFoundException e) {
                    // A class that cannot be loaded counts as not the app's service; nothing is
                    // cached, so the next call tries again.
                    return null;
                }
            }
            return SERVICES.get(name);
        }

        /** Destroys the app's service the intent names, as the system does on stopService. */
        static void stop(Intent intent) {
            // SERVICES never holds a null key, so a stop for another app's intent removes nothing
            // and does nothing.
            ServiceController<? extends Service> service = SERVICES.remove(component(intent));
            if (service != null) {
                service.destroy();
            }
        }

        /**
         * Binds to another package's service go to the default shadow; binds to the app's own
         * services always report success here, and the connection is called back later.
         */
        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            Application app = RuntimeEnvironment.getApplication();
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
                return super.bindService(intent, connection, flags);
            }
            // Recorded so that unbindService swallows the matching unbind instead of handing it to
            // the default shadow.
            CONNECTIONS.add(connection);
            // the system creates and binds the service later on the main thread, after the caller's own step
            // (creating it here would run the caller's pending messages in the middle of its onCreate)
            new Handler(Looper.getMainLooper()).post(() -> {
                ServiceController<? extends Service> service = service(intent);
                if (service == null) {
                    return;
                }
                // onBind runs once per distinct intent; equal intents share its binder.
                IBinder binder = BINDERS.computeIfAbsent(new Intent.FilterComparison(intent),
                        key -> service.get().onBind(intent));
                ComponentName name = new ComponentName(service.get(), service.get().getClass());
                // A null binder is reported through onNullBinding, as the platform does for a
                // service that returns none.
                if (binder == null) {
                    connection.onNullBinding(name);
                } else {
                    connection.onServiceConnected(name, binder);
                }
            });
            return true;
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
            // Unbinding neither calls onUnbind nor destroys the service; it only forgets the
            // connection, and a connection this shadow never saw goes to the default
            // implementation.
            if (!CONNECTIONS.remove(connection)) {
                super.unbindService(connection);
            }
        }
    }

    /**
     * The Robolectric session that hosts the app.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp", shadows = {HostServices.class, HostRadio.PhoneConnectivity.class,
        HostPower.Processes.class, HostAudio.Speaker.class, HostCamera.Stream.class, HostCamera.Buffers.class,
        HostCamera.Screen.class})
    public static class Session {
        // Controllers of the open screens; the head of the deque is the top screen, used by push,
        // pop and peek.
        private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
        // The start request each open screen came from, which close uses to send a result to the
        // screen below when the request asked for one.
        private final Map<Activity, ShadowActivity.IntentForResult> mStarts = new HashMap<>();
        // Ids of periodic jobs already run, so each periodic job runs once per session.
        private final Set<Integer> mPeriodicJobs = new HashSet<>();
        // Decides whether a pending job is due; runJobs asks it before anything else.
        private final HostJobs mJobs = new HostJobs();
        // Number of the next screenshot; show uses and increments it, so step0.png is the start
        // screen.
        private int mStep;
        // Start ids passed to onStartCommand, counting from 1 across all services.
        private int mStartId;
        private HostRadio mRadio;
        private HostPicker mPicker;
        /** The options menu the menu key opened; it closes at the next step. */
        private Menu mMenu;
        // Carries the typed PIN from the session thread to the PC tool's thread, where typedPin
        // waits on it.
        private final BlockingQueue<String> mTypedPins = new LinkedBlockingQueue<>();
        // Null until a pc: step; awaitPcTool then lets time pass while it runs.
        private Thread mPcTool;

        /**
         * Runs the component and the steps.
         *
         * @throws Exception when a step fails
         */
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // An empty property means no arguments; splitting an empty string would give one empty
            // argument instead.
            String[] sArgs = System.getProperty(ARGS, "").isEmpty() ? new String[0] : System.getProperty(ARGS).split("\n");
            Intent intent = new Intent();
            // Default start is the manifest's launcher activity; activity:, service: or broadcast:
            // replace kind and name.
            String kind = "launcher";
            String name = null;
            // Shared by both loops: the first argument no setup handler takes ends setup and is
            // the first step.
            int index = 0;
            // Started before any app code runs, so the app's first requests already reach it.
            BackendServer server = backend();
            // The hiview service is registered under its service manager name before the app
            // starts.
            ShadowServiceManager.addBinderService(HiviewLogService.SERVICE_NAME, IHiview.class, new HiviewLogService());
            mRadio = new HostRadio(app);
            mPicker = new HostPicker(app);
            LogAgentHost.install(app);
            // the device's external storage is mounted, as on a phone
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            HostAudio.install();
            HostCamera.install(app);
            for (; index < sArgs.length; index++) {
                String arg = sArgs[index];
                // Radio, power and device arguments are tried first, in this order; the first that
                // takes the argument consumes it.
                if (mRadio.take(arg) || HostPower.take(app, arg) || HostDevices.take(arg)) {
                    continue;
                } else if (arg.startsWith("task:")) {
                    // Split on the first = only, so the JSON may itself contain =; a task without
                    // = fails on pair[1].
                    String[] pair = arg.substring(5).split("=", 2);
                    server.addTask(pair[0], new JSONObject(pair[1]));
                } else if (arg.startsWith("activity:") || arg.startsWith("service:") || arg.startsWith("broadcast:")) {
                    // activity:com.x.Main gives kind activity and name com.x.Main; only the first
                    // colon separates them.
                    kind = arg.substring(0, arg.indexOf(':'));
                    name = arg.substring(arg.indexOf(':') + 1);
                } else if (arg.startsWith("extra:")) {
                    String[] pair = arg.substring(6).split("=", 2);
                    // extra:KEY with no = puts an empty string.
                    String value = pair.length > 1 ? pair[1] : "";
                    if (value.startsWith(INT_EXTRA)) {
                        // A value after int: that is not a number throws NumberFormatException and
                        // ends the session.
                        intent.putExtra(pair[0], Integer.parseInt(value.substring(INT_EXTRA.length())));
                    } else {
                        intent.putExtra(pair[0], value);
                    }
                } else if (arg.startsWith("data:")) {
                    intent.setData(Uri.parse(arg.substring(5)));
                } else if (arg.startsWith(SERVICE_APP)) {
                    ServiceAppHost.install(app, "on".equals(arg.substring(SERVICE_APP.length())));
                } else {
                    // The first argument no setup branch knows ends setup; index then points at it
                    // for the step loop.
                    break;
                }
            }
            if ("broadcast".equals(kind)) {
                // The broadcast is limited to the app's own package.
                intent.setAction(name).setPackage(app.getPackageName());
                app.sendBroadcast(intent);
                System.out.println("broadcast sent: " + name);
            } else if ("service".equals(kind)) {
                // The name must be a full class name; the start is only recorded here, and settle
                // runs the service.
                app.startService(intent.setComponent(new ComponentName(app, name)));
                System.out.println("service started: " + name);
            } else if (name == null && index < sArgs.length && CallerApp.isCall(sArgs[index])) {
                System.out.println("another app is in front");
            } else {
                if (name == null) {
                    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            .setPackage(app.getPackageName());
                    List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
                    // The first launcher activity found is used; an app with none throws here.
                    name = found.get(0).activityInfo.name;
                    intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                }
                // The start is only recorded; settle's first round opens it through open like any
                // other started screen.
                app.startActivity(intent.setComponent(new ComponentName(app, name))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            settle();
            // Printed and captured as step 0, before any step runs.
            show("start");
            for (; index < sArgs.length; index++) {
                step(sArgs[index]);
                // a user's step takes a moment: what the app's threads start from it is seen before the next
                settle();
                // A real sleep lets the app's background threads run; the second settle picks up
                // what they posted to the main thread.
                sleep();
                settle();
                show(sArgs[index]);
            }
            // The session waits for a PC tool still running, then a last idle drains the main
            // thread's pending messages.
            awaitPcTool();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        /**
         * The backend stand-in that the app's requests reach and that holds the tasks of task:CODE=JSON.
         *
         * @return the backend stand-in
         * @throws IOException when its port cannot be had
         */
        protected BackendServer backend() throws IOException {
            // Protected so a subclass of Session can supply another backend; starting it takes a
            // port and can throw IOException.
            return BackendServer.start();
        }

        /** Opens the app's screen the intent names or resolves to, over the current one, as the system does. */
        private void open(ShadowActivity.IntentForResult start) throws ClassNotFoundException {
            // Resolved the same way the system resolves a start, including the app's own intent
            // filters.
            Application app = RuntimeEnvironment.getApplication();
            ResolveInfo info = app.getPackageManager().resolveActivity(start.intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                // A start that resolves to no screen of the app is offered to the picker first;
                // when it declines, the start is dropped with a message. The top may be null here
                // when no screen is open.
                if (mPicker.ask(mStack.peek(), start)) {
                    return;
                }
                System.out.println("no screen of the app for " + start.intent);
                return;
            }
            // An activity alias resolves to its target activity, which is the class that gets
            // built.
            String name = info.activityInfo.targetActivity == null
                    ? info.activityInfo.name : info.activityInfo.targetActivity;
            if (!mStack.isEmpty()) {
                // The current top is paused and stopped before the new screen's setup runs create,
                // start and resume.
                mStack.peek().pause().stop();
            }
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(name).asSubclass(Activity.class), start.intent).setup();
            mStack.push(screen);
            // Kept so close can route this screen's result back; a negative requestCode means no
            // result was asked for.
            mStarts.put(screen.get(), start);
        }

        /** Closes the finishing top screen; the screen below gets its result, when asked for, and comes back. */
        private void close() {
            ActivityController<? extends Activity> top = mStack.pop();
            // the system takes the result the screen had when it finished, before it pauses
            ShadowActivity done = Shadows.shadowOf(top.get());
            int resultCode = done.getResultCode();
            Intent resultData = done.getResultIntent();
            // Paused only after the result was read above.
            top.pause();
            ShadowActivity.IntentForResult start = mStarts.remove(top.get());
            if (!mStack.isEmpty()) {
                // Only a start with requestCode >= 0 delivers a result, and it goes to the new
                // top, the screen under the closed one.
                if (start != null && start.requestCode >= 0) {
                    Shadows.shadowOf(current()).receiveResult(start.intent, resultCode, resultData);
                }
                // The uncovered screen is restarted and resumed before the closed one is stopped
                // and destroyed.
                mStack.peek().restart().resume();
            }
            top.stop().destroy();
        }

        private Activity current() {
            return mStack.isEmpty() ? null : mStack.peek().get();
        }

        // Handlers are tried in a fixed order and the first that takes the step ends it: Wi-Fi
        // join, camera, fold, PC tool, picker, wait, another app's call; only after these is a
        // screen required, and then the open menu, the finger and keys, and the plain steps.
        private void step(String step) throws Exception {
            if (step.startsWith(WIFI_JOIN) && mRadio.take(step)) {
                // the phone joins that Wi-Fi network at this point of the run
                return;
            }
            if (step.startsWith(QR_TEXT) || step.startsWith(QR_IMAGE)) {
                showToCamera(step);
                return;
            }
            if (HostFold.take(step, mStack, mStarts)) {
                return;
            }
            if (step.startsWith(PC_TOOL)) {
                String[] words = step.substring(PC_TOOL.length()).split(":", 2);
                runPcTool(words[0], words.length > 1 ? PcTool.config(words[1].split(",")) : PcTool.CONFIG);
                return;
            }
            if (mPicker.step(step)) {
                return;
            }
            if ("wait".equals(step)) {
                // Each tick settles, runs due jobs, sleeps 100 ms of real time and advances the
                // main looper 100 ms, so a wait moves its clock 2 s in 20 ticks.
                for (int i = 0; i < WAIT_TICKS; i++) {
                    settle();
                    // Jobs run only here, so scheduled jobs run only during a wait step.
                    runJobs();
                    sleep();
                    Shadows.shadowOf(Looper.getMainLooper()).idleFor(TICK_MILLIS, TimeUnit.MILLISECONDS);
                }
                return;
            }
            if (CallerApp.isCall(step)) {
                CallerApp.call(step);
                return;
            }
            Activity activity = current();
            if (activity == null) {
                throw new IllegalStateException("no screen for step " + step);
            }
            // The menu is cleared before the step, so an open menu lasts exactly one step whether
            // or not that step taps it.
            Menu menu = mMenu;
            mMenu = null;
            // A tap that matches no item of the open menu goes on as a normal tap on the screen.
            if (menu != null && step.startsWith("tap:") && tapMenuItem(activity, menu, step.substring(4))) {
                return;
            }
            // A screen exists here, so windows() holds at least its window; with a dialog showing,
            // the finger gets the dialog's window instead.
            if (HostFinger.take(step, windows().get(0))) {
                return;
            }
            if ("menu".equals(step)) {
                // as the window does for the menu key: it builds the options panel's menu and shows it
                Menu options = new com.android.internal.view.menu.MenuBuilder(activity);
                // The menu is kept only when both create and prepare return true, which is when
                // the panel would show.
                if (activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options)
                        && activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, options)) {
                    mMenu = options;
                }
            } else if ("back".equals(step)) {
                // Down then up: an activity starts tracking back on the key-down and acts on the
                // key-up, so both events are needed.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if ("grant".equals(step) || "deny".equals(step)) {
                answerPermissions(activity, "grant".equals(step));
            } else if (step.startsWith("tap:")) {
                tap(step.substring(4));
            } else if (step.startsWith("type:")) {
                // Split on the first = so the text may contain =; the text is set directly, with
                // no key events, and the view must be a TextView.
                String[] pair = step.substring(5).split("=", 2);
                ((TextView) find(pair[0])).setText(pair[1]);
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
        }

        /** Taps the open menu's visible item with that title ("TEXT") or id name, as the user would. */
        private boolean tapMenuItem(Activity activity, Menu menu, String target) {
            // A target in quotes is matched against the title with its quotes removed; otherwise
            // it is looked up as an id name in the activity's package.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // replace removes every quote, not just the outer pair.
                boolean isTitle = target.startsWith("\"") && item.getTitle() != null
                        && target.replace("\"", "").contentEquals(item.getTitle());
                boolean isId = item.getItemId() == activity.getResources().getIdentifier(target, "id",
                        activity.getPackageName());
                // Items are tried in menu order and the first visible match is selected through
                // onMenuItemSelected, which for the options panel calls onOptionsItemSelected.
                if (item.isVisible() && (isTitle || isId)) {
                    activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                    return true;
                }
            }
            return false;
        }

        /**
         * Taps the view as a touch would: its first clickable parent takes it, or the list it is a row of. Only a view
         * the user sees and that is enabled takes a tap.
         */
        protected void tap(String target) {
            // The dialog's window is searched before the screen's, and only views the user sees
            // are returned.
            View view = find(target);
            if (view == null || !view.isEnabled()) {
                throw new IllegalArgumentException("no view " + target);
            }
            // Only the first link in the text is followed, wherever it sits in the text.
            if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
                // a touch on a text with a link follows the link
                CharSequence text = ((TextView) view).getText();
                ClickableSpan[] links = ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class);
                if (links.length > 0) {
                    links[0].onClick(view);
                    return;
                }
            }
            view = taker(view);
            // Checked again on the taker, because the found view can be enabled while the parent
            // that takes the touch is not.
            if (!view.isEnabled()) {
                throw new IllegalArgumentException("no view " + target + " (not enabled)");
            }
            // A non-clickable view directly inside a list is a row: the list's item click fires
            // with that row's position and id, as a touch would.
            if (!view.isClickable() && view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        }

        /** The view that takes a touch on the view: itself or its first clickable parent, or the list row it is in. */
        protected static View taker(View view) {
            View taker = view;
            // Climbs while the view is not clickable, its parent is not a list, and its parent is
            // a view, so it stops at the first clickable ancestor, at a list row, or at the root.
            while (!taker.isClickable() && !(taker.getParent() instanceof AdapterView)
                    && taker.getParent() instanceof View) {
                taker = (View) taker.getParent();
            }
            return taker;
        }

        /** Answers the screen's last runtime permission request as the user would in the system dialog. */
        private void answerPermissions(Activity activity, boolean isGranted) {
            // Only the last request is answered; earlier ones on the same screen get no answer.
            ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
            if (request == null) {
                throw new IllegalStateException("no permission request on " + activity.getClass().getName());
            }
            if (isGranted) {
                // Granting is recorded on the application so later permission checks see it; a
                // denial records nothing.
                Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            }
            // Every permission in the request gets the same answer, so a request for three
            // permissions gets three equal results.
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results,
                    isGranted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }

        /**
         * The dialog on screen: the last shown that still shows, of the top screen or of no screen; a screen opened
         * over another covers the dialogs of the one below.
         */
        private android.app.Dialog topDialog() {
            List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
            // Walks the shown dialogs newest first, so the last shown one that qualifies wins.
            for (int i = shown.size() - 1; i >= 0; i--) {
                android.app.Dialog dialog = shown.get(i);
                android.content.Context owner = dialog.getContext();
                // Unwraps wrapper contexts, such as a dialog's theme wrapper, until an Activity or
                // a non-wrapper is reached.
                while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
                    owner = ((android.content.ContextWrapper) owner).getBaseContext();
                }
                // A dialog owned by no activity counts on any screen; one owned by a screen under
                // the top is skipped.
                if (dialog.isShowing() && (!(owner instanceof Activity) || owner == current())) {
                    return dialog;
                }
            }
            return null;
        }

        /** The windows on screen, the top one first: a showing dialog, then the screen. */
        private List<View> windows() {
            // Top first: the dialog's window, then the screen's, so the finger and find try the
            // dialog first.
            List<View> windows = new java.util.ArrayList<>();
            android.app.Dialog dialog = topDialog();
            if (dialog != null) {
                windows.add(dialog.getWindow().getDecorView());
            }
            if (current() != null) {
                windows.add(current().getWindow().getDecorView());
            }
            return windows;
        }

        protected View find(String target) {
            // The first window that holds a match wins, so a dialog's view is chosen over the
            // screen's view with the same id or text.
            for (View root : windows()) {
                View found = find(root, target);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        private View find(View root, String target) {
            // A quoted target must equal the whole text the view shows, with all quotes removed.
            if (target.startsWith("\"")) {
                return findText(root, target.replace("\"", ""));
            }
            int at = target.indexOf(IN_ROW);
            if (at > 0) {
                // ID_NAME@TEXT: the view of that id nearest the text, as in the list row that shows it
                View text = findText(root, target.substring(at + 1));
                // Climbs from the text through its parents, searching each one's subtree for the
                // id; the nearest ancestor that holds it wins, so delete@Alice picks the delete
                // button in Alice's row, not another row's. When the text is not found the loop
                // does not run.
                for (View row = text; row != null;
                        row = row.getParent() instanceof View ? (View) row.getParent() : null) {
                    // The part before @ is looked up the same way, so it can itself be a quoted
                    // text or an id name.
                    View found = find(row, target.substring(0, at));
                    if (found != null) {
                        return found;
                    }
                }
                return null;
            }
            // The id is looked up in the app's package first, then among the platform's ids, so
            // button1 also finds android:id/button1 of a dialog's buttons.
            for (String pkg : new String[] {root.getContext().getPackageName(), "android"}) {
                int id = root.getResources().getIdentifier(target, "id", pkg);
                // of several views with the id, the shown one
                View found = id == 0 ? null : findSeen(root, view -> view.getId() == id);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        /** The first view in the tree that the user sees and that matches; null when none shows. */
        private static View findSeen(View view, java.util.function.Predicate<View> match) {
            // Depth first, parent before children; a match the user does not see still lets its
            // children be searched.
            if (match.test(view) && isSeen(view)) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = findSeen(group.getChildAt(i), match);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /** Whether the user sees the view: shown, and some of it inside its window and its parents' bounds. */
        private static boolean isSeen(View view) {
            // getGlobalVisibleRect returns false when the view is wholly clipped by its parents or
            // window, so a view scrolled out of its list or with no size is not seen.
            return view.isShown() && view.getGlobalVisibleRect(new Rect());
        }

        private View findText(View view, String text) {
            // The text must equal the whole shown text; a part of it does not match.
            return findSeen(view, seen -> seen instanceof TextView && text.contentEquals(((TextView) seen).getText()));
        }

        /**
         * Runs the main looper and does what the system does with what the app asked for: runs started services,
         * closes finishing screens and opens started ones (from screens, services or the application).
         */
        private void settle() {
            ShadowApplication host = Shadows.shadowOf(RuntimeEnvironment.getApplication());
            // Each round first drains the main looper, then does at most one kind of work and
            // starts the next round; it returns only when a round finds nothing left, or after
            // SETTLE_ROUNDS rounds.
            for (int round = 0; round < SETTLE_ROUNDS; round++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                // When the radio served something, a new round lets the app's reaction run first.
                if (mRadio.serve()) {
                    continue;
                }
                if (current() != null && current().isFinishing()) {
                    close();
                    continue;
                }
                // screens that finished under the top one are destroyed where they are
                for (ActivityController<? extends Activity> screen : new ArrayList<>(mStack)) {
                    if (screen != mStack.peek() && screen.get().isFinishing()) {
                        mStack.remove(screen);
                        mStarts.remove(screen.get());
                        screen.destroy();
                    }
                }
                // Started services run one per round, each followed by a fresh idle.
                Intent service = host.getNextStartedService();
                if (service != null) {
                    runService(service);
                    continue;
                }
                // Stops go to HostServices, which destroys the shared controller.
                Intent stopped = host.getNextStoppedService();
                if (stopped != null) {
                    HostServices.stop(stopped);
                    continue;
                }
                // the list is last-in first-out: open the screens in the order they were started
                List<ShadowActivity.IntentForResult> started = new ArrayList<>();
                for (ShadowActivity.IntentForResult next = host.getNextStartedActivityForResult(); next != null;
                        next = host.getNextStartedActivityForResult()) {
                    // The matching entry of the plain started list is taken too, so both records
                    // of the start are consumed.
                    host.getNextStartedActivity();
                    // Inserting at the front reverses the popped order: popping B then A gives [A,
                    // B].
                    started.add(0, next);
                }
                if (started.isEmpty()) {
                    // once the screens are up, the system joins the Wi-Fi network the app asked for
                    String joined = WifiJoin.joinRequested(RuntimeEnvironment.getApplication());
                    if (joined == null) {
                        // Nothing left to do: no close, service, stop, screen start or Wi-Fi join.
                        return;
                    }
                    System.out.println("wifi joined: " + joined);
                    continue;
                }
                for (ShadowActivity.IntentForResult next : started) {
                    try {
                        // Each start opens over the previous one, so the last started ends on top;
                        // a screen that fails to build is reported and skipped instead of ending
                        // the session.
                        open(next);
                    } catch (ClassNotFoundException | RuntimeException e) {
                        System.out.println("could not open " + next.intent + ": " + e);
                    }
                }
            }
        }

        private void runService(Intent intent) {
            ServiceController<? extends Service> service = HostServices.service(intent);
            if (service == null) {
                System.out.println("no service of the app for " + intent);
                return;
            }
            try {
                // startCommand gets flags 0 and a start id one above the last; an exception from
                // the service is printed and the session goes on.
                service.withIntent(intent).startCommand(0, ++mStartId);
            } catch (RuntimeException e) {
                System.out.println("service failed: " + intent + ": " + e);
            }
        }

        /** Runs the jobs the app scheduled through the job service's binder, as the system does when they are due. */
        private void runJobs() throws RemoteException {
            Application app = RuntimeEnvironment.getApplication();
            JobScheduler scheduler = app.getSystemService(JobScheduler.class);
            for (JobInfo job : scheduler.getAllPendingJobs()) {
                // the system runs a job once its network is up and its minimum delay has passed (HostJobs)
                if (!mJobs.isDue(app, job)) {
                    continue;
                }
                // a periodic job runs once in a start; its next period is further away than a start runs
                if (job.isPeriodic() && !mPeriodicJobs.add(job.getId())) {
                    continue;
                }
                if (!job.isPeriodic()) {
                    // A one-off job is cancelled before it runs, so it leaves the pending list and
                    // runs once.
                    scheduler.cancel(job.getId());
                }
                Intent intent = new Intent().setComponent(job.getService());
                // The job's service is resolved like any app service and shares its controller
                // with starts and binds.
                ServiceController<? extends Service> service = HostServices.service(intent);
                if (service != null) {
                    System.out.println("job run: " + job.getService().getClassName());
                    // A job service's onBind returns the job binder, and startJob on it hands the
                    // job to the service's main thread, where onStartJob runs at the next idle.
                    IJobService.Stub.asInterface(service.get().onBind(intent)).startJob(new JobParameters(null, null,
                            job.getId(), job.getExtras(), job.getTransientExtras(), job.getClipData(),
                            job.getClipGrantFlags(), false, false, false, null, null, null));
                }
            }
        }

        /** Holds a QR code (a text encoded, or a picture file) in front of the camera. */
        private void showToCamera(String step) throws Exception {
            // qr: text is encoded into a QR picture, qrimage: reads the file; a null frame is
            // reported as no code.
            Bitmap frame = step.startsWith(QR_TEXT) ? CameraFrames.qrCode(step.substring(QR_TEXT.length()))
                    : CameraFrames.picture(new File(step.substring(QR_IMAGE.length())));
            // The held frame is what the camera shadows deliver from here on, until another is
            // held.
            HostCamera.hold(frame);
            // showFrame is tried only on a non-null frame, and its boolean result is printed.
            System.out.println("camera: " + (frame != null && RemoteView.showFrame(frame) ? "code reported" : "no code"));
        }

        /**
         * Runs the service-centre PC tool stand-in on its own thread: it connects to the phone; once the phone
         * shows its PIN the user types pin into the tool (shown: the PIN on the screen), and the tool runs the test
         * of the config.
         */
        private void runPcTool(String pin, String config) throws InterruptedException {
            File result = new File("target/start/pc_result.xml");
            // The folder is created before the tool thread starts writing its result.
            result.getParentFile().mkdirs();
            // Drops any PIN left from an earlier pc: step.
            mTypedPins.clear();
            mPcTool = new Thread(() -> {
                try {
                    PcTool.runSession(this::typedPin, config, result);
                } catch (IOException e) {
                    System.out.println("pc: " + e.getMessage());
                }
            }, "PcTool");
            // A daemon thread cannot keep the JVM alive if the tool never ends.
            mPcTool.setDaemon(true);
            mPcTool.start();
            // Ticks until the PIN screen shows, the tool ends, or 1200 ticks pass: 120 s of looper
            // time, with as much real sleep.
            for (int i = 0; i < PC_TICKS && shownPin() == null && mPcTool.isAlive(); i++) {
                tick();
            }
            String shown = shownPin();
            System.out.println("pc: PIN on the phone " + shown + ", typed " + pin);
            // pc:shown types what the screen showed, the text null when nothing showed; any other
            // word is typed as it is, so a wrong PIN can be tried.
            mTypedPins.add(PIN_SHOWN.equals(pin) ? String.valueOf(shown) : pin);
            // pairing ends when the phone closes its PIN screen
            for (int i = 0; i < PC_TICKS && shownPin() != null && mPcTool.isAlive(); i++) {
                tick();
            }
        }

        private String typedPin() {
            try {
                // Runs on the tool's thread and waits up to 1200 × 100 ms = 120 s of real time; a
                // timeout gives an empty PIN.
                String pin = mTypedPins.poll(PC_TICKS * TICK_MILLIS, TimeUnit.MILLISECONDS);
                return pin == null ? "" : pin;
            } catch (InterruptedException e) {
                // The interrupt flag is restored and an empty PIN returned.
                Thread.currentThread().interrupt();
                return "";
            }
        }

        /** The PIN digits on the phone's screen, or null when none shows. */
        private String shownPin() {
            View digits = find("ll_numbers");
            // find returns only views the user sees, and a hidden or missing digit row means no
            // PIN shows.
            if (!(digits instanceof ViewGroup) || !digits.isShown()) {
                return null;
            }
            StringBuilder pin = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) digits).getChildCount(); i++) {
                // Each child is cast to a TextView, and their texts are joined in child order.
                pin.append(((TextView) ((ViewGroup) digits).getChildAt(i)).getText());
            }
            return pin.toString();
        }

        /** Lets time pass until the PC tool stand-in has finished its session. */
        private void awaitPcTool() throws InterruptedException {
            // Bounded like runPcTool's waits, and skipped when no pc: step ran.
            for (int i = 0; i < PC_TICKS && mPcTool != null && mPcTool.isAlive(); i++) {
                tick();
            }
        }

        /** One tick of time passing, as in wait. */
        private void tick() {
            // Same order as a wait tick, except that no jobs run.
            settle();
            sleep();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(TICK_MILLIS, TimeUnit.MILLISECONDS);
        }

        private void show(String step) throws IOException {
            Activity activity = current();
            // Post-increment: the first call numbers its screenshot 0.
            int number = mStep++;
            System.out.println("== step " + number + " (" + step + "): "
                    + (activity == null ? "no screen" : activity.getClass().getName()));
            // New notices are printed even when no screen is open.
            ServiceAppHost.printNewNotices();
            if (activity == null) {
                return;
            }
            // An open menu's visible items are listed before the windows' texts.
            for (int i = 0; mMenu != null && i < mMenu.size(); i++) {
                if (mMenu.getItem(i).isVisible()) {
                    System.out.println("   [menu] " + mMenu.getItem(i).getTitle());
                }
            }
            // Texts of every window, the dialog's first.
            for (View window : windows()) {
                printTexts(window);
            }
            View root = activity.getWindow().getDecorView();
            android.app.Dialog dialog = topDialog();
            View dialogWindow = dialog != null ? dialog.getWindow().getDecorView() : null;
            // The picture holds both windows, however small the screen's own window is.
            int width = Math.max(Math.max(root.getWidth(), dialogWindow == null ? 0 : dialogWindow.getWidth()), 1);
            int height = Math.max(Math.max(root.getHeight(), dialogWindow == null ? 0 : dialogWindow.getHeight()), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The screen is drawn first, so the dialog lands over it.
            root.draw(canvas);
            if (dialogWindow != null) {
                drawDialog(canvas, dialog.getWindow(), width, height);
            }
            File dir = new File("target/start");
            dir.mkdirs();
            File png = new File(dir, "step" + number + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value does not change the picture.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + png.getPath());
        }

        /** Draws a dialog's window over the screen as the window manager places it: dimmed behind, at its gravity. */
        private static void drawDialog(Canvas canvas, Window window, int width, int height) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // A dimAmount of 0.6 gives alpha round(0.6 × 255) = 153 of black over the whole
                // picture.
                canvas.drawColor(Color.argb(Math.round(attrs.dimAmount * OPAQUE), 0, 0, 0));
            }
            View decor = window.getDecorView();
            Rect frame = new Rect();
            // Places the dialog's size inside the picture with the window's x and y offsets;
            // CENTER for a 900 × 600 dialog in 1080 × 1920 gives left 90, top 660.
            Gravity.apply(attrs.gravity, decor.getWidth(), decor.getHeight(),
                    new Rect(0, 0, width, height), attrs.x, attrs.y, frame);
            // save and restore keep the translation from reaching later drawing on the canvas.
            canvas.save();
            canvas.translate(frame.left, frame.top);
            decor.draw(canvas);
            canvas.restore();
        }

        private void printTexts(View view) {
            // A hidden view hides its whole subtree, so no child of it is printed.
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                String id = "";
                try {
                    // A view without an id prints an empty id; an id with no resource entry throws
                    // NotFoundException, caught below.
                    id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
                } catch (android.content.res.Resources.NotFoundException e) {
                    id = "";
                }
                System.out.println("   [" + id + "] " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }

        private static void sleep() {
            try {
                // The same 100 ms as TICK_MILLIS, but in real time, for the app's own threads.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
