/*
 * Immutable reference to a master row by entity class and id. DemoChild returns one so that its
 * edits are logged against DemoMaster as well.
 */
package com.common.draft.model;

/**
 * 主数据：类及主键
 */
public class MasterData {
    private final Class mMasterClass;
    private final long mMasterId;

    public MasterData(Class masterClass, long masterId) {
        mMasterClass = masterClass;
        mMasterId = masterId;
    }

    public Class getMasterClass() {
        return mMasterClass;
    }

    public long getMasterId() {
        return mMasterId;
    }
}
