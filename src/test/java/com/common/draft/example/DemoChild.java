/*
 * Test entity holding draft business data in category type 1, with its category value copied from
 * its master. Its getMasterData points at DemoMaster through the stored masterId. The tests
 * therefore expect a child edit to add a DemoChild log entry and also to count as an edit of the
 * master.
 */
package com.common.draft.example;

import com.common.draft.FeadBase;
import com.common.draft.model.DataType;
import com.common.draft.model.MasterData;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

/**
 * 示例子数据：其修改记为主数据 DemoMaster 的修改
 */
@Entity
public class DemoChild extends FeadBase {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private long flowId;

    private long masterId;

    private String name;

    /**
     * No-arg constructor needed by JPA and by FeadTableManager, which instantiates FeadBase
     * subclasses reflectively.
     */
    public DemoChild() {
    }

    /**
     * The master must already be saved. Its id is read here, and a null id would fail when unboxed
     * into the long field.
     */
    public DemoChild(DemoMaster master, String name) {
        this.flowId = master.categoryValue();
        this.masterId = master.getId();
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

    @Override
    public long categoryValue() {
        return flowId;
    }

    @Override
    public MasterData getMasterData() {
        return new MasterData(DemoMaster.class, masterId);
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
        return "DemoChild{id=" + id + ", name=" + name + ", publishStatus=" + getPublishStatus() + "}";
    }
}
