/*
 * Decides whether captured microphone audio shows ON_OFF by testing 0.1-second windows one at a
 * time and voting. All state is static and shared. setFs and setF0 must be called with the sample
 * rate and tone frequency, and init must run so the high-pass filter exists, before
 * getOnOffResultOfEachLoop is used. Each window is high-pass filtered and turned into a spectrum
 * whose bins are indexed at 10 Hz each. The spectrum is reduced to three measures: tone level in
 * dBFS, correlation with a reference sine, and how far the tone peak stands above its
 * surroundings. makeOnOffDecisionInOneSample turns those three numbers into a verdict for the
 * window.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.core;

import com.huawei.detectrepair.detectionengine.detections.function.audio.dsp.Complex;
import com.huawei.detectrepair.detectionengine.detections.function.audio.dsp.Dft;
import com.huawei.detectrepair.detectionengine.detections.function.audio.dsp.IirFilterCoefficients;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 检测daughterCard音频数据是否有ON/OFF故障
 */
public class DetectOnOff {
    private static final String TAG = "DetectOnOff";

    /**
     * Percentile of the 500 to 2500 Hz band magnitudes used as the background level that the tone
     * peak is compared against.
     */
    private static final double PERCENT_THREAD = 60.0;

    private static final double DBFS_THRESHOLD1 = -28.0;

    private static final double DBFS_THRESHOLD2 = -35.0;

    private static final double DBFS_THRESHOLD3 = -45.0;

    /**
     * Correlation thresholds for toneCompens. At or below 0.1, a window is never judged ON_OFF.
     */
    private static final double MAX_CURRENT_THRESHOLD1 = 0.4;

    private static final double MAX_CURRENT_THRESHOLD2 = 0.25;

    private static final double MAX_CURRENT_THRESHOLD3 = 0.1;

    /**
     * Attenuation thresholds in dB. Above 15 counts only together with other evidence; above 25 is
     * enough on its own.
     */
    private static final double ATTENUATE_THRESHOLD1 = 15.0;

    private static final double ATTENUATE_THRESHOLD2 = 25.0;

    /**
     * Most bins the attenuation search walks away from the tone on each side.
     */
    private static final int ATTENUATION_NUM = 5;

    /**
     * ON_OFF判断循环所占比例超过该值时判为ON_OFF
     */
    private static final double LOOP_ON_OFF_FINAL_RATE = 0.499;

    /**
     * Upper bound on samples per window. With 0.1 s windows it allows sample rates up to 16000 Hz.
     */
    private static final int MAXIMUM_SAMPLING_RATE = 1600;

    /**
     * Floors that keep the log10 calls and divisions away from zero magnitudes.
     */
    private static final double EPS_TEN = 1e-10;

    private static final double EPS_FIFTY = 1e-15;

    /**
     * 频率分辨率
     */
    private static final double FRE_INCREAMENT_ON_OFF = 10.0;

    private static final double FRE_ONE_HUNDRED = 100.0;

    private static final double FRE_ON_OFF_LOW = 500.0;

    private static final double FRE_ON_OFF_HIGH = 2500.0;

    private static final double SOUND_FRE_LOW = 500.0;

    private static final double SOUND_FRE_HIGH = 2500.0;

    private static final double PERIOD_DETECT_ON_OFF = 0.1;

    /**
     * Sample rate and tone frequency set by setFs and setF0. Every analysis step reads them.
     */
    private static double sFs;

    private static double sF0;

    private static Filter sHighPassFilter;

    private static IirFilterCoefficients sHighPassCoefficients;

    private DetectOnOff() {
    }

    /**
     * 初始化，生成高通滤波数据
     */
    public static void init() {
        filterDesign(SOUND_FRE_LOW, SOUND_FRE_HIGH);
    }

