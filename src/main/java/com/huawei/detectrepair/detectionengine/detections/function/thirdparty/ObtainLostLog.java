/*
 * Parses the binary unrmd.log deletion log into PictureLostRecord objects. analyseLogFile opens
 * the file through getFileContent, skips a 28-byte header, then reads fixed 96-byte entries field
 * by field. Text fields are decoded as UTF-8 and numbers with PictureLostUtils. Each record passes
 * through improveData, which may swap a short process name for the package name of a matching
 * installed app, and it is kept only if PictureLostRecord.isNotNull accepts it. On EMUI 9 or later
 * the last seven bytes of an entry carry depth, count and type instead of plain reserved data.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ObtainLostLog {


    private static final int COMM_SIZE = 16;         //comm name buf size
    private static final int DELETE_NAME_SIZE = 32;  //delete name buf size
    private static final int DELETE_TIME_SIZE = 8;   //delete time buf size
    private static final int DEL_NUM_SIZE = 4;   //delete count buf size
    /**
     * Sum of one entry's fields: 1 flag + 32 name + 16 comm + 16 pComm + 16 ppComm + 8 time + 7
     * reserved = 96. In the EMUI 9 layout the 7 reserved bytes split into 1 depth + 4 count + 1
     * type + 1 reserved.
     */
    private static final int ENTRY_SIZE = 96; //size of one log entry
    private static final int FILE_DEPTH_SIZE = 1; //file depth size
    private static final int FILE_TYPE = 1; //file type size
    private static final int FLAGS_SIZE = 1; //flags，1个字节
    private static final int HEADER_SIZE = 28;  //file header size
    private static final int RESERVED_EMUI9_SIZE = 1; //最后预留字段
    private static final int PCOMM_SIZE = 16;         //pComm name buf size
    private static final int PPCOMM_SIZE = 16;        //ppComm name buf size
    private static final int RESERVED_SIZE = 7;      //reserved size
    private static String TAG = "ObtainThirdApp";
    private static String PATH_UNDER_EMUI8 = "/log/log/unrmd.log";
    private static String PATH_ABOVE_EMUI8 = "/log/unrmd/unrmd.log";
    /**
     * hasDelNum compares this with CommonUtils.getEmuiVersion() to pick the entry layout that
     * includes depth, count and type.
     */
    private static double SUPPORT_EMUI_VERSION = 9.0;

    /**
     * 优先判断文件路径
     *
     * @return 返回文件流
     */
    private FileInputStream getFileContent() {
        // The newer location is tried first, and the older path is used only when the newer file
        // does not exist. Null is returned when neither exists or opening fails; the caller closes
        // a returned stream.
        File fileTemp = new File(ObtainLostLog.PATH_ABOVE_EMUI8);
        if (!fileTemp.exists()) {
            Log.d(TAG, "Above emui8 file not exists");
            fileTemp = new File(ObtainLostLog.PATH_UNDER_EMUI8);
        }
        FileInputStream stream = null;
        if (!fileTemp.exists()) {
            Log.d(TAG, "Under emui8 file not exists");
        } else {
            try {
                stream = new FileInputStream(fileTemp);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Can not find file");
            }
        }
        return stream;
    }

    private void setCompletePacakgeNames(PictureLostRecord thirdAppRecordNext, List<ApplicationInfo> applicationInfos) {
        String newThirdAppPackageName;
        newThirdAppPackageName = getCompletePacakgeName(applicationInfos,
                thirdAppRecordNext.getThirdApkPackageName());
        // When no installed app matches, the empty result makes the stored name null, and
        // isNotNull later rejects the record.
        if (NullUtil.isNull(newThirdAppPackageName)) {
            Log.d(TAG, "isn't package name");
            newThirdAppPackageName = null;
        }
        thirdAppRecordNext.setThirdApkPackageName(newThirdAppPackageName);
    }

    /**
     * 匹配已安装应用的包名或进程名
     *
     * @param applicationList   安装包信息
     * @param completePackageVersion 进程名称
     * @return 返回
     */
    private String getCompletePacakgeName(List<ApplicationInfo> applicationList, String completePackageVersion) {
        if (!NullUtil.isNull(applicationList)) {
            // Only the part before the first colon is compared, so a process name like
            // "com.example.app:remote" is matched as "com.example.app".
            String newEndMess = PictureLostUtils.compriseProcessName(completePackageVersion);
            for (ApplicationInfo application : applicationList) {
                String pkgName = application.packageName;
                String processName = application.processName;
                // A suffix match on either the package or the process name accepts the first such
                // app in list order and returns its package name. This lets a cut-off name such as
                // "ple.app" resolve to "com.example.app".
                if (((pkgName != null) && pkgName.endsWith(newEndMess)) || ((processName != null) && processName
                        .endsWith(newEndMess))) {
                    return pkgName;
                }
            }
        }
        // An absent list or no match yields an empty string rather than null.
        return "";
    }

    PictureLostRecord improveData(PictureLostRecord thirdAppRecordCurrent,
                                  List<ApplicationInfo> applicationInfos) {
        String packageName = thirdAppRecordCurrent.getThirdApkPackageName();
        // Matching against installed apps runs only for records without the complete-package-name
        // flag. Flagged records rebuild long names themselves from their parent process fields.
        if (NullUtil.isNotNull(packageName) && !thirdAppRecordCurrent.isCompletePackageName()) {
            setCompletePacakgeNames(thirdAppRecordCurrent, applicationInfos);
        }
        return thirdAppRecordCurrent;
    }

    /**
     * 解析unrmd.log文件为list
     *
     * @return 返回解析unrmd的list
     */
    List<PictureLostRecord> analyseLogFile(Context context) {
        // Decided once per call and set on every record, this switches PictureLostRecord to
        // joining cut-off names with their parent process names.
        boolean isCompletePackageName = CommonUtils.isSupportNewVersion();
        List<ApplicationInfo> applicationInfos = null;
        if (context != null) {
            applicationInfos = PictureLostUtils.getApplicationInfos(context);
        }
        List<PictureLostRecord> thirdAppStrLst = new ArrayList<>();
        FileInputStream stream = getFileContent();
        if (stream == null) {
            Log.d(TAG, "analyseLogFile: stream is null");
            return thirdAppStrLst;
        }
        int iStreamLenth = 0;
        try {
            // available() gives the remaining byte count, which is used as the file length that
            // bounds the entry loop.
            iStreamLenth = stream.available();
            int i = ObtainLostLog.HEADER_SIZE;
            byte[] head = new byte[ObtainLostLog.DELETE_NAME_SIZE];
            byte[] date = new byte[ObtainLostLog.DELETE_TIME_SIZE];
            byte[] num = new byte[ObtainLostLog.DEL_NUM_SIZE];
            // The header is read into the 32-byte name buffer and discarded. If this read returns
            // no bytes, no entries are parsed and the empty list is returned.
            int nReadDelNameIdx = stream.read(head, 0, ObtainLostLog.HEADER_SIZE);
            if (nReadDelNameIdx > 0) {
                // i only tracks where each entry starts (28, 124, 220, ...) and stops once it
                // reaches the stream length. The actual read position advances through the
                // sequential read calls.
                for (; i < iStreamLenth; i += ObtainLostLog.ENTRY_SIZE) {
                    PictureLostRecord thirdAppRecordCurrent = new PictureLostRecord();
                    thirdAppRecordCurrent.setIsCompletePackageName(isCompletePackageName);
                    int nReadPac = stream.read(head, 0, ObtainLostLog.FLAGS_SIZE);
                    if (nReadPac > 0) {
                        thirdAppRecordCurrent.setFlags(head[0]);
                        nReadPac = stream.read(head, 0, ObtainLostLog.DELETE_NAME_SIZE);
                        if (nReadPac > 0) {
                            // Fixed-width text is decoded over the full buffer width and then
                            // trimmed, which strips trailing NUL bytes and spaces used as padding.
                            thirdAppRecordCurrent.setPhotoAlbumName(
                                    new String(head, 0, ObtainLostLog.DELETE_NAME_SIZE,
                                            "UTF-8").trim());
                            nReadPac = stream.read(head, 0, ObtainLostLog.COMM_SIZE);
                            if (nReadPac > 0) {
                                thirdAppRecordCurrent.setThirdApkPackageName(
                                        new String(head, 0, ObtainLostLog.COMM_SIZE,
                                                "UTF-8").trim());
                                nReadPac = stream.read(head, 0, ObtainLostLog.PCOMM_SIZE);
                                if (nReadPac > 0) {
                                    thirdAppRecordCurrent.setPProcess(
                                            new String(head, 0, ObtainLostLog.PCOMM_SIZE,
                                                    "UTF-8").trim());
                                    nReadPac = stream.read(head, 0, ObtainLostLog.PPCOMM_SIZE);
                                    if (nReadPac > 0) {
                                        thirdAppRecordCurrent.setPpProcess(
                                                new String(head, 0, ObtainLostLog.PPCOMM_SIZE,
                                                        "UTF-8").trim());
                                        nReadPac = stream.read(date, 0, ObtainLostLog.DELETE_TIME_SIZE);
                                        if (nReadPac > 0) {
                                            // The 8-byte time is assembled in native byte order by
                                            // byteArrayToLong.
                                            thirdAppRecordCurrent.setDeleteTime(
                                                    PictureLostUtils.byteArrayToLong(date, 0));
                                            int otherSize = ObtainLostLog.RESERVED_SIZE;
                                            // On EMUI 9 or later the reserved area is read as
                                            // depth (1 byte), count (4 bytes) and type (1 byte). A
                                            // failed read of any of these skips the record and
                                            // moves i on to the next entry.
                                            if (hasDelNum()) {
                                                nReadPac = stream.read(date, 0, ObtainLostLog.FILE_DEPTH_SIZE);
                                                if (nReadPac > 0) {
                                                    thirdAppRecordCurrent.setFileDepth(date[0]);
                                                } else {
                                                    continue;
                                                }
                                                nReadPac = stream.read(num, 0, ObtainLostLog.DEL_NUM_SIZE);
                                                if (nReadPac > 0) {
                                                    thirdAppRecordCurrent.setCount(
                                                            PictureLostUtils.byteArrayToInt(num, 0));
                                                } else {
                                                    continue;
                                                }
                                                nReadPac = stream.read(date, 0, ObtainLostLog.FILE_TYPE);
                                                if (nReadPac > 0) {
                                                    thirdAppRecordCurrent.setFileType(date[0]);
                                                } else {
                                                    continue;
                                                }
                                                //depth、count、type占用了预留字段，只剩1个字节
                                                otherSize = ObtainLostLog.RESERVED_EMUI9_SIZE;
                                            }
                                            // Reads 7 bytes in the older layout or 1 byte in the
                                            // newer one into the 8-byte time buffer, then converts
                                            // the whole buffer.
                                            nReadPac = stream.read(date, 0, otherSize);
                                            if (nReadPac > 0) {
                                                thirdAppRecordCurrent.setReserved(
                                                        PictureLostUtils.byteArrayToLong(date, 0));
                                                thirdAppRecordCurrent = improveData(thirdAppRecordCurrent,
                                                        applicationInfos);
                                                // Records lacking a package name, album name or
                                                // delete time, or with a count of zero, are logged
                                                // and left out of the list.
                                                if (thirdAppRecordCurrent == null || !PictureLostRecord.isNotNull
                                                        (thirdAppRecordCurrent)) {
                                                    Log.e(TAG, "thirdAppRecordCurrent is null");
                                                } else {
                                                    thirdAppStrLst.add(thirdAppRecordCurrent);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                Log.d(TAG, "parseFile: while ------->:" + i);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException ");
        } catch (IOException e) {
            Log.e(TAG, "IOException ");
        } finally {
            // Once the stream is open it is closed on every path, including after an IOException.
            FileUtil.closeStream(stream);
        }
        return thirdAppStrLst;
    }

    private boolean hasDelNum() {
        // The int version is widened and compared with 9.0, so version 9 and above use the
        // extended entry layout.
        return CommonUtils.getEmuiVersion() >= SUPPORT_EMUI_VERSION;
    }
}
