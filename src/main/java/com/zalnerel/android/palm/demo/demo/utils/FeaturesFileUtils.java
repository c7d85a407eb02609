/*
 * Writes a byte array into a newly created temporary file and returns that file, or null when
 * creating or writing throws an IOException.
 */
package com.zalnerel.android.palm.demo.demo.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FeaturesFileUtils {

    /**
     * 将字节数组转换为文件
     * @param data 要转换的字节数组
     * @return 生成的文件
     */
    public static File convertByteArrayToFile(byte[] data) {

        File file = null;
        FileOutputStream fos = null;

        try {
            // 创建临时文件
            file = File.createTempFile("temp_data_" + System.currentTimeMillis(), ".bin");
            // createTempFile puts the file in the default temporary directory and adds its own
            // random part to the name, so the millisecond prefix need not be unique.
            fos = new FileOutputStream(file);

            // 将字节数组写入文件
            fos.write(data);
            fos.flush();
            return file;
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        return null;
    }
}
