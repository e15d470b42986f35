// Stand-in for the maker's common UI library (not served by any registry): the image loader's
// entry point; init does nothing.
package com.weltetia.common.widget.image;

public class UnImageLoader {
    private static final UnImageLoader INSTANCE = new UnImageLoader();

    public static UnImageLoader getUnImageLoader() {
        return INSTANCE;
    }

    public synchronized void init(int mode) {
    }
}
