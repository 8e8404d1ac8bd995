/*
 * JAXB binding for the XML complex type "attribute" in this package. It differs from
 * com.lc.ibps.base.bo.bodef.Attribute only by the extra required fieldName attribute. Field access
 * means JAXB fills the fields directly, so the accessors are used only by Java code. Absent
 * optional attributes stay null, except through isIsrequire, which maps null to false.
 */
package com.lc.ibps.base.bo.bodefiep;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>attribute complex type的 Java 类。</p>
 * 
 * <p>下面的模式片段指定包含在此类中的预期内容。</p>
 * 
 * <pre>
 * &lt;complexType name="attribute">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="code" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="fieldName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="desc" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="datatype" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="defaultvalue" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="isrequire" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="isnull" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="isindex" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="format" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="length" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="precision" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="sn" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "attribute")
public class Attribute {

    /**
     * Required "code" attribute; nothing in this class rejects a null value, despite the required
     * flag.
     */
    @XmlAttribute(name = "code", required = true)
    protected String code;
    /**
     * Required "fieldName" attribute, the one mapping this binding has beyond the bodef attribute;
     * stored as raw text.
     */
    @XmlAttribute(name = "fieldName", required = true)
    protected String fieldName;
    /**
     * Required "name" attribute, held as plain text.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;
    /**
     * Optional "desc" attribute; null when omitted from the XML.
     */
    @XmlAttribute(name = "desc")
    protected String desc;
    /**
     * Required "type" attribute, kept as an unmapped string.
     */
    @XmlAttribute(name = "type", required = true)
    protected String type;
    /**
     * Required "datatype" attribute, kept as text with no validation here.
     */
    @XmlAttribute(name = "datatype", required = true)
    protected String datatype;
    /**
     * Default value stored as text, not converted to the declared datatype.
     */
    @XmlAttribute(name = "defaultvalue")
    protected String defaultvalue;
    /**
     * A boxed Boolean, so an omitted attribute is null rather than false; isIsrequire reports null
     * as false.
     */
    @XmlAttribute(name = "isrequire")
    protected Boolean isrequire;
    /**
     * "isnull" is a raw string, not parsed to a boolean here.
     */
    @XmlAttribute(name = "isnull")
    protected String isnull;
    /**
     * "isindex" is a raw string, likewise not converted.
     */
    @XmlAttribute(name = "isindex")
    protected String isindex;
    /**
     * Optional "format" attribute, stored as given.
     */
    @XmlAttribute(name = "format")
    protected String format;
    /**
     * A boxed Integer that stays null when the attribute is missing; unboxing needs a null check.
     */
    @XmlAttribute(name = "length")
    protected Integer length;
    /**
     * A boxed Integer, null when absent; no range check is applied.
     */
    @XmlAttribute(name = "precision")
    protected Integer precision;
    /**
     * The "sn" attribute as a boxed Integer; null when absent.
     */
    @XmlAttribute(name = "sn")
    protected Integer sn;

    /**
     * 获取code属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCode() {
        return code;
    }

    /**
     * 设置code属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCode(String value) {
        this.code = value;
    }

    /**
     * 获取fieldName属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * 设置fieldName属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFieldName(String value) {
        // The setter accepts null even though the XML attribute is required.
        this.fieldName = value;
    }

    /**
     * 获取name属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * 设置name属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * 获取desc属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDesc() {
        return desc;
    }

    /**
     * 设置desc属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDesc(String value) {
        this.desc = value;
    }

    /**
     * 获取type属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * 设置type属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * 获取datatype属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDatatype() {
        return datatype;
    }

    /**
     * 设置datatype属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDatatype(String value) {
        this.datatype = value;
    }

    /**
     * 获取defaultvalue属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultvalue() {
        return defaultvalue;
    }

    /**
     * 设置defaultvalue属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultvalue(String value) {
        this.defaultvalue = value;
    }

    /**
     * 获取isrequire属性的值。
     * 
     */
    public boolean isIsrequire() {
        // Null maps to false, so an absent attribute behaves like isrequire="false".
        if (isrequire == null) {
            return false;
        } else {
            return isrequire;
        }
    }

    /**
     * 设置isrequire属性的值。
     * 
     */
    public void setIsrequire(Boolean value) {
        // Null returns the field to "absent", which isIsrequire reads as false.
        this.isrequire = value;
    }

    /**
     * 获取isnull属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIsnull() {
        return isnull;
    }

    /**
     * 设置isnull属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIsnull(String value) {
        this.isnull = value;
    }

    /**
     * 获取isindex属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIsindex() {
        return isindex;
    }

    /**
     * 设置isindex属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIsindex(String value) {
        this.isindex = value;
    }

    /**
     * 获取format属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFormat() {
        return format;
    }

    /**
     * 设置format属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFormat(String value) {
        this.format = value;
    }

    /**
     * 获取length属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getLength() {
        return length;
    }

    /**
     * 设置length属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setLength(Integer value) {
        // No bounds are applied: null, zero or negative values are stored unchanged.
        this.length = value;
    }

    /**
     * 获取precision属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPrecision() {
        return precision;
    }

    /**
     * 设置precision属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPrecision(Integer value) {
        this.precision = value;
    }

    /**
     * 获取sn属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getSn() {
        return sn;
    }

    /**
     * 设置sn属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setSn(Integer value) {
        // Stored as passed; null clears the value.
        this.sn = value;
    }

}
