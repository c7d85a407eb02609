/*
 * Ids are ints and everything else stays text as read. Unset fields stay 0 or null, and toString
 * prints them that way.
 */
package com.api.stream.manager;

/**
 * One record of /proc/bus/input/devices, as CommonUtil.getInputDevicePort reads it.
 */
public class InputDevice {
    public int vendorId;
    public int productId;
    public String name;
    public String phys;
    public String sysfs;
    public String port;
    public String busNum;
    public String devNum;
    public String devPath;

    @Override
    public String toString() {
        return "InputDevice{vendorId=" + vendorId + ", productId=" + productId + ", name=" + name
                + ", phys=" + phys + ", sysfs=" + sysfs + ", port=" + port + ", busNum=" + busNum
                + ", devNum=" + devNum + ", devPath=" + devPath + "}";
    }
}
