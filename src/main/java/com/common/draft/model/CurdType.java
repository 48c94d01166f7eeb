/*
 * Edit kinds. Rows store the ordinal, so reordering these constants changes the meaning of values
 * already stored.
 */
package com.common.draft.model;

/**
 * 草稿编辑操作类型，存储其序号
 */
public enum CurdType {
    ADD,
    UPDATE,
    DELETE
}
