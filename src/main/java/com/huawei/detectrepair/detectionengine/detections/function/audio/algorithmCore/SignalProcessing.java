/*
 * Static helpers for audio analysis that turn raw 16-bit little-endian PCM bytes into shorts, and
 * shorts into floats or doubles scaled by 32768. They also compare two equal-length signals with a
 * cross-correlation over a window of lags, normalised by the signals' energies. The correlation
 * builds each lag from sub-array copies and inner products using the private helpers. No state is
 * kept between calls.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.algorithmCore;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * 类名: SignalProcessing <br>
 * 功能: 提供信号处理算法函数<br>
 */
public class SignalProcessing {


    //函数: 计算归一化互相关函数
    //输入: 等长序列x, y, 负向延迟数nL, 正向延迟数nR
    //输出: 长度为[nL+nR+1], 对应延迟[-nL,…,0,…,nR]; x与y长度不同时返回null
    public static double[] xCorrFromConv(double[] x, double[] y, int nL, int nR) {

        double[] result;
        if(x.length != y.length) {
            result = null;
        }else {
            int lenIn = x.length;
            // Index nL holds lag 0, so index nL+k holds lag k, for k from -nL to nR.
            int lenOut = nL+nR+1;//结果的长度为nL+nR+1

            result = new double[lenOut];
            //计算零延迟及各延迟的互相关系数
            result[nL] = vectorMulti(x,y);
            // Negative lag i pairs x[k] with y[k+i], so the overlap shrinks to lenIn-i samples;
            // e.g. x={1,2}, y={3,4}, i=1 gives 1*4=4 at result[nL-1].
            for(int i=1; i<=nL;i++)
            {
                double[] x0 = getSubVector(x,0,lenIn-1-i);
                double[] y0 = getSubVector(y,i,lenIn-1);
                result[nL-i] = vectorMulti(x0,y0);
            }
            // Positive lag i pairs x[k+i] with y[k]; with the same example, i=1 gives 2*3=6 at
            // result[nL+1].
            for(int i=1; i<=nR;i++)
            {
                double[] x0 = getSubVector(x,i,lenIn-1);
                double[] y0 = getSubVector(y,0,lenIn-1-i);
                result[nL+i] = vectorMulti(x0,y0);
            }

            //归一化处理
            double sumx = 0;
            double sumy = 0;
            for(int i=0; i<lenIn; i++)
            {
                sumx += Math.abs(x[i])*Math.abs(x[i]);
                sumy += Math.abs(y[i])*Math.abs(y[i]);
            }

            // Dividing by sqrt(energy of x times energy of y) makes the zero-lag value the cosine
            // similarity, which is at most 1 in magnitude; in the example, 11/sqrt(5*25) is about
            // 0.98.
            double scale = Math.sqrt(sumx*sumy);

            for(int i=0;i<lenOut;i++)
            {
                // An all-zero x or y makes scale 0, so every lag is set to 0 instead of producing
                // NaN.
                if(scale==0)
                {
                    result[i]=0;
                }else
                {
                    result[i] /= scale;
                }
            }
        }


        return result;
    }

    //函数: 获取向量绝对值的最大值
    //输入: 向量xAry
    //输出: 向量绝对值的最大值
    public static double getArrayAbsMax(double[] xAry)
    {
        // Seeding from index 0 means an empty array throws ArrayIndexOutOfBoundsException.
        double max = Math.abs(xAry[0]);
        for(double x : xAry){
            if(max<Math.abs(x))
            {
                max = Math.abs(x);
            }
        }

        return max;
    }




    //内部函数: 计算矢量内积, 长度不同时返回Double.MAX_VALUE
    private static double  vectorMulti(double[] x, double[] y)
    {
        double sum;
        //检查参数合法性
        if(x.length != y.length)
        {
            // A mismatch returns Double.MAX_VALUE as a sentinel instead of throwing.
            sum = Double.MAX_VALUE;
        }else
        {
            sum = 0;
            for(int i=0; i<x.length;i++)
            {
                sum += x[i]*y[i];
            }
        }

        return sum;
    }

