/*
 * Wraps a DAO for entities and, for entities whose type maps to DRAFT_BUSINESS, keeps a draft-log
 * row per edited record, keyed by mapped table name and primary key. Each log row holds a pending
 * ADD, UPDATE or DELETE and an edit version. While the cache setting is on, updates and deletes
 * first settle that log and then write the entity. When a changed row names a master record, the
 * master's own log is bumped as well. Queries fill each entity's publishStatus field from whether
 * a log row exists. releaseSuccess copies a category's log rows into history under the category
 * version and clears them, while clearEditRecord clears them without archiving.
 */
package com.common.draft;

import com.common.draft.config.FeadBeanConfig;
import com.common.draft.dao.FeadDao;
import com.common.draft.model.Comparator;
import com.common.draft.model.CurdType;
import com.common.draft.model.DataType;
import com.common.draft.model.FeadCategory;
import com.common.draft.model.FeadConditionDo;
import com.common.draft.model.FeadPageDo;
import com.common.draft.model.FeadPrimaryValue;
import com.common.draft.model.FeadRecordDo;
import com.common.draft.model.MasterData;
import com.common.draft.model.ddo.FeadHistoryDdo;
import com.common.draft.model.ddo.FeadLogDdo;
import com.common.draft.utils.FeadUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

//TODO TOCHECK crud 事务

@SuppressWarnings({"unchecked"})
/**
 * 1. 编辑态 。 构造FeadCategory。 2。过程态。 clearEditRecord 3. 发布成功。 releaseSuccess
 */
public final class FeadDataImpl implements FeadData {
    private static final Logger logger = LogManager.getLogger(FeadDataImpl.class);

    // Reads and writes entities, draft-log rows and history rows; every persistence step in this
    // class goes through it.
    @Autowired
    private FeadDao mFeadDao;

    // Resolves an entity class to its table name, primary-key field name, data type and category
    // type; the table name is what ties a log row to its entity's table.
    @Autowired
    private FeadTableManager mTableManager;
    // Only getUseCache is read here; when it is false, update and delete write the entity with no
    // draft-log bookkeeping.
    @Autowired
    FeadBeanConfig config;

    @Override
    public SessionFactory getSessionFactory() {
        return mFeadDao.getSessionFactory();
    }

    @Override
    public Session getSession() {
        // rollbackData uses this session directly for merge and save, bypassing the DAO.
        return mFeadDao.getSession();
    }

    /**
     * update数据
     *
     * @param draftData
     */
    @Override
    public void update(FeadBase draftData) {
        // Passes true so the master record's log is bumped right after this single row is written.
        updateData(draftData, true);
    }

    // Applied to master records after a child changes: an existing log row gets its version
    // raised, otherwise a new UPDATE row is written. Unlike updateData, an existing DELETE row is
    // not checked here; only its version changes.
    private void updateDraftLogByEditData(FeadBase draftData) {
        if (draftData == null) {
            logger.error("update draftLog param null. no draftData");
            return;
        }

        if (draftData.dataType() != DataType.DRAFT_BUSINESS) {
            return;
        }

        // A null result means the key is null or 0, so the row has never been saved and has
        // nothing to log.
        Long primaryValue = getPrimaryValue(draftData);
        if (primaryValue == null) {
            return;
        }

        String tableName = mTableManager.getMappingTableName(draftData.getClass());
        FeadLogDdo draftLogDdo = mFeadDao.queryDraftLog(tableName, primaryValue);
        if (draftLogDdo != null) {
            // The version counts edits since the log row was created; genDraftLog starts it at 0,
            // so a row edited twice after logging shows version 2.
            draftLogDdo.setVersion(draftLogDdo.getVersion() + 1);
            mFeadDao.updateDraftLog(draftLogDdo);
        } else {
            FeadLogDdo feadLogDdo = genDraftLog(draftData.categoryType(), draftData.categoryValue(),
                    tableName, CurdType.UPDATE, primaryValue);
            mFeadDao.updateDraftLog(feadLogDdo);
        }

    }

