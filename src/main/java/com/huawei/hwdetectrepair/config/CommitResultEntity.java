package com.huawei.hwdetectrepair.config;

/**
 * 上传结果的封装类
 *
 */
public class CommitResultEntity {
    /**
     * 自测检测类型
     */
    public static final String SELF_DETECTION_TYPE = "1";

    /**
     * 自测操作类型
     */
    public static final String SELLF_DETECTION_OPERATE = "1";

    /**
     * 未加入用户感受的tag
     */
    public static final String TAG_NOTISCOMMENT = "notiscomment";

    /**
     * 加入用户感受的tag
     */
    public static final String TAG_ISCOMMENT = "iscomment";

    /**
     * 用户点击未解决时设置的用户感受
     */
    public static final String USERADVICE_UNSOLVED = "unsolved";

    /**
     * 用户点击已解决时的设置的用户感受
     */
    public static final String USERADVICE_SOLVED = "solved";

    /**
     * 事务ID，服务端校验内容
     */
    private String mTransId;

    /**
     * 服务端校验内容,自测传1
     */
    private String mType;

    /**
     * 服务端校验内容，自测传1
     */
    private String mOperate;

    /**
     * 服务端校验内容
     */
    private String mUseradvice;

    /**
     * 文件名称
     */
    private String mFileName;

    /**
     * 文件路径
     */
    private String mFilePath;

    /**
     * 上传类型
     */
    private String mTag;

    /**
     * 检测开始时间
     */
    private String mDetectionStartDate;

    /**
     * 检测结束时间
     */
    private String mDetectionEndDate;

    /**
     * 获取TransId
     *
     * @return String
     */
    public String getTransId() {
        // Nothing here validates. Every field stays null until set, and CommitResultTask puts
        // nulls into the upload bundle as they are.
        return mTransId;
    }

    /**
     * 设置TransId
     *
     * @param transid String
     */
    public void setTransId(String transid) {
        // Sent under the bundle key "TransactionId".
        mTransId = transid;
    }

    /**
     * getType
     *
     * @return String
     */
    public String getType() {
        return mType;
    }

    /**
     * setType
     *
     * @param type String
     */
    public void setType(String type) {
        // Sent under "type"; SELF_DETECTION_TYPE is the value defined for self detection.
        mType = type;
    }

    /**
     * getOperate
     *
     * @return String
     */
    public String getOperate() {
        return mOperate;
    }

    /**
     * setOperate
     *
     * @param operate String
     */
    public void setOperate(String operate) {
        // Sent under "operate"; SELLF_DETECTION_OPERATE is the value defined for self detection.
        mOperate = operate;
    }

    /**
     * getUseradvice
     *
     * @return String
     */
    public String getUseradvice() {
        return mUseradvice;
    }

    /**
     * setUseradvice
     *
     * @param useradvice String
     */
    public void setUseradvice(String useradvice) {
        // Sent under "UserAdvice"; the USERADVICE_ constants are the values defined for it.
        mUseradvice = useradvice;
    }

    /**
     * getFileName
     *
     * @return String
     */
    public String getFileName() {
        return mFileName;
    }

    /**
     * setFileName
     *
     * @param fileName String
     */
    public void setFileName(String fileName) {
        // Sent under "filename".
        mFileName = fileName;
    }

    /**
     * getFilePath
     *
     * @return String
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * setFilePath
     *
     * @param filePath String
     */
    public void setFilePath(String filePath) {
        // The file at this path is deleted once the server responds, whether or not the upload
        // succeeded.
        mFilePath = filePath;
    }

    /**
     * 获取tag
     *
     * @return String
     */
    public String getTag() {
        return mTag;
    }

    /**
     * 设置tag
     *
     * @param tag String
     */
    public void setTag(String tag) {
        // Sent under "tag"; the TAG_ constants are the values defined for it.
        mTag = tag;
    }

    /**
     * 获取detectionStartDate
     *
     * @return String
     */
    public String getDetectionStartDate() {
        return mDetectionStartDate;
    }

    /**
     * 设置detectionStartDate
     *
     * @param detectionStartDate String
     */
    public void setDetectionStartDate(String detectionStartDate) {
        // Sent under "DetectionDate" as given. No date format is checked here.
        mDetectionStartDate = detectionStartDate;
    }

    /**
     * 获取detectionEndDate
     *
     * @return String
     */
    public String getDetectionEndDate() {
        return mDetectionEndDate;
    }

    /**
     * 设置detectionEndDate
     *
     * @param detectionEndDate String
     */
    public void setDetectionEndDate(String detectionEndDate) {
        // Sent under "DetCloseDate" as given. No date format is checked here.
        mDetectionEndDate = detectionEndDate;
    }

}
