/*
 * Converts business-object definitions between XML and persistence objects. parse unmarshals the
 * XML with JAXB into Bodefs, builds one BoDefPo with its attributes per bodefentity and one
 * BoDefRelPo per bodefrel, and wraps them in a BoDefImpExpVo. The two load overloads go the other
 * way: they build a dom4j document under a tns-qualified bodefs root and append one bodefentity
 * per definition and, for a vo, one bodefrel per relation. Relation paths hold ids when stored but
 * codes in the XML, so export looks each id up in the repository, while import copies the path as
 * it stands. boDefMap keeps state between calls: parse clears it, and entity analysis refills it
 * keyed by code.
 */
package com.lc.ibps.base.bo.strategy.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.bo.constants.BoState;
import com.lc.ibps.api.bo.constants.BoType;
import com.lc.ibps.base.bo.bodefiep.Attribute;
import com.lc.ibps.base.bo.bodefiep.Bodefentity;
import com.lc.ibps.base.bo.bodefiep.Bodefrel;
import com.lc.ibps.base.bo.bodefiep.Bodefs;
import com.lc.ibps.base.bo.bodefiep.ObjectFactory;
import com.lc.ibps.base.bo.constants.BoStatus;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.bo.persistence.vo.BoDefImpExpVo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.strategy.BoDefIepStrategy;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.JAXBUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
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
 * XMl 的导入导出策略实现类
 * 
 */
@Service("xmlBoDefIepStrategy")
public class XmlBoDefIepStrategy implements BoDefIepStrategy {

	/** 目标名称空间 **/
	private static final String TNS_XML = "http://www.ibps.example/ibps-bo-def";
	/** xsi名称空间 **/
	private static final String XSI_XML = "http://www.w3.org/2001/XMLSchema-instance";
	/** schema地址 **/
	private static final String SCHEMALOCATION_XML = "http://www.ibps.example/ibps-bo-def ../xsd/ibps-bo-def.xsd";

	/**
	 * Maps code to parsed definition for the latest parse. It is emptied at the start of parse and
	 * filled by the list overload of analyzeBoDef, so a later entity replaces an earlier one that
	 * has the same code.
	 */
	private Map<String, BoDefPo> boDefMap = new HashMap<String, BoDefPo>();

	@Override
	public DataFormat getDataFormat() {
		return DataFormat.XML;
	}

	/**
	 * 解析xml。
	 * 
	 * @param xml
	 * @return
	 */
	@Override
	public BoDefImpExpVo parse(String xml) {
		Bodefs bodefs = null;
		// Any failure while unmarshalling, including malformed XML, is reported as the same
		// parsing error, and the original exception is not attached.
		try {
			JAXBElement<Bodefs> jaxbElement = (JAXBElement<Bodefs>) JAXBUtil
					.unmarshall(xml, ObjectFactory.class);
			bodefs = jaxbElement.getValue();
		} catch (Exception e) {
			throw new BaseException(
					StateEnum.ERROR_FORM_PARSING_BUSINESS_XML.getCode(),
					StateEnum.ERROR_FORM_PARSING_BUSINESS_XML.getText());
		}
		// A document that unmarshals to a null value is reported separately, as having no
		// definitions.
		if (BeanUtils.isEmpty(bodefs)) {
			throw new BaseException(
					StateEnum.ERROR_FORM_PARSING_BUSINESS_XML_NOT_FOUND
							.getCode(),
					StateEnum.ERROR_FORM_PARSING_BUSINESS_XML_NOT_FOUND
							.getText());
		}
		// Cleared before analysis so that codes from an earlier parse do not remain in the map.
		boDefMap.clear();
		return analyzeBoDef(bodefs);
	}

