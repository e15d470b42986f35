/*
 * Shows a loading overlay as a view added to the activity's decor view, through one shared
 * instance. The first showDialog on an activity inflates the overlay, and later calls just make it
 * visible again with new text. dismissDialog only hides the view, so the same view is reused.
 * isShow checks the activity last passed to showDialog.
 */
package com.valratia.jdfloading;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CommonLoadingDialog implements ILoadinDialog {
    /**
     * Volatile so that the double-checked locking in getInstanceDialog sees a fully built
     * instance.
     */
    private static volatile CommonLoadingDialog dialog;
    private Activity activity;
    TextView tv;
    private CommonLoadingDialog(){

    }

    public static CommonLoadingDialog getInstanceDialog() {
        if (dialog == null) {
            synchronized(CommonLoadingDialog.class){
                if (dialog==null) {
                    dialog = new CommonLoadingDialog();
                }
            }
        }
        return dialog;
    }

    @Override
    public void showDialog(Activity activity, String msg) {
        if (activity == null) {
            return;
        }
        this.activity = activity;
        // Already visible on this activity, so this returns without updating the text.
        if(isShow()){
            return;
        }
        View loading = activity.findViewById(R.id.loading_rlayout);
        if(loading==null){
            View v = LayoutInflater.from(activity).inflate(R.layout.loading,null);
            tv = v.findViewById(R.id.loading_txt);
            // A null or blank message leaves the text that the layout defines.
            if(msg!=null && msg.trim().length()>0) {
                tv.setText(msg);
            }

            // Consuming every touch stops taps from reaching the screen below while the overlay is
            // shown.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            ViewGroup viewGroup = (ViewGroup)activity.getWindow().peekDecorView();
            viewGroup.addView(v);
            viewGroup.invalidate();
        }else{
            // The text view of this activity's overlay.
            tv = loading.findViewById(R.id.loading_txt);
            if(tv == null){
                return;
            }
            if(msg!=null && msg.trim().length()>0) {
                tv.setText(msg);
            }
            loading.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void showDialog(Activity activity) {
        if (activity == null) {
            return ;
        }
        this.activity = activity;
        // Passes null, so the text stays as it was: either the layout default or the last message
        // set.
        this.showDialog(activity,null);
    }

    @Override
    public boolean isShow() {
        if(activity == null){
            return false;
        }
        View loading = activity.findViewById(R.id.loading_rlayout);
        return loading != null && loading.getVisibility() == View.VISIBLE;
    }

    @Override
    public void dismissDialog(Activity activity) {
        if (activity == null) {
            return ;
        }
        View loading = activity.findViewById(R.id.loading_rlayout);
        if(loading==null){
            return;
        }
        // The view is hidden rather than removed, so the next showDialog finds it by id and reuses
        // it.
        loading.setVisibility(View.GONE);
    }
}
