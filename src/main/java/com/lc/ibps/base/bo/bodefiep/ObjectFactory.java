/*
 * JAXB registry of the import and export package; it creates Bodefs and wraps it as the bodefs
 * root element.
 */
package com.lc.ibps.base.bo.bodefiep;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * <p>bodefiep 包的 JAXB 工厂，声明根元素 bodefs。</p>
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * The same namespace string as the bodef package, so both root elements share one namespace
	 * and differ only by their local name.
	 */
	static final String NAMESPACE = "http://www.ibps.example/ibps-bo-def";
	private static final QName _Bodefs_QNAME = new QName(NAMESPACE, "bodefs");

	public Bodefs createBodefs() {
		return new Bodefs();
	}

	@XmlElementDecl(namespace = NAMESPACE, name = "bodefs")
	public JAXBElement<Bodefs> createBodefs(Bodefs value) {
		return new JAXBElement<Bodefs>(_Bodefs_QNAME, Bodefs.class, null, value);
	}
}
