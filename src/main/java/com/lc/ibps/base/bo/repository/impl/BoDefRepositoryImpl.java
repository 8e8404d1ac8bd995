/*
 * Loads, checks and exports business object definitions through BoDefQueryDao and the "ibps.bo"
 * cache region. Each single-record get is bracketed by setForUpdate/removeForUpdate; cascadeLoad
 * then fills in the table name, the attributes with their field names, and the sub-definitions
 * reached through relation rows, keyed by a dot-joined id path. getByCode(code, version) keeps a
 * two-step cache: code plus version maps to an id, and id plus ".code" maps to the loaded tree.
 * Export gathers definitions and their relation rows into a BoDefImpExpVo and writes them as XML
 * through the named strategy; load and parse pick a strategy by DataFormat.
 */
package com.lc.ibps.base.bo.repository.impl;

import cn.hutool.core.date.SystemClock;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.domain.BoDef;
import com.lc.ibps.base.bo.model.CheckCodeVo;
import com.lc.ibps.base.bo.persistence.dao.BoDefQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.persistence.vo.BoDefImpExpVo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.bo.repository.BoAttributeRepository;
import com.lc.ibps.base.bo.repository.BoDefRelRepository;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.bo.strategy.BoDefIepStrategy;
import com.lc.ibps.base.bo.strategy.BoDefStrategy;
import com.lc.ibps.base.bo.strategy.BoDefStrategyFactory;
import com.lc.ibps.base.core.util.BeanCopier;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.TimeUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.oschina.j2cache.CacheObject;

import org.springframework.context.annotation.Lazy;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Repository;

@Repository
public class BoDefRepositoryImpl extends AbstractRepository<String, BoDefPo, BoDef> implements BoDefRepository {
    
    @Resource
    @Lazy
    private BoDefQueryDao boDefQueryDao;
    
    @Resource
    @Lazy
    private BoTableRepository boTableRepository;
    
    @Resource
    @Lazy
    private BoDefRelRepository boDefRelRepository;
    
    @Resource
    @Lazy
    private BoAttrColumnRepository boAttrColumnRepository;
    
    @Resource
    @Lazy
    private BoAttributeRepository boAttributeRepository;
    
	/**
	 * Named XML import/export strategy, used only by exportBo to turn the gathered export VO into
	 * the text written to disk.
	 */
	@Resource(name = "xmlBoDefIepStrategy")
	@Lazy
    private BoDefIepStrategy iepStrategy;
    
    @Override
    public Class<BoDefPo> getPoClass() {
        return BoDefPo.class;
    }
    
    @Override
    protected IQueryDao<String, BoDefPo> getQueryDao() {
        return boDefQueryDao;
    }
    
    @Override
    public String getInternalCacheName() {
        return "ibps.bo";
    }
    
    @Override
    public BoDefPo getByDefId(String defId) {
        BoDefPo boDefPo = null;
        // The get is bracketed by setForUpdate and removeForUpdate, the same pairing used before
        // every single-record get in this class.
        setForUpdate();
        boDefPo = this.get(defId);
        removeForUpdate();
        if (BeanUtils.isEmpty(boDefPo)) {
            return null;
        }
        // The record's own id is the starting path, so its first-level relation rows are looked up
        // under the root id alone.
        return cascadeLoad(boDefPo.getId(), boDefPo);
    }
    
