/*
 * Evaluates Groovy script text and returns its last value, with the given map exposed as script
 * variables.
 */
package com.lc.ibps.base.core.engine.script;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

/**
 * Groovy 脚本执行引擎，vars 作为脚本变量
 */
@Component
public class GroovyScriptEngine {

	public Object execute(String script) {
		return execute(script, new HashMap<>());
	}

	public Object execute(String script, Map<String, Object> vars) {
		// A new shell per call, so nothing carries over between scripts.
		return new GroovyShell(new Binding(vars)).evaluate(script);
	}
}