	/**
	 * load xml
	 */
	@Override
	public String load(List<BoDefPo> boDefList) {
		// A null or empty list is rejected before any document is built.
		if (BeanUtils.isEmpty(boDefList)) {
			throw new BaseException(
					StateEnum.ERROR_FORM_ASSEMBLING_XML_DATA_INCOMPLETE
							.getCode(),
					StateEnum.ERROR_FORM_ASSEMBLING_XML_DATA_INCOMPLETE
							.getText());
		}
		Document document = DocumentHelper.createDocument();
		document.setXMLEncoding("UTF-8");
		Namespace tnsNamespace = new Namespace("tns", TNS_XML);
		Namespace xsiNamespace = new Namespace("xsi", XSI_XML);
		// The root is in the tns namespace and declares both the tns and xsi prefixes, so the
		// xsi:schemaLocation attribute added next can be resolved; child elements use the same tns
		// namespace.
		Element bodefcfg = document.addElement(new QName("bodefs",
				tnsNamespace));
		bodefcfg.add(tnsNamespace);
		bodefcfg.add(xsiNamespace);
		bodefcfg.addAttribute(new QName("schemaLocation", xsiNamespace),
				SCHEMALOCATION_XML);
		// Definitions are written in list order, and null entries are skipped by boDefAttrToXML.
		for (Iterator<BoDefPo> it = boDefList.iterator(); it.hasNext();) {
			BoDefPo boDefPo = it.next();
			boDefAttrToXML(boDefPo, bodefcfg, tnsNamespace);
		}
		return Dom4jUtil.docToString(document);
	}

	@Override
	public String load(BoDefImpExpVo vo) {
		// Unlike the list overload, this one raises two different errors: "data null" for a null
		// vo here, and "data incomplete" in the else branch for a vo without definitions.
		if (BeanUtils.isEmpty(vo)) {
			throw new BaseException(
					StateEnum.ERROR_FORM_ASSEMBLING_XML_DATA_NULL.getCode(),
					StateEnum.ERROR_FORM_ASSEMBLING_XML_DATA_NULL.getText());
		}
		Document document = DocumentHelper.createDocument();
		document.setXMLEncoding("UTF-8");
		Namespace tnsNamespace = new Namespace("tns", TNS_XML);
		Namespace xsiNamespace = new Namespace("xsi", XSI_XML);
		Element bodefcfg = document.addElement(new QName("bodefs",
				tnsNamespace));
		bodefcfg.add(tnsNamespace);
		bodefcfg.add(xsiNamespace);
		bodefcfg.addAttribute(new QName("schemaLocation", xsiNamespace),
				SCHEMALOCATION_XML);
		List<BoDefPo> boDefList = vo.getBoDefList();
		if (BeanUtils.isNotEmpty(boDefList)) {
			for (Iterator<BoDefPo> it = boDefList.iterator(); it.hasNext();) {
				BoDefPo boDefPo = it.next();
				boDefAttrToXML(boDefPo, bodefcfg, tnsNamespace);
			}
			// 设置关系
			List<BoDefRelPo> boDefRelList = vo.getBoDefRelList();
			// Relations are written after all definitions, and only when at least one definition
			// exists, because the else branch throws for an empty list.
			if (BeanUtils.isNotEmpty(boDefRelList)) {
				for (Iterator<BoDefRelPo> it = boDefRelList.iterator(); it
						.hasNext();) {
					BoDefRelPo rel = it.next();
					relToXML(rel, bodefcfg, tnsNamespace);
				}
			}
		} else {
			throw new BaseException(
					StateEnum.ERROR_FORM_ASSEMBLING_XML_DATA_INCOMPLETE
							.getCode(),
					StateEnum.ERROR_FORM_ASSEMBLING_XML_DATA_INCOMPLETE
							.getText());
		}
		return Dom4jUtil.docToString(document);
	}

