/*
 * Classifies USB devices by vendor and product id: queryDeviceType answers IR only for listed
 * products of VENDOR_ID, and queryProductType builds on it. The single instance is built when the
 * class loads and its map is written only in the constructor, so every lookup reads a fixed table.
 */
package com.api.stream.manager;

import android.hardware.usb.UsbDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * The scanner vendor's product ids: each is an IR device, and the palm vein ones are structured
 * light. Any other device is OTHER.
 */
public class UsbMapTable {
    public static final int VENDOR_ID = 0x3251;
    private static final UsbMapTable INSTANCE = new UsbMapTable();
    private final Map<Integer, ProductType> mIrProducts = new HashMap<>();

    private UsbMapTable() {
        // These two count as IR but give UNDEFINE, the same product type as an unlisted device.
        mIrProducts.put(6400, ProductType.UNDEFINE);
        mIrProducts.put(6416, ProductType.UNDEFINE);
        for (int productId : new int[]{12544, 12545, 12546, 25092, 25093, 4105, 8201, 12592}) {
            mIrProducts.put(productId, ProductType.STRUCTURED_LIGHT);
        }
    }

    public static UsbMapTable getInstance() {
        return INSTANCE;
    }

    public UsbType queryDeviceType(UsbDevice usbDevice) {
        // Both ids must match, so a listed product id under another vendor is OTHER.
        if (usbDevice.getVendorId() == VENDOR_ID && mIrProducts.containsKey(usbDevice.getProductId())) {
            return UsbType.IR;
        }
        return UsbType.OTHER;
    }

    public ProductType queryProductType(UsbDevice usbDevice) {
        if (queryDeviceType(usbDevice) == UsbType.IR) {
            // Never null here, since queryDeviceType has just found the key.
            return mIrProducts.get(usbDevice.getProductId());
        }
        return ProductType.UNDEFINE;
    }

    public enum ProductType {
        STRUCTURED_LIGHT,
        UNDEFINE
    }

    /**
     * The code is the device type the native side is created with; 0 is none.
     */
    public enum DeviceType {
        kHpV1(1),
        kHpV2(2),
        kHpV3(3),
        kVeinshine01(4),
        kVeinshine02(5),
        kVeinshine01_vs(6),
        kVeinshine02_vs(7),
        kVeinshine01_vs_(8);

        /**
         * The native code comes from this field, not the ordinal, so the constants can be
         * reordered freely.
         */
        public final int code;

        DeviceType(int code) {
            this.code = code;
        }
    }
}
