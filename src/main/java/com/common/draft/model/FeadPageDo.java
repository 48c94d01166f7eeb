package com.common.draft.model;

import java.util.List;

/**
 * 分页结果
 *
 * @param <T> 数据类型
 */
public class FeadPageDo<T> {
    private List<T> mData;
    private final int mPageIndex;
    private final int mPageSize;
    private final long mRecordCount;

    /**
     * @param data        本页数据
     * @param pageIndex   页码，从 1 开始
     * @param pageSize    每页条数
     * @param recordCount 总条数
     */
    public FeadPageDo(List data, int pageIndex, int pageSize, long recordCount) {
        // Stored without a copy or type check. recordCount is the total over all pages, so 3 rows
        // with size 2 give 2 pages.
        mData = data;
        mPageIndex = pageIndex;
        mPageSize = pageSize;
        mRecordCount = recordCount;
    }

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        mData = data;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public long getRecordCount() {
        return mRecordCount;
    }
}
