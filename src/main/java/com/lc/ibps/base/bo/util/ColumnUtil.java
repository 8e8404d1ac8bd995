/*
 * Turns one column of the current ResultSet row into display text, choosing the conversion from
 * the column definition's type and decimal length. getValue does the dispatch and calls
 * clobToString for clob columns and handlerDecimalLength for fractional numbers. Every path ends
 * by turning a null or empty result into "", so callers never get null.
 */
package com.lc.ibps.base.bo.util;

import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;

import java.io.Reader;
import java.math.RoundingMode;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 字段类
 */
public class ColumnUtil {
	 protected static final Logger logger = LoggerFactory.getLogger(ColumnUtil.class);
    
    private ColumnUtil(){};
    
    /**
     * 获取字段值
     * @param bc
     * @param rs
     * @return
     * @throws SQLException
     */
    public static String getValue(BoColumnPo bc, ResultSet rs) throws SQLException{
		String columnType =bc.getColumnType();
		String name =bc.getName();
		String value ="";
		// For clob columns: if getClob throws, the raw column object is read instead.
		if("clob".equals(columnType)){
			try{
				Clob clob = rs.getClob(name);
				value = clobToString(clob);
			}catch(SQLException e){
				value= (String) rs.getObject(name);
			}
			
		}else if(("int".equals(columnType))
				||
				("number".equals(columnType)&&bc.getDecimalLen()==0)){//int类型转换了number类型
			String vStr =rs.getString(name);
			if(StringUtil.isEmpty(vStr)){
				value =vStr;
			}else{
				try{
					Long v =rs.getLong(name);
					if(BeanUtils.isNotEmpty(v)){
						value =String.valueOf(v);
					}
				}catch(Exception e){
					logger.debug(e.getMessage());
					value =vStr;
				}
			}
			

			
		}else if(("number".equals(columnType))){
			// Example: 3.14159 with decimal length 2 gives "3.14".
			value =handlerDecimalLength(rs.getDouble(name),bc.getDecimalLen());
		}else if("date".equals(columnType)){
			Date date =null;
			// Only a java.util.Date value (Timestamp included) is formatted; any other object
			// gives "".
			Object dateObj =rs.getObject(name);
			if(dateObj instanceof Date) date = (Date) dateObj;
			value = BeanUtils.isNotEmpty(date) ?  DateFormatUtil.format(date, "yyyy-MM-dd HH:mm:ss") : "";
		}else{
			value = rs.getString(name);
		}
		if(BeanUtils.isEmpty(value))value="";
		return value;
	}
    
    
 	/**
	 * Clob转String
	 * @param {Clob} clob - Clob对象
	 * @return {String} 处理后的字符串
	 */
	private static String clobToString(Clob clob) { 
        if (clob == null) return null;
        StringBuilder text = new StringBuilder();
        Reader clobStream = null;
        try {
        	clobStream = clob.getCharacterStream(); 
        	// Reads in chunks of up to 60000 characters and appends only the count actually read.
        	char[] buffer = new char[60000]; //每次获取60K
        	int count = 0; 
     	   	while ((count = clobStream.read(buffer)) != -1) { 
     		   text.append(buffer, 0, count);
     	   } 
        } catch (Exception ex) { 
        	text = null;
        } finally {
        	try{if(clobStream!=null) clobStream.close();}catch(Exception e){}
        }
        if (text == null) return null;
        return text.toString();
	}
	
	/**
	 * 处理数字
	 * @param val  为double类型进行处理
	 * @param decimalLength 需要截取的位数
	 * @return	 String
	 */
	private static String handlerDecimalLength(Double val, Integer decimalLength) {
		DecimalFormat formater = new DecimalFormat();
		formater.setMaximumFractionDigits(decimalLength);  
		formater.setRoundingMode(RoundingMode.DOWN);
		formater.setGroupingUsed(false);
		return formater.format(val);
    }

}
