/*
 * Maps each cloth field to the exact key string used in requests; toString returns that key, so a
 * constant can stand wherever the string is expected, as DiscoverFragment does with SEX.
 */
package com.talvetor.hangapp.enums;

public enum ClothKey {
    NAME("name"),
    MIN_HANGS("min_hangs_cost"),
    MAX_HANGS("max_hangs_cost"),
    RADIUS("radius"),

    SIZE("size"),
    SEX("sex"),
    COLOR("color"),

    CATEGORY_NAME("category_name"),
    CATEGORY_ID("category_id"),
    SUBCATEGORY_NAME("subcategory_name"),
    SUBCATEGORY_ID("subcategory_id"),
    BRAND_NAME("brand_name"),
    BRAND_ID("brand_id"),

    DESCRIPTION("description"),
    HANGS_COST("hangs_cost"),

    POSTAL_CODE("postal_code"),
    LATITUDE("latitude"),
    LONGITUDE("longitude"),

    /**
     * Brackets are part of the stored key, so callers must not add them again.
     */
    TAGS("tags[]"),
    IMAGES("images[]");


    private String mValue;

    ClothKey (String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return getValue();
    }
}
