/*
 * Adds readable label fields to form data by turning dictionary codes and user ids into names
 * through two remote services. dataTemplateControlTransfer handles a list of row maps and
 * formControlTransfer handles one model's JSON data. Each entry point first keeps only the
 * dictionary and selector fields from the field settings, keyed by field name, with that field's
 * options. A parse pass then stores each field's raw values and gathers de-duplicated request
 * items. A write pass calls each service once and puts "<field>Label" entries into the data. In
 * list mode, row values are stored under per-row keys, so the write pass must walk the rows in the
 * same order.
 */
package com.lc.ibps.base.bo.util;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.api.IDictionaryService;
import com.lc.ibps.common.vo.DictionaryTransferVo;
import com.lc.ibps.org.api.IPartyEmployeeService;
import com.lc.ibps.org.vo.IdKeyVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表单和数据模版控件优化工具类
 */
public class FormAndDataTemplateOptimizeUtil {
	/**
	 * Shared by all static methods; every debug call is guarded so the maps are only rendered when
	 * debug is on.
	 */
	private static Logger logger = LoggerFactory.getLogger(FormAndDataTemplateOptimizeUtil.class);

	/**
	 * Both services are looked up once, when the class is initialized, and are then shared by
	 * every call.
	 */
	private static IDictionaryService dictionaryService = AppUtil.getBean(IDictionaryService.class);

	private static IPartyEmployeeService partyEmployeeService = AppUtil.getBean(IPartyEmployeeService.class);

