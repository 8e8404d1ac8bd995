/*
 * Converts business object definitions between XML text and a BoDefPo tree, in both directions.
 * parse unmarshals the XML with JAXB into a Bodef, builds a main BoDefPo from its mainbodef, then
 * attaches one BoDefPo per subbodef to the main definition's sub list. load walks a BoDefPo with
 * dom4j and writes a root element holding one mainbodef, then subbodef elements, each carrying its
 * attribute elements. Lengths and precisions that the writer omits are filled back with defaults
 * when parsed.
 */
package com.lc.ibps.base.bo.strategy.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.bo.constants.BoState;
import com.lc.ibps.base.bo.bodef.Attribute;
import com.lc.ibps.base.bo.bodef.Bodef;
import com.lc.ibps.base.bo.bodef.Mainbodef;
import com.lc.ibps.base.bo.bodef.ObjectFactory;
import com.lc.ibps.base.bo.bodef.Subbodef;
import com.lc.ibps.base.bo.constants.BoStatus;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.strategy.BoDefStrategy;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.JAXBUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.table.model.Table;

import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.springframework.stereotype.Service;

/**
 * Registered under this bean name so callers can look the strategy up by name; getDataFormat
 * reports which format it handles.
 */
@Service("xmlBoDefStrategy")
public class XmlBoDefStrategy implements BoDefStrategy {

	/**
	 * Target namespace and schema location written onto the root element by load, with the
	 * standard XML Schema instance namespace beside them.
	 */
	private static final String TNS_XML = "http://www.ibps.example/ibps-bo-def";
	private static final String XSI_XML = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String SCHEMALOCATION_XML = "http://www.ibps.example/ibps-bo-def ../xsd/ibps-bo-def.xsd";

	@Override
	public DataFormat getDataFormat() {
		return DataFormat.XML;
	}

	@Override
	public BoDefPo parse(String xml) {
		Bodef bodef=null;
		try {
			// Any exception here becomes the parsing error, including a result that is not a
			// JAXBElement holding a Bodef.
			JAXBElement<Bodef> jaxbElement = (JAXBElement<Bodef>) JAXBUtil.unmarshall(xml, ObjectFactory.class);
			bodef = jaxbElement.getValue();
			
		} catch (Exception e) {
			throw new BaseException(StateEnum.ERROR_FORM_PARSING_BUSINESS_XML.getCode(), StateEnum.ERROR_FORM_PARSING_BUSINESS_XML.getText());
		}
		
		// Unmarshalling can succeed yet give no value, so an empty result gets its own not-found
		// error rather than the parsing one.
		if(BeanUtils.isEmpty(bodef)) {
			throw new BaseException(StateEnum.ERROR_FORM_PARSING_BUSINESS_XML_NOT_FOUND.getCode(), StateEnum.ERROR_FORM_PARSING_BUSINESS_XML_NOT_FOUND.getText());
		}
		
		return analyzeBoDef(bodef);
	}

	@Override
	public String load(BoDefPo boDef) {
		// A definition without a name is rejected before any XML is built, so no partial document
		// is returned.
		if (BeanUtils.isEmpty(boDef) || BeanUtils.isEmpty(boDef.getName())) {
			throw new BaseException(StateEnum.ERROR_FORM_ASSEMBLING_XML_DATA_INCOMPLETE.getCode(), StateEnum.ERROR_FORM_ASSEMBLING_XML_DATA_INCOMPLETE.getText());
		}
		Document document = DocumentHelper.createDocument();
		document.setXMLEncoding("UTF-8");

		Namespace tnsNamespace = new Namespace("tns", TNS_XML);
		Namespace xsiNamespace = new Namespace("xsi", XSI_XML);
		// The root is created in the tns namespace, and both prefixes are then declared on it so
		// every child element can reuse the tns prefix.
		Element bodefcfg = document.addElement(new QName("bodef", tnsNamespace));
		bodefcfg.add(tnsNamespace);
		bodefcfg.add(xsiNamespace);
		bodefcfg.addAttribute(new QName("schemaLocation", xsiNamespace), SCHEMALOCATION_XML);

		boDefAttrToXML(boDef, bodefcfg, tnsNamespace,true);
		
		return Dom4jUtil.docToString(document);
	}

