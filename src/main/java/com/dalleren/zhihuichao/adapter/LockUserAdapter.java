/*
 * Shows lock users in a RecyclerView, one lock_user_item_cl row each, with a different arrangement
 * for role -1 than for every other role. The list and an OnItemListener come from the constructor
 * and setters, and role labels come from the lockusers string array read once at construction.
 * Each bind fills the row from the model at that position, then wires tap and long press to the
 * listener, passing a position read from the clicked view's tag.
 */
package com.dalleren.zhihuichao.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.model.LockUserModel;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.widget.CircleImageView;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.util.List;

/**
 * 锁用户适配器
 */

public class LockUserAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private Context mContext;
    private List<LockUserModel> lockUserModels;
    /**
     * Role labels looked up by userrole minus one for roles 1 to 6; role 7 reuses the sixth entry
     * as well.
     */
    private String[] lockusers;
    private OnItemListener onItemListener;

    public LockUserAdapter(Context mContext, List<LockUserModel> lockUserModels) {
        this.mContext = mContext;
        this.lockUserModels = lockUserModels;
        this.lockusers=mContext.getResources().getStringArray(R.array.lockusers);
    }

    /**
     * 获取锁用户数据个数
     * @return 锁用户数据个数
     */
    @Override
    public int getItemCount() {
        // The list is sized directly, so it must not be null, whether it came from the constructor
        // or from setLockUserModels.
        return lockUserModels.size();
    }

    /**
     * 设置锁用户数据
     * @param lockUserModels 锁用户数据
     */
    public void setLockUserModels(List<LockUserModel> lockUserModels) {
        this.lockUserModels = lockUserModels;
        notifyDataSetChanged();
    }

    /**
     * 设置锁用户事件
     * @param onItemListener 锁用户事件
     */
    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    /**
     * 锁用户数据绑定
     * @param holder 持有者
     * @param position 当前位置
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Stores the adapter position on the row for the click handlers; it is rewritten on every
        // bind, so a recycled holder carries its new position.
        holder.itemView.setTag(position);
        ConstraintLayout containerCl=holder.getChildView(R.id.lock_user_container_cl);
        CircleImageView avatarIv=holder.getChildView(R.id.avatar_iv);
        TextView nicknameTv1=holder.getChildView(R.id.nickname_tv1);
        TextView nicknameTv=holder.getChildView(R.id.nickname_tv);
        TextView explainTv=holder.getChildView(R.id.explain_tv);
        // If any step throws, the rest of this block is skipped, and the row may keep text,
        // visibility or image from the item it showed before, while the listeners below are still
        // attached.
        try {
            LockUserModel lockUserModel=lockUserModels.get(position);
           //【判断管理员还是锁用户】
            if(lockUserModel.userrole==-1){
                nicknameTv1.setText(lockUserModel.user_name);//【名字】
            }else {
                nicknameTv.setText(lockUserModel.user_name);//【名字】
            }
            //【判断字符串】
            switch (lockUserModel.userrole){
                // Role 0 gets a fixed label and roles 1 to 7 map to array entries. Any other role,
                // including -1, leaves explainTv unchanged; for -1 it is hidden below anyway.
                case 0:explainTv.setText("临时用户");break;
                case 1:explainTv.setText(lockusers[0]);break;
                case 2:explainTv.setText(lockusers[1]);break;
                case 3:explainTv.setText(lockusers[2]);break;
                case 4:explainTv.setText(lockusers[3]);break;
                case 5:explainTv.setText(lockusers[4]);break;
                case 6:explainTv.setText(lockusers[5]);break;
                case 7:explainTv.setText(lockusers[5]);break;
            }
            //【判断显示管理员还锁用户】
            nicknameTv1.setVisibility(lockUserModel.userrole==-1?View.VISIBLE : View.GONE);//【管理员显示位置】
            nicknameTv.setVisibility(lockUserModel.userrole==-1?View.GONE : View.VISIBLE);//【用户显示位置】
            explainTv.setVisibility(lockUserModel.userrole==-1?View.GONE : View.VISIBLE);//【说明】
            avatarIv.setVisibility(lockUserModel.userrole==-1?View.VISIBLE : View.GONE);//【用户头像】
            // The avatar is loaded for every role even though it is only visible for role -1; a
            // failed Glide load shows the default avatar instead.
            if (!TextUtils.isEmpty(lockUserModel.Avatar)) {
                Glide.with(mContext).load( lockUserModel.Avatar).error(R.mipmap.mine_pho_avatar).into(avatarIv);
            }else {
                avatarIv.setImageResource(R.mipmap.mine_pho_avatar);
            }
        }catch (Exception e){
            LogUtil.i("LockUserAdapter/Exception-->"+e.getMessage());
            e.printStackTrace();
        }
        containerCl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemListener!=null)onItemListener.onItemClick((Integer)v.getTag());
            }
        });
        containerCl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemListener!=null)onItemListener.onLongClick((Integer)v.getTag());
                // Consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * 创建视图持有者
     * @param parent 父布局
     * @param viewType 视图类型
     * @return 视图持有者
     */
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.lock_user_item_cl,parent,false);
        return new RecyclerViewHolder(view);
    }

}
