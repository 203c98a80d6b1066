/*
 * Hands a newly created local manuscript to subscribers through a public, mutable field.
 */
package com.rentaren.xinwen.eventbus;

import com.rentaren.xinwen.bean.manuscript.LocalManuscriptBean;

/**
 * 创建稿件事件
 */
public class CreateManuscriptEvent {
    public LocalManuscriptBean manuscript;

    public CreateManuscriptEvent(LocalManuscriptBean manuscript) {
        this.manuscript = manuscript;
    }
}