	/**
	 * Recursive writer for one definition. Sub-definitions are added to the root passed in, not to
	 * this definition's element, so nested definitions at any depth come out as flat subbodef
	 * siblings. It needs getAttrList and getSubDefList to return lists rather than null.
	 */
	private Element boDefAttrToXML(BoDefPo boDef, Element bodefcfg, Namespace tnsNamespace, boolean isMain) {
		if (BeanUtils.isEmpty(boDef)) {
			return bodefcfg;
		}

		Element bdBomodel = null;
		if (isMain) {
			bdBomodel = bodefcfg.addElement(new QName("mainbodef", tnsNamespace));
		}else {
			bdBomodel = bodefcfg.addElement(new QName("subbodef", tnsNamespace));
		}

		bdBomodel.addAttribute("code", boDef.getCode());
		bdBomodel.addAttribute("name", boDef.getName());
		bdBomodel.addAttribute("dataformat", boDef.getDataFormat());
		bdBomodel.addAttribute("boType", boDef.getBoType());
		bdBomodel.addAttribute("isCreateTable", boDef.getIsCreateTable());
		bdBomodel.addAttribute("pk", boDef.getPk());
		bdBomodel.addAttribute("typeId", boDef.getTypeId());
		bdBomodel.addAttribute("dsAlias", boDef.getDsAlias());
		bdBomodel.addAttribute("desc", boDef.getDesc());
		// Options are wrapped in CDATA so markup inside them survives as text; empty options
		// produce no element.
		if (StringUtil.isNotEmpty(boDef.getOptions())) {
			Element options = bdBomodel.addElement(new QName("options", tnsNamespace));
			options.addCDATA(boDef.getOptions());
		}
		List<BoAttributePo> baList = boDef.getAttrList();

		for (BoAttributePo ba : baList) {
			attrToXML(ba, bdBomodel, tnsNamespace);
		}

		List<BoDefPo> bdList = boDef.getSubDefList();
		for (BoDefPo subDef : bdList) {
			boDefAttrToXML(subDef, bodefcfg, tnsNamespace,false);
		}

		return bodefcfg;
	}

	/**
	 * Writes one attribute element. Length is written only for number and varchar, and precision
	 * only when above zero. So a number with length 10 and precision 0 gives length="10" and no
	 * precision attribute.
	 */
	private Element attrToXML(BoAttributePo ba, Element bdBomodel, Namespace tnsNamespace) {
		Element bdAttribute = bdBomodel.addElement(new QName("attribute", tnsNamespace));
		bdAttribute.addAttribute("code", ba.getCode());
		bdAttribute.addAttribute("name", ba.getName());
		bdAttribute.addAttribute("desc", ba.getDesc());
		bdAttribute.addAttribute("type", ba.getType());
		bdAttribute.addAttribute("datatype", ba.getDataType());
		bdAttribute.addAttribute("isnull", ba.getIsNull());
		bdAttribute.addAttribute("isindex", ba.getIsIndex());
		bdAttribute.addAttribute("sn", String.valueOf(ba.getSn()));
		if (StringUtil.isNotEmpty(ba.getDefValue())) {
			bdAttribute.addAttribute("defaultvalue", ba.getDefValue());
		}
		if (StringUtil.isNotEmpty(ba.getFormat())) {
			bdAttribute.addAttribute("format", ba.getFormat());
		}
		String datatype = ba.getDataType();
		if ("number".equals(datatype)) {
			bdAttribute.addAttribute("length", String.valueOf(ba.getAttrLength()));
			if (ba.getPrecision() > 0) {
				bdAttribute.addAttribute("precision", String.valueOf(ba.getPrecision()));
			}
		}
		if ("varchar".equals(datatype)) {
			bdAttribute.addAttribute("length", String.valueOf(ba.getAttrLength()));
		}
		return bdBomodel;
	}
	
	/**
	 * A missing mainbodef is an error, while missing subbodefs are allowed and simply leave the
	 * sub list unchanged.
	 */
	private BoDefPo analyzeBoDef(Bodef bodef) {
		Mainbodef mainbodef = bodef.getMainbodef();
		if(BeanUtils.isEmpty(mainbodef)){
			throw new BaseException(StateEnum.ERROR_FORM_BO_PRIMARY_BUSINESS_OBJECT_EMPTY.getCode(), StateEnum.ERROR_FORM_BO_PRIMARY_BUSINESS_OBJECT_EMPTY.getText());
		}
		BoDefPo  mainBoDef = analyzeMainbodef(mainbodef);
		analyzeSubbodef(mainBoDef,bodef.getSubbodef());
		
		return mainBoDef;
	}
	
	/**
	 * Each subbodef is copied field by field into a new BoDefPo marked EXIST and ACTIVED, then
	 * appended to the main definition's sub list, in document order.
	 */
	private BoDefPo analyzeSubbodef(BoDefPo mainBoDef,List<Subbodef> subbodef) {

		if(BeanUtils.isEmpty(subbodef)){
			return mainBoDef;
		}
		for (Subbodef sub : subbodef) {
			BoDefPo subBoDef = new BoDefPo();
			subBoDef.setCode(sub.getCode());
			subBoDef.setName(sub.getName());
			subBoDef.setDesc(sub.getDesc());
			subBoDef.setDataFormat(sub.getDataformat());
			subBoDef.setDsAlias(sub.getDsAlias());
			subBoDef.setPk(sub.getPk());
			subBoDef.setTypeId(sub.getTypeId());
			subBoDef.setOptions(sub.getOptions());
			subBoDef.setIsCreateTable(sub.getIsCreateTable());
			subBoDef.setState(BoState.EXIST.getValue());
			subBoDef.setStatus(BoStatus.ACTIVED.value());
			subBoDef.setIsMain("Y");
			subBoDef.setBoType(sub.getBoType());
			
			analyzeBoAttribute(subBoDef, sub);
			
			mainBoDef.getSubDefList().add(subBoDef);
		}

		return mainBoDef;
	}
	
