package com.rentaren.xinwen.bean.manuscript;

import com.rentaren.xinwen.base.BaseRespBean;

/**
 * 审核/退稿节目返回类
 * 
 */
public class AuditManuscriptRespBean extends BaseRespBean {
}
