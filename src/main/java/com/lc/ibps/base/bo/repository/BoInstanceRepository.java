/*
 * Declares the repository for BoInstancePo records and their BoInstance domain objects, centred on
 * building DataObjectModel instances. A model can be built from a definition code with optional
 * version and data, or from a stored record found by save mode, business id and code. It can also
 * be built from a BoDefPo plus raw data under a parent path, and nested models can be read, created
 * and inserted by path.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.domain.BoInstance;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.List;

public interface BoInstanceRepository extends IRepository<String,BoInstancePo,BoInstance>{
	DataObjectModel getDataObjectModelByCode(String code);
	
	DataObjectModel getDataObjectModelByCode(String code,Integer version);
	
	DataObjectModel getDataObjectModelByCode(String code,Object data);
	
	DataObjectModel getDataObjectModelByCode(String code,Integer version,Object data);
	
	/**
	 * 通过BODEF与值转换成DataObjectModel
	 * @param boDef
	 * @param data
	 * @param parentPath
	 * @return
	 */
	DataObjectModel getDataObjectModelFromDefData(BoDefPo boDef, Object data, final String parentPath);
	
	void mergeDataObjectModel(final DataObjectModel dataObjectModel, final Object data);
	
	DataObjectModel getDataObjectModel(String saveMode,String bizId,String code);
	
	DataObjectModel getDataObjectModel(String saveMode,String bizId,String code,Integer version);
	
	DataObjectModel getDataObjectModel(String saveMode,String bizId,String code,Integer version, String alias);
	
	/**
	 * Takes the same save mode, business id, code and version as getDataObjectModel but returns only a boolean.
	 */
	boolean hasData(String saveMode,String bizId,String code,Integer version);
	
	DataObjectModel getDataObjectModel(final DataObjectModel dataObjectModel, String path);
	
	List<DataObjectModel> getDataObjectModels(final DataObjectModel dataObjectModel, String path);
	
	DataObjectModel createSubDataObjectModel(final BoDefPo boDef, Object data);
	
	void putDataObjectModel(final DataObjectModel dataObjectModel,final String path, final DataObjectModel subDataObjectModel);
	
	void executeControlTransfer(final DataObjectModel dataObjectModel);
}
