/*
 * Keeps the process-wide records of USB devices for this package. It tracks enumerated devices by
 * device number, attached and granted IR and RGB devices, running devices by native handle, and a
 * device-number-to-port map read from the kernel's USB device listing. Most maps and counters are
 * static and shared through a lazily created singleton. The port map is filled when the singleton
 * is built and refilled whenever a lookup misses. reset() wipes everything, and resetDeviceIndex()
 * does so only once no enumerated devices remain.
 */
package com.api.stream;

import android.hardware.usb.UsbDevice;
import android.text.TextUtils;
import android.util.Log;

import com.api.stream.manager.DtUsbDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Cache {
    private static final String TAG = Cache.class.getSimpleName();
    /**
     * Read without a lock in getInstance, so it is volatile to make the double-checked creation
     * publish a fully built instance.
     */
    private static volatile Cache instance = null;
    //重新识别动作标记位
    private static volatile AtomicInteger rebootFinish = new AtomicInteger(0);
    //用于建立设备编号
    private static volatile AtomicInteger mDeviceIndexSeed = new AtomicInteger(0);
    /**
     * Keyed by Device.getDevNum, so adding a second UsbDevice with the same device number replaces
     * the first and the count stays unchanged.
     */
    private static volatile Map<Integer, UsbDevice> mDeviceCount = new ConcurrentHashMap();
    private static volatile Map<Integer, DtUsbDevice> mAttachedDevice = new ConcurrentHashMap();
    /**
     * Synchronized lists only lock single calls; any iteration must hold the list's own monitor,
     * as recordIr, recordRgb and removeGrant do.
     */
    private static volatile List<DtUsbDevice>  mIrDeviceGrantedList = Collections.synchronizedList(new ArrayList<>());
    private static volatile List<DtUsbDevice>  mRgbDeviceGrantList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keyed by the native handle passed to putDeviceHandle; this map is per instance, unlike the
     * static maps above.
     */
    private Map<Long, IDevice> mDeviceRunning = new ConcurrentHashMap();
    /**
     * Maps a device number to the text taken from its "Prnt=" field by initUsbPortCache.
     */
    private final Map<Integer, String> mDevicePortCache = new ConcurrentHashMap();

    private Cache() {
        initUsbPortCache();
    }

    public static Cache getInstance() {
        if (instance == null) {
            synchronized (Cache.class) {
                if (instance == null) {
                    instance = new Cache();
                }
            }
        }
        return instance;
    }

    public static String identityToString(Object o) {
        // Builds the same class@hex-identity form that Object.toString gives when it is not
        // overridden; putAttach logs it to tell UsbDevice instances apart.
        return o.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(o));
    }

    public Map<Long, IDevice> getDeviceRunning() {
        return mDeviceRunning;
    }

    /**
     * Splits the kernel listing into blank-line-separated blocks and keeps only blocks containing
     * the text "3251". For each one it takes the text between "Prnt=" and "Port=" as the port and
     * the text between "Dev#=" and "Spd=" as the device number. For example, "Prnt=02 Port=00
     * Cnt=01 Dev#=  5 Spd=480" stores 5 -> "02". Entries are only added or overwritten here, never
     * removed.
     */
    private void initUsbPortCache() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(" cat /sys/kernel/debug/usb/devices");
            InputStream input = process.getInputStream();
            byte[] portList = readInputStream(input);
            String portsStr = new String(portList);

            String deviceUsbInfo[] = portsStr.split("\\n\\n");
            for (String info : deviceUsbInfo) {
                if (!TextUtils.isEmpty(info)) {
                    if (info.contains("3251")) {
                        int prntIndex = info.indexOf("Prnt=");
                        int portIndex = info.indexOf("Port=");
                        int devIndex = info.indexOf("Dev#=");
                        int spdIndex = info.indexOf("Spd=");
                        String port = info.substring(prntIndex + 5, portIndex).trim();
                        String devNum = info.substring(devIndex + 5, spdIndex).trim();
                        mDevicePortCache.put(Integer.parseInt(devNum), port);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    private static byte[] readInputStream(InputStream in) throws IOException {
        // Uses a 2 MB buffer per call and reads until end of stream, so the whole command output
        // is held in memory.
        byte buffer[] = new byte[1024 * 2048];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
            bos.flush();
        }
        bos.close();
        return bos.toByteArray();
    }

    /**
     * 记录枚举的设备
     *
     * @param usbDevice
     */
    public void addDeviceCount(UsbDevice usbDevice) {
        mDeviceCount.put(Device.getDevNum(usbDevice), usbDevice);
    }

    public Map<Integer, DtUsbDevice> getAttachedMap() {
        return mAttachedDevice;
    }

    /**
     * Counts distinct device numbers, not addDeviceCount calls.
     */
    public int getDeviceCount() {
        return mDeviceCount.size();
    }

    protected AtomicInteger getDeviceSeed() {
        return mDeviceIndexSeed;
    }

    public List<DtUsbDevice> getIrDeviceList() {
        return mIrDeviceGrantedList;
    }

    public int getIrDeviceListSize() {
        return mIrDeviceGrantedList.size();
    }

    public List<DtUsbDevice> getRgbDeviceList() {
        return mRgbDeviceGrantList;
    }

    public int getRgbDeviceListSize() {
        return mRgbDeviceGrantList.size();
    }

    /**
     * A miss triggers a full rescan of the listing. If that still finds no block for this number,
     * the method logs and returns null.
     */
    public String getUsbPort(int devNum) {
        if (mDevicePortCache.containsKey(devNum) == false) {
            initUsbPortCache();
        }
        Log.d(TAG, "getUsbPort devNum:" + devNum + " port:" + mDevicePortCache.get(devNum));
        return mDevicePortCache.get(devNum);
    }

    /**
     * Returns the seed value read after the increment, so the first call after reset() gives 1.
     */
    protected int incrementDeviceIndex() {
        mDeviceIndexSeed.set(mDeviceIndexSeed.incrementAndGet());
        return mDeviceIndexSeed.get();
    }

    /**
     * 记录重新识别标志位
     *
     * @return
     */
    public int incrementRebootStatus() {
        rebootFinish.set(rebootFinish.incrementAndGet());
        return rebootFinish.get();
    }

    public void print() {
        Log.d(TAG, "mDeviceCount.size:" + mDeviceCount.size());
        Log.d(TAG, "mAttachedDevice.size:" + mAttachedDevice.size());
        Log.d(TAG, "mIrDeviceGrantedList.size:" + mIrDeviceGrantedList.size());
        Log.d(TAG, "mRgbDeviceGrantList.size:" + mRgbDeviceGrantList.size());
    }

    public void putAttach(int devNum, DtUsbDevice dtUsbDevice) {
        Log.e(TAG, "put key" + devNum + " value:" + dtUsbDevice.getUsbDevice().getDeviceName() + " flag:" + identityToString(dtUsbDevice.getUsbDevice()));
        mAttachedDevice.put(devNum, dtUsbDevice);
    }

    /**
     * 记录连接的设备
     *
     * @param usbDevice
     */
    public void putAttach(DtUsbDevice usbDevice) {
        int devNum = Device.getDevNum(usbDevice.getUsbDevice());
        mAttachedDevice.put(devNum, usbDevice);
    }

    protected void putDeviceHandle(long handle, IDevice device) {
        mDeviceRunning.put(handle, device);
    }

    /**
     * Removes every entry with the same product ID and device number as the new device, then
     * appends the new one. The list therefore holds at most one entry per pair when it is only
     * filled this way. The list lock covers both the scan and the add.
     */
    protected void recordIr(DtUsbDevice dtUsbDevice) {
        synchronized (mIrDeviceGrantedList) {
            Iterator<DtUsbDevice> iterator = mIrDeviceGrantedList.iterator();
            while (iterator.hasNext()) {
                DtUsbDevice oldDtUsbDevice = iterator.next();
                if (oldDtUsbDevice.getUsbDevice().getProductId() == dtUsbDevice.getUsbDevice().getProductId()) {
                    //如果devNum也相同则判定相等
                    if (Device.getDevNum(dtUsbDevice.getUsbDevice()) == Device.getDevNum(oldDtUsbDevice.getUsbDevice())) {
                        iterator.remove();
                    }
                }
            }
            mIrDeviceGrantedList.add(dtUsbDevice);
        }
    }

    /**
     * Same replace-then-append rule as recordIr, applied to the RGB list under its own lock.
     */
    protected void recordRgb(DtUsbDevice dtUsbDevice) {
        synchronized (mRgbDeviceGrantList) {
            Iterator<DtUsbDevice> iterator = mRgbDeviceGrantList.iterator();
            while (iterator.hasNext()) {
                DtUsbDevice oldDtUsbDevice = iterator.next();
                if (oldDtUsbDevice.getUsbDevice().getProductId() == dtUsbDevice.getUsbDevice().getProductId()) {
                    //如果devNum也相同则判定相等
                    if (Device.getDevNum(dtUsbDevice.getUsbDevice()) == Device.getDevNum(oldDtUsbDevice.getUsbDevice())) {
                        iterator.remove();
                    }
                }
            }
            mRgbDeviceGrantList.add(dtUsbDevice);
        }
    }

    /**
     * 移除usb连接状态
     *
     * @param devNum
     */
    public void removeAttach(int devNum) {
        mAttachedDevice.remove(devNum);
    }

    /**
     * 移除连接的设备
     *
     * @param usbDevice
     */
    public void removeAttach(DtUsbDevice usbDevice) {
        int devNum = Device.getDevNum(usbDevice.getUsbDevice());
        mAttachedDevice.remove(devNum);
    }

    /**
     * 移除已枚举的设备
     *
     * @param usbDevice
     */
    public void removeDeviceCount(UsbDevice usbDevice) {
        mDeviceCount.remove(Device.getDevNum(usbDevice));
    }

    protected void removeDeviceHandle(long handle) {
        mDeviceRunning.remove(handle);
    }

    /**
     * 移除权限许可
     *
     * @param usbDevice
     */
    public void removeGrant(UsbDevice usbDevice) {
        if (usbDevice == null) {
            return;
        }
        Iterator<DtUsbDevice> iterator;
        // Each list is locked only while it is scanned, so the two removals are not one atomic
        // step.
        synchronized (mIrDeviceGrantedList) {
            iterator = mIrDeviceGrantedList.iterator();
            while (iterator.hasNext()) {
                DtUsbDevice item = iterator.next();
                if (item.getUsbDevice().getProductId() == usbDevice.getProductId()) {
                    //如果devNum也相同则判定相等
                    if (Device.getDevNum(usbDevice) == Device.getDevNum(item.getUsbDevice())) {
                        iterator.remove();
                    }
                }
            }
        }
        synchronized (mRgbDeviceGrantList) {
            iterator = mRgbDeviceGrantList.iterator();
            while (iterator.hasNext()) {
                DtUsbDevice item = iterator.next();
                if (item.getUsbDevice().getProductId() == usbDevice.getProductId()) {
                    //如果devNum也相同则判定相等
                    if (Device.getDevNum(usbDevice) == Device.getDevNum(item.getUsbDevice())) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public void removePortCache(int devNum) {
        mDevicePortCache.remove(devNum);
    }

    /**
     * Clears static and per-instance state alike and puts the seed and reboot counters back to 0,
     * so later device indexes start again from 1.
     */
    public void reset() {
        mDeviceIndexSeed.set(0);
        rebootFinish.set(0);
        mDeviceCount.clear();
        mAttachedDevice.clear();
        mIrDeviceGrantedList.clear();
        mRgbDeviceGrantList.clear();
        mDeviceRunning.clear();
        mDevicePortCache.clear();
    }

    public void resetDeviceIndex() {
        // Only wipes state when every enumerated device has been removed through
        // removeDeviceCount.
        if (mDeviceCount.size() == 0) {
            reset();
        }
    }

}