    /**
     * Fills boDefPo in place and returns it, recursing into each sub. path is the chain of ids
     * from the root, joined with dots; for root A with sub B, B's own relations are looked up with
     * path "A.B". An empty input is returned unchanged.
     */
    private BoDefPo cascadeLoad(String path, BoDefPo boDefPo) {
        if (BeanUtils.isEmpty(boDefPo)) {
            return boDefPo;
        }
        String defId = boDefPo.getId();
        //获取表名
        BoTablePo tablePo = boTableRepository.getByDefCode(boDefPo.getCode(), boDefPo.getVersion());
        if(BeanUtils.isNotEmpty(tablePo)) {
        	boDefPo.setTblName(tablePo.getName());
        }
        
        //获取属性列表
        List<BoAttributePo> attrList = this.boAttributeRepository.findByDefId(defId);
        // Field names are resolved before the list is attached, so every attribute carries either
        // its column name or its own code.
        this.loadFieldName(attrList, defId);
        boDefPo.setAttrList(attrList);
        
        //获取关系列表
        List<BoDefRelPo> relList = this.boDefRelRepository.findByPP(boDefPo.getId(), path);
        for (BoDefRelPo relPo : relList) {
            setForUpdate();
            BoDefPo subBoDefPo = this.get(relPo.getSubId());
            removeForUpdate();
            if (BeanUtils.isNotEmpty(subBoDefPo)) {
                subBoDefPo.setFk(relPo.getFk());
                subBoDefPo.setFromAttr(relPo.getFromAttr());
                // The foreign-key attribute is taken from the parent's attribute list, which was
                // set above, so attributes must be loaded before relations are walked.
                subBoDefPo.setFkRelAttribute(boDefPo.getAttr(relPo.getFromAttr()));
                subBoDefPo.setRelation(relPo.getRelation());
                cascadeLoad(StringUtil.build(path, ".", relPo.getSubId()), subBoDefPo);
                subBoDefPo.getBoDefRelList().add(relPo);
                boDefPo.addSubDef(subBoDefPo);
            }
        }
        return boDefPo;
    }
    
    @Override
    public boolean isExistsCode(String code, String isMain, String id) {
        return this.boDefQueryDao.isExistsCode(code, isMain, id);
    }
    
    @Override
    public boolean isExists(String dsAlias, String code, String isMain, String id) {
        // Same query key as isExistsCode, with dsAlias added; true when at least one row matches.
        return this.boDefQueryDao.countByKey("isExistsCode", b().a("dsAlias", dsAlias).a("code", code).a("isMain", isMain).a("id", id).p()) > 0;
    }
    
    @Override
    public Map<String, Boolean> isExistsOfMap(CheckCodeVo checkCodeVo) {
        Map<String, Boolean> map = new HashMap<>();
        // Walks the CheckCodeVo tree depth first. Each node writes one entry keyed by its bo code,
        // so a code that appears twice keeps the result of the last node visited.
        this.isExistsOfSubMapInner(checkCodeVo, map);
        return map;
    }
    
    private void isExistsOfSubMapInner(CheckCodeVo checkCodeVo, Map<String, Boolean> map) {
        isExistsOfMapInner(checkCodeVo, map);
        if(BeanUtils.isEmpty(checkCodeVo.getSubCheckCodeVoList())) {
        	return;
        }
        for (CheckCodeVo subVo : checkCodeVo.getSubCheckCodeVoList()) {
            this.isExistsOfSubMapInner(subVo, map);
        }
    }
    
    private void isExistsOfMapInner(CheckCodeVo checkCodeVo, Map<String, Boolean> map) {
        boolean isExist = this.isExistsInner(checkCodeVo.getBoDefId(), checkCodeVo.getBoCode());
        map.put(checkCodeVo.getBoCode(), isExist);
    }
    
    @Override
    public Pair<Boolean, Object> isExistsOfPair(BoDefPo po) {
        //检查主数据
        boolean isExist = this.isExists(po);
        if (isExist) {
            return Pair.of(true, po);
        }
        for (BoDefPo subPo : po.getSubDefList()) {
            boolean result = this.isExists(subPo);
            if (result) {
                return Pair.of(true, subPo);
            }
        }
        return Pair.of(false, po);
    }
    
    @Override
    public boolean isExists(BoDefPo po) {
        String id = po.getId();
        String code = po.getCode();
        return this.isExistsInner(id, code);
    }
    
    private boolean isExistsInner(String id, String code) {
        // An id with no stored record is passed as null to the code check; an id that exists is
        // passed through. The check always uses isMain "Y".
        if (BeanUtils.isEmpty(this.get(id))) {
            id = null;
        }
        return this.isExistsCode(code, "Y", id);
    }
    
    @Override
    public Integer getVersionCountCode(String code) {
        return this.boDefQueryDao.count(b().a("code", code).p());
    }
    
