/*
 * Catalog of business-object error states, each pairing a numeric code with an English message.
 * Codes run consecutively from 6010001 to 6010052 in declaration order, so a new entry should take
 * the next unused number to keep the codes unique. Entries whose text holds %s placeholders get
 * their values from the caller, for example through String.format, in the order the placeholders
 * appear.
 */
package com.lc.ibps.api.base.constants;

/**
 * 状态码及提示信息（文本中的 %s 由调用方格式化）
 */
public enum StateEnum {
	ERROR_DATAOBJECTMODEL_MUST_NOT_NULL(6010001, "The data object model must not be null"),
	ERROR_DATA_NOT_NULL(6010002, "Data must not be null"),
	ERROR_FIELD_MODIFY_CANNOT_LENGTH_SMALL(6010003, "The length or precision of a column cannot be reduced"),
	ERROR_FORMSETTING_MUST_NOT_NULL(6010004, "Form settings must not be null"),
	ERROR_FORM_ASSEMBLING_XML_DATA_INCOMPLETE(6010005, "The data for assembling the XML is incomplete"),
	ERROR_FORM_ASSEMBLING_XML_DATA_NOT_EXIST(6010006, "A business object referenced by the relation does not exist"),
	ERROR_FORM_ASSEMBLING_XML_DATA_NULL(6010007, "There is no data to assemble into XML"),
	/**
	 * One placeholder, the business object code; for example the code order gives Business object
	 * code [order] already exists.
	 */
	ERROR_FORM_BO_ALREADY_EXIST(6010008, "Business object code [%s] already exists"),
	ERROR_FORM_BO_ATTRIBUTE_MAPPING_DATA_CONFIG(6010009, "The attribute-column mapping is not configured"),
	ERROR_FORM_BO_BEFORE_SAVING_DATAOBJECT_PUBLISH_BODEF(6010010, "Publish the business object definition before saving data"),
	/**
	 * Four placeholders, filled in this order: attribute, column, old column type, new column
	 * type.
	 */
	ERROR_FORM_BO_CACHE_FIELD_TYPE(6010011, "The column type of attribute [%s] (column %s) cannot change from %s to %s"),
	ERROR_FORM_BO_CHILD_BUSINESS_FOREIGN_KEY(6010012, "Sub business object [%s] has no foreign key"),
	ERROR_FORM_BO_CODE(6010013, "The code of a business object cannot be changed when deploying a new version"),
	ERROR_FORM_BO_CODE_NULL(6010014, "The business object code is empty"),
	/**
	 * The single placeholder takes the failure detail, so the cause text ends up inside the
	 * message.
	 */
	ERROR_FORM_BO_DATAOBJECT_CREATION(6010015, "Failed to create the data object: %s"),
	/**
	 * The placeholder takes the list of supported file formats as one string.
	 */
	ERROR_FORM_BO_DATA_FORMAT(6010016, "Wrong data format, only %s files are supported"),
	ERROR_FORM_BO_DATA_LOST(6010017, "The business object definition is missing from the data"),
	ERROR_FORM_BO_DATA_MODE_NULL(6010018, "The save mode is empty"),
	ERROR_FORM_BO_DATA_NULL(6010019, "The business data is empty"),
	ERROR_FORM_BO_DATA_OBJECT_NULL(6010020, "The data object is empty"),
	ERROR_FORM_BO_DEFINITION_CIRCULAR_REFERENCE(6010021, "Circular reference between business object definitions"),
	ERROR_FORM_BO_DELETE_PHYSICAL_TABLE(6010022, "Failed to delete the physical table: %s"),
	ERROR_FORM_BO_EXTERNAL_DATASOURCE_DELETION_PHYSICAL_TABLE(6010023, "The table belongs to external data source [%s] and cannot be dropped"),
	ERROR_FORM_BO_EXTERNAL_DATA_SOURCE_COPY(6010024, "A business object of external data cannot be copied"),
	ERROR_FORM_BO_FIELD_NAME_SPACES(6010025, "A field name must not contain spaces"),
	ERROR_FORM_BO_ID(6010026, "The business primary key is empty"),
	ERROR_FORM_BO_NOT_SUPPORTED_MULTI_DATASOURCE(6010027, "Main and sub business objects must use the same data source"),
	ERROR_FORM_BO_OBJECT_ATTRIBUTE_CODE_NULL(6010028, "The attribute code is empty"),
	ERROR_FORM_BO_OBJECT_DEFINITION_ID_NULL(6010029, "The business object definition id is empty"),
	ERROR_FORM_BO_OBJECT_FIELDS_LIST(6010030, "The business object has no fields"),
	/**
	 * Two placeholders, the code first and the version second; swapping the arguments swaps them
	 * in the message.
	 */
	ERROR_FORM_BO_OBJECT_NOT_FOUND(6010031, "Business object [%s] version [%s] not found"),
	ERROR_FORM_BO_PHYSICAL_TABLE_GENERATED(6010032, "The physical table has not been generated"),
	ERROR_FORM_BO_PHYSICAL_TABLE_OPERATION(6010033, "Physical table operation failed: %s"),
	ERROR_FORM_BO_PRIMARY_BUSINESS_OBJECT_EMPTY(6010034, "The main business object is empty"),
	ERROR_FORM_BO_PRIMARY_KEY_ATTRIBUTE_NULL(6010035, "The primary-key attribute is not defined"),
	ERROR_FORM_BO_PROPERTY_NAME_SPACES(6010036, "An attribute code must not contain spaces"),
	ERROR_FORM_BO_SYSTEM_TABLE_DELETED(6010037, "[%s] is a system table and cannot be dropped"),
	ERROR_FORM_BO_TABLE_DEFINED_NULL(6010038, "The table definition is empty"),
	ERROR_FORM_BO_VERSION_NULL(6010039, "The version is empty"),
	ERROR_FORM_BUSINESS_DATA_OBJECT_NULL(6010040, "The document contains no business data object"),
	ERROR_FORM_NO_DELETED_FIELDS_LOGICAL_NOT_SUPPORTED(6010041, "The table has no DELETED_ column, logical delete is not supported"),
	ERROR_FORM_OBTAIN_BO_DATA(6010042, "Failed to obtain the business data: %s"),
	ERROR_FORM_PARSING_BUSINESS_XML(6010043, "Failed to parse the business object XML"),
	ERROR_FORM_PARSING_BUSINESS_XML_NOT_FOUND(6010044, "No business object definition found in the XML"),
	ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED(6010045, "Relation type [%s] is not supported"),
	ERROR_FORM_SEQUENCE_NUMBER_PARAMETER(6010046, "The serial-number alias is empty"),
	/**
	 * The placeholder takes the sub-table name.
	 */
	ERROR_SQL_CHILD_TABLE_RELATIONSHIP_ONETOMANY_ONETOONE(6010047, "Sub table [%s] is one-to-one but its data is not a single object"),
	ERROR_SQL_CHILD_TABLE_RELATIONSHIP_ONETOONE_ONETOMANY(6010048, "Sub table [%s] is one-to-many but its data is not a list"),
	ERROR_SQL_PRIMARY_KEY_AUTO_INCREMENTING_ONLY_MYSQL(6010049, "Auto-increment primary keys are supported on MySQL only"),
	ERROR_TABLE_ALREADY_EXISTS(6010050, "Table [%s] already exists"),
	ERROR_VERSION_CHANGED_DATA_HAS_BEEN_MODIFIED(6010051, "The data has been modified by someone else (version changed)"),
	/**
	 * Generic fallback state with no placeholder.
	 */
	EXCEPTION_SPI_BO_BASE(6010052, "Business object exception");

	/**
	 * Codes are not checked for uniqueness at runtime; that uniqueness rests only on the
	 * declarations above.
	 */
	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Returns the raw template with its placeholders left in place; calling String.format with
	 * fewer arguments than placeholders throws MissingFormatArgumentException.
	 */
	public String getText() {
		return text;
	}
}
