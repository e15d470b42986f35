// Stand-in for the maker's common UI library (not served by any registry): its network image view,
// here a plain ImageView that shows the bitmaps it is given.
package com.weltetia.common.widget.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class UnNetImageView extends ImageView {
    public UnNetImageView(Context context) {
        super(context);
    }

    public UnNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
