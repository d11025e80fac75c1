/*
 * Drives an animated expandable list of places taken from MainApplication's shared placeModels
 * list: each place is a group header, and while the list is non-empty each group has exactly one
 * child, a grid of that place's terminals. The header shows the place name with an arrow for its
 * expanded state and a switch checkbox; the child grid is filled by the inner DeviceGridAdapter
 * from a filtered copy of the place's Terminal list. All taps go to one OnGroupItemListener, which
 * gets group positions and terminal indexes into the place's own Terminal list as it was when the
 * view was bound.
 */
package com.dalleren.zhihuichao.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.widget.AnimatedExpandableListView;
import com.dalleren.zhihuichao.widget.CommonViewHolder;
import com.dalleren.zhihuichao.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class AreaListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * Shared by the group headers and every DeviceGridAdapter; while null, taps do nothing.
     */
    private OnGroupItemListener onGroupItemListener;

    @Override
    public int getGroupCount() {
        return MainApplication.getInstance().placeModels.size();
    }

    /**
     * The views read placeModels by position directly, so no group object is handed out here.
     */
    @Override
    public Object getGroup(int i) {
        return null;
    }

    /**
     * Ids are plain positions and hasStableIds is false, so an id says nothing about which place
     * it was once data changes.
     */
    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled header keeps whatever it showed before; both listeners are set again below,
        // replacing those of the group it last displayed.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_group_item_lin, parent, false);
        }
        LinearLayout rootviewLin = CommonViewHolder.get(convertView, R.id.item_device_group_rootview);
        TextView nameTxt = CommonViewHolder.get(convertView, R.id.item_tv_name);
        final CheckBox switchCb = CommonViewHolder.get(convertView, R.id.switch_cb);
        try {
            nameTxt.setText(MainApplication.getInstance().placeModels.get(groupPosition).PlaceName);
            // A collapsed group shows list_icon_cbbarrow and an expanded one
            // list_icon_pulluparrow, drawn to the left of the name.
            Drawable drawable = !isExpanded ? ContextCompat.getDrawable(parent.getContext(), R.mipmap.list_icon_cbbarrow) : ContextCompat.getDrawable(parent.getContext(), R.mipmap.list_icon_pulluparrow);
            nameTxt.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } catch (Exception e) {
            LogUtil.i("AreaListAdapter/getGroupView-->" + e.getMessage());
            e.printStackTrace();
        }
        // isExpanded is the state when the header was drawn, so the listener is told the state
        // before the tap.
        rootviewLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGroupItemListener != null) {
                    onGroupItemListener.onGroupClick(isExpanded, groupPosition);
                }
            }
        });
        // A CheckBox toggles itself before its click listener runs, so isChecked() here is the new
        // state the user asked for.
        switchCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGroupItemListener != null) {
                    onGroupItemListener.onSwitchClick(groupPosition, switchCb.isChecked());
                }
            }
        });
        return convertView;
    }

    @Override
    public View getRealChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item_gridview, parent, false);
        }
        MyGridView gridView = (MyGridView) (convertView.findViewById(R.id.gv_device));
        try {
            // A null Terminal list gives an empty grid instead of a failure.
            List<TerminalModel> terminalModels = MainApplication.getInstance().placeModels.get(groupPosition).Terminal;
            if (terminalModels == null) {
                terminalModels = new ArrayList<>();
            }
            terminalModels = new ArrayList<>(terminalModels);
            // The loop runs backwards so that removing an entry does not shift the ones still to
            // be checked. Terminals with Sid 0, 12, 20 or 21 are removed from a copy, not from
            // the place's own Terminal list.
            for (int i = terminalModels.size() - 1; i >= 0; i--) {
                TerminalModel terminalModel = terminalModels.get(i);
                if (terminalModel.Sid == 0 || terminalModel.Sid == 12 || terminalModel.Sid == 20 || terminalModel.Sid == 21) {
                    terminalModels.remove(terminalModel);
                }
            }
            // A new grid adapter is built on every call, so the grid follows the group's current
            // Terminal list.
            gridView.setAdapter(new DeviceGridAdapter(groupPosition, terminalModels));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int i) {
        // Each group has one child, the whole grid, whenever there are places; a null or empty
        // list gives none.
        if (MainApplication.getInstance().placeModels == null) return 0;
        if (MainApplication.getInstance().placeModels.size() == 0) return 0;
        return 1;
    }

    @Override
    public Object getChild(int groupPositon, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int i, int i1) {
        // The child position is always 0 here, since each group has at most one child.
        return i1;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    public void setOnGroupItemListener(OnGroupItemListener onGroupItemListener) {
        this.onGroupItemListener = onGroupItemListener;
    }

    /**
     * Grid of one place's terminals. Clicks report the group, the terminal's index in the place's
     * own Terminal list and the model.
     */
    private class DeviceGridAdapter extends BaseAdapter {

        /**
         * The filtered copy built in getRealChildView; grid positions index this list, not the
         * place's own list.
         */
        private List<TerminalModel> terminalModels;
        private int groupPosition;

        public DeviceGridAdapter(int groupPosition, List<TerminalModel> terminalModels) {
            this.groupPosition = groupPosition;
            this.terminalModels = terminalModels;
        }

        @Override
        public int getCount() {
            return terminalModels.size();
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
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item_rel, parent, false);
            }
            RelativeLayout rootviewRel = CommonViewHolder.get(convertView, R.id.item_device_rootview);
            TextView nameTxt = CommonViewHolder.get(convertView, R.id.name_tv);
            CheckBox switchCb = CommonViewHolder.get(convertView, R.id.select_cb);
            // The select checkbox is hidden and both listeners are cleared before binding, so a
            // recycled cell whose binding throws keeps no listener from the terminal it showed
            // before.
            switchCb.setVisibility(View.GONE);
            rootviewRel.setOnClickListener(null);
            rootviewRel.setOnLongClickListener(null);
            try {
                final TerminalModel terminalModel = terminalModels.get(position);
                // The grid shows a filtered copy, so callers get the index in the place's own list.
                final int modelPosition = MainApplication.getInstance().placeModels.get(groupPosition).Terminal.indexOf(terminalModel);
                nameTxt.setText(terminalModel.TerminalName);
                // The icon depends on Sid first and then State, and each branch parses OnPicture
                // or OffPicture into an index of an AppConfig icon array. Sid 12 always shows its
                // on icon.
                if (terminalModel.Sid == 12) {
                    nameTxt.setCompoundDrawablesWithIntrinsicBounds(0, AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)], 0, 0);
                } else if (terminalModel.Sid == 15 || terminalModel.Sid == 35 && terminalModel.DeviceType != 0) {
                    try {
                        nameTxt.setCompoundDrawablesWithIntrinsicBounds(0, terminalModel.State == 2 ? AppConfig.infraredIcons[Integer.valueOf(terminalModel.OnPicture)] : AppConfig.infraredIcons1[Integer.valueOf(terminalModel.OffPicture)], 0, 0);
                    } catch (Exception e) {
                        // If the picture string does not parse or is out of range for the infrared
                        // arrays, the first infrared icon for the current state is used instead.
                        nameTxt.setCompoundDrawablesWithIntrinsicBounds(0, terminalModel.State == 2 ? AppConfig.infraredIcons[0] : AppConfig.infraredIcons1[0], 0, 0);
                    }
                } else if (terminalModel.Sid == 16 || terminalModel.Sid == 32 || terminalModel.Sid == 33 || terminalModel.Sid == 35 && terminalModel.DeviceType == 0 && terminalModel.VoiceType == 1 || terminalModel.Sid == 36) {
                    // Matches Sid 16, 32, 33 or 36, or Sid 35 with DeviceType 0 and VoiceType 1.
                    // States 1, 2, 10, 11, 20 and 21 count as on, and State 4 only when Percent is
                    // above 0, so State 4 with Percent 0 shows the off icon.
                    nameTxt.setCompoundDrawablesWithIntrinsicBounds(0, terminalModel.State == 1 || terminalModel.State == 2 || terminalModel.State == 10 || terminalModel.State == 11 || terminalModel.State == 20 || terminalModel.State == 21 || (terminalModel.State == 4 && terminalModel.Percent > 0) ? AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)] : AppConfig.deviceIcons1[Integer.valueOf(terminalModel.OffPicture)], 0, 0);
                } else if (terminalModel.Sid == 17) {
                    // Sid 17 counts as on only at State 1.
                    nameTxt.setCompoundDrawablesWithIntrinsicBounds(0, terminalModel.State == 1 ? AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)] : AppConfig.deviceIcons1[Integer.valueOf(terminalModel.OffPicture)], 0, 0);
                } else if (terminalModel.Sid == 18 || terminalModel.Sid == 19 || terminalModel.Sid == 20 || terminalModel.Sid == 21) {
                    // These Sids always show the on icon, whatever their State.
                    nameTxt.setCompoundDrawablesWithIntrinsicBounds(0, AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)], 0, 0);
                } else {
                    // Any other Sid, including Sid 35 with DeviceType 0 and a VoiceType other than
                    // 1, counts as on only at State 2.
                    nameTxt.setCompoundDrawablesWithIntrinsicBounds(0, terminalModel.State == 2 ? AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)] : AppConfig.deviceIcons1[Integer.valueOf(terminalModel.OffPicture)], 0, 0);
                }
                // Both listeners capture the terminal and its index in the place's list; indexOf
                // gives -1 if the model is not found there and the first match if it occurs twice.
                rootviewRel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onGroupItemListener != null) {
                            onGroupItemListener.onItemClick(groupPosition, modelPosition, terminalModel);
                        }
                    }
                });
                rootviewRel.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (onGroupItemListener != null) {
                            onGroupItemListener.onLongClick(groupPosition, modelPosition, terminalModel);
                        }
                        // Returning true consumes the long press, so the plain click listener does
                        // not fire as well.
                        return true;
                    }
                });
            } catch (Exception e) {
                LogUtil.i("AreaListAdapter/getView-->" + e.getMessage());
                e.printStackTrace();
            }
            return convertView;
        }
    }

    public interface OnGroupItemListener {
        void onGroupClick(boolean isExpanded, int groupPosition);

        /**
         * switchToAction is the checkbox's state after the tap.
         */
        void onSwitchClick(int groupPosition, boolean switchToAction);

        /**
         * position in onItemClick and onLongClick indexes the place's own Terminal list, not the
         * filtered grid.
         */
        void onItemClick(int groupPosition, int position, TerminalModel terminalModel);

        void onLongClick(int groupPosition, int position, TerminalModel terminalModel);
    }
}
