/* Stands in for the native library libqupai-media-thirdparty.so that App.onCreate loads with
   System.loadLibrary("qupai-media-thirdparty"); the real one can't be had, and nothing calls into it. */
