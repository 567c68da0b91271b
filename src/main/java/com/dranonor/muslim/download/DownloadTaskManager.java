/*
 * Keeps at most one DownloadTask per key and starts it, and listens to DownloadManager only while
 * it holds a task. addTask builds the same key DownloadTask reports with, stores the task and
 * executes it. A completion or cancellation event with that key drops the entry, after which
 * another task with that key can be added.
 */
package com.dranonor.muslim.download;

import com.dranonor.muslim.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class DownloadTaskManager implements DownloadListener
{
    public Map<String, DownloadTask> tasks = new HashMap<>();
    private static DownloadTaskManager instance = null;

    public static synchronized DownloadTaskManager getInstance()
    {
        if (instance == null)
            instance = new DownloadTaskManager();
        return instance;
    }

    public final synchronized void addTask(DownloadTask task)
    {
        ArrayList<DownloadItem> items = task.getItems();
        String key = "";
        // A task with no items, or whose key is already held, is ignored and never executed.
        if (items.size() > 0)
        {
            if (task.mode == DownloadTask.TaskMode.SINGLE_FILE)
            {
                key = task.getBaseUrl() + items.get(0).getName();
            } else if (task.mode == DownloadTask.TaskMode.DIRECTORY)
            {
                key = task.getSavePath();
            }
            if (this.tasks.get(key) == null)
            {
                // Called before put because it registers only while the map is still empty, that
                // is, for the first task; unregisterListener likewise acts only after the last
                // entry is removed.
                registerListener();
                tasks.put(key, task);
                task.execute();
                Logger.debug("DownloadTaskManager", "add key" + key);
            }
        }
    }

    public final synchronized boolean cancelTask(String name)
    {
        DownloadTask task = tasks.get(name);
        if (task != null)
        {
            task.cancel();
            tasks.remove(name);
            unregisterListener();
            return true;
        } else
            return false;
    }

    @Override
    public final void onCompleted(String taskId)
    {
        DownloadTask task = this.tasks.get(taskId);
        if (task != null)
        {
            tasks.remove(taskId);
            unregisterListener();
            Logger.debug("DownloadTaskManager", "onCompleted:" + taskId);
        }
    }

    @Override
    public final void onProgressChanged(String taskId, int downloadedBytes,
            int totalBytes)
    {
        Logger.debug("DownloadTaskManager", "onProgressChanged: id = " + taskId + ",offset ="
                + downloadedBytes + ",size =" + totalBytes);
    }

    @Override
    public final void onCancelled(String taskId)
    {
        // Cancel events reuse cancelTask, which returns false and does nothing if the key was
        // already removed.
        this.cancelTask(taskId);
    }

    private synchronized void registerListener()
    {
        if (tasks.size() == 0)
            DownloadManager.getInstance()
                    .addListener(this);
    }

    private synchronized void unregisterListener()
    {
        if (tasks.size() == 0)
            DownloadManager.getInstance()
                    .removeListener(this);
    }

}
