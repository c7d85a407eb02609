/*
 * Static helpers for the stream package. They match devices by port, read single values from proc
 * and sysfs files by running cat, hash files with MD5 into lowercase hex, and keep a simple
 * frames-per-second counter. Other helpers locate a USB input device's port from
 * /proc/bus/input/devices, test for the main thread and delete directory trees. getInputDevicePort
 * relies on getContent for its busnum, devnum and devpath reads, and comparePort relies on the
 * device count held by Cache.
 */
package com.api.stream;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.api.stream.manager.DtUsbDevice;
import com.api.stream.manager.InputDevice;
import com.api.stream.manager.UsbMapTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtil {

    private static final String TAG = CommonUtil.class.getSimpleName();
    /**
     * getFps keeps its one-second window in these three statics, so every caller shares one
     * counter.
     */
    private static volatile long fps = 0;
    private static long startTime = 0;
    private static int frameCount = 0;

    /**
     * True when both ports are non-empty and equal. Failing that, it is true only when Cache holds
     * exactly one enumerated device, so a lone device matches even without port data.
     */
    public static boolean comparePort(DtUsbDevice dtUsbDevice1, DtUsbDevice dtUsbDevice2) {
        Log.d(TAG, "comparePort() --dtUsbDevice1 port:" + dtUsbDevice1.getDevPort() + " dtUsbDevice2 port:" + dtUsbDevice2.getDevPort()+" device size:"+Cache.getInstance().getDeviceCount());
        if (!TextUtils.isEmpty(dtUsbDevice1.getDevPort()) && !TextUtils.isEmpty(dtUsbDevice2.getDevPort())
                && dtUsbDevice1.getDevPort().equals(dtUsbDevice2.getDevPort())) {
            Log.d(TAG, "devPort match success");
            return true;
        } else {
            if (Cache.getInstance().getDeviceCount() == 1) {
                Log.d(TAG, "isMatchSameDeviceType success (DeviceCount=1)");
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first non-empty line of the file's cat output. It returns null if the output
     * ends before such a line or if the command cannot be started.
     */
    public static String getContent(String filePath) {
        String cmd = "cat " + filePath;
        String value = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(cmd);// 创建执行程序
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            do {
                value = reader.readLine();
                if (value == null) {
                    return null;
                }
            } while (TextUtils.isEmpty(value));
            Log.d(TAG, cmd + "\tvalue=" + value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return value;
    }

    public static int getCpuCoreNum() {
        int cpu = Runtime.getRuntime().availableProcessors();
        Log.d(TAG, "cpu 核数:" + cpu);
        return cpu;
    }

    public static String getFileMd5String(String filePath) {
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            // MessageDigest algorithm names are case-insensitive, so "md5" selects standard MD5.
            digest = MessageDigest.getInstance("md5");
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                in = new FileInputStream(file);
                while ((len = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, len);
                }
            } else {
                Log.d(TAG, "不存在或不是一个文件");
                // A missing path or a directory yields an empty string rather than a hash.
                return "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If reading fails partway, the digest still covers the bytes read so far and is returned
        // as hex.
        return bufferToHex(digest.digest());
    }

    /**
     * Counts calls as frames. Once at least 1000 ms have passed since the window began, the count
     * becomes the rate and a new window starts. Until then the previous rate is returned, so the
     * first second reports 0. For example, 45 calls in one window gives fps 45, which is capped to
     * 30.
     */
    public static long getFps() {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        frameCount++;
        long currentTime = System.currentTimeMillis();
        if ((currentTime - startTime) >= 1000) {
            fps = frameCount;
            frameCount = 0;
            startTime = currentTime;
        }
        if (fps > 30) {
            fps = 30;
        }
        return fps;
    }

    /**
     * Reads the input-device list line by line, starting a new InputDevice at each "I:" line and
     * filling it from the following "N:", "P:" and "S:" lines. The port is derived only at an "S:"
     * line whose sysfs path is under /devices/platform and contains "usb", and whose vendor and
     * product IDs match. It returns the port of the first such device whose busnum and devnum
     * equal the arguments, otherwise null.
     */
    public static String getInputDevicePort(String busNum, String devNum, int productId) {
        Process process = null;
        BufferedReader reader = null;
        String line = null;
        InputDevice inputDevice = null;
        try {
            process = Runtime.getRuntime().exec("cat /proc/bus/input/devices");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            boolean hasUsbSysfs = false;
            while ((line = reader.readLine()) != null) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                if (line.startsWith("I:")) {
                    //新设备
                    inputDevice = new InputDevice();

                    String subs[] = line.split(" ");
                    for (String value : subs) {
                        if (value.startsWith("Vendor=")) {
                            if (value.split("=").length >= 2) {
                                // IDs are hexadecimal, so "Product=00ff" becomes 255.
                                inputDevice.vendorId = Integer.parseInt(value.split("=")[1], 16);
                            }
                        } else if (value.contains("Product=")) {
                            if (value.split("=").length >= 2) {
                                inputDevice.productId = Integer.parseInt(value.split("=")[1], 16);
                            }
                        }
                    }
                } else if (line.startsWith("N:")) {
                    //设备名称
                    String subs[] = line.split(" ");
                    for (String value : subs) {
                        if (value.startsWith("Name=")) {
                            if (value.split("=").length >= 2) {
                                inputDevice.name = value.split("=")[1];
                            }
                        }
                    }
                } else if (line.startsWith("P:")) {
                    //路径
                    String subs[] = line.split(" ");
                    for (String value : subs) {
                        if (value.startsWith("Phys=")) {
                            if (value.split("=").length >= 2) {
                                inputDevice.phys = value.split("=")[1];
                            }
                        }
                    }
                } else if (line.startsWith("S:")) {
                    //路径
                    String subs[] = line.split(" ");
                    for (String value : subs) {
                        if (value.startsWith("Sysfs=")) {
                            inputDevice.sysfs = value.split("=")[1];
                            //过滤内部设备
                            if (inputDevice.sysfs.startsWith("/devices/platform") && inputDevice.sysfs.contains("usb")) {
                                hasUsbSysfs = true;
                                //过滤无用参数
                                if (UsbMapTable.VENDOR_ID == inputDevice.vendorId && productId == inputDevice.productId) {
                                    String subValue[] = inputDevice.sysfs.split("/");
                                    //过滤无效参数
                                    int length = subValue.length - 3;
                                    String path = "/sys";
                                    int index = 0;
                                    for (int i = 0; i < subValue.length; i++) {
                                        //确定port pos
                                        if ((!TextUtils.isEmpty(subValue[i])) && subValue[i].contains("-") && subValue[i].contains(":")) {
                                            index = i;
                                        }
                                        if (!TextUtils.isEmpty(subValue[i]) && i < length) {
                                            path = path + "/" + subValue[i];
                                        }
                                    }
                                    // If no segment holds both characters, index becomes -2 and
                                    // the array access throws. The catch below then ends the scan
                                    // with null.
                                    index -= 2;
                                    inputDevice.port = subValue[index];
                                    //to get busNum devnums
                                    String busPath = path + "/busnum";
                                    inputDevice.busNum = getContent(busPath);
                                    String devPath = path + "/devnum";
                                    inputDevice.devNum = getContent(devPath);
                                    String devPathPath = path + "/devpath";
                                    inputDevice.devPath = getContent(devPathPath);
                                    //对比bus与devNums
                                    if (inputDevice.busNum.equals(busNum) && inputDevice.devNum.equals(devNum)) {
                                        if (!TextUtils.isEmpty(inputDevice.port)) {
                                            Log.e("inputDevice", inputDevice.toString());
                                            return inputDevice.port;
                                        } else {
                                            Log.e("inputDevice", inputDevice.toString());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Logs when no "S:" line carried a USB platform sysfs path at all.
            if (!hasUsbSysfs) {
                Log.e(TAG, "getInputDevicePort请重新插拔设备Sysfs值不包含有效值");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "parse exception:" + line);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Deletes depth-first: files first, then each directory after its children. Results of delete
     * are ignored, and a path that is neither a file nor a directory is left alone.
     */
    public static void recursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFileList = file.listFiles();
            if (childFileList == null || childFileList.length == 0) {
                file.delete();
                return;
            }
            for (File childFile : childFileList) {
                recursionDeleteFile(childFile);
            }
            file.delete();
        }
    }

    /**
     * Lookup table for nibble values 0 to 15.
     */
    protected static char[] hexDigits = {
            '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'};

    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    /**
     * Writes length bytes starting at offset as two lowercase hex digits each, so 16 MD5 bytes become
     * 32 characters.
     */
    private static String bufferToHex(byte bytes[], int offset, int length) {
        StringBuffer stringbuffer = new StringBuffer(2 * length);
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            appendHexPair(bytes[i], stringbuffer);
        }
        return stringbuffer.toString();
    }

    private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
        // Masking with 0xf0 before shifting keeps negative bytes from sign-extending. A byte of -1
        // (0xff) gives "ff", and 0x3a gives "3a".
        char c0 = hexDigits[(bt & 0xf0) >> 4];
        char c1 = hexDigits[bt & 0xf];
        stringbuffer.append(c0);
        stringbuffer.append(c1);
    }

}
