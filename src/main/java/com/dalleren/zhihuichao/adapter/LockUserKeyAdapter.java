/*
 * Lists a lock user's passwords in a RecyclerView, reusing the lock user row layout with the
 * avatar and second name field hidden and an alarm button shown. The key type label comes from the
 * keyTypes string array loaded at construction, and the password content goes into the explanation
 * field. Only the alarm button reports clicks, through onItemClick with the position stored in its
 * tag.
 */
package com.dalleren.zhihuichao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.model.LockUserModel;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.util.List;

/**
 * 锁用户密码适配器
 */

public class LockUserKeyAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private Context mContext;
    private List<LockUserModel.Password> passwords;
    private OnItemListener onItemListener;
    /**
     * Labels for KeyType 1 to 3, held at indexes 0 to 2.
     */
    private String[] keyTypes;

    public LockUserKeyAdapter(Context mContext, List<LockUserModel.Password> passwords) {
        this.mContext = mContext;
        this.passwords = passwords;
        this.keyTypes=mContext.getResources().getStringArray(R.array.keyTypes);
    }

    /**
     * 获取锁用户密码数据个数
     * @return 锁用户密码数据个数
     */
    @Override
    public int getItemCount() {
        // The password list is sized directly, so null is not accepted from the constructor or
        // from setPasswords.
        return passwords.size();
    }

    /**
     * 设置锁用户密码事件
     * @param onItemListener 锁用户密码事件
     */
    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    /**
     * 设置锁用户密码数据
     * @param passwords 锁用户密码数据
     */
    public void setPasswords(List<LockUserModel.Password> passwords) {
        this.passwords = passwords;
        notifyDataSetChanged();
    }

    /**
     * 锁用户密码数据绑定
     * @param holder 持有者
     * @param position 当前位置
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        ImageView avatarIv=holder.getChildView(R.id.avatar_iv);
        TextView nicknameTv=holder.getChildView(R.id.nickname_tv);
        TextView nicknameTv1=holder.getChildView(R.id.nickname_tv1);
        TextView explainTv=holder.getChildView(R.id.explain_tv);
        Button setAlarmBtn=holder.getChildView(R.id.set_alarm_btn);// 设置闹钟按钮

        // These visibility changes run before the try block, so they apply even when the data
        // lookup fails.
        avatarIv.setVisibility(View.GONE);
        nicknameTv1.setVisibility(View.GONE);
        setAlarmBtn.setVisibility(View.VISIBLE);
        // The tag is rewritten on each bind and read back at click time, so a recycled button
        // reports its current position.
        setAlarmBtn.setTag(position);

        try {
            LockUserModel.Password password=passwords.get(position);
            // A KeyType outside 1 to 3 sets no label, so nicknameTv keeps whatever an earlier
            // binding left in it; Content is still shown.
            switch (password.KeyType){
                case 1:nicknameTv.setText(keyTypes[0]);break;
                case 2:nicknameTv.setText(keyTypes[1]);break;
                case 3:nicknameTv.setText(keyTypes[2]);break;
            }
            explainTv.setText(password.Content);
        }catch (Exception e){
            LogUtil.i("LockUserKeyAdapter/Exception-->"+e.getMessage());
            e.printStackTrace();
        }

        setAlarmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemListener!=null)onItemListener.onItemClick((Integer)v.getTag());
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
