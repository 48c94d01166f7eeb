/*
 * Immutable value that names a draft category by type and value, plus a release version. The test
 * expects version 0 to be rejected when release records are read.
 */
package com.common.draft.model;

/**
 * 草稿分类：类型、值（如某个审批流程）及发布版本
 */
public class FeadCategory {
    private final int mType;
    private final long mValue;
    private final long mVersion;

    public FeadCategory(int type, long value, long version) {
        mType = type;
        mValue = value;
        mVersion = version;
    }

    public int getType() {
        return mType;
    }

    public long getValue() {
        return mValue;
    }

    public long getVersion() {
        return mVersion;
    }
}
