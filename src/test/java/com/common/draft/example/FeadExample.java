/*
 * Wires FeadData into a Spring context over an in-memory H2 database and runs one scenario against
 * it. The nested configuration supplies the data source, a Hibernate SessionFactory and a
 * transaction template, and it imports FeadBeanConfig. main runs each FeadData call in its own
 * transaction. It adds a master and two children, edits one child, queries the children and
 * deletes the other child. It then inspects and releases everything recorded under category type
 * 1, value 7, and reads the edited child back.
 */
package com.common.draft.example;

import com.common.draft.FeadData;
import com.common.draft.config.FeadBeanConfig;
import com.common.draft.model.Comparator;
import com.common.draft.model.FeadCategory;
import com.common.draft.model.FeadConditionDo;

import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 示例：调用方在内存 H2 数据库上装配并调用 FeadData
 * 运行：mvn -B -q test-compile exec:java
 */
public class FeadExample {

    /**
     * 调用方的配置：数据源、映射其实体与 com.common.draft.model.ddo 的 SessionFactory、事务管理器，导入 FeadBeanConfig
     */
    @Configuration
    @Import(FeadBeanConfig.class)
    public static class ExampleConfig {

        @Bean
        public DataSource dataSource() {
            // DB_CLOSE_DELAY=-1 keeps the in-memory database open after its last connection
            // closes, so data survives between the separate transactions in main.
            return new DriverManagerDataSource("jdbc:h2:mem:fead;DB_CLOSE_DELAY=-1");
        }

        @Bean
        public LocalSessionFactoryBean sessionFactory(DataSource dataSource) {
            LocalSessionFactoryBean sessionFactory = new LocalSessionFactoryBean();
            sessionFactory.setDataSource(dataSource);
            sessionFactory.setAnnotatedClasses(DemoMaster.class, DemoChild.class);
            sessionFactory.setPackagesToScan("com.common.draft.model.ddo");
            Properties properties = new Properties();
            // With hbm2ddl set to create, the schema is dropped and rebuilt at startup, so every
            // run starts from empty tables.
            properties.setProperty("hibernate.hbm2ddl.auto", "create");
            sessionFactory.setHibernateProperties(properties);
            return sessionFactory;
        }

        @Bean
        public HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
            return new HibernateTransactionManager(sessionFactory);
        }

        @Bean
        public TransactionTemplate transactionTemplate(HibernateTransactionManager transactionManager) {
            return new TransactionTemplate(transactionManager);
        }
    }

    public static void main(String[] args) {
        // Try-with-resources closes the context, and with it the Hibernate session factory, when
        // main finishes.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExampleConfig.class)) {
            FeadData feadData = context.getBean(FeadData.class);
            TransactionTemplate tx = context.getBean(TransactionTemplate.class);
            // 审批流程 7 的草稿
            FeadCategory category = new FeadCategory(1, 7L, 1L);

            DemoMaster master = new DemoMaster(7L, "order");
            // The master is handed to update in its own transaction before the children that
            // reference it are constructed.
            tx.executeWithoutResult(status -> feadData.update(master));
            DemoChild first = new DemoChild(master, "line 1");
            DemoChild second = new DemoChild(master, "line 2");
            // The list overload passes both children to FeadData within a single transaction.
            tx.executeWithoutResult(status -> feadData.update(List.of(first, second)));
            System.out.println("added: " + master + ", " + first + ", " + second);

            first.setName("line 1, edited");
            // The change to first is made outside any transaction and only reaches FeadData
            // through this second update call.
            tx.executeWithoutResult(status -> feadData.update(first));
            FeadConditionDo children = new FeadConditionDo(DemoChild.class);
            // The condition compares DemoChild's flowId property with 7 using EQ, joined by AND.
            children.addAnd(Comparator.EQ, "flowId", 7L);
            System.out.println("query: " + tx.execute(status -> feadData.query(children)));

            tx.executeWithoutResult(status -> feadData.delete(second));
            // queryAdd, queryAddIds and feadRecordCount all take the same category, after the add,
            // edit and delete above.
            System.out.println("pending masters: " + tx.execute(status -> feadData.queryAdd(DemoMaster.class, category)));
            System.out.println("pending child ids: " + tx.execute(status -> feadData.queryAddIds(DemoChild.class, category)));
            System.out.println("pending count: " + tx.execute(status -> feadData.feadRecordCount(category)));

            tx.executeWithoutResult(status -> feadData.releaseSuccess(category));
            // The record list is built and printed inside the same transaction.
            tx.executeWithoutResult(status -> feadData.feadRecord(category).forEach(record ->
                    System.out.println("released: " + record.getZClass().getSimpleName() + " #" + record.getPrimaryValue()
                            + " curdType " + record.getCurdType() + " version " + record.getVersion())));
            // The edited child is read back by its generated id once releaseSuccess has run.
            System.out.println("after release: " + tx.execute(status -> feadData.queryById(first.getId(), DemoChild.class)));
        }
    }
}
