/*
 * Converts money amounts between yuan text and fen.
 */
package com.android.sdk.util;

import java.math.BigDecimal;

public class UnitUtil {
    /** An amount in yuan ("12.50") in whole fen (1250). */
    public static int strYuan2IntFen(String yuan) {
        // Example: " 12.5 " trims to 12.5 and shifts to 1250; extra decimals are cut, so "0.129"
        // gives 12.
        return new BigDecimal(yuan.trim()).movePointRight(2).intValue();
    }
}
