package com.dranonor.muslim.download;

public final class DownloadItem
{
    private String name = null;
    /**
     * Nothing in this class assigns it, so getSize returns -1 here.
     */
    private long size = -1;

    /**
     * A file item is used for download task, to show its file name and size
     * 
     * @param name file's name
     */
    public DownloadItem(String name)
    {
        this.name = name;
    }

    public final String getName()
    {
        return this.name;
    }

    public final long getSize()
    {
        return this.size;
    }

}