    // The flag decides whether the master log is bumped here; batch callers pass false and bump
    // each master once themselves after the loop.
    private void updateData(FeadBase draftData, boolean needUpdateMasterDraftLog) {
        if (draftData == null) {
            logger.error("update draftData param is null");
            throw new IllegalArgumentException("update draftData param is null");
        }

        // Bookkeeping applies only with the cache setting on and a DRAFT_BUSINESS row; everything
        // else falls through to a plain DAO update.
        if (config.getUseCache() == true && draftData.dataType() == DataType.DRAFT_BUSINESS) {
            String tableName = mTableManager.getMappingTableName(draftData.getClass());
            Long primaryValue = getPrimaryValue(draftData);
            // A non-null key means the row already exists, so its log is settled before the entity
            // is written.
            if (primaryValue != null) {
                // add时， id 为null
                FeadLogDdo draftLogDdo = mFeadDao.queryDraftLog(tableName, primaryValue);
                if (draftLogDdo != null) {
                    // A row already pending deletion cannot be edited; the exception is thrown
                    // before the DAO write, so neither the log nor the entity changes.
                    if (draftLogDdo.getCurdType() == CurdType.DELETE.ordinal()) {
                        throw new FeadException("[FeadData->update] draft log curd type error");
                    }

                    draftLogDdo.setVersion(draftLogDdo.getVersion() + 1);
                    mFeadDao.updateDraftLog(draftLogDdo);
                } else {// just add
                    // No log row means the record had no pending change, so it is recorded as an
                    // UPDATE starting at version 0.
                    FeadLogDdo feadLogDdo = genDraftLog(draftData.categoryType(),
                            draftData.categoryValue(),
                            tableName, CurdType.UPDATE, primaryValue);
                    mFeadDao.updateDraftLog(feadLogDdo);
                }

                mFeadDao.update(draftData);
            } else {// has small problem. if update exception . curttype data add to draftLog. use try{}catch(){} rollback
                // The entity must be saved first so the DAO assigns a key; the key is then read
                // back for the ADD log row.
                mFeadDao.update(draftData); // add or update
                primaryValue = getPrimaryValue(draftData);
                // If the save assigned no key, this throws after the entity has already been
                // written, leaving it with no log row.
                if (primaryValue == null) {
                    throw new FeadException("[FeadData->update] draft log read primaryValue error");
                }

                // A categoryValue of 0 falls back to the new row's own key: a row saved with
                // categoryValue 0 and given key 57 is logged under category value 57.
                long categoryValue = draftData.categoryValue() == 0 ? primaryValue : draftData.categoryValue();

                mFeadDao.updateDraftLog(genDraftLog(draftData.categoryType(), categoryValue,
                        tableName, CurdType.ADD, primaryValue));
            }

            // Runs after the row's own log and entity write, so the master's reload via queryById
            // reads the stored state.
            if (needUpdateMasterDraftLog == true) {
                updateMasterDraftLogByCurrent(draftData);
            }
        } else {
            mFeadDao.update(draftData);
        }
    }

    // Reloads the master from the database by id; a missing master, a null master class or an id
    // of 0 or less ends here with no effect.
    private void updateMasterDraftLogByCurrent(FeadBase draftData) {
        MasterData masterData = draftData.getMasterData();
        if (masterData == null || masterData.getMasterClass() == null || masterData.getMasterId() <= 0L) {
            return;
        }

        FeadBase dbMasterData = queryById(masterData.getMasterId(), masterData.getMasterClass());
        if (dbMasterData != null) {
            updateDraftLogByEditData(dbMasterData);
        }
    }

    /**
     * update list
     *
     * @param draftDataList
     */
    @Override
    public <T extends FeadBase> void update(Iterable<T> draftDataList) {
        // A null list throws; an empty list writes nothing and bumps no masters.
        if (draftDataList == null) {
            logger.error("update draftData param is null");
            throw new IllegalArgumentException("update FeadData param is null");
        }
        // masterKeyList removes duplicate masters and dbMasterList holds the reloaded ones, so
        // three children of one master raise its version by 1 rather than 3.
        List<String> masterKeyList = new ArrayList<>();
        List<FeadBase> dbMasterList = new ArrayList<>();
        for (FeadBase draftData : draftDataList) {
            updateData(draftData, false);
            checkUpdateMaster(draftData, masterKeyList, dbMasterList);
        }

        // Masters are bumped only after every row in the list has been written.
        if (CollectionUtils.isEmpty(dbMasterList) == false) {
            dbMasterList.forEach(e -> {
                updateDraftLogByEditData(e);
            });
        }
    }

    /**
     * @param flag
     * @param draftData
     */
    @Override
    public void update(String flag, FeadBase draftData) {
        // The flag is ignored; this is the same as update(draftData).
        update(draftData);
    }

    /**
     * @param flag
     * @param draftDatas
     * @param <T>
     */
    @Override
    public <T extends FeadBase> void update(String flag, Iterable<T> draftDatas) {
        // The flag is ignored; this is the same as update(draftDataList).
        update(draftDatas);
    }

    // Builds an unsaved log row at version 0. The CurdType is stored as its enum ordinal, so all
    // comparisons here use ordinal(), and reordering the CurdType constants would change how
    // stored rows are read.
    private FeadLogDdo genDraftLog(int categoryType, long categoryValue, String tableName, CurdType curdType, long primaryValue) {
        FeadLogDdo draftLogDdo = new FeadLogDdo();
        draftLogDdo.setVersion(0);
        draftLogDdo.setCategoryType(categoryType);

        draftLogDdo.setCategoryValue(categoryValue);
        draftLogDdo.setTableName(tableName);
        draftLogDdo.setCurdType(curdType.ordinal());
        draftLogDdo.setPrimaryValue(primaryValue);

        return draftLogDdo;
    }

    /**
     * delete数据
     *
     * @param draftData
     */
    @Override
    public void delete(FeadBase draftData) {
        // Passes true so the master log is bumped right after this single delete.
        deleteData(draftData, true);
    }

    // Settles the log before the entity is removed; the master log is bumped afterwards, in the
    // same order updateData uses.
    private void deleteData(FeadBase draftData, boolean needUpdateMasterDraftLog) {
        if (draftData == null) {
            logger.error("[DraftData->delete]delete draftData param is null");
            throw new IllegalArgumentException("delete draftData param is null");
        }

        if (config.getUseCache() == true && draftData.dataType() == DataType.DRAFT_BUSINESS) {
            // An entity whose key is 0 or null has no log entry to settle.
            Long primaryValue = getPrimaryValue(draftData);
            if (primaryValue != null) {
                deleteDraftLog(draftData.categoryType(), draftData.categoryValue(), draftData.getClass(), primaryValue);
            }
        }

        // The entity delete runs whether or not any bookkeeping took place.
        mFeadDao.delete(draftData);

        if (needUpdateMasterDraftLog == true) {
            updateMasterDraftLogByCurrent(draftData);
        }
    }

