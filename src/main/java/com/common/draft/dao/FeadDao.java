/*
 * Runs Hibernate queries and writes on the caller's current session. Every method must therefore
 * run inside a transaction that the caller opened. Generic queries take a FeadConditionDo, which
 * createQuery turns into HQL with one bound parameter per condition. The draft-log and history
 * helpers build such conditions from category type, category value and an optional table name.
 * Paged results need two queries, one for the rows and one for the total.
 */
package com.common.draft.dao;

import com.common.draft.model.Comparator;
import com.common.draft.model.CurdType;
import com.common.draft.model.FeadConditionDo;
import com.common.draft.model.FeadPageDo;
import com.common.draft.model.ddo.FeadHistoryDdo;
import com.common.draft.model.ddo.FeadLogDdo;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Hibernate 数据访问，使用调用方事务中的当前会话
 * 查询由 FeadConditionDo 生成 HQL，值均以参数传入
 */
@SuppressWarnings({"unchecked"})
public class FeadDao {

    @Autowired
    private SessionFactory mSessionFactory;

    public SessionFactory getSessionFactory() {
        return mSessionFactory;
    }

    public Session getSession() {
        // getCurrentSession only works when a transaction is bound. The test wraps every call in a
        // TransactionTemplate for this reason.
        return mSessionFactory.getCurrentSession();
    }

    /**
     * 保存或更新，新数据取得生成的主键
     */
    public void update(Object entity) {
        // For a new entity, saveOrUpdate assigns the generated id to the passed object. Callers
        // can then read it, as the test does after saveMaster.
        getSession().saveOrUpdate(entity);
    }

    public void delete(Object entity) {
        getSession().delete(entity);
    }

    public void delete(List<?> entities) {
        entities.forEach(this::delete);
    }

    /**
     * 第一条符合条件的数据，没有时为 null
     */
    public <T> T querySingle(FeadConditionDo condition) {
        // Limiting the query to one row stops uniqueResult from throwing when several rows match.
        // There is no order by, so which row counts as first is left to the database.
        return (T) createQuery("select e", condition).setMaxResults(1).uniqueResult();
    }

    /**
     * @param pageIndex 页码，从 1 开始
     */
    public <T> List<T> queryListByPage(FeadConditionDo condition, int pageIndex, int pageSize) {
        // Turns a 1-based page into an offset, for example page 2 of size 2 becomes offset 2 with
        // limit 2.
        return queryListByIndex(condition, (pageIndex - 1) * pageSize, pageSize);
    }

    public <T> List<T> queryListByIndex(FeadConditionDo condition, int offset, int limit) {
        return createQuery("select e", condition).setFirstResult(offset).setMaxResults(limit).list();
    }

    public long getCount(FeadConditionDo condition) {
        // count(e) yields a Long, which is unboxed for the return value.
        return (Long) createQuery("select count(e)", condition).uniqueResult();
    }

    /*----------草稿日志----------*/

    /**
     * 某条数据的草稿日志，没有时为 null
     */
    public FeadLogDdo queryDraftLog(String tableName, long primaryValue) {
        // Filters only on table and primary key, with no category. It expects at most one log
        // entry per row.
        return querySingle(new FeadConditionDo(FeadLogDdo.class)
                .addAnd(Comparator.EQ, "tableName", tableName)
                .addAnd(Comparator.EQ, "primaryValue", primaryValue));
    }

    // curdType is compared by ordinal because the column stores the enum's position.
    public List<FeadLogDdo> queryDraftLog(int categoryType, long categoryValue, String tableName, CurdType curdType) {
        return queryList(categoryCondition(FeadLogDdo.class, categoryType, categoryValue, tableName)
                .addAnd(Comparator.EQ, "curdType", curdType.ordinal()));
    }

    /**
     * 分页查询草稿日志，数据为 FeadLogDdo
     */
    public FeadPageDo queryDraftLog(int categoryType, long categoryValue, String tableName, int pageIndex, int pageSize) {
        FeadConditionDo condition = categoryCondition(FeadLogDdo.class, categoryType, categoryValue, tableName);
        // The same condition object serves both the page query and the count. The record count is
        // therefore the full total, not the page size.
        return new FeadPageDo<>(queryListByPage(condition, pageIndex, pageSize), pageIndex, pageSize,
                getCount(condition));
    }

