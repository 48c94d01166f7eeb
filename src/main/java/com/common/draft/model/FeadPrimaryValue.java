/*
 * Immutable pair of an edited row's key and its CurdType ordinal, returned by the pending-change
 * id queries. The key is an int, so the test compares it with getId().intValue().
 */
package com.common.draft.model;

/**
 * 编辑过的数据主键及其操作类型
 */
public class FeadPrimaryValue {
    private final int mPrimaryValue;
    private final int mCurdType;

    /**
     * @param primaryValue 主键
     * @param curdType     CurdType 序号
     */
    public FeadPrimaryValue(int primaryValue, int curdType) {
        mPrimaryValue = primaryValue;
        mCurdType = curdType;
    }

    public int getPrimaryValue() {
        return mPrimaryValue;
    }

    public int getCurdType() {
        return mCurdType;
    }
}
