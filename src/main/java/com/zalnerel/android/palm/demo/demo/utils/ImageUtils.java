/*
 * Turns raw camera frames into ARGB_8888 Bitmaps and then into JPEG data, either as bytes or as
 * Base64 text: 3-byte BGR colour frames and 1-byte grey IR frames are each expanded to 4-byte RGBA
 * pixels and copied into a Bitmap. The two static bitmap fields hold the latest colour and IR
 * result, and every build or convert call recycles the previous one, so a build and the encode
 * that reads its field must not be interleaved with another call of the same kind. Failures are
 * caught and reported as null or an empty string rather than thrown.
 */
package com.zalnerel.android.palm.demo.demo.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 将扫描的RGB和IR的图片的byte数组转化为jpg等格式的Bitmap
 * <p>
 * RGB的byte数组按照扫描时候的顺序是三个字节表示一个像素BGR
 * 要想转为Bitmap就需要转为四个字节分别表示 R G B A，A 是透明度
 * <p>
 * ir的byte数组按照扫描时候的顺序是一个字节表示一个像素用灰度值来区分 0-255
 * 所以只需要将其值扩充为RGBA即可得到Bitmap需要的数据
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";
    /**
     * 由原始的CV_8UC3的RGB图像数据转换得到的Bitmap
     */
    private static Bitmap mRgbBitmap;

    /**
     * 由原始的CV_8UC1的IR图像数据转换得到的Bitmap
     */
    private static Bitmap mIrBitmap;

    /**
     * 将原始的CV_8UC3的RGB图像数据转换为bitmap对象
     *
     * @param imageData 图像数据
     * @param imgWidth  扫描的图像宽度
     * @param imgHeight 扫描的图像高度
     */
    protected static void buildRgbBitmap(byte[] imageData, int imgWidth, int imgHeight) {
        // imageData must hold width*height*3 bytes in B,G,R order. With fewer,
        // copyPixelsFromBuffer throws, the exception is only printed, and mRgbBitmap is left null.
        try {
            long startTime = System.currentTimeMillis();
            // 原始图片是CV_8UC3的RGB图像是3个byte组成一个像素
            // 需要转化为Bitmap的ARGB8888则需要把每个像素扩充为4个byte并重新组成RGBA
            byte[] rgbaBytes = new byte[imageData.length / 3 * 4];
            // The input length sets the pixel count, e.g. a 640x480 frame gives 921600 bytes,
            // 307200 iterations and 1228800 RGBA bytes; a trailing remainder of one or two bytes
            // is dropped by the integer division.
            for (int i = 0; i < imageData.length / 3; i++) {
                int dst = i * 4;
                int src = i * 3;
                // Bytes are swapped because ARGB_8888 keeps each pixel in memory as R,G,B,A:
                // source B=10, G=20, R=30 becomes 30,20,10,255, with alpha fixed at fully opaque.
                rgbaBytes[dst] = imageData[src + 2]; // R
                rgbaBytes[dst + 1] = imageData[src + 1]; // G
                rgbaBytes[dst + 2] = imageData[src]; // B
                rgbaBytes[dst + 3] = (byte) 255; // A
            }

            // 使用Bitmap.Config.ARGB_8888来创建Bitmap对象
            if (mRgbBitmap != null && !mRgbBitmap.isRecycled()) {
                mRgbBitmap.recycle();
                mRgbBitmap = null;
            }
            mRgbBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);

            // 将字节数据复制到Bitmap对象中
            ByteBuffer buffer = ByteBuffer.wrap(rgbaBytes);
            // copyPixelsFromBuffer reads from the buffer's current position, so that position must
            // be 0 here.
            buffer.rewind();
            mRgbBitmap.copyPixelsFromBuffer(buffer);
            buffer.clear();
            long endTime = System.currentTimeMillis();
            Log.e("耗时", "8UC3转Bitmap耗时:" + (endTime - startTime) + "ms");
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the field makes getRgbBase64 return an empty string instead of encoding a
            // bitmap whose pixels were never filled.
            mRgbBitmap = null;
        }
    }

    /**
     * 将原始的CV_8UC1的ir图像数据转换为bitmap对象
     *
     * @param imageData 图像数据
     * @param imgWidth  扫描的图像宽度
     * @param imgHeight 扫描的图像高度
     */
    protected static void buildIrBitmap(byte[] imageData, int imgWidth, int imgHeight) {
        // Each IR byte is an unsigned grey level used as R, G and B; the frame should hold
        // width*height bytes, and fewer makes copyPixelsFromBuffer throw, leaving mIrBitmap null.
        try {
            long startTime = System.currentTimeMillis();
            // 原始图片是CV_8UC1的IR图像是1个byte组成一个像素
            // 需要转化为Bitmap的ARGB8888则需要把每个像素扩充为4个byte并组成RGBA
            byte[] rgbaBytes = new byte[imageData.length * 4];
            // For example a 2x2 frame of 4 bytes becomes 16 RGBA bytes, and grey value 200 becomes
            // pixel 200,200,200,255.
            int index = 0;
            for (byte irColorValue : imageData) {
                rgbaBytes[index++] = irColorValue; // 设置灰度颜色的R值
                rgbaBytes[index++] = irColorValue; // 设置灰度颜色的G值
                rgbaBytes[index++] = irColorValue; // 设置灰度颜色的B值
                rgbaBytes[index++] = (byte) 255; // 设置灰度颜色的A值
            }

            if (mIrBitmap != null && !mIrBitmap.isRecycled()) {
                mIrBitmap.recycle();  // 释放图片资源
                mIrBitmap = null;
            }
            // createBitmap throws for a width or height of 0 or less, which the catch below turns
            // into a null field.
            mIrBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
            // 将字节数据复制到Bitmap对象中
            ByteBuffer buffer = ByteBuffer.wrap(rgbaBytes);
            mIrBitmap.copyPixelsFromBuffer(buffer);
            long endTime = System.currentTimeMillis();
            Log.e("耗时", "8UC1转Bitmap耗时:" + (endTime - startTime) + "ms");
        } catch (Exception e) {
            e.printStackTrace();
            mIrBitmap = null;
        }
    }

    /**
     * 保存bitmap到file
     */
    public static String saveBitmapToInternalStorage(Bitmap bitmap, String fileName) {

        // 在手机存储中创建文件
         File file = new File("/sdcard/test/", fileName);

        // The target directory is a fixed absolute path and is not created here; if it is missing,
        // opening the stream throws and null is returned. A null bitmap throws
        // NullPointerException to the caller, since only IOException is caught.
        try {
            // 使用FileOutputStream将Bitmap写入文件
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // Quality 100 keeps the most detail at the largest file size; try-with-resources
                // closes the stream even if compress fails.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "保存Bitmap到内部存储失败", e);
        }
        return null; // 保存失败时返回null
    }

    /**
     * bitmap转base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Compresses the bitmap to JPEG at quality 100 in memory and Base64-encodes the bytes on
        // one line; any exception, including one from a null bitmap, is logged and gives an empty
        // string.
        try {
            long startTime = System.currentTimeMillis();
            // 将bitmap压缩为byte数组
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            byte[] byteArray = outputStream.toByteArray();
            outputStream.close();

            // 对byte数组进行Base64编码
            String base64String = ByteToBase64.encode(byteArray);

            long endTime = System.currentTimeMillis();
            Log.e("耗时", "bitmapToBase64耗时:" + (endTime - startTime) + "ms");
            return base64String;

        } catch (Exception e) {
            Log.e(TAG, "Bitmap转Base64失败", e);
        }
        return "";
    }

    /**
     * 获取base64的rgb图片
     */
    public static String getRgbBase64(byte[] rgbImgData, int width, int height) {
        // The result depends on mRgbBitmap as the build leaves it. A failed build leaves it null,
        // which returns an empty string.
        buildRgbBitmap(rgbImgData, width, height);
        String base64String = bitmapToBase64(mRgbBitmap);
        return base64String;
    }

    /**
     * 获取base64的ir图片
     */
    public static String getIrBase64(byte[] ir8UC1, int width, int height) {
        // Works like getRgbBase64 for IR: a failed build leaves mIrBitmap null and the result is
        // an empty string.
        buildIrBitmap(ir8UC1, width, height);
        String base64String = bitmapToBase64(mIrBitmap);
        return base64String;
    }

    /**
     * CV-8UC3 RGB图转 jpg 格式的 byte[]
     */
    public static byte[] convertRgb8UC3ToImageBytes(byte[] rgbData, int width, int height) {
        //创建一个内存的输出流-初始化直接在大括号外面创建，方便最后在finally关闭流
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Builds the same RGBA pixels as buildRgbBitmap but returns JPEG bytes at quality 80
        // directly; as a side effect it replaces mRgbBitmap, recycling any earlier bitmap, and
        // returns null on any exception.
        try {
            long startTime = System.currentTimeMillis();
            // 原始图片是CV_8UC3的RGB图像是3个byte组成一个像素
            // 需要转化为Bitmap的ARGB8888则需要把每个像素扩充为4个byte并重新组成RGBA
            byte[] rgbaBytes = new byte[rgbData.length / 3 * 4];
            for (int i = 0; i < rgbData.length / 3; i++) {
                int dst = i * 4;
                int src = i * 3;
                rgbaBytes[dst] = rgbData[src + 2]; // R
                rgbaBytes[dst + 1] = rgbData[src + 1]; // G
                rgbaBytes[dst + 2] = rgbData[src]; // B
                rgbaBytes[dst + 3] = (byte) 255; // A
            }

            // 使用Bitmap.Config.ARGB_8888来创建Bitmap对象
            if (mRgbBitmap != null && !mRgbBitmap.isRecycled()) {
                mRgbBitmap.recycle();
                mRgbBitmap = null;
            }
            mRgbBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // 将字节数据复制到Bitmap对象中
            ByteBuffer buffer = ByteBuffer.wrap(rgbaBytes);
            buffer.rewind();
            // The compression below reads the copied pixels, so it must come after this copy;
            // quality 80 gives smaller output than the Base64 path's 100 at some cost in detail.
            mRgbBitmap.copyPixelsFromBuffer(buffer);

            // 使用JPEG格式将Bitmap压缩到输出流中
            mRgbBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);

            buffer.clear();
            long endTime = System.currentTimeMillis();
            Log.d("ConversionTime", "8UC3转JPEG耗时: " + (endTime - startTime) + "ms");
            // 返回包含图像数据的字节数组
            return outputStream.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect, and toByteArray has already
                // copied the bytes before this finally block runs.
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * CV_8UC1 IR图转 jpg 格式的 byte[]
     */
    public static byte[] convertIr8UC1ToImageBytes(byte[] irData, int width, int height) {
        //创建一个内存的输出流-初始化直接在大括号外面创建，方便最后在finally关闭流
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // IR counterpart of the method above: each grey byte becomes an opaque RGBA pixel,
        // mIrBitmap is replaced, and JPEG bytes at quality 80 are returned, or null on failure.
        try {
            long startTime = System.currentTimeMillis();
            // 原始图片是CV_8UC1的IR图像是1个byte组成一个像素
            // 需要转化为Bitmap的ARGB8888则需要把每个像素扩充为4个byte并组成RGBA
            byte[] rgbaBytes = new byte[irData.length * 4];
            int index = 0;
            for (byte irColorValue : irData) {
                rgbaBytes[index++] = irColorValue; // 设置灰度颜色的R值
                rgbaBytes[index++] = irColorValue; // 设置灰度颜色的G值
                rgbaBytes[index++] = irColorValue; // 设置灰度颜色的B值
                rgbaBytes[index++] = (byte) 255; // 设置灰度颜色的A值
            }

            // 使用Bitmap.Config.ARGB_8888来创建Bitmap对象
            if (mIrBitmap != null && !mIrBitmap.isRecycled()) {
                mIrBitmap.recycle();
                mIrBitmap = null;
            }
            mIrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // 将字节数据复制到Bitmap对象中
            ByteBuffer buffer = ByteBuffer.wrap(rgbaBytes);
            buffer.rewind();
            mIrBitmap.copyPixelsFromBuffer(buffer);

            // 使用JPEG格式将Bitmap压缩到输出流中
            mIrBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);

            buffer.clear();
            long endTime = System.currentTimeMillis();
            Log.d("ConversionTime", "8UC1转JPEG耗时: " + (endTime - startTime) + "ms");
            // 返回包含图像数据的字节数组
            return outputStream.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
