/*
 * Slides the shorter array across the longer one to get the absolute cross-correlation at each
 * offset. Each value is also divided by the mean absolute value of the shorter array.
 * pilotLocateLargest then picks out the largest raw value and the largest normalized value. Each
 * PilotClass holds one such pair, either for a single offset or for the two maxima.
 */
package com.huawei.hardwaredetect.ultrasonicmic;

class PilotClass {
    private double corrResult;
    private double normalizedCorrResult;

    public double getCorrResult() {
        return corrResult;
    }

    public void setCorrResult(double corrResult) {
        this.corrResult = corrResult;
    }

    public double getNormalizedCorrResult() {
        return normalizedCorrResult;
    }

    public void setNormalizedCorrResult(double normalizedCorrResult) {
        this.normalizedCorrResult = normalizedCorrResult;
    }

    /**
     * array2 must be at least as long as array1, which gives array2.length - array1.length + 1
     * offsets. For example, {1, -1} against {2, 0, 1} gives sums 2 and -1, stored as 2 and 1; with
     * a mean absolute value of 1, the normalized values are also 2 and 1.
     */
    public static PilotClass[] pilotXcorrFunc(double[] array1, double[] array2) {
        double arrayAbsAverage;
        int len = array2.length - array1.length + 1;
        PilotClass[] pilotWeightsArray;
        arrayAbsAverage = arrAbsAverage(array1);
        pilotWeightsArray = new PilotClass[len];
        for (int i = 0; i < len; i++) {
            pilotWeightsArray[i] = new PilotClass();
        }

        for (int i = 0; i < len; i++) {
            double pilotWeight = 0.0;
            for (int j = 0; j < array1.length; j++) {
                pilotWeight = pilotWeight + array1[j] * array2[j + i];

            }
            pilotWeightsArray[i].setCorrResult(Math.abs(pilotWeight));
            // A zero correlation is stored as 0 directly, so an all-zero array1, whose mean is 0,
            // never produces 0/0 = NaN.
            if (pilotWeightsArray[i].getCorrResult() != 0) {
                pilotWeightsArray[i].setNormalizedCorrResult(
                        pilotWeightsArray[i].getCorrResult() / arrayAbsAverage);
            } else {
                pilotWeightsArray[i].setNormalizedCorrResult(0.0);
            }
        }
        return pilotWeightsArray;
    }

    /**
     * The two maxima are searched separately, so they may come from different offsets, and no
     * offset is returned; the array must hold at least one element.
     */
    public static PilotClass pilotLocateLargest(PilotClass[] pilotWeightsArray) {
        PilotClass pilotWeight = new PilotClass();
        pilotWeight.setCorrResult(pilotWeightsArray[0].getCorrResult());
        pilotWeight.setNormalizedCorrResult(pilotWeightsArray[0].getNormalizedCorrResult());
        for (int i = 1; i < pilotWeightsArray.length; i++) {
            if (pilotWeightsArray[i].getCorrResult() > pilotWeight.getCorrResult()) {
                pilotWeight.setCorrResult(pilotWeightsArray[i].getCorrResult());
            }
        }
        for (int i = 1; i < pilotWeightsArray.length; i++) {
            if (pilotWeightsArray[i].getNormalizedCorrResult()
                    > pilotWeight.getNormalizedCorrResult()) {
                pilotWeight.setNormalizedCorrResult(pilotWeightsArray[i].getNormalizedCorrResult());
            }
        }
        return pilotWeight;
    }

    private static double arrAbsAverage(double[] array) {
        double abs;
        double absAverage = 0.0;
        for (int i = 0; i < array.length; i++) {
            abs = Math.abs(array[i]);
            absAverage += abs;
        }
        absAverage /= array.length;
        return absAverage;
    }
}
