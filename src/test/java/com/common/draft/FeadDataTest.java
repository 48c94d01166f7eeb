/*
 * Integration tests for the FeadData accessor. Each operation runs in its own TransactionTemplate
 * call, because FeadDao works on the current session. Outcomes are checked through FeadDao's
 * per-row draft-log lookup or through the accessor's own queries. FLOW is category type 1, value
 * 7, release version 1, which matches masters saved with flow 7. The context and the shared beans
 * are built once, and clear empties the example and draft tables after every test so that rows and
 * logs do not carry over.
 */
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
import com.common.draft.model.FeadPrimaryValue;
import com.common.draft.model.FeadRecordDo;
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
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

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
        // Uses bulk HQL deletes in one transaction. This removes example rows, pending logs and
        // history without going through the draft logic.
        run(() -> List.of("DemoChild", "DemoMaster", "FeadLogDdo", "FeadHistoryDdo").forEach(entity ->
                sFeadData.getSession().createMutationQuery("delete from " + entity).executeUpdate()));
    }

    @Test
    void updateLogsAddForNewRowsAndUpdateForStoredRows() {
        DemoMaster master = saveMaster(7L, "a");
        assertEquals(CurdType.ADD.ordinal(), log("DemoMaster", master.getId()).getCurdType());
        run(() -> sFeadData.releaseSuccess(FLOW));

        master.setName("edited");
        run(() -> sFeadData.update(master));
        assertEquals(CurdType.UPDATE.ordinal(), log("DemoMaster", master.getId()).getCurdType());
        DemoChild child = new DemoChild(master, "c");
        run(() -> sFeadData.update(List.of(child)));
        assertEquals(CurdType.ADD.ordinal(), log("DemoChild", child.getId()).getCurdType());
        assertEquals("edited", inTx(() -> sFeadData.<DemoMaster>queryById(master.getId(), DemoMaster.class)).getName());
    }

    @Test
    void updateRules() {
        DemoMaster master = saveMaster(7L, "a");
        master.setName("b");
        run(() -> sFeadData.update(master));
        FeadLogDdo reEdited = log("DemoMaster", master.getId());
        assertEquals(CurdType.ADD.ordinal(), reEdited.getCurdType());
        assertEquals(1L, reEdited.getVersion());

        run(() -> sFeadData.update(List.of(new DemoChild(master, "c1"), new DemoChild(master, "c2"))));
        assertEquals(2L, log("DemoMaster", master.getId()).getVersion());

        DemoMaster root = saveMaster(0L, "root");
        assertEquals(root.getId(), log("DemoMaster", root.getId()).getCategoryValue());

        run(() -> sFeadData.releaseSuccess(FLOW));
        run(() -> sFeadData.delete(master));
        assertThrows(FeadException.class, () -> run(() -> sFeadData.update(master)));
        assertEquals(CurdType.DELETE.ordinal(), log("DemoMaster", master.getId()).getCurdType());
    }

    @Test
    void deleteRemovesRowsAndLogsDelete() {
        List<DemoMaster> masters = List.of("a", "b", "c", "d", "e").stream().map(name -> saveMaster(7L, name)).toList();
        run(() -> sFeadData.releaseSuccess(FLOW));

        run(() -> sFeadData.delete(masters.get(0)));
        run(() -> sFeadData.deleteById(DemoMaster.class, masters.get(1).getId()));
        run(() -> sFeadData.deleteAll(DemoMaster.class, List.of(masters.get(2).getId())));
        run(() -> sFeadData.deleteAll(List.of(masters.get(3))));
        run(() -> sFeadData.delete(new FeadConditionDo(DemoMaster.class).addAnd(Comparator.EQ, "name", "e")));

        assertEquals(0L, inTx(() -> sFeadData.count(new FeadConditionDo(DemoMaster.class))));
        assertEquals(masters.stream().map(DemoMaster::getId).toList(),
                inTx(() -> sFeadData.queryDelete(DemoMaster.class, FLOW)));
    }

    @Test
    void deleteDropsAddEntryAndTurnsUpdateIntoDelete() {
        DemoMaster published = saveMaster(7L, "a");
        run(() -> sFeadData.releaseSuccess(FLOW));
        published.setName("b");
        run(() -> sFeadData.update(published));
        DemoMaster added = saveMaster(7L, "c");

        run(() -> sFeadData.deleteAll(List.of(published, added)));
        assertNull(log("DemoMaster", added.getId()));
        assertEquals(CurdType.DELETE.ordinal(), log("DemoMaster", published.getId()).getCurdType());
    }

    @Test
    void pendingChangesListAddedUpdatedAndDeletedRows() {
        DemoMaster updated = saveMaster(7L, "u");
        DemoMaster deleted = saveMaster(7L, "d");
        run(() -> sFeadData.releaseSuccess(FLOW));
        DemoMaster added = saveMaster(7L, "a");
        updated.setName("u2");
        run(() -> sFeadData.update(updated));
        run(() -> sFeadData.delete(deleted));

        assertEquals(List.of("a"), names(inTx(() -> sFeadData.queryAdd(DemoMaster.class, FLOW))));
        assertEquals(List.of("u2"), names(inTx(() -> sFeadData.queryUpdate(DemoMaster.class, FLOW))));
        assertEquals(List.of(deleted.getId()), inTx(() -> sFeadData.queryDelete(DemoMaster.class, FLOW)));
        assertEquals(List.of(added.getId()), inTx(() -> sFeadData.queryAddIds(DemoMaster.class, FLOW)));
        assertEquals(List.of(updated.getId()), inTx(() -> sFeadData.queryUpdateIds(DemoMaster.class, FLOW)));
        List<FeadPrimaryValue> modified = inTx(() -> sFeadData.queryModifyIds(DemoMaster.class, FLOW));
        assertEquals(List.of(CurdType.ADD.ordinal(), CurdType.UPDATE.ordinal(), CurdType.DELETE.ordinal()),
                modified.stream().map(FeadPrimaryValue::getCurdType).toList());
        FeadPageDo<FeadPrimaryValue> page = inTx(() -> sFeadData.queryModifyIds(DemoMaster.class, FLOW, 2, 2));
        assertEquals(3L, page.getRecordCount());
        assertEquals(List.of(deleted.getId().intValue()),
                page.getData().stream().map(FeadPrimaryValue::getPrimaryValue).toList());

        // FeadLogDdo is not a FeadBase, so querying pending adds for it is expected to throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> inTx(() -> sFeadData.queryAdd(FeadLogDdo.class, FLOW)));
    }

    @Test
    void countAndClearEditRecords() {
        // The child edit is logged alongside the master's own ADD, which gives 1 for DemoChild and
        // 2 for the whole category.
        DemoMaster master = saveMaster(7L, "m");
        run(() -> sFeadData.update(new DemoChild(master, "c")));
        assertEquals(1L, inTx(() -> sFeadData.feadRecordCount(FLOW, DemoChild.class)));
        assertEquals(2L, inTx(() -> sFeadData.feadRecordCount(FLOW)));

        run(() -> sFeadData.clearEditRecord(FLOW, DemoChild.class));
        assertEquals(1L, inTx(() -> sFeadData.feadRecordCount(FLOW)));
        assertEquals(1L, inTx(() -> sFeadData.feadRecordCount(FLOW, DemoChild.class)));
    }

    @Test
    void releaseMovesLogIntoHistoryUnderVersion() {
        DemoMaster master = saveMaster(7L, "m");
        DemoChild child = new DemoChild(master, "c");
        run(() -> sFeadData.update(child));
        FeadCategory second = new FeadCategory(1, 7L, 2L);

        run(() -> sFeadData.releaseSuccess(FLOW, DemoChild.class));
        assertEquals(1L, inTx(() -> sFeadData.feadRecordCount(FLOW)));
        run(() -> sFeadData.releaseSuccess(second));
        assertEquals(0L, inTx(() -> sFeadData.feadRecordCount(FLOW)));

        FeadRecordDo first = inTx(() -> sFeadData.feadRecord(FLOW, DemoChild.class)).get(0);
        assertEquals(List.of(DemoChild.class, child.getId(), CurdType.ADD.ordinal(), 1L),
                List.of(first.getZClass(), first.getPrimaryValue(), first.getCurdType(), first.getVersion()));
        List<FeadRecordDo> all = inTx(() -> sFeadData.feadRecord(second));
        assertEquals(List.of(DemoMaster.class), all.stream().map(FeadRecordDo::getZClass).toList());
        // Called outside inTx. It only passes if the version-0 check fails before any query asks
        // for the current session.
        assertThrows(IllegalArgumentException.class, () -> sFeadData.feadRecord(new FeadCategory(1, 7L, 0L)));
    }

    @Test
    void withoutCacheRowsAreWrittenWithoutLog() {
        // Set as a system property before the second context is built, so that context's @Value
        // reads false. The finally block removes it again for any context created later.
        System.setProperty("fead.useCache", "false");
        try (AnnotationConfigApplicationContext context =
                     new AnnotationConfigApplicationContext(FeadExample.ExampleConfig.class)) {
            FeadData feadData = context.getBean(FeadData.class);
            TransactionTemplate tx = context.getBean(TransactionTemplate.class);
            tx.executeWithoutResult(status -> feadData.update(new DemoMaster(7L, "m")));
            assertEquals(1L, (long) tx.execute(status -> feadData.count(new FeadConditionDo(DemoMaster.class))));
            assertEquals(0L, (long) tx.execute(status -> feadData.feadRecordCount(FLOW)));
        } finally {
            System.clearProperty("fead.useCache");
        }
    }

    @Test
    void queryMarksPendingRowsAndPages() {
        DemoMaster published = saveMaster(7L, "a");
        run(() -> sFeadData.releaseSuccess(FLOW));
        FeadConditionDo all = new FeadConditionDo(DemoMaster.class);
        assertEquals(1, inTx(() -> sFeadData.<DemoMaster>query(all)).get(0).getPublishStatus());
        DemoMaster pending = saveMaster(7L, "b");
        saveMaster(7L, "c");

        List<DemoMaster> rows = inTx(() -> sFeadData.query(all));
        assertEquals(List.of(1, 0, 0), rows.stream().map(FeadBase::getPublishStatus).toList());
        FeadPageDo<DemoMaster> first = inTx(() -> sFeadData.query(all, 1, 2));
        assertEquals(List.of("a", "b"), names(first.getData()));
        assertEquals(3L, first.getRecordCount());
        FeadPageDo<DemoMaster> second = inTx(() -> sFeadData.query(all, 2, 2));
        assertEquals(List.of("c"), names(second.getData()));

        FeadConditionDo byName = new FeadConditionDo(DemoMaster.class).addAnd(Comparator.EQ, "name", "b");
        DemoMaster single = inTx(() -> sFeadData.querySingle(byName));
        assertEquals(List.of(pending.getId(), 0), List.of(single.getId(), single.getPublishStatus()));
        assertEquals(1, inTx(() -> sFeadData.<DemoMaster>queryById(published.getId(), DemoMaster.class))
                .getPublishStatus());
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
        assertEquals(List.of("restored", "re-added"), names(rows));
    }

    /**
     * Saves in its own transaction so the generated id is set on the returned object and an ADD
     * log exists.
     */
    private static DemoMaster saveMaster(long flowId, String name) {
        DemoMaster master = new DemoMaster(flowId, name);
        run(() -> sFeadData.update(master));
        return master;
    }

    private static List<String> names(List<DemoMaster> rows) {
        return rows.stream().map(DemoMaster::getName).toList();
    }

    /**
     * Looks up by table name and id alone, returning null when no log entry exists.
     */
    private static FeadLogDdo log(String tableName, long id) {
        return inTx(() -> sFeadDao.queryDraftLog(tableName, id));
    }

    /**
     * Callers use this for reads that return a value and run for writes. Both need a bound
     * transaction for getCurrentSession.
     */
    private static <T> T inTx(Supplier<T> work) {
        return sTx.execute(status -> work.get());
    }

    private static void run(Runnable work) {
        sTx.executeWithoutResult(status -> work.run());
    }
}
