/*
 * Converts millisecond timestamps into display strings: fixed date patterns, relative labels in
 * Chinese such as minutes or days ago, and clock-style durations. Most methods first pass the
 * value through fillUpTimeStamp, which right-pads short numbers with zeros to 13 digits so
 * second-precision stamps become millisecond ones. The Long overloads, formatDateT, parseDate and
 * the duration formatters skip that step. Each call builds its own SimpleDateFormat, so no
 * formatter state is shared between calls.
 */
package com.rentaren.xinwen.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式化类
 */
public class DateTimeUtils {
	private final String TAG = getClass().getSimpleName();

	/**
	 * Millisecond units used by dateDiffStr to split a difference into days, hours, minutes and
	 * seconds.
	 */
	static long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
	static long nh = 1000 * 60 * 60;// 一小时的毫秒数
	static long nm = 1000 * 60;// 一分钟的毫秒数
	static long ns = 1000;// 一秒钟的毫秒数
	
	/**
	 * 获取时间差
	 *  刚刚  10分钟前 1小时前 1天前...n天前，30天及以上显示日期
	 * @param dateTime
	 * @return
	 */
	public static String dateDiffStr(long dateTime){
		 dateTime = fillUpTimeStamp(dateTime);
		 String retTime = "";
		 // Zero still pads to zero, so an unset time shows as just now.
		 if(dateTime==0)
			 return "刚刚";
		 SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		 Date now_date = new Date();
		 long time1 =now_date.getTime() ;
		 long time2 = dateTime;
		 // A future time makes the difference negative, so every component is zero or negative and
		 // the chain below falls through to just now; for example, five minutes ahead gives min =
		 // -5.
		 long diffTime = time1 - time2;
		 // 计算差多少天
		 long day = diffTime / nd;
		 // 计算差多少小时
		 long hour = diffTime % nd / nh;
		 // 计算差多少分钟
		 long min = diffTime % nd % nh / nm;
		 // 计算差多少秒
		 long sec = diffTime % nd % nh % nm / ns;
		 // Only the largest nonzero unit is shown, so 1 day 5 hours shows 1天前. A difference of 30
		 // days or more shows the full date instead.
		 if(day>0){
			 if(day>=30){
				 retTime = sd.format(dateTime); 
			 }
			 else
				retTime=day+"天前";
		 }
		 else if(hour>0)
			 retTime=hour+"小时前";
		 else if(min>0)
			 retTime=min+"分钟前";
		 else
			 retTime="刚刚";
		 return retTime;
	}
	/**
	 * 时间格式化处理
	 * @param foo
	 * @return
	 */
	public final static String formatDate(long  foo) {
		return formatDateTime(foo,"yyyy-MM-dd");
	}
	public final static String formatDateTime(long  foo) {
		return formatDateTime(foo,"yyyy-MM-dd HH:mm:ss");
	}
	public final static String getYearMonthDay(long  foo){
		if(foo==0)
			return "--";
		return formatDateTime(foo,"yyyy-MM-dd");
	}
	
	/**
	 * 时间格式化
	 * @param foo
	 * @return
	 */
	public static  String formatDateTime(long    foo,String  datePattern) {
		// A 10-digit second stamp such as 1500000000 becomes 1500000000000 before formatting.
		foo = fillUpTimeStamp(foo);
		DateFormat df = new SimpleDateFormat(datePattern);
		return df.format( new Date(foo));
	}
	
	/**
	 * 由于部分时间戳位数不够，
	 * 填充分位
	 * @return
	 */
	private static long fillUpTimeStamp(long time){
		String tempTime = String.valueOf(time);
		// Only values whose text has fewer than 13 characters are padded, and a minus sign counts
		// toward that length.
		if(tempTime.length()<13){
			StringBuffer sb = new StringBuffer(tempTime);
			for(int i = 0;i<13-tempTime.length();i++){
				sb.append("0");
			}
			time = Long.parseLong(sb.toString());
		}
		return time;
	}
	
	/**
	 * Unlike the long overload, this one does not pad, so a second-precision value is read as
	 * milliseconds.
	 */
	public final static String formatDateTime(Long  foo) {
		if (foo == null) {
			return "";
		}
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format( new Date(foo));
	}
	public final static String getYearMonthDay(Long  foo){
		if(foo==null)
			return "--";
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format( new Date(foo));
	}

