/*
 * JAXB registry that creates Bodef instances and wraps them as the bodef root element in the
 * package namespace, because Bodef itself carries no root-element annotation.
 */
package com.lc.ibps.base.bo.bodef;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * <p>bodef 包的 JAXB 工厂，声明根元素 bodef。</p>
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Package-private so that package-info can reuse it as the namespace of the whole package.
	 */
	static final String NAMESPACE = "http://www.ibps.example/ibps-bo-def";
	private static final QName _Bodef_QNAME = new QName(NAMESPACE, "bodef");

	public Bodef createBodef() {
		return new Bodef();
	}

	@XmlElementDecl(namespace = NAMESPACE, name = "bodef")
	public JAXBElement<Bodef> createBodef(Bodef value) {
		return new JAXBElement<Bodef>(_Bodef_QNAME, Bodef.class, null, value);
	}
}
