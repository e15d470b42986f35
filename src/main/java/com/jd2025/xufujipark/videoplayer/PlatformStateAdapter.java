/*
 * Shows one row per platform task entry in a RecyclerView. setDatas hands over the list and
 * redraws, and getItemCount reports zero until then. onBindViewHolder turns each entry's listType,
 * loadType, useTimeStr and plate fields into the label, colours, icons, progress bar and texts of
 * an item_platform_state row. MyViewHolder looks up the row's views once and fills the fixed
 * captions, so binding writes only the parts that vary per entry.
 */
package com.jd2025.xufujipark.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jd2025.xufujipark.R;
import com.jd2025.xufujipark.videoplayer.bean.PlatformDetail;

import java.util.ArrayList;
import java.util.List;

public class PlatformStateAdapter extends RecyclerView.Adapter<PlatformStateAdapter.MyViewHolder> {
    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private Context mContext;
    /**
     * Null until setDatas is called; getItemCount treats that as an empty list, so binding never
     * runs while it is null.
     */
    private List<PlatformDetail.DigitalPlatformDetailDto> mList;

    public PlatformStateAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_platform_state, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A null entry returns before touching any view, so the row keeps whatever the recycled
        // holder last displayed.
        PlatformDetail.DigitalPlatformDetailDto dto = mList.get(position);
        if (dto == null) {
            return;
        }

        // The three cases write the same set of views, so a recycled row never keeps another
        // state's label, colour, time icon or progress visibility; a listType outside 0 to 2
        // writes none of them.
        switch (dto.listType) {
            case 0:
                holder.tv_dock.setText("预占");
                holder.tv_dock.setTextColor(Color.parseColor("#FAEA14"));
                holder.tv_time.setTextColor(Color.parseColor("#0FB5FF"));
                holder.ic_time.setImageResource(R.mipmap.ic_time);
                holder.progress.setVisibility(View.VISIBLE);
                holder.tv_progress.setVisibility(View.VISIBLE);
                // Only state 0 shows progress: with progress 40 the bar sits at 40 and the text
                // reads 备货进度：40%, while an entry never given a progress keeps the field default of
                // -1.
                holder.progress.setProgress(dto.progress);
                holder.tv_progress.setText("备货进度：" + dto.progress + "%");
                break;
            case 1:
                holder.tv_dock.setText("停靠");
                holder.tv_dock.setTextColor(Color.parseColor("#0FB5FF"));
                holder.tv_time.setTextColor(Color.parseColor("#0FB5FF"));
                holder.ic_time.setImageResource(R.mipmap.ic_time);
                holder.progress.setVisibility(View.GONE);
                holder.tv_progress.setVisibility(View.GONE);
                break;
            case 2:
                holder.tv_dock.setText("异常");
                holder.tv_dock.setTextColor(Color.parseColor("#FF7D10"));
                holder.tv_time.setTextColor(Color.parseColor("#FF7D10"));
                holder.ic_time.setImageResource(R.mipmap.ic_exception_time);
                holder.progress.setVisibility(View.GONE);
                holder.tv_progress.setVisibility(View.GONE);
                break;
        }

        // Only 0 and -1 choose an image, and -1 is also the field default; any other loadType
        // leaves iv_dock as the layout or an earlier binding set it.
        if (dto.loadType == 0) {
            holder.iv_dock.setImageResource(R.mipmap.ic_docked);
        } else if (dto.loadType == -1) {
            holder.iv_dock.setImageResource(R.mipmap.ic_unload);
        }

        // The time icon and text are shown or hidden together, so an empty time string leaves no
        // lone icon; their colours were already chosen by the switch.
        if (!TextUtils.isEmpty(dto.useTimeStr)) {
            holder.tv_time.setText(dto.useTimeStr);
            holder.ic_time.setVisibility(View.VISIBLE);
            holder.tv_time.setVisibility(View.VISIBLE);
        } else {
            holder.ic_time.setVisibility(View.GONE);
            holder.tv_time.setVisibility(View.GONE);
        }
        // A null or empty plate shows what a new row shows: an empty truck, 无 for the trailer.
        holder.tv_truck.setText(dto.carLicense);
        holder.tv_trailer.setText(TextUtils.isEmpty(dto.hangCarLicense) ? "无" : dto.hangCarLicense);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to it appear only after another
     * notify; notifyDataSetChanged rebinds every visible row.
     */
    public void setDatas(ArrayList<PlatformDetail.DigitalPlatformDetailDto> datas) {
        this.mList = datas;
        notifyDataSetChanged();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_time;
        private final TextView tv_dock;
        private final ImageView iv_dock;
        private final TextView tv_truck;
        private final TextView tv_trailer;
        private final TextView tv_progress;
        private final ImageView ic_time;
        /**
         * These two hold the fixed captions, while tv_truck and tv_trailer hold the plates
         * themselves.
         */
        private final TextView item_tv_trailer;
        private final TextView item_tv_truck;
        private ProgressBar progress;

        /**
         * Labels and the trailer placeholder are set once per holder here; bind sets 无 again for an empty trailer.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_dock = itemView.findViewById(R.id.tv_dock);
            iv_dock = itemView.findViewById(R.id.iv_dock);
            tv_time = itemView.findViewById(R.id.tv_time);
            ic_time = itemView.findViewById(R.id.ic_time);
            tv_truck = itemView.findViewById(R.id.tv_truck);
            tv_trailer = itemView.findViewById(R.id.tv_trailer);
            progress = itemView.findViewById(R.id.progress);
            tv_progress = itemView.findViewById(R.id.tv_progress);
            item_tv_trailer = itemView.findViewById(R.id.item_tv_trailer);
            item_tv_truck = itemView.findViewById(R.id.item_tv_truck);
            item_tv_trailer.setText("挂车：");
            item_tv_truck.setText("货车：");
            tv_trailer.setText("无");
        }
    }
}
