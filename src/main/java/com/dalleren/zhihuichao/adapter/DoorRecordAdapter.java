/*
 * Lists door opening records, each as a user label and a formatted time. The time comes from a
 * compact digit string in the record. If a record cannot be read, the row falls back to the time
 * captured when the adapter was built.
 */
package com.dalleren.zhihuichao.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.model.DoorRecordModel;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DoorRecordAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private Context mContext;
    private List<DoorRecordModel> doorRecordModels;
    /**
     * Formatted once in the constructor as "yyyy-MM-dd HH:mm:ss" and reused as the fallback for
     * every failing row, so it does not advance while the adapter exists.
     */
    private String currentDate;

    /* 构造函数 */
    public DoorRecordAdapter(Context context, List<DoorRecordModel> doorRecordModelList){
        this.mContext = context;
        this.doorRecordModels = doorRecordModelList;
        currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
    }

    @Override
    public int getItemCount() {
        return doorRecordModels.size();
    }

    /* 设置数据 */
    public void setDoorRecordModels(List<DoorRecordModel> doorRecordModels){
        this.doorRecordModels = doorRecordModels;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        holder.itemView.setTag(position);
        ConstraintLayout constraintLayout = (ConstraintLayout) holder.getChildView(R.id.door_record_container_cl);
        TextView nicknameTv = (TextView) holder.getChildView(R.id.nickname_tv);
        TextView timeTv = (TextView) holder.getChildView(R.id.time_tv);

        try {
            DoorRecordModel doorRecordModel = doorRecordModels.get(position);
            // UserId -1 and 65535 are special ids that get fixed labels instead of a user name.
            if(doorRecordModel.UserId == -1){
                nicknameTv.setText("远程用户");
            }else if(doorRecordModel.UserId == 65535){
                nicknameTv.setText("临时密码");
            }else{
                nicknameTv.setText(doorRecordModel.user_name);
            }
            String timer = doorRecordModel.time;
            // The first ten characters are read as two-digit year, month, day, hour and minute,
            // with "20" in front. So "YYMMDDhhmm" becomes "20YY-MM-DD hh:mm", and anything after
            // the tenth character is dropped.
            timer = "20"+timer.substring(0, 2)+"-"+timer.substring(2, 4)+"-"+timer.substring(4, 6)+" "+timer.substring(6, 8)+":"+timer.substring(8, 10);
            timeTv.setText(timer);
        } catch (Exception e) {
            LogUtil.i("DoorRecordAdapter/Exception-->"+e.getMessage());
            // Reached when the time is null or shorter than ten characters; the name set above
            // stays, and the time shows currentDate.
            timeTv.setText(currentDate);
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.door_record_item_cl, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(rootView);
        return holder;
    }

}
