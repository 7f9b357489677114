package com.qiyi.baselib.utils;

/**
 * Stand-in for the maker's baselib StringBuilderHolder: one reusable builder, handed out cleared.
 * The name only labels the holder for its user.
 */
public class StringBuilderHolder {

    private final StringBuilder mBuilder;

    public StringBuilderHolder(int capacity, String name) {
        mBuilder = new StringBuilder(capacity);
    }

    public StringBuilder getStringBuilder() {
        mBuilder.setLength(0);
        return mBuilder;
    }
}
