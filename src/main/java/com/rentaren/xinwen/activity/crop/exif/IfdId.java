/*
 * Integer ids for five EXIF directory kinds, 0 to 4; TYPE_IFD_COUNT can size arrays indexed by
 * them.
 */
package com.rentaren.xinwen.activity.crop.exif;

/**
 * Defines all the ifd types.
 */
public interface IfdId {
    public static final int TYPE_IFD_0 = 0;
    public static final int TYPE_IFD_1 = 1;
    public static final int TYPE_IFD_EXIF = 2;
    public static final int TYPE_IFD_INTEROPERABILITY = 3;
    public static final int TYPE_IFD_GPS = 4;
    public static final int TYPE_IFD_COUNT = 5;
}
