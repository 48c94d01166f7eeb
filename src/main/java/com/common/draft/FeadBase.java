/*
 * Base for entities kept as drafts. Subclasses name their data type and category type and value,
 * and may return a master row so that their edits are also counted against that master.
 * publishStatus can be read here but has no setter in this class.
 */
package com.common.draft;

import com.common.draft.model.DataType;
import com.common.draft.model.MasterData;

/**
 * 草稿管理实体的基类
 * 子类说明数据类型、所属分类（类型、值）及其主数据
 */
public abstract class FeadBase {

    /**
     * 发布状态（不持久化）：1 与已发布数据一致，0 有待发布的修改；由 FeadData 按名称设置
     */
    private Integer publishStatus;

    /**
     * 数据类型
     */
    public abstract DataType dataType();

    /**
     * 分类类型
     */
    public abstract int categoryType();

    /**
     * 分类值，0 表示记录自身为分类根，以其主键为分类值
     */
    public abstract long categoryValue();

    /**
     * 主数据，子数据的修改记为主数据的修改；无主数据时为 null
     */
    public MasterData getMasterData() {
        return null;
    }

    public Integer getPublishStatus() {
        return publishStatus;
    }
}