    /**
     * delete数据
     *
     * @param classType
     * @param id
     */
    @Override
    public void deleteById(Class classType, long id) {
        // Loads the row by its mapped primary key first, because delete needs the full entity to
        // read its category and master data; a missing id returns quietly.
        checkClassType(classType);
        String primaryKey = mTableManager.getMappingPrimaryKey(classType);
        FeadConditionDo draftConditionDo = new FeadConditionDo(classType);
        draftConditionDo.addAnd(Comparator.EQ, primaryKey, id);
        FeadBase data = mFeadDao.querySingle(draftConditionDo);
        if (data == null) return;
        delete(data);
    }

    /**
     * @param classType
     * @param ids
     */
    @Override
    public void deleteAll(Class classType, List<Long> ids) {
        // A null or empty id list throws instead of returning.
        if (CollectionUtils.isEmpty(ids)) {
            logger.error("[DraftData->delete]delete draftData param is null");
            throw new IllegalArgumentException("delete draftData param is null");
        }
        checkClassType(classType);

        String primaryKey = mTableManager.getMappingPrimaryKey(classType);

        List<String> masterKeyList = new ArrayList<>();
        List<FeadBase> dbMasterList = new ArrayList<>();
        // Each id is looked up with its own query; ids with no row are skipped without error.
        for (Long id : ids) {
            FeadConditionDo draftConditionDo = new FeadConditionDo(classType);
            draftConditionDo.addAnd(Comparator.EQ, primaryKey, id);
            FeadBase draftData = mFeadDao.querySingle(draftConditionDo);

            if (draftData == null) {
                continue;
            }

            // false here, because masters are collected by checkUpdateMaster and bumped once after
            // the loop.
            deleteData(draftData, false);
            checkUpdateMaster(draftData, masterKeyList, dbMasterList);
        }

        if (CollectionUtils.isEmpty(dbMasterList) == false) {
            dbMasterList.forEach(e -> {
                updateDraftLogByEditData(e);
            });
        }
    }

    //    master属性记录在删除时
    private void checkUpdateMaster(FeadBase draftData, List<String> masterKeyList, List<FeadBase> dbMasterList) {
        // Adds a master at most once per batch, keyed by the master class's simple name and id:
        // class A with id 12 gives "A#12". Masters with no class or an id of 0 or less are
        // ignored.
        MasterData masterData = draftData.getMasterData();
        if (masterData == null || masterData.getMasterClass() == null || masterData.getMasterId() <= 0L) {
            return;
        }

        // 隐患 id 有可能重复 matserClass不产生重复
        String masterKey = masterData.getMasterClass().getSimpleName() + "#" + masterData.getMasterId();
        if (masterKeyList.contains(masterKey)) {
            return;
        }
        // The key is recorded before the lookup, so a master missing from the database is not
        // queried again for later rows.
        masterKeyList.add(masterKey);

        FeadBase dbMasterData = queryById(masterData.getMasterId(), masterData.getMasterClass());

        if (dbMasterData != null) {
            dbMasterList.add(dbMasterData);
        }
    }

    /**
     * @param datas
     * @param <T>
     */
    @Override
    public <T> void deleteAll(Iterable<T> datas) {
        // Each element is cast to FeadBase, so a non-FeadBase element throws ClassCastException;
        // rows before it are already deleted.
        if (datas == null) {
            logger.error("[DraftData->delete]delete draftData param is null");
            throw new IllegalArgumentException("delete draftData param is null");
        }

        List<String> masterKeyList = new ArrayList<>();
        List<FeadBase> dbMasterList = new ArrayList<>();
        for (T data : datas) {
            FeadBase draftData = (FeadBase) data;

            deleteData(draftData, false);
            checkUpdateMaster(draftData, masterKeyList, dbMasterList);
        }

        if (CollectionUtils.isEmpty(dbMasterList) == false) {
            dbMasterList.forEach(e -> {
                updateDraftLogByEditData(e);
            });
        }
    }

    // The flag and category arguments are ignored.
    @Override
    public void deleteById(String flag, int categoryType, long categoryValue,
                           Class classType, long id) {
        deleteById(classType, id);
    }

    // The flag and category arguments are ignored.
    @Override
    public void deleteAll(String flag, int categoryType, long categoryValue,
                          Class classType, List<Long> ids) {
        deleteAll(classType, ids);
    }

    /**
     * 删除数据
     *
     * @param draftConditionDo
     */
    @Override
    public void delete(int categoryType, long categoryValue, FeadConditionDo draftConditionDo) {
        // The category arguments are ignored. Rows come from query, which reads page 1 with page
        // size 9999 and fills publishStatus, and are then deleted through deleteAll.
        checkCondition(draftConditionDo);

        List<FeadBase> draftBases = query(draftConditionDo);
        if (CollectionUtils.isEmpty(draftBases)) {
            return;
        }

        deleteAll(draftBases);
    }


