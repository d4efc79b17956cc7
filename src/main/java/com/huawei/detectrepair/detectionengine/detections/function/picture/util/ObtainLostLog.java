/*
 * Reads the device's binary deletion log and turns its entries into PictureLostRecord objects.
 * getFileContent picks the first existing log file by path priority. analyseLogFile skips a
 * 28-byte header and reads fixed 96-byte entries. parseRecord, with parseCommonPart, decodes each
 * entry by moving an offset through it. The layout after the common part depends on the system
 * version read through CommonUtils, and each kept record gets a full package name matched against
 * the installed apps.
 */
package com.huawei.detectrepair.detectionengine.detections.function.picture.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 从文件中获取丢失图片的日志
 */
public class ObtainLostLog {
    private static final String TAG = ObtainLostLog.class.getSimpleName();

    // 解析丢失文件的文件路径
    private static final String PATH_UNDER_EMUI8 = "/log/log/unrmd.log";
    private static final String PATH_ABOVE_EMUI8 = "/log/unrmd/unrmd.log";
    private static final String PATH_EMUI5 = "/log/unrm_file.log";

    private static final double SUPPORT_EMUI_VERSION = 9.0;
    /**
     * Header bytes are read into a 32-byte buffer before the first entry and are not parsed.
     */
    private static final int HEADER_SIZE = 28;
    private static final int BUFFER_LEN_32 = 32;
    private static final int COMM_SIZE = 16;
    private final static int PCOMM_SIZE = 16;
    private final static int PPCOMM_SIZE = 16;
    private final static int BUFFER_LEN_8 = 8;
    // 每行信息条目的总大小(不含删除次数)
    private static final int ENTRY_SIZE = 96;
    private static final int INIT_CAPACITY = 50;
    // 预留5.0和8.0的区别
    private static final int RESERVED_SIZE = 7;
    private static final int RESERVED_EMUI9_SIZE = 1;
    private static final int FLAGS_SIZE = 1;
    private static final int FILE_DEPTH_SIZE = 1;
    private static final int DELETE_NAME_SIZE = 32;
    private static final int DELETE_TIME_SIZE = 8;
    private static final int DEL_NUM_SIZE = 4;
    private static final int FILE_TYPE = 1;
    private static final int OPERATE_TYPE_MASK = 0x03;
    private static final int OPERATE_TYPE_DELETE = 0x00;
    private static final String CHARSET_NAME = "UTF-8";

    /**
     * 获取到依据版本号对于的存放删除log的文件，按路径优先级返回第一个存在的文件
     *
     * @return 有内容的文件
     */
    private Optional<FileInputStream> getFileContent() {
        // On version 8.0 exactly, the older log path is tried first. Otherwise the order is the
        // newer path, then the older path, then the version 5 path, with an empty Optional if none
        // exists.
        if (CommonUtils.getEmuiVersion() == 8.0) {
            File file = new File(PATH_UNDER_EMUI8);
            if (file.exists()) {
                return getFileInputStream(file);
            }
        }
        File file = new File(PATH_ABOVE_EMUI8);
        if (!file.exists()) {
            Log.d(TAG, "Above emui8 file not exists");
            file = new File(PATH_UNDER_EMUI8);
            if (!file.exists()) {
                Log.d(TAG, "Under emui8 file not exists");
                file = new File(PATH_EMUI5);
                if (!file.exists()) {
                    Log.d(TAG, "emui5 file not exists.");
                    return Optional.empty();
                } else {
                    return getFileInputStream(file);
                }
            } else {
                return getFileInputStream(file);
            }
        } else {
            return getFileInputStream(file);
        }
    }