	/**
	 * 配置项对应xml
	 * 
	 * @param boDef
	 * @param bodefcfg
	 * @param tnsNamespace
	 * @return
	 */
	private Element boDefAttrToXML(BoDefPo boDef, Element bodefcfg,
			Namespace tnsNamespace) {
		// A null definition adds nothing, and the root is returned unchanged.
		if (BeanUtils.isEmpty(boDef)) {
			return bodefcfg;
		}
		// Each definition becomes a tns:bodefentity child of the root, with its scalar fields as
		// unqualified attributes, its options as CDATA, and one attribute child per field.
		Element bdBomodel = bodefcfg.addElement(new QName("bodefentity",
				tnsNamespace));

		// 属性内容
		bdBomodel.addAttribute("tblName", boDef.getTblName());
		bdBomodel.addAttribute("code", boDef.getCode());
		bdBomodel.addAttribute("name", boDef.getName());
		bdBomodel.addAttribute("dataformat", boDef.getDataFormat());
		bdBomodel.addAttribute("boType", boDef.getBoType());
		bdBomodel.addAttribute("isCreateTable", boDef.getIsCreateTable());
		bdBomodel.addAttribute("pk", boDef.getPk());
		bdBomodel.addAttribute("typeId", boDef.getTypeId());// 将分类Id导出
		bdBomodel.addAttribute("dsAlias", boDef.getDsAlias());
		bdBomodel.addAttribute("desc", boDef.getDesc());
		// 如果 Options 为空，就不创建元素了
		if (StringUtil.isNotEmpty(boDef.getOptions())) {
			// CDATA keeps any markup inside the options text from being parsed as XML when the
			// file is read back.
			Element options = bdBomodel.addElement(new QName("options",
					tnsNamespace));
			options.addCDATA(boDef.getOptions());
		}

		List<BoAttributePo> baList = boDef.getAttrList();
		for (BoAttributePo ba : baList) {
			attrToXML(ba, bdBomodel, tnsNamespace);
		}
		return bodefcfg;
	}

	/**
	 * 转入xml
	 * 
	 * @param ba
	 * @param bdBomodel
	 * @param tnsNamespace
	 * @return
	 */
	private Element attrToXML(BoAttributePo ba, Element bdBomodel,
			Namespace tnsNamespace) {
		// Attribute fields map one-to-one onto XML attributes. defaultvalue and format appear only
		// when non-empty, and length or precision appear only for the data types that use them.
		Element bdAttribute = bdBomodel.addElement(new QName("attribute",
				tnsNamespace));

		bdAttribute.addAttribute("code", ba.getCode());
		bdAttribute.addAttribute("fieldName", ba.getFieldName());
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
		// 判断数据类型是否为数字
		if ("number".equals(datatype)) {
			// For number, length is always written and precision only when it is above zero. For
			// example, length 18 with precision 2 gives length="18" precision="2", while precision
			// 0 leaves precision out, and import then restores it as 0.
			bdAttribute.addAttribute("length", String.valueOf(ba.getAttrLength()));
			if (ba.getPrecision() > 0) {
				bdAttribute.addAttribute("precision",
						String.valueOf(ba.getPrecision()));
			}
		}
		// 判断数据类型是否为字符串
		if ("varchar".equals(datatype)) {
			// varchar gets a length but never a precision, and other data types get neither.
			bdAttribute.addAttribute("length", String.valueOf(ba.getAttrLength()));
		}
		return bdBomodel;
	}

	/**
	 * 关系对象转xml
	 * 
	 * @param rel
	 * @param bdBomodel
	 * @param tnsNamespace
	 * @return
	 */
	private Element relToXML(BoDefRelPo rel, Element bdBomodel,
			Namespace tnsNamespace) {
		if (BeanUtils.isEmpty(rel)) {
			return null;
		}
		// The repository is fetched from the application context on each call rather than held in
		// a field.
		BoDefRepository boDefRepository = AppUtil
				.getBean(BoDefRepository.class);
		String path = rel.getPath();
		// The stored path is a dot-separated chain of definition ids. Each id is replaced by that
		// definition's code, since import gives every definition a fresh id.
		String[] idArr = path.split(StringUtil.build("\\", "."));
		String[] codeArr = new String[idArr.length];
		BoDefPo boDefPo = null;
		for (int i = 0, len = idArr.length; i < len; i++) {
			boDefPo = boDefRepository.get(idArr[i]);
			// A missing id anywhere in the path aborts the whole export with a not-exist error,
			// rather than writing a partial path.
			if (BeanUtils.isEmpty(boDefPo)) {
				throw new BaseException(
						StateEnum.ERROR_FORM_ASSEMBLING_XML_DATA_NOT_EXIST
								.getCode(),
						StateEnum.ERROR_FORM_ASSEMBLING_XML_DATA_NOT_EXIST
								.getText());
			}
			codeArr[i] = boDefPo.getCode();
		}
		Element bdAttribute = bdBomodel.addElement(new QName("bodefrel",
				tnsNamespace));
		// For a path "id1.id2" whose definitions have the codes "order" and "item", this writes
		// path="order.item".
		bdAttribute.addAttribute("path", StringUtil.join(codeArr, "."));
		bdAttribute.addAttribute("fk", rel.getFk());
		bdAttribute.addAttribute("fromAttr", rel.getFromAttr());
		bdAttribute.addAttribute("relation", rel.getRelation());
		return bdBomodel;
	}

