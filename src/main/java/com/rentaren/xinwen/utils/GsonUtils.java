package com.rentaren.xinwen.utils;

import com.google.gson.Gson;

public class GsonUtils {
	static Gson gson = new Gson();

    /**
     * 根据JSON文件和要转换的对象，返回对象的Json值
     * @param jsonString 对象的json如:jsonToBean("{name:'东芝,price:6599'}", new Tv())
     * @param bean javabean类的一个实例 如:new Tv()
     * @return object对象
     */
	public static Object jsonToBean(String jsonString, Object bean) {
		Class beanClass = bean.getClass();
		return gson.fromJson(jsonString, beanClass);
	}

    /**
     * 将对象object 转化为一个Json字符串
     * @param object 对象如: new Tv("东芝",6599);
     * @return json数据
     */
	public static String beanToJson(Object object) {
		return gson.toJson(object);
	}
}
