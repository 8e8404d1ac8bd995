/*
 * JAXB binding of a parent-child relation between exported entities; all four values are XML
 * attributes and there are no child elements.
 */
package com.lc.ibps.base.bo.bodefiep;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>bodefrel 元素：父子对象关系，path 为以点连接的对象编码。</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bodefrel")
public class Bodefrel {

	/**
	 * The path joins object codes with dots, for example main.sub; this class only stores the
	 * string and never splits it.
	 */
	@XmlAttribute(name = "path")
	protected String path;
	@XmlAttribute(name = "fk")
	protected String fk;
	@XmlAttribute(name = "fromAttr")
	protected String fromAttr;
	@XmlAttribute(name = "relation")
	protected String relation;

	public String getPath() {
		return path;
	}

	public String getFk() {
		return fk;
	}

	public String getFromAttr() {
		return fromAttr;
	}

	public String getRelation() {
		return relation;
	}
}
