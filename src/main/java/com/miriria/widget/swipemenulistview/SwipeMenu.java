package com.miriria.widget.swipemenulistview;

/**
 * The menu a SwipeMenuCreator fills. Nothing creates or fills one yet, so it has no members.
 */
public class SwipeMenu {
}
