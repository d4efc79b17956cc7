/*
 * Decides whether a recording contains the test tone at frequency f0. Initial must run first: it
 * builds the high-pass filter and its coefficients and stores fs and f0 in static fields that
 * every later call shares. Each result call cuts the recording into 0.1 s blocks. Every block is
 * high-pass filtered and turned into a Goertzel magnitude spectrum. The block is then scored by
 * its peak level near f0, its cross-correlation with a reference sine at f0, and how far that peak
 * stands above its neighbours and above the 60th percentile of the 500–2500 Hz band. Fixed
 * thresholds turn each block into working or not, and the recording counts as working when at
 * least half of the blocks do.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.algorithmCore;

import com.huawei.detectrepair.detectionengine.detections.function.audio.dsp.Complex;
import com.huawei.detectrepair.detectionengine.detections.function.audio.dsp.Dft;
import com.huawei.detectrepair.detectionengine.detections.function.audio.dsp.IirFilterCoefficients;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Audio OnOff detection.
 */
public class DetectOnOff {
    private static final double FRE_ONOFF_Low = 500; // recording frequency start,for on-off detection
    private static final double FRE_ONOFF_HIGH = 2500; // recording frequency end,for on-off detection
    /**
     * The block length in seconds, fs * 0.1 samples per block.
     */
    private static final double PERIOID_DETECT_ONOFF = 0.1; // decision period for on-off detection
    /**
     * Bins are indexed as frequency / 10, so bin k is read as k * 10 Hz; with a block of fs * 0.1
     * samples, fs / N is also 10 Hz.
     */
    private static final double FRE_INCREAMENT_ONOFF = 10; // recording frequency step value,for on-off detection
    private static final String TAG = "DetectOnOff";

    /**
     * These static fields are shared by all callers and stay null or zero until Initial runs.
     */
    private static Filter filterHighPass;
    private static IirFilterCoefficients coeffsHighPass;
    private static double fs;
    private static double f0;

    /**
     * Device initialization for detect.
     *
     * @param _fs sample rate
     * @param _f0 signal frequency
     */
    public static void Initial(double _fs, double _f0) {
        // With the 500 Hz band start, filterDesign places the passband edge at 400 Hz and the
        // stopband edge at 300 Hz.
        filterDesign(FRE_ONOFF_Low, FRE_ONOFF_HIGH, _fs);
        fs = _fs;
        f0 = _f0;
    }

    /**
     * Get on-off detection result.
     *
     * @param isSpeakerOn whether the speaker is on
     * @param inputDataInArrayList recorded audio data
     * @return true if the device is judged to be working
     */
    public static boolean get_OnOff_Result_Of_Each_Loop(boolean isSpeakerOn, ArrayList<Float> inputDataInArrayList) {
        int effectiveLength =inputDataInArrayList.size();
        if (effectiveLength == 0) {
            return false;
        }
        Filter filter = filterHighPass;
        IirFilterCoefficients coeffs = coeffsHighPass;
        // For example, fs = 48000 gives 4800 samples per block.
        int lengthInEachSample = (int) (fs * PERIOID_DETECT_ONOFF);
        double detaF = FRE_INCREAMENT_ONOFF;
        // Samples after the last whole block are ignored; a recording shorter than one block gives
        // 0 blocks and returns false.
        int sampleNum = effectiveLength / lengthInEachSample;
        if (sampleNum == 0) {
            return false;
        }
        boolean[] loopOnAry = new boolean[sampleNum];
        // One buffer is reused and overwritten for each block.
        double[] inputDataInDouble = new double[lengthInEachSample];
        //Decide each period and count the working ones
        int loopOnCount = 0;
        for (int i = 0; i < sampleNum; i++) {
            int idxStart = i * lengthInEachSample;
            for (int j = 0; j < lengthInEachSample; j++) {
                inputDataInDouble[j] = inputDataInArrayList.get(idxStart + j);
            }
            loopOnAry[i] = getOnOffResultInOneSample(inputDataInDouble,isSpeakerOn,filter,coeffs,f0,detaF,fs);
            if (loopOnAry[i]) {
                loopOnCount++;
            }
        }
        // The rate must exceed 0.499, so exactly half passes: 2 of 4 blocks gives 0.5 → true,
        // while 2 of 5 gives 0.4 → false.
        float loopOnRate = (float) loopOnCount/(float)sampleNum;
        Log.d(TAG,"get OnOff result," + "Count" + loopOnCount + ",sample:" + sampleNum + ",rate:" + loopOnRate);
        return loopOnRate > 0.499;
    }