	/**
	 * 分析表单
	 * 
	 * @param bodefs
	 * @return
	 */
	private BoDefImpExpVo analyzeBoDef(Bodefs bodefs) {
		// A document with no bodefentity elements is rejected, so relations are never imported on
		// their own.
		List<Bodefentity> bodefentityList = bodefs.getBodefentity();
		if (BeanUtils.isEmpty(bodefentityList)) {
			throw new BaseException(
					StateEnum.ERROR_FORM_BUSINESS_DATA_OBJECT_NULL.getCode(),
					StateEnum.ERROR_FORM_BUSINESS_DATA_OBJECT_NULL.getText());
		}
		List<BoDefPo> boDefList = analyzeBoDef(bodefentityList);
		BoDefImpExpVo vo = new BoDefImpExpVo(boDefList);

		List<BoDefRelPo> boDefRelList = analyzeBodefrel(boDefList,
				bodefs.getBodefrel());
		// Definitions are analyzed before relations, and the relation list is set only when it is
		// non-empty; otherwise the vo keeps whatever relation list its constructor set.
		if (BeanUtils.isNotEmpty(boDefRelList)) {
			vo.setBoDefRelList(boDefRelList);
		}
		return vo;
	}

	/**
	 * 分析 bodefrel
	 * 
	 * @param boDefList
	 * @param bodefrelList
	 * @return
	 */
	private List<BoDefRelPo> analyzeBodefrel(List<BoDefPo> boDefList,
			List<Bodefrel> bodefrelList) {
		// Returns an empty list when either side is empty. Otherwise each bodefrel is copied field
		// for field, and its path keeps the codes written on export.
		if (BeanUtils.isEmpty(boDefList) || BeanUtils.isEmpty(bodefrelList)) {
			return Collections.emptyList();
		}
		List<BoDefRelPo> relList = new ArrayList<BoDefRelPo>();
		for (Bodefrel rel : bodefrelList) {
			BoDefRelPo relPo = new BoDefRelPo();
			relPo.setPath(rel.getPath());
			relPo.setFk(rel.getFk());
			relPo.setFromAttr(rel.getFromAttr());
			relPo.setRelation(rel.getRelation());
			relList.add(relPo);
		}
		return relList;
	}

	/**
	 * 分析 bodefentity 列表
	 * 
	 * @param bodefentityList
	 * @return
	 */
	private List<BoDefPo> analyzeBoDef(List<Bodefentity> bodefentityList) {
		List<BoDefPo> boDefList = new ArrayList<BoDefPo>();
		for (Iterator<Bodefentity> it = bodefentityList.iterator(); it
				.hasNext();) {
			Bodefentity bodefentity = it.next();
			BoDefPo boDefPo = analyzeBoDef(bodefentity);
			boDefList.add(boDefPo);
			// Registers the definition by code after adding it to the result. With duplicate
			// codes, both definitions stay in the list, but the map keeps only the last.
			boDefMap.put(boDefPo.getCode(), boDefPo);
		}
		return boDefList;
	}

