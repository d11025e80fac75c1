package com.dalleren.zhihuichao.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.model.LinkageModel;
import com.dalleren.zhihuichao.model.SceneTerminal;
import com.dalleren.zhihuichao.widget.CommonViewHolder;

import java.util.List;

/**
 * 联动列表适配器
 */

public class LinkageAdapter extends BaseAdapter {

    private Context mContext;
    private List<LinkageModel> linkageModels;
    private OnItemListener listener;

    public LinkageAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 获取联动数据个数
     * @return 联动数据个数，无数据时为0
     */
    @Override
    public int getCount() {
        // Stays 0 until setLinkageModels supplies a list, so getView is never asked for a row
        // before then.
        return linkageModels!=null?linkageModels.size():0;
    }

    /**
     * 重写此方法
     * @param position 当前位置
     * @return null
     */
    @Override
    public Object getItem(int position) {
        // Rows are looked up by position only. Callers get nothing from getItem, and getItemId is
        // 0 for every row.
        return null;
    }

    /**
     * 重写此方法
     * @param position 当前位置
     * @return 0
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 显示联动列表
     * @param position 当前位置
     * @param convertView 子项布局
     * @param parent 父布局
     * @return View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView==null){
            convertView=LayoutInflater.from(mContext).inflate(R.layout.scene_item_rel,parent,false);
        }
        RelativeLayout containerRel= CommonViewHolder.get(convertView,R.id.scene_item_container_rel);
        TextView nameTv=CommonViewHolder.get(convertView,R.id.name_tv);
        try {
            // Any failure while binding is caught below, and the row is still returned with its
            // click and long-click listeners. Such failures include a bad position or a
            // LinkagePicture that is not numeric or is outside the icon array.
            LinkageModel linkageModel= linkageModels.get(position);
            List<SceneTerminal> sceneTerminals=linkageModel.ChildTerminal;// 子终端(动作)
           //【判断终端子项是否为空】
            if (sceneTerminals!=null&&sceneTerminals.size()>0){
                //【只按第一个 Source 为 1 的子终端设置颜色和图标，没有则不设置】
                for (int i=0;i<sceneTerminals.size();i++){
                    SceneTerminal sceneTerminal=sceneTerminals.get(i);
                    if (sceneTerminal.Source==1){
                        // Action 1 pairs c7A7A7A with deviceIcons. Any other value gets
                        // darker_gray with deviceIcons1, the same look as a row with no children.
                        nameTv.setTextColor(ContextCompat.getColor(parent.getContext(),
                                sceneTerminal.Action==1?R.color.c7A7A7A:android.R.color.darker_gray));
                        //【Action 为 1 用 deviceIcons，否则用 deviceIcons1】
                        nameTv.setCompoundDrawablesWithIntrinsicBounds(0,
                                sceneTerminal.Action == 1?
                                        AppConfig.deviceIcons[Integer.valueOf(linkageModel.LinkagePicture)]:
                                        AppConfig.deviceIcons1[Integer.valueOf(linkageModel.LinkagePicture)], 0,
                                0);
                        break;
                    }
                }

            }else {
                nameTv.setTextColor(ContextCompat.getColor(parent.getContext(),
                        android.R.color.darker_gray));
                nameTv.setCompoundDrawablesWithIntrinsicBounds(0,
                        AppConfig.deviceIcons1[Integer.valueOf(linkageModel.LinkagePicture)],
                        0, 0);
            }
            // Runs after the icon lookup, so if LinkagePicture fails to parse or index, the name
            // is not updated either.
            nameTv.setText(linkageModel.LinkageName);//名称
        }catch (Exception e){
            e.printStackTrace();
        }
        containerRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null)listener.onItemClick(position);
            }
        });
        containerRel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener!=null)listener.onLongClick(position);
                // Returning true consumes the long press, so releasing afterwards does not
                // fire the click listener and onItemClick.
                return true;
            }
        });
        return convertView;
    }

    /**
     * 设置联动数据
     * @param linkageModels 联动数据
     */
    public void setLinkageModels(List<LinkageModel> linkageModels) {
        // Keeps the caller's list reference. Later changes to that list need another
        // notifyDataSetChanged to show.
        this.linkageModels = linkageModels;
        notifyDataSetChanged();
    }

    /**
     * 设置联动事件
     * @param listener 联动事件
     */
    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

}
