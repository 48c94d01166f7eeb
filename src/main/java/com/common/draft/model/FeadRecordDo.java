/*
 * Mutable bean for one released edit: category type and value, CurdType ordinal, primary key,
 * entity class and release version. The test reads these from feadRecord and checks class, key,
 * ordinal and version together.
 */
package com.common.draft.model;

/**
 * 已发布的编辑记录
 */
public class FeadRecordDo {
    private int mCategoryType;
    private long mCategoryValue;
    private int mCurdType;
    private long mPrimaryValue;
    /**
     * Holds the entity class, whereas history rows store a table name.
     * FeadTableManager.getMappingClass can turn such a name into a class.
     */
    private Class mZClass;
    private long mVersion;

    public int getCategoryType() {
        return mCategoryType;
    }

    public void setCategoryType(int categoryType) {
        mCategoryType = categoryType;
    }

    public long getCategoryValue() {
        return mCategoryValue;
    }

    public void setCategoryValue(long categoryValue) {
        mCategoryValue = categoryValue;
    }

    public int getCurdType() {
        return mCurdType;
    }

    public void setCurdType(int curdType) {
        mCurdType = curdType;
    }

    public long getPrimaryValue() {
        return mPrimaryValue;
    }

    public void setPrimaryValue(long primaryValue) {
        mPrimaryValue = primaryValue;
    }

    public Class getZClass() {
        return mZClass;
    }

    public void setZClass(Class zClass) {
        mZClass = zClass;
    }

    public long getVersion() {
        return mVersion;
    }

    public void setVersion(long version) {
        mVersion = version;
    }
}
