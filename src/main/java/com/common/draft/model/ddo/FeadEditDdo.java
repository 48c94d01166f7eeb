/*
 * Shared JPA mapping for draft edit records. As a mapped superclass it has no table of its own, so
 * FeadLogDdo and FeadHistoryDdo each get these columns in their own table. The id comes from a
 * database identity column and is known only after insert. Category type and value, table name and
 * primary value locate the edited row. FeadDao builds its HQL from these property names, so
 * renaming a field breaks its queries.
 */
package com.common.draft.model.ddo;

import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

/**
 * 一条草稿编辑记录：分类、表、主键、操作类型及版本
 * 草稿日志与发布历史共用的映射
 */
@MappedSuperclass
public abstract class FeadEditDdo {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private int categoryType;

    private long categoryValue;

    private String tableName;

    /**
     * CurdType 序号
     */
    private int curdType;

    private long primaryValue;

    private long version;

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public long getCategoryValue() {
        return categoryValue;
    }

    public void setCategoryValue(long categoryValue) {
        this.categoryValue = categoryValue;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getCurdType() {
        return curdType;
    }

    public void setCurdType(int curdType) {
        this.curdType = curdType;
    }

    public long getPrimaryValue() {
        return primaryValue;
    }

    public void setPrimaryValue(long primaryValue) {
        this.primaryValue = primaryValue;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
