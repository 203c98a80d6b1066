/*
 * Declares a string constant that names the app's custom JPush message permission.
 */
package com.rentaren.xinwen;

public final class Manifest {
    
    public static final class permission {
        /**
         * 自定义Jpush广播权限
         */
        public static final String JPUSH_MESSAGE = "com.rentaren.xinwen.permission.JPUSH_MESSAGE";
    }
}
