package com.common.draft.model.ddo;

import jakarta.persistence.Entity;
import jakarta.persistence.Table;

/**
 * 待发布的草稿日志，每条数据一条；version 为其编辑次数
 */
@Entity
@Table(name = "fead_log")
public class FeadLogDdo extends FeadEditDdo {
}
