/*
 * Passes the media items chosen locally to subscribers; the list is shared by reference, not
 * copied.
 */
package com.rentaren.xinwen.eventbus;

import com.rentaren.xinwen.libs.album.LocalMediaInfo;

import java.util.ArrayList;

/**
 * 在本地选择素材事件
 */
public class SelectLocalMediaEvent {
    public ArrayList<LocalMediaInfo> mediaList;

    public SelectLocalMediaEvent(ArrayList<LocalMediaInfo> mediaList) {
        this.mediaList = mediaList;
    }
}
