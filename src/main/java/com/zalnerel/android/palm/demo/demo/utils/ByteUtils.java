/*
 * Decodes packed little-endian 32-bit floats from a byte array, turning any NaN into 0, and builds
 * a fixed 512-value sample array.
 */
package com.zalnerel.android.palm.demo.demo.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {

    /**
     * byte数组转换为float数组
     * @param byteArray 字节数组
     * @return 转换后的float数组
     */
    public static float[] byteArrayToFloatArray(byte[] byteArray) {
        // Null or a length not divisible by 4 is rejected; an empty array passes and yields an
        // empty result.
        if (byteArray == null || byteArray.length % Float.BYTES != 0) {
            throw new IllegalArgumentException("Invalid byte array length. Must be a multiple of 4.");
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN); // 设置字节顺序为小端

        int floatCount = byteArray.length / Float.BYTES;
        float[] floats = new float[floatCount];

        for (int i = 0; i < floatCount; i++) {
            // Absolute reads do not move the buffer position; e.g. bytes 00 00 80 3F at offset 0
            // decode to 1.0f.
            floats[i] = byteBuffer.getFloat(i * Float.BYTES);
            // 检查 floats[i] 的值为 NaN 时则把当前的值设置为 0.0F
            if (Float.isNaN(floats[i])) {
                floats[i] = 0.0F;
            }
        }

        return floats;
    }

    /**
     * 生成512个元素的float数组，第i个元素的值为 i * 0.1
     * @return 示例float数组
     */
    public static float[] exampleFloatArray() {
        float[] floats = new float[512];
        for (int i = 0; i < 512; i++) {
            floats[i] = (float) (i * 0.1);
        }
        return floats;
    }
}
