package com.rentaren.xinwen.bean.manuscript;

/**
 * 节目详情
 */
public class GetManuscriptDetailRespBean extends AddRemoteManuscriptRespBean {
}
