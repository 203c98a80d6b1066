package cn.jpush.android.api;

import java.util.Set;

/**
 * Stands in for the JPush push service's alias/tag callback (the SDK can't be had).
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
