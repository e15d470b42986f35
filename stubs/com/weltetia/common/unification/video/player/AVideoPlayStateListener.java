// Stand-in for the maker's common UI library (not served by any registry): the player's state
// callbacks; by default they do nothing.
package com.weltetia.common.unification.video.player;

public abstract class AVideoPlayStateListener {
    public void onPrepared(long duration) {
    }

    public void onCompletion() {
    }

    public boolean onError(int what, int extra) {
        return false;
    }
}
