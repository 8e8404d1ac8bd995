/*
 * Static factory that turns a format name into a new, empty data model and throws for any format
 * it cannot serve.
 */
package com.lc.ibps.base.bo.data;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.exception.NoMatchAdapterFoundException;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * <pre>
 * 描述：按数据格式创建空的业务对象数据模型
 * </pre>
 */
public final class DataObjectModelFactory {

	/**
	 * Private, so the class is never instantiated.
	 */
	private DataObjectModelFactory() {
	}

	/**
	 * 数据格式为空、json 或 jackson 时返回 JSON 数据模型。
	 *
	 * @param dataFormat
	 * @return DataObjectModel
	 */
	public static DataObjectModel get(String dataFormat) {
		// The comparison is case-insensitive: blank, "JSON" and "Jackson" all give a model, while
		// "xml" falls through to the throw.
		if (StringUtil.isBlank(dataFormat) || DataFormat.JSON.value().equalsIgnoreCase(dataFormat)
				|| DataFormat.JACKSON.value().equalsIgnoreCase(dataFormat)) {
			return new DataObjectModel();
		}
		throw new NoMatchAdapterFoundException("未找到匹配数据类型为:" + dataFormat + "的数据模型");
	}
}
