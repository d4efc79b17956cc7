/*
 * Carries the three product parameters (module type, panel vendor string, panel type) that the
 * executor passes to the three-argument product choice, and lets them cross process boundaries as
 * a Parcelable. The parcel constructor reads the fields in the same order that writeToParcel
 * writes them, so reordering either side alone would mix the values up.
 */
package com.huawei.environment.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Typ:实体类，封装用于北京算法的各参数的实体类
 */
public class BeiJingALEntry implements Parcelable {
    // 屏幕模组类型；默认为0
    private int proType = 0;
    // 屏幕厂商类型；默认为""
    private String lcdTypeStr = "";
    // 屏幕类型；默认-1
    private int gammaMode=-1;

    public BeiJingALEntry() {
    }

    protected BeiJingALEntry(Parcel in) {
        proType = in.readInt();
        lcdTypeStr = in.readString();
        gammaMode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(proType);
        dest.writeString(lcdTypeStr);
        dest.writeInt(gammaMode);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Required by Parcelable so that the framework can rebuild single instances and typed arrays
     * from a parcel.
     */
    public static final Creator<BeiJingALEntry> CREATOR = new Creator<BeiJingALEntry>() {
        @Override
        public BeiJingALEntry createFromParcel(Parcel in) {
            return new BeiJingALEntry(in);
        }

        @Override
        public BeiJingALEntry[] newArray(int size) {
            return new BeiJingALEntry[size];
        }
    };

    public void setProType(int proType) {
        this.proType = proType;
    }

    public int getProType() {
        return proType;
    }

    public void setLcdTypeStr(String lcdTypeStr) {
        this.lcdTypeStr = lcdTypeStr;
    }

    public String getLcdTypeStr() {
        return lcdTypeStr;
    }

    public void setGammaMode(int gammaMode) {
        this.gammaMode = gammaMode;
    }

    public int getGammaMode() {
        return gammaMode;
    }

    @Override
    public String toString() {
        return "BeiJingALEntry{" +
                "proType=" + proType +
                " ,lcdTypeStr=  " + lcdTypeStr +
                " ,gammaMode=  " + gammaMode +
                '}';
    }
}
