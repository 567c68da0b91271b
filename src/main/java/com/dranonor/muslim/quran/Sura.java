package com.dranonor.muslim.quran;

public final class Sura {
    /**
     * 标题
     */
    private String name;
    /**
     * 段位
     */
    private int page;

    /**
     * 有几节
     */
    private String ayaCount;

    /**
     * 是否已经下载
     */
    private boolean downloaded = false;

    public Sura(final int page, final String ayaCount, final String name){
         this.page = page;
         this.ayaCount = ayaCount;
         this.name = name;
    }
    
    public String getAyaCount() {
        return ayaCount;
    }

    public int getPage(){
        return this.page;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public String getName() {
        return name;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