    /**
     * 删除数据
     *
     * @param flag
     * @param classType
     * @param id
     */
    @Override
    public void deleteById(String flag, Class classType, long id) {
        // The flag is ignored.
        deleteById(classType, id);
    }

    /**
     * 删除数据
     *
     * @param flag
     * @param classType
     * @param ids
     */
    @Override
    public void deleteAll(String flag, Class classType, List<Long> ids) {
        // The flag is ignored.
        deleteAll(classType, ids);
    }

    /**
     * @param draftConditionDo
     */
    @Override
    public void delete(FeadConditionDo draftConditionDo) {
        // Unlike the category overload, this reads rows through the index-based queryBase, which
        // also passes 9999 as a bound.
        checkCondition(draftConditionDo);
        checkClassType(draftConditionDo.getClassType());
        List<FeadBase> draftBases = queryBase(draftConditionDo);
        if (CollectionUtils.isEmpty(draftBases)) {
            return;
        }

        deleteAll(draftBases);
    }

    /**
     * @param flag
     * @param draftData
     */
    @Override
    public void delete(String flag, FeadBase draftData) {
        // The flag is ignored apart from this null check, which delete would also perform.
        if (draftData == null) {
            logger.error("[DraftData->delete] delete draftData param is null");
            throw new IllegalArgumentException("delete draftData param is null");
        }
        delete(draftData);
    }

    /**
     * @param flag
     * @param datas
     * @param <T>
     */
    @Override
    public <T> void deleteAll(String flag, Iterable<T> datas) {

        if (datas == null) {
            logger.error("[DraftData->delete]delete draftData param is null");
            throw new IllegalArgumentException("delete draftData param is null");
        }
        deleteAll(datas);
    }

    // An ADD row is removed outright, so a row added and deleted within one draft leaves no trace.
    // An UPDATE row becomes DELETE and keeps its version. An existing DELETE row is left
    // unchanged, and a missing row gets a new DELETE entry at version 0.
    private void deleteDraftLog(int categoryType, long categoryValue, Class zClass, long id) {
        String tableName = mTableManager.getMappingTableName(zClass);

        FeadLogDdo draftLogDdo = mFeadDao.queryDraftLog(tableName, id);
        if (draftLogDdo != null) {
            if (draftLogDdo.getCurdType() == CurdType.ADD.ordinal()) {
                mFeadDao.deleteDraftLog(draftLogDdo);
            } else if (draftLogDdo.getCurdType() == CurdType.UPDATE.ordinal()) {
                draftLogDdo.setCurdType(CurdType.DELETE.ordinal());
                mFeadDao.updateDraftLog(draftLogDdo);
            }
        } else {
            mFeadDao.updateDraftLog(genDraftLog(categoryType, categoryValue, tableName, CurdType.DELETE, id));
        }
    }

    /**
     * 查询所有数据
     *
     * @param draftConditionDo
     * @param <T>
     * @return
     */
    @Override
    public <T> List<T> query(FeadConditionDo draftConditionDo) {
        // queryBase takes pageSize before pageIndex, so this requests page 1 with 9999 rows per
        // page.
        FeadPageDo<T> draftPageDo = queryBase(draftConditionDo, 9999, 1);
        return draftPageDo.getData();
    }

    /**
     * 查询分页数据
     */
    @Override
    public <T> FeadPageDo<T> query(FeadConditionDo draftConditionDo, int pageIndex,
                                   int pageSize) {
        // The public signature is (pageIndex, pageSize) while queryBase takes (pageSize,
        // pageIndex); the swapped order here matches the two.
        return queryBase(draftConditionDo, pageSize, pageIndex);
    }

    /**
     * 返回单个数据
     *
     * @param feadConditionDo
     * @param <T>
     * @return
     */
    @Override
    public <T> T querySingle(FeadConditionDo feadConditionDo) {

        // Only the condition is null-checked; unlike queryBase, the class type is not checked
        // here.
        checkCondition(feadConditionDo);

        Class<?> classType = feadConditionDo.getClassType();
        String tableName = mTableManager.getMappingTableName(classType);

        Object data = mFeadDao.querySingle(feadConditionDo);

        if (data == null) {
            return null;
        }
        // The single-row path runs one log lookup per call, while the list path runs one lookup
        // for the whole list.
        setPublishStatus(data, tableName);

        return (T) data;
    }

    /**
     * 通过主键查找
     *
     * @param id
     * @param zClass
     * @param <T>
     * @return
     */
    @Override
    public <T> T queryById(long id, Class zClass) {
        // Both queryById overloads behave the same; the flag is ignored.
        checkClassType(zClass);
        return queryByIdBase(id, zClass);
    }

    /**
     * @param id
     * @param zClass
     * @param flag
     * @param <T>
     * @return
     */
    @Override
    public <T> T queryById(long id, Class zClass, String flag) {
        checkClassType(zClass);
        return queryByIdBase(id, zClass);
    }

    // Builds an EQ condition on the mapped primary key and fills publishStatus on the result, as
    // querySingle does.
    private <T> T queryByIdBase(long id, Class zClass) {
        String primaryKey = mTableManager.getMappingPrimaryKey(zClass);
        String tableName = mTableManager.getMappingTableName(zClass);

        FeadConditionDo feadConditionDo = new FeadConditionDo(zClass);
        feadConditionDo.addAnd(Comparator.EQ, primaryKey, id);

        Object data = mFeadDao.querySingle(feadConditionDo);

        if (data == null) {
            return null;
        }
        setPublishStatus(data, tableName);

        return (T) data;
    }

