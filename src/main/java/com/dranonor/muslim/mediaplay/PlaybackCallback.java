/*
 * Declares a callback that hands one integer result to its implementer.
 */
package com.dranonor.muslim.mediaplay;

public interface PlaybackCallback {

    void onResult(int result);
}
