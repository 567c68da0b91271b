/*
 * Downloads one or more files over HTTP on an AsyncTask background thread, each from baseUrl plus
 * the item's name into savePath plus that name, and reports what happens through DownloadManager.
 * doInBackground streams each file into a .tmp file and renames it only if not stopped. It signals
 * events by a code passed to publishProgress (-1 cancelled or failed, 0 progress, 1 completed),
 * which onProgressUpdate turns into DownloadManager calls on the UI thread. Events are keyed by
 * baseUrl plus the first item's name in SINGLE_FILE mode, or by savePath in DIRECTORY mode, the
 * same keys DownloadTaskManager stores tasks under.
 */
package com.dranonor.muslim.download;

import android.os.AsyncTask;

import com.dranonor.muslim.util.FileUtils;
import com.dranonor.muslim.util.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public final class DownloadTask extends AsyncTask<Object, Object, Boolean>
{
    /**
     * In SINGLE_FILE mode this counts bytes received; in DIRECTORY mode it counts files finished.
     */
    private volatile int downloadedBytes = 0;
    /**
     * Starts as the number of items, so DIRECTORY mode reports progress as files done out of
     * files, e.g. 3 items give 1/3, 2/3, 3/3; SINGLE_FILE mode overwrites it for each connection.
     */
    private volatile int totalBytes = 0;
    private ArrayList<DownloadItem> items = null;
    private String baseUrl = null;
    private String savePath = null;
    public int mode = TaskMode.SINGLE_FILE;
    /**
     * Cleared by cancel from another thread and read by the download loop, hence volatile; once it
     * is false, the current file is not renamed and no completion is sent.
     */
    private volatile boolean running = true;
    private byte[] buffer = new byte[1024 * 10];

    public static final class TaskMode
    {
        public static final int SINGLE_FILE = 1;
        public static final int DIRECTORY = 2;
    }

    /**
     * 
     * @param folder the local folder path to save files
     * @param baseDownloadUrl The path will add before every file name;
     * @param items which will be downloaded.
     */
    public DownloadTask(String folder, String baseDownloadUrl,
            ArrayList<DownloadItem> items)
    {
        this.savePath = FileUtils.ensureTrailingSeparator(folder);
        this.baseUrl = baseDownloadUrl;
        this.items = items;
        this.totalBytes = this.items.size();
    }

    public final String getBaseUrl()
    {
        return this.baseUrl;
    }

    public final String getSavePath()
    {
        return this.savePath;
    }

    public final ArrayList<DownloadItem> getItems()
    {
        return this.items;
    }

    @Override
    protected final void onPreExecute()
    {
    }

    @Override
    protected final Boolean doInBackground(Object... args)
    {

        HttpURLConnection conn = null;
        InputStream inputStream = null;
        RandomAccessFile outputFile = null;
        File tempFile = null;
        File saveFile = null;
        try
        {
            for (Iterator<DownloadItem> iterator = items.iterator(); iterator
                    .hasNext();)
            {
                DownloadItem item = iterator.next();
                Logger.debug("DownloadTask", "isRunning" + running);
                if (!running)
                    break;
                URL address = new URL(baseUrl + item.getName());
                if (savePath != null)
                {
                    File filepath = new File(savePath);
                    if (!filepath.exists())
                        filepath.mkdirs();
                    saveFile = new File(savePath + item.getName());
                    tempFile = new File(savePath + item.getName() + ".tmp");
                } else
                {
                    this.publishProgress(-1);
                    running = false;
                    return false;
                }
                // Any leftover temp file is removed first, so each file is downloaded from the
                // start rather than written over older content.
                if (tempFile.exists())
                {
                    tempFile.delete();
                }
                tempFile.createNewFile();
                outputFile = new RandomAccessFile(tempFile, "rw");
                conn = (HttpURLConnection) address.openConnection();
                int readCount;
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                conn.setAllowUserInteraction(true);
                conn.connect();
                if (mode == TaskMode.SINGLE_FILE)
                {
                    // Content length is -1 when the server sends none; the item's size is used
                    // instead.
                    totalBytes = conn.getContentLength();
                    if(totalBytes==-1)
                        totalBytes=(int) item.getSize();
                }
                inputStream = conn.getInputStream();

                while ((readCount = inputStream.read(buffer)) > 0 && running
                        && running)
                {
                    outputFile.write(buffer, 0, readCount);
                    if (mode == TaskMode.SINGLE_FILE)
                    {
                        downloadedBytes += readCount;
                        publishProgress(0);
                    }
                }
                // Only a file read to the end without cancel is renamed from .tmp to its final
                // name, so a stopped download never leaves a partial file under the real name.
                if (running)
                {
                    if (mode == TaskMode.DIRECTORY)
                        downloadedBytes++;
                    tempFile.renameTo(saveFile);
                    publishProgress(0);
                }
                tempFile.delete();
                outputFile.close();
                // Nulling each closed resource keeps the finally block from closing it a second
                // time.
                outputFile = null;

                if (inputStream != null)
                {
                    inputStream.close();
                    inputStream=null;
                }
                if(conn!=null)
                {
                    conn.disconnect();
                    conn=null;
                }
            }
            return true;
        } catch (Exception e)
        {
            // The exception rides along as a second value, but onProgressUpdate reads only the
            // code in values[0], so a failure reaches listeners the same way a cancellation does.
            this.publishProgress(-1, e);
            running = false;
            return false;
        } finally
        {
            // release whatever is still open and drop the temporary file
            try
            {
                if (outputFile != null)
                    outputFile.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception e)
            {
                this.running=false;
            }
            if (conn != null)
                conn.disconnect();
            if (tempFile != null)
                tempFile.delete();
        }
    }

    @Override
    protected final void onPostExecute(Boolean result)
    {
        // Completion is reported only when the background run returned true and cancel was not
        // called in the meantime.
        if (result && running)
            publishProgress(1);
    }

    public final void cancel()
    {
        this.running = false;
    }

    @Override
    protected final void onProgressUpdate(Object... values)
    {
        String key = "";
        // Runs on the UI thread; each code picks the event, and the key is built the same way in
        // every branch.
        switch ((Integer) values[0])
        {
        case -1:
            if (mode==TaskMode.SINGLE_FILE)
                key = this.baseUrl + this.items.get(0).getName();
            else if(mode==TaskMode.DIRECTORY)
                key=this.savePath;
            DownloadManager.getInstance().notifyCancelled(key);
            break;
        case 0:
            if (mode==TaskMode.SINGLE_FILE)
                key = this.baseUrl + this.items.get(0).getName();
            else if(mode==TaskMode.DIRECTORY)
                key=this.savePath;
            DownloadManager.getInstance().notifyProgress(key,
                    this.downloadedBytes, this.totalBytes);
            break;
        case 1:
            if (mode==TaskMode.SINGLE_FILE)
                key = this.baseUrl + this.items.get(0).getName();
            else if(mode==TaskMode.DIRECTORY)
                key=this.savePath;
            DownloadManager.getInstance().notifyCompleted(key);
            break;
        }

    }

    @Override
    protected final void onCancelled()
    {
        super.onCancelled();

        DownloadManager.getInstance().notifyCancelled(this.savePath);
        this.running = false;
    }

}
