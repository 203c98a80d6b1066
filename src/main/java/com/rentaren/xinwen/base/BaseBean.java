package com.rentaren.xinwen.base;

import java.io.Serializable;

/**
 * 项目中 Bean 的基类，统一实现序列化
 */
public class BaseBean implements Serializable{
}
