package com.dranonor.muslim.download;

/**
 * All objects who want to monitor download status must implements this.
 *
 */
public interface DownloadListener
{
    /**
     * In DIRECTORY mode both counts are numbers of files, not bytes.
     */
    void onProgressChanged(String taskId, int downloadedBytes, int totalBytes);
    /**
     * we delete id to make sure download task can not be repeated
     */
    void onCompleted(String taskId);
    /**
     * we delete id to make sure download task can not be repeated
     */
    void onCancelled(String taskId);
}