    @Override
    public BoDefPo getByCode(String code) {
        // Finds the id of the isMain "Y" record for the code, then reloads the full record by that
        // id before cascading.
        BoDefPo boDefPo = this.boDefQueryDao.getByKey("getIdByCodeVersion", b().a("code", code).a("isMain", "Y").p());
        if (BeanUtils.isEmpty(boDefPo)) {
            return null;
        }
        setForUpdate();
        boDefPo = this.get(boDefPo.getId());
        removeForUpdate();
        return cascadeLoad(boDefPo.getId(), boDefPo);
    }
    
    @Override
    public BoDefPo getByCode(String code, int version) {
        BoDefPo boDefPo = null;
        // The first-level key is built from code and version; for example, code "order" with
        // version 2 gives "order.2".
        String cacheKey = this.getPKString(StringUtil.build(code, "." + version));
        if (!isSkipCache() && this.isCacheOpenning()) {
            CacheObject cacheObject = this.getCache().get(this.getCacheName(), cacheKey, this.isCacheNullObject());
            String cacheId = (String)cacheObject.getValue();
            // Only a non-blank cached id leads to the second lookup; on any miss, control falls
            // through to the database path below.
            if (StringUtil.isNotBlank(cacheId)) {
                //缓存的key为没有模板版本号的
                cacheKey = this.getPKString(StringUtil.build(cacheId, ".code"));
                cacheObject = this.getCache().get(this.getCacheName(), cacheKey, this.isCacheNullObject());
                boDefPo = (BoDefPo)cacheObject.getValue();
                if (BeanUtils.isNotEmpty(boDefPo)) {
                    // Returns BeanCopier.copy of the cached tree rather than the cached value
                    // itself.
                    return BeanCopier.copy(boDefPo);
                }
            }
        }
        //查找ID
        boDefPo = this.boDefQueryDao.getByKey("getIdByCodeVersion", b().a("code", code).a("version", version).p());
        //无记录
        if (BeanUtils.isEmpty(boDefPo)) {
            return null;
        }
        //重查主数据
        setForUpdate();
        boDefPo = this.get(boDefPo.getId());
        removeForUpdate();
        //查找子数据
        BoDefPo po = cascadeLoad(boDefPo.getId(), boDefPo);
        //设置缓存
        if (!isSkipCache() && this.isCacheOpenning()) {
            // Rebuilds the same key that was read above, so the next call for this code and
            // version finds the id.
            cacheKey = this.getPKString(StringUtil.build(code, ".", version));
            this.getCache().set(this.getCacheName(), cacheKey, po.getId());
            //缓存的key为没有模板版本号的
            cacheKey = this.getPKString(StringUtil.build(boDefPo.getId(), ".code"));
            // The tree is stored under the id-based key, so a later lookup for the same code and
            // version reaches it through the id.
            this.getCache().set(this.getCacheName(), cacheKey, BeanCopier.copy(po));
        }
        return po;
    }
    
    /**
     * Same lookup as getByCode(code, version), but with no cache and no table name or attribute
     * loading.
     */
    @Override
    public BoDefPo loadSubWithoutAttrByCode(String code, int version) {
        //查找ID
        BoDefPo boDefPo = this.boDefQueryDao.getByKey("getIdByCodeVersion", b().a("code", code).a("version", version).p());
        //无记录
        if (BeanUtils.isEmpty(boDefPo)) {
            return null;
        }
        //重查主数据
        setForUpdate();
        boDefPo = this.get(boDefPo.getId());
        removeForUpdate();
        //查找子数据
        return loadSub(boDefPo.getId(), boDefPo);
    }
    