	/**
	 * dataTemplate控件转换
	 * 
	 * @param result
	 *            列表数据
	 * @param responseData
	 *            返回数据
	 */
	public static void dataTemplateControlTransfer(List<?> result, Map<String, Object> responseData) {
		// 判断列表集合数据是否为空
		if (BeanUtils.isEmpty(result))
			return;

		// 获取展示列配置
		List<Map<String, Object>> formFieldsSettingJsonArray = (List<Map<String, Object>>) MapUtil.get(responseData, "display_columns", null, null);
		if (logger.isDebugEnabled())
			logger.debug("formFieldsSettingJsonArray => {}", formFieldsSettingJsonArray);

		// Field name mapped to a mutable holder that starts with "options" and later gets the raw
		// values of every row.
		Map<String, Map<String, Object>> selectorFieldValueMap = new HashMap<String, Map<String, Object>>();
		// Same layout as the selector map but for dictionary fields; the parse pass also caches
		// the dictionary settings here.
		Map<String, Map<String, Object>> dictionaryFieldValueMap = new HashMap<String, Map<String, Object>>();
		// Fields of other types are ignored. A later column with the same name replaces the
		// earlier holder, because these are plain HashMap puts.
		for (int i = 0, size = formFieldsSettingJsonArray.size(); i < size; i++) {
			Map<String, Object> fieldJacksonObject = formFieldsSettingJsonArray.get(i);
			String name = MapUtil.getString(fieldJacksonObject, "name");
			String fieldType = MapUtil.getString(fieldJacksonObject, "field_type");
			Map<String, Object> fieldOptionsJacksonObject = (Map<String, Object>) MapUtil.get(fieldJacksonObject, "field_options");
			if (FieldType.DICTIONARY.key().equals(fieldType)) {// 字典
				Map<String, Object> valueMap = new HashMap<String, Object>();
				valueMap.put("options", fieldOptionsJacksonObject);
				dictionaryFieldValueMap.put(name, valueMap);
			} else if (FieldType.SELECTOR.key().equals(fieldType)) {// 选择器
				Map<String, Object> valueMap = new HashMap<String, Object>();
				valueMap.put("options", fieldOptionsJacksonObject);
				selectorFieldValueMap.put(name, valueMap);
			}
		}
		// Request items for the whole list, gathered across all rows so each service is called
		// only once.
		List<DictionaryTransferVo> dictionaryTransferVos = new ArrayList<DictionaryTransferVo>();
		List<String> userIds = new ArrayList<String>();
		Set<Entry<String, Map<String, Object>>> selectorFieldValueMapEntry = new HashSet<Entry<String, Map<String, Object>>>();
		// Row index, also used as the suffix of the per-row value keys; the write passes count
		// rows the same way.
		int idx = 0;
		// 循环数据列表
		for (Object o : result) {
			Map<String, Object> data = (Map<String, Object>) o;
			// Every row must be a non-null map, or the whole conversion stops with
			// ERROR_DATA_NOT_NULL.
			Assert.notNull(data, StateEnum.ERROR_DATA_NOT_NULL.getText(), StateEnum.ERROR_DATA_NOT_NULL.getCode());
			if (logger.isDebugEnabled())
				logger.debug("data => {}", data);

			// 字典
			List<DictionaryTransferVo> rowDictionaryTransferVos = parseRequestDicLabelByMap(dictionaryFieldValueMap, data, idx);
			// Removing this row's items before adding them keeps one copy of items already
			// requested by earlier rows.
			dictionaryTransferVos.removeAll(rowDictionaryTransferVos);
			dictionaryTransferVos.addAll(rowDictionaryTransferVos);

			// 选择器 首先获取选择器表单值
			Set<String> selectorFieldValueMapKeySet = selectorFieldValueMap.keySet();
			for (String key : selectorFieldValueMapKeySet) {
				// Stores the row's raw value under a key made from "value", ":" and the row index,
				// so values from different rows do not overwrite each other.
				selectorFieldValueMap.get(key).put(StringUtil.build("value", ":", idx), data.get(key));
			}
			if (logger.isDebugEnabled())
				logger.debug("selectorFieldValueMap => {}", selectorFieldValueMap);

			// 再进行select数据的封装
			List<String> rowUserIds = new ArrayList<String>();
			// The returned entries belong to selectorFieldValueMap itself, so their holders carry
			// the values of every row seen so far.
			Set<Entry<String, Map<String, Object>>> rowSelectorFieldValueMapEntry = parseRequestUserLabelByMap(selectorFieldValueMap, rowUserIds, idx);
			userIds.removeAll(rowUserIds);
			userIds.addAll(rowUserIds);
			selectorFieldValueMapEntry.addAll(rowSelectorFieldValueMapEntry);

			// Must advance once per row, including blank rows, to stay in step with the index the
			// write passes rebuild.
			idx++;
		}
		// 请求字典转换并写入结果
		requestAndWriteDicLabelByMap(result, dictionaryTransferVos, dictionaryFieldValueMap);
		// 请求用户转换并写入结果
		requestAndWriteUserLabelByStoreIdMap(result, userIds, selectorFieldValueMapEntry);
	}

