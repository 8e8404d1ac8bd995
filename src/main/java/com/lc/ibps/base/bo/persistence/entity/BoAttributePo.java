/*
 * Attribute of a definition. fieldName (the physical column) is not stored here but copied
 * from the attribute-column link on load.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.PO;

/**
 * Plain bean with a String id; BoDefPo finds these by code through getAttr and compares them by
 * reference when it leaves out the key attributes.
 */
public class BoAttributePo implements PO<String> {
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Owning definition; BoAttributeDao.deleteByDefId and BoAttributeQueryDao.findByDefId select
	 * rows by this value.
	 */
	private String defId;
	/**
	 * Matched ignoring case by BoDefPo.getAttr, so if two attributes differ only in case, the one
	 * earlier in the list is returned.
	 */
	private String code;
	private String name;
	private String desc;
	private String type;
	private String dataType;
	private String defValue;
	private String format;
	/**
	 * isNull and isIndex are flags held as strings; nothing here checks their values.
	 */
	private String isNull;
	private String isIndex;
	/**
	 * attrLength, precision and sn start at 0 instead of null, but the setters store null if given
	 * it.
	 */
	private Integer attrLength = 0;
	private Integer precision = 0;
	private Integer sn = 0;
	private String fieldName;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getIsNull() {
		return isNull;
	}

	public void setIsNull(String isNull) {
		this.isNull = isNull;
	}

	public String getIsIndex() {
		return isIndex;
	}

	public void setIsIndex(String isIndex) {
		this.isIndex = isIndex;
	}

	public Integer getAttrLength() {
		return attrLength;
	}

	public void setAttrLength(Integer attrLength) {
		this.attrLength = attrLength;
	}

	public Integer getPrecision() {
		return precision;
	}

	public void setPrecision(Integer precision) {
		this.precision = precision;
	}

	public Integer getSn() {
		return sn;
	}

	public void setSn(Integer sn) {
		this.sn = sn;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
}
