/*
 * JAXB binding of the main definition element: an options element and attribute elements as
 * children, plus code, name and other settings as XML attributes. With field access JAXB reads and
 * writes the fields directly, which is why the class offers getters only.
 */
package com.lc.ibps.base.bo.bodef;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>mainbodef 元素：业务对象的属性、扩展配置（options）和字段（attribute）。</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mainbodef", propOrder = { "options", "attribute" })
public class Mainbodef {

	protected String options;
	protected List<Attribute> attribute;
	// code and name are marked required, but plain JAXB unmarshalling without a schema does not
	// reject a missing one; the field just stays null.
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
	// Every XML attribute binds as a raw string, so flags such as isCreateTable are not turned
	// into booleans here and callers must read them.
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

	// Returns the live list, created on first call, so adding to it changes this object.
	public List<Attribute> getAttribute() {
		if (attribute == null) {
			attribute = new ArrayList<Attribute>();
		}
		return attribute;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getDataformat() {
		return dataformat;
	}

	public String getBoType() {
		return boType;
	}

	public String getIsCreateTable() {
		return isCreateTable;
	}

	public String getPk() {
		return pk;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getDsAlias() {
		return dsAlias;
	}
}
