/*
 * Drives an animated expandable list in which each group is a device series and its one child is a
 * grid of the NodeModel entries in that series. Each group string holds the series id before its
 * first '-' and the display name after it. getGroupView shows the name. getRealChildView parses
 * the id, filters nodeModels by SeriesId.Id and builds a fresh DeviceGridAdapter. Taps on grid
 * cells reach the shared OnGroupItemListener with the node itself, and long presses with the group
 * and cell positions.
 */
package com.dalleren.zhihuichao.adapter;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.model.NodeModel;
import com.dalleren.zhihuichao.widget.AnimatedExpandableListView;
import com.dalleren.zhihuichao.widget.CommonViewHolder;
import com.dalleren.zhihuichao.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * Read directly by the views; null or empty means no groups and no children.
     */
    private List<String> groups;
    /**
     * Holds the nodes of every series, and each child grid takes the subset whose SeriesId.Id
     * matches its group.
     */
    private List<NodeModel> nodeModels;
    private OnGroupItemListener onGroupItemListener;

    /* 构造函数 */
    public DeviceListAdapter(List<String> groups, List<NodeModel> nodeModels){
        this.groups = groups;
        this.nodeModels = nodeModels;
    }

    /* 设置数据 */
    public void setData(List<NodeModel> nodeModels){
        this.nodeModels = nodeModels;
        notifyDataSetChanged();
    }

    /* 设置数据 */
    public void setData(List<String> groups, List<NodeModel> nodeModels){
        this.groups = groups;
        this.nodeModels = nodeModels;
        notifyDataSetChanged();
    }

    public void setOnGroupItemListener(OnGroupItemListener l){
        this.onGroupItemListener = l;
    }

    public interface OnGroupItemListener{
        /** 设备点击事件 */
        void onItemClick(NodeModel nodeModel);
        /** 设备长按事件 */
        void onLongClick(int groupPosition, int childPosition);
        /** 组点击监听 */
        void onGroupClick(boolean isExpand, int groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The views are built from groups and nodeModels directly, not from the objects returned
        // here.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Each group has exactly one child row, the grid, provided at least one group exists.
        return groups == null ? 0 : groups.size() == 0 ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_group_item_lin, parent, false);
        }

        LinearLayout rootView = CommonViewHolder.get(convertView, R.id.item_device_group_rootview);
        TextView nameTv = CommonViewHolder.get(convertView, R.id.item_tv_name);
        CheckBox switchCb = CommonViewHolder.get(convertView, R.id.switch_cb);

        // The shared group layout includes a switch that this list hides.
        switchCb.setVisibility(View.GONE);

        // Group strings have the form "<seriesId>-<name>", and only the text after the first '-' is
        // shown. "12-Wi-Fi" shows "Wi-Fi", and a string with no '-' is shown whole.
        String group = groups.get(groupPosition);
        nameTv.setText(group.substring(group.indexOf("-") + 1, group.length()));
        // The arrow points down while the group is collapsed and up while it is expanded.
        nameTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(parent.getContext(), !isExpanded ? R.mipmap.list_icon_cbbarrow : R.mipmap.list_icon_pulluparrow), null, null, null);

        return convertView;
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null){
             convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item_gridview, parent, false);
        }
        MyGridView gridView = (MyGridView) convertView.findViewById(R.id.gv_device);

        // Rebuilt on every call, so the grid shows nodeModels as they stand when the child row is
        // drawn.
        List<NodeModel> deviceModels = new ArrayList<>();
        String group = groups.get(groupPosition);
        // The text before the first '-' must parse as an int, so "12-Hall" gives series 12. Without
        // a '-', substring(0, -1) throws.
        int seriesId = Integer.valueOf(group.substring(0, group.indexOf("-")));
        for(NodeModel nodeModel : nodeModels){
            if(nodeModel.SeriesId.Id == seriesId){
                deviceModels.add(nodeModel);
            }
        }
        // A new grid adapter is created on every bind and carries groupPosition, so long presses
        // can report which group they came from.
        gridView.setAdapter(new DeviceGridAdapter(groupPosition, deviceModels));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Grid adapter for one series; getItem returns null and getItemId returns 0, so cells are
     * identified only by position.
     */
    private class DeviceGridAdapter extends BaseAdapter{

        private List<NodeModel> nodeModels;
        private int groupPosition;

        public DeviceGridAdapter(int groupPosition, List<NodeModel> nodeModels){
            this.groupPosition = groupPosition;
            this.nodeModels = nodeModels;
        }

        @Override
        public int getCount() {
            return nodeModels.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item_rel, parent, false);
            }

            RelativeLayout rootView = CommonViewHolder.get(convertView, R.id.item_device_rootview);
            TextView nameTv = CommonViewHolder.get(convertView, R.id.name_tv);
            CheckBox selectCb = CommonViewHolder.get(convertView, R.id.select_cb);

            // The item layout's selection box is hidden in this grid.
            selectCb.setVisibility(View.GONE);

            try {
                final NodeModel nodeModel = nodeModels.get(position);
                // IsNet 1 selects the on icon array and any other value selects the off array,
                // both indexed by the parsed Picture string.
                nameTv.setCompoundDrawablesWithIntrinsicBounds(0, nodeModel.IsNet == 1 ? AppConfig.deviceIcons[Integer.valueOf(nodeModel.Picture)] : AppConfig.deviceIcons1[Integer.valueOf(nodeModel.Picture)], 0, 0);
                nameTv.setText(nodeModel.NodeName);
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onGroupItemListener != null){
                            // The listener receives the node captured at bind time, not a
                            // position.
                            onGroupItemListener.onItemClick(nodeModel);
                        }
                    }
                });
                rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(onGroupItemListener != null){
                            onGroupItemListener.onLongClick(groupPosition, position);
                        }
                        return true;
                    }
                });
            } catch (Exception e) {
                // If Picture does not parse or indexes past the array, this cell's name and
                // listeners are not set and only the stack trace is printed.
                e.printStackTrace();
            }
            return convertView;
        }
    }

}