    /**
     * 判断一次信号数据中每个判断循环的结果，ON_OFF循环比例大于0.499时为ON_OFF
     * @param isStrict       是否为严格ON_OFF 布尔值
     * @param listRawPcmData 音频PCM数据列表
     * @return 是否为ON_OFF状态 布尔值
     */
    public static boolean getOnOffResultOfEachLoop(boolean isStrict, ArrayList<Float> listRawPcmData) {
        if (listRawPcmData == null || listRawPcmData.isEmpty()) {
            // 音频列表为空时返回false
            Log.e(TAG, "effectiveLength zero.");
            return false;
        }

        Filter filter = sHighPassFilter;
        IirFilterCoefficients hpCoeff = sHighPassCoefficients;

        // 每个判断循环的采样数
        int sampleNum = (int) (PERIOD_DETECT_ON_OFF * sFs);
        if (sampleNum > MAXIMUM_SAMPLING_RATE) {
            Log.e(TAG, "array length overstepping the border");
            return false;
        }

        // 判断循环数
        int loopSum = listRawPcmData.size() / sampleNum;
        if (loopSum == 0) {
            Log.e(TAG, "sampleNum zero.");
            return false;
        }
        boolean[] judgeRet = new boolean[loopSum];
        // 每个判断循环的起始位置及判为ON_OFF的循环次数
        int onSampleOfEachLoop;
        int onCountOfEachLoop = 0;
        // One buffer is reused for every window and is fully overwritten before each check.
        double[] inPutArr = new double[sampleNum];
        for (int i = 0; i < loopSum; i++) {
            onSampleOfEachLoop = i * sampleNum;
            for (int j = 0; j < sampleNum; j++) {
                inPutArr[j] = listRawPcmData.get(onSampleOfEachLoop + j);
            }
            judgeRet[i] = getOnOffResultInOneSample(inPutArr, isStrict, filter, hpCoeff, FRE_INCREAMENT_ON_OFF);
            if (judgeRet[i]) {
                onCountOfEachLoop++;
            }
        }
        float percent = (float) onCountOfEachLoop / loopSum;
        Log.d(TAG, "get ON_OFF result,Count" + onCountOfEachLoop + ",sample:" + loopSum + ",rate:" + percent);
        // Just over half of the windows is needed. 5 of 10 gives 0.5, which passes; 4 of 9 gives
        // about 0.444, which fails.
        return (percent > LOOP_ON_OFF_FINAL_RATE);
    }

