/*
 * Tracks the scanner vendor's USB devices for one listener, and init must run before anything else
 * since every other method uses what it stores. Devices reach the listener two ways: the search
 * that registerReceiver posts for those already plugged in, and attach broadcasts afterwards. Both
 * go through record, which fills Cache before onAttached. Detach clears those Cache entries, and
 * permission answers update the cached device's state.
 */
package com.api.stream.manager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.api.stream.Cache;
import com.api.stream.Device;

/**
 * Finds the scanner vendor's USB devices through Android's UsbManager, records them in Cache, asks
 * for their permission and hands attach, detach and permission events to its listener on the main
 * thread.
 */
public class DtUsbManager {
    private static final String TAG = DtUsbManager.class.getSimpleName();
    /**
     * Private action for permission answers; the request intent is bound to this package, so the
     * answer comes back to this app's receiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.api.stream.USB_PERMISSION";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private UsbManager mUsbManager;
    private DeviceStateListener mListener;
    private boolean isRegistered;

    /**
     * Kept as one instance so stopSearch can remove it. Any device of the vendor is reported with
     * tag "0", whatever its product id.
     */
    private final Runnable mSearchRunnable = () -> {
        for (UsbDevice usbDevice : mUsbManager.getDeviceList().values()) {
            if (usbDevice.getVendorId() == UsbMapTable.VENDOR_ID) {
                mListener.onAttached(record(usbDevice, "0"));
            }
        }
    };

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (usbDevice == null || usbDevice.getVendorId() != UsbMapTable.VENDOR_ID) {
                return;
            }
            int devNum = Device.getDevNum(usbDevice);
            // Looked up before any removal, so a detach can still hand the listener the recorded
            // object.
            DtUsbDevice dtUsbDevice = Cache.getInstance().getAttachedMap().get(devNum);
            Log.d(TAG, "onReceive " + intent.getAction() + " devNum:" + devNum);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                mListener.onAttached(record(usbDevice, "1"));
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                // Cache is cleared before the listener runs, so the listener already sees the
                // device gone.
                Cache.getInstance().removeAttach(devNum);
                Cache.getInstance().removeDeviceCount(usbDevice);
                Cache.getInstance().removePortCache(devNum);
                // A device detached without having been recorded gets a fresh wrapper, so the
                // listener never receives null.
                mListener.onDetached(dtUsbDevice != null ? dtUsbDevice : new DtUsbDevice(usbDevice, "1"));
            } else if (ACTION_USB_PERMISSION.equals(intent.getAction()) && dtUsbDevice != null) {
                // A missing extra counts as denied, and a denial leaves the state as it was.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    dtUsbDevice.setState(DeviceState.GRANTED);
                    mListener.onDevicePermissionGranted(dtUsbDevice);
                } else {
                    mListener.onDevicePermissionDenied(dtUsbDevice);
                }
            }
        }
    };

    public void init(Context context, DeviceStateListener listener) {
        // The application context is kept, so the manager holds no Activity.
        mContext = context.getApplicationContext();
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mListener = listener;
    }

    /**
     * Listens for USB broadcasts, then reports the devices already attached.
     */
    public void registerReceiver() {
        if (!isRegistered) {
            IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction(ACTION_USB_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // With RECEIVER_NOT_EXPORTED, other apps' broadcasts are not delivered; system USB
                // broadcasts and this app's PendingIntent still arrive.
                mContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mUsbReceiver, filter);
            }
            isRegistered = true;
        }
        // Posted on every call, so calling twice reports and records the attached devices twice.
        mHandler.post(mSearchRunnable);
    }

    /**
     * Drops a search that has not run yet.
     */
    public void stopSearch() {
        mHandler.removeCallbacks(mSearchRunnable);
    }

    public void unregisterReceiver() {
        if (isRegistered) {
            mContext.unregisterReceiver(mUsbReceiver);
            isRegistered = false;
        }
    }

    /**
     * Reports the grant at once when the device already has it; otherwise asks the user, and the
     * answer comes back as a permission broadcast.
     */
    public void requestDevicePermission(DtUsbDevice dtUsbDevice) {
        // This path calls the listener on the caller's thread and does not set GRANTED, unlike the
        // broadcast path.
        if (mUsbManager.hasPermission(dtUsbDevice.getUsbDevice())) {
            mListener.onDevicePermissionGranted(dtUsbDevice);
            return;
        }
        dtUsbDevice.setState(DeviceState.ON_REQUESTING);
        dtUsbDevice.setRequestTimestamp(System.currentTimeMillis());
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
        // The system adds the device and the grant result as extras to this intent, which needs a
        // mutable PendingIntent.
        mUsbManager.requestPermission(dtUsbDevice.getUsbDevice(),
                PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_MUTABLE));
    }

    private DtUsbDevice record(UsbDevice usbDevice, String tag) {
        DtUsbDevice dtUsbDevice = new DtUsbDevice(usbDevice, tag);
        int devNum = Device.getDevNum(usbDevice);
        dtUsbDevice.setDevPort(Cache.getInstance().getUsbPort(devNum));
        Cache.getInstance().addDeviceCount(usbDevice);
        Cache.getInstance().putAttach(devNum, dtUsbDevice);
        return dtUsbDevice;
    }

    public interface DeviceStateListener {
        void onAttached(DtUsbDevice dtUsbDevice);

        void onDetached(DtUsbDevice dtUsbDevice);

        void onDevicePermissionGranted(DtUsbDevice dtUsbDevice);

        void onDevicePermissionDenied(DtUsbDevice dtUsbDevice);
    }
}
