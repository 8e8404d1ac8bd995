/*
 * Keeps the Spring context in a static field set by setApplicationContext; every static method
 * reads it, so any call before that point fails with a NullPointerException.
 */
package com.lc.ibps.base.core.util;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有 Spring 上下文：按类型或名称取 Bean，从 Environment 读取配置。
 * 作为 BeanFactoryPostProcessor 先于普通 Bean 创建，上下文因此尽早就绪
 */
@Component
public class AppUtil implements ApplicationContextAware, BeanFactoryPostProcessor {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
	}

	public static <T> T getBean(Class<T> type) {
		// Returns null when no bean of the type exists; getIfAvailable still throws when several
		// candidates exist and none is primary.
		return context.getBeanProvider(type).getIfAvailable();
	}

	@SuppressWarnings("unchecked")
	public static <T> T getBean(String beanName) {
		// Unknown names give null instead of an exception; the cast is unchecked, so a wrong T
		// fails only at the caller.
		return context.containsBean(beanName) ? (T) context.getBean(beanName) : null;
	}

	public static <T> T getProperty(String key, Class<T> targetType, T defaultValue) {
		return context.getEnvironment().getProperty(key, targetType, defaultValue);
	}

	/**
	 * @param blankAsDefault 为 true 时空白值也返回默认值
	 */
	public static String getProperty(String key, String defaultValue, boolean blankAsDefault) {
		String value = context.getEnvironment().getProperty(key, defaultValue);
		// Example: a property set to three spaces with default x gives x when blankAsDefault is
		// true and the three spaces when it is false.
		return blankAsDefault && StringUtils.isBlank(value) ? defaultValue : value;
	}
}
