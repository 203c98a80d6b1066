/* Stands in for the native library libalivc-media-jni.so that App.onCreate loads with
   System.loadLibrary("alivc-media-jni"); the real one can't be had, and nothing calls into it. */