    /**
     * once path input
     * 输入：
     * inputPcm:时域pcm数据
     * isStrict:是否为严格模式
     * filter:滤波器模型
     * hpCoeff:高通滤波bAcomplexors
     * fs：频率分辨率
     * 输出：
     * ON_OFF:结果
     *
     * @param inputPcm 时域pcm数据
     * @param isStrict 是否为严格模式 布尔值
     * @param filter   滤波器模型
     * @param hpCoeff  高通滤波bAcomplexors
     * @param fs       频率分辨率
     * @return boolean
     */
    private static boolean getOnOffResultInOneSample(double[] inputPcm, boolean isStrict, Filter filter,
                                                     IirFilterCoefficients hpCoeff, double fs) {
        /* for dft */
        double[] afterBpspPcm;

        Complex[] afterBpspPcmDft;
        double[] afterBpspPcmDftApp;

        /* for find peak */
        double afterBpspPcmDftMaxValueNearF0;

        /* for find gaudy response */
        double attenuationLevel1;

        int roughXAxis;
        int xAxisLow;
        int xAxisHigh;
        double toneCompens;
        double[] sourceSignal;

        int len = inputPcm.length;

        // hpFilter process
        afterBpspPcm = filter.getFilterValues(inputPcm, hpCoeff);

        // DFT
        afterBpspPcmDft = Dft.goertzelSpectrum(afterBpspPcm);

        // Get Amplitude from Complex
        afterBpspPcmDftApp = new double[afterBpspPcmDft.length];
        for (int i = 0; i < afterBpspPcmDftApp.length; i++) {
            afterBpspPcmDftApp[i] = afterBpspPcmDft[i].abs();
        }

        // Find DFT max amplitude near F0;
        afterBpspPcmDftMaxValueNearF0 = getDftMaxValueNearF0(afterBpspPcmDftApp, fs);

        // A zero magnitude is clamped to 1e-10 so the later 20·log10 gives -200 dBFS instead of
        // negative infinity.
        if (afterBpspPcmDftMaxValueNearF0 < EPS_TEN) {
            afterBpspPcmDftMaxValueNearF0 = EPS_TEN;
        }

        // Reference sine of the same length at sF0, starting at phase zero, normalised before
        // correlation.
        sourceSignal = SignalProcessing.normalizeAudioData(getSourceSignal(len, sF0, sFs));

        // points = 2 * (1 / f0) / (1 / fs)
        roughXAxis = (int) Math.rint(sFs / sF0 * 2.0);
        // Correlation is taken at a single lag of two tone periods. For example, sFs 16000 and sF0
        // 1000 give 32 samples.
        xAxisLow = roughXAxis;
        xAxisHigh = roughXAxis;
        double[] toneCompensArray = SignalProcessing.xaxisCorrFromConv(afterBpspPcm, sourceSignal, xAxisLow, xAxisHigh);
        // A null correlation array or a NaN result counts as 0, and the decision step always
        // rejects a correlation of 0.
        toneCompens = toneCompensArray != null ? SignalProcessing.getArrayAbsMax(toneCompensArray) : 0;

        if (Double.isNaN(toneCompens)) {
            toneCompens = 0;
        }
        // find gaudy response
        attenuationLevel1 = getDftAttenuationLevelNearF0(afterBpspPcmDftApp, ATTENUATION_NUM, fs);
        // Band limits as bin indices. With fs 10, 500 Hz is bin 50 and 2500 Hz is bin 250, giving
        // a 201-bin subset.
        int pcmLow = (int) Math.rint(SOUND_FRE_LOW / fs);
        int pcmHigh = (int) Math.rint(SOUND_FRE_HIGH / fs);
        int lenDftabs = pcmHigh - pcmLow + 1;
        double[] afterBpspPcmDftSubset = new double[lenDftabs];

        for (int i = 0; i < afterBpspPcmDftSubset.length; i++) {
            afterBpspPcmDftSubset[i] = afterBpspPcmDftApp[i + pcmLow];
        }
        // The subset starts at bin pcmLow, so that offset is passed along to locate the tone
        // inside it.
        double attenuationLevel2 = getDftAttenuationLevelFromPercent(afterBpspPcmDftSubset, PERCENT_THREAD, pcmLow, fs);
        double attenuationLevel;
        // The larger of the two attenuation measures is used. Either a sharp local peak or a peak
        // high above the band's background is enough.
        if (attenuationLevel1 >= attenuationLevel2) {
            attenuationLevel = attenuationLevel1;
        } else {
            attenuationLevel = attenuationLevel2;
        }
        // The tone magnitude is converted to dBFS here as 20·log10.
        return makeOnOffDecisionInOneSample(
                Math.log10(afterBpspPcmDftMaxValueNearF0) * 20.0, toneCompens,
                attenuationLevel, isStrict);
    }

    /**
     * getDftMaxValueNearF0
     *
     * @param pcmDft pcmDft
     * @param fs     fs
     * @return double
     */
    private static double getDftMaxValueNearF0(double[] pcmDft, double fs) {
        double toneInDbfs;
        int toneX;
        int toneLowX;
        int toneHighX;

        // The candidate tone bins bracket sF0/fs. For example, sF0 1000 and fs 10 give bins 100
        // and 101.
        toneLowX = (int) Math.floor(sF0 / fs);
        toneHighX = toneLowX + 1;
        toneX = getIndexF0(pcmDft, fs, toneLowX, toneHighX);
        // An index outside the spectrum gives magnitude 0, which the caller then clamps to 1e-10.
        if (toneX < 0 || toneX >= pcmDft.length) {
            toneInDbfs = 0;
        } else {
            toneInDbfs = pcmDft[toneX];
        }
        return toneInDbfs;
    }