    private static boolean getOnOffResultInOneSample(double[] inputAudioInDouble, boolean isSpeakerOn,
                                                     Filter filter, IirFilterCoefficients coeffs,
                                                     double f0, double detaF, double fs) {
        double soundFreLow = FRE_ONOFF_Low;
        double soundFreHigh = FRE_ONOFF_HIGH;
        // Calculate the DFT
        final int dataLen = inputAudioInDouble.length;
        double[] inputAudioInDoubleFiltered;
        // getFilterValues builds a new IirFilter per call, so each block is filtered from a fresh
        // state and nothing carries over from the previous block.
        inputAudioInDoubleFiltered = filter.getFilterValues(inputAudioInDouble, coeffs);
        Complex[] yDFTComplex = Dft.goertzelSpectrum(inputAudioInDoubleFiltered);
        double[] yDFT = new double[yDFTComplex.length];
        for (int i = 0; i < yDFT.length; i++) {
            yDFT[i] = yDFTComplex[i].abs();
        }

        double eps = 1e-10;
        // Find dBFS of the peak bin near f0.
        double rmsFFTF0 = getDFTMaxValueNearF0(yDFT, f0, detaF);
        if (rmsFFTF0 < eps) {
            rmsFFTF0 = eps;
        }
        double dBFSFFTF0 = 20 * Math.log10(rmsFFTF0);
        double dBFSCurrent = dBFSFFTF0;

        //Find the cross correlation vector, find the start time using Cross correlation, and find the correlation value
        short[] sourceAudioInShort = getSourceSignal(dataLen, f0, fs);
        //For sum/Convolution method: we are using only convolution value. No sum value.
        double[] sourceAudioInDouble = SignalProcessing.normalizeAudioData(sourceAudioInShort);
        // The lag range is two signal periods each way, e.g. fs = 48000 and f0 = 1000 give nL = nR
        // = 96.
        int nL = (int) Math.rint(2.0 * (fs / f0));
        int nR = nL;
        double[] xCorrAry = SignalProcessing.xCorrFromConv(inputAudioInDoubleFiltered, sourceAudioInDouble, nL, nR);
        double xCorrMax = 0.0;
        // A null or NaN correlation becomes 0, which the xCorrMax <= 0.1 rule then always turns
        // into a non-working block.
        if (xCorrAry != null) {
            xCorrMax = SignalProcessing.getArrayAbsMax(xCorrAry);
        }
        if (Double.isNaN(xCorrMax)) {
            xCorrMax = 0.0;
        }

        //Find the attenuation level near f0 and from the percentile value
        double attenuateLevelF0 = getDFTAttenuationLevelNearF0(yDFT, 5, f0, detaF);

        double fLow = soundFreLow;
        double fHigh = soundFreHigh;
        // With a 10 Hz step this is bins 50 to 250, so lenDest = 201; yDFT must hold at least 251
        // bins.
        int idxLow = (int) Math.rint(fLow / detaF);
        int idxHigh = (int) Math.rint(fHigh / detaF);
        int lenDest = idxHigh - idxLow + 1;
        double[] yDFTDest = new double[lenDest];
        for (int i = 0; i < lenDest; i++) {
            yDFTDest[i] = yDFT[idxLow + i];
        }

        double percent = 60.0;
        // Passing idxLow lets the helper move f0's bin index into the sub-band's coordinates.
        double attenuateLevelPercent = getDFTAttenuationLevelFromPercent(yDFTDest, percent, idxLow, f0, detaF);
        double attenuateLevel;
        // The larger of the two attenuation measures is used, so a clear peak by either measure is
        // enough.
        if (attenuateLevelF0 >= attenuateLevelPercent) {
            attenuateLevel = attenuateLevelF0;
        } else {
            attenuateLevel = attenuateLevelPercent;
        }

        boolean isEleConnectionWorking = makeOnOffDecisionInOneSample(dBFSCurrent,xCorrMax,attenuateLevel,isSpeakerOn);
        return isEleConnectionWorking;
    }
    /**
     * Any one of the following marks a block as working: correlation above 0.4, attenuation above
     * 25 dB, level above the threshold with correlation above 0.25 or attenuation above 15, or
     * level above -45 dB with both. The level threshold is -28 dB when the speaker is on and -35
     * dB otherwise. E.g. speaker on, -30 dB, 0.3, 20 dB: only the -45 dB branch holds, so the
     * block works.
     */
    private static boolean makeOnOffDecisionInOneSample(double dBFSCurrent, double xCorrMax, double attenuateLevel,
                                                        boolean isSpeakerOn) {
        boolean isWorking;
        if (isSpeakerOn) {
            if (((dBFSCurrent > -28) && (xCorrMax > 0.25))
                    || ((dBFSCurrent > -28) && (attenuateLevel > 15))
                    || (xCorrMax > 0.4) || (attenuateLevel > 25)
                    || ((dBFSCurrent > -45) && (xCorrMax > 0.25) && (attenuateLevel > 15))) {
                isWorking = true;
            } else {
                isWorking = false;
            }
            // This floor overrides every branch above, so a loud tone or a sharp peak without
            // correlation still fails.
            if(xCorrMax <= 0.1) {
                //Require a minimum cross correlation
                isWorking = false;
            }
        } else {
            //isSpeakerOn false
            if (((dBFSCurrent > -35) && (xCorrMax > 0.25))
                    || ((dBFSCurrent > -35) && (attenuateLevel > 15))
                    || (xCorrMax > 0.4) || (attenuateLevel > 25)
                    || ((dBFSCurrent > -45) && (xCorrMax > 0.25) && (attenuateLevel > 15))) {
                isWorking = true;
            } else {
                isWorking = false;
            }
            if(xCorrMax <= 0.1) {
                //Require a minimum cross correlation
                isWorking = false;
            }
        }
        return isWorking;
    }

