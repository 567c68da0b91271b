/*
 * Callbacks through which MediaPlayerManager reports Quran and FM playback events to the listener
 * registered for each source key.
 */
package com.dranonor.muslim.mediaplay;

public interface PlaybackListener {

    public void onPreparing();

    public void onError(int error);

    public void onTrackSelected(MediaTrack track);

    public void onTrackCompleted();

    public void onPlaylistEnd(MediaTrack track);

    public void onNextTrackReady(MediaTrack track);

    public void onStopped();

    public void onPaused();

    public void onPlayRequested();

    public void onTrackStarted();

    public void onTrackEnded();
}
