package com.huawei.hwdetectrepair.start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.IBinder;
import android.os.IHiview;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

import server.BackendServer;
import server.HiviewLogService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * The start: runs the app in Robolectric as its host, doing the host's part only.
 * Arguments: [activity:CLASS | broadcast:ACTION | service:CLASS] [extra:KEY=VALUE ...] [data:URI] then steps
 * (tap:ID_NAME, tap:"TEXT", type:ID_NAME=TEXT, grant or deny the screen's permission request, back, wait,
 * menu: the options menu as the menu key opens it, whose item the next tap picks). No component: the manifest's launcher.
 * As the host, it runs the backend and hiview stand-ins (task:CODE=JSON gives the backend a task) and binds
 * the app's own services when the app asks for them.
 * Its radios (HostRadio) put in range the Wi-Fi networks wifi:SSID,SSID names, and make the device a dual-SIM
 * phone with a mobile network and the SIM state sim:absent|pin|ready names.
 * After each step it prints the screen's visible texts and writes target/start/stepN.png.
 */
public class AppStart {
    private static final String ARGS = "start.args";

    /**
     * Starts the app with the given arguments.
     *
     * @param args component, extras and steps
     */
    public static void main(String[] args) {
        // a system property: the session runs in Robolectric's own class loader, which sees no static of this one
        System.setProperty(ARGS, String.join("\n", args));
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The Robolectric session that hosts the app.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp", shadows = HostRadio.PhoneConnectivity.class)
    public static class Session {
        private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
        private int mStep;
        private HostRadio mRadio;
        /** The options menu the menu key opened; it closes at the next step. */
        private Menu mMenu;

        /**
         * Runs the component and the steps.
         *
         * @throws Exception when a step fails
         */
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            String[] sArgs = System.getProperty(ARGS, "").isEmpty() ? new String[0] : System.getProperty(ARGS).split("\n");
            Intent intent = new Intent();
            String kind = "launcher";
            String name = null;
            int index = 0;
            BackendServer server = BackendServer.start();
            ShadowServiceManager.addBinderService(HiviewLogService.SERVICE_NAME, IHiview.class, new HiviewLogService());
            bindOwnServices(app);
            mRadio = new HostRadio(app);
            for (; index < sArgs.length; index++) {
                String arg = sArgs[index];
                if (mRadio.take(arg)) {
                    continue;
                } else if (arg.startsWith("task:")) {
                    String[] pair = arg.substring(5).split("=", 2);
                    server.addTask(pair[0], new JSONObject(pair[1]));
                } else if (arg.startsWith("activity:") || arg.startsWith("service:") || arg.startsWith("broadcast:")) {
                    kind = arg.substring(0, arg.indexOf(':'));
                    name = arg.substring(arg.indexOf(':') + 1);
                } else if (arg.startsWith("extra:")) {
                    String[] pair = arg.substring(6).split("=", 2);
                    intent.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
                } else if (arg.startsWith("data:")) {
                    intent.setData(Uri.parse(arg.substring(5)));
                } else {
                    break;
                }
            }
            if ("broadcast".equals(kind)) {
                intent.setAction(name).setPackage(app.getPackageName());
                app.sendBroadcast(intent);
                System.out.println("broadcast sent: " + name);
            } else if ("service".equals(kind)) {
                intent.setComponent(new ComponentName(app, name));
                Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent)
                        .create().startCommand(0, 1);
                System.out.println("service started: " + name);
            } else {
                if (name == null) {
                    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            .setPackage(app.getPackageName());
                    List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
                    name = found.get(0).activityInfo.name;
                    intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                }
                intent.setComponent(new ComponentName(app, name));
                open(intent);
            }
            settle();
            show("start");
            for (; index < sArgs.length; index++) {
                step(sArgs[index]);
                settle();
                show(sArgs[index]);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        private void bindOwnServices(Application app) throws PackageManager.NameNotFoundException {
            ServiceInfo[] services = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
                try {
                    ComponentName name = new ComponentName(app, info.name);
                    Intent intent = new Intent().setComponent(name);
                    android.app.Service service = Robolectric.buildService(
                            Class.forName(info.name).asSubclass(android.app.Service.class), intent).create().get();
                    IBinder binder = service.onBind(intent);
                    Shadows.shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
                } catch (ClassNotFoundException | RuntimeException e) {
                    System.out.println("service not bound: " + info.name + ": " + e);
                }
            }
        }

        private void open(Intent intent) throws ClassNotFoundException {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            mStack.push(Robolectric.buildActivity(cls, intent).setup());
        }

        private Activity current() {
            return mStack.isEmpty() ? null : mStack.peek().get();
        }

        private void step(String step) {
            Activity activity = current();
            if (activity == null) {
                throw new IllegalStateException("no screen for step " + step);
            }
            Menu menu = mMenu;
            mMenu = null;
            if (menu != null && step.startsWith("tap:") && tapMenuItem(activity, menu, step.substring(4))) {
                return;
            }
            if ("menu".equals(step)) {
                // as the window does for the menu key: it builds the options panel's menu and shows it
                Menu options = new com.android.internal.view.menu.MenuBuilder(activity);
                if (activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options)
                        && activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, options)) {
                    mMenu = options;
                }
            } else if ("back".equals(step)) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if ("grant".equals(step) || "deny".equals(step)) {
                answerPermissions(activity, "grant".equals(step));
            } else if ("wait".equals(step)) {
                for (int i = 0; i < 20; i++) {
                    settle();
                    sleep();
                }
            } else if (step.startsWith("tap:")) {
                View view = find(step.substring(4));
                if (view == null) {
                    throw new IllegalArgumentException("no view " + step.substring(4));
                }
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
            } else if (step.startsWith("type:")) {
                String[] pair = step.substring(5).split("=", 2);
                ((TextView) find(pair[0])).setText(pair[1]);
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
        }

