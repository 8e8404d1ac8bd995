/*
 * JAXB binding for the XML complex type "attribute". Each field maps one XML attribute of the same
 * name, and code, name, type and datatype are declared required. With field access, JAXB reads and
 * writes the fields directly, so the getters and setters serve only Java callers and play no part
 * in marshalling. Optional attributes that are absent stay null; only isIsrequire turns its null
 * into a default.
 */
package com.lc.ibps.base.bo.bodef;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for attribute complex type.</p>
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 * 
 * <pre>
 * &lt;complexType name="attribute">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="code" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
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
     * Required "code" attribute; the setter still accepts null, and nothing in this class enforces
     * the required flag.
     */
    @XmlAttribute(name = "code", required = true)
    protected String code;
    /**
     * Required "name" attribute, held as plain text.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;
    /**
     * Optional "desc" attribute; null when the XML omits it.
     */
    @XmlAttribute(name = "desc")
    protected String desc;
    /**
     * Required "type" attribute, kept as the raw string with no mapping to any enum here.
     */
    @XmlAttribute(name = "type", required = true)
    protected String type;
    /**
     * Required "datatype" attribute, kept as text and not validated in this class.
     */
    @XmlAttribute(name = "datatype", required = true)
    protected String datatype;
    /**
     * Optional default value, held as text and not converted to the datatype here.
     */
    @XmlAttribute(name = "defaultvalue")
    protected String defaultvalue;
    /**
     * A boxed Boolean, so an omitted attribute stays null rather than false; isIsrequire hides
     * that difference from callers.
     */
    @XmlAttribute(name = "isrequire")
    protected Boolean isrequire;
    /**
     * The "isnull" attribute is kept as a raw string; no boolean parsing is done here.
     */
    @XmlAttribute(name = "isnull")
    protected String isnull;
    /**
     * The "isindex" attribute is likewise a raw string with no conversion.
     */
    @XmlAttribute(name = "isindex")
    protected String isindex;
    /**
     * Optional "format" attribute, stored as given.
     */
    @XmlAttribute(name = "format")
    protected String format;
    /**
     * A boxed Integer that is null when absent, so callers unboxing it need a null check.
     */
    @XmlAttribute(name = "length")
    protected Integer length;
    /**
     * A boxed Integer that is null when absent, with no range check on set.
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
        // A missing attribute reads the same as isrequire="false", so this never returns null.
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
        // Passing null puts the field back to "absent", and isIsrequire then reports false.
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
        // No bounds are applied: null, zero or negative values are stored as passed.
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
        // Stored as passed; precision is not checked against length here.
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
