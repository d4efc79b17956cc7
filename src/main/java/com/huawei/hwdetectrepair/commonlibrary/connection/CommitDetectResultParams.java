/*
 * Mutable holder for the values of one detection result commit. The transaction id is fixed by the
 * constructor; every other field is filled through its setter and returned unchanged by its
 * getter, with unset strings reading as null and unset numbers as 0. No value is parsed or
 * validated.
 */
package com.huawei.hwdetectrepair.commonlibrary.connection;

public class CommitDetectResultParams {
    /**
     * The only field without a setter; the constructor stores it as given, null included.
     */
    private String mTransId;
    private String mStartTime;
    private String mCloseTime;
    private String mFileName;
    private String mUploadFilePath;
    private String mType;
    /**
     * An unset detect type reads as 0, the same value as DetectionInterface.SELF_DETECTION_TYPE,
     * so "not set" and "self detection" look alike.
     */
    private int mDetectType;
    private String mOperate;
    private String mHandleType;
    private String mFaultCode;
    /**
     * Unlike the other fields it has no m prefix; it stays 0 until setTotalTime is called, and no
     * unit is applied here.
     */
    private long totalTime;
    /**
     * Kept as plain text and reached only through getNofitifactionState and setNofitifactionState,
     * spelled as they stand.
     */
    private String mNotificationState;

    public CommitDetectResultParams(String transId) {
        mTransId = transId;
    }

    public String getTransId() {
        return mTransId;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getCloseTime() {
        return mCloseTime;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getUploadFilePath() {
        return mUploadFilePath;
    }

    public String getType() {
        return mType;
    }

    public int getDetectType() {
        return mDetectType;
    }

    public String getOperate() {
        return mOperate;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public void setCloseTime(String closeTime) {
        mCloseTime = closeTime;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setUploadFilePath(String filePath) {
        mUploadFilePath = filePath;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setDetectType(int type) {
        mDetectType = type;
    }

    public void setOperate(String operate) {
        mOperate = operate;
    }

    /**
     * 设置远程报修完成后执行的动作
     * @param acType 动作类型
     */
    public void setHandleType(String acType){
        // Any string is stored, including null.
        mHandleType = acType;
    }

    /**
     * 设置故障码
     * @param faultCode 故障码
     */
    public void setFaultCode(String faultCode){
        mFaultCode = faultCode;
    }

    /**
     * 获取远程报修完成动作类型
     * @return 动作类型
     */
    public String getHandleType(){
        return mHandleType;
    }

    /**
     * 获取故障码
     * @return 故障码
     */
    public String getFaultCode(){
        return mFaultCode;
    }

    /**
     * 设置远程报修检测总耗时
     * @param time 检测总时间
     */
    public void setTotalTime(long time) {
        totalTime = time;
    }

    /**
     * 获取远程报修检测总耗时
     * @return 检测总时间
     */
    public long getTotalTime() {
        return totalTime;
    }

    public String getNofitifactionState(){
        return mNotificationState;
    }

    public void setNofitifactionState(String notificationState){
        mNotificationState = notificationState;
    }
}
