package com.rentaren.xinwen.eventbus;

/**
 * 更新个人资料
 */
public class UpdateUserInfoEvent {
    // 暂无事件详情
}
