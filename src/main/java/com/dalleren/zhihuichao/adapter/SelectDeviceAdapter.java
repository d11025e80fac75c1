/*
 * Builds an expandable list in which each group is a place from the shared `MainApplication`
 * `placeModels` list, and each group's single child is a grid of terminals the user can select.
 * `getRealChildView` filters the place's terminals by `type` and by the excluded `ids`, adds
 * matching scene panels when `type` is 1, and passes the result to a new inner grid adapter. The
 * grid adapter picks each terminal's icon from its `Sid`, `State` and picture indexes. A click
 * toggles the terminal's selection and records it in the shared `selects` map, keyed by terminal
 * `Id`, so choices come back when the grid is rebuilt. `setData` swaps the excluded ids and
 * triggers a redraw.
 */
package com.dalleren.zhihuichao.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.model.NodeModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.widget.AnimatedExpandableListView;
import com.dalleren.zhihuichao.widget.CommonViewHolder;
import com.dalleren.zhihuichao.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按场所分组的可选设备列表
 */
public class SelectDeviceAdapter extends
        AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * Filter mode read in `getRealChildView`: 1 keeps `Sid` 17/18 and adds scene panels, 4 keeps
     * `Sid` 19–21, 2 drops `Sid` 12, and 3 keeps only `Sid` 12 terminals that are not trigger
     * sources.
     */
    private int type;
    /**
     * Terminal Ids that are left out of every grid; `setData` replaces this list.
     */
    private List<String> ids;
    /**
     * Selection state keyed by terminal `Id`. Clicks write to it and grid binding reads it back,
     * because `getRealChildView` clears each terminal's `selected` flag before filtering.
     */
    private Map<String, Boolean> selects;
    private OnGroupItemListener onGroupItemListener;

    /**
     * Starts with an empty selection map, so a newly built adapter shows every terminal unchecked.
     */
    public SelectDeviceAdapter(int type, List<String> ids, List<String> ids1, List<NodeModel> nodeModels) {
        this.type = type;
        this.ids = ids;
        selects = new HashMap<>();
    }

    public SelectDeviceAdapter(int type, List<String> ids) {
        this.type = type;
        this.ids = ids;
        selects = new HashMap<>();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    /**
     * Builds the one grid child of a place. The loop runs from the last terminal to the first, so
     * the grid lists them in reverse order of the place's list.
     */
    @Override
    public View getRealChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item_gridview, parent, false);
        }
        try {
            List<TerminalModel> terminalModels = new ArrayList<>();
            List<TerminalModel> all = MainApplication.getInstance().placeModels.get(groupPosition).Terminal;
            if (all == null) all = new ArrayList<>();
            for (int i = all.size() - 1; i >= 0; i--) {
                TerminalModel terminalModel = all.get(i);
                // Resetting `selected` here means the checked state comes only from `selects` when
                // a grid cell is bound.
                terminalModel.selected = false;
                // Terminals with `Sid` 0 are skipped in every mode.
                if (terminalModel.Sid == 0) continue;
                if (type != 1) {
                    if (terminalModel.Sid == 17 || terminalModel.Sid == 18) continue;
                }
                if (type != 4)
                    if (terminalModel.Sid == 19 || terminalModel.Sid == 20 || terminalModel.Sid == 21)
                        continue;
                if (type == 2 && terminalModel.Sid == 12) continue;
                if (type == 3 && terminalModel.Sid != 12) continue;
                if (type == 3 && terminalModel.triggerSource) continue;
                // Terminals whose `Id` is already in `ids` are left out.
                if (ids.contains(terminalModel.Id)) {
                    continue;
                }
                // For types other than 1, a terminal with a non-empty `LinkageTid` stays only if
                // that string contains its own `NodeQrode`. For example, `LinkageTid` "A,B" with
                // `NodeQrode` "B" stays, while `NodeQrode` "C" is dropped.
                if (type != 1) {
                    if (!TextUtils.isEmpty(terminalModel.LinkageTid)) {
                        if (terminalModel.LinkageTid.indexOf(terminalModel.NodeQrode) == -1) {
                            continue;
                        }
                    }
                }
                terminalModels.add(terminalModel);
            }

            // For type 1, scene panels whose `ApplicationPlaceId` equals this place's `Id` are
            // added after the filtered terminals. Any panel already in the list is skipped, as
            // judged by `TerminalModel` equality.
            if (type == 1) {
                List<TerminalModel> scenePanels = MainApplication.getInstance().scenePanels;
                for (TerminalModel model : scenePanels) {
                    if (model.ApplicationPlaceId.equals(MainApplication.getInstance().placeModels.get(groupPosition).Id)) {
                        if (!terminalModels.contains(model)) {
                            terminalModels.add(model);
                        }
                    }

                }
            }
            MyGridView listView = (MyGridView) convertView.findViewById(R.id.gv_device);
            // A fresh grid adapter holding this group's filtered list is created on every bind.
            DeviceGridAdapter adapter = new DeviceGridAdapter(groupPosition, terminalModels);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public interface OnGroupItemListener {
        void onGroupClick(boolean isExpand, int groupPosition);
    }

    /**
     * A place has exactly one child, the grid, whenever `placeModels` is non-empty; otherwise it
     * has none.
     */
    @Override
    public int getRealChildrenCount(int groupPosition) {
        if (MainApplication.getInstance().placeModels == null) {
            return 0;
        } else if (MainApplication.getInstance().placeModels.size() == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    /**
     * One group for each entry in the shared `placeModels` list.
     */
    @Override
    public int getGroupCount() {
        return MainApplication.getInstance().placeModels.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_group_item_lin, parent, false);
        }
        TextView nameTv = CommonViewHolder.get(convertView, R.id.item_tv_name);
        CheckBox switchCb = CommonViewHolder.get(convertView, R.id.switch_cb);
        // The group row's checkbox is hidden, so places themselves cannot be ticked here.
        switchCb.setVisibility(View.GONE);
        try {
            nameTv.setText(MainApplication.getInstance().placeModels.get(groupPosition).PlaceName);
            // The left drawable shows the expansion state: `cbbarrow` when collapsed,
            // `pulluparrow` when expanded.
            nameTv.setCompoundDrawablesWithIntrinsicBounds(!isExpanded ?
                    ContextCompat.getDrawable(parent.getContext(), R.mipmap.list_icon_cbbarrow) :
                    ContextCompat.getDrawable(parent.getContext(), R.mipmap.list_icon_pulluparrow), null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * With the new `ids` in place, the next bind of each child filters against the new exclusions;
     * `selects` is kept.
     */
    public void setData(List<String> ids, List<String> names, List<NodeModel> nodeModels) {
        this.ids = ids;
        notifyDataSetChanged();
    }

    public void setOnGroupItemListener(OnGroupItemListener onGroupItemListener) {
        this.onGroupItemListener = onGroupItemListener;
    }

    /**
     * Grid adapter over one place's filtered terminals. It reads and writes the outer `selects`
     * map and works on the shared `TerminalModel` objects directly.
     */
    private class DeviceGridAdapter extends BaseAdapter {
        private int groupPosition;
        private List<TerminalModel> terminalModels;

        public DeviceGridAdapter(int groupPosition, List<TerminalModel> terminalModels) {
            this.groupPosition = groupPosition;
            this.terminalModels = terminalModels;
        }

        @Override
        public int getCount() {
            return terminalModels.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.device_item_rel, viewGroup, false);
            }
            RelativeLayout bgRel = CommonViewHolder.get(view, R.id.item_device_rootview);
            TextView nameTv = CommonViewHolder.get(view, R.id.name_tv);
            final CheckBox checkBox = CommonViewHolder.get(view, R.id.select_cb);


            checkBox.setVisibility(View.VISIBLE);

            try {
                final TerminalModel terminal = terminalModels.get(position);
                // Copies a stored choice into the terminal's `selected` flag when one exists for
                // its `Id`.
                if (selects.get(terminal.Id) != null) {
                    terminal.selected = selects.get(terminal.Id);
                }
                nameTv.setText(terminal.TerminalName);
                // `OnPicture`/`OffPicture` are parsed as indexes into `AppConfig` icon arrays. Any
                // parse or bounds failure falls back to index 0 of the same on/off array pair.
                if (terminal.Sid == 15 || (terminal.Sid == 35 && terminal.DeviceType != 0)) {//红外设备
                    try {
                        nameTv.setCompoundDrawablesWithIntrinsicBounds(0, terminal.State == 2 ? AppConfig.infraredIcons[Integer.valueOf(terminal.OnPicture)] : AppConfig.infraredIcons1[Integer.valueOf(terminal.OffPicture)], 0, 0);
                    } catch (Exception e) {
                        nameTv.setCompoundDrawablesWithIntrinsicBounds(0, terminal.State == 2 ? AppConfig.infraredIcons[0] : AppConfig.infraredIcons1[0], 0, 0);
                    }
                } else if (terminal.Sid == 16 || terminal.Sid == 32 || terminal.Sid == 33 || (terminal.Sid == 35 && terminal.DeviceType == 0 && terminal.VoiceType == 1)) {
                    try {
                        // On the normal path, the on icon is used for `State` 1, 2, 10, 11, 20 or
                        // 21. In the fallback, only `State` 3 picks the on array.
                        nameTv.setCompoundDrawablesWithIntrinsicBounds(0, (terminal.State == 1 || terminal.State == 2 || terminal.State == 10 || terminal.State == 11 || terminal.State == 20 || terminal.State == 21) ?
                                AppConfig.deviceIcons[Integer.valueOf(terminal.OnPicture)] : AppConfig.deviceIcons1[Integer.valueOf(terminal.OffPicture)], 0, 0);
                    } catch (Exception e) {
                        nameTv.setCompoundDrawablesWithIntrinsicBounds(0, terminal.State == 3 ? AppConfig.deviceIcons[0] : AppConfig.deviceIcons1[0], 0, 0);
                    }
                } else if (terminal.Sid == 36) {
                    try {
                        // `Sid` 36 counts as on when `Percent` is above zero.
                        nameTv.setCompoundDrawablesWithIntrinsicBounds(0, terminal.Percent > 0 ? AppConfig.deviceIcons[Integer.valueOf(terminal.OnPicture)] : AppConfig.deviceIcons1[Integer.valueOf(terminal.OffPicture)], 0, 0);
                    } catch (Exception e) {
                        nameTv.setCompoundDrawablesWithIntrinsicBounds(0, terminal.Percent > 0 ? AppConfig.deviceIcons[0] : AppConfig.deviceIcons1[0], 0, 0);
                    }
                } else if (terminal.Sid == 17 || terminal.Sid == 18
                        || terminal.Sid == 19
                        || terminal.Sid == 20
                        || terminal.Sid == 21) {
                    try {
                        // `Sid` 17–21 always show the `OnPicture` icon, whatever their `State`.
                        nameTv.setCompoundDrawablesWithIntrinsicBounds(0, AppConfig.deviceIcons[Integer.valueOf(terminal.OnPicture)], 0, 0);
                    } catch (Exception e) {
                        nameTv.setCompoundDrawablesWithIntrinsicBounds(0, AppConfig.deviceIcons[0], 0, 0);
                    }
                } else {
                    try {
                        // All remaining `Sid` values count as on only when `State` is 2.
                        nameTv.setCompoundDrawablesWithIntrinsicBounds(0, terminal.State == 2 ? AppConfig.deviceIcons[Integer.valueOf(terminal.OnPicture)] : AppConfig.deviceIcons1[Integer.valueOf(terminal.OffPicture)], 0, 0);
                    } catch (Exception e) {
                        nameTv.setCompoundDrawablesWithIntrinsicBounds(0, terminal.State == 2 ? AppConfig.deviceIcons[0] : AppConfig.deviceIcons1[0], 0, 0);
                    }
                }
                checkBox.setChecked(terminal.selected);
                bgRel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.i("SelectDeviceAdapter/onClick-->" + groupPosition + "/" + position);
                        // Terminals with a `LinkageTid` cannot be toggled; a toast asks the user
                        // to remove the multi-control setting first.
                        if (!TextUtils.isEmpty(terminalModels.get(position).LinkageTid)) {
                            ToastUtils.showLong("该设备已经加入多控，请先解除多控设置");
                            return;
                        }
                        // The new checked state is written to both `selects` and
                        // `terminal.selected`, so the next bind and any code reading the terminal
                        // see the same choice.
                        checkBox.setChecked(!checkBox.isChecked());
                        selects.put(terminalModels.get(position).Id, checkBox.isChecked());
                        terminal.selected = checkBox.isChecked();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }
}