    /**
     * Mirrors cascadeLoad without the table and attribute steps. The foreign-key attribute lookup
     * runs against whatever attribute list the record already holds from get.
     */
    private BoDefPo loadSub(String path, BoDefPo boDefPo) {
        if (BeanUtils.isEmpty(boDefPo)) {
            return boDefPo;
        }
        //获取关系列表
        List<BoDefRelPo> relList = this.boDefRelRepository.findByPP(boDefPo.getId(), path);
        for (BoDefRelPo relPo : relList) {
            setForUpdate();
            BoDefPo subBoDefPo = this.get(relPo.getSubId());
            removeForUpdate();
            if (BeanUtils.isNotEmpty(subBoDefPo)) {
                subBoDefPo.setFk(relPo.getFk());
                subBoDefPo.setFromAttr(relPo.getFromAttr());
                subBoDefPo.setFkRelAttribute(boDefPo.getAttr(relPo.getFromAttr()));
                subBoDefPo.setRelation(relPo.getRelation());
                loadSub(StringUtil.build(path, ".", relPo.getSubId()), subBoDefPo);
                subBoDefPo.getBoDefRelList().add(relPo);
                boDefPo.addSubDef(subBoDefPo);
            }
        }
        return boDefPo;
    }
    
    @Override
    public boolean isExistsCode(String code, String isMain, String pid, String id) {
        return this.boDefQueryDao.isExistsCode(code, isMain, pid, id);
    }
    
	@Override
	public void exportBo(List<String> idList, String realFilePath) {
		File dir = new File(realFilePath);
		// Creates the target directory, including any parents, when it does not exist.
		if (!dir.exists() || (dir.exists() && dir.isFile())) {
			dir.mkdirs();
		}
		BoDefImpExpVo vo = new BoDefImpExpVo();
		String[] idArr = null;
		for (String id : idList) {
			// The -1 limit keeps trailing empty parts, so "A::" splits into three parts, "A", ""
			// and "", while "A" stays one part.
			idArr = id.split(":", -1);
			parseExport(vo, idArr);
		}
		String strXml = this.iepStrategy.load(vo);
		// The file name is "boDef_" plus a millisecond timestamp and the XML format value as the
		// extension, so exports made in different milliseconds get different names.
		String fileName = StringUtil.build("boDef_", TimeUtil.getDate(SystemClock.now(), "yyyyMMddHHmmssSSS"), ".",
				DataFormat.XML.value());
		FileUtil.writeFile(StringUtil.build(realFilePath, File.separator, fileName), strXml); // 创建文件
	}
	
	/**
	 * A bare id exports the full loaded tree of that definition. Otherwise the string is read as
	 * self:parents:subs, with the parent and sub ids each separated by semicolons.
	 */
	private void parseExport(BoDefImpExpVo vo, String[] idArr) {
		BoDefPo boDef = null;
		if (idArr.length == 1) {// 查询
			boDef = getByDefId(idArr[0]);
			if (BeanUtils.isEmpty(boDef)) {
				return;
			}
			transSel(vo, boDef);
		} else {
			transExportData(vo, idArr);
		}
	}
	
	/**
	 * Loads the named record itself without cascading, and empty parent or sub parts are skipped.
	 * Parents are handled first because transPObject appends relation rows to boDef's list, and
	 * boDef is added to the VO last, with those rows included.
	 */
	private void transExportData(BoDefImpExpVo vo, String[] idArr) {
        setForUpdate();
        BoDefPo boDef = this.get(idArr[0]);
        removeForUpdate();
		if (BeanUtils.isEmpty(boDef)) {
			return;
		}
		if (BeanUtils.isNotEmpty(idArr[1])) {// 父对象
			transPObject(vo, idArr[1], boDef);
		}
		if (BeanUtils.isNotEmpty(idArr[2])) {// 子对象
			transSObject(vo, idArr[2], boDef);
		}
		// Attributes are loaded only here, after the parent and sub passes, just before the
		// definition is added.
		boDef = loadAttr(boDef);
		addVoData(vo, boDef);
	}

	private void transSObject(BoDefImpExpVo vo, String sids, BoDefPo boDef) {
		// Sub ids that have no stored record are skipped; each sub found carries its own relation
		// row to boDef.
		String[] subArr = sids.split(";");
		for (String sub : subArr) {
            setForUpdate();
            BoDefPo subBoDef = this.get(sub);
            removeForUpdate();
			if (BeanUtils.isEmpty(subBoDef)) {
				continue;
			}
			subBoDef = loadAttr(subBoDef);
			BoDefRelPo relPo = boDefRelRepository.getByPSID(boDef.getId(), subBoDef.getId());
			if (BeanUtils.isNotEmpty(relPo)) {// 存在关联父子对象
				// Removing before adding keeps a single copy of the row in the list and moves it
				// to the end.
				subBoDef.getBoDefRelList().remove(relPo);// 移除
				subBoDef.getBoDefRelList().add(relPo);// 添加
			}
			addVoData(vo, subBoDef);
		}
	}
	