	/**
	 * 解析请求的字典数据
	 * 
	 * @param dictionaryFieldValueMap
	 *            字典数据映射
	 * @param data
	 *            格式化表单数据
	 * @param idx
	 *            下标
	 * @return
	 */
	private static List<DictionaryTransferVo> parseRequestDicLabelByMap(Map<String, Map<String, Object>> dictionaryFieldValueMap, Map<String, Object> data, int idx) {
		// 来自字典控件的转换请求
		List<DictionaryTransferVo> dictionaryTransferVos = new ArrayList<DictionaryTransferVo>();
		// Fills the holders passed in as well as building the returned list, so the caller's map
		// changes for every row.
		Set<Entry<String, Map<String, Object>>> dictionaryFieldValueMapEntry = dictionaryFieldValueMap.entrySet();
		for (Entry<String, Map<String, Object>> entry : dictionaryFieldValueMapEntry) {
			Map<String, Object> fieldOptionsJsonObject = (Map<String, Object>) entry.getValue().get("options");
			String displayMode = MapUtil.getString(fieldOptionsJsonObject, "display_mode");
			String displaySplit = MapUtil.getString(fieldOptionsJsonObject, "split");
			String dictionaryKey = MapUtil.getString(fieldOptionsJsonObject, "dictionary");
			// The field value must be a String or null; a blank value adds no request items but is
			// still stored for its row.
			String value = (String) data.get(entry.getKey());
			if (logger.isDebugEnabled())
				logger.debug("displayMode={}, displaySplit={}, dictionaryKey={}, value={}", displayMode, displaySplit, dictionaryKey, value);
			entry.getValue().put(StringUtil.build("value", ":", idx), value);
			// These settings are the same for every row and are rewritten each time; the write
			// pass reads its own copy from "options".
			entry.getValue().put("dictionaryKey", dictionaryKey);
			entry.getValue().put("displayMode", displayMode);
			entry.getValue().put("displaySplit", displaySplit);
			if (StringUtil.isNotBlank(value)) {
				// A multi-valued field stores codes separated by commas, so "1,3" becomes two
				// request items for the same dictionary.
				String[] valueArray = value.split(",");
				for (String singleValue : valueArray) {
					DictionaryTransferVo vo = new DictionaryTransferVo(displayMode, displaySplit, dictionaryKey, singleValue);
					// Remove then add keeps at most one item that DictionaryTransferVo.equals
					// treats as equal, so repeated codes in one row are asked for once.
					dictionaryTransferVos.remove(vo);
					dictionaryTransferVos.add(vo);
				}
			}
		}
		if (logger.isDebugEnabled())
			logger.debug("dictionaryFieldValueMap => {}", dictionaryFieldValueMap);
		return dictionaryTransferVos;
	}

	/**
	 * 请求字典转换并写入结果
	 * 
	 * @param result
	 * @param dictionaryTransferVos
	 * @param dictionaryFieldValueMap
	 */
	private static void requestAndWriteDicLabelByMap(List<?> result, List<DictionaryTransferVo> dictionaryTransferVos, Map<String, Map<String, Object>> dictionaryFieldValueMap) {
		// One remote call for all rows; the returned items carry the dictionary names.
		APIResult<List<DictionaryTransferVo>> dictionaryResult = dictionaryService.transfer(dictionaryTransferVos);
		// A failed call is raised as an exception with the service's state and cause, so no
		// dictionary labels are written.
		if (dictionaryResult.isFailed()) {
			throw new NotRequiredI18nException(dictionaryResult.getState(), dictionaryResult.getCause());
		}
		// An empty answer leaves all rows untouched, with no Label keys added.
		if (BeanUtils.isNotEmpty(dictionaryResult.getData())) {
			List<DictionaryTransferVo> vos = dictionaryResult.getData();
			Set<Entry<String, Map<String, Object>>> dictionaryFieldValueMapEntry = dictionaryFieldValueMap.entrySet();
			for (Entry<String, Map<String, Object>> entry : dictionaryFieldValueMapEntry) {
				String attr = entry.getKey();
				Map<String, Object> fieldOptionsJsonObject = (Map<String, Object>) entry.getValue().get("options");
				String displayMode = MapUtil.getString(fieldOptionsJsonObject, "display_mode");
				String displaySplit = MapUtil.getString(fieldOptionsJsonObject, "split");
				String dictionaryKey = MapUtil.getString(fieldOptionsJsonObject, "dictionary");

				// The row index restarts for each field and follows the order of result, matching
				// the keys written during parsing.
				int idx = 0;
				for (Object o : result) {
					Map<String, Object> data = (Map<String, Object>) o;
					// The value is read back from the holder, not the row, using the same per-row
					// key.
					String value = (String) entry.getValue().get(StringUtil.build("value", ":", idx));
					if (logger.isDebugEnabled())
						logger.debug("displayMode={}, displaySplit={}, dictionaryKey={}, value={}", displayMode, displaySplit, dictionaryKey, value);

					// Blank values get no Label key at all, which is different from a value whose
					// codes all fail to match.
					if (StringUtil.isNotBlank(value)) {
						String[] valueArray = value.split(",");
						StringBuilder nameBuilder = new StringBuilder();
						for (String singleValue : valueArray) {
							// Each code is matched against every returned item by equals on a
							// freshly built item with the same settings. Unmatched codes add
							// nothing, and names follow the order of the codes.
							for (DictionaryTransferVo vo : vos) {
								if (vo.equals(new DictionaryTransferVo(displayMode, displaySplit, dictionaryKey, singleValue))) {
									nameBuilder.append(vo.getDictionaryName()).append(",");
								}
							}
						}
						// Drops the final comma: names "Male" and "Female" give "Male,Female,",
						// which becomes "Male,Female".
						if (nameBuilder.length() > 0) {
							nameBuilder.setLength(nameBuilder.length() - 1);
						}
						// Writes into the caller's row map; for field "sex" the key is built from
						// "sex" and "Label". The value is an empty string when no code matched.
						data.put(StringUtil.build(attr, "Label"), nameBuilder.toString());
					}
					idx++;
				}
			}
		}
	}

