/*
 * Carries one USB device through the manager. Type and product type are looked up once in
 * UsbMapTable when the object is built and never change. State, connection, request time and port
 * are set later by DtUsbManager and its callers.
 */
package com.api.stream.manager;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

/**
 * A USB device of the scanner vendor with its type, state and connection. The tag is "1" for a
 * device plugged in while the app runs and "0" for one found already attached.
 */
public class DtUsbDevice {
    private final UsbDevice usbDevice;
    private final UsbType deviceType;
    private final UsbMapTable.ProductType productType;
    private final String tag;
    /**
     * Starts at ATTACHED; volatile, so a change made on one thread is seen by readers on another.
     */
    private volatile DeviceState state = DeviceState.ATTACHED;
    /**
     * Held here once a connection exists; nothing in this class closes it.
     */
    private volatile UsbDeviceConnection usbDeviceConnection;
    /**
     * Epoch ms of the last permission prompt; stays 0 when permission was already held.
     */
    private long requestTimestamp;
    /**
     * Set by DtUsbManager.record from the port Cache holds for the device number.
     */
    private String devPort;

    public DtUsbDevice(UsbDevice usbDevice, String tag) {
        this.usbDevice = usbDevice;
        this.deviceType = UsbMapTable.getInstance().queryDeviceType(usbDevice);
        this.productType = UsbMapTable.getInstance().queryProductType(usbDevice);
        this.tag = tag;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    public UsbType getDeviceType() {
        return deviceType;
    }

    public UsbMapTable.ProductType getProductType() {
        return productType;
    }

    public String getTag() {
        return tag;
    }

    public DeviceState getState() {
        return state;
    }

    public void setState(DeviceState state) {
        this.state = state;
    }

    public UsbDeviceConnection getUsbDeviceConnection() {
        return usbDeviceConnection;
    }

    public void setUsbDeviceConnection(UsbDeviceConnection usbDeviceConnection) {
        this.usbDeviceConnection = usbDeviceConnection;
    }

    public long getRequestTimestamp() {
        return requestTimestamp;
    }

    public void setRequestTimestamp(long requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }

    public String getDevPort() {
        return devPort;
    }

    public void setDevPort(String devPort) {
        this.devPort = devPort;
    }
}
