/*
 * Wraps a native camera device behind IDevice. Each operation first checks the stored native
 * handle and returns 135180 when it is zero; otherwise it passes that handle and the device index
 * to a native method. doCreateDevice is the entry point: it accepts a granted structured-light ir
 * device with a listed product id and no rgb device, builds a DeviceImplVeinshine, has native code
 * create it, and on success stores it in Cache and tells the listener. At most one stream is
 * tracked, and close stops and destroys it before closing the native device and releasing usb
 * connections, grants and cache entries.
 */
package com.api.stream;

import android.util.Log;

import com.api.stream.manager.DeviceState;
import com.api.stream.manager.DtUsbDevice;
import com.api.stream.manager.UsbMapTable;
import com.api.stream.veinshine.DeviceImplVeinshine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseDeviceImpl implements IDevice {
	private final static String TAG = BaseDeviceImpl.class.getSimpleName();
	/**
	 * Native device type code, set from UsbMapTable.DeviceType.code after creation and passed to
	 * nativeOpen and to every StreamImpl built here.
	 */
	protected int mDeviceType;
	/**
	 * Zero means not open: public operations test it through getHandle() before any native call,
	 * and close and phonePalmClose set it back to zero.
	 */
	protected long mDeviceHandle = 0;
	/**
	 * Volatile so a stream set by createStream is visible to a thread calling close; only the
	 * latest stream is held, so a second createStream replaces the first reference.
	 */
	protected volatile StreamImpl mStreamImpl = null;
	private DtUsbDevice irDevice;      //红外摄像头
	private DtUsbDevice rgbDevice;     //可见光摄像头
	private UsbMapTable.ProductType productType;

	/**
	 * Index taken from Cache.incrementDeviceIndex() and passed with the handle on every native
	 * call.
	 */
	protected int mDeviceIndex;

	public BaseDeviceImpl() {
	}

	public BaseDeviceImpl(DtUsbDevice irDevice, DtUsbDevice rgbDevice, UsbMapTable.ProductType productType) {
		this.irDevice = irDevice;
		this.rgbDevice = rgbDevice;
		this.productType = productType;
	}

	@Override
	public int open(IOpenCallback openCallback) {
		if (0 == getHandle()) {
			return 135180;   // DEVICE_NOT_OPEN
		} else {
			// A non-zero result is sent to onOpenFail and also returned; on zero no callback is
			// made here.
			int ret = nativeOpen(openCallback, getHandle(), mDeviceType, mDeviceIndex);
			Log.d(TAG, "----------------------nativeOpen ret:" + Integer.toHexString(ret) + " device_index" + mDeviceIndex);
			if (ret != 0) {
				openCallback.onOpenFail(ret);
			}
			return ret;
		}
	}

	/**
	 * 关闭设备
	 */
	@Override
	public int close() {
		if (0 == getHandle()) {
			Log.e(TAG, " DEVICE_NOT_OPEN when close");
			return 135180;   // DEVICE_NOT_OPEN
		}
		// The stream is stopped and its native side destroyed before nativeClose, so it never
		// outlives the device handle it came from.
		if (null != mStreamImpl) {
			mStreamImpl.stop();
			destroyStream(mStreamImpl);
		}
		int res = nativeClose(getHandle(), mDeviceIndex);
		// Usb and cache cleanup runs only when the native close returns 0, but the handle is
		// cleared either way, so later calls on this object return 135180.
		if (res == 0) {
			//释放资源
			destroyResource();
		}
		mDeviceHandle = 0;
		return res;
	}

	//-------------------------释放资源-----------------------------
	private void destroyResource() {
		// Runs while mDeviceHandle still holds the old value, because close clears it only after
		// this returns; the cache key is that old handle.
		Cache.getInstance().removeDeviceHandle(mDeviceHandle);   //移除handle
		if (null != irDevice) {
			Device.closeUsbDeviceConnection(irDevice);  //关闭usb连接
			Cache.getInstance().removeGrant(irDevice.getUsbDevice());
			Cache.getInstance().removeAttach(irDevice);
			// The ir device count is removed only for these product ids, while for an rgb device
			// it is always removed.
			if (irDevice.getUsbDevice().getProductId() == 6400 ||
					irDevice.getUsbDevice().getProductId() == 6416 ||
					irDevice.getUsbDevice().getProductId() == 12544 ||
					irDevice.getUsbDevice().getProductId() == 12545 ||
					irDevice.getUsbDevice().getProductId() == 12546 ||
					irDevice.getUsbDevice().getProductId() == 4105 ||
					irDevice.getUsbDevice().getProductId() == 12592 ||
					irDevice.getUsbDevice().getProductId() == 8201 ||
					irDevice.getUsbDevice().getProductId() == 25092 ||
					irDevice.getUsbDevice().getProductId() == 25093) {
				Cache.getInstance().removeDeviceCount(irDevice.getUsbDevice());
			}
		}
		if (null != rgbDevice) {
			Device.closeUsbDeviceConnection(rgbDevice);
			Cache.getInstance().removeGrant(rgbDevice.getUsbDevice());
			Cache.getInstance().removeAttach(rgbDevice);
			Cache.getInstance().removeDeviceCount(rgbDevice.getUsbDevice());
		}
		// The shared device index counter is reset after every successful close.
		Cache.getInstance().resetDeviceIndex();
		Cache.getInstance().print();
	}

	@Override
	public int reboot() {
		int res = 0;
		if (0 == getHandle()) {
			res = 135180;   // DEVICE_NOT_OPEN
		} else {
			res = nativeReboot(getHandle(), mDeviceIndex);
			// After a successful reboot only the ir device's grant is dropped from Cache; the
			// handle, stream and rgb device are left as they are.
			if (res == 0) {
				if (null != irDevice)
					Cache.getInstance().removeGrant(irDevice.getUsbDevice());

			}
		}
		return res;
	}

	@Override
	public List<StreamType> getDeviceSupportStreamType() {
		List<StreamType> listStream = new ArrayList<>();
		if (0 == getHandle()) {
			return listStream;
		} else {
			int[] streamTypes = nativeGetDeviceSupportedStreamType(getHandle(), mDeviceIndex);
			if (null != streamTypes && streamTypes.length > 0) {
				for (int streamType : streamTypes) {
					// Native codes index StreamType.values(), so native numbering must follow the
					// enum's declaration order; a code outside that range throws
					// ArrayIndexOutOfBoundsException.
					listStream.add(StreamType.values()[streamType]);
				}
			}
			return listStream;
		}
	}

	@Override
	public StreamImpl createStream(StreamType streamType) {
		long streamHandle;
		// RGB_IR is sent as a fixed native code; every other type is sent as its ordinal.
		if (streamType == StreamType.RGB_IR) {
			// native stream type code for RGB_IR
			streamHandle = nativeCreateStream(5, getHandle(), mDeviceIndex);

		} else {
			streamHandle = nativeCreateStream(streamType.ordinal(), getHandle(), mDeviceIndex);
		}
		// -1 is the failure value; mStreamImpl is cleared so close will not try to stop a stream
		// that was never created.
		if (streamHandle == -1) {
			mStreamImpl = null;
			return null;
		}
		mStreamImpl = new StreamImpl(streamHandle, streamType, mDeviceType, mDeviceIndex);
		return mStreamImpl;
	}

	@Override
	public void destroyStream(IStream stream) {
		// The cast needs a stream made by createStream; any other IStream implementation throws
		// ClassCastException.
		StreamImpl impl = (StreamImpl) stream;
		nativeDestroyStream(impl.getStreamHandle(), getHandle(), mDeviceIndex);
		mStreamImpl = null;
	}

	@Override
	public long getDeviceHandle() {
		return getHandle();
	}

	/**
	 * 获取标定参数
	 */
	@Override
	public CameraCalibrationParameters getCameraParameters() {
		// The new object's own handle goes to native code with the device handle, and the object
		// is returned whatever the native call reports.
		CameraCalibrationParameters parameters = new CameraCalibrationParameters();
		nativeGetCameraParameters(parameters.getHandle(), getHandle(), mDeviceIndex);
		return parameters;
	}

	public DtUsbDevice getIrDevice() {
		return irDevice;
	}

	/**
	 * Closes the native device without releasing streams or usb resources.
	 */
	public int phonePalmClose() {
		// Unlike close, the handle is cleared only when nativeClose returns 0, and no stream, usb
		// or cache cleanup is done.
		if (0 == getHandle()) {
			Log.e(TAG, " DEVICE_NOT_OPEN when close");
			return 135180;   // DEVICE_NOT_OPEN
		}
		int res = nativeClose(getHandle(), mDeviceIndex);
		if (res == 0) {
			mDeviceHandle = 0;
		}
		return res;
	}

	protected long getHandle() {
		return mDeviceHandle;
	}

	protected int getDeviceIndex() {
		return mDeviceIndex;
	}

	protected void setDeviceIndex(int deviceIndex) {
		mDeviceIndex = deviceIndex;
		Log.d(TAG, "setDeviceIndex to " + mDeviceIndex);
	}

	protected void setDeviceType(int type) {
		mDeviceType = type;
	}

	protected native int nativeOpen(IOpenCallback openCallback, long handle, int deviceType, int deviceIndex);

	protected native int nativeClose(long handle, int deviceIndex);

	protected native int nativeReboot(long handle, int deviceIndex);

	protected native long nativeCreateStream(int type, long handle, int deviceIndex);

	protected native void nativeDestroyStream(long streamHandle, long handle, int deviceIndex);

	protected native int nativeGetCameraParameters(long parametersHandle, long handle, int deviceIndex);

	protected native int[] nativeGetDeviceSupportedStreamType(long nativeHandle, int deviceIndex);


	//------------------------------------------------------掌静脉部分--------------------------------------------------------//

	/**
	 * Creates a palm vein device for a granted structured light ir device without an rgb device.
	 *
	 * @return the native create result, or -1 if the devices do not match
	 */
	protected static int doCreateDevice(DtUsbDevice irDevice, DtUsbDevice rgbDevice, Device.DeviceListener deviceListener, Map<Long, IDevice> handles) {
		// Locking on the class keeps concurrent calls from interleaving index assignment, native
		// creation and cache updates.
		synchronized (BaseDeviceImpl.class) {
			int nativeCreateRet = -1;
			//掌静脉构造设备
			if (irDevice != null && irDevice.getProductType() == UsbMapTable.ProductType.STRUCTURED_LIGHT && irDevice.getState() == DeviceState.GRANTED &&
					(irDevice.getUsbDevice().getProductId() == 12544 || irDevice.getUsbDevice().getProductId() == 12545 ||
							irDevice.getUsbDevice().getProductId() == 12546 || irDevice.getUsbDevice().getProductId() == 25092 ||
							irDevice.getUsbDevice().getProductId() == 25093 || irDevice.getUsbDevice().getProductId() == 8201 ||
							irDevice.getUsbDevice().getProductId() == 4105
							|| irDevice.getUsbDevice().getProductId() == 12592) && rgbDevice == null) {
				Log.d(TAG, "--------------------match success kVeinshine 系列 ...");

				// kHpV1 is only the fallback: the outer test admits just the ids the switch
				// handles, so each case sets the type. For example, product id 25093 yields
				// kVeinshine02.
				UsbMapTable.DeviceType deviceType = UsbMapTable.DeviceType.kHpV1;
				int productId = irDevice.getUsbDevice().getProductId();
				switch (productId) {
					case 12544:
						deviceType = UsbMapTable.DeviceType.kHpV1;
						break;
					case 12545:
						deviceType = UsbMapTable.DeviceType.kHpV2;
						break;
					case 12546:
						deviceType = UsbMapTable.DeviceType.kHpV3;
						break;
					case 25092:
						deviceType = UsbMapTable.DeviceType.kVeinshine01;
						break;
					case 25093:
						deviceType = UsbMapTable.DeviceType.kVeinshine02;
						break;
					case 4105:
						deviceType = UsbMapTable.DeviceType.kVeinshine01_vs;
						break;
					case 8201:
						deviceType = UsbMapTable.DeviceType.kVeinshine02_vs;
						break;
					case 12592:
						deviceType = UsbMapTable.DeviceType.kVeinshine01_vs_;
						break;
				}
				DeviceImplVeinshine baseDeviceImpl = new DeviceImplVeinshine(irDevice, null, UsbMapTable.ProductType.STRUCTURED_LIGHT);
				// The index is assigned before nativeCreateIr because it is passed as that call's
				// last argument and reused by every later native call on this device.
				baseDeviceImpl.setDeviceIndex(Cache.getInstance().incrementDeviceIndex());
				nativeCreateRet = baseDeviceImpl.nativeCreateIr(
												irDevice.getUsbDevice().getProductName(), Device.getName(irDevice.getUsbDevice()),
												irDevice.getUsbDevice().getVendorId(), irDevice.getUsbDevice().getProductId(),
												Device.getFd(irDevice), Device.getBusNum(irDevice.getUsbDevice()),
												Device.getDevNum(irDevice.getUsbDevice()), Device.getUsbFs(irDevice.getUsbDevice()),
												Device.getSerialNumber(irDevice.getUsbDevice()), baseDeviceImpl, deviceType.code, baseDeviceImpl.getDeviceIndex());
				// Stored after creation; the same code was already passed to nativeCreateIr as an
				// argument.
				baseDeviceImpl.setDeviceType(deviceType.code);
				Log.d(TAG, "-------------------nativeCreate ret:" + nativeCreateRet + " deviceHandle:" + baseDeviceImpl.getHandle() +
						"\tdevice_index:" + baseDeviceImpl.getDeviceIndex());
				if (nativeCreateRet == 0) {
					irDevice.setState(DeviceState.OPENED);
					// getHandle() is read after nativeCreateIr, which received the object itself,
					// so the cache entry and the listener use whatever handle that call left.
					Cache.getInstance().putDeviceHandle(baseDeviceImpl.getHandle(), baseDeviceImpl);
					deviceListener.onDeviceCreatedSuccess(baseDeviceImpl, handles.size(), handles, deviceType);
				} else {   //创建失败
					// On failure the whole Cache is reset and the listener is told before the usb
					// connection is closed through Device.close.
					Cache.getInstance().reset();
					deviceListener.onDeviceCreateFailed(baseDeviceImpl);
					//关闭usb连接
					baseDeviceImpl.mDeviceHandle = 0;     //native层初始化的handle为0, 则清零,不在释放资源
					Device.close(baseDeviceImpl);
				}
			} else {   // devices do not match yet, only log their states
				// Returns -1 and only logs the state of each device that is present; nothing is
				// created or cached.
				String temp = "";
				temp += "------------------------------wait match----------------------------";
				if (null != irDevice)
					temp += "\n mIrDevice.state=" + irDevice.getState();
				if (null != rgbDevice)
					temp += "\n mRgbDevice.state=" + rgbDevice.getState();
				Log.d(TAG, temp);
			}
			return nativeCreateRet;

		}
	}

}