	private void transPObject(BoDefImpExpVo vo, String pids, BoDefPo boDef) {
		String[] upArr = pids.split(";");
		BoDefRelPo relPo = null;
		for (String up : upArr) {
            setForUpdate();
            BoDefPo upBoDef = this.get(up);
            removeForUpdate();
			if (BeanUtils.isEmpty(upBoDef)) {
				continue;
			}
			upBoDef = loadAttr(upBoDef);
			// The parent-to-boDef relation row is attached to boDef's list, not to the parent's,
			// so it is exported together with boDef.
			relPo = boDefRelRepository.getByPSID(upBoDef.getId(), boDef.getId());
			if (BeanUtils.isNotEmpty(relPo)) {// 存在关联父子对象
				boDef.getBoDefRelList().remove(relPo);// 移除
				boDef.getBoDefRelList().add(relPo);// 添加
			}
			addVoData(vo, upBoDef);
		}
	}

	/**
	 * Adds the definition and its direct subs, each with its own relation rows. Subs deeper than
	 * one level are not added by this method.
	 */
	private void transSel(BoDefImpExpVo vo, BoDefPo boDef) {
		addVoData(vo, boDef);
		List<BoDefPo> subList = boDef.getSubDefList();
		if (BeanUtils.isNotEmpty(subList)) {
			Iterator<BoDefPo> iterator = subList.iterator();
			while (iterator.hasNext()) {
				BoDefPo subBoDef = iterator.next();
				addVoData(vo, subBoDef);
			}
		}
	}
	
	private void addVoData(BoDefImpExpVo vo, BoDefPo boDef) {
		vo.addBoDef(boDef);// 添加bodef
		vo.addBoDefRelList(boDef.getBoDefRelList());// 添加bodefrel
	}
    
    /**
     * Maps each attribute code to the field name of its column row, falling back to the code
     * itself; for example, attribute "amount" with no column row gets field name "amount".
     */
    private List<BoAttributePo> loadFieldName(List<BoAttributePo> attrList, String defId) {
        if (BeanUtils.isEmpty(attrList)) {
            return attrList;
        }
        Map<String, BoAttrColumnPo> map = this.parseAttrColumn(defId);
        BoAttrColumnPo acPo = null;
        for (BoAttributePo attr : attrList) {
            acPo = map.get(attr.getCode());
            if (BeanUtils.isEmpty(acPo)) {
                attr.setFieldName(attr.getCode());
            } else {
                attr.setFieldName(acPo.getFieldName());
            }
        }
        return attrList;
    }
    
    /**
     * Builds an index from attribute code to column row. If two rows share an attribute code, the
     * later row wins; an empty lookup gives an empty map.
     */
    private Map<String, BoAttrColumnPo> parseAttrColumn(String defId) {
        Map<String, BoAttrColumnPo> map = new HashMap<>();
        List<BoAttrColumnPo> attrColumnList = this.boAttrColumnRepository.findByDefId(defId);
        if (BeanUtils.isEmpty(attrColumnList)) {
            return map;
        }
        for (BoAttrColumnPo boAttrColumnPo : attrColumnList) {
            map.put(boAttrColumnPo.getAttrCode(), boAttrColumnPo);
        }
        return map;
    }
    
	/**
	 * Attaches attributes with resolved field names; no table name and no sub-definitions are
	 * loaded. Returns null on empty input.
	 */
	@Override
	public BoDefPo loadAttr(BoDefPo boDefPo) {
		if (BeanUtils.isEmpty(boDefPo)) {
			return null;
		}
		String defId = boDefPo.getId();
		// 获取属性列表
		List<BoAttributePo> attrList = this.boAttributeRepository.findByDefId(defId);
		this.loadFieldName(attrList, defId);
		boDefPo.setAttrList(attrList);
		return boDefPo;
	}
	
