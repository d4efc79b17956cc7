/*
 * Computes the numerator (b) and denominator (a) coefficients of a recursive digital filter from
 * an order, a sample rate and one or two cutoff frequencies. setFilterPara normalizes the cutoffs,
 * builds b and multiplies it by computeScale, and builds a from pole positions at angles
 * (2i+1)π/(2n). getParaB and getParaA return those arrays, which stay null until setFilterPara has
 * run. The one-cutoff form gives n+1 coefficients per array and the two-cutoff form gives 2n+1,
 * with a[0] always 1.
 */
package com.huawei.hardwaredetect.ultrasonicmic;

class IirFilter {

    private int filterOrder;
    private double[] firstCoef;
    private double[] secondCoef;
    private static final int NORM1 = 1;
    private static final int NORM2 = 2;
    private static final int NORM3 = 3;

    public IirFilter() {

    }

    public void setFilterPara(int filterOrder, double rate, double cutoff1, double cutoff2,
                              boolean filterType) {
        this.filterOrder = filterOrder;
        // Cutoffs become fractions of half the sample rate; 12000 Hz at a rate of 48000 gives 0.5.
        double norm1 = cutoff1 * 2.0 / rate;
        double norm2 = cutoff2 * 2.0 / rate;

        double scale = computeScale(filterOrder, norm1, norm2, filterType);
        secondCoef = computeB(this.filterOrder, norm1, norm2, filterType);
        // b is scaled in place, so getParaB returns the already-scaled values.
        for (int i = 0; i < secondCoef.length; i++) {
            secondCoef[i] *= scale;
        }
        firstCoef = computeA(this.filterOrder, norm1, norm2, filterType);
    }

    public void setFilterPara(int filterOrder, double rate, double cutoff, boolean filterType) {
        this.filterOrder = filterOrder;
        double norm = cutoff * 2.0 / rate;

        double scale = computeScale(filterOrder, norm, filterType);
        secondCoef = computeB(this.filterOrder, filterType);
        for (int i = 0; i < secondCoef.length; i++) {
            secondCoef[i] *= scale;
        }
        firstCoef = computeA(this.filterOrder, norm);
    }

    public double[] getParaB() {
        return this.secondCoef;
    }

    public double[] getParaA() {
        return this.firstCoef;
    }

    /**
     * Builds the binomial coefficients of (1 + z^-1)^n, negating the odd entries when filterType
     * is false, which gives (1 - z^-1)^n. For n = 4 this is [1, 4, 6, 4, 1] or [1, -4, 6, -4, 1].
     * filterOrder must be at least 1 because coef[1] is always written.
     */
    private double[] computeB(int filterOrder, boolean filterType) {
        int order = filterOrder + 1;
        double[] coef = new double[order];
        coef[0] = 1;
        coef[1] = filterOrder;
        // Each step derives C(n,i) from C(n,i-1) and mirrors it to the opposite end; the outer two
        // pairs are then set directly.
        for (int i = 2; i < filterOrder / 2 + 1; i++) {
            coef[i] = coef[filterOrder - i] = coef[i - 1] * (filterOrder - i + 1) / i;
        }
        coef[filterOrder - 1] = filterOrder;
        coef[filterOrder] = 1;
        if (!filterType) {
            for (int i = 1; i < order; i += 2) {
                coef[i] = -coef[i];
            }
        }
        return coef;
    }

    /**
     * Returns 2n+1 coefficients. With filterType true, the alternating-sign binomials go onto even
     * indices with zeros in between, giving (1 - z^-2)^n. With false, it expands (1 + k z^-1 +
     * z^-2)^n, where k comes from the sum and difference of the two cutoffs.
     */
    private double[] computeB(int filterOrder, double norm1, double norm2, boolean filterType) {
        double[] coef = new double[2 * filterOrder + 1];
        if (filterType) {
            double[] lowPassFilterCoef = computeB(filterOrder, false);
            for (int i = 0; i < filterOrder; i++) {
                coef[2 * i] = lowPassFilterCoef[i];
                coef[2 * i + 1] = 0;
            }
            coef[2 * filterOrder] = lowPassFilterCoef[filterOrder];
        } else {
            double k = -2.0 * Math.cos(Math.PI * (norm1 + norm2) / 2) / Math.cos(
                    Math.PI * (norm1 - norm2) / 2);
            coef[0] = 1;
            coef[1] = k;
            coef[2] = 1;
            // Each pass multiplies the polynomial by (1 + k z^-1 + z^-2) in place, working from
            // the high index down so that every update reads the previous pass's lower terms.
            for (int m = 1; m < filterOrder; m++) {
                coef[2 * (m + 1)] += coef[2 * m];
                for (int i = 2 * m; i > 1; i--) {
                    coef[i + 1] += k * coef[i] + coef[i - 1];
                }
                coef[2] += k * coef[1] + 1;
                coef[1] += k;
            }
        }
        return coef;
    }

