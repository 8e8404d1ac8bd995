/*
 * Fills in and normalizes business object form data before it is saved, driven by the JSON form
 * definition held in the model's form options. execute walks the definition's fields and
 * dispatches by field type: auto-number and date fields are handled directly, table fields go
 * through the sub-table routines, and layout containers such as grids or tabs recurse into their
 * columns. Each handler writes results back into the shared DataObjectModel, either by key or by
 * replacing its whole JSON data string. Every handler appends to one list the identity of each
 * auto number it generated, and execute returns that list. Two further checks read boolean
 * switches from the definition's attrs object.
 */
package com.lc.ibps.base.bo.strategy.impl;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.Filter;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.api.bo.constants.FieldTypeNonInput;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.strategy.AbstractFormDataExecutorStrategy;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ConvertUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 表单数据执行策略
 */
@Service
@SuppressWarnings({ "unchecked", "rawtypes"})
public class JacksonFormDataExecutorStrategy extends AbstractFormDataExecutorStrategy {
	private static final Logger logger = LoggerFactory.getLogger(JacksonFormDataExecutorStrategy.class);
	/**
	 * 校验复杂表单是否已开启并发控制
	 *
	 * @param formOptions 复杂表单定义
	 * @return
	 */
	@Override
	public boolean isOpenConflict(String formOptions) {
		// Blank or non-object definitions count as switched off, so callers get false instead of a
		// parse error.
		if ( JacksonUtil.isEmpty(formOptions) || !JacksonUtil.isJsonObject(formOptions)) {
			return false;
		}

		Map<String, Object> formOptionsMap = JacksonUtil.toMap(formOptions);
		Object attrs = formOptionsMap.get("attrs");
		if (BeanUtils.isEmpty(attrs)) {
			return false;
		}
		Map<String, Object> attrsMap = ConvertUtil.convertToMap(attrs);
		// A missing conflict entry under attrs defaults to false.
		return MapUtil.getBoolean(attrsMap, "conflict", false);
	}

	/**
	 * 校验复杂表单是否同步到es中
	 * @param formOptions
	 * @return
	 */
	@Override
	public boolean isOpenEsSyncOnline(String formOptions) {
		// Mirrors isOpenConflict but reads the es_sync_online_enable switch, again defaulting to
		// false when the definition, attrs or the entry is missing.
		if(JacksonUtil.isEmpty(formOptions) || !JacksonUtil.isJsonObject(formOptions)){
			return false;
		}

		Map<String, Object> formOptionsMap = JacksonUtil.toMap(formOptions);
		Object attrs = formOptionsMap.get("attrs");
		if(BeanUtils.isEmpty(attrs)){
			return false;
		}
		Map<String,Object> attrsMap = ConvertUtil.convertToMap(attrs);
		return MapUtil.getBoolean(attrsMap, "es_sync_online_enable",false);
	}

