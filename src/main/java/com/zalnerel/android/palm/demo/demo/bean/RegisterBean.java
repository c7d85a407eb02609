/*
 * Mutable holder for one user's palm registration. For each hand it keeps IR and RGB image bytes
 * and IR and RGB feature bytes, alongside the user id, palm type, an encryption flag and one
 * server-existence flag per hand. Setters store the given arrays by reference and getters return
 * those same arrays, so a caller that edits a returned array changes the bean.
 */
package com.zalnerel.android.palm.demo.demo.bean;

public class RegisterBean {

    private String userId;
    private String palmType;
    /**
     * The setter for this field is setEncrypted and the getter is isEncrypted, not the names an
     * IDE would generate from the field name.
     */
    private boolean isEncrypted;
    /**
     * The four left-hand arrays below mirror the four right-hand arrays that follow; any of them
     * may be null until its setter is called.
     */
    private byte[] leftIrImageBytes;
    private byte[] leftRgbImageBytes;
    private byte[] leftIrFeatures;
    private byte[] leftRgbFeatures;
    /**
     * Right-hand counterparts of the four left-hand arrays above, in the same order.
     */
    private byte[] rightIrImageBytes;
    private byte[] rightRgbImageBytes;
    private byte[] rightIrFeatures;
    private byte[] rightRgbFeatures;
    private boolean leftPalmExistsInServer; // 服务器中左手是否存在
    private boolean rightPalmExistsInServer; // 服务器中右手是否存在

    /**
     * Returns the stored array itself rather than a copy.
     */
    public byte[] getLeftIrFeatures() {
        return leftIrFeatures;
    }

    public byte[] getLeftIrImageBytes() {
        return leftIrImageBytes;
    }

    public byte[] getLeftRgbFeatures() {
        return leftRgbFeatures;
    }

    public byte[] getLeftRgbImageBytes() {
        return leftRgbImageBytes;
    }

    public String getPalmType() {
        return palmType;
    }

    public byte[] getRightIrFeatures() {
        return rightIrFeatures;
    }

    public byte[] getRightIrImageBytes() {
        return rightIrImageBytes;
    }

    public byte[] getRightRgbFeatures() {
        return rightRgbFeatures;
    }

    public byte[] getRightRgbImageBytes() {
        return rightRgbImageBytes;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public boolean isLeftPalmExistsInServer() {
        return leftPalmExistsInServer;
    }

    public boolean isRightPalmExistsInServer() {
        return rightPalmExistsInServer;
    }

    public void setEncrypted(boolean encrypted) {
        isEncrypted = encrypted;
    }

    /**
     * Keeps the caller's array reference; later edits to that array show through this bean.
     */
    public void setLeftIrFeatures(byte[] leftIrFeatures) {
        this.leftIrFeatures = leftIrFeatures;
    }

    public void setLeftIrImageBytes(byte[] leftIrImageBytes) {
        this.leftIrImageBytes = leftIrImageBytes;
    }

    public void setLeftPalmExistsInServer(boolean leftPalmExistsInServer) {
        this.leftPalmExistsInServer = leftPalmExistsInServer;
    }

    public void setLeftRgbFeatures(byte[] leftRgbFeatures) {
        this.leftRgbFeatures = leftRgbFeatures;
    }

    public void setLeftRgbImageBytes(byte[] leftRgbImageBytes) {
        this.leftRgbImageBytes = leftRgbImageBytes;
    }

    public void setPalmType(String palmType) {
        this.palmType = palmType;
    }

    public void setRightIrFeatures(byte[] rightIrFeatures) {
        this.rightIrFeatures = rightIrFeatures;
    }

    public void setRightIrImageBytes(byte[] rightIrImageBytes) {
        this.rightIrImageBytes = rightIrImageBytes;
    }

    public void setRightPalmExistsInServer(boolean rightPalmExistsInServer) {
        this.rightPalmExistsInServer = rightPalmExistsInServer;
    }

    public void setRightRgbFeatures(byte[] rightRgbFeatures) {
        this.rightRgbFeatures = rightRgbFeatures;
    }

    public void setRightRgbImageBytes(byte[] rightRgbImageBytes) {
        this.rightRgbImageBytes = rightRgbImageBytes;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
