package com.common.draft.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询条件：实体类及以 and 连接的条件
 */
public class FeadConditionDo {
    private final Class<?> mClassType;
    private final List<Condition> mConditions = new ArrayList<>();

    public FeadConditionDo(Class<?> classType) {
        mClassType = classType;
    }

    /**
     * 追加一个 and 条件
     *
     * @param comparator 比较方式
     * @param field      实体属性名
     * @param value      值，IN 时为集合
     */
    public FeadConditionDo addAnd(Comparator comparator, String field, Object value) {
        // Conditions keep insertion order, which fixes the parameter names p0, p1 and so on.
        mConditions.add(new Condition(comparator, field, value));
        return this;
    }

    public Class<?> getClassType() {
        return mClassType;
    }

    /**
     * Returns the live list, so changing it changes the condition.
     */
    public List<Condition> getConditions() {
        return mConditions;
    }

    /**
     * 单个条件
     */
    public record Condition(Comparator comparator, String field, Object value) {
    }
}
