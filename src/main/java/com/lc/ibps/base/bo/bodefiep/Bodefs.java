/*
 * JAXB binding of the bodefs root; because of propOrder, every entity element is written before
 * any relation element.
 */
package com.lc.ibps.base.bo.bodefiep;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>bodefs 根元素：导出的业务对象定义及其关系。</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bodefs", propOrder = { "bodefentity", "bodefrel" })
public class Bodefs {

	protected List<Bodefentity> bodefentity;
	protected List<Bodefrel> bodefrel;

	// Both lists are created on first access and returned live, so a document with none of them
	// gives empty lists instead of null.
	public List<Bodefentity> getBodefentity() {
		if (bodefentity == null) {
			bodefentity = new ArrayList<Bodefentity>();
		}
		return bodefentity;
	}

	public List<Bodefrel> getBodefrel() {
		if (bodefrel == null) {
			bodefrel = new ArrayList<Bodefrel>();
		}
		return bodefrel;
	}
}
