/*
 * Collects four device description strings, the value from CommonUtils.getEmuiVersion,
 * Build.PRODUCT and two PlatformUtils values, on the first getInstance call. It then serves them
 * unchanged from one shared instance for the rest of the process.
 */
package com.huawei.hwdetectrepair.commonlibrary.connection;

import android.content.Context;
import android.os.Build;

import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

/**
 *设备版本信息
 *
 */

public class DeviceVersionInfo {
    private String mEmuiVersion;
    private String mProductType;
    private String mSimpleProductInfo;
    private String mDeviceType;
    /**
     * Created lazily and never reset, so values read on first use are kept even if the underlying
     * properties change later.
     */
    private static DeviceVersionInfo sDeviceVersionInfo;
    private DeviceVersionInfo(String emuiVersion,String productType,String deviceType,String simpleProductInfo){
        this.mEmuiVersion=emuiVersion;
        this.mProductType=productType;
        this.mDeviceType = deviceType;
        this.mSimpleProductInfo = simpleProductInfo;
    }
    public static DeviceVersionInfo getInstance(Context context){
        // Locking on the class makes concurrent first calls build only one instance; every later
        // call still takes the lock.
        synchronized (DeviceVersionInfo.class){
            if (sDeviceVersionInfo==null){
                // 获取emui版本
                String emuiVersion=String.valueOf(CommonUtils.getEmuiVersion());
                // 获取产品型号
                String productType=Build.PRODUCT;
                // 获取device类型
                String deviceType = PlatformUtils.getDeviceType();
                // 产品信息
                String simpleProductInfo = PlatformUtils.getSimpleProductInfo();
                sDeviceVersionInfo=new DeviceVersionInfo(emuiVersion,productType,deviceType,simpleProductInfo);
            }
            return sDeviceVersionInfo;
        }

    }

    public String getEmuiVersion(){
        return mEmuiVersion;
    }

    public String getProductType(){
        return mProductType;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getSimpleProductInfo() {
        return mSimpleProductInfo;
    }
}
