/*
 * Carries one dictionary-translation request: display mode, separator, dictionary key and item
 * value go in, and dictionaryName is filled in as the answer. equals and hashCode use only the
 * four request fields, so a translated item still equals its untranslated request and can be used
 * as a lookup key for it.
 */
package com.lc.ibps.common.vo;

import java.io.Serializable;
import java.util.Objects;

/**
 * <pre>
 * 描述：字典翻译的请求项；相等只比较请求字段，不比较翻译结果 dictionaryName
 * </pre>
 */
public class DictionaryTransferVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String displayMode;
	private String displaySplit;
	/** 字典的键 */
	private String dictionaryKey;
	/** 字典项的键 */
	private String value;
	/** 字典项的名称 */
	private String dictionaryName;

	public DictionaryTransferVo() {
	}

	/**
	 * dictionaryName stays null until a translation sets it.
	 */
	public DictionaryTransferVo(String displayMode, String displaySplit, String dictionaryKey, String value) {
		this.displayMode = displayMode;
		this.displaySplit = displaySplit;
		this.dictionaryKey = dictionaryKey;
		this.value = value;
	}

	public String getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(String displayMode) {
		this.displayMode = displayMode;
	}

	public String getDisplaySplit() {
		return displaySplit;
	}

	public void setDisplaySplit(String displaySplit) {
		this.displaySplit = displaySplit;
	}

	public String getDictionaryKey() {
		return dictionaryKey;
	}

	public void setDictionaryKey(String dictionaryKey) {
		this.dictionaryKey = dictionaryKey;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDictionaryName() {
		return dictionaryName;
	}

	public void setDictionaryName(String dictionaryName) {
		this.dictionaryName = dictionaryName;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof also rejects null, so equals(null) is false, and a subclass instance with the
		// same request fields compares equal.
		if (!(obj instanceof DictionaryTransferVo)) {
			return false;
		}
		DictionaryTransferVo vo = (DictionaryTransferVo) obj;
		return Objects.equals(displayMode, vo.displayMode) && Objects.equals(displaySplit, vo.displaySplit)
				&& Objects.equals(dictionaryKey, vo.dictionaryKey) && Objects.equals(value, vo.value);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields equals compares, so equal objects land in the same bucket;
		// changing a request field while the object sits in a HashMap or HashSet makes it
		// unfindable there.
		return Objects.hash(displayMode, displaySplit, dictionaryKey, value);
	}
}
