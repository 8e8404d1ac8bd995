/*
 * Startup cache preloader for business-object metadata. loading() fetches seven repositories from
 * the application context and passes each, with its own key, to the inherited loading routine. All
 * of them go under the "ibps.bo" region, which the domain classes also return as their cache name,
 * so preloaded entries and domain caching share one region.
 */
package com.lc.ibps.base.bo.bootstrap;

import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.bo.repository.BoAttributeRepository;
import com.lc.ibps.base.bo.repository.BoColumnRepository;
import com.lc.ibps.base.bo.repository.BoDefRelRepository;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoTableRelRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.db.bootstrap.AbstractCacheLoadingInitializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * 描述：业务对象定义的预加载
 * </pre>
 */
@Component
public class BusinessObjectCacheLoadingInitialzation extends AbstractCacheLoadingInitializable {
	private static final Logger logger = LoggerFactory.getLogger(BusinessObjectCacheLoadingInitialzation.class);

	/**
	 * The constructor only logs at debug level; no loading happens at construction time.
	 */
	public BusinessObjectCacheLoadingInitialzation() {
		if (logger.isDebugEnabled()) {
			logger.debug(this.getClass().getSimpleName() + " init...");
		}
	}

	@Override
	public int getOrder() {
		// A fixed position of 11 relative to the getOrder values of other initializers.
		return 11;
	}

	@Override
	public String getType() {
		// The string returned here identifies this initializer's type.
		return "BusinessObjectCacheLoading";
	}

	@Override
	protected String getRegion() {
		// The region must stay "ibps.bo" to match getInternalCacheName in the business-object
		// domain classes.
		return "ibps.bo";
	}

	@Override
	protected void loading() {
		// Repositories load in sequence: definitions, tables, attributes, columns,
		// attribute-column links, definition relations, then table relations. An exception thrown
		// by one call skips all the later ones.
		loading(AppUtil.getBean(BoDefRepository.class), "bo.def");
		loading(AppUtil.getBean(BoTableRepository.class), "bo.table");
		loading(AppUtil.getBean(BoAttributeRepository.class), "bo.attribute");
		loading(AppUtil.getBean(BoColumnRepository.class), "bo.column");
		loading(AppUtil.getBean(BoAttrColumnRepository.class), "bo.attribute.column");
		loading(AppUtil.getBean(BoDefRelRepository.class), "bo.def.rel");
		loading(AppUtil.getBean(BoTableRelRepository.class), "bo.table.rel");
	}

}