    /**
     * 根据文件实例化文件流
     *
     * @param file 文件
     * @return 文件流
     */
    private Optional<FileInputStream> getFileInputStream(File file) {
        try {
            // A file that cannot be opened after the exists check is reported as an empty
            // Optional.
            return Optional.of(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Can not find file");
            return Optional.empty();
        }
    }

    private void setCompletePacakgeNames(PictureLostRecord lostRecord, List<ApplicationInfo> apps) {
        String completePackageName = getCompletePacakgeName(apps, lostRecord.getThirdApkPackageName());
        // Any value that NullUtil.isNull flags is stored as null.
        lostRecord.setFullPackageName(NullUtil.isNull(completePackageName) ? null : completePackageName);
    }

    /**
     * 主要解决FileTypeUtils方法获取包名不完整问题
     *
     * @param apps        app信息列表
     * @param packageName 时间库包名
     * @return 完整包名
     */
    private String getCompletePacakgeName(List<ApplicationInfo> apps, String packageName) {
        // rm包名特殊处理
        if (PictureConstants.PACKAGE_RM.equals(packageName)) {
            return packageName;
        }
        if (NullUtil.isNull(apps)) {
            return "";
        }
        // Matching is by suffix: the first app whose package name or process name ends with this
        // string wins. Its package name is returned, which is null when only the process name
        // matched. With no match, the string itself is returned.
        String archievePackageName = PictureLostUtils.compriseProcessName(packageName);
        for (ApplicationInfo app : apps) {
            String appPackage = app.packageName;
            String appProcess = app.processName;
            if (appPackage != null && appPackage.endsWith(archievePackageName)
                    || appProcess != null && appProcess.endsWith(archievePackageName)) {
                return appPackage;
            }
        }
        return archievePackageName;
    }

    private PictureLostRecord improveData(PictureLostRecord lostRecord, List<ApplicationInfo> apps) {
        // In complete-name mode, or with no package name, the full name joins ppProcess, pprocess
        // and the package name with no separator. The getters give empty strings for missing
        // process fields, and a null package name is appended as the text null.
        if (lostRecord.getThirdApkPackageName() == null || lostRecord.isCompletePackageName()) {
            lostRecord.setFullPackageName(lostRecord.getPpProcess() + lostRecord.getPprocess()
                    + lostRecord.getThirdApkPackageName());
        } else {
            setCompletePacakgeNames(lostRecord, apps);
        }
        return lostRecord;
    }

    /**
     * 获取导致丢失图片的原因
     *
     * @param context context
     * @return 可能导致丢失图片的原因
     */
    public List<PictureLostRecord> analyseLogFile(Context context) {
        // Read once and stamped on each record, where it switches PictureLostRecord and
        // improveData into complete-name mode.
        boolean isSupportNewVersion = CommonUtils.isSupportNewVersion();

        List<PictureLostRecord> listFileRecord = new ArrayList<>(INIT_CAPACITY);
        FileInputStream fis = getFileContent().orElse(null);
        if (fis == null) {
            Log.d(TAG, "analyseLogFile: stream is null");
            return listFileRecord;
        }

        try {
            // available() serves as the file length, so the loop runs once per whole or partial
            // 96-byte block after the header.
            int size = fis.available();
            byte[] buffer = new byte[BUFFER_LEN_32];
            byte[] buf2 = new byte[ENTRY_SIZE];
            int index = HEADER_SIZE;
            // An empty file fails this read and yields an empty list.
            if (fis.read(buffer, 0, HEADER_SIZE) > 0) {
                PictureLostRecord temp;
                List<ApplicationInfo> apps = PictureLostUtils.getApplicationInfos(context);
                // Example: with 316 bytes, entries are read at offsets 28, 124 and 220, and the
                // loop stops at 316. With 128 bytes, the second read gets only 4 bytes and fails
                // the size test, so it is skipped, though index still advances.
                while (index < size) { // 每次读取ENTRY_SIZE数据 不管实际记录是多大 总是按ENTRY_SIZE进行
                    // 一次完整读取及解析
                    temp = new PictureLostRecord();

                    // 设置是否完整的包名信息
                    temp.setIsCompletePackageName(isSupportNewVersion);
                    // buf2 is reused for every entry, so each parsed record copies out what it
                    // needs as strings and numbers.
                    if (fis.read(buf2, 0, ENTRY_SIZE) >= ENTRY_SIZE) {
                        Optional<PictureLostRecord> entity = parseRecord(temp, buf2, apps);
                        if (!entity.isPresent()) {
                            Log.e(TAG, "record is null.");
                        } else {
                            listFileRecord.add(entity.get());
                        }
                    }

                    index += ENTRY_SIZE;
                }
                Log.d(TAG, "parseFile: while ------->:" + index);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "No such file, please check! ");
        } catch (IOException e) {
            Log.e(TAG, "IOException ");
        } finally {
            // Once opened, the stream is closed on every path, including after an IOException.
            FileUtil.closeStream(fis);
        }
        return listFileRecord;
    }

    /**
     * 解析出logFile中的通用部分
     *
     * @param lostRecord 待填充的记录
     * @param buf2       一条记录的原始字节
     * @param index      起始位置
     * @param buffer     临时缓冲区
     * @return 解析后的位置，编码异常时返回-1
     */
    private int parseCommonPart(PictureLostRecord lostRecord, byte[] buf2, int index, byte[] buffer) {
        // 取出头部1个字节
        byte[] tmpbuf;
        // Each string field is decoded as UTF-8 and trimmed, which also strips NUL padding because
        // trim removes characters up to U+0020. Starting from 0, the returned offset is 89, and
        // the 16-byte fields use only the first 16 bytes of the shared 32-byte buffer.
        try {
            System.arraycopy(buf2, index, buffer, 0, FLAGS_SIZE);
            index = index + FLAGS_SIZE;
            lostRecord.setFlags(buffer[0]);
            // 取出32个字节文件名
            System.arraycopy(buf2, index, buffer, 0, DELETE_NAME_SIZE);
            index = index + DELETE_NAME_SIZE;
            lostRecord.setPhotoAlbumName(new String(buffer, 0, DELETE_NAME_SIZE, CHARSET_NAME).trim());
            // 取出16个字节的包名
            System.arraycopy(buf2, index, buffer, 0, COMM_SIZE);
            index = index + COMM_SIZE;
            lostRecord.setThirdApkPackageName(new String(buffer, 0, COMM_SIZE, CHARSET_NAME).trim());
            // 取出16个字节的pprocess
            System.arraycopy(buf2, index, buffer, 0, PCOMM_SIZE);
            index = index + PCOMM_SIZE;
            lostRecord.setPprocess(new String(buffer, 0, PCOMM_SIZE, CHARSET_NAME).trim());
            // 取出16个字节的ppprocess
            System.arraycopy(buf2, index, buffer, 0, PPCOMM_SIZE);
            index = index + PPCOMM_SIZE;
            lostRecord.setPpProcess(new String(buffer, 0, PPCOMM_SIZE, CHARSET_NAME).trim());
            // 取出8个字节的删除时间，为long型数据
            tmpbuf = new byte[BUFFER_LEN_8];
            // The time goes through its own array so that byteArrayToLong gets an array holding
            // just these 8 bytes.
            System.arraycopy(buf2, index, tmpbuf, 0, DELETE_TIME_SIZE);
            index = index + DELETE_TIME_SIZE;
            lostRecord.setDeleteTime(PictureLostUtils.byteArrayToLong(tmpbuf, 0));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "parseCommonPart, UnsupportedEncodingException");
            return -1;
        }
        return index;
    }

