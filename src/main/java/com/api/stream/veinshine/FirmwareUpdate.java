/*
 * Runs a firmware upgrade on a background thread and reports start, progress, success, timeout or
 * failure to an IUpgradeListener. startFwUpgradeAsync sets a volatile busy flag and starts
 * UpgradeThread, which checks the file, calls device.doUpgrade with a progress listener and an
 * event listener, and then blocks on a one-shot latch. A final event code of 0 or a call to
 * tryStopUpgradeThread releases the latch, and each of them writes the shared result code that run
 * reads to pick the outcome. Each return from run clears the busy flag, so another upgrade can
 * start only after the previous thread reaches one.
 */
package com.api.stream.veinshine;

import com.api.stream.INativeUpdateEventListener;
import com.api.stream.INativeUpdateProgressListener;
import com.api.stream.IUpgradeListener;
import com.api.stream.manager.LogManager;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 固件升级封装
 *
 */
public class FirmwareUpdate {

    private static final String TAG = "FirmwareUpgrade";
    /** 升级线程 */
    private UpgradeThread mUpgradeThread;
    /** 是否正在更新的标志 */
    private volatile boolean mIsNowUpgrade;
    /** 升级后等待升级最终结果消息 */
    private volatile CountDownLatch mUpdateLatch;
    /** 升级结果码 */
    private volatile int mUpdateResult = -1;

    /**
     * 开启固件升级
     *
     */
    public int startFwUpgradeAsync(DeviceImplVeinshine device, final String zipFilePath,
            final IUpgradeListener listener) {
        // Returns 139524 while an upgrade runs; the flag is set here, before the thread starts.
        if (!mIsNowUpgrade) {
            mIsNowUpgrade = true;
            mUpgradeThread = new UpgradeThread(device, zipFilePath, listener);
            mUpgradeThread.start();
        } else {
            return 139524;
        }
        return 0;
    }

    /**
     * 尝试停止更新线程
     */
    public void tryStopUpgradeThread() {
        // This only acts while the busy flag is set and a thread has been created. Otherwise the
        // call does nothing.
        if (mIsNowUpgrade && mUpgradeThread != null) {
            mUpgradeThread.tryStop();
        }
    }

    private class UpgradeThread extends Thread {
        DeviceImplVeinshine device;
        String filePath;
        IUpgradeListener listener;
        /**
         * 升级进度回调
         */
        private final INativeUpdateProgressListener progressListener = new INativeUpdateProgressListener() {
            @Override
            public void onUpdateProgress(int progress) {
                if (null != listener) {
                    listener.onUpgradeProgress(progress);
                }
            }
        };

        // 升级结果事件回调
        private final INativeUpdateEventListener eventListener = new INativeUpdateEventListener() {

            @Override
            public void onUpdateEvent(int ec) {
                // Non-zero event codes are ignored here, so the wait ends only through tryStop or
                // the timeout.
                if (0 == ec) {
                    mUpdateResult = 0;
                    if (mUpdateLatch != null) {
                        mUpdateLatch.countDown();
                        // Clearing the field makes a later count-down from tryStop or a repeated
                        // event skip the latch. run still waits on its own local reference.
                        mUpdateLatch = null;
                    }
                }
            }
        };

        UpgradeThread(DeviceImplVeinshine device, String zipFilePath, IUpgradeListener listener) {
            super();
            setName("DT-AsUgd");
            this.device = device;
            this.filePath = zipFilePath;
            this.listener = listener;
        }

        @Override
        public void run() {
            mIsNowUpgrade = true;
            File file = new File(filePath);
            if (!file.exists()) {
                if (listener != null) {
                    listener.onUpgradeFail("指定更新文件不存在!");
                }
                mIsNowUpgrade = false;
                return;
            }
            mUpdateResult = -1;
            if (listener != null) {
                listener.onUpgradeStart();
            }
            LogManager.i(TAG, "----- upgrade begin -----");

            // The latch exists before the upgrade starts, so a final event raised while doUpgrade
            // still runs counts it down; the wait uses this local copy, which the event and tryStop
            // cannot clear.
            CountDownLatch updateLatch = mUpdateLatch = new CountDownLatch(1);
            int ret = device.doUpgrade(filePath, progressListener, eventListener);
            // Only positive return codes count as a failure to start. Zero or negative values go
            // on to the wait.
            if (ret > 0) {
                fail("startUpgrade升级失败，错误码:" + ret);
                mIsNowUpgrade = false;
                return;
            }
            // The wait ends on the final event's count-down, on tryStop, or after 600 * 1000 ms =
            // 10 minutes.
            try {
                // 10分钟超时
                updateLatch.await(600 * 1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // 0 means success, reported after a 15000 ms (15 s) pause. -1 means neither an event
            // of 0 nor tryStop arrived within the 10-minute wait. Any other value, such as 135180
            // from tryStop, is passed to onUpgradeFail with the code in the message.
            if (mUpdateResult == 0) {
                // 升级成功后延时一段时间，等待设备重启
                LogManager.i(TAG, "UpgradeThread wait reboot , About 15 seconds...");
                try {
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (null != listener) {
                    listener.onUpgradeSuccess();
                }
            } else if (-1 == mUpdateResult) {
                // 超时也通知
                if (null != listener) {
                    listener.onUpgradeTimeout();
                }
            } else {
                fail("Upgrade升级失败，错误码:" + mUpdateResult);
            }
            mIsNowUpgrade = false;
        }

        /**
         * 尝试停止更新线程
         *
         */
        private void tryStop() {
            LogManager.i(TAG, "----- tryStop() ----- ");

            // 135180 is neither 0 nor -1, so the waiting run reports it through fail, not as
            // success or timeout.
            mUpdateResult = 135180;

            if (mUpdateLatch != null) {
                mUpdateLatch.countDown();
                mUpdateLatch = null;
            }
        }

        private void fail(String msg) {
            if (null != listener) {
                listener.onUpgradeFail(msg);
            }
        }
    }
}