	/**
	 * 输入时间戳 <br/>
	 * 转化为  ：<br/>
	 *  刚刚  10分钟前 1小时前 1天前  1月11日<br/>
	 * @param timeValue
	 * @return
	 */
	public static String getFormatTime(Long timeValue){
		// timeValue must be non-null because it is unboxed here. Formatting and then parsing back
		// drops the milliseconds before the value is compared with now.
		String timeS = formatDateTime( fillUpTimeStamp(timeValue)); 
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		try {
			long time = sdf.parse(timeS).getTime();
			String resultTime = "";
			long now = new Date().getTime();
			long temp = now - time;
			// Differences of up to 60 seconds, and any future time, show as just now.
			if(temp/1000<=60){// 如果和当前时间差距不超过1分钟，显示刚刚
				resultTime = "刚刚";
			}else{// 1分钟以上，
				long m = temp/(60*1000);//分钟
				if(m<60){// 大于1分钟，小于一小时，显示分钟
					resultTime = m+"分钟前";
				}else{// 大于1小时的
					long h = temp/(60*60*1000);//小时
					if(h<24){
						resultTime = h+"小时前";
					}else{// 大于1天的
						long d = temp/(60*60*24*1000);//天
						if(d>=30){// 大于30天
							// 显示日期
							String monthDay = timeS.substring(5, 10);
							// Characters 5 to 10 of the yyyy-MM-dd HH:mm:ss text are MM-dd.
							// Replacing the dash gives MM月dd, and 日 is appended after.
							monthDay = monthDay.replace("-", "月");
							resultTime = monthDay+"日";
						}else{
							resultTime = d+"天前";
						}
					}
				}
			}
			return resultTime;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 将时间戳转换成（yyyy年mm月dd日）格式的时间
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDateT(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(new Date(date));
	}
	/**
	 * 将（yyyy年mm月dd日）格式的时间解析为时间戳，解析失败返回0
	 * 
	 * @param date
	 * @return
	 */
	public static long parseDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// Stays 0 when the text does not match the pattern.
		long newDate=0;
		try {
			newDate = sdf.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDate;
	}

	/**
	 * 根据时长将时间戳转换为时间
	 * @param duartion 毫秒值
	 * @return
	 */
	public static String formatManuscriptDuration(long duartion){
		// Starts from the current date and overwrites hour, minute and second, so only those
		// fields matter. With the default lenient calendar, 24 hours or more roll into the next
		// day, so 25 h 1 m 1 s prints 01:01:01.
		Calendar date = Calendar.getInstance();
		int duartionSecond= (int) (duartion/1000);
		int minutes = duartionSecond/60;
		int second = duartionSecond%60;
		int hours = minutes/60;
		minutes = minutes%60;
		date.set(Calendar.HOUR_OF_DAY, hours);
		date.set(Calendar.MINUTE, minutes);
		date.set(Calendar.SECOND, second);
		String pattern="HH:mm:ss";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(new Date(date.getTimeInMillis()));
	}
	
	/**
	 * 根据时长以及截取的时间点来转换为以时：分：秒的显示格式
	 * @param duartion
	 * @return
	 */
	public static String formatVideoDuration(long duartion){
		Calendar date = Calendar.getInstance();
		int duartionSecond= (int) (duartion/1000);
		int minutes = duartionSecond/60;
		int second = duartionSecond%60;
		int hours = minutes/60;
		minutes = minutes%60;
		date.set(Calendar.HOUR_OF_DAY, hours);
		date.set(Calendar.MINUTE, minutes);
		date.set(Calendar.SECOND, second);

		String pattern;
		// For example, 125000 ms is 2 minutes 5 seconds and prints 2:05, while 600000 ms prints
		// 10:00. Exactly 9 minutes still uses m:ss.
		if (hours > 0) {// 超过1小时，显示HH:mm:ss
			pattern = "HH:mm:ss";
		} else {
			if (minutes > 9) {//超过9分钟
				pattern = "mm:ss";
			} else {
				pattern = "m:ss";
			}
		}

		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(new Date(date.getTimeInMillis()));
	}
	
	/**
	 * 将指定时间转换为形如  12月13日 23:39
	 * @param time
	 * @return
	 */
	public static String formatTime(long time){
		// DateFormat.format accepts the boxed number directly as a millisecond time.
		return  new SimpleDateFormat("MM月dd日 HH:mm").format(fillUpTimeStamp(time));
	}
	
	/**
	 * 将指定精确到毫秒的时间格式化为：
	 * 今天以内： 23:00
	 * 以前：12月13日
	 * @param time
	 * @return
	 */
	public static String formatDayNoTime(long time){
		return  isToday(fillUpTimeStamp(time))?new SimpleDateFormat("HH:mm").format(fillUpTimeStamp(time)):new SimpleDateFormat("MM月dd日").format(fillUpTimeStamp(time));
	}
	
	/**
	 * 判断指定精确到毫秒的时间戳是否在今天以内，距当前时间不足一天，认为是在今天以内
	 * @param time
	 * @return 如果在今天以内返回true，否则返回false
	 */
	public static boolean isToday(long time){
		// Measures a rolling 24-hour window rather than the calendar day. Any future time also
		// counts as today because the difference is negative.
		long ms=1000*60*60*24;
		long ms_now = System.currentTimeMillis();
		long temp=ms_now-time;
		return  temp<ms;
	}
	
	/**
	 * 将指定时间对象格式化为：  02月01日 06:59
	 * @param date
	 * @return
	 */
	public static String formatManuscriptCreateDate(Date date){
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
		return format.format(date);
	}
}
