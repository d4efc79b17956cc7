/*
 * A CPU load generator thread alternates a 100 ms busy spin with a sleep, so that its busy share
 * approaches targetUsage. It stops when a static flag shared by every instance is set.
 */
package com.huawei.detectrepair.detectionengine.detections.function.battery;

import android.util.Log;

public class CpuThread extends Thread
{
    private static final String TAG = "CTT:CpuThread";

    /**
     * Because the flag is static, one setIsFinished(true) stops all running instances; it must be
     * reset to false before new threads are started.
     */
    private static boolean isFinished = false;
    private double targetUsage = 1.0; // 线程的目标使用率

    public CpuThread(double targetUsage)
    {
        this.targetUsage = targetUsage;
    }

    @Override
    public void run()
    {
        int busyTime = calculateBusyTime();
        int idleTime = calculateIdleTime();

        Log.i(TAG, "busyTime : " + busyTime + "; idleTime : " + idleTime);

        while (true)
        {
            // The flag is checked once per cycle, so stopping can lag by up to one busy-plus-idle
            // period.
            if(isFinished) break;

            // busy-wait to keep the CPU loaded
            long startTime = System.currentTimeMillis();
            while((System.currentTimeMillis() - startTime) <= busyTime) {
            }

            try
            {
                Thread.sleep(idleTime);
            } catch (InterruptedException e)
            {
                Log.e(TAG, "InterruptedException");
            }
        }
    }

    public static void setIsFinished(boolean testFinish)
    {
        isFinished = testFinish;
    }

    private int calculateBusyTime()
    {
        return 100; // in milliseconds
    }

    private int calculateIdleTime()
    {
        // Busy share is busy/(busy+idle): for 0.5 the ratio is 1, giving 100 ms idle; for 0.25 the
        // ratio is 3, giving 300 ms idle; for 1.0 idle is 0.
        double ratio = (1.0 / targetUsage) - 1.0;
        return (int) (calculateBusyTime() * ratio);
    }
}
