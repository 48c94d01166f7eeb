package com.common.draft.model;

/**
 * 数据类型
 */
public enum DataType {
    /**
     * 草稿业务数据：每次编辑记入草稿日志
     */
    DRAFT_BUSINESS,
    /**
     * 普通业务数据：直接写入，不记日志
     */
    BUSINESS
}
