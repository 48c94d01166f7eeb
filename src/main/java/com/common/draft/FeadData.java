package com.common.draft;

import com.common.draft.model.CurdType;
import com.common.draft.model.FeadCategory;
import com.common.draft.model.FeadConditionDo;
import com.common.draft.model.FeadPageDo;
import com.common.draft.model.FeadPrimaryValue;
import com.common.draft.model.FeadRecordDo;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * 草稿数据存取器
 * 涵盖增删改查、修订、发布、回退等功能
 */
public interface FeadData {

    /*----------追加、修改、删除、查询----------*/

    //保存或更新
    void update(FeadBase bo);

    //批量保存或更新
    <T extends FeadBase> void update(Iterable<T> entities);

    //保存或更新
    @Deprecated
    void update(String key, FeadBase bo);

    //批量保存或更新
    @Deprecated
    <T extends FeadBase> void update(String key, Iterable<T> entities);

    //多条件查询
    <T> List<T> query(FeadConditionDo condition);

    //分页查询
    <T> FeadPageDo<T> query(FeadConditionDo condition, int curr, int size);

    //单条件查询
    <T> T querySingle(FeadConditionDo condition);

    //查询单个草稿对象
    <T> T queryById(long fId,Class clazz);

    //查询单个草稿对象
    @Deprecated
    <T> T queryById(long fId,Class clazz, String key);

    //计数
    long count(FeadConditionDo condition);

    //单个删除
    void delete(FeadBase bo);

    //根据id删除草稿数据
    void deleteById(Class clazz, long fId);

    //根据id列表删除草稿数据
    void deleteAll(Class clazz, List<Long> ids);

    //根据集合对象删除草稿数据
    <T> void deleteAll(Iterable<T> entities);

    //根据条件删除草稿数据
    void delete(FeadConditionDo condition);

    //根据id删除草稿数据
    @Deprecated
    void deleteById(String key, Class clazz, long fId);

    //根据id列表删除草稿数据
    @Deprecated
    void deleteAll(String key, Class clazz, List<Long> ids);

    //根据id删除草稿数据
    @Deprecated
    void deleteById(String key, int prefix, long releaseSeq, Class clazz, long fId);

    //根据id列表删除草稿数据
    @Deprecated
    void deleteAll(String key, int prefix, long releaseSeq, Class clazz, List<Long> ids);

    //根据条件删除草稿数据
    @Deprecated
    void delete(int prefix, long releaseSeq, FeadConditionDo condition);

    //单个删除
    @Deprecated
    void delete(String key, FeadBase bo);

    //根据集合对象删除草稿数据
    @Deprecated
    <T> void deleteAll(String key, Iterable<T> entities);


    /*----------获取变更记录----------*/

    //获取所有新增记录
    <T> List<T> queryAdd(Class clazz, FeadCategory order);

    //获取所有修改记录
    <T> List<T> queryUpdate(Class clazz, FeadCategory order);

    //查询待删除id
    List<Long> queryDelete(Class clazz, FeadCategory order);

    //获取所有新增记录id
    List<Long> queryAddIds(Class clazz, FeadCategory order);

    //获取所有变动记录id（编辑过的）
    List<Long> queryUpdateIds(Class clazz, FeadCategory order);

    //分页查询编辑过的id列表
    FeadPageDo queryModifyIds(Class clazz, FeadCategory order, int curr, int size);

    //查询编辑过的id列表
    List<FeadPrimaryValue> queryModifyIds(Class clazz, FeadCategory order);

    //某个发布批次统计数量
    long feadRecordCount(FeadCategory order, Class clazz);

    //发布批次统计数量
    long feadRecordCount(FeadCategory order);

    //清空草稿记录和草稿编辑历史数据
    void clearEditRecord(FeadCategory order, Class... clazz);

    //获取某类型草稿编辑记录
    List<FeadRecordDo> feadRecord(FeadCategory order, Class clazz);

    //获取草稿的编辑记录
    List<FeadRecordDo> feadRecord(FeadCategory order);


    /*----------草稿发布/恢复数据/----------*/

    //恢复草稿数据更改记录的某类型版本为最新版本的数据，并且把对应的修订记录去掉
    void releaseSuccess(FeadCategory order, Class clazz);

    //恢复草稿数据更改记录的所有版本为最新版本的数据，并且把对应的修订记录去掉
    void releaseSuccess(FeadCategory order);

    //用于回退错误发布的数据
    <T> void rollbackData(List<T> releaseData, CurdType curd);

    /*----------其它----------*/

    //获取Hibernate会话工厂
    SessionFactory getSessionFactory();

    //获取Hibernate会话
    Session getSession();

}