    /**
     * Picks the strongest of three bins around the tone: the two bracketing bins and the neighbour
     * beyond the bin that sF0/fs rounds to. For 1000 Hz at 10 Hz that neighbour is bin 99. If
     * either bracketing bin is out of range, it falls back to index 0 before the neighbour check.
     */
    private static int getIndexF0(double[] pcmDft, double fs, int toneLowX, int toneHighX) {
        int toneX;
        int toneXOther;

        if (((int) Math.rint(sF0 / fs) == toneLowX)) {
            toneXOther = toneLowX - 1;
        } else {
            toneXOther = toneHighX + 1;
        }
        int len = pcmDft.length;
        if (toneLowX < 0 || toneLowX >= len || toneHighX < 0 || toneHighX >= len) {
            toneX = 0;
        } else {
            // Ties go to the higher bin.
            toneX = pcmDft[toneLowX] > pcmDft[toneHighX] ? toneLowX : toneHighX;
        }
        if ((toneXOther >= 0) && (toneXOther < len) && (toneX >= 0) && (toneX < len)
                && pcmDft[toneXOther] > pcmDft[toneX]) {
            toneX = toneXOther;
        }
        return toneX;
    }

    /**
     * Measures in dB how far the tone bin rises above the higher of its two side minima. It
     * returns 0 when the tone bin is not a strict local peak or when its direct neighbours fall
     * outside the spectrum.
     */
    private static double getDftAttenuationLevelNearF0(double[] pcmDft, int max, double fs) {
        int toneX = (int) Math.rint(sF0 / fs);
        int len = pcmDft.length;
        int toneLowX = toneX - 1;
        int toneHighX = toneX + 1;
        double attenuationLevel = 0.0;
        if (toneLowX < 0 || toneHighX >= len) {
            Log.e(TAG, "occur ArrayIndexOutOfBoundsException");
            return 0.0;
        }
        double toneInDbfs = pcmDft[toneX];
        double toneLowInDbfs = pcmDft[toneLowX];
        double toneHighInDbfs = pcmDft[toneHighX];

        // find the extreme point of attenuation each side
        if (toneInDbfs > toneLowInDbfs && toneInDbfs > toneHighInDbfs) {
            // Walks down each flank while the magnitudes keep falling, at most max bins from the
            // tone. For example, a peak of 1.0 with flank minima 0.05 and 0.1 uses 0.1 and gives
            // 20 dB.
            while (toneX - toneLowX < max && pcmDft[toneLowX - 1] < pcmDft[toneLowX]) {
                toneLowX--;
            }
            double attenuationInDbfs = pcmDft[toneLowX];
            while (toneHighX - toneX < max && pcmDft[toneHighX + 1] < pcmDft[toneHighX]) {
                toneHighX++;
            }
            if (!(attenuationInDbfs >= pcmDft[toneHighX])) {
                attenuationInDbfs = pcmDft[toneHighX];
            }

            // If either magnitude is below 1e-15, the level stays 0 rather than taking the log of
            // a tiny value.
            if (!(toneInDbfs < EPS_FIFTY) && !(attenuationInDbfs < EPS_FIFTY)) {
                attenuationLevel = Math.log10(toneInDbfs / attenuationInDbfs) * 20.0;
            }
            return attenuationLevel;
        } else {
            return attenuationLevel;
        }
    }

    /**
     * Compares the tone peak with the 60th-percentile magnitude of the 500 to 2500 Hz band, both
     * in subset coordinates. It gives 20·log10(peak/percentile) dB, or 0 when either value is
     * below 1e-10.
     */
    private static double getDftAttenuationLevelFromPercent(double[] pcmDft, double percent, int offset, double fs) {
        double toneInDbfs;
        double toneP3InDbfs;
        int toneLowX;
        int toneHighX;
        int toneX;

        // Subtracting offset converts the full-spectrum bin into an index inside the subset.
        toneX = (int) Math.floor(sF0 / fs) - offset;
        toneLowX = toneX;
        toneHighX = toneX + 1;
        toneX = getIndexF0(pcmDft, fs, toneLowX, toneHighX);
        if (toneX < 0 || toneX >= pcmDft.length) {
            toneInDbfs = 0;
        } else {
            toneInDbfs = pcmDft[toneX];
        }
        toneP3InDbfs = getPercentileValue(pcmDft, percent);

        if (toneP3InDbfs < EPS_TEN || toneInDbfs < EPS_TEN) {
            toneInDbfs = 0;
        } else {
            toneInDbfs = Math.log10(toneInDbfs / toneP3InDbfs) * 20.0;
        }

        return toneInDbfs;
    }

