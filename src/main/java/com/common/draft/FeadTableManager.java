/*
 * Maps entity classes to table names and identifier property names, and maps table names back to
 * classes, by reading Hibernate's mapping metamodel from the injected SessionFactory. For FeadBase
 * subclasses it also reports the data type and category type. It gets these by building a
 * throwaway instance with the no-arg constructor and calling its abstract methods. No instance
 * state is kept apart from the SessionFactory, so each call reads the metamodel again.
 */
package com.common.draft;

import com.common.draft.model.DataType;

import org.hibernate.SessionFactory;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.metamodel.MappingMetamodel;
import org.hibernate.persister.entity.EntityPersister;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 实体类与表的映射信息，取自 Hibernate 映射元模型
 */
public class FeadTableManager {

    @Autowired
    private SessionFactory mSessionFactory;

    /**
     * 实体类映射的表名
     */
    public String getMappingTableName(Class zClass) {
        return getMetamodel().getEntityDescriptor(zClass).getMappedTableDetails().getTableName();
    }

    /**
     * 实体类主键属性名
     */
    public String getMappingPrimaryKey(Class zClass) {
        return getMetamodel().getEntityDescriptor(zClass).getIdentifierPropertyName();
    }

    /**
     * 表名映射的实体类，未映射时为 null
     */
    public Class getMappingClass(String tableName) {
        // Scans every entity descriptor in order with an exact, case-sensitive match. If two
        // entities map the same table, the first one the stream yields is returned.
        return getMetamodel().streamEntityDescriptors()
                .filter(persister -> persister.getMappedTableDetails().getTableName().equals(tableName))
                .map(EntityPersister::getMappedClass)
                .findFirst()
                .orElse(null);
    }

    /**
     * 实体类的数据类型，非 FeadBase 时为 null
     */
    public DataType getClassDataType(Class zClass) {
        // A class that is not a FeadBase gives null here rather than an exception. Reflection
        // errors still throw.
        FeadBase feadBase = newFeadBase(zClass);
        return feadBase == null ? null : feadBase.dataType();
    }

    /**
     * 实体类的分类类型，非 FeadBase 时为 null
     */
    public Integer getCategoryType(Class zClass) {
        FeadBase feadBase = newFeadBase(zClass);
        return feadBase == null ? null : feadBase.categoryType();
    }

    private MappingMetamodel getMetamodel() {
        return mSessionFactory.unwrap(SessionFactoryImplementor.class).getMappingMetamodel();
    }

    /**
     * Needs a declared no-arg constructor that can be called from this class. Any reflective
     * failure, including an abstract class, becomes a FeadException whose message carries the
     * cause's text.
     */
    private FeadBase newFeadBase(Class zClass) {
        if (!FeadBase.class.isAssignableFrom(zClass)) {
            return null;
        }
        try {
            return (FeadBase) zClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new FeadException("can not create " + zClass.getName() + ": " + e);
        }
    }
}
