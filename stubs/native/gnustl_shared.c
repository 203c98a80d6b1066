/* Stands in for the native library libgnustl_shared.so that App.onCreate loads with
   System.loadLibrary("gnustl_shared"); the real one can't be had, and nothing calls into it. */