    /**
     * 解析Record
     *
     * @param entity   传入默认的Record实体
     * @param buffer   一条记录的原始字节
     * @param packages 已安装应用信息
     * @return Record实体
     */
    private Optional<PictureLostRecord> parseRecord(PictureLostRecord entity, byte[] buffer,
                                                    List<ApplicationInfo> packages) {
        int index = 0;
        int size;
        byte[] buf = new byte[BUFFER_LEN_32];

        // A -1 offset means string decoding failed, and the entry is dropped.
        index = parseCommonPart(entity, buffer, index, buf);
        if (index == -1) {
            Log.d(TAG, "parse common fail, return");
            return Optional.empty();
        }

        // 最后面的预留部分
        if (hasDelNum()) {
            // Emui9在原本预留字段取出一个字节，含义是fileDepth
            System.arraycopy(buffer, index, buf, 0, FILE_DEPTH_SIZE);
            entity.setFileDepth(buf[0]);
            index += FILE_DEPTH_SIZE;
            // Emui9取出4个字节的删除次数
            byte[] countBuf = new byte[DEL_NUM_SIZE];
            System.arraycopy(buffer, index, countBuf, 0, DEL_NUM_SIZE);
            entity.setCount(PictureLostUtils.byteArrayToInt(countBuf, 0));
            index += DEL_NUM_SIZE;

            // 取文件类型
            System.arraycopy(buffer, index, buf, 0, FILE_TYPE);
            entity.setFileType(buf[0]);
            // This leaves the offset at 95. The check below keeps an entry only if byte 95 has 00
            // in its low two bits. Since the offset is not advanced, that same byte is later
            // copied as the single reserved byte.
            index += FILE_TYPE;
            // 只记录低两位为删除操作的记录
            if (((buffer[index] & OPERATE_TYPE_MASK) != OPERATE_TYPE_DELETE)) {
                return Optional.empty();
            }
            // 剩余预留字段
            size = RESERVED_EMUI9_SIZE;

        } else {
            // 5.0 ， 8.0直接取7位长度的字节数组
            size = RESERVED_SIZE;
        }
        // 取完size个字节的预留字段，最后构造long型数据
        byte[] reservedBuf = new byte[BUFFER_LEN_8];
        // Only the first size bytes of the 8-byte array are filled and the rest stay zero, so the
        // long is built from 1 or 7 bytes.
        System.arraycopy(buffer, index, reservedBuf, 0, size);
        entity.setReserved(PictureLostUtils.byteArrayToLong(reservedBuf, 0));
        // The return value is ignored because improveData fills the same object.
        improveData(entity, packages);
        return Optional.of(entity);
    }

    /**
     * 判断是否有删除次数
     *
     * @return true, 有删除次数 false, 无删除次数
     */
    private boolean hasDelNum() {
        // Versions 9.0 and above use the layout with depth, count and type; the version is read
        // again for every entry.
        return CommonUtils.getEmuiVersion() >= SUPPORT_EMUI_VERSION;
    }
}