	/**
	 * 解析用户选择器的请求数据
	 * 
	 * @param selectorFieldValueMap
	 * @param userIds
	 *            结果集：请求的用户转换数据
	 * @param idx
	 * @return
	 */
	private static Set<Entry<String, Map<String, Object>>> parseRequestUserLabelByMap(Map<String, Map<String, Object>> selectorFieldValueMap, List<String> userIds, int idx) {
		// Called once per row with that row's index, and only reads the values stored for that
		// index.
		Set<Entry<String, Map<String, Object>>> selectorFieldValueMapEntry = selectorFieldValueMap.entrySet();
		for (Entry<String, Map<String, Object>> entry : selectorFieldValueMapEntry) {
			Map<String, Object> fieldOptionsJsonObject = (Map<String, Object>) entry.getValue().get("options");
			String selectorType = MapUtil.getString(fieldOptionsJsonObject, "selector_type");
			String store = MapUtil.getString(fieldOptionsJsonObject, "store");
			if (logger.isDebugEnabled())
				logger.debug("selectorType={}, store={}", selectorType, store);
			// Only user selectors that store ids are resolved; other selector fields stay in the
			// holders but get no label.
			if ("user".equals(selectorType) && "id".equals(store)) {
				String value = (String) entry.getValue().get(StringUtil.build("value", ":", idx));
				if (StringUtil.isNotBlank(value)) {
					// Ids separated by commas, e.g. "u1,u2", give two ids. The removeAll before
					// addAll keeps one copy of ids already collected.
					List<String> ids = Arrays.asList(value.split(","));
					userIds.removeAll(ids);
					userIds.addAll(ids);
				}
			}
		}
		// The live entry view is returned so the write pass can reach both the options and the
		// per-row values.
		return selectorFieldValueMapEntry;
	}