    // get percentile value from inputPcm
    private static double getPercentileValue(double[] inputPcm, double percent) {
        // An empty array yields 0.
        if (inputPcm.length == 0) {
            return 0;
        }
        double p3;
        // Sorts a copy so the caller's array stays in bin order.
        double[] pcmOrderP3 = new double[inputPcm.length];
        System.arraycopy(inputPcm, 0, pcmOrderP3, 0, inputPcm.length);
        Arrays.sort(pcmOrderP3);
        // Nearest-rank index. For example, 201 values at 60 percent give rint(200·0.6) = 120, the
        // 121st smallest value.
        int p3x = (int) Math.rint(((double) (pcmOrderP3.length - 1)) * percent / 100.0);
        p3 = (p3x >= 0 && p3x < pcmOrderP3.length) ? pcmOrderP3[p3x] : 0;
        return p3;
    }

    /**
     * Builds frameLen samples of a full-scale sine at f0 sampled at fs. It always starts at phase
     * zero, so every window correlates against the same reference.
     */
    private static short[] getSourceSignal(int frameLen, double f0, double fs) {
        short[] sout = new short[frameLen];
        for (int i = 0; i < frameLen; i++) {
            double timep = i / fs;
            double sinRet = Math.sin(2.0 * Math.PI * f0 * timep);
            sout[i] = (short) (sinRet * Short.MAX_VALUE);
        }
        return sout;
    }

    // filter design
    private static void filterDesign(double f0, double fs) {
        // The edges are placed 100 Hz and 200 Hz below f0. init passes 500 and 2500, so the
        // passband edge is 400 Hz and the stopband edge 300 Hz, which Filter divides by 1250.
        double fp1 = f0 - FRE_ONE_HUNDRED;
        double fs1 = fp1 - FRE_ONE_HUNDRED;

        double[] wpsArray = new double[1];
        double[] wssArray = new double[1];
        wpsArray[0] = fp1;
        wssArray[0] = fs1;

        sHighPassFilter = new Filter(wpsArray, wssArray, FRE_ONE_HUNDRED, fs);
        // getCheby1Coefficients returns fixed tables, so these edges do not change the
        // coefficients used.
        sHighPassCoefficients = sHighPassFilter.getCheby1Coefficients();
    }

    /**
     * set frequency
     *
     * @param f0 频率
     */
    public static void setF0(double f0) {
        sF0 = f0;
    }

    /**
     * set sampling frequency
     * @param fs 采样频率
     */
    public static void setFs(double fs) {
        sFs = fs;
    }

    /**
     * Returns true when any of these holds: dBFS above -45 with correlation above 0.25 and
     * attenuation above 15 dB; correlation above 0.4; attenuation above 25 dB; or dBFS above the
     * strict or relaxed threshold together with either the correlation or the attenuation
     * condition.
     */
    private static boolean makeOnOffDecisionInOneSample(double afterBpspPcmDbfs, double toneCompens,
                                                        double attenAmount, boolean isStrict) {
        // Strict mode raises the level threshold from -35 to -28 dBFS.
        double afterBpspDbfsOnOffThreahold = isStrict ? DBFS_THRESHOLD1 : DBFS_THRESHOLD2;
        boolean hasOnOff =
                afterBpspPcmDbfs > DBFS_THRESHOLD3
                        && toneCompens > MAX_CURRENT_THRESHOLD2
                        && attenAmount > ATTENUATE_THRESHOLD1;

        hasOnOff |= toneCompens > MAX_CURRENT_THRESHOLD1 || attenAmount > ATTENUATE_THRESHOLD2;

        boolean b3 = afterBpspPcmDbfs > afterBpspDbfsOnOffThreahold
                && toneCompens > MAX_CURRENT_THRESHOLD2;
        b3 = b3 || (afterBpspPcmDbfs > afterBpspDbfsOnOffThreahold
                && attenAmount > ATTENUATE_THRESHOLD1);
        hasOnOff = hasOnOff || b3;

        // Final veto: a correlation of 0.1 or less overrides everything. For example, attenuation
        // 30 dB with correlation 0.08 still gives false.
        if (toneCompens <= MAX_CURRENT_THRESHOLD3) {
            hasOnOff = false;
        }
        return hasOnOff;
    }
}
