package com.garvotro.lib.httpBase;

/**
 * A named byte parameter of an upload request (for example a file part).
 */
public class NameByteValuePair {

    private final String mName;
    private final byte[] mValue;

    public NameByteValuePair(String name, byte[] value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public byte[] getValue() {
        return mValue;
    }
}
