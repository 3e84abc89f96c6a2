/*
 * Formats integers as fixed-width text by padding with leading zeros.
 */
package com.dorronor.thinkbox.Util;

/**
 * Text formatting helpers.
 */
public class TextUtil {

    private TextUtil(){}

    /**
     * Writes value with leading zeros up to the given number of digits, so 7 with 3 digits gives
     * "007". A value with more digits is written whole.
     */
    public static String intToZeroPaddedString(int value, int digits){
        StringBuilder result = new StringBuilder(String.valueOf(value));
        // Compares the length of the decimal text with digits, adding one zero per missing
        // character; a digits of zero or less adds none.
        while(result.length() < digits){
            result.insert(0, '0');
        }
        return result.toString();
    }
}
