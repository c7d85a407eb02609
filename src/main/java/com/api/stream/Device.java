/*
 * Provides static entry points for USB camera devices on Android. create stores the system
 * UsbManager and builds, or re-initialises, one shared DeviceAssistant, which registers with a
 * DtUsbManager for attach, detach and permission events. On attach it asks permission for IR and
 * RGB devices. On grant it records the device in Cache and, for a fixed set of product ids,
 * creates an IDevice through BaseDeviceImpl and reports it to the DeviceListener. On detach every
 * running device is closed through close, which fires onDeviceDestroy. The other helpers read bus
 * number, device number, serial and file descriptor from a UsbDevice.
 */
package com.api.stream;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.util.Log;

import com.api.stream.manager.DeviceState;
import com.api.stream.manager.DtUsbDevice;
import com.api.stream.manager.DtUsbManager;
import com.api.stream.manager.UsbMapTable;
import com.api.stream.manager.UsbType;

import java.util.Map;

public class Device {

    private static final String TAG = Device.class.getSimpleName();
    /**
     * Shared by all static methods; close and removeDeviceListener dereference it, so create must
     * have run before either is called.
     */
    private static DeviceAssistant mDeviceAssistant;
    /**
     * Filled once by create or getDeviceCount; getFd reads it without filling it, so one of those
     * must run first.
     */
    protected static UsbManager mUsbManager;

    /**
     * JNI函数，用于保存位图
     * @param dataBytes
     * @param width
     * @param height
     * @param format
     * @param path
     */
    public native static void nativeSaveBitmap(byte[] dataBytes, int width, int height, int format, String path);

    /**
     * 关闭指定的IDevice对象，并通知监听器该IDevice对象已被销毁
     * @param iDevice
     */
    public static void close(IDevice iDevice) {
        Log.d(TAG, "----------Device start close------------");
        if (iDevice != null) {
            iDevice.close();
        }
        // The listener is told even when iDevice is null, and then receives that null.
        if (mDeviceAssistant.mDeviceListener != null) {
            mDeviceAssistant.mDeviceListener.onDeviceDestroy(iDevice);
        }
        Log.d(TAG, "----------Device end close------------");
    }

