/*
 * Lists door alarm records showing the user name, key type and time. It switches between viewing
 * mode and a selection mode in which each row shows a check box. setAlarmModelList sorts the given
 * list in place, newest first, before redrawing, so the caller's list is reordered. Row taps and
 * long presses report the position stored in the item view's tag to an OnItemListener.
 */
package com.dalleren.zhihuichao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.model.DoorAlarmModel;
import com.dalleren.zhihuichao.util.DateUtil;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DoorAlarmRecordAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private Context mContext;
    private List<DoorAlarmModel> alarmModelList;
    /** 是否是管理模式 默认是查看模式 */
    public boolean editState = false;
    private OnItemListener onItemListener;
    /**
     * Loaded once from the keyTypes string array; key types 1, 2 and 3 map to its first three
     * entries.
     */
    private String[] keyTypes;

    /* 构造函数 */
    public DoorAlarmRecordAdapter(Context context, List<DoorAlarmModel> alarmModelList){
        this.mContext = context;
        this.alarmModelList = alarmModelList;
        this.keyTypes = context.getResources().getStringArray(R.array.keyTypes);
    }

    @Override
    public int getItemCount() {
        return alarmModelList.size();
    }

    public void setAlarmModelList(List<DoorAlarmModel> alarmModels, boolean isEditMode){
        this.alarmModelList = alarmModels;
        this.editState = isEditMode;
        // The sort runs before notifyDataSetChanged so that the positions stored in the tags match
        // the sorted order.
        this.sortData(this.alarmModelList);
        notifyDataSetChanged();
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        holder.itemView.setTag(position);
        TextView nicknameTv = (TextView) holder.getChildView(R.id.nickname_tv);
        // The key type text goes into the view with id time_tv, and the time goes into time_tv1.
        TextView typeTv = (TextView) holder.getChildView(R.id.time_tv);
        TextView timeTv = (TextView) holder.getChildView(R.id.time_tv1);
        CheckBox selectCb = (CheckBox) holder.getChildView(R.id.select_cb);

        timeTv.setVisibility(View.VISIBLE);
        selectCb.setVisibility(editState ? View.VISIBLE : View.GONE);

        DoorAlarmModel doorAlarmModel = alarmModelList.get(position);
        nicknameTv.setText(doorAlarmModel.UserName);
        // Only KeyType 1 to 3 set text; any other value sets nothing on typeTv.
        switch (doorAlarmModel.KeyType){
            case 1: typeTv.setText(keyTypes[0]); break;
            case 2: typeTv.setText(keyTypes[1]); break;
            case 3: typeTv.setText(keyTypes[2]); break;
        }
        String timer = doorAlarmModel.CreatedDate;
        // A null or empty value is kept as it is. A value containing 'T' has each 'T' and the
        // "+08:00" suffix replaced by spaces, so "<day>T10:15:00+08:00" becomes "<day> 10:15:00 "
        // with a trailing space.
        timer = TextUtils.isEmpty(timer) ? timer : timer.indexOf("T") == -1 ? timer : timer.replace("T", " ").replace("+08:00", " ");
        timeTv.setText(timer);
        // The selected flag lives on the model, so checks survive scrolling and view recycling.
        selectCb.setChecked(doorAlarmModel.selected);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemListener != null){
                    // v is the item view, so its tag holds the position set in this bind.
                    onItemListener.onItemClick((int) v.getTag());
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(onItemListener != null){
                    onItemListener.onLongClick((int) v.getTag());
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.door_record_item_cl, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(rootView);
        return holder;
    }

    /**
     * 排序集合
     * @param list 待排序的集合
     */
    private void sortData(List<DoorAlarmModel> list){
        // Sorts the list in place. Both dates are normalised the same way as for display and then
        // parsed with DateUtil.stringToDate.
        Collections.sort(list, new Comparator<DoorAlarmModel>() {
            @Override
            public int compare(DoorAlarmModel o1, DoorAlarmModel o2) {
                String d1 = o1.CreatedDate;
                d1 = TextUtils.isEmpty(d1) ? d1 : d1.indexOf("T") == -1 ? d1 : d1.replace("T", " ").replace("+08:00", " ");
                String d2 = o2.CreatedDate;
                d2 = TextUtils.isEmpty(d2) ? d2 : d2.indexOf("T") == -1 ? d2 : d2.replace("T", " ").replace("+08:00", " ");
                Date date1 = DateUtil.stringToDate(d1);
                Date date2 = DateUtil.stringToDate(d2);
                // Comparing date2 against date1 puts later dates first. Both parsed values must be
                // non-null, or compareTo throws.
                return date2.compareTo(date1);
            }
        });
    }

}