	/**
	 * 解析得到表单数据处理业务类获取表单的所有字段
	 *
	 * @param dataObject
	 */
	@Override
	public List<String> execute(DataObjectModel dataObject) {
		return formatFormDataByMap(dataObject);
	}
	/**
	 * 格式化数据
	 *
	 * @param dataObject
	 * @return
	 */
	private List<String> formatFormDataByMap(DataObjectModel dataObject) {
		String options = dataObject.getFormOptions();
		List<String> list = new ArrayList<String>();
		// A missing or non-object definition yields an empty list and leaves the data untouched.
		if (JacksonUtil.isEmpty(options) || !JacksonUtil.isJsonObject(options)) {
			return list;
		}
		// The business object definition is required because its code prefixes every key built
		// below.
		if (BeanUtils.isEmpty(dataObject.getBoDef())) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_DATA_LOST.getCode(), StateEnum.ERROR_FORM_BO_DATA_LOST.getText());
		}
		Map<String, Object> formOptionsMap = JacksonUtil.toMap(options);
		// Each entry in fields is expected to carry name, field_type and field_options.
		List<Map> fields = ConvertUtil.convertToMapList(formOptionsMap.get("fields"));

		if (BeanUtils.isEmpty(fields)) return list;
		String code = dataObject.getBoDef().getCode();
		for (Map<String, Object> field : fields) {
			String name = (String) field.get("name");
			String fieldType = (String) field.get("field_type");
			Object fieldOptionsObj = field.get("field_options");
			Map<String,Object> fieldOptions = ConvertUtil.convertToMap(fieldOptionsObj);
			// Fields without options are skipped whatever their type.
			if (BeanUtils.isEmpty(fieldOptions)) continue;
			// For example, code "order" and name "date" give "order.date"; later handlers split
			// such keys on dots to tell top-level fields from nested ones.
			String key = StringUtil.build(code, ".", name);
			if( FieldType.AUTO_NUMBER.key().equalsIgnoreCase(fieldType)
					|| FieldType.DATE_PICKER.key().equalsIgnoreCase(fieldType)
					|| FieldType.CURRENT_DATE.key().equalsIgnoreCase(fieldType)
					|| FieldType.CURRENT_TIME.key().equalsIgnoreCase(fieldType)
					) {
				formatFormDataByMap(dataObject, fieldType, fieldOptions, key, list);
			}else if(FieldType.TABLE.key().equalsIgnoreCase(fieldType)||FieldType.BIG_TABLE.key().equalsIgnoreCase(fieldType)){
				// A null parentKey marks a table directly under the root data; a non-null one
				// names the parent entry that holds the table.
				String parentKey = MapUtil.getString(fieldOptions, "parentKey");
				subFormatFormDataByMap(dataObject, fieldOptions, code, parentKey, name, list);
			}else if( FieldTypeNonInput.GRID.key().equalsIgnoreCase(fieldType)||
					FieldTypeNonInput.TABS.key().equalsIgnoreCase(fieldType)||
					FieldTypeNonInput.STEPS.key().equalsIgnoreCase(fieldType)||
					FieldTypeNonInput.COLLAPSE.key().equalsIgnoreCase(fieldType)||
					FieldTypeNonInput.FIELDSET.key().equalsIgnoreCase(fieldType)||
					FieldTypeNonInput.CARD.key().equalsIgnoreCase(fieldType)
					){
				// Layout containers hold no value themselves; the null parentKey makes their child
				// keys start with the root code.
				layoutFormatFormDataByMap(dataObject, fieldOptions, code, null, list);
			}
		}
		// Identities appear in generation order, with one entry per generated number, so
		// duplicates are expected.
		return list;
	}

	// Routes one top-level or layout field: auto numbers may add identities to the list, while the
	// date kinds only reformat values in place.
	private void formatFormDataByMap(DataObjectModel dataObject, String fieldType, Map<String,Object> fieldOptions, String key, List<String> list) {
		if( FieldType.AUTO_NUMBER.key().equalsIgnoreCase(fieldType)){
			setAutoNumberByMap(dataObject, fieldOptions, key, list);
		}else if(FieldType.DATE_PICKER.key().equalsIgnoreCase(fieldType)
				|| FieldType.CURRENT_DATE.key().equalsIgnoreCase(fieldType)
				|| FieldType.CURRENT_TIME.key().equalsIgnoreCase(fieldType)){
			setDatePickerByMap(dataObject, fieldOptions, key);
		}
	}

	/**
	 * 设置日期格式
	 *
	 * @param dataObject
	 * @param fieldOptions
	 * @param key
	 */
	private void setDatePickerByMap(DataObjectModel dataObject, Map<String,Object> fieldOptions, String key) {
		// Keys with more than two dot segments may point inside a nested structure; "order.date"
		// has two and is formatted directly by key.
		int length = key.split("\\.").length;
		if (length > 2) {
			// handlerPath (inherited) turns the key into a path whose last segment is the leaf
			// name and whose prefix is checked for an array.
			String path = handlerPath(key);

			int lastIndex = path.lastIndexOf(".");
			String parentPath = path.substring(0, lastIndex);
			Object val = dataObject.get(parentPath);

			if (BeanUtils.isNotEmpty(val) && JacksonUtil.isJsonArray(val.toString())) {

				String keyName = path.substring(lastIndex + 1);
				String data = dataObject.getData();
				// The element count of the parent array, read with default settings, bounds the
				// per-element loops below.
				List<Object> matches = JsonPath.parse(data).read(StringUtil.build(parentPath, "[*]"));
				// Suppressing exceptions and defaulting a missing leaf to null lets rows that lack
				// the field read as null instead of failing the loop.
				Configuration conf = Configuration.defaultConfiguration()
                    .addOptions(Option.SUPPRESS_EXCEPTIONS)
                    .addOptions(Option.DEFAULT_PATH_LEAF_TO_NULL);
				Filter filternull = null;

				DocumentContext context = JsonPath.using(conf).parse(data);

				String datefmtType = (String) fieldOptions.get("datefmt_type");
				String value = "";
				String tempValue = "";
				// Only custom and time types change values; for any other type the data is still
				// rewritten from the unchanged context.
				if ("custom".equalsIgnoreCase(datefmtType)) {
					String datefmt = (String) fieldOptions.get("datefmt");
					boolean containsYear = datefmt.contains("y");
					// A pattern without a year gets "yyyy " prepended and each value "1971 ", so
					// "09:30" with pattern "HH:mm" is parsed as "1971 09:30" with "yyyy HH:mm" and
					// then written in DateFormatUtil's default format.
					if(!containsYear){
						datefmt = StringUtil.build("yyyy"," ",datefmt);
					}

					for (int i = 0; i < matches.size(); i++) {
						String tmpPath = StringUtil.build(parentPath, "[", i, "]", ".", keyName);

						value = context.read(tmpPath);

						if (!StringUtil.isBlank(value)) {
							if(!containsYear){
								tempValue = StringUtil.build("1971 ",value);
							}else{
								tempValue = value;
							}

							try {
								Date date = DateFormatUtil.parse(tempValue, datefmt);
								value = DateFormatUtil.format(date);
							} catch (ParseException e) {
								// After logging at error level, the original value, without the
								// 1971 prefix, is reparsed with DateFormatUtil's default parsing.
								logger.error(e.getMessage(), e);
								Date date = DateFormatUtil.parse(value);
								value = DateFormatUtil.format(date);
							}

							// The formatted value goes to the model by path and into the JSON
							// context; the context copy is what the final setData keeps.
							dataObject.set(tmpPath.replace("\\$\\.", ""), value);

							context.set(tmpPath, value, filternull);
						}

					}
				}else if("time".equalsIgnoreCase(datefmtType)){
					// The time type always parses with "yyyy HH:mm:ss" after prefixing "1971 ", so
					// "08:15:00" is read as a full date-time before formatting.
					String datefmt = StringUtil.build("yyyy"," ","HH:mm:ss");

					for (int i = 0; i < matches.size(); i++) {
						String tmpPath = StringUtil.build(parentPath, "[", i, "]", ".", keyName);

						value = context.read(tmpPath);

						if (!StringUtil.isBlank(value)) {
							try {
								tempValue = StringUtil.build("1971 ",value);

								Date date = DateFormatUtil.parse(tempValue, datefmt);
								value = DateFormatUtil.format(date);
							} catch (ParseException e) {
								logger.error(e.getMessage(), e);
								Date date = DateFormatUtil.parse(value);
								value = DateFormatUtil.format(date);
							}

							dataObject.set(tmpPath.replace("\\$\\.", ""), value);

							context.set(tmpPath, value, filternull);
						}

					}
				}

				// The context's JSON replaces the model's whole data string, so every element
				// change made through the context becomes the stored data.
				dataObject.setData(context.jsonString());
			} else {
				// A parent that is empty or not an array means the key addresses a single value.
				formatDateByKeyMap(dataObject, fieldOptions, key);
			}
		} else {
			formatDateByKeyMap(dataObject, fieldOptions, key);
		}
	}

	// Reformats the single value stored at the key with the same custom and time rules; an empty
	// value is left as it is, and parse failures are logged only at debug level before the
	// fallback.
	private void formatDateByKeyMap(DataObjectModel dataObject, Map<String,Object> fieldOptions, String key) {
		Object value = dataObject.get(key);

		if( BeanUtils.isEmpty(value) ) return;

		String datefmtType = (String) fieldOptions.get("datefmt_type");
		String tempValue = "";
		if ("custom".equalsIgnoreCase(datefmtType)) {
			String datefmt = (String) fieldOptions.get("datefmt");
			if (!datefmt.contains("y")) {
				datefmt = StringUtil.build("yyyy", " ", datefmt);
				// Same year padding as the array path: the pattern gets "yyyy " and the value
				// "1971 ".
				tempValue = StringUtil.build("1971 ",value);
			}else{
				tempValue = value.toString();
			}
			try {
				Date date = DateFormatUtil.parse(tempValue, datefmt);
				value = DateFormatUtil.format(date);
			} catch (ParseException e) {
				if(logger.isDebugEnabled()){
					logger.debug(e.getMessage(), e);
				}
				Date date = DateFormatUtil.parse(value.toString());
				value = DateFormatUtil.format(date);
			}
			dataObject.set(key, value);
		}else if("time".equalsIgnoreCase(datefmtType)){
			String datefmt = StringUtil.build("yyyy"," ","HH:mm:ss");

			try {
				tempValue = StringUtil.build("1971 ",value);

				Date date = DateFormatUtil.parse(tempValue, datefmt);
				value = DateFormatUtil.format(date);
			} catch (ParseException e) {
				if(logger.isDebugEnabled()){
					logger.debug(e.getMessage(), e);
				}
				Date date = DateFormatUtil.parse(value.toString());
				value = DateFormatUtil.format(date);
			}
			dataObject.set(key, value);
		}
	}

	/**
	 * 自动生成单号
	 *
	 * @param dataObject
	 * @param fieldOptions
	 * @param key
	 * @param list
	 */
	private void setAutoNumberByMap(DataObjectModel dataObject, Map<String,Object> fieldOptions, String key, List<String> list) {
		// Fields marked init are skipped, and so is a key that already holds a value, so an
		// existing number is never replaced here.
		boolean init = (Boolean) fieldOptions.get("init");
		if (init) return;

		Object value = dataObject.get(key);

		if( BeanUtils.isNotEmpty(value) ) return;
		// identity selects the numbering rule passed to the inherited genAutoNumber.
		String identity = (String) fieldOptions.get("identity");

		int length = key.split("\\.").length;
		if (length > 2) {
			String path = handlerPath(key);
			int lastIndex = path.lastIndexOf(".");
			String parentPath = path.substring(0, lastIndex);
			Object val = dataObject.get(parentPath);

			// For an array parent every element gets a fresh number and its own identity entry, so
			// three rows add the identity three times.
			if (BeanUtils.isNotEmpty(val) && JacksonUtil.isJsonArray(val.toString())) {
				String keyName = path.substring(lastIndex + 1);
				String data = dataObject.getData();
				List<Object> matches = JsonPath.parse(data).read(StringUtil.build(parentPath, "[*]"));

	    		Configuration conf = Configuration.defaultConfiguration()
                        .addOptions(Option.SUPPRESS_EXCEPTIONS)
                        .addOptions(Option.DEFAULT_PATH_LEAF_TO_NULL);
				Filter filternull = null;
				DocumentContext context = JsonPath.using(conf).parse(data);

				for (int i = 0; i < matches.size(); i++) {
					list.add(identity);
					value = genAutoNumber(identity);

					String tmpPath = StringUtil.build(parentPath, "[", i, "]", ".", keyName);

					// Written only to the context; the setData call after the loop makes these
					// numbers part of the model data.
					context.set(tmpPath, value, filternull);

				}
				dataObject.setData(context.jsonString());
			} else {
				// A non-array parent or a shallow key gets one number, set directly by key.
				list.add(identity);
				value = genAutoNumber(identity);
				dataObject.set(key, value);
			}
		} else {
			list.add(identity);
			value = genAutoNumber(identity);
			dataObject.set(key, value);
		}
	}


	/**
	 * 格式化数据
	 *
	 * @param dataObject
	 * @param options
	 * @param code
	 * @param list
	 */
	private void layoutFormatFormDataByMap(DataObjectModel dataObject, Map<String,Object> options, String code, String parentKey, List<String> list) {
		// Layout options hold columns, each with its own fields list; subCode and data from an
		// enclosing table, if any, are copied into every child's options so nested layouts keep
		// that context.
		List<Map<String,Object>> columns = (List)options.get("columns");
		String subCode = MapUtil.getString(options, "subCode");
		Map<String,Object> data = (Map)MapUtil.get(options, "data");

		for (int i = 0; i < columns.size(); i++) {
			Map<String, Object> column = columns.get(i);
			List<Map<String,Object>> fields = (List) column.get("fields");

			if (BeanUtils.isEmpty(fields)) continue;

			for (int j = 0; j < fields.size(); j++) {
				Map<String, ?> field = fields.get(j);
				String name = (String) field.get("name");
				String fieldType = (String) field.get("field_type");
				String key = "";
				// Inside a table whose parentKey differs from the object code, keys use the
				// table's subCode; otherwise they start with the object code.
				if(StringUtil.isNotBlank(code) && StringUtil.isNotBlank(parentKey) && !code.equals(parentKey)){
					key = StringUtil.build(subCode, ".", name);
				}else{
					key = StringUtil.build(code, ".", name);
				}
				Map<String,Object> fieldOptions = (Map) field.get("field_options");
				// The child's options map is changed in place, so these entries stay in the parsed
				// definition for later steps.
				fieldOptions.put("subCode", subCode);
				fieldOptions.put("data", data);

				if( FieldType.AUTO_NUMBER.key().equalsIgnoreCase(fieldType)
						|| FieldType.DATE_PICKER.key().equalsIgnoreCase(fieldType)
						|| FieldType.CURRENT_DATE.key().equalsIgnoreCase(fieldType)
						|| FieldType.CURRENT_TIME.key().equalsIgnoreCase(fieldType)
						) {
					formatFormDataByMap(dataObject, fieldType, fieldOptions, key, list);
				}else if(FieldType.TABLE.key().equalsIgnoreCase(fieldType)||FieldType.BIG_TABLE.key().equalsIgnoreCase(fieldType)){
					String subParentKey = MapUtil.getString(fieldOptions, "parentKey");
					subFormatFormDataByMap(dataObject, fieldOptions, code, subParentKey, name, list);
				}else if( FieldTypeNonInput.GRID.key().equalsIgnoreCase(fieldType)||
						FieldTypeNonInput.TABS.key().equalsIgnoreCase(fieldType)||
						FieldTypeNonInput.STEPS.key().equalsIgnoreCase(fieldType)||
						FieldTypeNonInput.COLLAPSE.key().equalsIgnoreCase(fieldType)||
						FieldTypeNonInput.FIELDSET.key().equalsIgnoreCase(fieldType)||
						FieldTypeNonInput.CARD.key().equalsIgnoreCase(fieldType)
						){
					// Nested layouts pass on the same code and parentKey, so the key choice stays
					// the same at every depth.
					layoutFormatFormDataByMap(dataObject, fieldOptions, code, parentKey, list);
				}
			}
		}
	}

	/**
	 * 处理子表字段
	 *
	 * @param dataObject
	 * @param sub
	 * @param code
	 * @param name
	 * @param list
	 */
	private void subFormatFormDataByMap(DataObjectModel dataObject, Map<String,Object> sub, String code, String parentKey, String name, List<String> list) {
		// The whole model data is parsed as a map to locate the table's rows.
		List<Map<String, Object>> columns = (List)sub.get("columns");
		Map<String, Object> data = JacksonUtil.toMap(dataObject.getData());
		boolean isSub = Objects.isNull(parentKey);
		Object parentData = null;
		if(!isSub){
			parentData = data.get(parentKey);
		}

		// Without parentKey the table lives at the root under its own name and is addressed as
		// code.name.
		if (isSub && data.containsKey(name)) {
			String subCode = StringUtil.build(code, ".", name);
			subFormatFormDataByMap(dataObject, code, parentKey, name, list, columns, subCode, data);
		} else if(!isSub && !Objects.isNull(parentData)) {
			Map<String,Object> subdataObj = ConvertUtil.convertToMap(parentData);
			if(!Objects.isNull(subdataObj)) {
				String subCode = StringUtil.build(code, ".",parentKey,".", name);
				subFormatFormDataByMap(dataObject, code, parentKey, name, list, columns, subCode, subdataObj);
			}
			List<Map> subdatas = ConvertUtil.convertToMapList(parentData);
			if(!Objects.isNull(subdatas)) {
				int sz = subdatas.size();
				for(int i = 0;i < sz;i ++) {
					String subCode = StringUtil.build(code, ".",parentKey,"[",i,"]",".", name);
					Map subdata = subdatas.get(i);
					subFormatFormDataByMap(dataObject, code, parentKey, name, list, columns, subCode, subdata);
				}
			}
		}
	}

	// Processes one table instance stored under name in the given data, as a list of rows or a
	// single row, against its column definitions; rows change in place and are then written back
	// whole under subCode.
	private void subFormatFormDataByMap(DataObjectModel dataObject, String code, String parentKey, String name, List<String> list, List<Map<String, Object>> columns, String subCode, Map<String, Object> data) {
		Object subObj = data.get(name);
		List<Map> subdatas = ConvertUtil.convertToMapList(subObj);
		Map<String,Object> subdataObj = ConvertUtil.convertToMap(subObj);

		for (Map column : columns) {
			String subName = (String) column.get("name");
			String subFieldType = (String) column.get("field_type");
			Object subFieldOptionsObj = column.get("field_options");
			Map<String,Object> subFieldOptions = ConvertUtil.convertToMap(subFieldOptionsObj);

			if (BeanUtils.isEmpty(subFieldOptions)) continue;

			// subCode and data are stored in each column's options so a layout column can pass
			// them on to layoutFormatFormDataByMap.
			subFieldOptions.put("subCode", subCode);
			subFieldOptions.put("data", data);

			//数据 数组格式
			if( FieldType.DATE_PICKER.key().equalsIgnoreCase(subFieldType)
					|| FieldType.CURRENT_DATE.key().equalsIgnoreCase(subFieldType)
					|| FieldType.CURRENT_TIME.key().equalsIgnoreCase(subFieldType)
					) {
				// A row list takes precedence over a single-row map; updateDataObjectByMap follows
				// the same order.
				if (subdatas != null) {
					for (Map<String, Object> subdata : subdatas) {
						mapFormatData(subdata, subFieldOptions, subName);
					}
				} else if (subdataObj != null) {
					mapFormatData(subdataObj, subFieldOptions, subName);
				}

                // The whole container is written back after each date or auto-number column, not
                // once per table.
                updateDataObjectByMap(dataObject, subCode, subdatas, subdataObj);

			}else if( FieldType.AUTO_NUMBER.key().equalsIgnoreCase(subFieldType) ){
				if (subdatas != null) {
					for (Map<String, Object> subdata : subdatas) {
						mapFormatDataForAutoNumber(subdata, subFieldOptions, subName, list);
					}
				} else if (subdataObj != null) {
					mapFormatDataForAutoNumber(subdataObj, subFieldOptions, subName, list);
				}

                updateDataObjectByMap(dataObject, subCode, subdatas, subdataObj);
			}else if(FieldTypeNonInput.GRID.key().equalsIgnoreCase(subFieldType)||
					FieldTypeNonInput.TABS.key().equalsIgnoreCase(subFieldType)||
					FieldTypeNonInput.STEPS.key().equalsIgnoreCase(subFieldType)||
					FieldTypeNonInput.COLLAPSE.key().equalsIgnoreCase(subFieldType)||
					FieldTypeNonInput.FIELDSET.key().equalsIgnoreCase(subFieldType)||
					FieldTypeNonInput.CARD.key().equalsIgnoreCase(subFieldType)
					){
				// Layout columns inside a table reuse the outer code and parentKey, now with
				// subCode in their options.
				layoutFormatFormDataByMap(dataObject, subFieldOptions, code, parentKey, list);
			}
		}
	}

	private void updateDataObjectByMap(DataObjectModel dataObject, String subCode, List<Map> subdatas, Map<String, Object> subdataObj){
        if( subdatas!=null ){
            dataObject.set(subCode, subdatas);
        }else if( subdataObj!=null ){
            dataObject.set(subCode, subdataObj);
        }
    }

	// Formats one row's date cell in place with the same custom and time rules as top-level
	// fields; empty values and other datefmt types are left untouched.
	private void mapFormatData(Map<String, Object> subData, Map<String, Object> subFieldOptions, String subName) {
		String value = (String) subData.get(subName);
		String tempValue = "";
		if (StringUtil.isNotEmpty(value)) {
			String datefmtType = (String) subFieldOptions.get("datefmt_type");
			if ("custom".equalsIgnoreCase(datefmtType)) {
				String datefmt = (String) subFieldOptions.get("datefmt");
				if (!datefmt.contains("y")) {
					datefmt = StringUtil.build("yyyy", " ", datefmt);
					tempValue = StringUtil.build("1971 ",value);
				}else{
					tempValue = value;
				}

				try {
					Date date = DateFormatUtil.parse(tempValue, datefmt);
					value = DateFormatUtil.format(date);
				} catch (ParseException e) {
					logger.error(e.getMessage(), e);
					Date date = DateFormatUtil.parse(value);
					value = DateFormatUtil.format(date);
				}

				subData.put(subName, value);
			}else if("time".equalsIgnoreCase(datefmtType)){
				String datefmt = StringUtil.build("yyyy"," ","HH:mm:ss");

				try {
					tempValue = StringUtil.build("1971 ",value);

					Date date = DateFormatUtil.parse(tempValue, datefmt);
					value = DateFormatUtil.format(date);
				} catch (ParseException e) {
					logger.error(e.getMessage(), e);
					Date date = DateFormatUtil.parse(value);
					value = DateFormatUtil.format(date);
				}

				subData.put(subName, value);
			}
		}
	}

	// Generates a number for one row unless the column is marked init or the cell already has a
	// value, adding the identity to the list once per generated number.
	private void mapFormatDataForAutoNumber(Map<String, Object> subData, Map<String, Object> subFieldOptions, String subName,
			List<String> list) {
		boolean init = (Boolean) subFieldOptions.get("init");

		if (init)
			return;

		String value = (String) subData.get(subName);

		if( BeanUtils.isNotEmpty(value) ) return;

		String identity = (String) subFieldOptions.get("identity");
		list.add(identity);

		value = genAutoNumber(identity);
		subData.put(subName, value);
	}
}