	/**
	 * 分析业务对象定义。
	 * 
	 * @param bodefentity
	 * @return
	 */
	private BoDefPo analyzeBoDef(Bodefentity bodefentity) {
		BoDefPo boDefPo = new BoDefPo();
		// Every import assigns a new unique id, so ids from the exporting system are not reused.
		boDefPo.setId(UniqueIdUtil.getId());
		boDefPo.setCode(bodefentity.getCode());
		boDefPo.setTblName(getTblName(bodefentity));
		boDefPo.setName(bodefentity.getName());
		boDefPo.setDesc(bodefentity.getDesc());
		boDefPo.setDataFormat(bodefentity.getDataformat());
		boDefPo.setDsAlias(bodefentity.getDsAlias());
		boDefPo.setPk(bodefentity.getPk());
		boDefPo.setTypeId(bodefentity.getTypeId());
		boDefPo.setOptions(bodefentity.getOptions());
		boDefPo.setIsCreateTable(bodefentity.getIsCreateTable()); // 是否创建对应的表
		// Imported definitions are always marked as existing, active and main, because export
		// never writes these fields.
		boDefPo.setState(BoState.EXIST.getValue());
		boDefPo.setStatus(BoStatus.ACTIVED.value()); // 默认为发布
		boDefPo.setIsMain("Y");
		boDefPo.setBoType(bodefentity.getBoType());
		analyzeBoAttribute(boDefPo, bodefentity);
		return boDefPo;
	}

	/**
	 * 外部业务对象以编码作为表名，其他返回null。
	 * 
	 * @param bodefentity
	 * @return
	 */
	private String getTblName(Bodefentity bodefentity) {
		// Only a definition whose boType equals BoType.OUT takes its code as table name. Every
		// other type, including a null boType, gets null.
		if (BoType.OUT.getValue().equals(bodefentity.getBoType())) {
			return bodefentity.getCode();
		}
		return null;
	}

	/**
	 * 对表单对象的属性与表实体的属性进行映射。
	 * 
	 * @param boDef
	 * @param bodefentity
	 * @return
	 */
	private BoDefPo analyzeBoAttribute(BoDefPo boDef, Bodefentity bodefentity) {
		if (BeanUtils.isEmpty(boDef) || BeanUtils.isEmpty(bodefentity)) {
			return boDef;
		}
		List<Attribute> atts = bodefentity.getAttribute();
		initAttr(boDef, atts);
		return boDef;
	}

	/**
	 * 对表单属性列表进行处理。
	 * 
	 * @param boDef
	 * @param atts
	 * @return
	 */
	private BoDefPo initAttr(BoDefPo boDef, List<Attribute> atts) {
		if (BeanUtils.isEmpty(atts)) {
			return boDef;
		}
		for (Attribute att : atts) {
			BoAttributePo ba = new BoAttributePo();
			ba.setCode(att.getCode());
			ba.setFieldName(att.getFieldName());
			ba.setName(att.getName());
			ba.setDesc(att.getDesc());
			ba.setDataType(att.getDatatype());
			ba.setDefValue(att.getDefaultvalue());
			ba.setIsNull(att.getIsnull());

			// Missing lengths get defaults: varchar gets 200, and number gets 18 with precision 0.
			// For example, a number attribute with no length or precision imports as length 18,
			// precision 0, and other data types get neither value set.
			if ("varchar".equals(att.getDatatype())) {
				ba.setAttrLength(BeanUtils.isEmpty(att.getLength()) ? 200
						: att.getLength());
			} else if ("number".equals(att.getDatatype())) {
				ba.setAttrLength(BeanUtils.isEmpty(att.getLength()) ? 18
						: att.getLength());
				ba.setPrecision(BeanUtils.isEmpty(att.getPrecision()) ? 0 : att
						.getPrecision());
			}

			ba.setFormat(att.getFormat());
			// Every imported attribute is given the type "base", because the exported type
			// attribute is not read here.
			ba.setType("base");
			ba.setIsIndex(att.getIsindex());
			// Appends to the definition's existing attribute list, which must already be non-null
			// on a new BoDefPo.
			boDef.getAttrList().add(ba);
		}
		return boDef;
	}
}