    /**
     * Find the maximum of the DFT bins around the centre frequency.
     *
     * @param yDFT DFT magnitudes
     * @param f0 centre frequency
     * @param detaF frequency step of the DFT bins
     * @return maximum magnitude near f0
     */
    private static double getDFTMaxValueNearF0(double[] yDFT, double f0, double detaF) {
        // The three candidates are the floor bin, the next bin, and one more on the side f0 rounds
        // away from. For example, f0 = 1000 checks bins 99–101 and f0 = 1007 checks 100–102.
        int idxLeft = (int) Math.floor(f0 / detaF);
        int idxRight = idxLeft + 1;
        int idxMinor;
        int indexF0Temp = (int) Math.rint(f0 / detaF);
        if (indexF0Temp == idxLeft) {
            idxMinor = idxLeft - 1;
        } else {
            idxMinor = idxRight + 1;
        }
        int idxF0;
        if (yDFT[idxLeft] > yDFT[idxRight]) {
            idxF0 = idxLeft;
        } else {
            idxF0 = idxRight;
        }
        if (yDFT[idxMinor] > yDFT[idxF0]) {
            idxF0 = idxMinor;
        }
        double max = yDFT[idxF0];
        return max;
    }

    /**
     * Gives a non-zero result only when the bin at rounded f0 is a strict local peak. Each side
     * walks outward while magnitudes keep falling, stopping at most num bins from the peak (5 with
     * num = 5). The higher of the two valleys is then used, so the shallower side sets the level.
     * E.g. peak 1.0 with valleys 0.01 and 0.1 gives 20 dB.
     */
    private static double getDFTAttenuationLevelNearF0(double[] yDFT, int num, double f0, double detaF) {
        double attenuateLevel = 0;
        int indexF0 = (int) Math.rint(f0 / detaF);
        double vCur = yDFT[indexF0];
        double vLeft = yDFT[indexF0 - 1];
        double vRight = yDFT[indexF0 + 1];
        if ((vCur > vLeft) && (vCur > vRight)) {
            int idxLeftCur = indexF0 - 1;
            while (((indexF0 - idxLeftCur) < num) && (yDFT[idxLeftCur - 1] < yDFT[idxLeftCur])) {
                idxLeftCur = idxLeftCur - 1;
            }
            double leftMin = yDFT[idxLeftCur];
            int idxRightCur = indexF0 + 1;
            while (((idxRightCur - indexF0) < num) && (yDFT[idxRightCur + 1] < yDFT[idxRightCur])) {
                idxRightCur = idxRightCur + 1;
            }
            double rightMin = yDFT[idxRightCur];
            double vMin;
            if (leftMin >= rightMin) {
                vMin = leftMin;
            } else {
                vMin = rightMin;
            }
            double eps = 1e-15;
            if ((vCur < eps) || (vMin < eps)) {
                attenuateLevel = 0;
            } else {
                attenuateLevel = 20 * Math.log10(vCur / vMin);
            }
        }
        return attenuateLevel;
    }

