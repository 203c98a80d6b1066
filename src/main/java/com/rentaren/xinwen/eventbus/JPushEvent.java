/*
 * Holds no fields; its type alone is the signal to subscribers.
 */
package com.rentaren.xinwen.eventbus;

public class JPushEvent {
    // 暂无事件内容
}