	/**
	 * 请求并写入选择器
	 * 
	 * @param result
	 * @param userIds
	 * @param selectorFieldValueMapEntry
	 */
	private static void requestAndWriteUserLabelByStoreIdMap(List<?> result, List<String> userIds, Set<Entry<String, Map<String, Object>>> selectorFieldValueMapEntry) {
		// All user ids from all rows go into one request.
		IdKeyVo idKeyVo = new IdKeyVo(userIds);
		APIResult<Map<String, Map<String, String>>> userIdsResult = partyEmployeeService.transfer(idKeyVo);
		// A failure throws with the remote state and cause; dictionary labels written earlier stay
		// in the rows.
		if (userIdsResult.isFailed()) {
			throw new NotRequiredI18nException(userIdsResult.getState(), userIdsResult.getCause());
		}
		if (BeanUtils.isNotEmpty(userIdsResult.getData())) {
			// Answer keyed by user id, each with an info map whose "name" entry is used for the
			// label.
			Map<String, Map<String, String>> userInfoMap = userIdsResult.getData();
			for (Entry<String, Map<String, Object>> entry : selectorFieldValueMapEntry) {
				String attr = entry.getKey();
				Map<String, Object> fieldOptionsJsonObject = (Map<String, Object>) entry.getValue().get("options");
				String selectorType = MapUtil.getString(fieldOptionsJsonObject, "selector_type");
				String store = MapUtil.getString(fieldOptionsJsonObject, "store");
				if (logger.isDebugEnabled())
					logger.debug("selectorType={}, store={}", selectorType, store);

				int idx = 0;
				for (Object o : result) {
					Map<String, Object> data = (Map<String, Object>) o;
					// The selector type is checked inside the row loop, but idx is still advanced
					// for skipped fields, so row positions stay aligned.
					if ("user".equals(selectorType) && "id".equals(store)) {
						String value = (String) entry.getValue().get(StringUtil.build("value", ":", idx));
						if (StringUtil.isNotBlank(value)) {
							String[] valueArray = value.split(",");
							StringBuilder nameBuilder = new StringBuilder();
							for (String singleValue : valueArray) {
								// Ids the service did not return are skipped, so "u1,u9" with only
								// u1 known gives just u1's name.
								if (!userInfoMap.containsKey(singleValue)) {
									continue;
								}
								String name = userInfoMap.get(singleValue).get("name");
								nameBuilder.append(name).append(",");
							}
							// Removes the trailing comma; if no id was known the label is an empty
							// string.
							if (nameBuilder.length() > 0) {
								nameBuilder.setLength(nameBuilder.length() - 1);
							}
							data.put(StringUtil.build(attr, "Label"), nameBuilder.toString());
						}
					}
					idx++;
				}
			}
		}

	}

