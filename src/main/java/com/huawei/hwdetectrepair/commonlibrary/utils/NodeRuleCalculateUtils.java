/*
 * Evaluates infix arithmetic with +, -, *, / and parentheses using an operand stack and an
 * operator stack: an incoming operator first reduces stacked ones of equal or higher priority, a
 * right parenthesis reduces back to its left one, and whatever remains is reduced at the end. Each
 * reduction goes through BigDecimalUtils, with division kept to eight decimals. The result is the
 * final Double as a string, or the empty string for empty input, an unparsable number token or an
 * empty operand stack.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.Stack;

/**
 * 故障树节点计算类
 *
 */
public class NodeRuleCalculateUtils {
    private static final String TAG = "NodeRuleCalculateUtils";

    /**
     * 空
     */
    private static final String EMPTY_STRING = "";

    /**
     * 空格
     */
    private static final String BLANK_SPACE = " ";

    /**
     * The index in this string is the priority: + 0, - 1, space 2, * 3, / 4; the space only widens
     * the gap so additive and multiplicative operators differ by at least 2. Parentheses are
     * absent, so priorityIsBiggerOrTheSame rejects them.
     */
    private static final String ALL_OPERATOR = "+- */";

    /**
     * 左括号
     */
    private static final char LEFT_PARENTHESIS = '(';

    /**
     * 右括号
     */
    private static final char RIGHT_PARENTHESIS = ')';

    /**
     * 加
     */
    private static final char ADD_OPERATOR = '+';

    /**
     * 减
     */
    private static final char SUB_OPERATOR = '-';

    /**
     * 乘
     */
    private static final char MULTI_OPERATOR = '*';

    /**
     * 除
     */
    private static final char DIV_OPERATOR = '/';

    /**
     * 优先级的顺序差距为2表示，做大值减最小值后值为2，即（/减*）、（/减+）、（/减-）、（*减+）、（*减-）
     */
    private static final int PRIORITY_ORDER_DIFF = 2;

    private static final int INDEX_FIRST = 0;

    /**
     * 除法结果保留的小数位数
     */
    private static final int LEFT_EIGHT_DECIMAL = 8;

    private NodeRuleCalculateUtils() {
    }

