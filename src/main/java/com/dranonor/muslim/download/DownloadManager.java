/*
 * Holds one process-wide list of DownloadListener objects and passes each download event to every
 * one of them. DownloadTask reports progress, completion and cancellation here under a string key,
 * and each registered listener receives that key. A single static lock guards both the lazy
 * creation of the one instance and every read or change of the list, so listener callbacks run
 * while that lock is held.
 */
package com.dranonor.muslim.download;

import com.dranonor.muslim.util.Logger;

import java.util.ArrayList;

public final class DownloadManager
{
    private ArrayList<DownloadListener> listeners = new java.util.ArrayList<DownloadListener>();

    /**
     * A zero-length array used only as a monitor; being static, it is shared by getInstance and by
     * all list operations.
     */
    private static byte[] lock = new byte[0];

    /**
     * volatile so that the unlocked first null check in getInstance sees a fully built instance.
     */
    private static volatile DownloadManager instance = null;

    private DownloadManager()
    {
    }

    public static DownloadManager getInstance()
    {
        if (instance == null)
        {
            synchronized (lock)
            {
                if (instance == null)
                {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public final void addListener(DownloadListener l)
    {
        synchronized (lock)
        {

            if (listeners != null && l != null)
            {
                if (!this.listeners.contains(l))
                    this.listeners.add(l);
            }
            Logger.debug("DownloadManager:", this.listeners.size() + "");
        }

    }

    public final void removeListener(DownloadListener l)
    {
        synchronized (lock)
        {
            if (l != null && this.listeners.contains(l))
                this.listeners.remove(l);
        }
    }

    public final void notifyProgress(String id, int downloadedBytes, int totalBytes)
    {
        synchronized (lock)
        {
            if (!this.listeners.isEmpty())
            {
                for (DownloadListener l : listeners)
                {
                    l.onProgressChanged(id, downloadedBytes, totalBytes);
                }
            }
        }
    }

    public final void notifyCompleted(String id)
    {
        synchronized (lock)
        {

            // Walks backwards by index because a listener may remove itself inside the callback,
            // as DownloadTaskManager does once its last task ends; the lock is re-entrant for that
            // thread, and going backwards keeps the remaining indexes valid.
            for (int i = listeners.size() - 1; i >= 0; i--)
            {
                listeners.get(i).onCompleted(id);
            }
        }
    }

    public final void notifyCancelled(String id)
    {
        synchronized (lock)
        {

            for (int i = listeners.size() - 1; i >= 0; i--)
            {
                listeners.get(i).onCancelled(id);
            }
        }
    }

}
