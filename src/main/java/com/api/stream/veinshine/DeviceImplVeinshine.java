/*
 * Wraps a palm-capture USB device whose work is done by native methods; each public method checks
 * that the device is open (mDeviceHandle is not 0) and then passes the handle and mDeviceIndex
 * from BaseDeviceImpl to the matching native call. Most capture, save and query methods also need
 * the enableDimPalm flag, which only enableDimPalm() or phonePalmInitAlgorithm() can set, and
 * capture also needs a started stream from mStreamImpl. Listeners given to capture, heartbeat and
 * upgrade calls are kept in fields and later called from the protected and private callback
 * methods. Failures come back as numeric codes, and server-side calls report them in result
 * objects.
 */
package com.api.stream.veinshine;

import android.text.TextUtils;
import android.util.Log;

import com.api.stream.BaseDeviceImpl;
import com.api.stream.ICapturePalmCallback;
import com.api.stream.IHeartbeatListener;
import com.api.stream.INativeUpdateEventListener;
import com.api.stream.INativeUpdateProgressListener;
import com.api.stream.ISaveFailedCallback;
import com.api.stream.IUpgradeListener;
import com.api.stream.bean.CameraTemperature;
import com.api.stream.bean.CaptureFrame;
import com.api.stream.bean.ClientPalmOutput;
import com.api.stream.bean.CompareOutput;
import com.api.stream.bean.DeviceInfo;
import com.api.stream.bean.ExtraFrameInfo;
import com.api.stream.bean.ExtractOutput;
import com.api.stream.bean.HeartbeatParam;
import com.api.stream.bean.ImageInstance;
import com.api.stream.bean.PalmRegisterOutput;
import com.api.stream.enumclass.EnumRecognitionType;
import com.api.stream.enumclass.Hint;
import com.api.stream.manager.DtUsbDevice;
import com.api.stream.manager.LogManager;
import com.api.stream.manager.UsbMapTable;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class DeviceImplVeinshine extends BaseDeviceImpl implements IVeinshine {
    private final static String TAG = "DeviceImplVeinshine";
    /**
     * One callback per device, so each device's captures and hints reach the callback its own
     * capture was started with.
     */
    private ICapturePalmCallback mICapturePalmCallback;
    /**
     * Set by startHeartbeat() and cleared by stopHeartbeat(); onHeartbeatCallback() reads it.
     */
    private IHeartbeatListener mIHeartbeatListener;
    /**
     * This and the progress listener below are set together by doUpgrade() before the native
     * upgrade starts, and nothing here clears them afterwards.
     */
    private INativeUpdateEventListener mNativeUpdateEventListener;
    private INativeUpdateProgressListener mNativeUpdateProgressListener;
    /**
     * Set to true only when a license or algorithm init call returns 0, and set back to false when
     * one fails; capture, picture saving, threshold and version calls answer 270369 while it is
     * false.
     */
    private boolean enableDimPalm = false;
    /**
     * Holds the result of the most recent createPalmClient() call that ran on an open device.
     */
    private boolean isCreateClient = false;
    /**
     * Created on the first upgrade() call and reused for every later one.
     */
    private FirmwareUpdate mFirmwareUpdate;

    public DeviceImplVeinshine(DtUsbDevice irDevice, DtUsbDevice rgbDevice, UsbMapTable.ProductType productType){
        super(irDevice, rgbDevice, productType);
    }

    private native boolean nativeCreatePalmClient(long nativeDevice,int mDeviceIndex,
        String appKey,String serverUrl,String caPemAssertPath,String keyPemAssertPath,String sn);

    private native String nativeGetLicenseFromServer(long nativeDevice,int mDeviceIndex);

    private native int nativeEnableDimPalm(long nativeDevice,int mDeviceIndex,String license);

    private native int nativeCapturePalm(long nativeDevice,int mDeviceIndex,int processResult,boolean isMirror);

    private native int nativeCapturePalmOnce(long nativeDevice,int mDeviceIndex,int processResult,boolean isMirror);

    private native int nativeStopPalmCapture(long nativeDevice,int mDeviceIndex);

    private native ExtractOutput nativeExtractPalmFeaturesFromImg(long nativeDevice,int mDeviceIndex,
            ImageInstance rgbImg,ImageInstance irImg);

    private native int nativeDeleteId(long nativeDevice,int mDeviceIndex,int dimId);

    private native PalmRegisterOutput nativeRegisterPalm(long nativeDevice,int mDeviceIndex,
            ImageInstance rgbImg,ImageInstance irImg,ExtraFrameInfo extraFrame);

    private native ClientPalmOutput nativeRegisterToServer(long nativeDevice,int mDeviceIndex,
            ImageInstance rgbImg,byte[] t1CiphertextRlt,ImageInstance irImg,byte[] t3VisiblePlainRlt);

    private native ClientPalmOutput nativeQueryFeatureIdFromServer(long nativeDevice,int mDeviceIndex,
            ImageInstance rgbImg,byte[] t1CiphertextRlt,ImageInstance irImg,byte[] t3VisiblePlainRlt);

    private native int nativeStartSavePicture(long nativeDevice,int mDeviceIndex,String imgPath,int imageType,int frameType,ISaveFailedCallback iSaveFailedCallback);

    private native int nativeStopSavePicture(long nativeDevice,int mDeviceIndex);

    private native int nativeStartHeartbeat(long nativeDevice,int mDeviceIndex,HeartbeatParam heartbeatParam);

    private native int nativeStopHeartbeat(long nativeDevice,int mDeviceIndex);

    private native float nativeGetRecognitionThreshold(long nativeDevice,int mDeviceIndex,int level);

    private native String nativeGetAlgorithmVersion(long nativeDevice,int mDeviceIndex);

    private native String nativeGetCameraModel(long nativeDevice,int mDeviceIndex);

    private native int nativeGetCameraTemperature(long nativeDevice,int mDeviceIndex,CameraTemperature capture_temperature);

    private native String nativeReadLicense(long nativeDevice,int mDeviceIndex);

    private native int nativeWriteLicense(long nativeDevice,int mDeviceIndex,byte[] license);

    /**
     * Unlike the other device calls, this one gets only the device index and no native handle.
     */
    private native int nativePhonePalmInitAlgorithm(int mDeviceIndex,String license);

    private native int nativeUpgrade(long nativeHandle,int mDeviceIndex,String filePath);

    /**
     * Takes no handle or index, so it can run whether or not a device is open.
     */
    public native CompareOutput nativeCompareFeatureScore(byte[] rgbFeature1,byte[] irFeature1,byte[] rgbFeature2,byte[] irFeature2);

    public native int nativeCreateIr(String productName,
            String name,int vendorId,int productId,int fd,int busNum,int devNum,String usbFs,String serial,
            BaseDeviceImpl baseDevice,int deviceType,int deviceIndex);

    //capture callback
    protected void onCapturePalmHintCallback(int ordinal, HashMap<Integer,Float> stageScores) {
        // The callback is read into a local once, so if stopPalmCapture() sets the field to null
        // between the check and the call, the call still goes to the callback that was checked
        // rather than throwing a NullPointerException.
        Hint hint = Hint.fromValue(ordinal);
        ICapturePalmCallback callback = mICapturePalmCallback;
        if(callback != null) {
            callback.onCapturePalmHint(hint,stageScores);
        } else {
            LogManager.e(TAG,"mICapturePalmCallback is null");
        }
    }

    protected void captureFrameCallback(CaptureFrame captureFrame) {
        LogManager.i(TAG,"captureFrameCallback");
        // Same single read as in the hint callback, for the same reason.
        ICapturePalmCallback callback = mICapturePalmCallback;
        if(callback != null) {
            callback.onCaptureFrame(captureFrame);
        } else {
            LogManager.e(TAG,"mICapturePalmCallback is null");
        }
    }

    @Override
    public int capturePalm(ICapturePalmCallback iCapturePalmCallback,int processResult,boolean isMirror) {
        // Checks run in a fixed order, and the first one that fails chooses the code: a closed
        // device gives 135180, palm not enabled gives 270369, and no started stream gives 270371.
        // For example, an open device with the flag false returns 270369 whatever the stream
        // state.
        if(mDeviceHandle != 0L) {
            if(enableDimPalm)  {
                if(mStreamImpl != null && mStreamImpl.hasStartStream()) {
                    LogManager.i(TAG,"capturePalm");
                    // The callback is stored before the native start so hints that arrive as
                    // capture begins find it; it stays stored even when ret is not 0.
                    mICapturePalmCallback = iCapturePalmCallback;
                    int ret = nativeCapturePalm(mDeviceHandle,mDeviceIndex,processResult,isMirror);
                    if(ret == 0) {
                        LogManager.i(TAG,"capturePalm success");
                    } else {
                        LogManager.e(TAG,"capturePalm fail ret = " + ret);
                    }
                    return ret;
                } else {
                    return 270371;
                }
            } else {
                return 270369;
            }
        } else {
            return 135180;
        }
    }

    @Override
    public int stopPalmCapture() {
        if(mDeviceHandle != 0L) {
            if(enableDimPalm)  {
                if(mStreamImpl != null && mStreamImpl.hasStartStream()) {
                    LogManager.i(TAG,"stopPalmCapture");
                    // Clearing the callback before the native stop means any hint or frame
                    // delivered while stopping is logged as a missing callback instead of reaching
                    // the caller.
                    mICapturePalmCallback = null;
                    int ret = nativeStopPalmCapture(mDeviceHandle,mDeviceIndex);
                    if(ret == 0) {
                        LogManager.i(TAG,"stopPalmCapture success");
                    } else {
                        LogManager.e(TAG,"stopPalmCapture fail ret = " + ret);
                    }
                    return ret;
                } else {
                    return 270371;
                }
            } else {
                return 270369;
            }
        } else {
            return 135180;
        }
    }

    @Override
    public int capturePalmOnce(ICapturePalmCallback iCapturePalmCallback,int processResult,boolean isMirror) {
        if(mDeviceHandle != 0L) {
            if(enableDimPalm)  {
                if(mStreamImpl != null && mStreamImpl.hasStartStream()) {
                    LogManager.i(TAG,"capturePalmOnce");
                    // Stored before the native call, the same way as in capturePalm(), so the
                    // single capture reports to this callback.
                    mICapturePalmCallback = iCapturePalmCallback;
                    int ret = nativeCapturePalmOnce(mDeviceHandle,mDeviceIndex,processResult,isMirror);
                    if(ret == 0) {
                        LogManager.i(TAG,"capturePalmOnce success");
                    } else {
                        LogManager.e(TAG,"capturePalmOnce fail ret = " + ret);
                    }
                    return ret;
                } else {
                    return 270371;
                }
            } else {
                return 270369;
            }
        } else {
            return 135180;
        }
    }

    @Override
    public ExtractOutput extractPalmFeaturesFromImg(ImageInstance t1Near,ImageInstance t3Far) {
        // Only the case where both images are null is rejected here; one null image is passed to
        // native code as is. This method does not check mDeviceHandle.
        if (t1Near == null && t3Far == null) {
            ExtractOutput output = new ExtractOutput();
            output.result = 270373;
            return output;
        }
        return nativeExtractPalmFeaturesFromImg(mDeviceHandle,mDeviceIndex,t1Near,t3Far);
    }

    protected void onHeartbeatCallback(boolean isAlive) {
        // Reads the field twice without a local copy, unlike the capture callbacks.
        if(mIHeartbeatListener != null) {
            mIHeartbeatListener.onHeartbeatResult(isAlive);
        } else {
            LogManager.e(TAG,"onHeartbeatCallback mIHeartbeatListener == null");
        }
    }

    private void onUpdateProgress(int progress) {
        // Progress is dropped without logging when no upgrade listener is set.
        if(mNativeUpdateProgressListener != null) {
            mNativeUpdateProgressListener.onUpdateProgress(progress);
        }
    }

    private void onUpdateEvent(int event) {
        if(mNativeUpdateEventListener != null) {
            mNativeUpdateEventListener.onUpdateEvent(event);
        }
    }

    @Override
    public int enableDimPalm(String license) {
        if(mDeviceHandle != 0L) {
            // The flag follows each call's result, so a failing call turns off a palm that was
            // enabled before. For example, ret 0 then ret 5 leaves the flag false, and
            // capturePalm() then returns 270369.
            int ret = nativeEnableDimPalm(mDeviceHandle,mDeviceIndex,license);
            enableDimPalm = (ret == 0);
            // The handle is checked again after the native call; if it became 0 meanwhile, 135180
            // is returned in place of ret.
            return mDeviceHandle == 0L ? 135180 : ret;
        } else {
            return 135180;
        }
    }

    public int deleteId(int dimId) {
        if(mDeviceHandle != 0L) {
            // Needs only an open device, not the enabled palm flag.
            return nativeDeleteId(mDeviceHandle,mDeviceIndex,dimId);
        } else {
            return 135180;
        }
    }

    @Override
    public PalmRegisterOutput registerPalm(ImageInstance t1Near,ImageInstance t3Far,ExtraFrameInfo frameInfo) {
        PalmRegisterOutput output = new PalmRegisterOutput();
        // The far image is required and the near image is optional. Each image given must be in
        // its format: near as IMG_3C8BIT, far as IMG_1C8BIT. For example, near null and far
        // IMG_1C8BIT goes to native code, but far IMG_3C8BIT returns 270373. No handle check is
        // made.
        if (t3Far == null) {
            output.result = 270373;
            return output;
        }
        if ((t1Near != null && t1Near.format != ImageInstance.ImageFormat.IMG_3C8BIT)
            || t3Far.format != ImageInstance.ImageFormat.IMG_1C8BIT) {
            output.result = 270373;
            return output;
        }
        return nativeRegisterPalm(mDeviceHandle,mDeviceIndex,t1Near,t3Far,frameInfo);
    }

    @Override
    public int startSavePicture(String imgPath,int imageType,int frameType) {
        if(mDeviceHandle != 0L) {
            if(enableDimPalm) {
                // This overload passes a null save-failed callback to native code; the overload
                // below forwards the caller's callback.
                return nativeStartSavePicture(mDeviceHandle,mDeviceIndex,imgPath,imageType,frameType,null);
            } else {
                return 270369;
            }
        } else {
            return 135180;
        }
    }

    @Override
    public int startSavePicture(String imgPath,int imageType,int frameType,ISaveFailedCallback iSaveFailedCallback) {
        if(mDeviceHandle != 0L) {
            if(enableDimPalm) {
                return nativeStartSavePicture(mDeviceHandle,mDeviceIndex,imgPath,imageType,frameType,iSaveFailedCallback);
            } else {
                return 270369;
            }
        } else {
            return 135180;
        }
    }

    @Override
    public int stopSavePicture() {
        if(mDeviceHandle != 0L) {
            // Needs the enabled flag just as the start calls do, so after a failed license call a
            // running save cannot be stopped through this method.
            if(enableDimPalm) {
                return nativeStopSavePicture(mDeviceHandle,mDeviceIndex);
            } else {
                return 270369;
            }
        } else {
            return 135180;
        }
    }

    @Override
    public int startHeartbeat(HeartbeatParam heartbeatParam,IHeartbeatListener iHeartbeatListener) {
        if(mDeviceHandle != 0L) {
            // The listener is stored before the native start and stays stored even if the native
            // call returns an error.
            mIHeartbeatListener = iHeartbeatListener;
            return nativeStartHeartbeat(mDeviceHandle,mDeviceIndex,heartbeatParam);
        } else {
            return 135180;
        }
    }

    @Override
    public int stopHeartbeat() {
        if(mDeviceHandle != 0L) {
            // Native heartbeat is stopped first and only then is the listener cleared, so a result
            // delivered while stopping can still reach it.
            int ret = nativeStopHeartbeat(mDeviceHandle,mDeviceIndex);
            if(mIHeartbeatListener != null) {
                mIHeartbeatListener =  null;
            }
            return ret;
        } else {
            return 135180;
        }
    }

    @Override
    public CompareOutput compareFeatureScore(byte[] rgbFeature1,byte[] irFeature1,byte[] rgbFeature2,byte[] irFeature2) {
        // Needs no open device and no enabled palm; the two pairs of features go straight to
        // native code.
        return nativeCompareFeatureScore(rgbFeature1,irFeature1,rgbFeature2,irFeature2);
    }

    @Override
    public float getRecognitionThreshold(EnumRecognitionType enumRecognitionType) {
        // The codes 270369 and 135180 come back as float values in the same return value as a real
        // threshold.
        if(mDeviceHandle != 0L) {
            if(enableDimPalm) {
                // The enum's ordinal is sent as the level, so reordering EnumRecognitionType's
                // constants changes the level that native code gets.
                return nativeGetRecognitionThreshold(mDeviceHandle,mDeviceIndex,enumRecognitionType.ordinal());
            } else {
                return 270369.0F;
            }
        } else {
            return 135180.0F;
        }
    }

    @Override
    public String getAlgorithmVersion() {
        // A closed device and a disabled palm both return an empty string.
        if(mDeviceHandle != 0L) {
            if(enableDimPalm) {
                return nativeGetAlgorithmVersion(mDeviceHandle,mDeviceIndex);
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    @Override
    public int upgrade(String filePath,IUpgradeListener iUpgradeListener) {
        // Only the open-device check is made here; doUpgrade() itself does not check the handle.
        if (mDeviceHandle == 0L) {
            return 135180;
        }
        if(mFirmwareUpdate == null) {
            mFirmwareUpdate = new FirmwareUpdate();
        }
        // Passes this device together with the caller's path and listener to the shared
        // FirmwareUpdate and returns its result.
        return mFirmwareUpdate.startFwUpgradeAsync(this, filePath,iUpgradeListener);
    }

    protected int doUpgrade(String filePath,INativeUpdateProgressListener nativeUpdateProgressListener,
            INativeUpdateEventListener iNativeUpdateEventListener) {
        // Both listeners are set before nativeUpgrade() so progress and events sent during the
        // upgrade reach onUpdateProgress() and onUpdateEvent().
        mNativeUpdateProgressListener = nativeUpdateProgressListener;
        mNativeUpdateEventListener = iNativeUpdateEventListener;
        return nativeUpgrade(mDeviceHandle,mDeviceIndex,filePath);
    }

    protected native DeviceInfo nativeGetDeviceDescription(long mDeviceHandle, int mDeviceIndex);

    protected native String nativeGetIspNumber(long mDeviceHandle, int mDeviceIndex);

    @Override
    public DeviceInfo getDeviceInfo() {
        // A closed device yields null, not an empty DeviceInfo.
        if(mDeviceHandle == 0L) {
            return null;
        }
        DeviceInfo info = nativeGetDeviceDescription(mDeviceHandle,mDeviceIndex);
        // fall back to a name derived from the device type when the device reports none
        if (TextUtils.isEmpty(info.getDevice_name())) {
            // Maps device type codes to fallback names: the three kHpV types give HPV1, HPV2 or
            // HPV3, and the four Veinshine codes all give "Veinshine". For example, mDeviceType
            // equal to kHpV2.code sets "HPV2", and any other type keeps the empty name.
            if (mDeviceType == UsbMapTable.DeviceType.kHpV1.code) {
                info.setDevice_name("HPV1");
            } else if (mDeviceType == UsbMapTable.DeviceType.kHpV2.code) {
                info.setDevice_name("HPV2");
            } else if (mDeviceType == UsbMapTable.DeviceType.kHpV3.code) {
                info.setDevice_name("HPV3");
            } else if (mDeviceType == UsbMapTable.DeviceType.kVeinshine01.code
                    || mDeviceType == UsbMapTable.DeviceType.kVeinshine02.code
                    || mDeviceType == UsbMapTable.DeviceType.kVeinshine01_vs_.code
                    || mDeviceType == UsbMapTable.DeviceType.kVeinshine01_vs.code) {
                info.setDevice_name("Veinshine");
            }
        }
        return info;
    }

    @Override
    public String getIspNumber() {
        // Calls native code with whatever handle is set, with no open-device check.
        return nativeGetIspNumber(mDeviceHandle,mDeviceIndex);
    }

    public int phonePalmInitAlgorithm(String license) {
        if(mDeviceHandle != 0L) {
            // Sets the same enableDimPalm flag as enableDimPalm(), so either call can unlock the
            // gated methods, and a failure from either one locks them again.
            int ret = nativePhonePalmInitAlgorithm(mDeviceIndex,license);
            enableDimPalm = (ret == 0);
            return mDeviceHandle == 0L ? 135180 : ret;
        } else {
            // Logs through android.util.Log, not through LogManager as the other methods do.
            Log.e(TAG," DEVICE_NOT_OPEN when close");
            return 135180;
        }
    }

    public ClientPalmOutput registerToServer(ImageInstance t1Near,
            byte[] t1CiphertextRlt,ImageInstance t3Far,byte[] t3VisiblePlainRlt){
        ClientPalmOutput output = new ClientPalmOutput();
        // Reads the pid through getDeviceInfo(), which returns null while mDeviceHandle is 0, so a
        // closed device answers 135180 first.
        if (mDeviceHandle == 0L) {
            output.resultCode = 135180;
            return output;
        }
        // getDeviceInfo() runs a native device query on every call. With pid 8201 only the far
        // image and its data are sent; the near image and its ciphertext are replaced with null
        // whatever the caller passed.
        if (getDeviceInfo().pid == 8201) {
            if (t3Far.format != ImageInstance.ImageFormat.IMG_1C8BIT) {
                output.resultCode = 3;
            } else {
                output = nativeRegisterToServer(mDeviceHandle, mDeviceIndex,
                        null, null, t3Far, t3VisiblePlainRlt);
            }
        } else {
            // Other devices need at least one image, and each image given must match its format.
            // For example, near IMG_3C8BIT with far null goes to native code, while both null sets
            // resultCode 3. Format errors here give 3 rather than the 270373 used by
            // registerPalm().
            if((t1Near != null && t1Near.format != ImageInstance.ImageFormat.IMG_3C8BIT)
                || (t3Far != null && t3Far.format != ImageInstance.ImageFormat.IMG_1C8BIT)
                || (t1Near == null &&  t3Far == null)) {
                output.resultCode = 3;
            } else {
                output = nativeRegisterToServer(mDeviceHandle, mDeviceIndex,
                        t1Near, t1CiphertextRlt, t3Far, t3VisiblePlainRlt);
            }
        }
        return output;
    }

    @Override
    public String getCameraModel() {
        if(mDeviceHandle != 0L) {
            return nativeGetCameraModel(mDeviceHandle,mDeviceIndex);
        } else {
            return "";
        }
    }

    public String getLicenseFromServer() {
        if(mDeviceHandle != 0L) {
            // A closed device returns an empty string, which a caller cannot tell apart from an
            // empty license.
            return nativeGetLicenseFromServer(mDeviceHandle,mDeviceIndex);
        } else {
            return "";
        }
    }

    public ClientPalmOutput queryFeatureIdFromServer(ImageInstance t1Near,
            byte[] t1CiphertextRlt,ImageInstance t3Far,byte[] t3VisiblePlainRlt){
        ClientPalmOutput output = new ClientPalmOutput();
        // Same pid 8201 rule as registerToServer(): only the t3 image and data are sent, and a
        // closed device answers 135180.
        if (mDeviceHandle == 0L) {
            output.resultCode = 135180;
            return output;
        }
        // Same image and format rules as registerToServer(), including the second native query
        // made through getDeviceInfo().
        if (getDeviceInfo().pid == 8201) {
            if (t3Far.format != ImageInstance.ImageFormat.IMG_1C8BIT) {
                output.resultCode = 3;
            } else {
                output = nativeQueryFeatureIdFromServer(mDeviceHandle, mDeviceIndex,
                        null, null, t3Far, t3VisiblePlainRlt);
            }
        } else {
            if((t1Near != null && t1Near.format != ImageInstance.ImageFormat.IMG_3C8BIT)
                || (t3Far != null && t3Far.format != ImageInstance.ImageFormat.IMG_1C8BIT)
                || (t1Near == null &&  t3Far == null)) {
                output.resultCode = 3;
            } else {
                output = nativeQueryFeatureIdFromServer(mDeviceHandle,mDeviceIndex,
                        t1Near,t1CiphertextRlt,t3Far,t3VisiblePlainRlt);
            }
        }
        return output;
    }

    @Override
    public String readLicense() {
        if(mDeviceHandle != 0L) {
            // A closed device returns an empty string.
            return nativeReadLicense(mDeviceHandle,mDeviceIndex);
        } else {
            return "";
        }
    }

    @Override
    public int writeLicense(String license) {
        if(mDeviceHandle != 0L) {
            // ISO-8859-1 turns each character from 0 to 255 into one byte; other characters become
            // the charset's replacement byte, and a null license throws NullPointerException
            // before the native call.
            return nativeWriteLicense(mDeviceHandle,mDeviceIndex,
                    license.getBytes(StandardCharsets.ISO_8859_1));
        } else {
            return 135180;
        }
    }

    public boolean createPalmClient(String appKey,String serverUrl,
            String caPemAssertPath,String keyPemAssertPath,String sn) {
        if (mDeviceHandle != 0L) {
            // The field is updated only when the device is open; a closed device returns false and
            // leaves the earlier value unchanged.
            isCreateClient = nativeCreatePalmClient(mDeviceHandle,mDeviceIndex,
                    appKey,serverUrl,caPemAssertPath,keyPemAssertPath,sn);
            return isCreateClient;
        } else {
            return false;
        }
    }

    @Override
    public int getCameraTemperature(CameraTemperature captureTemperature) {
        if(mDeviceHandle != 0L) {
            // Native code fills in the caller's CameraTemperature object, and the int it returns
            // is the status code.
            return nativeGetCameraTemperature(mDeviceHandle,mDeviceIndex,captureTemperature);
        } else {
            return 135180;
        }
    }

    protected native int nativeSetPsensorDistanceThreshold(long mDeviceHandle, int mDeviceIndex, int low, int high);

    @Override
    public int setPsensorDistanceThreshold(int low, int high) {
        if (mDeviceHandle != 0L) {
            // Both bounds are passed as given, with no check that low is at most high.
            return nativeSetPsensorDistanceThreshold(mDeviceHandle, mDeviceIndex, low, high);
        } else {
            return 135180;
        }
    }

    protected native int nativeSetLedMode(long mDeviceHandle, int mDeviceIndex, int mode);

    @Override
    public int setLedMode(int mode) {
        if (mDeviceHandle != 0L) {
            // The mode value is passed to native code unchanged, with no range check here.
            return nativeSetLedMode(mDeviceHandle, mDeviceIndex, mode);
        } else {
            return 135180;
        }
    }

}
