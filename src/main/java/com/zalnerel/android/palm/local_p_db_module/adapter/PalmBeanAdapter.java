/*
 * Binds PalmIDCardBean records to item rows that show a labeled name and a formatted registration
 * time, with a top divider only on the first row. The adapter keeps one list instance for its
 * whole life. setData refills it in place, and getData hands it out so callers can append to it.
 * Neither method notifies RecyclerView, so callers must call notifyDataSetChanged afterwards.
 * Delete taps go to the listener set through setOnDeleteItemClickListener.
 */
package com.zalnerel.android.palm.local_p_db_module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnerel.android.palm.local_p_db_module.R;
import com.zalnerel.android.palm.local_p_db_module.db.bean.PalmIDCardBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PalmBeanAdapter extends RecyclerView.Adapter<PalmBeanAdapter.ViewHolder> {

    private Context context;
    private List<PalmIDCardBean> mList;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private OnItemClickListener mOnItemClickListener;

    public PalmBeanAdapter(Context context, List<PalmIDCardBean> mList) {
        this.context = context;
        this.mList = mList;
    }

    /**
     * Copies into the existing list instead of replacing it, so a reference taken from getData or
     * passed to the constructor stays current.
     */
    public void setData(List<PalmIDCardBean> mList) {
        this.mList.clear();
        this.mList.addAll(mList);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_palm_bean, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        PalmIDCardBean palmBean = mList.get(position);
        String name = palmBean.name;
        viewHolder.setName(context.getString(R.string.name) + name);

        // Date reads registrationTime as milliseconds since the epoch, and sdf formats it in the
        // device's default locale and time zone.
        viewHolder.setRegTime(context.getString(R.string.register_time) + sdf.format(new Date(palmBean.registrationTime)));
        // Both branches are needed because holders are recycled: a holder that once showed
        // position 0 must hide its line again. INVISIBLE keeps the line's space, so all rows keep
        // the same height.
        if (position == 0) {
            viewHolder.showTopLine(true);
        } else {
            viewHolder.showTopLine(false);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public List<PalmIDCardBean> getData() {
        return mList;
    }

    public interface OnItemClickListener {
        void onDeleteClicked(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView timeText;
        TextView deleteText;
        View topLine;
        View view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            nameText = itemView.findViewById(R.id.tv_name);
            timeText = itemView.findViewById(R.id.tv_time);
            deleteText = itemView.findViewById(R.id.tv_delete);
            topLine = itemView.findViewById(R.id.topLine);

            // The click listener is attached once per holder. It reads mOnItemClickListener and
            // the adapter position when the tap happens, so a listener set after the rows exist
            // still receives taps, and the position reflects moves since binding.
            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {//getAdapterPosition()会在某些情况返回NO_POSITION
                            mOnItemClickListener.onDeleteClicked(v, pos);//暴露方式调用
                        }
                    }
                }
            });
        }

        public void setName(String name) {
            nameText.setText(name);
        }

        public void setRegTime(String time) {
            timeText.setText(time);
        }

        public void showTopLine(boolean flagShow) {
            if (flagShow) {
                topLine.setVisibility(View.VISIBLE);
            } else {
                topLine.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setOnDeleteItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