    /**
     * @param feadConditionDo
     * @return
     */
    @Override
    public long count(FeadConditionDo feadConditionDo) {
        // The condition is passed to the DAO with no null check.
        return mFeadDao.getCount(feadConditionDo);
    }

    // Runs two DAO calls with the same condition: one for the page and one for the total row
    // count, which is carried in the returned FeadPageDo.
    public <T> FeadPageDo<T> queryBase(FeadConditionDo feadConditionDo, int pageSize,
                                       int pageIndex) {

        checkCondition(feadConditionDo);
        Class<?> classType = feadConditionDo.getClassType();
        checkClassType(classType);

        String tableName = mTableManager.getMappingTableName(classType);

        // The DAO takes pageIndex before pageSize, the reverse of this method's parameters.
        List<?> dataList = mFeadDao.queryListByPage(feadConditionDo, pageIndex, pageSize);
        long recordCount = mFeadDao.getCount(feadConditionDo);

        DataType dataType = mTableManager.getClassDataType(classType);
        Integer categoryType = mTableManager.getCategoryType(classType);
        // publishStatus is set only when the class is mapped as DRAFT_BUSINESS and has a category
        // type; otherwise rows are returned as loaded.
        if (dataType != null && dataType == DataType.DRAFT_BUSINESS && categoryType != null) {
            setPublishStatus(categoryType, tableName, dataList);
        }

        return new FeadPageDo<>(dataList, pageIndex, pageSize, recordCount);
    }

    public <T> List<T> queryBase(FeadConditionDo draftConditionDo) {

        checkCondition(draftConditionDo);
        Class<?> classType = draftConditionDo.getClassType();
        checkClassType(classType);

        String tableName = mTableManager.getMappingTableName(classType);

        // Reads by index bounds 0 and 9999 and does not count rows, so no total is produced.
        List<?> dataList = mFeadDao.queryListByIndex(draftConditionDo,
                0,
                9999);

        DataType dataType = mTableManager.getClassDataType(classType);
        Integer categoryType = mTableManager.getCategoryType(classType);
        if (dataType != null && dataType == DataType.DRAFT_BUSINESS && categoryType != null) {
            setPublishStatus(categoryType, tableName, dataList);
        }

        return (List<T>) dataList;
    }

    /**
     * 获取db中 待审批 add状态 数据
     *
     * @param classType
     * @param feadCategory
     * @param <T>
     * @return
     */
    @Override
    public <T> List<T> queryAdd(Class classType, FeadCategory feadCategory) {
        // Returns full entities whose log rows for this category are ADD.
        return queryDraftBase(classType, feadCategory, CurdType.ADD);
    }

    /**
     * 获取db中 待审批 update状态 数据
     *
     * @param classType
     * @param feadCategory
     * @param <T>
     * @return
     */
    @Override
    public <T> List<T> queryUpdate(Class classType, FeadCategory feadCategory) {
        // Returns full entities whose log rows for this category are UPDATE.
        return queryDraftBase(classType, feadCategory, CurdType.UPDATE);
    }


    /**
     * 获取db中 待审批 delete状态 数据id集合
     *
     * @param classType
     * @param feadCategory
     * @return
     */
    @Override
    public List<Long> queryDelete(Class classType, FeadCategory feadCategory) {
        // Returns keys only; a DELETE-logged row has already been removed from its table by
        // deleteData, so there is no entity to load.
        return queryDraftBaseIds(classType, feadCategory, CurdType.DELETE);
    }

    /**
     * 获取db中 待审批 add状态 数据id集合
     *
     * @param classType
     * @param feadCategory
     * @return
     */
    @Override
    public List<Long> queryAddIds(Class classType, FeadCategory feadCategory) {
        return queryDraftBaseIds(classType, feadCategory, CurdType.ADD);
    }


    /**
     * 获取db中 待审批 update状态 数据id集合
     *
     * @param classType
     * @param feadCategory
     * @return
     */
    @Override
    public List<Long> queryUpdateIds(Class classType, FeadCategory feadCategory) {
        return queryDraftBaseIds(classType, feadCategory, CurdType.UPDATE);
    }

    // Reads a page of raw log rows for the category and table, then replaces the page data with
    // key/operation pairs in place, keeping the DAO's paging values.
    @Override
    public FeadPageDo queryModifyIds(Class classType, FeadCategory feadCategory, int pageId, int pageSize) {
        String tableName = mTableManager.getMappingTableName(classType);

        DataType dataType = mTableManager.getClassDataType(classType);
        // Throws IllegalArgumentException unless the class is mapped as DRAFT_BUSINESS.
        checkDataType(dataType, DataType.DRAFT_BUSINESS, true);
        FeadPageDo feadPageDo = mFeadDao.queryDraftLog(feadCategory.getType(), feadCategory.getValue(), tableName, pageId, pageSize);
        List<FeadPrimaryValue> feadPrimaryValues = new ArrayList<>();
        //fix  Java: 不兼容的类型: java.lang.Object无法转换为java.util.List<com.common.draft.model.FeadPrimaryValue>
        feadPageDo.getData().forEach(feadLogDdo -> {
            FeadLogDdo feadLogDdo2 = (FeadLogDdo) feadLogDdo;

            // The (int) cast keeps the low 32 bits of the key, so 2147483648 becomes -2147483648.
            // The second value is the stored CurdType ordinal.
            feadPrimaryValues.add(new FeadPrimaryValue((int) feadLogDdo2.getPrimaryValue(), feadLogDdo2.getCurdType()));
        });

        feadPageDo.setData(feadPrimaryValues);
        return feadPageDo;
    }

