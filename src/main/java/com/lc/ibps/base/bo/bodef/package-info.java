/**
 * 业务对象定义 XML 的 JAXB 绑定。
 */
@XmlSchema(namespace = ObjectFactory.NAMESPACE, elementFormDefault = XmlNsForm.QUALIFIED)
package com.lc.ibps.base.bo.bodef;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
