package com.obtazo.commonandroid;

public class StringUtility {

    /**
     * e.g. source String: /android_asset/www/index.html?id=22425//1b79d2d0e4ff11e7a42fa3358081eeb3&source=AppLink
     *      stringToRemove:1b79d2d0e4ff11e7a42fa3358081eeb3
     */
    public static String getString(String source, String stringToRemove) {

        // Only the first occurrence is removed. If stringToRemove is absent, indexOf returns -1
        // and substring(0, -1) throws StringIndexOutOfBoundsException.
        int start = source.indexOf(stringToRemove);
        int stringToRemovelength = stringToRemove.length();
        int stringLenth = source.length();
        return source.substring(0, start) + source.substring(start + stringToRemovelength, stringLenth);
    }

    /**
     * Get the string after specified string.
     * e.g. source String:     /android_asset/www/index.html?id=22425//1b79d2d0e4ff11e7a42fa3358081eeb3&source=AppLink
     *      specifiedString:   1b79d2d0e4ff11e7a42fa3358081eeb3
     * return: &source=AppLink
     */
    public static String getStringAfterTheSpecifiedString(String source, String specifiedString) {
        // An absent specifiedString gives indexOf -1, so the start becomes length - 1. For
        // example, "abcdef" with "xy" returns "bcdef". An empty specifiedString returns the whole
        // source.
        return source.substring(source.indexOf(specifiedString) + specifiedString.length(), source.length());
    }

    /**
     * Get the new string by replacing the first specified string with another string.
     * e.g. source String:      /android_asset/www/index.html?id=22425//1b79d2d0e4ff11e7a42fa3358081eeb3&source=AppLink
     *      specifiedString:   1b79d2d0e4ff11e7a42fa3358081eeb3
     *      newString:         BuyNow
     * return: /android_asset/www/index.html?id=22425//BuyNow&source=AppLink
     */
    public static String getStringByReplacingTheFirstSpecifiedString(String source, String specifiedString, String newString) {
        // Only the first occurrence is replaced. An absent specifiedString makes substring throw
        // StringIndexOutOfBoundsException.
        int start = source.indexOf(specifiedString);
        int length = specifiedString.length();
        return source.substring(0, start) + newString + source.substring(start + length,
                source.length());
    }


    /**
     * Reverses by UTF-16 char, so a surrogate pair comes out with its halves swapped. Empty input
     * returns "".
     */
    public static String ReverseString(String source) {
        String reverse = "";
        int length = source.length();
        for ( int i = 0; i < length; i++ )
            reverse = reverse + source.charAt(length - i - 1);
        return reverse;
    }
}
