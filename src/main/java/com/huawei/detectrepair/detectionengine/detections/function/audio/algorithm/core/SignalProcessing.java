/*
 * Static helpers for the audio detection code. They turn little-endian 16-bit PCM bytes into
 * shorts, scale samples into roughly [-1, 1) by dividing by 32768, compute a normalized
 * cross-correlation of two equal-length signals over a window of lags, find an absolute peak, and
 * strip leading zeros from a sample list. byteArrayToShortArray feeds both
 * normalizeAudioDataToFloat overloads. xaxisCorrFromConv builds each lag value from getSubVector
 * slices passed to vectorMulti. No state is kept: every method works only on its arguments.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.core;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * 信号处理工具类
 *
 */
public class SignalProcessing {


    /**
     * Private constructor keeps the class static-only.
     */
    private SignalProcessing() {
    }

    /**
     * 根据卷积定义实现Xaxis的两个数组的相关系数运算
     */
    public static double[] xaxisCorrFromConv(final double[] array1, final double[] array2, int forwardLength,
        int backwardLength) {
        // Null, empty or unequal-length inputs give an empty result, so callers must check the
        // length before indexing corr.
        if (array1 == null || array1.length == 0 || array2 == null || array2.length == 0) {
            return new double[]{};
        }
        if (array1.length != array2.length) {
            return new double[]{};
        }
        int index;
        int arrLen = array1.length;
        // The output holds forwardLength negative lags, then lag zero at index forwardLength, then
        // backwardLength positive lags; for example, forward 2 and backward 3 give 6 slots with
        // zero lag at index 2.
        int corrArrLen = forwardLength + backwardLength + 1;
        double[] corr = new double[corrArrLen];

        // 导出相关运算结果的零点值
        corr[forwardLength] = vectorMulti(array1, array2);

        // 取前向延迟, array1取前段，array2取后段，移动位置对应延迟
        for (index = 1; index <= forwardLength; index++) {
            // Lag -index pairs the first arrLen-index samples of array1 with the last arrLen-index
            // samples of array2, so each slice pair has equal length and vectorMulti never returns
            // its mismatch value.
            corr[forwardLength - index] = vectorMulti(getSubVector(array1, 0, arrLen - 1 - index),
                getSubVector(array2, index, arrLen - 1));
        }

        // 取后向延迟, 与前向延迟的操作反之
        for (index = 1; index <= backwardLength; index++) {
            // Lag +index pairs the last arrLen-index samples of array1 with the first arrLen-index
            // samples of array2.
            corr[forwardLength + index] = vectorMulti(getSubVector(array1, index, arrLen - 1),
                getSubVector(array2, 0, arrLen - 1 - index));
        }

        // 归一化系数取两个向量能量乘积的平方根
        double energy1 = 0;
        double energy2 = 0;
        for (index = 0; index < arrLen; index++) {

            // 计算能量
            energy1 += Math.abs(array1[index]) * Math.abs(array1[index]);
            energy2 += Math.abs(array2[index]) * Math.abs(array2[index]);
        }

        // Worked example: array1 = array2 = {1, 2, 3} with one lag each way gives raw corr {8, 14,
        // 8}, both energies 14, energySqrt 14, and normalized output {0.571, 1, 0.571}.
        double energySqrt = Math.sqrt(energy1 * energy2);
        for (index = 0; index < corrArrLen; index++) {
            // A combined energy below 0.1 zeroes the whole output, so near-silent input reads as
            // no correlation instead of being divided by a tiny number.
            if (Math.abs(energySqrt) < 0.1) {
                corr[index] = 0;
            } else if (energySqrt != 0) {
                corr[index] /= energySqrt;
            } else {
                Log.i("function xaxisCorrFromConv", "nothing to do !");
            }
        }
        return corr;
    }

    /**
     * 获取数组中绝对值的最大值
     */
    public static double getArrayAbsMax(double[] array) {
        if (array == null || array.length == 0) {
            return 0;
        }
        // Seeded with the first element, so the loop's first pass compares it with itself; null or
        // empty input returns 0.
        double temp = Math.abs(array[0]);
        for (int index = 0; index < array.length; index++) {
            if (temp < Math.abs(array[index])) {
                temp = Math.abs(array[index]);
            }
        }
        return temp;
    }


