/*
 * Describes a database table common part, which CommonPart.getDefDbCommonPart finds by its name.
 * It holds platform and type strings, a list of database paths, the database name, table creation
 * SQL and a list of files to copy. DbPath and CreateTable are nested holders for one path and one
 * table definition. All fields are set and read through plain accessors with no checks.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;

/**
 * Define the database table common class
 */
public class DefDbTableCommon {
    /**
     * Compared by CommonPart.getDefDbCommonPart to select this entry; when two entries share a
     * name, the first one in the list wins.
     */
    private String mName;
    private String mPlatform;
    private String mType;
    private List<DbPath> mDbPathList;
    private String mDbName;
    private List<CreateTable> mCreateTableList;
    /**
     * File names held as plain strings; the list is stored by reference.
     */
    private List<String> mCopyDbFileList;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getPlatform() {
        return this.mPlatform;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public String getType() {
        return this.mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public List<DbPath> getDbPathList() {
        return this.mDbPathList;
    }

    public void setDbPathList(List<DbPath> dbPathList) {
        this.mDbPathList = dbPathList;
    }

    public String getDbName() {
        return this.mDbName;
    }

    public void setDbName(String dbName) {
        this.mDbName = dbName;
    }

    public List<CreateTable> getCreateTableList() {
        return this.mCreateTableList;
    }

    public void setCreateTableList(List<CreateTable> createTableList) {
        this.mCreateTableList = createTableList;
    }

    public List<String> getCopyDbFileList() {
        return this.mCopyDbFileList;
    }

    public void setCopyDbFileList(List<String> copyDbFileList) {
        this.mCopyDbFileList = copyDbFileList;
    }

    /**
     * Database path class
     */
    public static class DbPath {
        private String mType;
        private String mPathValue;
        private boolean mIsDecompress;
        private List<String> mDecompressTypeList;

        public String getPathValue() {
            return mPathValue;
        }

        public void setPathValue(String pathValue) {
            this.mPathValue = pathValue;
        }

        /*
         * Sets whether the path needs to be decompressed
         */
        public void setDecompress(boolean decompress) {
            this.mIsDecompress = decompress;
        }

        public String getType() {
            return this.mType;
        }

        public void setType(String type) {
            this.mType = type;
        }

        public List<String> getDecompressTypeList() {
            return this.mDecompressTypeList;
        }

        public void setDecompressTypeList(List<String> decompressTypeList) {
            this.mDecompressTypeList = decompressTypeList;
        }
    }

    /**
     * Creates the table class
     */
    public static class CreateTable {
        private String mTableName;
        private String mSql;

        public String getTableName() {
            return this.mTableName;
        }

        public void setTableName(String tableName) {
            this.mTableName = tableName;
        }

        public String getSql() {
            return this.mSql;
        }

        public void setSql(String sql) {
            this.mSql = sql;
        }
    }
}
