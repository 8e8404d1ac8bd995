/*
 * Link between a definition attribute and its physical column, as seen by other modules.
 */
package com.lc.ibps.api.bo.model;

import java.io.Serializable;

public interface IBoAttrColumn extends Serializable {

	String getId();

	String getDefId();

	String getAttrCode();

	String getTableId();

	String getFieldName();
}
