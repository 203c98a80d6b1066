package com.rentaren.xinwen.utils;

import com.rentaren.xinwen.R;

import java.lang.reflect.Field;

/**
 * 
 * 功能描述：颜色代码和颜色的转换
 * 
 * 使用方法： int color = ColorTranslator.translate(2);
 * 
 *
 */
public class ColorTranslator {
	
	private static final int DEFAULT_TIP = R.color.loading_2;
	/**
	 * 当参数code小于等于0时，返回该颜色
	 */
	private static final int CODE_ERR_EMPTY = R.color.loading_1;
	
	/**
	 * 判断xml文件中是否存在，该参数绑定的颜色，存在则返回该颜色、不存在，则返回默认颜色DEFAULT_TIP
	 * @param colorParam 传递到该方法的颜色代码 code->color
	 * @param tip 未使用
	 * @see 2->R.color.loading_2
	 * @return
	 */
	public static int translate(int colorParam,int tip){
		int color;
		// Zero and negative codes never reach the reflection lookup.
		if(colorParam<=0){
			color=CODE_ERR_EMPTY;
		}else{
			// Looks up the field "loading_" + colorParam on R.color by reflection, so 3 reads
			// R.color.loading_3. Any lookup failure falls through to DEFAULT_TIP below.
			try {
				// 根据字符串查找id 如果存在loading_2字符串，则返回R.color.loading_2
				Field fie = R.color.class.getField("loading_"+colorParam);
				color = fie.getInt(R.color.class);
				return color;
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			color=DEFAULT_TIP;
		}
		return color;
	}
	
	/**
	 * @param colorParam 传递到该方法的颜色代码 code->color
	 * @see 2->R.color.loading_2，默认提示颜色DEFAULT_TIP（R.color.loading_2）
	 * @return
	 */
	public static int translate(int colorParam){
		return translate(colorParam,-1);
	}

}