    //内部函数: 获得从idxStart到idxEnd的子数组
    private static double[] getSubVector(double[] x, int idxStart,int idxEnd)
    {
        double[] y;
        if(idxStart<0 || idxEnd > x.length-1 )
        {
            y = null;
        }else
        {
            // When idxEnd is idxStart-1 this allocates an empty array, so the caller's inner
            // product becomes 0.
            y = new double[idxEnd-idxStart+1];

            for(int i=idxStart; i<=idxEnd; i++)
            {
                y[i-idxStart] = x[i];
            }
        }

        return y;
    }

    public static short[] byteArrayToShortArray(byte[] b) {
        int lenByte = b.length;
        // Integer division drops a trailing odd byte.
        int lenShort = lenByte/2;
        short[] s =  new short[lenShort];

        // The two-byte buffer is reused, and each iteration wraps it again, so no read position
        // carries over.
        byte[] b0 = new byte[2];
        for(int i=0; i<lenShort;i++)
        {
            int j = 2*i;
            b0[0] = b[j];
            b0[1] = b[j+1];

            // The low byte comes first: {0x34, 0x12} becomes 0x1234, which is 4660.
            s[i] = ByteBuffer.wrap(b0).order(ByteOrder.LITTLE_ENDIAN).getShort();

        }

        return s;

    }

    /**
     * 函数:正则化输入short型语音数据 <br>
     * 输入: short[]型语音数据序列 <br>
     * 输出: double型语音数据序列，数值在(-1~1)之间 <br>
     */
    public static double[] normalizeAudioData(short[] inputAudioInShort) {

        int dataLen = inputAudioInShort.length;
        double[] inputAudioInDouble = new double[dataLen];

        // Dividing by 32768 maps -32768 to exactly -1.0 and 32767 to about 0.99997, so the output
        // lies in [-1, 1).
        double max = Math.abs(Short.MIN_VALUE);
        for (int i = 0; i < dataLen; i++)
        {
            inputAudioInDouble[i] = inputAudioInShort[i];
            inputAudioInDouble[i] /= max;
        }

        return inputAudioInDouble;
    }

    /**
     * 函数:正则化输入short型语音数据 <br>
     * 输入: short[]型语音数据序列 <br>
     * 输出: float型语音数据序列，数值在(-1~1)之间 <br>
     */
    public static float[] normalizeAudioDataToFloat(short[] inputAudioInShort) {

        int dataLen = inputAudioInShort.length;
        float[] inputAudioInFloat = new float[dataLen];

        // This uses the same 32768 divisor as the double version, in single precision.
        float max = Math.abs(Short.MIN_VALUE);
        for (int i = 0; i < dataLen; i++)
        {
            inputAudioInFloat[i] = inputAudioInShort[i];
            inputAudioInFloat[i] /= max;
        }

        return inputAudioInFloat;
    }

    /**
     * 函数:正则化输入byte型语音数据 <br>
     * 输入: byte[]型语音数据序列 <br>
     * 输出: float型语音数据序列，数值在(-1~1)之间 <br>
     */
    public static float[] normalizeAudioDataToFloat(byte[] inputAudioInByte) {
        //byte转short
        short[] inputAudioInShort = byteArrayToShortArray(inputAudioInByte);

        //short正则化
        return normalizeAudioDataToFloat(inputAudioInShort);
    }

    /**
     * The passed list is changed in place and the same instance is returned. Only leading zeros
     * are removed, and zeros after the first non-zero value stay.
     */
    public static ArrayList<Float> EraseZeroValuesInArrayHead(ArrayList<Float> arrayList)
    {
        //在数组开头删除所有为零的点。
        float value;
        if(arrayList.size()>0)
        {
            value = arrayList.get(0);
        }else
        {
            return arrayList;
        }

        // -0f also compares equal to 0f, so it is removed as well.
        while(value == 0f)
        {
            arrayList.remove(0);
            if(arrayList.size()>0)
            {
                value = arrayList.get(0);
            }else
            {
                break;
            }
        }

        return arrayList;
    }

}
