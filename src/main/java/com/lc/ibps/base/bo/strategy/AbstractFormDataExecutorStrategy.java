/*
 * Base class for form data executors with two helpers. One rewrites a dotted field path so its
 * first segment becomes $. The other draws the next serial number for an alias from the identifier
 * service, which is fetched from the application context on first use and kept in a field.
 */
package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.identifier.api.IIdentifierService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractFormDataExecutorStrategy implements FormDataExecutorStrategy {
	private IIdentifierService identityService;

	private IIdentifierService identityService() {
		if (identityService == null) {
			identityService = AppUtil.getBean(IIdentifierService.class);
		}
		return identityService;
	}

	/**
	 * 将路径的第一个节点替换为$，例如输入：ACT_HI_PROINST.ID_
	 * 转换为$.ID_
	 * @param path
	 * @return
	 */
	protected String handlerPath(String path) {
		// 正则表达式
		Pattern regex = Pattern.compile("^(\\w+)\\..*");
		Matcher regexMatcher = regex.matcher(path);
		// Example: for "ACT_HI_PROINST.ID_", group 1 is "ACT_HI_PROINST", and the replacement
		// "\\$" stands for a literal $, giving "$.ID_". A path such as "ID_", which has no dot
		// after its first word, is returned unchanged.
		if (regexMatcher.find()) {
			String pathFirstNode = regexMatcher.group(1);
			return path.replaceFirst(pathFirstNode, "\\$");
		} else {
			return path;
		}
	}

	/**
	 * 生成自动唯一标识号号码
	 * 
	 * @param identity
	 *            为流水号标识号
	 * @return 唯一标识号号码
	 */
	protected String genAutoNumber(String identity) {
		if (BeanUtils.isEmpty(identity))
			throw new BaseException(StateEnum.ERROR_FORM_SEQUENCE_NUMBER_PARAMETER.getCode(), StateEnum.ERROR_FORM_SEQUENCE_NUMBER_PARAMETER.getText());

		APIResult<String> identityResult = identityService().getNextIdByAlias(identity);
		if (identityResult.isSuccess()) {
			return identityResult.getData();
		}
		// A failed result is rethrown with the service's own state and cause instead of a
		// StateEnum code.
		throw new NotRequiredI18nException(identityResult.getState(), identityResult.getCause());
	}
}
