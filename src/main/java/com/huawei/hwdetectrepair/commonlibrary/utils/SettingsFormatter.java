/*
 * Turns a byte count into a short, localized size label such as "1.50 KB". formatBytes divides by
 * 1024 while the value is above 900 and takes each unit's suffix from the framework's own string
 * resources. getRoundFactor then picks the precision. formatShortFileSize joins number and unit
 * through the framework's "fileSizeSuffix" pattern. In right-to-left locales the result is
 * bidi-wrapped so the number and the unit keep their order.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.BidiFormatter;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class SettingsFormatter {

    private static final long KB_IN_BYTES = 1024;

    private static final String DEF_SHORT_FORMAT = "%.2f";

    private static final String DEF_ROUNDED_FORMAT = "%.2f";

    private static final String DEF_ONE_FORMAT = "%.0f";

    private static final float DEFAULT_RESULT = 900.0f;

    private static final int DEF_ROUND_FACTOR = 100;

    private static final int SHORT_FACTOR = 10;

    public static final int FLAG_SHORTER = 1;

    public static final int FLAG_CALCULATE_ROUNDED = 2;

    /**
     * Reads the locale from the context's configuration; only right-to-left layouts get wrapped,
     * and other locales return the string unchanged.
     */
    private static String bdWrap(Context cntx, String str) {
        Locale locale = cntx.getResources().getConfiguration().locale;
        if (TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL) {
            return BidiFormatter.getInstance(true).unicodeWrap(str);
        }
        return str;
    }

    public static String formatShortFileSize(Context context, long bytes) {
        if (NullUtil.isNull(context)) {
            return "";
        }
        // Passes only FLAG_SHORTER, without FLAG_CALCULATE_ROUNDED, so roundBytes is 0 here and
        // only val and unit are used.
        BytesRes br = formatBytes(context.getResources(), bytes, FLAG_SHORTER);
        return bdWrap(context, context.getString(
                context.getResources().getIdentifier("fileSizeSuffix", "string", "android"),
                    br.val, br.unit));
    }

    public static BytesRes formatBytes(Resources res, long sizeBytes, int flags) {
        if (NullUtil.isNull(res)) {
            // Null resources yield empty value and unit and zero rounded bytes instead of failing.
            return new BytesRes("", "", 0L);
        }
        float result = sizeBytes;
        int suffixId = res.getIdentifier("byteShort", "string", "android");
        long mult = 1L;
        // The threshold is 900, not 1024, so 1000 bytes already shows as about 0.98 KB instead of
        // 1000 B.
        if (result > DEFAULT_RESULT) {
            suffixId = res.getIdentifier("kilobyteShort", "string", "android");
            mult = KB_IN_BYTES;
            result /= KB_IN_BYTES;
        }
        final String[] memoryModel = {"megabyteShort", "gigabyteShort", "terabyteShort", "petabyteShort"};
        // Each unit is tried once in order and only while the value still exceeds 900; past
        // petabytes there is no further unit, so larger sizes stay above 900 PB.
        for (String modelStr : memoryModel) {
            if (result > DEFAULT_RESULT) {
                suffixId = res.getIdentifier(modelStr, "string", "android");
                mult *= KB_IN_BYTES;
                result /= KB_IN_BYTES;
            }
        }
        int roundFactor = getRoundFactor(mult, result, flags);
        String roundFormat = roundFactor == 1 ? DEF_ONE_FORMAT : DEF_ROUNDED_FORMAT;
        // Only a round factor of 1 gives no decimals. For example, 1536 bytes gives 1.5 with mult
        // 1024 and FLAG_SHORTER, so the factor is 10 and the format is still "%.2f", giving
        // "1.50". The default locale decides the decimal separator.
        String value = String.format(roundFormat, result);
        final boolean notCalcRounded = (flags & FLAG_CALCULATE_ROUNDED) == 0;
        // Multiplies before dividing in long arithmetic. With flags 2 and 1536 bytes the factor is
        // 100, so round(150) is 150 and 1024 * 150 / 100 gives 1536.
        long roundedBytes = notCalcRounded ? 0 : mult * Math.round(result * roundFactor) / roundFactor;
        String suffix = res.getString(suffixId);
        return new BytesRes(value, suffix, roundedBytes);
    }

    /**
     * Plain bytes or values of 100 or more get no decimals, and values below 1 get 100. Values
     * from 1 to under 10 get 10 when shorter and 100 otherwise; values from 10 to under 100 get 1
     * when shorter and 100 otherwise.
     */
    private static int getRoundFactor(long mult, float result, int flags) {
        int roundFactor = DEF_ROUND_FACTOR;
        if (mult == 1 || result >= DEF_ROUND_FACTOR) {
            roundFactor = 1;
        } else if (result < 1) {
            roundFactor = DEF_ROUND_FACTOR;
        } else if (result < SHORT_FACTOR) {
            roundFactor = ((flags & FLAG_SHORTER) != 0) ? SHORT_FACTOR : DEF_ROUND_FACTOR;
        } else {
            roundFactor = ((flags & FLAG_SHORTER) != 0) ? 1 : DEF_ROUND_FACTOR;
        }
        return roundFactor;
    }

    /**
     * Formatted size value, its unit and the rounded byte count.
     */
    public static class BytesRes {

        /**
         * Number already formatted with the chosen precision.
         */
        public final String val;

        /**
         * Unit suffix text resolved from framework resources.
         */
        public final String unit;

        /**
         * Byte count after rounding, or 0 unless FLAG_CALCULATE_ROUNDED was passed.
         */
        public final long roundBytes;

        public BytesRes(String value, String res, long bytes) {
            this.val = value;
            this.unit = res;
            this.roundBytes = bytes;
        }
    }
}
