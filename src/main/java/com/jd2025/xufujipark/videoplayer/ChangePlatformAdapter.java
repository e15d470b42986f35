/*
 * A RecyclerView adapter that shows each PlatformBean's name in a TextView item and marks the
 * selected item through the view's selected state. A tap rewrites isSelected across the whole list
 * so that only the tapped item is selected, redraws every item, then reports the position to the
 * listener. setDatas keeps the list it is given and the tap changes its beans in place, so the
 * caller's own list also shows the new selection.
 */
package com.jd2025.xufujipark.videoplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jd2025.xufujipark.R;
import com.jd2025.xufujipark.videoplayer.bean.PlatformBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform switcher: one item per platform with its name, the selected one marked. Tapping an
 * item selects it and reports its position.
 */
public class ChangePlatformAdapter extends RecyclerView.Adapter<ChangePlatformAdapter.ViewHolder> {
    private final Context mContext;
    private List<PlatformBean> mList = new ArrayList<>();
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ChangePlatformAdapter(Context context) {
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void setDatas(List<PlatformBean> datas) {
        // A null list becomes an empty one, so getItemCount and getPlatformList never see null.
        this.mList = datas == null ? new ArrayList<>() : datas;
        notifyDataSetChanged();
    }

    public List<PlatformBean> getPlatformList() {
        return mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_change_platform, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlatformBean bean = mList.get(position);
        holder.tv_platform.setText(bean.platformName);
        holder.tv_platform.setSelected(bean.isSelected);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not captured at bind time, so it stays
            // correct after items move. A tap during a layout change, which gives NO_POSITION, is
            // ignored.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).isSelected = i == pos;
            }
            // Every row is redrawn, since both the old and the new selection change.
            notifyDataSetChanged();
            if (mListener != null) {
                mListener.onItemClick(v, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_platform;

        ViewHolder(View itemView) {
            super(itemView);
            // The item layout's root must be a TextView, or this cast throws.
            tv_platform = (TextView) itemView;
        }
    }
}