    /**
     * 关闭给定的DtUsbDevice对象的USB设备连接
     * @param dtDevice
     */
    protected static void closeUsbDeviceConnection(DtUsbDevice dtDevice) {
        if (dtDevice == null) {
            return;
        }
        try {
            if (dtDevice.getUsbDeviceConnection() != null) {
                dtDevice.getUsbDeviceConnection().close();
                Log.d(TAG, "device.getUsbDeviceConnection().close()");
                // Clearing the stored connection means a second call finds null and does not close
                // it again.
                dtDevice.setUsbDeviceConnection(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化设备并设置设备监听器和USB状态监听器
     * @param context
     * @param deviceListener
     * @param stateListener
     */
    public static void create(Context context, DeviceListener deviceListener, DtUsbManager.DeviceStateListener stateListener) {
        initUsbManager(context);
        Log.d(TAG, "Device->create");
        // Later create calls keep the existing assistant, replacing its listeners and registering
        // its receiver again.
        if (mDeviceAssistant == null) {
            mDeviceAssistant = new DeviceAssistant(context, deviceListener, stateListener);
        } else {
            mDeviceAssistant.init(context, deviceListener, stateListener);
        }
    }

    /**
     * 返回与给定的 UsbDevice 对象关联的总线号。返回值可能为 0，表示无法确定总线号。
     * @param usbDevice
     * @return
     */
    public static int getBusNum(UsbDevice usbDevice) {
        String[] split = null;
        String deviceName = usbDevice.getDeviceName();
        if (!TextUtils.isEmpty(deviceName)) {
            split = deviceName.split("/");
        }
        // An empty name leaves split null, and fewer than three segments cannot hold a bus and
        // device pair, so both cases give 0.
        if (split == null || split.length <= 2) {
            return 0;
        }
        // For a name like /dev/bus/usb/001/002 the segments are "", dev, bus, usb, 001, 002, so
        // the second-to-last parses to bus 1; a non-numeric segment makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(split[split.length - 2]);
    }

    /**
     * 返回与给定的 UsbDevice 对象关联的设备号。返回值可能为 0，表示无法确定设备号。
     * @param usbDevice
     * @return
     */
    public static int getDevNum(UsbDevice usbDevice) {
        String[] split = null;
        String deviceName = usbDevice.getDeviceName();
        if (!TextUtils.isEmpty(deviceName)) {
            split = deviceName.split("/");
        }
        if (split == null || split.length <= 2) {
            return 0;
        }
        // Same split as getBusNum, but the last segment is used, so /dev/bus/usb/001/002 gives
        // device 2.
        return Integer.parseInt(split[split.length - 1]);
    }

    /**
     * 返回连接到设备的 IR USB 设备的数量
     * @param context
     * @return
     */
    public static int getDeviceCount(Context context) {
        if (mUsbManager == null) {
            initUsbManager(context);
        }
        int deviceCount = 0;
        for (UsbDevice usbDevice : mUsbManager.getDeviceList().values()) {
            // Only devices that UsbMapTable maps to UsbType.IR are counted; RGB and unknown
            // devices are skipped.
            if (UsbMapTable.getInstance().queryDeviceType(usbDevice) == UsbType.IR) {
                deviceCount++;
            }
        }
        return deviceCount;
    }

    /**
     * 返回与给定的 DtUsbDevice 对象关联的 USB 设备文件描述符
     * @param dtUsbDevice
     * @return
     */
    public static int getFd(DtUsbDevice dtUsbDevice) {
        // Stays -1 when openDevice returns null or throws.
        int fd = -1;
        try {
            UsbDeviceConnection openDevice = mUsbManager.openDevice(dtUsbDevice.getUsbDevice());
            if (openDevice != null) {
                fd = openDevice.getFileDescriptor();
            }
            // The connection is kept on the device, even when it is null, so that
            // closeUsbDeviceConnection can close it later.
            dtUsbDevice.setUsbDeviceConnection(openDevice);
            Log.e(TAG, "Device.mUsbManager.openDevice(" + dtUsbDevice.getUsbDevice().getDeviceName() + ") to fd:" + fd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fd;
    }

    /**
     * 获取USB设备的产品名称
     * @param usbDevice
     * @return
     */
    public static String getName(UsbDevice usbDevice) {
        return usbDevice.getProductName();
    }

    /**
     * 通过 UsbDevice 获取端口
     * @param usbDevice
     * @return
     * @deprecated
     */
    @Deprecated
    public static String getPort(UsbDevice usbDevice) {
        int devNum = 0;
        String[] split = null;
        String deviceName = usbDevice.getDeviceName();
        if (!TextUtils.isEmpty(deviceName)) {
            split = deviceName.split("/");
        }
        // Parses the device name the same way as getBusNum and getDevNum, then passes both numbers
        // as decimal strings, such as "1" and "2", along with the product id.
        int busNum = (split == null || split.length <= 2) ? 0 : Integer.parseInt(split[split.length - 2]);
        if (split != null && split.length > 2) {
            devNum = Integer.parseInt(split[split.length - 1]);
        }
        return CommonUtil.getInputDevicePort("" + busNum, "" + devNum, usbDevice.getProductId());
    }

    /**
     * 返回与给定的 UsbDevice 对象关联的 USB 设备的序列号
     * 如果序列号为 null 或者不可用，则返回空字符串
     * @param usbDevice
     * @return
     */
    public static String getSerialNumber(UsbDevice usbDevice) {
        String serialNumber = usbDevice.getSerialNumber();
        return serialNumber == null ? "" : serialNumber;
    }

    /**
     * 获取USB设备的设备名称
     * @param usbDevice
     * @return
     */
    public static String getUsbFs(UsbDevice usbDevice) {
        return usbDevice.getDeviceName();
    }


    /**
     * 初始化USB管理器
     * @param context
     */
    private static void initUsbManager(Context context) {
        if (mUsbManager == null) {
            // getSystemService is called on the application context, so the cached service does
            // not hold the caller's context.
            mUsbManager = (UsbManager) context.getApplicationContext().getSystemService(Context.USB_SERVICE);
        }
    }


    /**
     * DeviceListener接口，定义了与设备相关的回调方法：
     *     onDeviceCreateFailed：设备创建失败时回调
     *     onDeviceCreatedSuccess：设备创建成功时回调
     *     onDeviceDestroy：设备销毁时回调
     */
    public interface DeviceListener {
        void onDeviceCreateFailed(IDevice iDevice);

        void onDeviceCreatedSuccess(IDevice iDevice, int runningCount, Map<Long, IDevice> runningDevices, UsbMapTable.DeviceType deviceType);

        void onDeviceDestroy(IDevice iDevice);
    }


    /**
     * DeviceAssistant类的具体作用是用于设备的初始化和管理。
     * DeviceAssistant类包含了设备的初始化、事件监听和状态管理等功能。
     */
    static class DeviceAssistant implements DtUsbManager.DeviceStateListener {

        private static final String TAG = DeviceAssistant.class.getSimpleName();
        /**
         * Public so that Device.close can reach the listener through the static assistant.
         */
        public DeviceListener mDeviceListener;
        private DtUsbManager.DeviceStateListener mDeviceStateListener;    // 设置一个接口来获取设备直接的插拔事件
        private volatile DtUsbManager mDtUsbManager;

        public DeviceAssistant(Context context, DeviceListener deviceListener,
                               DtUsbManager.DeviceStateListener deviceStateListener) {
            this.mDeviceListener = deviceListener;
            this.mDeviceStateListener = deviceStateListener;
            this.mDtUsbManager = new DtUsbManager();
            // DtUsbManager is given this assistant as its state listener before the receiver is
            // registered, so events reach onAttached and the other callbacks here.
            this.mDtUsbManager.init(context, this);
            this.mDtUsbManager.registerReceiver();
        }


        /**
         * 尝试创建USB设备。它根据设备的产品ID和设备类型，将设备记录并创建相应的设备实例
         * @param dtUsbDevice
         */
        private void tryCreateDevice(DtUsbDevice dtUsbDevice) {
            // Only IR and RGB devices are recorded in Cache; other types are marked GRANTED but
            // not recorded.
            dtUsbDevice.setState(DeviceState.GRANTED);
            if (dtUsbDevice.getDeviceType() == UsbType.IR) {
                Cache.getInstance().recordIr(dtUsbDevice);
            } else if (dtUsbDevice.getDeviceType() == UsbType.RGB) {
                Cache.getInstance().recordRgb(dtUsbDevice);
            }

            // Only these product ids lead to an IDevice being created; any other granted device is
            // only recorded.
            if (dtUsbDevice.getUsbDevice().getProductId() == 12544 ||
                    dtUsbDevice.getUsbDevice().getProductId() == 12545 ||
                    dtUsbDevice.getUsbDevice().getProductId() == 12546 ||
                    dtUsbDevice.getUsbDevice().getProductId() == 25092 ||
                    dtUsbDevice.getUsbDevice().getProductId() == 25093 ||
                    dtUsbDevice.getUsbDevice().getProductId() == 8201 ||
                    dtUsbDevice.getUsbDevice().getProductId() == 4105 ||
                    dtUsbDevice.getUsbDevice().getProductId() == 12592) {

                // Passes the Cache running-device map so that creation can see and update the
                // running devices.
                BaseDeviceImpl.doCreateDevice(dtUsbDevice, null, mDeviceListener,
                        Cache.getInstance().getDeviceRunning());

            }

        }

        public void init(Context context, DeviceListener deviceListener,
                         DtUsbManager.DeviceStateListener deviceStateListener) {
            this.mDeviceListener = deviceListener;
            this.mDeviceStateListener = deviceStateListener;
            if (this.mDtUsbManager == null) {
                this.mDtUsbManager = new DtUsbManager();
            }
            if (this.mDtUsbManager != null) {
                this.mDtUsbManager.init(context, this);
            }
            this.mDtUsbManager.registerReceiver();
        }

        // ================================= device state listener
        @Override
        public void onAttached(DtUsbDevice dtUsbDevice) {
            Log.d(TAG, "onAttached: start pid:0x" + Integer.toHexString(dtUsbDevice.getUsbDevice().getProductId()) + " state:"
                    + dtUsbDevice.getState()  + " devNum:" + Device.getDevNum(dtUsbDevice.getUsbDevice()));
            // A device still in ON_REQUESTING keeps that state, so the timeout check below can see
            // it.
            if (dtUsbDevice.getState() != DeviceState.ON_REQUESTING) {
                dtUsbDevice.setState(DeviceState.ATTACHED);
            }
            if (this.mDeviceStateListener != null) {
                // The outer listener hears of an attach only when the device tag is "1".
                if ("1".equals(dtUsbDevice.getTag())) {
                    this.mDeviceStateListener.onAttached(dtUsbDevice);
                }
            }

            if (dtUsbDevice.getState() == DeviceState.ON_REQUESTING) {
                // 请求权限超过3秒未响应时重新请求
                if (System.currentTimeMillis() - dtUsbDevice.getRequestTimestamp() > 3000L) {
                    dtUsbDevice.setState(DeviceState.ATTACHED);
                    mDtUsbManager.requestDevicePermission(dtUsbDevice);
                    Log.d(TAG, "onAttached: end device requestDevicePermission .");
                }
                Log.d(TAG, "onAttached: end device requesting .");
            } else if (dtUsbDevice.getDeviceType() == UsbType.IR || dtUsbDevice.getDeviceType() == UsbType.RGB) {
                mDtUsbManager.requestDevicePermission(dtUsbDevice);
            } else {
                Log.d(TAG, "onAttached: end pid:0x" + Integer.toHexString(dtUsbDevice.getUsbDevice().getProductId()) + " 其他类型");
            }
        }

        @Override
        /**
         * 处理设备断开连接的方法。根据传入的设备参数进行相应的处理。如果设备为空，则通知设备状态监听器为null。
         * 否则，将设备的状态设置为DETACHED，并通知设备状态监听器设备已断开。然后，遍历运行中的设备，并关闭它们。
         */
        public void onDetached(DtUsbDevice dtUsbDevice) {
            // A null detach is forwarded to the outer listener as null and closes no devices.
            if (dtUsbDevice == null) {
                if (this.mDeviceStateListener != null) {
                    this.mDeviceStateListener.onDetached(null);
                    return;
                }
                return;
            }
            dtUsbDevice.setState(DeviceState.DETACHED);
            if (this.mDeviceStateListener != null) {
                this.mDeviceStateListener.onDetached(dtUsbDevice);
            }
            // Every device in the running map is closed, whichever device was detached.
            for (IDevice device : Cache.getInstance().getDeviceRunning().values()) {
                Device.close(device);
            }
        }

        @Override
        public void onDevicePermissionDenied(DtUsbDevice dtUsbDevice) {
            dtUsbDevice.setState(DeviceState.DENIED);
        }

        @Override
        public void onDevicePermissionGranted(DtUsbDevice dtUsbDevice) {
            // A grant that arrives while the state is still ON_REQUESTING is handled as a denial;
            // any other state goes on to device creation.
            if (dtUsbDevice.getState() == DeviceState.ON_REQUESTING) {
                this.onDevicePermissionDenied(dtUsbDevice);
            } else {
                this.tryCreateDevice(dtUsbDevice);
            }
        }

        public void unregisterReceiver() {
            try {
                if (this.mDtUsbManager != null) {
                    // Searching is stopped before the receiver is unregistered; any exception from
                    // either call is printed and swallowed.
                    this.mDtUsbManager.stopSearch();
                    this.mDtUsbManager.unregisterReceiver();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void removeDeviceListener(){
        // Depends on create having set mDeviceAssistant.
        mDeviceAssistant.unregisterReceiver();
    }


}
