/*
 * Spring setup of the business-object module. One routing data source feeds MyBatis, the
 * transaction manager and a JdbcTemplate, so all three reach the connection chosen by the alias in
 * DbContextHolder. The routing choice is made each time a connection is requested, so the alias
 * has to be set before the first statement. At startup a schema script runs against the same data
 * source, and a j2cache channel gives process-local caching under its own region.
 */
package com.lc.ibps.base.bo.config;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.J2CacheBuilder;
import net.oschina.j2cache.J2CacheConfig;

import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.session.LocalCacheScope;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.type.JdbcType;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.AbstractDataSource;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.init.DataSourceInitializer;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.transaction.annotation.EnableTransactionManagement;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.db.transaction.DynamicDataSourceTransactionManager;

/**
 * <pre>
 * 描述：业务对象模块的Spring配置（模块入口）：
 * new AnnotationConfigApplicationContext(BoConfiguration.class)
 * 数据源（按 DbContextHolder 的别名路由）、MyBatis、多数据源事务、JdbcTemplate、j2cache 缓存通道，以及启动时执行元数据表脚本。
 * </pre>
 */
@Configuration
@ComponentScan("com.lc.ibps")
@EnableTransactionManagement(proxyTargetClass = true)
@PropertySource("classpath:ibps-bo.properties")
public class BoConfiguration {

	/**
	 * Cache region name; its size and expiry come from the property j2cache.region.ibps.bo and
	 * default to 10000 entries kept for 30 minutes.
	 */
	public static final String CACHE_REGION = "ibps.bo";

	/**
	 * close resolves to RoutingDataSource.close, which shuts down only the default pool; data
	 * sources reached through an alias are not closed by this bean.
	 */
	@Bean(destroyMethod = "close")
	public DataSource dataSource(Environment env) {
		// The default pool uses the MariaDB driver. getRequiredProperty stops startup when
		// jdbc.url is missing, while a missing password becomes an empty string.
		return new RoutingDataSource(new PooledDataSource("org.mariadb.jdbc.Driver", env.getRequiredProperty("jdbc.url"),
				env.getProperty("jdbc.username"), env.getProperty("jdbc.password", "")));
	}

	@Bean
	public DataSourceInitializer boSchemaInitializer(DataSource dataSource) {
		// The script runs on every context start, and by default a failing statement aborts
		// startup, so the script has to be safe to run again.
		ResourceDatabasePopulator populator = new ResourceDatabasePopulator(new ClassPathResource("sql/bo-schema.sql"));
		// Read as UTF-8 so that non-ASCII text in the script survives whatever the platform
		// encoding is.
		populator.setSqlScriptEncoding("UTF-8");
		DataSourceInitializer initializer = new DataSourceInitializer();
		initializer.setDataSource(dataSource);
		initializer.setDatabasePopulator(populator);
		return initializer;
	}

	@Bean
	public SqlSessionFactory sqlSessionFactory(DataSource dataSource) throws Exception {
		org.apache.ibatis.session.Configuration configuration = new org.apache.ibatis.session.Configuration();
		// Maps column names such as CREATE_TIME to properties such as createTime without extra
		// result mappings.
		configuration.setMapUnderscoreToCamelCase(true);
		// Null parameters without an explicit jdbcType bind as JdbcType.NULL instead of MyBatis's
		// default OTHER.
		configuration.setJdbcTypeForNull(JdbcType.NULL);
		// 同一事务中也可能经 JdbcTemplate 改数，不在会话内缓存查询结果
		configuration.setLocalCacheScope(LocalCacheScope.STATEMENT);
		SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
		factory.setDataSource(dataSource);
		factory.setConfiguration(configuration);
		// Loads every XML file under mapper/bo on all classpath roots; a malformed mapper makes
		// getObject fail at startup.
		factory.setMapperLocations(new PathMatchingResourcePatternResolver().getResources("classpath*:mapper/bo/*.xml"));
		return factory.getObject();
	}

	@Bean
	public SqlSessionTemplate sqlSessionTemplate(SqlSessionFactory sqlSessionFactory) {
		return new SqlSessionTemplate(sqlSessionFactory);
	}

	@Bean
	public DataSourceTransactionManager transactionManager(DataSource dataSource) {
		// Declared with the Spring base type, so it can be injected wherever a
		// DataSourceTransactionManager is expected.
		return new DynamicDataSourceTransactionManager(dataSource);
	}

	@Bean
	public JdbcTemplate jdbcTemplate(DataSource dataSource) {
		return new JdbcTemplate(dataSource);
	}

	/**
	 * 进程内缓存：L1 caffeine，无 L2，无广播，Java 序列化
	 */
	@Bean
	public CacheChannel cacheChannel(Environment env) {
		J2CacheConfig config = new J2CacheConfig();
		// With no broadcast and no L2, entries are never shared or invalidated across processes;
		// each JVM keeps its own copy until it expires.
		config.setBroadcast("none");
		config.setL1CacheName("caffeine");
		config.setL2CacheName("none");
		config.setSerialization("java");
		// Regions without their own entry get 1000 entries kept for 30 minutes.
		config.getL1CacheProperties().setProperty("region.default", "1000, 30m");
		config.getL1CacheProperties().setProperty("region." + CACHE_REGION,
				env.getProperty("j2cache.region." + CACHE_REGION, "10000, 30m"));
		return J2CacheBuilder.init(config).getChannel();
	}

	/**
	 * 按 DbContextHolder 的数据源别名取连接：未设置或为默认别名时取默认连接池，其他别名取 DataSourceUtil 中的数据源
	 */
	static class RoutingDataSource extends AbstractDataSource {

		private final PooledDataSource defaultDataSource;

		RoutingDataSource(PooledDataSource defaultDataSource) {
			this.defaultDataSource = defaultDataSource;
		}

		@Override
		public Connection getConnection() throws SQLException {
			return target().getConnection();
		}

		@Override
		public Connection getConnection(String username, String password) throws SQLException {
			return target().getConnection(username, password);
		}

		/**
		 * Decided again for each connection request: null, an empty or blank alias, or the default
		 * alias in any letter case gives the local pool, and any other alias gives what
		 * DataSourceUtil holds for it.
		 */
		private DataSource target() {
			String alias = DbContextHolder.getDataSource();
			if (StringUtil.isBlank(alias) || alias.equalsIgnoreCase(DataSourceUtil.getDefaultDsAlias())) {
				return defaultDataSource;
			}
			DataSource dataSource = DataSourceUtil.getDataSourceByAlias(alias);
			if (dataSource == null) {
				// Fails fast rather than falling back to the default pool, so data never silently
				// goes to another database.
				throw new IllegalStateException("Data source alias is not configured: " + alias);
			}
			return dataSource;
		}

		/**
		 * Only the default pool is closed; forceCloseAll closes its active and idle connections.
		 */
		public void close() {
			defaultDataSource.forceCloseAll();
		}
	}
}
