/*
 * Immutable value for one ayah recording: its ayah and surah numbers, display name, local file
 * path, remote URL and cache key, with getters only; it is Serializable.
 */
package com.dranonor.muslim.mediaplay;

import java.io.Serializable;

public final class MediaTrack implements Serializable {

    private int ayahNumber;

    private int surahNumber;

    private String displayName;

    private int repeatCount = 1;

    private String localPath;

    private String remoteUrl;

    /**
     * buildPlaylist sets this to the sura's local directory, so every track of a playlist shares
     * it; pauseTrack and stopPlayback cancel downloads by it.
     */
    private String cacheKey;

    /**
     * The ayah number comes before the surah number; buildPlaylist passes sura.getAyahNumber() as the
     * ayah number.
     */
    public MediaTrack(int ayahNumber, int surahNumber, String displayName,
            String localPath, String remoteUrl, String cacheKey) {

        this.ayahNumber = ayahNumber;
        this.surahNumber = surahNumber;
        this.displayName = displayName;
        this.localPath = localPath;
        this.remoteUrl = remoteUrl;
        this.cacheKey = cacheKey;
    }

    public int getAyahNumber() {

        return ayahNumber;
    }

    public int getSurahNumber() {

        return surahNumber;
    }

    public String getDisplayName() {

        return displayName;
    }

    public String getLocalPath() {

        return localPath;
    }

    public String getRemoteUrl() {

        return remoteUrl;
    }

    public String getCacheKey() {

        return cacheKey;
    }
}