    /**
     * Each of the n poles is stored as a (real, imag) pair. binomialMulti multiplies out the
     * factors, and the real part of each resulting coefficient becomes one entry after the leading
     * 1.
     */
    private double[] computeA(int filterOrder, double cutoff) {
        double[] radioA = new double[2 * filterOrder];
        for (int i = 0; i < filterOrder; i++) {
            radioA[2 * i] = (-Math.cos(Math.PI * cutoff)) / (1 + (Math.sin((2 * i + 1) * Math.PI / (2 * filterOrder)) * Math.sin(Math.PI * cutoff)));
            radioA[2 * i + 1] = (-Math.sin(Math.PI * cutoff) * Math.cos((2 * i + 1) * Math.PI / (2 * filterOrder))) / (1 + (Math.sin((2 * i + 1) * Math.PI / (2 * filterOrder)) * Math.sin(Math.PI * cutoff)));
        }
        double[] valueA = binomialMulti(radioA);
        double[] radioConA = new double[filterOrder + 1];
        radioConA[0] = 1;
        radioConA[1] = valueA[0];
        // With order 1 the array has only two slots, so returning here avoids writing index 2.
        if (filterOrder == 1) {
            return radioConA;
        }
        radioConA[2] = valueA[2];
        for (int i = 3; i < radioConA.length; i++) {
            // valueA[2*i-2] is the real part of product coefficient i-1.
            radioConA[i] = valueA[2 * i - 2];
        }
        return radioConA;
    }

    /**
     * Builds one quadratic factor per pole, with valueB as the complex z^-1 term and valueA as the
     * complex z^-2 term. trinomialMulti expands these factors, and the real parts are kept as 2n+1
     * entries led by 1. filterType flips the sign of the imaginary parts.
     */
    private double[] computeA(int filterOrder, double norm1, double norm2, boolean filterType) {
        double[] valueA = new double[2 * filterOrder];
        double[] valueB = new double[2 * filterOrder];
        double sita2 = Math.PI * (norm2 - norm1) / 2;
        double sin = Math.sin(sita2);
        double cos = Math.cos(sita2);
        double ganta = 2 * sin * cos;
        for (int i = 0; i < filterOrder; i++) {
            double value = (1 + ganta * Math.sin(Math.PI * (2 * i + 1) / (2 * filterOrder)));
            double rho = Math.PI * (2 * i + 1) / (2 * filterOrder);
            valueA[2 * i] = (2 * cos * cos - 1) / value;
            valueA[2 * i + 1] = (filterType ? 1 : -1) * ganta * Math.cos(rho) / value;
            valueB[2 * i] = -2 * Math.cos(Math.PI * (norm1 + norm2) / 2) * (cos + sin * Math.sin(
                    rho)) / value;
            valueB[2 * i + 1] = (filterType ? -2 : 2) * (Math.cos(Math.PI * (norm1 + norm2) / 2))
                    * sin
                    * Math.cos(rho) / value;
        }
        double[] valueConC = trinomialMulti(valueB, valueA);
        double[] cCoef = new double[2 * filterOrder + 1];
        cCoef[0] = 1;
        cCoef[1] = valueConC[0];
        cCoef[2] = valueConC[2];
        for (int i = 3; i < cCoef.length; i++) {
            cCoef[i] = valueConC[2 * i - 2];
        }
        return cCoef;
    }

    /**
     * Multiplies count complex linear factors, given as interleaved (re, im) pairs, and returns
     * count interleaved complex coefficients below the leading 1. The inner loop runs downward so
     * that each slot is built from a lower slot not yet changed in this pass.
     */
    private double[] binomialMulti(double[] valueA) {
        int count = valueA.length / 2;
        double[] valueC = new double[2 * count];
        for (int D = 0; D < count; D++) {
            for (int B = D; B > 0; B--) {
                valueC[2 * B] +=
                        valueA[2 * D] * valueC[2 * (B - 1)] - valueA[2 * D + 1]
                                * valueC[2 * (B - 1) + 1];
                valueC[2 * B + 1] +=
                        valueA[2 * D] * valueC[2 * (B - 1) + 1] + valueA[2 * D
                                + 1] * valueC[2 * (B - 1)];
            }
            valueC[0] = valueC[0] + valueA[2 * D];
            valueC[1] = valueC[1] + valueA[2 * D + 1];
        }
        return valueC;
    }