    /**
     * 获取db中 待审批 数据id及操作类型集合
     *
     * @param classType
     * @param feadCategory
     * @return
     */
    @Override
    public List<FeadPrimaryValue> queryModifyIds(Class classType, FeadCategory feadCategory) {
        // Same conversion as the paged overload, over page 1 with size 9999.
        String tableName = mTableManager.getMappingTableName(classType);

        DataType dataType = mTableManager.getClassDataType(classType);
        checkDataType(dataType, DataType.DRAFT_BUSINESS, true);
        FeadPageDo feadPageDo = mFeadDao.queryDraftLog(feadCategory.getType(),
                feadCategory.getValue(), tableName, 1, 9999);
        List<FeadPrimaryValue> feadPrimaryValues = new ArrayList<>();

        //fix  Java: 不兼容的类型: java.lang.Object无法转换为java.util.List<com.common.draft.model.FeadPrimaryValue>
        feadPageDo.getData().forEach(feadLogDdo -> {
            FeadLogDdo feadLogDdo2 = (FeadLogDdo) feadLogDdo;

            feadPrimaryValues.add(new FeadPrimaryValue((int) feadLogDdo2.getPrimaryValue(), feadLogDdo2.getCurdType()));
        });


        return feadPrimaryValues;
    }

    // Loads history rows for the category type, value and version; callers pass a null table name
    // to request every table, as feadRecord(category) does.
    private List<FeadRecordDo> queryRecordBase(FeadCategory feadCategory, String tableName) {
        List<FeadRecordDo> feadRecordDos = new ArrayList<FeadRecordDo>();
        List<FeadHistoryDdo> feadHistoryDdos = mFeadDao.queryHistoryData(feadCategory.getType(),
                feadCategory.getValue()
                , feadCategory.getVersion(), tableName);

        if (FeadUtil.isEmpty(feadHistoryDdos) == false) {
            feadHistoryDdos.forEach(feadHistoryDdo -> {
                feadRecordDos.add(convertLog2Record(feadHistoryDdo, null));
            });
        }
        return feadRecordDos;
    }

    // When no class is given, it is looked up from the history row's table name, so each record
    // carries the entity class its key belongs to.
    private FeadRecordDo convertLog2Record(FeadHistoryDdo feadHistoryDdo, Class zClass) {
        FeadRecordDo feadRecordDo = new FeadRecordDo();

        feadRecordDo.setCategoryType(feadHistoryDdo.getCategoryType());
        feadRecordDo.setCategoryValue(feadHistoryDdo.getCategoryValue());
        feadRecordDo.setCurdType(feadHistoryDdo.getCurdType());
        feadRecordDo.setPrimaryValue(feadHistoryDdo.getPrimaryValue());

        if (zClass == null) {
            zClass = mTableManager.getMappingClass(feadHistoryDdo.getTableName());
        }
        feadRecordDo.setZClass(zClass);

        feadRecordDo.setVersion(feadHistoryDdo.getVersion());

        return feadRecordDo;
    }

    // Collects the keys logged with the given operation, narrows each to int, and loads the
    // entities with one IN query through query, so publishStatus is filled and the 9999 page bound
    // applies.
    private <T> List<T> queryDraftBase(Class classType, FeadCategory feadCategory, CurdType curdType) {
        String tableName = mTableManager.getMappingTableName(classType);
        String primaryKey = mTableManager.getMappingPrimaryKey(classType);

        DataType dataType = mTableManager.getClassDataType(classType);
        checkDataType(dataType, DataType.DRAFT_BUSINESS, true);

        List<FeadLogDdo> feadLogDdos = mFeadDao.queryDraftLog(feadCategory.getType(), feadCategory.getValue(),
                tableName, curdType);
        List<Integer> primaryValues = new ArrayList<Integer>();

        feadLogDdos.forEach(feadLogDdo -> {
            primaryValues.add((int) feadLogDdo.getPrimaryValue());
        });

        // With no logged keys, an empty list is returned before any IN condition is built.
        if (primaryValues.isEmpty()) {
            return new ArrayList<T>();
        }

        FeadConditionDo feadConditionDo = new FeadConditionDo(classType);
        feadConditionDo.addAnd(Comparator.IN, primaryKey, primaryValues);

        return query(feadConditionDo);
    }


    // Like queryDraftBase but returns the Long keys unnarrowed and loads no entities.
    private List<Long> queryDraftBaseIds(Class classType, FeadCategory feadCategory, CurdType curdType) {
        String tableName = mTableManager.getMappingTableName(classType);

        DataType dataType = mTableManager.getClassDataType(classType);
        checkDataType(dataType, DataType.DRAFT_BUSINESS, true);

        List<FeadLogDdo> feadLogDdos = mFeadDao.queryDraftLog(feadCategory.getType(), feadCategory.getValue(),
                tableName, curdType);
        List<Long> primaryValues = new ArrayList<Long>();

        feadLogDdos.forEach(feadLogDdo -> {
            primaryValues.add(feadLogDdo.getPrimaryValue());
        });

        return primaryValues;
    }

