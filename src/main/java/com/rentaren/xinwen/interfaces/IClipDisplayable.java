/*
 * Serializable contract for objects that can supply a thumbnail URL string.
 */
package com.rentaren.xinwen.interfaces;

import java.io.Serializable;

public interface IClipDisplayable extends Serializable {
    String getClipThumbUrl();
}
