/*
 * Checks a date field's value against a format and an optional start and end bound taken from its
 * field options. initialize takes the pattern from datefmt, which a datefmt_type of date, datetime
 * or time overrides unless the type is custom. It then truncates the current time to that pattern
 * and turns the start and end settings into bounds. isValid parses the value and sets code to
 * date, daterange, mindate or maxdate, and getErrorArgs uses that code to choose which strings
 * follow the label.
 */
package com.lc.ibps.base.bo.validator.constraints.impl;

import com.lc.ibps.base.bo.validator.constraints.AbstractValidator;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringConverter;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.base.core.util.time.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;

public class DateValidator extends AbstractValidator {
	
	private String pattern = "yyyy-MM-dd HH:mm:ss";

	private Date startTime;

	private Date endTime;

	private String code;
	
	private Date curDate;

	@Override
	public void initialize(Object value, Map<String, Object> option) {
		super.initialize(value, option);
		//获取日期格式化
		pattern = getFieldOptionByKey("datefmt");
		
		//格式化类型 
		String datefmtType = getFieldOptionByKey("datefmt_type");
		//日期格式 custom 自定义
		if(!"custom".equalsIgnoreCase(datefmtType)){
			if("date".equalsIgnoreCase(datefmtType)){
				//date"日期 yyyy-MM-dd
				pattern = "yyyy-MM-dd";
			}else if("datetime".equalsIgnoreCase(datefmtType)){
				//datetime 日期时间 yyyy-MM-dd HH:mm:ss 
				pattern = "yyyy-MM-dd HH:mm:ss";
			}else if("time".equalsIgnoreCase(datefmtType)){
				//time 时间  HH:mm:ss
				pattern = "HH:mm:ss";
			}
		}
		//起始类型
		String startType = getFieldOptionByKey("start_date_type");
		String startDate = getFieldOptionByKey("start_date");
		String startInterval = getFieldOptionByKey("start_date_interval");
		
		String endType = getFieldOptionByKey("end_date_type");
		String endDate = getFieldOptionByKey("end_date");
		String endInterval = getFieldOptionByKey("end_date_interval");
		//当前日期
		Date date = new Date();
		try {
			// Formatting now with the pattern and parsing it back drops finer units: with
			// "yyyy-MM-dd", 14:30 today becomes today's midnight, so "today" bounds compare whole
			// days. On a parse failure the untruncated current time is used.
			this.curDate = parseDate(DateFormatUtil.format(date, pattern), pattern);
		} catch (ParseException e) {
			e.printStackTrace();
			this.curDate = date;
		}
		// Both the type and start_date must be non-empty, even for "today", whose getTime branch
		// never reads the date string.
		if(StringUtil.isNotEmpty(startType) && StringUtil.isNotEmpty(startDate)){
			startTime = getTime(startType, startDate, startInterval);
		}
		
		if(StringUtil.isNotEmpty(endType) && StringUtil.isNotEmpty(endDate)){
			endTime = getTime(endType, endDate, endInterval);
		}
	}
	
	/**
	 * 得到相应的date类型
	 * @param type
	 * @param date
	 * @param interval
	 * @return
	 */
	private Date getTime(String type, String date, String interval){
		Date time = null;
		//特定日期 
		if("specific".equalsIgnoreCase(type)){
			try {
				time = parseDate(date, pattern);
			} catch (Exception e) {
				e.printStackTrace();
			}
			//今天
		}else if("today".equalsIgnoreCase(type)){
			time = this.curDate;
			//之前/之后
		}else if("before".equalsIgnoreCase(type) || "after".equalsIgnoreCase(type)){
			// For before and after, the date setting is a count and interval is its unit.
			time = setDateInterval(this.curDate, date, interval, "before".equalsIgnoreCase(type));
		}
		return time;
	}
	
	/**
	 * Shifts curTime by amount units, backward for before and forward for after, then sets every
	 * finer field to its minimum for before or its maximum for after. For example, before, "2",
	 * "m" moves a mid-May date to mid-March, then to day 1 at 00:00:00.000.
	 */
	private Date setDateInterval(Date curTime, String dateStr, String interval, boolean isBefore){
		
		int calendarField = getCalendarField(interval);
		
		int amount = getAmount(dateStr);
		
		// An unknown unit or a non-integer count gives a null bound; a count of exactly -1 is
		// treated the same way because -1 is the failure value.
		if(calendarField==-1 || amount==-1){
			return null;
		}

		Date date = DateUtil.add(curTime, calendarField, isBefore ? -amount : amount);
		
		Calendar cal = Calendar.getInstance();
		
		cal.setTime(date);
		
		// Calendar field constants grow from YEAR through MILLISECOND, so each test changes only
		// units finer than the chosen one.
		if(calendarField<Calendar.MONTH){
			cal.set(Calendar.MONTH, isBefore ? Calendar.JANUARY : Calendar.DECEMBER);
		}
		if(calendarField<Calendar.DAY_OF_MONTH){
			// The month is set first, so the last day is computed for the month the bound ends in;
			// after a year step that month is December, which gives 31.
			cal.set(Calendar.DAY_OF_MONTH, isBefore ? 1 : getCurrentMonthLast(cal));
		}
		if(calendarField<Calendar.HOUR_OF_DAY){
			cal.set(Calendar.HOUR_OF_DAY, isBefore ? 0 : 23);
		}
		if(calendarField<Calendar.MINUTE){
			cal.set(Calendar.MINUTE, isBefore ? 0 : 59);
		}
		if(calendarField<Calendar.SECOND){
			cal.set(Calendar.SECOND, isBefore ? 0 : 59);
		}
		if(calendarField<Calendar.MILLISECOND){
			cal.set(Calendar.MILLISECOND, isBefore ? 0 : 999);
		}
		
		return cal.getTime();
	}
	
