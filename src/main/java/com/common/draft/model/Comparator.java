/*
 * Comparison operators for query conditions. Each carries the HQL text that FeadDao places between
 * the property and its parameter.
 */
package com.common.draft.model;

/**
 * 查询条件的比较方式
 */
public enum Comparator {
    EQ("="),
    IN("in");

    private final String mOperator;

    Comparator(String operator) {
        mOperator = operator;
    }

    /**
     * HQL 运算符
     */
    public String getOperator() {
        return mOperator;
    }
}
