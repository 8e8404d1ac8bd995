/*
 * Business-object definition as seen by other modules.
 */
package com.lc.ibps.api.bo.model;

import java.io.Serializable;

public interface IBoDef extends Serializable {

	String getId();

	String getCode();

	String getName();

	Integer getVersion();
}
