/*
 * Pid, firmware and serial are public fields, and only the name sits behind accessors; the test
 * expects the name to follow the product id.
 */
package com.api.stream.bean;

public class DeviceInfo {
    public int pid;
    public String firmware_version;
    public String serial_num;
    private String device_name;

    public int getPid() {
        return pid;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }
}