    /**
     * 查询某类型key下数据编辑记录数量
     *
     * @param feadCategory
     * @param classType
     * @return 返回编辑记录总数
     */
    @Override
    public long feadRecordCount(FeadCategory feadCategory, Class classType) {
        String tableName = mTableManager.getMappingTableName(classType);
        // Counts log rows for the category within one table; the overload below passes null to
        // count across every table.
        return mFeadDao.countDraftLog(feadCategory.getType(), feadCategory.getValue(), tableName);
    }

    @Override
    public long feadRecordCount(FeadCategory feadCategory) {
        return mFeadDao.countDraftLog(feadCategory.getType(), feadCategory.getValue(), null);
    }


    // Maps each excluded class to its table name and clears the category's log rows outside those
    // tables; a null or empty exclude list clears all of them.
    @Override
    public void clearEditRecord(FeadCategory feadCategory, Class... excludeClass) {

        List<String> excludeTable = new ArrayList<>();

        if (excludeClass != null) {
            for (Class c : excludeClass) {
                String tableName = mTableManager.getMappingTableName(c);
                excludeTable.add(tableName);
            }
        }

        mFeadDao.clearDraftLogWithExclude(feadCategory.getType(), feadCategory.getValue(), excludeTable);
    }


    /**
     * 查看某个对象下单个编辑历史操作记录
     *
     * @param feadCategory
     * @param classType
     * @return 返回编辑记录集合
     */
    @Override
    public List<FeadRecordDo> feadRecord(FeadCategory feadCategory, Class classType) {

        // History is stored per version, so a version of 0 or less is rejected before any lookup.
        if (feadCategory == null || feadCategory.getVersion() <= 0L) {
            logger.error("[FeadData->feadRecord] feadRecord  feadCategory or version is null ");
            throw new IllegalArgumentException("feadRecord params is nul");
        }

        String tableName = mTableManager.getMappingTableName(classType);
        return queryRecordBase(feadCategory, tableName);
    }

    /**
     * 查看某类型key下全部编辑历史操作记录
     *
     * @param feadCategory
     * @return
     */
    @Override
    public List<FeadRecordDo> feadRecord(FeadCategory feadCategory) {
        if (feadCategory == null || feadCategory.getVersion() <= 0L) {
            logger.error("[FeadData->feadRecord] feadRecord  feadCategory or version is null ");
            throw new IllegalArgumentException("feadRecord params is nul");
        }

        return queryRecordBase(feadCategory, null);
    }


    /**
     * 生效之后需要把编辑记录抽离出来放到历史操作记录表
     *
     * @param feadCategory
     * @param classType
     */
    @Override
    public void releaseSuccess(FeadCategory feadCategory, Class classType) {

        // Copies each of the category's log rows for this table into a history row stamped with
        // the category version, then clears those log rows. Writing history before clearing keeps
        // the entries from being lost if the history write fails.
        String tableName = mTableManager.getMappingTableName(classType);

        List<FeadHistoryDdo> feadHistoryDdos = new ArrayList<>();

        List<FeadLogDdo> feadLogDdos = mFeadDao.queryDraftLog(feadCategory.getType(), feadCategory.getValue(),
                tableName, 0L);

        if (FeadUtil.isEmpty(feadLogDdos) == false) {
            feadLogDdos.forEach(feadLogDdo -> {
                feadHistoryDdos.add(new FeadHistoryDdo(feadLogDdo, feadCategory.getVersion()));
            });
        }

        // Called even when the list is empty.
        mFeadDao.updateHistoryData(feadHistoryDdos);
        //清空流程实例的当前的版本编辑记录表
        mFeadDao.clearDraftLog(feadCategory.getType(), feadCategory.getValue(), tableName);
    }

    @Override
    public void releaseSuccess(FeadCategory feadCategory) {

        // Same as the single-class overload but over every table, using a null table name.
        List<FeadHistoryDdo> feadHistoryDdos = new ArrayList<>();

        List<FeadLogDdo> feadLogDdos = mFeadDao.queryDraftLog(feadCategory.getType(), feadCategory.getValue(),
                null, 0L);

        if (FeadUtil.isEmpty(feadLogDdos) == false) {
            feadLogDdos.forEach(feadLogDdo -> {
                feadHistoryDdos.add(new FeadHistoryDdo(feadLogDdo, feadCategory.getVersion()));
            });
        }

        mFeadDao.updateHistoryData(feadHistoryDdos);
        //清空流程实例的当前的版本编辑记录表

        mFeadDao.clearDraftLog(feadCategory.getType(), feadCategory.getValue(), null);
    }


