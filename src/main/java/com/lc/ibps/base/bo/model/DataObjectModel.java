/*
 * Holds business data as a JSON string and edits it two ways: Jackson maps for merging and
 * normalising, and JsonPath for reading or writing a single path. When a definition is attached,
 * normalize unwraps a single outer key equal to the definition code or attrName, and it turns
 * sub-object values stored as JSON text into real maps or lists, going down the sub definitions
 * recursively. Every operation parses data again instead of keeping a tree, so the string is the
 * only state. Call setBoDef before setData, because setData normalises only when a definition is
 * already present.
 */
package com.lc.ibps.base.bo.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：业务对象数据模型。
 * 数据以 JSON 文本保存，主对象的属性在顶层（按属性编码），子对象按子业务对象编码存放
 * （一对多为数组，一对一为对象）；路径的第一节（业务对象编码）对应根节点 $。
 * </pre>
 */
public class DataObjectModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Reading floats as BigDecimal keeps values such as 0.1 exact through a read and write,
	 * instead of turning them into doubles.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);

	/**
	 * These options make a missing path or missing last key read as null instead of throwing,
	 * which is what get relies on.
	 */
	private static final Configuration PATH_CONF = Configuration.defaultConfiguration()
			.addOptions(Option.SUPPRESS_EXCEPTIONS, Option.DEFAULT_PATH_LEAF_TO_NULL);

	private String id;
	private String defId;
	private BoDefPo boDef;
	private String data;
	private Date createTime;
	private int version;
	private int pageVersion;
	private String formOptions;
	private String tenantId;
	private String curUserId;
	private String optIp;
	private String dataStatus;
	private String operationMode;
	private boolean skipFormValidation;
	private boolean controlTransferEnabled;
	private String saveType;
	/**
	 * A second wrapper key that normalize unwraps, besides the definition code.
	 */
	private String attrName;

	public DataObjectModel() {
	}

	/**
	 * 数据适配器的类型。
	 */
	public String getDataType() {
		// Always json, whatever data actually holds.
		return DataFormat.JSON.value();
	}

	/**
	 * 初始化空数据。
	 */
	public void init() {
		// The check uses blank, not null, so whitespace-only data is also replaced by {}.
		if (StringUtil.isBlank(data)) {
			data = "{}";
		}
	}

	public boolean isEmpty() {
		// Parses data on every call; data that cannot be parsed, or that is not an object, counts
		// as empty because normalize returns an empty map for it.
		return dataMap().isEmpty();
	}

	/**
	 * 把新数据合并到当前数据（顶层覆盖）。
	 */
	public void merge(String newData) {
		// A top-level key in newData replaces the whole stored value; a sub list in newData
		// replaces the stored list instead of merging row by row. For example, {a:1,b:2} merged
		// with {b:3} gives {a:1,b:3}.
		Map<String, Object> map = dataMap();
		map.putAll(handleNewData(newData));
		data = write(map);
	}

	/**
	 * 解析新数据：去掉外层的业务对象编码（或属性名）包装，把以 JSON 文本存放的子对象数据解析出来。
	 */
	public Map<String, Object> handleNewData(String newData) {
		// Invalid JSON makes read return null, and normalize turns that into an empty map, so bad
		// input is ignored without an error.
		return normalize(read(newData));
	}

	private Map<String, Object> normalize(Object obj) {
		if (!(obj instanceof Map)) {
			return new LinkedHashMap<String, Object>();
		}
		Map<String, Object> map = (Map<String, Object>) obj;
		// With no definition there is nothing to unwrap and no sub codes to parse, so the map is
		// returned as it was read.
		if (BeanUtils.isEmpty(boDef)) {
			return map;
		}
		// Unwraps only when the single key is the code or attrName and is not also an attribute
		// code. With code order, {"order":{"no":"1"}} becomes {"no":"1"}, but if order were also
		// an attribute the map would stay as it is.
		if (map.size() == 1) {
			String key = map.keySet().iterator().next();
			if ((key.equals(boDef.getCode()) || key.equals(attrName)) && !isAttr(key)) {
				Object value = map.get(key);
				// The wrapped value may itself be JSON text, so it is parsed first; a value that
				// is not a JSON object leaves the map wrapped.
				value = value instanceof String ? read((String) value) : value;
				if (value instanceof Map) {
					map = (Map<String, Object>) value;
				}
			}
		}
		parseSubData(map, boDef);
		return map;
	}

	/**
	 * 返回 {业务对象编码: 数据}，数据为可修改的 Map，子对象为 Map 或 Map 的列表。
	 */
	public Map<String, Object> instData2Map() {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		// boDef must be set, or this throws NullPointerException. The inner map is a fresh parse,
		// so changing it does not change data.
		result.put(boDef.getCode(), dataMap());
		return result;
	}

	/**
	 * 按路径取值，路径不存在时返回 null。
	 */
	public Object get(String path) {
		if (StringUtil.isBlank(data)) {
			return null;
		}
		// Each call parses data again. With code order, the path order.no becomes $.no and returns
		// that key, or null if it is missing.
		return JsonPath.using(PATH_CONF).parse(data).read(toJsonPath(path));
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	/**
	 * 按路径设值，缺少的末级节点会被创建。
	 */
	public void set(String path, Object value) {
		// Blank data starts from {}. The value is written as given, without normalising, and data
		// is replaced by the re-serialised document.
		DocumentContext context = JsonPath.using(PATH_CONF).parse(StringUtil.isBlank(data) ? "{}" : data);
		context.set(toJsonPath(path), value);
		data = context.jsonString();
	}

	/**
	 * 按路径（根编码.子编码[i].子编码…）取子业务对象定义，找不到返回 null。
	 */
	public BoDefPo getSubBoDefByPath(String path) {
		// Drops the index brackets and splits on dots: order.items[0].parts becomes $.items.parts,
		// which gives the codes $, items and parts; codes[0] is the root and is skipped.
		String[] codes = toJsonPath(path).replaceAll("\\[[^\\]]*\\]", "").split("\\.");
		BoDefPo def = boDef;
		// Stops as soon as a level has no matching sub code, which leaves null; a path that names
		// only the root returns boDef itself.
		for (int i = 1; i < codes.length && def != null; i++) {
			BoDefPo found = null;
			for (BoDefPo sub : def.getSubDefList()) {
				if (codes[i].equals(sub.getCode())) {
					found = sub;
					break;
				}
			}
			def = found;
		}
		return def;
	}

	/**
	 * 把子数据对象列表写入路径。
	 */
	public void setDataObjects(String path, List<DataObjectModel> list) {
		// Each item contributes its own normalised map, so each item's definition shapes its row;
		// the resulting list replaces whatever was at the path.
		List<Object> rows = new ArrayList<Object>();
		for (DataObjectModel item : list) {
			rows.add(item.dataMap());
		}
		set(path, rows);
	}

	private Map<String, Object> dataMap() {
		// A fresh parse on every call; a caller that changes the returned map must write it back
		// for the change to last.
		return handleNewData(data);
	}

	private boolean isAttr(String code) {
		// Linear scan of the definition's attributes; it runs only after boDef has been checked to
		// be non-empty.
		for (BoAttributePo attr : boDef.getAttrList()) {
			if (code.equals(attr.getCode())) {
				return true;
			}
		}
		return false;
	}

	private void parseSubData(Map<String, Object> map, BoDefPo def) {
		for (BoDefPo sub : def.getSubDefList()) {
			Object value = map.get(sub.getCode());
			// Only a string that parses to a map or a list is replaced; plain text and JSON
			// scalars stay as they are.
			if (value instanceof String) {
				Object parsed = read((String) value);
				if (parsed instanceof Map || parsed instanceof List) {
					map.put(sub.getCode(), value = parsed);
				}
			}
			// Recurses with the matching sub definition, so text nested at any depth is parsed
			// too; a one-to-one value is a map and a one-to-many value is a list of maps.
			if (value instanceof Map) {
				parseSubData((Map<String, Object>) value, sub);
			} else if (value instanceof List) {
				for (Object row : (List<?>) value) {
					if (row instanceof Map) {
						parseSubData((Map<String, Object>) row, sub);
					}
				}
			}
		}
	}

	private String toJsonPath(String path) {
		// Paths already written in JsonPath form are passed through unchanged.
		if (path.startsWith("$")) {
			return path;
		}
		// The bare definition code maps to the root $.
		if (BeanUtils.isNotEmpty(boDef) && path.equals(boDef.getCode())) {
			return "$";
		}
		// A path whose first segment is word characters followed by a dot has that segment
		// replaced by $, whatever it is, so order.items becomes $.items; otherwise it is treated
		// as a top-level key, so no becomes $.no.
		return path.matches("^\\w+\\..*") ? "$" + path.substring(path.indexOf('.')) : "$." + path;
	}

	private static Object read(String json) {
		// Blank text and invalid JSON both give null instead of an error, so callers treat bad
		// text as absent.
		if (StringUtil.isBlank(json)) {
			return null;
		}
		try {
			return MAPPER.readValue(json, Object.class);
		} catch (JsonProcessingException e) {
			return null;
		}
	}

	private static String write(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			// A serialisation failure is rethrown unchecked, so callers need no try block.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public BoDefPo getBoDef() {
		return boDef;
	}

	public void setBoDef(BoDefPo boDef) {
		this.boDef = boDef;
	}

	public String getData() {
		return data;
	}

	/**
	 * 设置数据；已知业务对象定义时，包装形式或以文本存放子数据的形式会被规整为平铺的 JSON。
	 */
	public void setData(String data) {
		// The raw text is kept when no definition is set or when the text is not a JSON object; an
		// array or invalid JSON stays unchanged.
		this.data = data;
		Object obj = read(data);
		if (BeanUtils.isNotEmpty(boDef) && obj instanceof Map) {
			// The normalised map is serialised again, so key spacing and number text may differ
			// from the input.
			this.data = write(normalize(obj));
		}
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getPageVersion() {
		return pageVersion;
	}

	public void setPageVersion(int pageVersion) {
		this.pageVersion = pageVersion;
	}

	public String getFormOptions() {
		return formOptions;
	}

	public void setFormOptions(String formOptions) {
		this.formOptions = formOptions;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getCurUserId() {
		return curUserId;
	}

	public void setCurUserId(String curUserId) {
		this.curUserId = curUserId;
	}

	public String getOptIp() {
		return optIp;
	}

	public void setOptIp(String optIp) {
		this.optIp = optIp;
	}

	public String getDataStatus() {
		return dataStatus;
	}

	public void setDataStatus(String dataStatus) {
		this.dataStatus = dataStatus;
	}

	public String getOperationMode() {
		return operationMode;
	}

	public void setOperationMode(String operationMode) {
		this.operationMode = operationMode;
	}

	public boolean getSkipFormValidation() {
		return skipFormValidation;
	}

	public void setSkipFormValidation(boolean skipFormValidation) {
		this.skipFormValidation = skipFormValidation;
	}

	public boolean isControlTransferEnabled() {
		return controlTransferEnabled;
	}

	public void setControlTransferEnabled(boolean controlTransferEnabled) {
		this.controlTransferEnabled = controlTransferEnabled;
	}

	public String getSaveType() {
		return saveType;
	}

	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}
}
