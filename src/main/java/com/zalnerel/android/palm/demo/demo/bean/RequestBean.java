/*
 * Holder for a single set of IR and RGB feature and image bytes, with a user id, a type string and
 * an encryption flag. Unlike RegisterBean it has no left and right split, and its field and
 * accessor names use snake_case. Arrays are stored and returned by reference.
 */
package com.zalnerel.android.palm.demo.demo.bean;

public class RequestBean {

    private boolean is_encrypted;
    private String user_id;
    private String type;
    private byte[] features_ir;
    private byte[] image_ir;
    private byte[] features_rgb;
    private byte[] image_rgb;

    public byte[] getFeatures_ir() {
        return features_ir;
    }

    public byte[] getFeatures_rgb() {
        return features_rgb;
    }

    public byte[] getImage_ir() {
        return image_ir;
    }

    public byte[] getImage_rgb() {
        return image_rgb;
    }

    public String getType() {
        return type;
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * The getter for is_encrypted gets an extra "is" prefix, giving isIs_encrypted.
     */
    public boolean isIs_encrypted() {
        return is_encrypted;
    }

    public void setFeatures_ir(byte[] features_ir) {
        this.features_ir = features_ir;
    }

    public void setFeatures_rgb(byte[] features_rgb) {
        this.features_rgb = features_rgb;
    }

    public void setImage_ir(byte[] image_ir) {
        this.image_ir = image_ir;
    }

    public void setImage_rgb(byte[] image_rgb) {
        this.image_rgb = image_rgb;
    }

    public void setIs_encrypted(boolean is_encrypted) {
        this.is_encrypted = is_encrypted;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
