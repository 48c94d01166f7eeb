/*
 * Defines a JPA entity that FeadBase classifies as draft business data under a fixed category type
 * of 1, with its flowId as the category value. Its string form includes the publish status
 * inherited from FeadBase.
 */
package com.common.draft.example;

import com.common.draft.FeadBase;
import com.common.draft.model.DataType;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

/**
 * 示例主数据：属于审批流程 flowId（分类类型 1）
 */
@Entity
public class DemoMaster extends FeadBase {

    /**
     * The database identity column assigns the id, so it stays null until the entity has been
     * persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private long flowId;

    private String name;

    public DemoMaster() {
    }

    public DemoMaster(long flowId, String name) {
        this.flowId = flowId;
        this.name = name;
    }

    @Override
    public DataType dataType() {
        return DataType.DRAFT_BUSINESS;
    }

    @Override
    public int categoryType() {
        return 1;
    }

    /**
     * A master built with flowId 7 reports category (1, 7), which is the category that FeadExample
     * queries and releases.
     */
    @Override
    public long categoryValue() {
        return flowId;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "DemoMaster{id=" + id + ", name=" + name + ", publishStatus=" + getPublishStatus() + "}";
    }
}
