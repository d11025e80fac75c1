/*
 * Shows household members in a RecyclerView, each row with an avatar, a display name, the
 * remaining time and the group name. setMemberModels supplies the logged-in user's uid and level
 * together with the list. The uid colours that user's own row, and at click time both values
 * decide whether a tap goes to the listener or gets a toast instead. Taps reach the listener only
 * through onItemClick of the OnPermissionsListener it is given.
 */
package com.dalleren.zhihuichao.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.model.MemberModel;
import com.dalleren.zhihuichao.util.DateUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.CircleImageView;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 成员管理适配器
 */

public class MemberManagerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private Context mContext;
    private List<MemberModel> memberModels;
    private OnPermissionsListener onItemListener;
    /**
     * One formatter per adapter, in the same pattern passed to dateDiffStr; it formats the current
     * time on every bind.
     */
    private SimpleDateFormat dateFormat;
    private String uid;
    /**
     * Level of the logged-in user; it stays 0 until setMemberModels is called.
     */
    private int level;

    public MemberManagerAdapter(Context mContext, List<MemberModel> memberModels) {
        this.mContext = mContext;
        this.memberModels = memberModels;
        this.dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 获取成员数据个数
     * @return 成员数据个数
     */
    @Override
    public int getItemCount() {
        // The list is sized directly, so it must not be null.
        return memberModels.size();
    }

    /**
     * 设置成员数据
     * @param uid 用户身份标志
     * @param level 登录用户等级
     * @param memberModels 成员数据
     */
    public void setMemberModels(String uid,int level,List<MemberModel> memberModels) {
        this.uid=uid;
        this.level=level;
        this.memberModels = memberModels;
        notifyDataSetChanged();
    }

    /**
     * 设置成员事件
     * @param onItemListener 成员事件
     */
    public void setOnItemListener(OnPermissionsListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    /**
     * 成员数据绑定
     * @param holder 成员持有者
     * @param position 当前位置
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        holder.itemView.setTag(position);
        ConstraintLayout containerCl=holder.getChildView(R.id.member_container_cl);
        CircleImageView avatarIv=holder.getChildView(R.id.avatar_iv);
        TextView nicknameTv=holder.getChildView(R.id.nickname_tv);
        TextView timeTv=holder.getChildView(R.id.time_tv);
        TextView permissionTv=holder.getChildView(R.id.permission_tv);
        try {
            MemberModel memberModel=memberModels.get(position);
            if (!TextUtils.isEmpty(memberModel.Avatar)) {
                Glide.with(mContext).load(memberModel.Avatar).error(R.mipmap.mine_pho_avatar).into(avatarIv);
            }else {
                avatarIv.setImageResource(R.mipmap.mine_pho_avatar);
            }
            // A non-empty Remark takes priority over NickName as the displayed name.
            if (!TextUtils.isEmpty(memberModel.Remark)){
                nicknameTv.setText(memberModel.Remark);
            }else {
                nicknameTv.setText(memberModel.NickName);
            }
            // UserId must be non-null here; a null uid just gives the grey colour, since equals
            // then returns false.
            if (memberModel.UserId.equals(uid)){
                nicknameTv.setTextColor(ContextCompat.getColor(mContext, R.color.c17BE9A));
            }else {
                nicknameTv.setTextColor(ContextCompat.getColor(mContext, R.color.c7A7A7A));
            }
            //【成员等级为1或3时显示剩余时间】
            if(memberModel.Level == 1 || memberModel.Level == 3 ) {
                //【获取时间】
                String endDate = memberModel.End;
                //【日期带“T”处理】
                if (endDate.indexOf("T") != -1 ){
                    // Replacing the T separator with a space and, below, dropping a literal +08:00
                    // suffix turns the end time into the space-separated form before DateUtil
                    // converts it.
                    endDate = endDate.replace("T", " ");
                }
                //【日期带“+08:00”处理】
                if (endDate.indexOf("+08:00") != -1 ){
                    endDate = endDate.replace("+08:00", "");
                }
                // Compares the current time string with the converted end time, then removes every
                // '-' character from whatever text dateDiffStr returns.
                timeTv.setText(DateUtil.dateDiffStr(dateFormat.format(new Date()),
                        DateUtil.formatTimeEight( endDate,1),"yyyy-MM-dd HH:mm:ss").replace("-",""));
            }else {
                timeTv.setText("永久");
            }
            permissionTv.setText(memberModel.Gname);
            containerCl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is fetched again at click time, so it comes from the list current
                    // when the row is tapped, not when it was bound.
                    MemberModel memberModel=memberModels.get(position);
                    //【登录用户与选择用户是否是同一个】
                    if (uid.equals(memberModel.UserId)){
                        ToastUtil.showCenterToast(mContext,"当前登录用户");
                    }else {
                        //【登录用户等级不为1且成员等级低于登录用户等级时才可操作】
                        if (level != 1 && memberModel.Level < level) {
                            // Forwarded only when the login level is not 1 and the member's level
                            // is lower: with login level 3, a level 2 member is forwarded and a
                            // level 3 member gets the no-permission toast; with login level 1,
                            // every other member gets the toast.
                            if(onItemListener!=null){
                                onItemListener.onItemClick(position);
                            }
                        }else {
                            ToastUtil.showCenterToast(mContext,"当前登录用户没有操作权限");
                        }
                    }
                }
            });
        }catch (Exception e){
            LogUtil.i("MemberManagerAdapter/Exception-->"+e.getMessage());
            // On failure the group name is cleared and the tap handler removed, so a row that
            // could not be bound cannot be tapped.
            permissionTv.setText("");
            containerCl.setOnClickListener(null);
            e.printStackTrace();
        }
    }

    /**
     * 创建持有者
     * @param parent 持有者父布局
     * @param viewType 视图类型
     * @return 持有者视图
     */
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.member_item_cl,parent,false);
        return new RecyclerViewHolder(view);
    }

    /**
     * 成员权限事件
     */
    public interface OnPermissionsListener extends OnItemListener{
         /**
          * Adds a permission-setting callback to the item tap and long-press callbacks inherited
          * from OnItemListener.
          */
         void onPermissionsSetting(int position);
    }

}
