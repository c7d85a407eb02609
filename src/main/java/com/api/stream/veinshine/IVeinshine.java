package com.api.stream.veinshine;

import com.api.stream.ICapturePalmCallback;
import com.api.stream.IHeartbeatListener;
import com.api.stream.ISaveFailedCallback;
import com.api.stream.IUpgradeListener;
import com.api.stream.bean.CameraTemperature;
import com.api.stream.bean.CompareOutput;
import com.api.stream.bean.DeviceInfo;
import com.api.stream.bean.ExtraFrameInfo;
import com.api.stream.bean.ExtractOutput;
import com.api.stream.bean.HeartbeatParam;
import com.api.stream.bean.ImageInstance;
import com.api.stream.bean.PalmRegisterOutput;
import com.api.stream.enumclass.EnumRecognitionType;

/**
 * Most methods return an int result code, and getters return the value itself. upgrade returns a
 * result code for starting the job. Progress and the final outcome arrive later through
 * IUpgradeListener. Started operations have matching stops: startHeartbeat with stopHeartbeat,
 * startSavePicture with stopSavePicture, and capturePalm with stopPalmCapture. capturePalmOnce is
 * the single-capture form with the same callback, mode and rgb arguments. One startSavePicture
 * overload also takes an ISaveFailedCallback. compareFeatureScore scores an rgb and an ir feature
 * against a second rgb and ir feature and returns a CompareOutput.
 * setPsensorDistanceThreshold takes a low and a high bound. getRecognitionThreshold returns the
 * threshold for the given EnumRecognitionType.
 */
public interface IVeinshine {

    /**
     * 开启心跳包
     *
     * @param listener 心跳监听器
     * @param param    心跳指令参数
     * @return 结果码
     */
    int startHeartbeat(HeartbeatParam param, IHeartbeatListener listener);

    /**
     * 停止心跳
     *
     * @return 结果码
     */
    int stopHeartbeat();

    /**
     * 获取Device Info 信息
     *
     * @return DeviceInfo
     */
    DeviceInfo getDeviceInfo();

    /**
     * 设置LED模式
     *
     * @return 执行结果码
     */
    int setLedMode(int mode);

    /**
     * 拿到对应模组ISP编号
     *
     * @return 模组ISP模块编号
     */
    String getIspNumber();

    /**
     * 升级固件
     *
     * @param filePath 固件包路径
     * @param listener 升级监听器
     * @return 异步操作结果码
     */
    int upgrade(String filePath, IUpgradeListener listener);

    /**
     * 获取算法版本号
     *
     * @return 算法版本
     */
    String getAlgorithmVersion();

    /**
     * 获取相机型号
     *
     * @return 相机型号
     */
    String getCameraModel();

    /**
     * 拿到相机温度
     *
     * @param cameraTemperature 相机温度
     * @return 结果码
     */
    int getCameraTemperature(CameraTemperature cameraTemperature);

    /**
     * 拿到对应模组证书信息
     *
     * @return 证书信息
     */
    String readLicense();

    /**
     * 开始存储图片
     *
     * @param path   存储路径
     * @param imageType 图片类型
     * @param frameType 帧类型
     * @return 结果码
     */
    int startSavePicture(String path, int imageType, int frameType);

    /**
     * 开启图片存储功能
     *
     * @param path     存储路径
     * @param imageType 图片类型
     * @param frameType 帧类型
     * @param callback 存储失败回调
     * @return 结果码
     */
    int startSavePicture(String path, int imageType, int frameType, ISaveFailedCallback callback);

    /**
     * 停止存储图片
     *
     * @return 结果码
     */
    int stopSavePicture();

    /**
     * 写认证信息
     *
     * @param license 授权证书
     * @return 结果码
     */
    int writeLicense(String license);

    /**
     * 开启单次模式
     *
     * @param callback 开启回调函数
     * @param mode     模式编号
     * @param rgb      是否存在rgb模式
     * @return 结果码
     */
    int capturePalmOnce(ICapturePalmCallback callback, int mode, boolean rgb);

    /**
     * 获取对应识别阈值
     *
     * @return 匹配阈值
     */
    float getRecognitionThreshold(EnumRecognitionType mode);

    /**
     * 设置Psensor距离上下限阈值
     *
     * @param low low低阈值
     * @param high high高阈值
     * @return 结果码
     */
    int setPsensorDistanceThreshold(int low, int high);

    /**
     * 启用虚化处理
     */
    int enableDimPalm(String phone);

    /**
     * 开启采集
     *
     * @param callback 开启回调函数
     * @param mode     模式编号
     * @param rgb      是否存在rgb模式
     * @return 结果码
     */
    int capturePalm(ICapturePalmCallback callback, int mode, boolean rgb);

    /**
     * 停止采集过程
     *
     * @return 返回错误码
     */
    int stopPalmCapture();

    /**
     * 注册手掌信息
     *
     * @param rgbImg 可见光图像
     * @param irImg  红外图像
     * @return 注册结果
     */
    PalmRegisterOutput registerPalm(ImageInstance rgbImg, ImageInstance irImg, ExtraFrameInfo extraFrameInfo);

    /**
     * 比对分数
     *
     * @param rgbFeature1 可见光特征
     * @param irFeature1 红外特征
     * @param rgbFeature2 比对的可见光特征
     * @param irFeature2 比对的红外特征
     * @return 返回分数
     */
    CompareOutput compareFeatureScore(byte[] rgbFeature1, byte[] irFeature1,byte[] rgbFeature2,byte[] irFeature2);

    /**
     * 从图像提取手掌特征
     *
     * @param rgbImg 可见光图像
     * @param irImg  红外图像
     * @return 特征提取结果
     */
    ExtractOutput extractPalmFeaturesFromImg(ImageInstance rgbImg, ImageInstance irImg);
}
