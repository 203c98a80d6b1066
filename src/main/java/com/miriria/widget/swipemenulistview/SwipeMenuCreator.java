/*
 * Single callback that is handed a SwipeMenu to populate.
 */
package com.miriria.widget.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
