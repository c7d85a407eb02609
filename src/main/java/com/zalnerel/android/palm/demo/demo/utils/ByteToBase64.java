/*
 * Converts between byte arrays and Base64 text using Android's NO_WRAP flag, so encoded strings
 * carry no line breaks; a null input gives null in either direction.
 */
package com.zalnerel.android.palm.demo.demo.utils;

import android.util.Base64;

public class ByteToBase64 {

    /**
     * byte转Base64
     * */
    public static String encode(byte[] source) {
        if (null == source) {
            return null;
        }
        return Base64.encodeToString(source, Base64.NO_WRAP);
    }


    /**
     * Base64转byte
     * */
    public static byte[] decode(String base64string) {

        if (null == base64string) {
            return null;
        }
        return Base64.decode(base64string,Base64.NO_WRAP);
    }



}
