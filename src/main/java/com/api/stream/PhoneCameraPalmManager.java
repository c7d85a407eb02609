package com.api.stream;

import android.util.Log;

import com.api.stream.bean.ClientPalmOutput;
import com.api.stream.bean.CompareOutput;
import com.api.stream.bean.ExtractOutput;
import com.api.stream.bean.ImageInstance;
import com.api.stream.manager.UsbMapTable;
import com.api.stream.veinshine.DeviceImplVeinshine;

/**
 * Process-wide singleton around a single static DeviceImplVeinshine. Every instance method
 * delegates to that one device.
 */
public class PhoneCameraPalmManager {
    private static final String TAG = "PhoneCameraPalmManager";
    private static final int mDeviceIndex = 1;

    private static DeviceImplVeinshine mDeviceImpl;

    private static volatile PhoneCameraPalmManager INSTANCE = null;

    private PhoneCameraPalmManager() {
    }

    /**
     * 返回 PhoneCameraPalmManager 的唯一实例。
     * 如果 INSTANCE 为空，则进入同步代码块并创建一个新的 PhoneCameraPalmManager 实例，
     * 并调用 PhoneCameraPalmManager.phonePalmCreateDevice() 方法来创建设备。
     * 最后，返回 INSTANCE；设备创建失败时返回不保存的实例，见 @return。
     *
     * @return the instance; when the device could not be created, a new instance whose device is
     * not open, which is not kept, so that the next call creates the device again
     */
    public static PhoneCameraPalmManager Create() {
        // INSTANCE is volatile, so the unlocked first check never sees a partly constructed
        // instance. The locked second check stops two threads from both creating the device.
        if (INSTANCE == null) {
            synchronized (PhoneCameraPalmManager.class) {
                if (INSTANCE == null) {
                    // The device is created before INSTANCE is set, so no caller gets the instance
                    // before its device exists, and INSTANCE is set only when the create succeeded.
                    if (phonePalmCreateDevice() != 0) {
                        return new PhoneCameraPalmManager();
                    }
                    INSTANCE = new PhoneCameraPalmManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 创建一个新的 DeviceImplVeinshine 实例，并将其初始化为第 1 个设备
     * 调用 DeviceImplVeinshine 的 nativeCreateIr 方法来创建红外设备，
     * 并将创建结果以及设备句柄的信息通过 Log.d 打印出来。
     * 如果创建结果出现错误，即 ret 不为 0，则通过 Log.e 打印错误信息，
     * 并将 DeviceImplVeinshine 的设备句柄重置为 0，并调用 phonePalmClose 方法关闭设备
     *
     * @return
     */
    private static int phonePalmCreateDevice() {
        // The static device is replaced each time a new instance is built, for example after a
        // successful phonePalmClose().
        mDeviceImpl = new DeviceImplVeinshine(null, null, UsbMapTable.ProductType.UNDEFINE);
        mDeviceImpl.setDeviceIndex(mDeviceIndex);
        int ret = mDeviceImpl.nativeCreateIr("",
                "", 0, 4105, 0, 0, 0, "", "", mDeviceImpl, 0, mDeviceIndex);
        Log.d(TAG, "-------------------phonePalmCreate ret:" + ret + " deviceHandle:" + mDeviceImpl.getHandle());
        // On any nonzero result the handle is zeroed before close is called on the failed device.
        if (ret != 0) {
            Log.e(TAG, "phonePalmCreateDevice error ret:" + ret);
            mDeviceImpl.mDeviceHandle = 0;
            mDeviceImpl.phonePalmClose();
        }
        return ret;
    }

    /**
     * 将四个输入的字节数组传递给 mDeviceImpl 的 compareFeatureScore 方法，并将返回值直接作为结果返回
     *
     * @param feature1
     * @param feature2
     * @param feature3
     * @param feature4
     * @return
     */
    public CompareOutput compareFeatureScore(byte[] feature1, byte[] feature2, byte[] feature3, byte[] feature4) {
        return mDeviceImpl.compareFeatureScore(feature1, feature2, feature3, feature4);
    }

    /**
     * 调用 mDeviceImpl 的 createPalmClient 方法，并将传递进来的五个字符串参数传递给它。
     * 通过调用此方法创建一个手掌客户端，并返回一个布尔值。
     *
     * @param url
     * @param appId
     * @param appSecret
     * @param appKey
     * @param userId
     * @return
     */
    public boolean createPhonePalmClient(String url, String appId, String appSecret, String appKey, String userId) {
        return mDeviceImpl.createPalmClient(url, appId, appSecret, appKey, userId);
    }

    /**
     * 从给定的图像中提取手掌特征，并返回一个 ExtractOutput 对象作为结果
     *
     * @param imageInstance
     * @return
     */
    public ExtractOutput extractPhonePalmFeaturesFromImg(ImageInstance imageInstance) {
        if (imageInstance == null) {
            // A null image returns result 3 immediately, without calling the device.
            ExtractOutput output = new ExtractOutput();
            output.result = 3;
            return output;
        }
        return mDeviceImpl.extractPalmFeaturesFromImg(imageInstance, null);
    }

    /**
     * 返回 mDeviceImpl 对象的 getAlgorithmVersion 方法的结果，
     * 该方法返回当前掌静脉算法的版本号
     *
     * @return
     */
    public String getPhonePalmAlgorithmVersion() {
        return mDeviceImpl.getAlgorithmVersion();
    }

    /**
     * 将传递进来的参数传递给 mDeviceImpl 的 phonePalmInitAlgorithm 方法，并将该方法的结果作为函数的返回值。
     * 调用 mDeviceImpl 的 phonePalmInitAlgorithm 方法来启用掌纹算法
     *
     * @param dataSring
     * @return
     */
    public int phoneEnablePalm(String dataSring) {
        return mDeviceImpl.phonePalmInitAlgorithm(dataSring);
    }

    /**
     * 调用 mDeviceImpl 的 phonePalmClose 方法来关闭设备，关闭成功时清除实例
     *
     * @return
     */
    public int phonePalmClose() {
        // INSTANCE is cleared only when close returns 0. The next Create() then builds a fresh
        // device; on failure the current instance stays in use.
        int ret = mDeviceImpl.phonePalmClose();
        if (ret == 0) {
            INSTANCE = null;
        }
        return ret;
    }

    /**
     * 调用设备类的删除特征函数，删除给定ID的特征
     *
     * @param bId
     * @return
     */
    public int phonePalmDeleteId(int bId) {
        return mDeviceImpl.deleteId(bId);
    }

    /**
     * 调用设备类的查询函数，从服务器获取给定特征。返回客户端从服务器获取的掌静脉返回对象
     *
     * @param imageInstance
     * @param feature
     * @return
     */
    public ClientPalmOutput phonePalmQueryFeatureIdFromServer(ImageInstance imageInstance, byte[] feature) {
        return mDeviceImpl.queryFeatureIdFromServer(imageInstance, feature, null, null);
    }

    /**
     * 调用设备类的注册函数，将给定的特征注册到服务器中。
     * 返回客户端从服务器获取的掌静脉返回对象
     *
     * @param imageInstance
     * @param feature
     * @return
     */
    public ClientPalmOutput phonePalmRegisterToServer(ImageInstance imageInstance, byte[] feature) {
        return mDeviceImpl.registerToServer(imageInstance, feature, null, null);
    }
}
