/*
 * Creates a new output file at a given path, opens a stream to it and binds an Android XML
 * serializer to that stream with UTF-8 encoding. Setup happens entirely in the constructor. If any
 * step fails, the serializer stays null instead of an exception being thrown, so callers must test
 * checkSerializerEmpty() before use. The writer owns the stream, and close() is the only place it
 * is released.
 */
package com.huawei.hwdetectrepair.taskmanager.xmlresult;

import android.util.Xml;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.taskmanager.xmlresult.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Optional;

import org.xmlpull.v1.XmlSerializer;

/**
 * XML writer
 *
 */
public class XmlWriter {
    /**
     * Constant for encoding format
     */
    private static final String STRING_UTF8 = "UTF-8";

    /**
     * TAG for log info
     */
    private static final String TAG = "XmlWriter";

    /**
     * The serializer of XML
     */
    private XmlSerializer mXmlSerializer;

    /**
     * Set only after the file was created; it stays null if setup failed earlier, which close()
     * tolerates.
     */
    private FileOutputStream mFileOutputStream;

    /**
     * Never throws; a failed setup shows up only as a null serializer.
     */
    protected XmlWriter(String filePath) {
        Optional<XmlSerializer> xmlSerializer = createXmlSerializer(filePath);

        if (xmlSerializer.isPresent()) {
            Log.i("TAG", "create ok");
            mXmlSerializer = xmlSerializer.get();
        } else {
            Log.e(TAG, "create xml serializer fail");
        }
    }

    /**
     * True when setup failed for any reason, such as an empty path, a file that could not be
     * created, or a stream error.
     */
    public boolean checkSerializerEmpty() {
        return mXmlSerializer == null;
    }

    /**
     * Closes only the stream; the serializer reference remains, but writing to it after this point
     * fails.
     */
    public void close() {
        if (mFileOutputStream != null) {
            try {
                mFileOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "close(), IOException");
            }
        }
    }

    /**
     * Create Xml Serializer
     *
     * @param xmlFilePath file path
     */
    private Optional<XmlSerializer> createXmlSerializer(String xmlFilePath) {
        // A null or empty path yields an empty Optional, leaving the serializer null.
        if (NullUtil.isNull(xmlFilePath)) {
            return Optional.empty();
        }

        File xmlFile = new File(xmlFilePath);
        // Any existing file is deleted first so that createNewFile can succeed; if the old file
        // remains, createNewFile returns false and setup fails.
        FileUtils.deleteFiles(xmlFile);

        XmlSerializer serializer = Xml.newSerializer();

        try {
            Log.i(TAG, "go to create new file");
            if (!xmlFile.createNewFile()) {
                Log.e(TAG, "create error!");
                return Optional.empty();
            }

            mFileOutputStream = new FileOutputStream(xmlFile);

            serializer.setOutput(mFileOutputStream, STRING_UTF8);
            Log.i(TAG, "config serializer ok");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "can't create FileOutputStream");
            return Optional.empty();
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : xmlFile createNewFile exception");
            return Optional.empty();
        }

        // The serializer is non-null here, so the Optional is always present on this path.
        return Optional.ofNullable(serializer);
    }

    /**
     * Get the serializer
     */
    public XmlSerializer getXmlSerializer() {
        return mXmlSerializer;
    }

}
