/*
 * Each operation turns both doubles into BigDecimal with valueOf, which uses the double's shortest
 * decimal text, works exactly, then converts back to double. So addBigDecimal(0.1, 0.2) gives 0.3
 * instead of 0.30000000000000004. Division and comparison build on the same conversion.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on doubles.
 */
public class BigDecimalUtils {
    private static final String LOGIC_GE = "ge";
    private static final String LOGIC_LE = "le";
    private static final String LOGIC_GT = "gt";
    private static final String LOGIC_LT = "lt";
    private static final String LOGIC_NE = "ne";
    private static final String LOGIC_EQ = "eq";

    private BigDecimalUtils() {
    }

    public static double addBigDecimal(double first, double second) {
        return BigDecimal.valueOf(first).add(BigDecimal.valueOf(second)).doubleValue();
    }

    public static double subtractBigDecimal(double first, double second) {
        return BigDecimal.valueOf(first).subtract(BigDecimal.valueOf(second)).doubleValue();
    }

    public static double multiplyBigDecimal(double first, double second) {
        return BigDecimal.valueOf(first).multiply(BigDecimal.valueOf(second)).doubleValue();
    }

    /**
     * The quotient rounded half up to the scale; a zero divisor gives 0.
     */
    public static double divideBigDecimal(double dividend, double divisor, int scale) {
        // BigDecimal.divide would throw ArithmeticException on a zero divisor, so 0 is returned
        // instead; -0.0 also passes this test.
        if (divisor == 0) {
            return 0;
        }
        // The quotient is rounded at the given scale, so divideBigDecimal(2, 3, 2) gives 0.67 and
        // divideBigDecimal(1, 3, 2) gives 0.33.
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), scale, RoundingMode.HALF_UP)
                .doubleValue();
    }

    /**
     * Compares value with refValue by the logic gt, ge, lt, le, eq or ne.
     */
    public static boolean isDoubleCompare(double value, double refValue, String logic) {
        // compareTo ignores scale, so 2.0 and 2 compare equal. valueOf throws
        // NumberFormatException for NaN or infinite values.
        int result = BigDecimal.valueOf(value).compareTo(BigDecimal.valueOf(refValue));
        // String.valueOf turns a null logic into "null", which matches no case, so a null logic
        // returns false instead of throwing.
        switch (String.valueOf(logic)) {
            case LOGIC_GT:
                return result > 0;
            case LOGIC_GE:
                return result >= 0;
            case LOGIC_LT:
                return result < 0;
            case LOGIC_LE:
                return result <= 0;
            case LOGIC_EQ:
                return result == 0;
            case LOGIC_NE:
                return result != 0;
            // Any unknown logic returns false, even when the values differ.
            default:
                return false;
        }
    }
}
