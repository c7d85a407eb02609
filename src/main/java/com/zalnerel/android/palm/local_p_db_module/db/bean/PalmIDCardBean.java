package com.zalnerel.android.palm.local_p_db_module.db.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * A registered person: name, registration time (epoch ms) and the RGB and IR features of both
 * palms.
 */
@Entity
public class PalmIDCardBean {

    @Id(autoincrement = true)
    private Long id;

    public String name;

    public long registrationTime;

    private byte[] leftRgbFeature;

    private byte[] leftIrFeature;

    private byte[] rightRgbFeature;

    private byte[] rightIrFeature;

    public PalmIDCardBean(String name, long registrationTime, byte[] leftRgbFeature, byte[] leftIrFeature,
            byte[] rightRgbFeature, byte[] rightIrFeature) {
        this.name = name;
        this.registrationTime = registrationTime;
        this.leftRgbFeature = leftRgbFeature;
        this.leftIrFeature = leftIrFeature;
        this.rightRgbFeature = rightRgbFeature;
        this.rightIrFeature = rightIrFeature;
    }

    @Generated(hash = 1733218412)
    public PalmIDCardBean(Long id, String name, long registrationTime, byte[] leftRgbFeature, byte[] leftIrFeature,
            byte[] rightRgbFeature, byte[] rightIrFeature) {
        this.id = id;
        this.name = name;
        this.registrationTime = registrationTime;
        this.leftRgbFeature = leftRgbFeature;
        this.leftIrFeature = leftIrFeature;
        this.rightRgbFeature = rightRgbFeature;
        this.rightIrFeature = rightIrFeature;
    }

    @Generated(hash = 1563393396)
    public PalmIDCardBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getRegistrationTime() {
        return this.registrationTime;
    }

    public void setRegistrationTime(long registrationTime) {
        this.registrationTime = registrationTime;
    }

    public byte[] getLeftRgbFeature() {
        return this.leftRgbFeature;
    }

    public void setLeftRgbFeature(byte[] leftRgbFeature) {
        this.leftRgbFeature = leftRgbFeature;
    }

    public byte[] getLeftIrFeature() {
        return this.leftIrFeature;
    }

    public void setLeftIrFeature(byte[] leftIrFeature) {
        this.leftIrFeature = leftIrFeature;
    }

    public byte[] getRightRgbFeature() {
        return this.rightRgbFeature;
    }

    public void setRightRgbFeature(byte[] rightRgbFeature) {
        this.rightRgbFeature = rightRgbFeature;
    }

    public byte[] getRightIrFeature() {
        return this.rightIrFeature;
    }

    public void setRightIrFeature(byte[] rightIrFeature) {
        this.rightIrFeature = rightIrFeature;
    }
}
