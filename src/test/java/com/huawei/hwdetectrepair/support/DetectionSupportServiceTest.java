/*
 * Binds the detection support service by its action the way an outside caller would, and wraps the
 * returned binder so every call goes through a transaction. It then sends a two-item diagnosis
 * command with a callback. The test pumps the main looper until the callback fires or the wait
 * runs out, and checks that the callback's JSON names both items.
 */
package com.huawei.hwdetectrepair.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.huawei.detectrepair.detectionengine.CallBack;
import com.huawei.detectrepair.detectionengine.DetectionSupportBinder;
import com.huawei.hwdetectrepair.commonlibrary.utils.PrivacySpUtils;

import com.huawei.hwdetectrepair.start.CallerApp;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A client in another process binds the support service by its action, sends the command through
 * the binder interface and gets the result of a detection job through its CallBack.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectionSupportServiceTest {
    @Test
    public void sendDiagnosisCmdRunsTheJobAndCallsBack() throws Exception {
        // The agreement is written before the service is built and bound, so the service and the
        // job see it from their first read.
        new PrivacySpUtils(RuntimeEnvironment.getApplication()).setAgree(true);
        Intent intent = new Intent("com.huawei.hwdetectrepair.DetectSupportService")
            .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving through the package manager checks that this action and package map to the
        // service class, as they would for an outside binder.
        assertEquals(DetectionSupportService.class.getName(), RuntimeEnvironment.getApplication()
            .getPackageManager().resolveService(intent, 0).serviceInfo.name);
        IBinder binder = Robolectric.buildService(DetectionSupportService.class, intent).create().get().onBind(intent);
        // As a caller in another process sees it: no local interface, every call a transaction.
        IBinder remote = new CallerApp.Remote(binder, Process.myUid());
        DetectionSupportBinder service = DetectionSupportBinder.Stub.asInterface(remote);

        AtomicReference<String> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        CallBack callBack = new CallBack.Stub() {
            @Override
            public void onComplete(String jsonResult) {
                result.set(jsonResult);
                done.countDown();
            }
        };
        // Command 2 carries two item names. The returned JSON only reports that the command was
        // taken, while the job's output comes later through onComplete.
        JSONObject answer = new JSONObject(service.sendDiagnosisCmd(2, Arrays.asList("battery_record", "battery_check"), callBack, ""));
        assertEquals("success", answer.getString("result"));
        // Waits at most 3000 rounds of 30 ms each, roughly 90 s plus looper work. Each round idles
        // the main looper so work the job posts there runs, and the loop ends as soon as the latch
        // reaches zero.
        for (int i = 0; i < 3000 && done.getCount() > 0; i++) {
            done.await(30, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The assertion message is the whole result string, so a failing check shows what actually
        // came back.
        assertTrue(result.get(), result.get().contains("battery_record"));
        assertTrue(result.get(), result.get().contains("battery_check"));
    }
}
