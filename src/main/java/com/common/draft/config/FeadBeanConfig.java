/*
 * Spring configuration that registers the draft accessor, the DAO and the table manager as beans.
 * Each is created with new, so the container fills their @Autowired SessionFactory fields
 * afterwards. It also reads the fead.useCache property into a flag.
 */
package com.common.draft.config;

import com.common.draft.FeadData;
import com.common.draft.FeadDataImpl;
import com.common.draft.FeadTableManager;
import com.common.draft.dao.FeadDao;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 草稿数据存取器的 Spring 配置
 * 调用方提供 SessionFactory 与事务，导入本配置即可注入 FeadData
 */
@Configuration
public class FeadBeanConfig {

    /**
     * 是否记录草稿日志（fead.useCache），未设置时为 true；false 时直接写入数据
     */
    @Value("${fead.useCache:true}")
    private boolean mUseCache;

    @Bean
    public FeadData feadData() {
        return new FeadDataImpl();
    }

    @Bean
    public FeadDao feadDao() {
        return new FeadDao();
    }

    @Bean
    public FeadTableManager feadTableManager() {
        return new FeadTableManager();
    }

    /**
     * The test sets this property to false as a system property before it builds a context. After
     * that, writes are expected to leave no draft log.
     */
    public boolean getUseCache() {
        return mUseCache;
    }
}