	@Override
	public String load(BoDefPo boDef, DataFormat dataFormat) {
		// Returns null when the factory has no strategy for the format.
		BoDefStrategy strategy = BoDefStrategyFactory.get(dataFormat);
		if(BeanUtils.isEmpty(strategy)) {
			return null;
		}
		return strategy.load(boDef);
	}
	
	@Override
	public BoDefPo parse(String str, DataFormat dataFormat) {
		BoDefStrategy strategy = BoDefStrategyFactory.get(dataFormat);
		if(BeanUtils.isEmpty(strategy)) {
			return null;
		}
		return strategy.parse(str);
	}

	@Override
	public List<BoDefPo> findById(String id, String dataType) {
		// Only DATA_TYPE_SUB, in any letter case, selects the sub-id queries; any other value,
		// including null, falls back to the parent-id queries.
		if(DATA_TYPE_SUB.equalsIgnoreCase(dataType)) {
			return findByKey("findBySubId", "findIdsBySubId", id);
		}
		return findByKey("findByParentId", "findIdsByParentId", id);
	}

	@Override
	public List<BoDefPo> findByCode(String code) {
		return findByKey("findByCode", "findIdsByCode", b().a("code", code).p());
	}

	/**
	 * Considers every version of the code and collects the ids on the other side of each relation:
	 * parent ids when dataType is sub, otherwise sub ids. Returns null rather than an empty list
	 * when nothing is found.
	 */
	@Override
	public List<BoDefPo> findByCode(String code, String dataType) {
		List<String> ids = new ArrayList<>(); 
		List<BoDefPo> currBoDefs = findByCode(code);
		if(BeanUtils.isEmpty(currBoDefs)) {
			return null;
		}
		List<BoDefRelPo> relList = null;
		for (BoDefPo po : currBoDefs) {
			if(DATA_TYPE_SUB.equalsIgnoreCase(dataType)) {
				relList = boDefRelRepository.findBySubId(po.getId());
			}else {
				relList = boDefRelRepository.findByParentId(po.getId());
			}
			if(BeanUtils.isEmpty(relList)) {
				continue;
			}
			for (BoDefRelPo rel : relList) {
				if(DATA_TYPE_SUB.equalsIgnoreCase(dataType)) {
					// The remove before add keeps each id once, ordered by where it was last seen.
					ids.remove(rel.getParentId());
					ids.add(rel.getParentId());
				}else {
					ids.remove(rel.getSubId());
					ids.add(rel.getSubId());
				}
			}
		}
		return BeanUtils.isEmpty(ids) ? null : findByIds(ids);
	}

	/**
	 * Same as the two-argument form, but only records whose version equals the given one
	 * contribute ids.
	 */
	@Override
	public List<BoDefPo> findByCode(String code, int version, String dataType) {
		List<String> ids = new ArrayList<>(); 
		List<BoDefPo> currBoDefs = findByCode(code);
		if(BeanUtils.isEmpty(currBoDefs)) {
			return null;
		}
		List<BoDefRelPo> relList = null;
		for (BoDefPo po : currBoDefs) {
			if(version != po.getVersion()) {
				continue;
			}
			if(DATA_TYPE_SUB.equalsIgnoreCase(dataType)) {
				relList = boDefRelRepository.findBySubId(po.getId());
			}else {
				relList = boDefRelRepository.findByParentId(po.getId());
			}
			if(BeanUtils.isEmpty(relList)) {
				continue;
			}
			for (BoDefRelPo rel : relList) {
				if(DATA_TYPE_SUB.equalsIgnoreCase(dataType)) {
					ids.remove(rel.getParentId());
					ids.add(rel.getParentId());
				}else {
					ids.remove(rel.getSubId());
					ids.add(rel.getSubId());
				}
			}
		}
		return BeanUtils.isEmpty(ids) ? null : findByIds(ids);
	}

	@Override
	public BoDefPo getByFormId(String formId) {
		// A single query by formId; the result is not cascaded and is not cached by this method.
		return this.boDefQueryDao.getByKey("getBoDefWithTable", b().a("formId", formId).p());
	}
}