    /**
     * Picks the peak with the same three-bin rule as getDFTMaxValueNearF0, with indices shifted
     * into the sub-band, e.g. f0 = 1000 with idxLow = 50 starts at index 50. The result is the
     * peak's ratio in dB to the sub-band's percentile, e.g. peak 1.0 over percentile 0.05 gives
     * about 26 dB.
     */
    private static double getDFTAttenuationLevelFromPercent(double[] yDFT, double percent, int idxLow, double f0, double detaF) {
        double attenuateLevel = 0.0;
        int idxLeft = (int) Math.floor(f0 / detaF) - idxLow;
        int idxRight = idxLeft + 1;
        int idxMinor;
        int indexF0Temp = (int) Math.rint(f0 / detaF) - idxLow;
        if (indexF0Temp == idxLeft) {
            idxMinor = idxLeft - 1;
        } else {
            idxMinor = idxRight + 1;
        }
        int idxF0;
        if (yDFT[idxLeft] > yDFT[idxRight]) {
            idxF0 = idxLeft;
        } else {
            idxF0 = idxRight;
        }
        if (yDFT[idxMinor] > yDFT[idxF0]) {
            idxF0 = idxMinor;
        }
        double vMax = yDFT[idxF0];
        double vNorm = getPercentileValue(yDFT, percent);
        double eps = 1e-10;
        if ((vNorm < eps) || (vMax < eps)) {
            attenuateLevel = 0.0;
        } else {
            attenuateLevel = 20 * Math.log10(vMax / vNorm);
        }
        return attenuateLevel;
    }

    /**
     * Sorting a copy leaves the caller's spectrum in order. The index is rounded, e.g. 201 values
     * at 60% give index 120, and an empty input returns 0.
     */
    private static double getPercentileValue(double[] x, double percent) {
        double ret;
        int len = x.length;
        double[] xCopy = new double[len];
        for (int i = 0; i < xCopy.length; i++) {
            xCopy[i] = x[i];
        }
        Arrays.sort(xCopy);
        if (len == 0) {
            ret = 0.0;
        } else {
            int idx = (int) Math.rint((len - 1) * percent / 100);
            ret = xCopy[idx];
        }
        return ret;
    }

    /**
     * Builds the same full-scale sine that AudioDataGenerator's on-off frames use, but always
     * starting at phase zero from t = 0.
     */
    private static short[] getSourceSignal(int audioLength, double fCur, double fsCur) {
        short[] audioData = new short[audioLength];
        for (int i = 0; i < audioLength; ++i) {
            double t = 1.0 * i / fsCur;
            double d = Short.MAX_VALUE * Math.sin(2 * Math.PI * fCur * t);
            audioData[i] = (short) d;
        }
        return audioData;
    }

    /**
     * The passband edge sits 100 Hz below freLow and the stopband edge another 100 Hz below that,
     * e.g. 400 Hz and 300 Hz for freLow = 500.
     */
    private static void filterDesign(double freLow, double freHigh, double Fs) {
        double fp1 = freLow - 100;
        double fs1 = fp1 - 100;
        //High filter box start
        double[] fp = new double[1];
        double[] fs = new double[1];
        fp[0] = fp1;
        fs[0] = fs1;
        double ft = 100;
        filterHighPass = new Filter(fp, fs, ft, Fs);
        coeffsHighPass = filterHighPass.getCheby1Coefficients();
    }
}