	/**
	 * 表单控件转换
	 * 
	 * @param model
	 *            DataObject模型
	 */
	public static void formControlTransfer(DataObjectModel model) {
		// The form options must be a non-null JSON string, or an assertion error is raised before
		// anything is read.
		String formSetting = model.getFormOptions();
		Assert.notNull(formSetting, StateEnum.ERROR_FORMSETTING_MUST_NOT_NULL.getText(), StateEnum.ERROR_FORMSETTING_MUST_NOT_NULL.getCode());
		JacksonUtil.assert0(formSetting, "The formSetting must be json data.");
		Map<String, Object> formSettingJsonObject = JacksonUtil.toMap(formSetting);

		// A missing "fields" entry falls back to an empty list, so no labels are built, though
		// both services are still called with empty requests.
		List formFieldsSettingJsonArray = MapUtil.get(formSettingJsonObject, "fields", List.class, new ArrayList());
		if (logger.isDebugEnabled())
			logger.debug("formFieldsSettingJsonArray => {}", formFieldsSettingJsonArray);

		Map<String, Map<String, Object>> dictionaryFieldValueMap = new HashMap<String, Map<String, Object>>();
		Map<String, Map<String, Object>> selectorFieldValueMap = new HashMap<String, Map<String, Object>>();
		// Same filtering as the list mode, but here each holder keeps a single value under the
		// plain key "value".
		for (int i = 0, size = formFieldsSettingJsonArray.size(); i < size; i++) {
			Map<String, Object> fieldJsonObject = (Map<String, Object>) formFieldsSettingJsonArray.get(i);
			String name = MapUtil.getString(fieldJsonObject, "name");
			String fieldType = MapUtil.getString(fieldJsonObject, "field_type");
			Map<String, Object> fieldOptionsJsonObject = (Map<String, Object>) MapUtil.get(fieldJsonObject, "field_options");
			if (FieldType.DICTIONARY.key().equals(fieldType)) {// 字典
				Map<String, Object> valueMap = new HashMap<String, Object>();
				valueMap.put("options", fieldOptionsJsonObject);
				dictionaryFieldValueMap.put(name, valueMap);
			} else if (FieldType.SELECTOR.key().equals(fieldType)) {// 选择器
				Map<String, Object> valueMap = new HashMap<String, Object>();
				valueMap.put("options", fieldOptionsJsonObject);
				selectorFieldValueMap.put(name, valueMap);
			}
		}
		// The record data must also be present and valid JSON; it is parsed into a map that
		// collects the new label entries.
		String data = model.getData();
		Assert.notNull(data, StateEnum.ERROR_DATA_NOT_NULL.getText(), StateEnum.ERROR_DATA_NOT_NULL.getCode());
		JacksonUtil.assert0(data, "The data must be json data.");
		Map<String, Object> dataJsonObject = JacksonUtil.toMap(data);
		if (logger.isDebugEnabled())
			logger.debug("dataJsonObject => {}", dataJsonObject);

		// 字典
		List<DictionaryTransferVo> dictionaryTransferVos = parseRequestDicLabel(dataJsonObject, dictionaryFieldValueMap);
		requestAndWriteDicLabel(dictionaryTransferVos, dataJsonObject, dictionaryFieldValueMap);

		// 选择器 首先获取选择器表单值
		Set<String> selectorFieldValueMapKeySet = selectorFieldValueMap.keySet();
		for (String key : selectorFieldValueMapKeySet) {
			// Copies each selector field's raw value from the record into its holder; missing
			// fields store null.
			selectorFieldValueMap.get(key).put("value", dataJsonObject.get(key));
		}
		if (logger.isDebugEnabled())
			logger.debug("selectorFieldValueMap => {}", selectorFieldValueMap);
		// 再进行select数据的封装
		List<String> userIds = new ArrayList<String>();
		Set<Entry<String, Map<String, Object>>> selectorFieldValueMapEntry = parseRequestUserLabel(selectorFieldValueMap, userIds);
		requestAndWriteUserLabelByStoreId(userIds, dataJsonObject, selectorFieldValueMapEntry);

		// Writes the data back as JSON, so the model now holds the original fields plus the new
		// Label keys.
		model.setData(JacksonUtil.toJsonString(dataJsonObject));
	}

	/**
	 * 请求的解析用户数据
	 * 
	 * @param selectorFieldValueMap
	 *            选择器字段映射
	 * @param userIds
	 *            结果集：请求的用户转换数据
	 * @return 结果集：选择器字段映射
	 */
	private static Set<Entry<String, Map<String, Object>>> parseRequestUserLabel(Map<String, Map<String, Object>> selectorFieldValueMap, List<String> userIds) {
		// Works on the single "value" entry set by formControlTransfer, so that value must be
		// stored before this call.
		Set<Entry<String, Map<String, Object>>> selectorFieldValueMapEntry = selectorFieldValueMap.entrySet();
		for (Entry<String, Map<String, Object>> entry : selectorFieldValueMapEntry) {
			Map<String, Object> fieldOptionsJsonObject = (Map<String, Object>) entry.getValue().get("options");
			String selectorType = MapUtil.getString(fieldOptionsJsonObject, "selector_type");
			String store = MapUtil.getString(fieldOptionsJsonObject, "store");
			if (logger.isDebugEnabled())
				logger.debug("selectorType={}, store={}", selectorType, store);
			// Only user selectors that store ids add to userIds; the returned view still includes
			// every selector field.
			if ("user".equals(selectorType) && "id".equals(store)) {
				String value = (String) entry.getValue().get("value");
				if (StringUtil.isNotBlank(value)) {
					List<String> ids = Arrays.asList(value.split(","));
					// Keeps one copy of each id across fields: "a,b" then "b,c" leaves a, b, c.
					userIds.removeAll(ids);
					userIds.addAll(ids);
				}
			}
		}
		return selectorFieldValueMapEntry;
	}

