/*
 * Registers two MyBatis mapped statements at startup whose SQL is the text of the sql parameter,
 * then runs caller SQL through them with positional values exposed as p0, p1 and so on. query maps
 * each row to a HashMap. execute runs updates one parameter row at a time through the shared
 * SqlSessionTemplate, so it joins any Spring transaction in progress. @PostConstruct registers the
 * statements before either method can be used.
 */
package com.lc.ibps.base.db.mybatis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.scripting.xmltags.DynamicSqlSource;
import org.apache.ibatis.scripting.xmltags.TextSqlNode;
import org.apache.ibatis.session.Configuration;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * 描述：执行带 #{p0}、#{p1}… 命名参数的SQL。
 * 两条内置语句以 ${sql} 代入SQL文本，MyBatis 再把其中的 #{pN} 解析为绑定参数 params[N]。
 * </pre>
 */
@Component
public class MybatisTemplateProvider {

	/**
	 * Ids are built from the class name to keep them apart from mapper namespaces; Configuration
	 * rejects a second statement with the same id.
	 */
	private static final String QUERY = MybatisTemplateProvider.class.getName() + ".query";
	private static final String EXECUTE = MybatisTemplateProvider.class.getName() + ".execute";

	@Resource
	private SqlSessionTemplate sqlSessionTemplate;

	@PostConstruct
	protected void registerStatements() {
		Configuration configuration = sqlSessionTemplate.getConfiguration();
		// ${sql} is substituted as raw text first, and the result is then parsed again, so #{p0}
		// inside the caller's SQL becomes a bound ? parameter.
		SqlSource sqlSource = new DynamicSqlSource(configuration, new TextSqlNode("${sql}"));
		// A result map with no mappings and type HashMap, so auto-mapping fills one entry per
		// column label.
		ResultMap rowMap = new ResultMap.Builder(configuration, QUERY + "-Inline", HashMap.class, new ArrayList<>()).build();
		configuration.addMappedStatement(new MappedStatement.Builder(configuration, QUERY, sqlSource, SqlCommandType.SELECT)
				.resultMaps(Collections.singletonList(rowMap)).build());
		// Both statements share the same SqlSource and differ only in command type, so calls
		// through EXECUTE go through MyBatis update handling, which clears the session's local
		// cache.
		configuration.addMappedStatement(new MappedStatement.Builder(configuration, EXECUTE, sqlSource, SqlCommandType.UPDATE).build());
	}

	/**
	 * 查询，每行为以列名为键的 HashMap
	 */
	public List<?> query(String sql, Object[] params) {
		return sqlSessionTemplate.selectList(QUERY, toParameter(sql, params));
	}

	/**
	 * 按顺序执行每条SQL，每组参数执行一次（加入当前事务）
	 */
	public void execute(Map<String, List<Object[]>> sqls) {
		sqls.forEach((sql, paramsList) -> {
			for (Object[] params : paramsList) {
				// One update call per parameter row, not a JDBC batch; an empty list runs that SQL
				// zero times.
				sqlSessionTemplate.update(EXECUTE, toParameter(sql, params));
			}
		});
	}

	private Map<String, Object> toParameter(String sql, Object[] params) {
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("sql", sql);
		// Null params add only sql, so that SQL must not refer to #{pN}; params [a, b] give p0=a
		// and p1=b.
		for (int i = 0; params != null && i < params.length; i++) {
			parameter.put("p" + i, params[i]);
		}
		return parameter;
	}
}
