/*
 * Holds one ranking entry's count, rank index, title and name. serial() passes the whole entry to
 * the writer injected through setWriter, so the writer alone decides the serialized form.
 */
package com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.serial.SerialWriterInterface;

/**
 * Description: one entry of an hour's ranking list (who deleted contacts, and how many).
 */
public class RankInfo extends SerializableChartData {
    private int mCount;
    private int mRankIndex;
    private String mTitle;
    private String mName;
    /**
     * This is the only path to a serialized form; it stays null until setWriter is called.
     */
    private SerialWriterInterface mWriter;

    /**
     * Constructor.
     *
     * @param context context.
     */
    public RankInfo(Context context) {
        super(context);
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public int getRankIndex() {
        return mRankIndex;
    }

    public void setRankIndex(int rankIndex) {
        mRankIndex = rankIndex;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setWriter(SerialWriterInterface writer) {
        mWriter = writer;
    }

    @Override
    public Object serial() {
        // Without a writer, serial gives null instead of failing, so callers must handle null.
        if (mWriter == null) {
            return null;
        }
        return mWriter.serial(this);
    }
}
