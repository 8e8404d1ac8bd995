/*
 * JAXB binding of the bodef root element: one required main definition followed by its sub
 * definitions, in that element order.
 */
package com.lc.ibps.base.bo.bodef;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>bodef 根元素：一个主对象及其子对象。</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bodef", propOrder = { "mainbodef", "subbodef" })
public class Bodef {

	@XmlElement(required = true)
	protected Mainbodef mainbodef;
	protected List<Subbodef> subbodef;

	public Mainbodef getMainbodef() {
		return mainbodef;
	}

	// Creates the list on first use and returns it live, so callers add sub definitions straight
	// to it.
	public List<Subbodef> getSubbodef() {
		if (subbodef == null) {
			subbodef = new ArrayList<Subbodef>();
		}
		return subbodef;
	}
}
