/*
 * Declares no methods; it only gives the drafts view its own type.
 */
package com.rentaren.xinwen.view;

public interface IMyDraftView {
}