    /**
     * 评估一个表达式
     *
     * @param expression 计算表达式
     * @return 字符串表达式
     */
    public static String calculate(String expression) {
        if (TextUtils.isEmpty(expression)) {
            return EMPTY_STRING;
        }
        Stack<Double> nums = new Stack<>();
        Stack<Character> opers = new Stack<>();
        // Operators are padded with spaces and the string split on single spaces; a token's first
        // character decides whether it is an operator, a parenthesis or a number.
        String[] arr = formatInput(expression);
        try {
            for (String str : arr) {
                if (!TextUtils.isEmpty(str)) {
                    if (isLegalOperator(str.charAt(INDEX_FIRST))) {
                        runLegalOperator(nums, opers, str);
                    } else if (str.charAt(INDEX_FIRST) == LEFT_PARENTHESIS) {
                        opers.push(LEFT_PARENTHESIS);
                    } else if (str.charAt(INDEX_FIRST) == RIGHT_PARENTHESIS) {
                        runParenthesis(nums, opers);
                    } else {
                        // Any other token must parse as a double; one bad token such as "1a" makes
                        // the whole call return the empty string.
                        nums.push(Double.parseDouble(str));
                    }
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
            return EMPTY_STRING;
        }

        // Remaining operators are reduced from the top down; e.g. "2+3*4" leaves [2,3,4] and
        // [+,*], so * gives 12 and then + gives 14.
        while (!opers.isEmpty()) {
            compute(nums, opers);
        }

        // 最后的计算结果(只有一个数字)
        if (nums.isEmpty()) {
            return EMPTY_STRING;
        }
        // Double's string form, so whole results carry ".0", as in "14.0".
        return nums.pop() + EMPTY_STRING;
    }

    private static void runParenthesis(Stack<Double> nums, Stack<Character> opers) {
        // Reduces everything above the matching left parenthesis, then pops that parenthesis
        // itself.
        while (opers.peek() != LEFT_PARENTHESIS) {
            compute(nums, opers);
        }

        opers.pop();
    }

    private static void runLegalOperator(Stack<Double> nums, Stack<Character> opers, String str) {
        // Equal priority reduces too, which keeps left-to-right order: in "8-3+1" the incoming +
        // finds - on top (1 - 0 = 1 > -2), computes 8-3=5, then 5+1 gives 6.0.
        while (!opers.isEmpty() && priorityIsBiggerOrTheSame(opers.peek() + EMPTY_STRING, str)) {
            compute(nums, opers);
        }
        opers.push(str.charAt(INDEX_FIRST));
    }

    private static void compute(Stack<Double> nums, Stack<Character> opers) {
        double res;
        // The right operand is on top, so it is popped first; this keeps num1 op num2 in written
        // order, making "8/2" 4 rather than 0.25.
        double num2 = nums.pop();
        double num1 = nums.pop();

        switch (opers.pop()) {
            case ADD_OPERATOR:
                res = BigDecimalUtils.addBigDecimal(num1, num2);
                nums.push(res);
                break;

            case SUB_OPERATOR:
                res = BigDecimalUtils.subtractBigDecimal(num1, num2);
                nums.push(res);
                break;

            case MULTI_OPERATOR:
                res = BigDecimalUtils.multiplyBigDecimal(num1, num2);
                nums.push(res);
                break;

            case DIV_OPERATOR:
                res = BigDecimalUtils.divideBigDecimal(num1, num2, LEFT_EIGHT_DECIMAL);
                nums.push(res);
                break;
            default:
                break;
        }
    }

    /**
     * 在运算符两侧加空格后按空格分割，
     * 得到一个字符串数组
     *
     * @param input 输入字符串
     * @return 分割后的字符串数组
     */
    private static String[] formatInput(String input) {
        // Example: "1+2*3" becomes "1 + 2 * 3"; input that already has spaces around operators
        // ends up with doubled spaces, which split into empty tokens that calculate skips.
        String str = EMPTY_STRING;
        int length = input.length();
        for (int i = 0; i < length; i++) {
            char c = input.charAt(i);
            if (isLegalOperator(c)) {
                str += BLANK_SPACE + c + BLANK_SPACE;
            } else {
                str += c;
            }
        }
        return str.split(BLANK_SPACE);
    }

    private static boolean priorityIsBiggerOrTheSame(String symbolStackTop, String symbolCurrent) {
        // A stacked left parenthesis is not in ALL_OPERATOR, so this logs and returns false, which
        // stops runLegalOperator from reducing past it.
        if (ALL_OPERATOR.contains(symbolStackTop) && ALL_OPERATOR.contains(symbolCurrent)) {
            // Reduces the stacked operator unless its index is at least 2 below the incoming
            // one, i.e. when its priority is bigger or the same. For example, stacked '*' (3)
            // with incoming '+' (0) gives 3 - 0 = 3, so it reduces.
            return ALL_OPERATOR.indexOf(symbolStackTop) - ALL_OPERATOR.indexOf(symbolCurrent)
                    > -PRIORITY_ORDER_DIFF;
        } else {
            Log.e(TAG, "parameter is invalid.");
        }
        return false;
    }

    private static boolean isLegalOperator(char bit) {
        // Only these four characters count as operators; spaces and parentheses are handled by
        // calculate instead.
        char[] legal = {ADD_OPERATOR, SUB_OPERATOR, MULTI_OPERATOR, DIV_OPERATOR};
        for (int i = 0; i < 4; i++) {
            if (legal[i] == bit) {
                return true;
            }
        }
        return false;
    }
}
