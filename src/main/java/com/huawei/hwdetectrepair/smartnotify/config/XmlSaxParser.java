/*
 * Reads XML config into lists with a SAX parser. Each public parse method first stores the config
 * path and file name in fields. It then installs a new handler bound to a fresh result list and
 * calls buildSaxParser, which opens a stream through getInputStream and feeds it to the handler.
 * The handler fills that list in place, so the caller gets back whatever was parsed, or an empty
 * list. These fields and the single parser are overwritten on every call, so an instance runs one
 * parse at a time.
 */
package com.huawei.hwdetectrepair.smartnotify.config;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * class XmlSaxParser
 *
 */
public class XmlSaxParser implements NotifyConfigParser {
    /**
     * log tag
     */
    private static final String TAG = "XmlSAXParser";

    /**
     * List size
     */
    private static final int LIST_SIZE = 10;

    /**
     * String config
     */
    private static final String STRING_CONFIG = "config/";

    /**
     * Null inputstream
     */
    private static final String NULL_INPUTSTREAM = "inputstream null";

    /**
     * Close inputstream exception
     */
    private static final String CLOSE_INPUTSTREAM_EXCEPTION = "close inputstream exception";
    /**
     * notify config xml flag
     */
    private static final int NOTIFY_CONFIG_FLAG = 0;

    /**
     * other config fle flag
     */
    private static final int OTHER_CONFIG_FLAG = 1;

    /**
     * config xml handler.
     */
    private DefaultHandler mHandler = null;

    /**
     * SaxParser
     */
    private SAXParser mSaxParser = null;

    /**
     * The context object
     */
    private Context mContext;

    /**
     * use to store the path of the config file
     */
    private String mConfigFilePath;

    /**
     * use to store the name of the config file.
     */
    private String mConfigFileName;

    /**
     * Construction Method.
     *
     * @param context context
     */
    public XmlSaxParser(Context context) {
        this.mContext = context;
        try {
            // The parser is built once per instance. If building fails, mSaxParser stays null and
            // every later parse returns an empty list, because buildSaxParser exits early.
            mSaxParser = XmlInsertUtils.newSaxParser();
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "Parser configuration ERROR");
        } catch (SAXException e) {
            Log.e(TAG, "SAX analysis ERROR");
        }
    }

    /**
     * Get the InputStream.
     *
     * @param type file type
     * @return InputStream InputStream.
     */
    private InputStream getInputStream(int type) {
        FileInputStream fileInputStream = null;
        InputStream inputStream = null;
        File file = null;
        // A disk file is only considered when both path and name are set; otherwise the asset
        // branches below are used.
        if (this.mConfigFilePath != null && this.mConfigFileName != null) {
            file = new File(this.mConfigFilePath + File.separator + this.mConfigFileName);
        }
        try {
            // An existing file on disk takes precedence over the bundled asset of the same name.
            if (file != null && file.exists()) {
                fileInputStream = new FileInputStream(file);
                inputStream = fileInputStream;
            } else if (type == NOTIFY_CONFIG_FLAG) {
                String notifyConfigFile = this.mConfigFileName;
                // In a global build, the oversea notify rules asset is opened regardless of the
                // file name the caller passed.
                if (CountryUtils.isGlobal()) {
                    notifyConfigFile = "NotifyRules_oversea.xml";
                }
                inputStream = this.mContext.getAssets().open(notifyConfigFile);
            } else if (type == OTHER_CONFIG_FLAG) {
                // Other configs come from the assets config folder. For example, a missing disk
                // file named list.xml opens the asset config/list.xml.
                inputStream = this.mContext.getAssets().open(STRING_CONFIG + this.mConfigFileName);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file not found");
        } catch (IOException e) {
            Log.e(TAG, "read file exception");
        }
        // Null when nothing could be opened, or when the type matches neither flag and no disk
        // file exists.
        return inputStream;
    }

    @Override
    public List<NotifyConfigEntity> parserConfigEntity(String notifyType,
            String notifyPath, String notifyFileWithSuffix) {
        // The fields must be set before buildSaxParser, because getInputStream builds the file
        // location from them.
        this.mConfigFilePath = notifyPath;
        this.mConfigFileName = notifyFileWithSuffix;
        // If the SAX parse fails midway, entities read before the error remain in this list.
        List<NotifyConfigEntity> configEntities = new ArrayList<>(LIST_SIZE);
        mHandler = new NotifyConfigParserHandler(configEntities, notifyType);
        buildSaxParser(NOTIFY_CONFIG_FLAG);
        return configEntities;
    }

    @Override
    public List<String> parserWhiteList(String whiteListName, String whiteListPath,
            String whiteListFileWithSuffix) {
        this.mConfigFilePath = whiteListPath;
        this.mConfigFileName = whiteListFileWithSuffix;
        List<String> whiteList = new ArrayList<>(LIST_SIZE);
        mHandler = new WhiteListParserHandler(whiteList, whiteListName);
        buildSaxParser(OTHER_CONFIG_FLAG);
        return whiteList;
    }

    @Override
    public List<TriggerEventEntity> parseTriggerEvent(String configFilePath,
            String configFileWithSuffix) {
        this.mConfigFilePath = configFilePath;
        this.mConfigFileName = configFileWithSuffix;
        // Unlike the other two methods, this returns a copy-on-write list, so it can be iterated
        // while another thread adds to it.
        List<TriggerEventEntity> triggerEventEntities = new CopyOnWriteArrayList<>();
        mHandler = new TriggerEventParserHandler(triggerEventEntities);
        buildSaxParser(NOTIFY_CONFIG_FLAG);
        return triggerEventEntities;
    }

    /**
     * Parse xmlFile using SAX parser.
     */
    private void buildSaxParser(int type) {
        if (mSaxParser == null) {
            return;
        }
        InputStream inputStream = null;
        try {
            inputStream = getInputStream(type);
            if (inputStream != null) {
                // Results arrive only through mHandler's callbacks into the list bound to it. The
                // return value of the calling method is that same list.
                mSaxParser.parse(inputStream, mHandler);
            } else {
                Log.w(TAG, NULL_INPUTSTREAM);
            }
        } catch (SAXException e) {
            Log.e(TAG, "sax exception");
        } catch (IOException e) {
            Log.e(TAG, "parse exception");
        } finally {
            // The stream is closed in finally, after both success and failure. A failure to close
            // is only logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, CLOSE_INPUTSTREAM_EXCEPTION);
                }
            }
        }
    }
}
