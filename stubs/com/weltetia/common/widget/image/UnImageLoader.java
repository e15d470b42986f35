// Stand-in for the maker's common UI library (not served by any registry): the image loader's
// entry point; init records the loading mode the screens ask for.
package com.weltetia.common.widget.image;

public class UnImageLoader {
    private static final UnImageLoader INSTANCE = new UnImageLoader();
    private int mode;

    public static UnImageLoader getUnImageLoader() {
        return INSTANCE;
    }

    public synchronized void init(int mode) {
        this.mode = mode;
    }
}
