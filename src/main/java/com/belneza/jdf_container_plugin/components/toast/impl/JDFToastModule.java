/*
 * Shows toasts with the context given by init: showToast uses the platform text toast,
 * showCustomToast puts the message into the jdf_toast_custom layout. Both map duration and type
 * through the same two helpers, so they behave alike.
 */
package com.belneza.jdf_container_plugin.components.toast.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.jdf_container_plugin.components.toast.protocol.IJDFToast;
import com.belneza.jdf_container_plugin.container.IJDFComponent;
import com.jd2025.xufujipark.R;

/**
 * The "jdtoast" component. duration 1 is long, otherwise short; type places the toast: 0 top,
 * 1 centre, otherwise bottom.
 */
public class JDFToastModule implements IJDFToast, IJDFComponent {
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void showToast(String msg, int duration, int type) {
        Toast toast = Toast.makeText(context, msg, toastDuration(duration));
        place(toast, type);
        toast.show();
    }

    @Override
    public void showCustomToast(String msg, int duration, int type) {
        // Inflated without a parent, so the layout's root size attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.jdf_toast_custom, null);
        ((TextView) view.findViewById(R.id.jdf_toast_text)).setText(msg);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(toastDuration(duration));
        place(toast, type);
        toast.show();
    }

    /**
     * Only 1 means long: 0, 2 or -1 all give LENGTH_SHORT.
     */
    private static int toastDuration(int duration) {
        return duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    private static void place(Toast toast, int type) {
        // Any other type keeps the toast's default gravity at the bottom; type 0 sits 100 pixels
        // below the top edge.
        if (type == 0) {
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
        } else if (type == 1) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
    }
}
