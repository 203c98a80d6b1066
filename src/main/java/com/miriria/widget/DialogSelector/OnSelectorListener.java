/*
 * Callback with two events: select receives a chosen string, cancel receives nothing.
 */
package com.miriria.widget.DialogSelector;

public interface OnSelectorListener {
    void select(String selectResult);
    void cancel();
}