	/**
	 * The main definition is first converted to a Subbodef by mainbodefToSubbodef, so main and sub
	 * attributes go through the same analyzeBoAttribute and initAttr path.
	 */
	private BoDefPo analyzeMainbodef(Mainbodef mainbodef) {
		if(BeanUtils.isEmpty(mainbodef)){
			return null;
		}
		
		BoDefPo  mainBoDef = new BoDefPo();
		mainBoDef.setCode(mainbodef.getCode());
		mainBoDef.setName(mainbodef.getName());
		mainBoDef.setDesc(mainbodef.getDesc());
		mainBoDef.setDataFormat(mainbodef.getDataformat());
		mainBoDef.setDsAlias(mainbodef.getDsAlias());
		mainBoDef.setPk(mainbodef.getPk());
		mainBoDef.setTypeId(mainbodef.getTypeId());
		mainBoDef.setOptions(mainbodef.getOptions());
		mainBoDef.setIsCreateTable(mainbodef.getIsCreateTable());
		mainBoDef.setState(BoState.EXIST.getValue());
		mainBoDef.setStatus(BoStatus.ACTIVED.value());
		mainBoDef.setIsMain("Y");
		mainBoDef.setBoType(mainbodef.getBoType());
	
		analyzeBoAttribute(mainBoDef, mainbodefToSubbodef(mainbodef));
		
		return mainBoDef;
	}
	
	/**
	 * 解析模型属性
	 * 
	 * @param boDef
	 * @param bodef
	 * @return
	 */
	private BoDefPo analyzeBoAttribute(BoDefPo boDef, Subbodef bodef) {
		// Either argument being empty returns the definition untouched, with no attributes added.
		if (BeanUtils.isEmpty(boDef)) {
			return boDef;
		}
		if (BeanUtils.isEmpty(bodef)) {
			return boDef;
		}

		List<Attribute> atts = bodef.getAttribute();
		
		initAttr(boDef,atts);

		return boDef;
	}
	
	/**
	 * 解析模型属性
	 * 
	 * @param boDef
	 * @param atts
	 * @return
	 */
	private BoDefPo initAttr(BoDefPo boDef, List<Attribute> atts) {
		// Appends to the existing attribute list rather than replacing it, so calling twice
		// duplicates attributes.
		if (BeanUtils.isEmpty(atts)) {
			return boDef;
		}
		for (Attribute att : atts) {
			BoAttributePo ba = new BoAttributePo();
			ba.setCode(att.getCode());
			ba.setName(att.getName());
			ba.setDesc(att.getDesc());
			ba.setDataType(att.getDatatype());
			// Every parsed attribute gets the type "base", whatever the XML holds, since the XML
			// type is never read.
			String type = "base";
			ba.setDefValue(att.getDefaultvalue());
			ba.setIsNull(att.getIsnull());
			ba.setIsIndex(att.getIsindex());
			if ("varchar".equals(att.getDatatype())) {
				// Defaults fill lengths the writer may omit. A varchar without length becomes 200;
				// a number without length becomes 18 and without precision 0. A number with
				// precision 2 and no length ends as length 18, precision 2. Other datatypes keep
				// no length.
				ba.setAttrLength(BeanUtils.isEmpty(att.getLength()) ? 200  : att.getLength());
			} else if ("number".equals(att.getDatatype())) {
				ba.setAttrLength(BeanUtils.isEmpty(att.getLength()) ? 18 : att.getLength());
				ba.setPrecision(BeanUtils.isEmpty(att.getPrecision()) ? 0 : att.getPrecision());
			}
			ba.setFormat(att.getFormat());
			ba.setType(type);

			boDef.getAttrList().add(ba);
		}
		return boDef;
	}
	
	/**
	 * Copies the shared header fields and appends every main attribute to the new Subbodef's list.
	 * The attribute objects themselves are shared, not copied.
	 */
	private  Subbodef mainbodefToSubbodef(Mainbodef mainbodef) {
		Subbodef sub = new Subbodef();
		sub.setCode(mainbodef.getCode());
		sub.setName(mainbodef.getName());
		sub.setDesc(mainbodef.getDesc());
		sub.setDataformat(mainbodef.getDataformat());
		sub.setDsAlias(mainbodef.getDsAlias());
		sub.setPk(mainbodef.getPk());
		sub.setTypeId(mainbodef.getTypeId());
		sub.setOptions(mainbodef.getOptions());
		sub.setIsCreateTable(mainbodef.getIsCreateTable());
		sub.setBoType(mainbodef.getBoType());
		sub.getAttribute().addAll(mainbodef.getAttribute());
		return sub;
	}
	
	/**
	 * Returns null for any input, since this strategy builds definitions only from XML through
	 * parse.
	 */
	@Override
	public BoDefPo parseFromDB(String json) {
		return null;
	}

	/**
	 * Leaves the given definition and table map unchanged.
	 */
	@Override
	public void updateFromTable(BoDefPo po, Map<String, Table> tableMap) {
		
	}

}