    /**
     * 两个向量的点积，长度不同时返回Double.MAX_VALUE
     */
    private static double vectorMulti(double[] vector1, double[] vector2) {
        // Length mismatch returns Double.MAX_VALUE instead of a product.
        if (vector1.length != vector2.length) {
            return Double.MAX_VALUE;
        }
        double result = 0;
        for (int i = 0; i < vector1.length; i++) {
            result = result + vector1[i] * vector2[i];
        }
        return result;
    }

    /**
     * 获取下标从begin到end的子向量，下标从0开始
     */
    private static double[] getSubVector(double[] vector, int begin, int end) {
        // Out-of-range bounds yield an empty vector. Both begin and end are inclusive, so begin 1
        // and end 3 copy three values.
        if (begin < 0 || end > (vector.length - 1)) {
            return new double[]{};
        }
        double[] subVector = new double[end - begin + 1];

        for (int i = begin; i <= end; i++) {
            subVector[i - begin] = vector[i];
        }
        return subVector;
    }

    /**
     * 将两个byte数字合并为一个short值
     */
    public static short[] byteArrayToShortArray(byte[] byteArray) {
        if (byteArray == null || byteArray.length == 0) {
            return new short[]{};
        }

        int byteArrayLen = byteArray.length;
        // Integer division drops a trailing odd byte: 5 bytes give 2 shorts.
        short[] shortArray = new short[byteArrayLen / 2];
        byte[] tempBytes = new byte[2];

        for (int i = 0; i < shortArray.length; i++) {
            int arrIndex = i * 2;
            if (arrIndex >= 0) {
                if (arrIndex < byteArrayLen) {
                    tempBytes[0] = byteArray[arrIndex];    // 低字节在前
                }
                if (arrIndex < (byteArrayLen + 1)) {
                    tempBytes[1] = byteArray[arrIndex + 1];
                }
                // Each pair is read low byte first, so bytes 0x34, 0x12 become 0x1234 = 4660.
                ByteBuffer byteBuffer = ByteBuffer.wrap(tempBytes).order(ByteOrder.LITTLE_ENDIAN);
                shortArray[i] = byteBuffer.getShort();
            }
        }
        return shortArray;
    }

    /**
     * 音频数据的归一化
     */
    public static double[] normalizeAudioData(short[] audioData) {
        if (audioData == null || audioData.length == 0) {
            return new double[]{};
        }
        double[] normalizedData = new double[audioData.length];
        // The divisor is 32768, so -32768 maps to exactly -1.0 and 32767 maps to just under 1.0.
        double divisor = Math.abs(Short.MIN_VALUE);
        for (int index = 0; index < normalizedData.length; index++) {
            normalizedData[index] = audioData[index];
            normalizedData[index] /= divisor;
        }
        return normalizedData;
    }

    /**
     * Float version of normalizeAudioData, using the same 32768 divisor.
     */
    public static float[] normalizeAudioDataToFloat(short[] audioData) {
        if (audioData == null || audioData.length == 0) {
            return new float[]{};
        }
        float[] normalizedData = new float[audioData.length];
        float divisor = Math.abs(Short.MIN_VALUE);
        for (int index = 0; index < normalizedData.length; index++) {
            normalizedData[index] = audioData[index];
            normalizedData[index] /= divisor;
        }
        return normalizedData;
    }

    /**
     * Decodes little-endian PCM bytes through byteArrayToShortArray before scaling, so an odd
     * final byte is ignored.
     */
    public static float[] normalizeAudioDataToFloat(byte[] audioData) {
        if (audioData == null || audioData.length == 0) {
            return new float[]{};
        }
        return normalizeAudioDataToFloat(byteArrayToShortArray(audioData));
    }

    /**
     * 去除数组开头的零值
     */
    public static ArrayList<Float> eraseZeroValuesInArrayHead(ArrayList<Float> array) {
        // Null or empty input is returned as it is.
        if (array == null || array.isEmpty()) {
            return array;
        }
        float value = array.get(0);
        // Removes zeros from the front of the passed list itself and returns that same list. An
        // all-zero list ends empty, and the size check stops the loop before get(0) is called on
        // it.
        while (value == 0.0) {
            array.remove(0);
            if (array.size() <= 0) {
                break;
            }
            value = array.get(0);
        }
        return array;
    }
}