	/**
	 * 解析请求的字典数据
	 * 
	 * @param dataJsonObject
	 *            具体数据
	 * @param dictionaryFieldValueMap
	 *            字典映射
	 * @return
	 */
	private static List<DictionaryTransferVo> parseRequestDicLabel(Map<String, Object> dataJsonObject, Map<String, Map<String, Object>> dictionaryFieldValueMap) {
		// 来自字典控件的转换请求
		List<DictionaryTransferVo> dictionaryTransferVos = new ArrayList<DictionaryTransferVo>();
		Set<Entry<String, Map<String, Object>>> dictionaryFieldValueMapEntry = dictionaryFieldValueMap.entrySet();
		for (Entry<String, Map<String, Object>> entry : dictionaryFieldValueMapEntry) {
			Map<String, Object> fieldOptionsJsonObject = (Map<String, Object>) entry.getValue().get("options");
			String displayMode = MapUtil.getString(fieldOptionsJsonObject, "display_mode");
			String displaySplit = MapUtil.getString(fieldOptionsJsonObject, "split");
			String dictionaryKey = MapUtil.getString(fieldOptionsJsonObject, "dictionary");
			// The record value must be a String or null; a blank value stores null or blank and
			// adds no request items.
			String value = (String) dataJsonObject.get(entry.getKey());
			if (logger.isDebugEnabled())
				logger.debug("displayMode={}, displaySplit={}, dictionaryKey={}, value={}", displayMode, displaySplit, dictionaryKey, value);
			entry.getValue().put("value", value);
			entry.getValue().put("dictionaryKey", dictionaryKey);
			entry.getValue().put("displayMode", displayMode);
			entry.getValue().put("displaySplit", displaySplit);
			if (StringUtil.isNotBlank(value)) {
				String[] valueArray = value.split(",");
				for (String singleValue : valueArray) {
					// Each code becomes one request item; removing an equal item first prevents
					// duplicates across fields sharing a dictionary.
					DictionaryTransferVo vo = new DictionaryTransferVo(displayMode, displaySplit, dictionaryKey, singleValue);
					dictionaryTransferVos.remove(vo);
					dictionaryTransferVos.add(vo);
				}
			}
		}
		if (logger.isDebugEnabled())
			logger.debug("dictionaryFieldValueMap => {}", dictionaryFieldValueMap);
		return dictionaryTransferVos;
	}

	/**
	 * 请求字典转换并写入结果
	 * 
	 * @param dictionaryTransferVos
	 *            字典传输对象
	 * @param dataJsonObject
	 *            数据对象
	 * @param dictionaryFieldValueMap
	 *            字典映射
	 */
	private static void requestAndWriteDicLabel(List<DictionaryTransferVo> dictionaryTransferVos, Map<String, Object> dataJsonObject, Map<String, Map<String, Object>> dictionaryFieldValueMap) {
		// One call for the whole record; a failure throws before any label is written.
		APIResult<List<DictionaryTransferVo>> dictionaryResult = dictionaryService.transfer(dictionaryTransferVos);
		if (dictionaryResult.isFailed()) {
			throw new NotRequiredI18nException(dictionaryResult.getState(), dictionaryResult.getCause());
		}
		if (BeanUtils.isNotEmpty(dictionaryResult.getData())) {
			List<DictionaryTransferVo> vos = dictionaryResult.getData();
			Set<Entry<String, Map<String, Object>>> dictionaryFieldValueMapEntry = dictionaryFieldValueMap.entrySet();
			for (Entry<String, Map<String, Object>> entry : dictionaryFieldValueMapEntry) {
				String attr = entry.getKey();
				Map<String, Object> fieldOptionsJsonObject = (Map<String, Object>) entry.getValue().get("options");
				String displayMode = MapUtil.getString(fieldOptionsJsonObject, "display_mode");
				String displaySplit = MapUtil.getString(fieldOptionsJsonObject, "split");
				String dictionaryKey = MapUtil.getString(fieldOptionsJsonObject, "dictionary");
				// Reads the value cached by parseRequestDicLabel, not the record, so the two
				// methods must see the same holder map.
				String value = (String) entry.getValue().get("value");
				if (logger.isDebugEnabled())
					logger.debug("displayMode={}, displaySplit={}, dictionaryKey={}, value={}", displayMode, displaySplit, dictionaryKey, value);

				if (StringUtil.isNotBlank(value)) {
					String[] valueArray = value.split(",");
					StringBuilder nameBuilder = new StringBuilder();
					for (String singleValue : valueArray) {
						for (DictionaryTransferVo vo : vos) {
							// Matches returned items by equals against the field's settings and
							// the code. Codes with no match contribute no name.
							if (vo.equals(new DictionaryTransferVo(displayMode, displaySplit, dictionaryKey, singleValue))) {
								nameBuilder.append(vo.getDictionaryName()).append(",");
							}
						}
					}
					if (nameBuilder.length() > 0) {
						nameBuilder.setLength(nameBuilder.length() - 1);
					}
					// Adds e.g. "statusLabel" beside "status" in the record map; blank source
					// values get no label key.
					dataJsonObject.put(StringUtil.build(attr, "Label"), nameBuilder.toString());
				}
			}
		}
	}

