/*
 * JAXB binding of a sub definition element, with the same layout as the main one: options and
 * attribute child elements, then code, name, description, data format, type, table flag, primary
 * key, type id and data source alias as XML attributes. Unlike the main element it has setters, so
 * a sub definition can be built or edited in code before it is marshalled. With field access JAXB
 * fills the fields directly, so the setters are not needed for unmarshalling.
 */
package com.lc.ibps.base.bo.bodef;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>subbodef 元素：业务对象的属性、扩展配置（options）和字段（attribute）。</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "subbodef", propOrder = { "options", "attribute" })
public class Subbodef {

	protected String options;
	protected List<Attribute> attribute;
	// The required flag only describes the schema; unmarshalling without schema validation leaves
	// a missing code or name as null.
	@XmlAttribute(name = "code", required = true)
	protected String code;
	@XmlAttribute(name = "name", required = true)
	protected String name;
	@XmlAttribute(name = "desc")
	protected String desc;
	@XmlAttribute(name = "dataformat")
	protected String dataformat;
	@XmlAttribute(name = "boType")
	protected String boType;
	// Kept as a plain string with no conversion to a boolean, so every caller has to interpret the
	// value itself.
	@XmlAttribute(name = "isCreateTable")
	protected String isCreateTable;
	@XmlAttribute(name = "pk")
	protected String pk;
	@XmlAttribute(name = "typeId")
	protected String typeId;
	@XmlAttribute(name = "dsAlias")
	protected String dsAlias;

	public String getOptions() {
		return options;
	}

	public void setOptions(String value) {
		this.options = value;
	}

	// There is no setter for this list, so attributes are added through the live list returned
	// here, which is created on first call.
	public List<Attribute> getAttribute() {
		if (attribute == null) {
			attribute = new ArrayList<Attribute>();
		}
		return attribute;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String value) {
		this.code = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String value) {
		this.desc = value;
	}

	public String getDataformat() {
		return dataformat;
	}

	public void setDataformat(String value) {
		this.dataformat = value;
	}

	public String getBoType() {
		return boType;
	}

	public void setBoType(String value) {
		this.boType = value;
	}

	public String getIsCreateTable() {
		return isCreateTable;
	}

	public void setIsCreateTable(String value) {
		this.isCreateTable = value;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String value) {
		this.pk = value;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String value) {
		this.typeId = value;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String value) {
		this.dsAlias = value;
	}
}
