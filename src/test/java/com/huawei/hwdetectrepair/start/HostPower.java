package com.huawei.hwdetectrepair.start;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The host's power statistics for the start: power:PACKAGE=PERCENT:MINUTES,... gives a phone (vendor API level
 * 21) on which each named app is installed and running and used PERCENT of the battery in MINUTES with the screen
 * on in the last complete hour, as the system's power statistics service records it in its database under
 * /data/log/dubai (today's in dubai.db). Stopping an app's background processes ends its tasks.
 */
public final class HostPower {
    private static final String POWER = "power:";
    private static final String DIR = "/data/log/dubai";
    private static final String EMUI_LEVEL = "ro.build.hw_emui_api_level";
    private static final String LEVEL = "21";
    private static final long MINUTE_MS = 60_000L;
    private static final long HOUR_MS = 60 * MINUTE_MS;
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private HostPower() {
    }

    /**
     * Takes a run's power word.
     *
     * @param app the application
     * @param arg the argument
     * @return true when it was the power word
     */
    public static boolean take(Application app, String arg) {
        if (!arg.startsWith(POWER)) {
            return false;
        }
        // Every run that uses the power word sees this vendor API level until the properties are
        // reset.
        ShadowSystemProperties.override(EMUI_LEVEL, LEVEL);
        // Cutting the current time to the whole hour gives the end of the last complete hour.
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        // the screen draws no bar for the hour that ends at midnight: then the hour before it
        long end = hour.getTimeInMillis() - (hour.get(Calendar.HOUR_OF_DAY) == 0 ? HOUR_MS : 0);
        // At 14:37 the end is 14:00 and the start is 13:00. At 00:20 the end is 23:00 and the
        // start is 22:00 of the day before.
        long start = end - HOUR_MS;
        Calendar today = (Calendar) hour.clone();
        today.set(Calendar.HOUR_OF_DAY, 0);
        // When the hour starts before today's midnight, its rows go in that day's dated file
        // rather than dubai.db. At 00:20 the file is dubai_ followed by the previous day's
        // yyyyMMdd.
        String name = start >= today.getTimeInMillis() ? "dubai.db"
                : "dubai_" + new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(start) + ".db";
        File file = new File(DIR, name);
        // Any earlier file is removed first, because CREATE TABLE fails on tables that already
        // exist.
        file.getParentFile().mkdirs();
        file.delete();
        file.deleteOnExit();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE detailed_component_battery (start_time INTEGER, end_time INTEGER,"
                + " formatted_start_time TEXT, formatted_end_time TEXT, charge INTEGER, foreground TEXT,"
                + " screen_on_level INTEGER, screen_off_level INTEGER, screen_on_duration INTEGER,"
                + " screen_off_duration INTEGER, screen_on_gas_gauge INTEGER, screen_off_gas_gauge INTEGER)");
        db.execSQL("CREATE TABLE hourly_component_battery (formatted_timestamp TEXT,"
                + " discharge_screen_on_duration INTEGER, discharge_screen_on_level INTEGER,"
                + " discharge_screen_off_duration INTEGER, discharge_screen_off_level INTEGER,"
                + " charge_screen_on_duration INTEGER, charge_screen_off_duration INTEGER,"
                + " discharge_screen_on_gas_gauge INTEGER, discharge_screen_off_gas_gauge INTEGER)");
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        long time = start;
        int level = 0;
        // Each entry splits on '=' and ':' into package, percent and minutes. An entry without all
        // three throws ArrayIndexOutOfBoundsException, and a non-number throws
        // NumberFormatException.
        for (String use : arg.substring(POWER.length()).split(",")) {
            String[] parts = use.split("[=:]");
            long duration = Long.parseLong(parts[2]) * MINUTE_MS;
            ContentValues row = new ContentValues();
            // Rows lie end to end from the hour's start. For power:a.b=5:10,c.d=3:20, the first
            // row runs from 0 to 10 minutes and the second from 10 to 30 minutes.
            row.put("start_time", time);
            row.put("end_time", time + duration);
            row.put("formatted_start_time", format(time));
            row.put("formatted_end_time", format(time + duration));
            row.put("charge", 0);
            row.put("foreground", parts[0]);
            row.put("screen_on_level", Integer.parseInt(parts[1]));
            row.put("screen_on_duration", duration);
            db.insert("detailed_component_battery", null, row);
            time += duration;
            level += Integer.parseInt(parts[1]);
            install(app, parts[0]);
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = new ComponentName(parts[0], parts[0] + ".MainActivity");
            task.topActivity = task.baseActivity;
            tasks.add(task);
        }
        // This is checked after all rows are inserted. The minutes may add up to 60 at most.
        if (time > end) {
            throw new IllegalArgumentException("power: the apps' minutes fit in one hour");
        }
        ContentValues hourRow = new ContentValues();
        hourRow.put("formatted_timestamp", format(end));
        // For the example above this is 30 minutes in ms, with a level of 8.
        hourRow.put("discharge_screen_on_duration", time - start);
        hourRow.put("discharge_screen_on_level", level);
        db.insert("hourly_component_battery", null, hourRow);
        db.close();
        // This replaces any tasks set earlier in the run.
        Shadows.shadowOf(app.getSystemService(ActivityManager.class)).setTasks(tasks);
        return true;
    }

    private static String format(long time) {
        return new SimpleDateFormat(TIME, Locale.ENGLISH).format(time);
    }

    /** Installs the package, labelled by the last part of its name. */
    private static void install(Application app, String packageName) {
        // A name without a dot is used whole. The label of com.example.mail is "Mail".
        String last = packageName.substring(packageName.lastIndexOf('.') + 1);
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.nonLocalizedLabel = Character.toUpperCase(last.charAt(0)) + last.substring(1);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = info;
        Shadows.shadowOf(app.getPackageManager()).installPackage(packageInfo);
    }

    /**
     * The activity manager of the host's device: stopping an app's background processes also ends its tasks.
     */
    @Implements(ActivityManager.class)
    public static class Processes extends ShadowActivityManager {
        /**
         * Stops the package's background processes.
         *
         * @param packageName the package
         */
        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            super.killBackgroundProcesses(packageName);
            // The list is copied with every task (MAX_VALUE), filtered and then set back. Each
            // task needs a baseActivity, which every task from take has.
            List<ActivityManager.RunningTaskInfo> left = new ArrayList<>(getRunningTasks(Integer.MAX_VALUE));
            left.removeIf(task -> packageName.equals(task.baseActivity.getPackageName()));
            setTasks(left);
        }
    }
}
