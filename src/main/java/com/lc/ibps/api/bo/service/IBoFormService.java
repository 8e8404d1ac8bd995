/*
 * Service of the form designer: re-synchronises the forms bound to a definition after it changed.
 */
package com.lc.ibps.api.bo.service;

import com.lc.ibps.api.bo.model.IBoDef;

public interface IBoFormService {

	void updateForm(IBoDef boDef);
}