        /** Taps the open menu's visible item with that title ("TEXT") or id name, as the user would. */
        private boolean tapMenuItem(Activity activity, Menu menu, String target) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                boolean isTitle = target.startsWith("\"") && item.getTitle() != null
                        && target.replace("\"", "").contentEquals(item.getTitle());
                boolean isId = item.getItemId() == activity.getResources().getIdentifier(target, "id",
                        activity.getPackageName());
                if (item.isVisible() && (isTitle || isId)) {
                    activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                    return true;
                }
            }
            return false;
        }

        /** Answers the screen's last runtime permission request as the user would in the system dialog. */
        private void answerPermissions(Activity activity, boolean isGranted) {
            ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
            if (request == null) {
                throw new IllegalStateException("no permission request on " + activity.getClass().getName());
            }
            if (isGranted) {
                Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            }
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results,
                    isGranted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }

        /** The windows on screen, the top one first: a showing dialog, then the screen. */
        private List<View> windows() {
            List<View> windows = new java.util.ArrayList<>();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                windows.add(dialog.getWindow().getDecorView());
            }
            if (current() != null) {
                windows.add(current().getWindow().getDecorView());
            }
            return windows;
        }

        private View find(String target) {
            for (View root : windows()) {
                View found = find(root, target);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        private View find(View root, String target) {
            if (target.startsWith("\"")) {
                return findText(root, target.replace("\"", ""));
            }
            for (String pkg : new String[] {root.getContext().getPackageName(), "android"}) {
                int id = root.getResources().getIdentifier(target, "id", pkg);
                if (id != 0 && root.findViewById(id) != null) {
                    return root.findViewById(id);
                }
            }
            return null;
        }

        private View findText(View view, String text) {
            if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = findText(group.getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /** Runs the main looper, follows started activities and pops finished ones, as the host would. */
        private void settle() {
            for (int round = 0; round < 10; round++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (mRadio.serve()) {
                    continue;
                }
                Activity activity = current();
                if (activity == null) {
                    return;
                }
                Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    try {
                        open(next);
                    } catch (ClassNotFoundException | RuntimeException e) {
                        System.out.println("could not open " + next + ": " + e);
                    }
                    continue;
                }
                if (activity.isFinishing()) {
                    mStack.pop().pause().stop().destroy();
                    if (!mStack.isEmpty()) {
                        mStack.peek().resume();
                    }
                    continue;
                }
                return;
            }
        }

        private void show(String step) throws IOException {
            Activity activity = current();
            System.out.println("== step " + mStep + " (" + step + "): "
                    + (activity == null ? "no screen" : activity.getClass().getName()));
            if (activity == null) {
                return;
            }
            for (int i = 0; mMenu != null && i < mMenu.size(); i++) {
                if (mMenu.getItem(i).isVisible()) {
                    System.out.println("   [menu] " + mMenu.getItem(i).getTitle());
                }
            }
            for (View window : windows()) {
                printTexts(window);
            }
            View root = activity.getWindow().getDecorView();
            int width = Math.max(root.getWidth(), 1);
            int height = Math.max(root.getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/start");
            dir.mkdirs();
            File png = new File(dir, "step" + mStep++ + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + png.getPath());
        }

        private void printTexts(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                String id = "";
                try {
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
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