	/**
	 * 根据数据id请求并写入结果
	 * 
	 * @param userIds
	 * @param dataJsonObject
	 * @param selectorFieldValueMapEntry
	 */
	private static void requestAndWriteUserLabelByStoreId(List<String> userIds, Map<String, Object> dataJsonObject, Set<Entry<String, Map<String, Object>>> selectorFieldValueMapEntry) {
		// Wraps the collected ids in one request; an empty list is still sent.
		IdKeyVo idKeyVo = new IdKeyVo(userIds);
		APIResult<Map<String, Map<String, String>>> userIdsResult = partyEmployeeService.transfer(idKeyVo);
		if (userIdsResult.isFailed()) {
			throw new NotRequiredI18nException(userIdsResult.getState(), userIdsResult.getCause());
		}
		// When the service returns no users, no user labels are written.
		if (BeanUtils.isNotEmpty(userIdsResult.getData())) {
			Map<String, Map<String, String>> userInfoMap = userIdsResult.getData();
			for (Entry<String, Map<String, Object>> entry : selectorFieldValueMapEntry) {
				String attr = entry.getKey();
				Map<String, Object> fieldOptionsJsonObject = (Map<String, Object>) entry.getValue().get("options");
				String selectorType = MapUtil.getString(fieldOptionsJsonObject, "selector_type");
				String store = MapUtil.getString(fieldOptionsJsonObject, "store");
				if (logger.isDebugEnabled())
					logger.debug("selectorType={}, store={}", selectorType, store);

				// Other selector kinds are left without a label.
				if ("user".equals(selectorType) && "id".equals(store)) {
					String value = (String) entry.getValue().get("value");
					if (StringUtil.isNotBlank(value)) {
						String[] valueArray = value.split(",");
						StringBuilder nameBuilder = new StringBuilder();
						for (String singleValue : valueArray) {
							// Ids missing from the answer are skipped rather than shown as raw
							// ids.
							if (!userInfoMap.containsKey(singleValue)) {
								continue;
							}
							String name = userInfoMap.get(singleValue).get("name");
							nameBuilder.append(name).append(",");
						}
						// Strips the final comma; "u1,u2" with both known gives "Name1,Name2".
						if (nameBuilder.length() > 0) {
							nameBuilder.setLength(nameBuilder.length() - 1);
						}
						// The label is built from the field name plus "Label" and is an empty
						// string when no id was known.
						dataJsonObject.put(StringUtil.build(attr, "Label"), nameBuilder.toString());
					}
				}
			}
		}
	}
}