    /**
     * @param tableName 为 null 时查询所有表
     * @param version   为 0 时查询所有版本
     */
    public List<FeadLogDdo> queryDraftLog(int categoryType, long categoryValue, String tableName, long version) {
        FeadConditionDo condition = categoryCondition(FeadLogDdo.class, categoryType, categoryValue, tableName);
        if (version != 0L) {
            condition.addAnd(Comparator.EQ, "version", version);
        }
        return queryList(condition);
    }

    // Filters on no category value, so it spans every value under this category type.
    public List<FeadLogDdo> queryDraftLogByTable(int categoryType, String tableName) {
        return queryList(new FeadConditionDo(FeadLogDdo.class)
                .addAnd(Comparator.EQ, "categoryType", categoryType)
                .addAnd(Comparator.EQ, "tableName", tableName));
    }

    /**
     * @param tableName 为 null 时统计所有表
     */
    public long countDraftLog(int categoryType, long categoryValue, String tableName) {
        return getCount(categoryCondition(FeadLogDdo.class, categoryType, categoryValue, tableName));
    }

    public void updateDraftLog(FeadLogDdo feadLogDdo) {
        update(feadLogDdo);
    }

    public void deleteDraftLog(FeadLogDdo feadLogDdo) {
        delete(feadLogDdo);
    }

    /**
     * @param tableName 为 null 时清空所有表
     */
    public void clearDraftLog(int categoryType, long categoryValue, String tableName) {
        // Loads the entries and deletes them one by one through the session, rather than with a
        // bulk HQL delete.
        List<FeadLogDdo> feadLogDdos = queryList(categoryCondition(FeadLogDdo.class, categoryType, categoryValue,
                tableName));
        delete(feadLogDdos);
    }

    /**
     * 清空分类下除 excludeTables 外所有表的草稿日志
     */
    public void clearDraftLogWithExclude(int categoryType, long categoryValue, List<String> excludeTables) {
        // Passing a null table name loads every table in the category. The listed tables are then
        // removed in memory, so excludeTables must not be null.
        List<FeadLogDdo> feadLogDdos = queryList(categoryCondition(FeadLogDdo.class, categoryType, categoryValue,
                null));
        feadLogDdos.removeIf(feadLogDdo -> excludeTables.contains(feadLogDdo.getTableName()));
        delete(feadLogDdos);
    }

    /*----------发布历史----------*/

    public void updateHistoryData(List<FeadHistoryDdo> feadHistoryDdos) {
        feadHistoryDdos.forEach(this::update);
    }

    /**
     * @param tableName 为 null 时查询所有表
     */
    public List<FeadHistoryDdo> queryHistoryData(int categoryType, long categoryValue, long version, String tableName) {
        return queryList(categoryCondition(FeadHistoryDdo.class, categoryType, categoryValue, tableName)
                .addAnd(Comparator.EQ, "version", version));
    }

    private FeadConditionDo categoryCondition(Class<?> classType, int categoryType, long categoryValue,
                                              String tableName) {
        // Category type and value are always required. The table filter is added only when a name
        // is given.
        FeadConditionDo condition = new FeadConditionDo(classType)
                .addAnd(Comparator.EQ, "categoryType", categoryType)
                .addAnd(Comparator.EQ, "categoryValue", categoryValue);
        if (tableName != null) {
            condition.addAnd(Comparator.EQ, "tableName", tableName);
        }
        return condition;
    }

    private <T> List<T> queryList(FeadConditionDo condition) {
        return createQuery("select e", condition).list();
    }

    // from <实体> e where e.<属性> <运算符> :p0 and ...
    private Query createQuery(String select, FeadConditionDo condition) {
        // Property names and operators are spliced into the text, and only values are bound. For
        // example, the queryDraftLog(tableName, primaryValue) condition becomes "select e from
        // com.common.draft.model.ddo.FeadLogDdo e where e.tableName = :p0 and e.primaryValue =
        // :p1".
        StringBuilder hql = new StringBuilder(select).append(" from ")
                .append(condition.getClassType().getName()).append(" e");
        List<FeadConditionDo.Condition> conditions = condition.getConditions();
        for (int i = 0; i < conditions.size(); i++) {
            FeadConditionDo.Condition item = conditions.get(i);
            hql.append(i == 0 ? " where e." : " and e.").append(item.field()).append(' ')
                    .append(item.comparator().getOperator()).append(" :p").append(i);
        }

        Query query = getSession().createQuery(hql.toString());
        for (int i = 0; i < conditions.size(); i++) {
            // Binds with the same index i used for the placeholders, so parameter pN always
            // receives condition N's value.
            query.setParameter("p" + i, conditions.get(i).value());
        }
        return query;
    }
}
