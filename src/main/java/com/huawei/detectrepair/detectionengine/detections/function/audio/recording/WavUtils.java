package com.huawei.detectrepair.detectionengine.detections.function.audio.recording;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * WavUtils is a utility class that provide head generation and writing functions for the wav
 * file
 */
public class WavUtils {
    private static final int SEEK_POSITION = 0;
    private static final String ACCESS_FILE_MODE = "rw";
    private static final String TAG = "WavUtils";

    private WavUtils() {
    }

    /**
     * Provides a wav file header generation function to save the wav file header information
     *
     * @param dataSize the total size of the wav file, header included
     * @param sampleRate the sampling rate of the audio
     * @param channels the channel count of the audio saved (1 refers to mono)
     * @param sampleBits the sampling precision of the audio in bits
     * @return the wav file header information generated
     */
    public static byte[] generateWavFileHeader(int dataSize, int sampleRate, int channels,
                                               int sampleBits) {
        // channels and sampleBits are narrowed to short because the header stores them in 2-byte
        // fields, so values above 32767 wrap.
        WavHeader header = new WavHeader(dataSize, sampleRate, (short) channels, (short) sampleBits);
        return header.getHeader();
    }

    /**
     * Provides the function of writing data to the file header
     *
     * @param file saved wav file
     * @param header the generated wav file header information
     */
    public static void writeHeader(File file, byte[] header) {
        // Only an existing regular file is patched. Otherwise the call returns without writing or
        // logging anything.
        if (!FileUtils.isFile(file)) {
            return;
        }
        RandomAccessFile randomFile = null;
        try {
            // Mode "rw" keeps existing content, so the header overwrites only the first
            // header.length bytes and the audio data after them stays intact.
            randomFile = new RandomAccessFile(file, ACCESS_FILE_MODE);
            randomFile.seek(SEEK_POSITION);
            randomFile.write(header);
        } catch (IOException exception) {
            Log.i(TAG, "write file IOException");
        } finally {
            try {
                if (randomFile != null) {
                    randomFile.close();
                }
            } catch (IOException exception) {
                Log.i(TAG, "close IOException");
            }
        }
    }

    /**
     * The inner class holds the fields of a wav file header and builds its bytes
     *
     */
    public static class WavHeader {
        private static final String BLOCK_NUMBER = "RIFF";
        private static final String FILE_FORMAT = "WAVE";
        private static final int OFFSET_NUMBER = 44;
        private static final String SUB_BLOCK_1_IDENTIFICATION = "fmt ";
        /**
         * Length of the PCM fmt body that follows: 2+2+4+4+2+2 = 16 bytes.
         */
        private static final int SUB_BLOCK_1_SIZE = 16;
        /**
         * In the WAV format, 1 marks uncompressed PCM.
         */
        private static final short AUDIO_FORMAT = 1;
        private static final String SUB_BLOCK_2_IDENTIFICATION = "data";
        private static final int DIVIDER_BIT = 8;

        private int mRiffChunkSize;
        private int mSampleRate;
        private int mByteRate;
        private short mBlockAlign;
        private short mSampleBits;
        private int mDataChunkSize;
        private short mChannels;

        /**
         * size is expected to include the 44 header bytes. The data chunk size is size minus 44,
         * so 88244 gives 88200.
         */
        WavHeader(int size, int sampleRate, short channels, short sampleBits) {
            this.mRiffChunkSize = size;
            this.mChannels = channels;
            this.mSampleRate = sampleRate;
            // Bytes per second. For 16-bit stereo at 44100 Hz this is 16 * 44100 / 8 * 2 = 176400.
            // Integer division truncates when sampleBits times sampleRate is not a multiple of 8.
            this.mByteRate = (sampleBits * sampleRate / DIVIDER_BIT) * channels;
            // Bytes per sample frame across all channels, e.g. 16 * 2 / 8 = 4.
            this.mBlockAlign = (short) (sampleBits * channels / DIVIDER_BIT);
            this.mSampleBits = sampleBits;
            this.mDataChunkSize = size - OFFSET_NUMBER;
        }

        /**
         * Provides the header information to be written to the file
         * @return wav file format header information
         */
        public byte[] getHeader() {
            byte[] dataFormat = ByteUtils.stringToBytes(BLOCK_NUMBER);
            byte[] mAllsize = ByteUtils.intToBytes(mRiffChunkSize);
            byte[] mFormat = ByteUtils.stringToBytes(FILE_FORMAT);
            byte[] subBlock1Id = ByteUtils.stringToBytes(SUB_BLOCK_1_IDENTIFICATION);
            byte[] subBlock1Size = ByteUtils.intToBytes(SUB_BLOCK_1_SIZE);
            byte[] audioFormat = ByteUtils.shortToBytes(AUDIO_FORMAT);
            byte[] channels = ByteUtils.shortToBytes(mChannels);
            byte[] sampleRate = ByteUtils.intToBytes(mSampleRate);
            byte[] bitRate = ByteUtils.intToBytes(mByteRate);
            byte[] alignBits = ByteUtils.shortToBytes(mBlockAlign);
            byte[] sampleBits = ByteUtils.shortToBytes(mSampleBits);
            byte[] subBlock2Id = ByteUtils.stringToBytes(SUB_BLOCK_2_IDENTIFICATION);
            byte[] subBlock2Size = ByteUtils.intToBytes(mDataChunkSize);
            // Fields are appended in WAV header order and total 4+4+4+4+4+2+2+4+4+2+2+4+4 = 44
            // bytes, matching OFFSET_NUMBER. Reordering or resizing any field shifts every later
            // one.
            dataFormat = ByteUtils.mergerBytes(dataFormat, mAllsize);
            dataFormat = ByteUtils.mergerBytes(dataFormat, mFormat);
            dataFormat = ByteUtils.mergerBytes(dataFormat, subBlock1Id);
            dataFormat = ByteUtils.mergerBytes(dataFormat, subBlock1Size);
            dataFormat = ByteUtils.mergerBytes(dataFormat, audioFormat);
            dataFormat = ByteUtils.mergerBytes(dataFormat, channels);
            dataFormat = ByteUtils.mergerBytes(dataFormat, sampleRate);
            dataFormat = ByteUtils.mergerBytes(dataFormat, bitRate);
            dataFormat = ByteUtils.mergerBytes(dataFormat, alignBits);
            dataFormat = ByteUtils.mergerBytes(dataFormat, sampleBits);
            dataFormat = ByteUtils.mergerBytes(dataFormat, subBlock2Id);
            return ByteUtils.mergerBytes(dataFormat, subBlock2Size);
        }

    }

}
