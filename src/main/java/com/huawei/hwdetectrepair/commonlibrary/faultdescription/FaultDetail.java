/*
 * Carries the description of one fault and turns it into ContentValues under the column names
 * below. The source type and code type have no getters and leave the object only through
 * getContentValues.
 */
package com.huawei.hwdetectrepair.commonlibrary.faultdescription;

import android.content.ContentValues;

/**
 * The description of one fault code, as the server gives it and the table fault_des keeps it.
 */
public class FaultDetail {
    /**
     * These five strings are the column names of the row, so renaming one changes the column that
     * getContentValues writes to.
     */
    private static final String CODE = "code";
    private static final String DETAIL = "detail";
    private static final String LANGUAGE = "language";
    private static final String SOURCE_TYPE = "sourceType";
    private static final String CODE_TYPE = "codeType";

    private String mCode;
    private String mDetail;
    private String mLanguage;
    private String mSourceType;
    private String mCodeType;

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getDetail() {
        return mDetail;
    }

    public void setDetail(String detail) {
        mDetail = detail;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setSourceType(String sourceType) {
        mSourceType = sourceType;
    }

    public void setCodeType(String codeType) {
        mCodeType = codeType;
    }

    /**
     * The row of table fault_des.
     */
    public ContentValues getContentValues() {
        // Each field is put even when it is null, so an unset field goes into the row as an
        // explicit null and not as a missing column.
        ContentValues values = new ContentValues();
        values.put(CODE, mCode);
        values.put(DETAIL, mDetail);
        values.put(LANGUAGE, mLanguage);
        values.put(SOURCE_TYPE, mSourceType);
        values.put(CODE_TYPE, mCodeType);
        return values;
    }
}