    /**
     * Multiplies (1 + sin(πc)·sin((2i+1)π/2n)) over the first n/2 pole pairs and adds the extra
     * first-order term when n is odd. It returns outScale^n divided by that product, where
     * outScale is sin(πc/2) for filterType true and cos(πc/2) otherwise.
     */
    private double computeScale(int filterOrder, double cutoff, boolean filterType) {
        double pilotRadio = Math.PI * cutoff;
        double pilotSin = Math.sin(pilotRadio);
        double sitaLow = Math.PI / (2 * filterOrder);
        double radio = 1.0;
        for (int i = 0; i < filterOrder / 2; i++) {
            radio *= (1 + pilotSin * (Math.sin((2 * i + 1) * sitaLow)));
        }
        double outScale;
        if (filterType) {
            outScale = Math.sin(pilotRadio / 2);
        } else {
            outScale = Math.cos(pilotRadio / 2);
        }
        if (filterOrder % 2 == 1) {
            double pilotScale = radio * (outScale
                    + (filterType ? Math.cos(pilotRadio / 2) : Math.sin(pilotRadio / 2)));
            radio = Math.pow(outScale, filterOrder) / pilotScale;
        } else {
            radio = Math.pow(outScale, filterOrder) / radio;
        }
        return radio;
    }

    /**
     * Forms the complex product of (sin θi + t) + j·cos θi over all n poles, with t = tan(π(norm2
     * - norm1)/2), or its reciprocal when filterType is true, and returns 1 over the product's
     * real part.
     */
    private double computeScale(int filterOrder, double norm1, double norm2, boolean filterType) {
        double pilotRadio = Math.PI * (norm2 - norm1) / 2;
        double tanNorm = Math.tan(pilotRadio);
        if (filterType) {
            tanNorm = 1 / tanNorm;
        }

        double cosh = 1;
        double rou = 0;
        double q0;
        double q1;
        double q0Next;
        double q1Next;
        for (int i = 0; i < filterOrder; i++) {
            double value = Math.PI * (2 * i + 1) / (2 * filterOrder);
            double sinVal = Math.sin(value) + tanNorm;
            double cosVal = Math.cos(value);
            q0 = cosh;
            q1 = rou;
            // complex product (q0 + j*q1) * (sinVal + j*cosVal) via three real multiplications
            double realPart = q0 * sinVal;
            double imagPart = -q1 * cosVal;
            q1Next = (q0 + q1) * (sinVal - cosVal) - realPart - imagPart;
            q0Next = realPart - imagPart;
            cosh = q0Next;
            rou = q1Next;
        }
        return 1.0 / cosh;
    }

    /**
     * Expands the product of n complex quadratics 1 + b_i z^-1 + a_i z^-2 into 2n complex
     * coefficients after the leading 1, stored interleaved in an array of length 4n. The first
     * factor is copied straight in. Each later factor updates the top pair first, then the middle
     * terms from high index down, and the lowest two last.
     */
    private double[] trinomialMulti(double[] valueB, double[] valueA) {
        int count = valueB.length / 2;
        double[] valueC = new double[4 * count];
        valueC[0] = valueB[0];
        valueC[1] = valueB[1];
        valueC[2] = valueA[0];
        valueC[3] = valueA[1];
        for (int i = 1; i < count; i++) {
            int pilot = 2 * i + 1;
            valueC[2 * pilot] += valueA[2 * i] * valueC[2 * (pilot - 2)]
                    - valueA[2 * i + 1] * valueC[2 * (pilot - 2) + 1];
            valueC[2 * pilot + 1] += valueA[2 * i] * valueC[2 * (pilot - 2)
                    + 1] + valueA[2 * i + 1] * valueC[2 * (pilot - 2)];
            for (int m = 2 * i; m > 1; m--) {
                valueC[2 * m] +=
                        valueB[2 * i] * valueC[2 * (m - 1)] - valueB[2 * i + 1]
                                * valueC[2 * (m - 1) + 1] + valueA[2 * i] * valueC[2 * (m - 2)]
                                - valueA[2 * i + 1] * valueC[2 * (m - 2) + 1];
                valueC[2 * m + 1] +=
                        valueB[2 * i] * valueC[2 * (m - 1) + 1]
                                + valueB[2 * i + 1] * valueC[2 * (m - 1)] + valueA[2 * i]
                                * valueC[2 * (m - 2) + 1] + valueA[2 * i + 1] * valueC[2 * (m - 2)];
            }
            valueC[2] += valueB[2 * i] * valueC[0] - valueB[2 * i + 1]
                    * valueC[1] + valueA[2 * i];
            valueC[3] +=
                    valueB[2 * i] * valueC[1] + valueB[2 * i + 1]
                            * valueC[0] + valueA[2 * i + 1];
            valueC[0] = valueC[0] + valueB[2 * i];
            valueC[1] = valueC[1] + valueB[2 * i + 1];
        }
        return valueC;
    }
}
