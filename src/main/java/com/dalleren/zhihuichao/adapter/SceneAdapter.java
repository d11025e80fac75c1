/*
 * Fills a scene list from the sceneModels list held by the MainApplication singleton, not from
 * data kept in the adapter. Each row shows the scene name with an icon picked from
 * AppConfig.sceneIcons, and tap and long press go to the OnItemListener with the row position. The
 * adapter has no data setter, so code that changes the shared list must call notifyDataSetChanged
 * itself.
 */
package com.dalleren.zhihuichao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.model.SceneModel;
import com.dalleren.zhihuichao.widget.CommonViewHolder;

/**
 * 场景列表适配器
 */

public class SceneAdapter extends BaseAdapter {

    private Context mContext;
    private OnItemListener listener;

    public SceneAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 获取场景数据个数
     * @return 场景数据个数
     */
    @Override
    public int getCount() {
        // Count and rows read the application-wide list on each call, so they reflect its contents
        // at that moment.
        return MainApplication.getInstance().sceneModels.size();
    }

    /**
     * 重写此方法
     * @param position 当前位置
     * @return null
     */
    @Override
    public Object getItem(int position) {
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
     * 显示场景列表
     * @param position 当前位置
     * @param convertView 场景列表子项
     * @param parent 父布局
     * @return 场景列表子项
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView==null){
            // A new row is inflated only when the list offers no view to recycle.
            convertView=LayoutInflater.from(mContext).inflate(R.layout.scene_item_rel,parent,false);
        }
        RelativeLayout containerRel=CommonViewHolder.get(convertView,R.id.scene_item_container_rel);
        TextView nameTv=CommonViewHolder.get(convertView,R.id.name_tv);
        try {
            SceneModel sceneModel=MainApplication.getInstance().sceneModels.get(position);
            // The name is set before the icon, so a PicNameOne that is not numeric or falls
            // outside sceneIcons still leaves the name shown; the exception is printed and the row
            // keeps its previous icon.
            nameTv.setText(sceneModel.SceneName);//名称
            nameTv.setCompoundDrawablesWithIntrinsicBounds(0,
                    AppConfig.sceneIcons[Integer.valueOf(sceneModel.PicNameOne)],0,0);//场景图标
        }catch (Exception e){
            e.printStackTrace();
        }
        containerRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound; it is replaced each time
                // getView rebinds the row.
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
     * 设置场景事件
     * @param listener 场景事件
     */
    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

}
