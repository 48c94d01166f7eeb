/*
 * History entity stored in fead_history. It is built from a log entry by copying category, table,
 * CurdType and primary key, then setting the release version in place of the log's edit count.
 */
package com.common.draft.model.ddo;

import jakarta.persistence.Entity;
import jakarta.persistence.Table;

/**
 * 已发布的草稿日志；version 为发布版本
 */
@Entity
@Table(name = "fead_history")
public class FeadHistoryDdo extends FeadEditDdo {

    /**
     * Protected no-arg constructor, which JPA needs in order to load rows.
     */
    protected FeadHistoryDdo() {
    }

    /**
     * @param feadLogDdo 发布的草稿日志
     * @param version    发布版本
     */
    public FeadHistoryDdo(FeadLogDdo feadLogDdo, long version) {
        setCategoryType(feadLogDdo.getCategoryType());
        setCategoryValue(feadLogDdo.getCategoryValue());
        setTableName(feadLogDdo.getTableName());
        setCurdType(feadLogDdo.getCurdType());
        setPrimaryValue(feadLogDdo.getPrimaryValue());
        setVersion(version);
    }
}
