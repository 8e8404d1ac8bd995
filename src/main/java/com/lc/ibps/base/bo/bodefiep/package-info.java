/**
 * 业务对象定义导入导出 XML 的 JAXB 绑定。
 */
@XmlSchema(namespace = ObjectFactory.NAMESPACE, elementFormDefault = XmlNsForm.QUALIFIED)
package com.lc.ibps.base.bo.bodefiep;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