	private int getCurrentMonthLast(Calendar cal){
		Calendar cale = Calendar.getInstance();
		cale.setTime(cal.getTime());
		cale.add(Calendar.MONTH, 1);//月份加一
		// Adding a month and then setting day 0 rolls back to the last day of the original month;
		// from February 2024 this yields 29.
		cale.set(Calendar.DAY_OF_MONTH, 0);//时间设置为下一个月的0号应该就是这个月的月底日期
		return cale.get(Calendar.DAY_OF_MONTH);//此时获取日期
	}
	
	private int getAmount(String date){
		Integer amount = StringConverter.toInteger(date);
		if(amount==null){
			return -1;
		}
		return amount;
	}
	
	private int getCalendarField(String interval){
		
		if(StringUtil.isEmpty(interval)){
			return -1;
		}
		//年
		if("y".equalsIgnoreCase(interval)){
			return Calendar.YEAR;
			//月
		}else if("m".equalsIgnoreCase(interval)){
			return Calendar.MONTH;
			//"d" 天
		}else if("d".equalsIgnoreCase(interval)){
			return Calendar.DAY_OF_MONTH;
			//"h" 时
		}else if("h".equalsIgnoreCase(interval)){
			return Calendar.HOUR_OF_DAY;
			//"mi" 分
		}else if("mi".equalsIgnoreCase(interval)){
			return Calendar.MINUTE;
			//"s" 秒
		}else if("s".equalsIgnoreCase(interval)){
			return Calendar.SECOND;
		}
		return -1;
	}

	@Override
	public boolean isValid() {
		// An empty value passes; whether the field is required is not checked here.
		if(BeanUtils.isEmpty(value)){
			return true;
		}
		Date date = null;
		try {
			// parseDate also accepts any of its fixed styles, so a value in another listed format
			// still parses.
			date = parseDate(value.toString(), pattern);
		} catch (ParseException e) {
			// Only a parse failure sets code "date"; getErrorArgs then adds the expected pattern.
			code = "date";
			return false;
		}
		if(BeanUtils.isEmpty(date)){
			return false;
		}
		if(BeanUtils.isEmpty(startTime) && BeanUtils.isEmpty(endTime)){
			return true;
		}
		//设置范围
		if(BeanUtils.isNotEmpty(startTime) && BeanUtils.isNotEmpty(endTime)){
			code = "daterange";
			// Both bounds are inclusive: a date equal to the start or the end passes.
			return date.before(startTime) || date.after(endTime) ? false : true;
			//起始日期
		}else if(BeanUtils.isNotEmpty(startTime) && BeanUtils.isEmpty(endTime)){
			code = "mindate";
			return date.before(startTime) ? false : true;
			//终止日期
		}else if(BeanUtils.isEmpty(startTime) && BeanUtils.isNotEmpty(endTime)){
			code = "maxdate";
			return date.after(endTime) ? false : true;
		}
		return true;
	}
	
	/**
	 * DateUtils.parseDate tries the patterns in order and throws ParseException if none matches.
	 * The configured pattern is appended only when it is not already listed, so the fixed styles
	 * are tried first.
	 */
	private Date parseDate(String dateString, String pattern) throws ParseException {
		String[] styles = new String[]{"yyyy","yyyy-MM-dd","yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH","yyyy-MM-dd HH:mm","yyyy-MM","HH:mm:ss","HH:mm","yyyy-MM-dd HH:mm:ss.SSS"};
		List<String> list = Arrays.asList(styles);
		List<String> newList = new ArrayList<String>();
		for(String v : list){
			newList.add(v);
		}
		if(!newList.contains(pattern)){
			newList.add(pattern);
		}
		return DateUtils.parseDate(dateString, newList.toArray(new String[newList.size()]));
	}
	
	private String getDate(Date date){
		return DateFormatUtil.format(date, pattern);
	}

	@Override
	public List<Object> getErrorArgs() {
		List<Object> list = super.getErrorArgs();
		// code is set by isValid; the final branch serves daterange and adds both bound strings.
		if(code.equalsIgnoreCase("date")){
			list.add(pattern);
		}else if(code.equalsIgnoreCase("maxdate")){
			list.add(getDate(endTime));
		}else if(code.equalsIgnoreCase("mindate")){
			list.add(getDate(startTime));
		}else {
			list.add(getDate(startTime));
			list.add(getDate(endTime));
		}
		return list;
	}

	@Override
	public String getMessage() {
		return "必须正确写日期";
	}

	@Override
	public String getCode() {
		return code;
	}

}