    /**
     * 回滚数据
     *
     * @param datas
     * @param curdType
     * @param <T>
     */
    @Override
    public <T> void rollbackData(List<T> datas, CurdType curdType) {
        // A null or empty list throws before any write.
        if (FeadUtil.isEmpty(datas)) {
            logger.error("[FeadData] rollbackData data is null ");
            throw new IllegalArgumentException("rollbackData is nul");
        }

        // UPDATE restores each row by key: it merges when the row still exists, otherwise saves it
        // again. Rollback writes go straight to the session and touch no draft-log rows.
        if (CurdType.UPDATE == curdType) {


            for (T val : datas) {
                //获取该类型主键
                Long primaryVal = getPrimaryValue(val);
                // A key of 0 or null reads as unsaved here, so it throws; rows before it in the
                // list are already written.
                if (primaryVal == null) {
                    throw new IllegalArgumentException("primary value is empty");
                }

                // intValue narrows the key before the lookup, in the same way queryDraftBase does.
                T exists = queryById(primaryVal.intValue(), val.getClass());
                if (exists != null) {
                    getSession().merge(val);
                } else {
                    getSession().save(val);
                }
            }

        } else if (CurdType.ADD == curdType) {

            for (T val : datas) {
                getSession().save(val);
            }

        } else if (CurdType.DELETE == curdType) {
            // DELETE hands the whole list to the DAO in one call; any other CurdType value,
            // including null, writes nothing.
            mFeadDao.delete(datas);
        }

    }

    // Sets publishStatus through reflection to 1 when the row has no log row and 0 when a change
    // is pending, so the entity class needs a field with that exact name.
    private void setPublishStatus(Object data, String tableName) {
        if (data == null) {
            return;
        }

        if (!(data instanceof FeadBase)) {
            return;
        }

        FeadBase dataBase = (FeadBase) data;
        if (dataBase.dataType() != DataType.DRAFT_BUSINESS) {
            return;
        }

        Long primaryValue = getPrimaryValue(data);
        if (primaryValue == null) {
            return;
        }

        FeadLogDdo feadLogDdo = mFeadDao.queryDraftLog(tableName, primaryValue);
        FeadUtil.setFieldValueByName("publishStatus",
                feadLogDdo == null ? 1 : 0, data);
    }

    // Loads every log row for the category type and table in one query and marks each row 0 if its
    // key is logged, else 1. Category value is not used here: with logged keys {3,5}, rows 3, 4
    // and 5 get 0, 1 and 0.
    private void setPublishStatus(int categoryType, String tableName, List<?> datas) {

        if (CollectionUtils.isEmpty(datas)) {
            return;
        }
        List<FeadLogDdo> feadLogDdos = mFeadDao.queryDraftLogByTable(categoryType, tableName);

        Set<Long> feadValues = new HashSet<>();

        feadLogDdos.forEach(feadLogDdo -> {
            feadValues.add(feadLogDdo.getPrimaryValue());
        });

        datas.forEach(data -> {
            // Returning from the lambda only skips this element, leaving it unmarked.
            if (!(data instanceof FeadBase)) {
                return;
            }

            Long primaryValue = getPrimaryValue(data);
            if (primaryValue != null) {
                FeadUtil.setFieldValueByName("publishStatus",
                        feadValues.contains(primaryValue) ? 0 : 1, data);
            }
        });
    }

    // Reads the mapped primary-key field by reflection; Integer 7 gives 7L. A null or zero key
    // gives null, which callers treat as an unsaved row.
    private Long getPrimaryValue(Object draftData) {
        String primaryKey = mTableManager.getMappingPrimaryKey(draftData.getClass());
        Object primaryValue = FeadUtil.getFieldValueByName(primaryKey, draftData);
        if (primaryValue == null) {
            return null;
        }

        if (primaryValue instanceof Integer) {
            Integer value = (Integer) primaryValue;
            if (value == 0) {
                return null;
            }
            return value.longValue();
        } else if (primaryValue instanceof Long) {
            Long value = (Long) primaryValue;
            if (value == 0) {
                return null;
            }
            return value;
        }

        // Any key type other than Integer or Long is rejected rather than converted.
        throw new FeadException("primaryKey Type Error table:" + draftData.getClass().getName());
    }

    private void checkCondition(FeadConditionDo draftConditionDo) {
        if (draftConditionDo == null) {
            logger.error("[FeaodData] DraftConditionDo is null");
            throw new IllegalArgumentException("DraftConditionDo is nul");
        }


    }

    private void checkClassType(Class zClass) {
        if (zClass == null) {
            logger.error("[FeaodData] ClassType empty");
            throw new IllegalArgumentException("ClassType empty");
        }
    }

    private void checkCategoryType(int categoryType) {
        if (categoryType == 0) {
            logger.error("[FeaodData] categoryType empty");
            throw new IllegalArgumentException("categoryType empty");
        }
    }

    private void checkCategoryValue(long categoryValue) {
        if (categoryValue == 0L) {
            logger.error("[FeaodData] categoryValue empty");
            throw new IllegalArgumentException("categoryValue empty");
        }
    }

    // needEqual true requires dataType to equal checkType, and false requires them to differ; a
    // null dataType throws in both cases.
    private void checkDataType(DataType dataType, DataType checkType, boolean needEqual) {
        if (dataType == null) {
            logger.error("[FeaodData] the class data type is null ");
            throw new IllegalArgumentException("the class data type is null");
        }

        boolean bOk = needEqual ? dataType == checkType :
                dataType != checkType;

        if (!bOk) {
            logger.error("[FeaodData]the data type not fit use other interface ");
            throw new IllegalArgumentException("the data type not fit use other interface");
        }
    }

}
