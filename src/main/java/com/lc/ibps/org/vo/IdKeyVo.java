/*
 * Serializable request holding a list of IDs; the list is stored as passed in, so later changes by
 * the caller show through.
 */
package com.lc.ibps.org.vo;

import java.io.Serializable;
import java.util.List;

/**
 * <pre>
 * 描述：按 id 列表请求的参数
 * </pre>
 */
public class IdKeyVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> ids;

	public IdKeyVo() {
	}

	public IdKeyVo(List<String> ids) {
		this.ids = ids;
	}

	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}
}
