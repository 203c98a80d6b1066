/*
 * Event holding the paths of newly created files; the array reference is stored and returned
 * exactly as given.
 */
package com.rentaren.xinwen.eventbus;

/**
 * 通知媒体库扫描新生成的文件
 */
public class ScanFilesEvent {
    private String[] filePaths;

    public String[] getFilePaths() {
        return filePaths;
    }

    public void setFilePaths(String[] filePaths) {
        this.filePaths = filePaths;
    }
}
