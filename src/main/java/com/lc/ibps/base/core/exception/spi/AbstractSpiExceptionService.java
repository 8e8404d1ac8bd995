/*
 * Each analysis comes in a Throwable and an Exception overload; Java picks the Exception one
 * whenever the argument's static type is Exception or a subtype.
 */
package com.lc.ibps.base.core.exception.spi;

import org.springframework.data.util.Pair;

/**
 * 异常分析服务（经 {@link java.util.ServiceLoader} 加载），把 getClassName 所指类型的异常转为提示信息或（状态码, 信息）
 */
public abstract class AbstractSpiExceptionService {

	public abstract String getClassName();

	public abstract String doAnalysis(Throwable throwable);

	public abstract String doAnalysis(Exception exception);

	public abstract Pair<Integer, String> doAnalysisWithState(Throwable throwable);

	public abstract Pair<Integer, String> doAnalysisWithState(Exception exception);
}
