/*
 * Groups the fixed string values that a cloth's sex, size and colour may take, and the discover
 * ordering choices, as public constants so that callers compare and send the same spellings.
 */
package com.talvetor.hangapp.enums;

public class ClothValues {
    //Sex Values
    public static final String SEX_MALE = "m";
    /**
     * The two-letter codes pair a sex code with the unisex code u, so they are distinct from u
     * alone.
     */
    public static final String SEX_FEMALE = "f";
    public static final String SEX_UNISEX = "u";
    public static final String SEX_MALE_UNISEX = "mu";
    public static final String SEX_FEMALE_UNISEX = "fu";

    //Size Values
    public static final String SIZE_UNIVERSAL = "universal";
    /**
     * Numeric sizes are kept as strings in even steps from 30 to 48, so no number formatting is
     * needed; universal is the only non-numeric size.
     */
    public static final String SIZE_30 = "30";
    public static final String SIZE_32 = "32";
    public static final String SIZE_34 = "34";
    public static final String SIZE_36 = "36";
    public static final String SIZE_38 = "38";
    public static final String SIZE_40 = "40";
    public static final String SIZE_42 = "42";
    public static final String SIZE_44 = "44";
    public static final String SIZE_46 = "46";
    public static final String SIZE_48 = "48";

    //Color Values
    public static final String COLOR_BLACK = "black";
    /**
     * Colours are lower-case English words, and other and multicolor sit beside the plain colours
     * as catch-all choices.
     */
    public static final String COLOR_WHITE = "white";
    public static final String COLOR_RED = "red";
    public static final String COLOR_BLUE = "blue";
    public static final String COLOR_YELLOW = "yellow";
    public static final String COLOR_BROWN = "brown";
    public static final String COLOR_GRAY = "gray";
    public static final String COLOR_GREEN = "green";
    public static final String COLOR_ORANGE = "orange";
    public static final String COLOR_PINK = "pink";
    public static final String COLOR_LILAC = "lilac";
    public static final String COLOR_NUDE = "nude";
    public static final String COLOR_MULTICOLOR = "multicolor";
    public static final String COLOR_OTHER = "other";

    //Discover Order Values
    public static final String DISCOVER_ORDER_CLOSEST = "closest";
    /**
     * Discover sort keys, one for distance and one for recency.
     */
    public static final String DISCOVER_ORDER_NEWEST = "newest";
}
