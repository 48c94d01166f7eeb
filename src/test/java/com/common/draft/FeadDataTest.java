package com.common.draft;

import com.common.draft.dao.FeadDao;
import com.common.draft.example.DemoChild;
import com.common.draft.example.DemoMaster;
import com.common.draft.example.FeadExample;
import com.common.draft.model.Comparator;
import com.common.draft.model.CurdType;
import com.common.draft.model.FeadCategory;
import com.common.draft.model.FeadConditionDo;
import com.common.draft.model.FeadPageDo;
import com.common.draft.model.ddo.FeadLogDdo;

import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * FeadData 经 FeadBeanConfig 装配，在示例的 H2 配置上逐项调用，每次调用一个事务
 */
class FeadDataTest {
    private static final FeadCategory FLOW = new FeadCategory(1, 7L, 1L);

    private static AnnotationConfigApplicationContext sContext;
    private static FeadData sFeadData;
    private static FeadDao sFeadDao;
    private static TransactionTemplate sTx;

    @BeforeAll
    static void start() {
        sContext = new AnnotationConfigApplicationContext(FeadExample.ExampleConfig.class);
        sFeadData = sContext.getBean(FeadData.class);
        sFeadDao = sContext.getBean(FeadDao.class);
        sTx = sContext.getBean(TransactionTemplate.class);
    }

    @AfterAll
    static void stop() {
        sContext.close();
    }

    @AfterEach
    void clear() {
        run(() -> List.of("DemoChild", "DemoMaster", "FeadLogDdo", "FeadHistoryDdo").forEach(entity ->
                sFeadData.getSession().createMutationQuery("delete from " + entity).executeUpdate()));
    }

    @Test
    void queryMarksPendingRowsAndPages() {
        DemoMaster published = saveMaster(7L, "a");
        run(() -> sFeadData.releaseSuccess(FLOW));
        DemoMaster pending = saveMaster(7L, "b");
        saveMaster(7L, "c");
        FeadConditionDo all = new FeadConditionDo(DemoMaster.class);

        List<DemoMaster> rows = inTx(() -> sFeadData.query(all));
        assertEquals(List.of(1, 0, 0), rows.stream().map(FeadBase::getPublishStatus).toList());
        FeadPageDo<DemoMaster> first = inTx(() -> sFeadData.query(all, 1, 2));
        assertEquals(List.of("a", "b"), first.getData().stream().map(DemoMaster::getName).toList());
        assertEquals(3L, first.getRecordCount());
        FeadPageDo<DemoMaster> second = inTx(() -> sFeadData.query(all, 2, 2));
        assertEquals(List.of("c"), second.getData().stream().map(DemoMaster::getName).toList());

        FeadConditionDo byName = new FeadConditionDo(DemoMaster.class).addAnd(Comparator.EQ, "name", "b");
        assertEquals(0, inTx(() -> sFeadData.<DemoMaster>querySingle(byName)).getPublishStatus());
        assertEquals(1, inTx(() -> sFeadData.<DemoMaster>queryById(published.getId(), DemoMaster.class))
                .getPublishStatus());
        assertEquals(pending.getId(), inTx(() -> sFeadData.<DemoMaster>querySingle(byName)).getId());
        assertEquals(3L, inTx(() -> sFeadData.count(all)));
    }

    @Test
    void rollbackRestoresUpdatedAddedAndDeletedRows() {
        DemoMaster stored = saveMaster(7L, "a");
        DemoMaster gone = saveMaster(7L, "b");
        stored.setName("restored");

        run(() -> sFeadData.rollbackData(List.of(stored), CurdType.UPDATE));
        run(() -> sFeadData.rollbackData(List.of(new DemoMaster(7L, "re-added")), CurdType.ADD));
        run(() -> sFeadData.rollbackData(List.of(gone), CurdType.DELETE));

        List<DemoMaster> rows = inTx(() -> sFeadData.query(new FeadConditionDo(DemoMaster.class)));
        assertEquals(List.of("restored", "re-added"), rows.stream().map(DemoMaster::getName).toList());
    }

    private static DemoMaster saveMaster(long flowId, String name) {
        DemoMaster master = new DemoMaster(flowId, name);
        run(() -> sFeadData.update(master));
        return master;
    }

    private static FeadLogDdo log(String tableName, long id) {
        return inTx(() -> sFeadDao.queryDraftLog(tableName, id));
    }

    private static <T> T inTx(Supplier<T> work) {
        return sTx.execute(status -> work.get());
    }

    private static void run(Runnable work) {
        sTx.executeWithoutResult(status -> work.run());
    }
}
