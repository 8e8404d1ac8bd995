/*
 * Extends Spring's single-data-source JDBC transaction manager so one transaction also spans extra
 * data sources registered on the current thread. addDataSource collects them beforehand; doBegin
 * opens and binds a non-autocommit connection for each, doCommit and doRollback finish them after
 * the main connection, and doCleanupAfterCompletion releases them and clears the thread's
 * registrations. The per-transaction list of extra data sources sits in boundDataSources, shared
 * across threads under its own lock.
 */
package com.lc.ibps.base.db.transaction;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.ConnectionHolder;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.CannotCreateTransactionException;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionSystemException;
import org.springframework.transaction.support.DefaultTransactionStatus;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * <pre>
 * 描述：多数据源事务管理器
 * 事务开始前通过 addDataSource 登记的数据源，在事务开始时各自绑定一个连接，与主数据源一起提交或回滚。
 * </pre>
 */
public class DynamicDataSourceTransactionManager extends DataSourceTransactionManager {

	private static final long serialVersionUID = 2236148316457946315L;

	/**
	 * Registrations per thread in insertion order; cleared when a transaction completes, so they
	 * apply only to the next transaction begun on the thread.
	 */
	private static final ThreadLocal<Map<String, DataSource>> DATA_SOURCES = ThreadLocal.withInitial(LinkedHashMap::new);

	/** 事务对象 -> 该事务绑定的其他数据源 */
	private final transient Map<Object, List<DataSource>> boundDataSources = new IdentityHashMap<>();

	public DynamicDataSourceTransactionManager(DataSource dataSource) {
		super(dataSource);
	}

	/**
	 * 为当前线程的下一个事务登记数据源
	 */
	public static void addDataSource(String key, DataSource dataSource) {
		// putIfAbsent keeps the first data source registered under a key; later ones with the same
		// key are ignored.
		DATA_SOURCES.get().putIfAbsent(key, dataSource);
	}

	@Override
	protected void doBegin(Object transaction, TransactionDefinition definition) {
		List<DataSource> bound = new ArrayList<>();
		try {
			for (DataSource dataSource : DATA_SOURCES.get().values()) {
				// The main data source is left to super, and one already bound, e.g. by an
				// enclosing transaction, is left to its owner and not tracked here.
				if (dataSource == obtainDataSource() || TransactionSynchronizationManager.hasResource(dataSource)) {
					continue;
				}
				Connection con = dataSource.getConnection();
				con.setAutoCommit(false);
				// Binding the holder makes DataSourceUtils.getConnection return this connection
				// for the data source while the transaction runs.
				ConnectionHolder holder = new ConnectionHolder(con, true);
				holder.setSynchronizedWithTransaction(true);
				TransactionSynchronizationManager.bindResource(dataSource, holder);
				bound.add(dataSource);
			}
			super.doBegin(transaction, definition);
		} catch (SQLException | RuntimeException e) {
			// Bindings made before the failure are undone; runtime errors are rethrown as is and
			// SQLException is wrapped in CannotCreateTransactionException.
			release(bound);
			throw e instanceof RuntimeException ? (RuntimeException) e
					: new CannotCreateTransactionException("Could not open JDBC Connection for transaction", e);
		}
		synchronized (boundDataSources) {
			// IdentityHashMap keys by object reference, so each transaction object finds exactly
			// its own list.
			boundDataSources.put(transaction, bound);
		}
	}

	@Override
	protected void doCommit(DefaultTransactionStatus status) {
		// The main connection commits first; the extra ones follow in registration order, and the
		// first failure stops the loop with TransactionSystemException.
		super.doCommit(status);
		for (DataSource dataSource : getBound(status.getTransaction())) {
			try {
				connection(dataSource).commit();
			} catch (SQLException e) {
				throw new TransactionSystemException("Could not commit JDBC transaction", e);
			}
		}
	}

	@Override
	protected void doRollback(DefaultTransactionStatus status) {
		// Same order as commit: main connection first, then each extra one.
		super.doRollback(status);
		for (DataSource dataSource : getBound(status.getTransaction())) {
			try {
				connection(dataSource).rollback();
			} catch (SQLException e) {
				throw new TransactionSystemException("Could not roll back JDBC transaction", e);
			}
		}
	}

	@Override
	protected void doCleanupAfterCompletion(Object transaction) {
		super.doCleanupAfterCompletion(transaction);
		List<DataSource> bound;
		synchronized (boundDataSources) {
			bound = boundDataSources.remove(transaction);
		}
		if (bound != null) {
			release(bound);
		}
		// Registrations are cleared even when nothing was bound.
		DATA_SOURCES.remove();
	}

	private List<DataSource> getBound(Object transaction) {
		synchronized (boundDataSources) {
			// An unknown transaction yields an empty list, so commit and rollback do nothing extra
			// for it.
			return boundDataSources.getOrDefault(transaction, new ArrayList<>());
		}
	}

	private static Connection connection(DataSource dataSource) {
		return ((ConnectionHolder) TransactionSynchronizationManager.getResource(dataSource)).getConnection();
	}

	private static void release(List<DataSource> bound) {
		for (DataSource dataSource : bound) {
			// Unbinding first keeps later lookups from seeing a connection being released;
			// autocommit is restored before it goes back.
			Connection con = ((ConnectionHolder) TransactionSynchronizationManager.unbindResource(dataSource)).getConnection();
			try {
				con.setAutoCommit(true);
			} catch (SQLException e) {
				// 连接即将关闭
			}
			DataSourceUtils.releaseConnection(con, dataSource);
		}
	}
}
