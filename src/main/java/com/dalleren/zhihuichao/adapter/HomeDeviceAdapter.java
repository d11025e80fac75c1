/*
 * Binds a list of TerminalModel devices to RecyclerView rows, choosing for each row which of ten
 * control views to show, plus its icon and status text, from the device's Sid, DeviceType,
 * VoiceType, State and Percent. onCreateViewHolder wires row click and long-click once per view,
 * reading the position from a tag that onBindViewHolder refreshes on every bind. onBindViewHolder
 * then attaches control handlers that report a position and a command code to
 * OnItemControlListener. For DeviceType 10 infrared devices, the status comes from an ArcCodeModel
 * looked up by terminal Id in MainApplication's arcCodeModelMap, not from the TerminalModel
 * itself.
 */
package com.dalleren.zhihuichao.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.model.ArcCodeModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HomeDeviceAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    private Context mContext;
    /**
     * Held by reference as passed in, never copied. Positions index into it both during binding
     * and later inside the click handlers, which read it again at click time.
     */
    private List<TerminalModel> terminalModels;
    /**
     * Stays null until setOnItemControlListener is called. Every control handler checks for null,
     * so taps before then only log.
     */
    private OnItemControlListener controlListener;
    private OnItemListener onItemListener;
    private List<RecyclerViewHolder> viewHolders;
    /**
     * Indexed by the air conditioner's Mode minus one. Mode "2" gives index 1, which is "制冷". A
     * Mode outside "1" to "5" raises an index exception.
     */
    private String[] modeStr = {"自动","制冷","抽湿","送风","制热"};


    public HomeDeviceAdapter(Context context, List<TerminalModel> terminalModels) {
        mContext = context;
        this.terminalModels = terminalModels;
        viewHolders = new ArrayList<>();
    }

    /**
     * Commands are plain codes rather than typed values. The handler must map them back using the
     * position into the adapter's current list.
     */
    public interface OnItemControlListener {
        /**
         * Sent by both switchCb and switchBtn, with no state value. The receiver works out the
         * toggle from the model at that position.
         */
        void onLightSocketHandler(int position);

        /**
         * Curtain buttons send state 1 (open), 2 (pause) or 3 (close), each with percent fixed at
         * 100. The seek bar sends state 4 with its progress value, 0 to the bar's maximum.
         */
        void onCurtainHandler(int position, int state, int percent);

        /**
         * key 1 comes from switchCb1 and also from switchCb2, key 2 from addCb and key 3 from
         * subtractCb. This adapter always passes "" as mode.
         */
        void onInfraredHandler(int position, int key, String mode);
    }

    @Override
    public int getItemCount() {
        return terminalModels.size();
    }

    public void setOnItemControlListener(OnItemControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public void setOnItemListener(OnItemListener onItemListener){
        this.onItemListener = onItemListener;
    }


    /**
     * Swaps the list reference and rebinds every visible row. Handlers attached earlier will read
     * the new list at click time.
     */
    public void setTerminalModels(List<TerminalModel> terminalModels){
        this.terminalModels = terminalModels;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. Attaching it here as
        // well would add it twice.
        View view = LayoutInflater.from(mContext).inflate(R.layout.home_device_item_rel, parent, false);
        // Set once per created view, not per bind. The position comes from the itemView tag, which
        // onBindViewHolder overwrites on every bind, so a recycled view reports its current row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemListener!=null){
                    int position = (int) v.getTag();
                    onItemListener.onItemClick(position);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(onItemListener!=null){
                    int position = (int) v.getTag();
                    onItemListener.onLongClick(position);
                }
                // Returning true consumes the long press, so a long press does not also fire the
                // plain click handler above.
                return true;
            }
        });

        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Must run before any click can happen. The row listeners from onCreateViewHolder unbox
        // this tag as the position.
        holder.itemView.setTag(position);
        viewHolders.add(holder);

        ImageView signIv = (ImageView) holder.getChildView(R.id.sign_iv);
        ImageView deviceIv = (ImageView) holder.getChildView(R.id.device_iv);
        TextView nameTv = (TextView) holder.getChildView(R.id.name_tv);
        TextView stateTv = (TextView) holder.getChildView(R.id.state_tv);
        CheckBox switchCb = (AppCompatCheckBox) holder.getChildView(R.id.switch_cb);
        Button switchBtn = (Button) holder.getChildView(R.id.switch_btn);

        CheckBox addCb = (AppCompatCheckBox) holder.getChildView(R.id.add_cb);
        CheckBox switchCb1 = (AppCompatCheckBox) holder.getChildView(R.id.switch_cb1);
        CheckBox subtractCb = (AppCompatCheckBox) holder.getChildView(R.id.subtract_cb);
        CheckBox switchCb2 = (AppCompatCheckBox) holder.getChildView(R.id.switch_cb2);

        SeekBar percentSb  = (AppCompatSeekBar)holder.getChildView(R.id.percent_sb);
        CheckBox closeCb = (AppCompatCheckBox)holder.getChildView(R.id.close_cb);
        CheckBox pauseCb = (AppCompatCheckBox)holder.getChildView(R.id.pause_cb);
        CheckBox openCb = (AppCompatCheckBox)holder.getChildView(R.id.open_cb);

        try{
            final TerminalModel terminalModel = terminalModels.get(position);
            // TextUtils.isEmpty covers both null and "". This guarantees LinkageTid is non-null
            // whenever the star/link check below runs.
            if(TextUtils.isEmpty(terminalModel.LinkageTid)){
                signIv.setVisibility(View.INVISIBLE);
            }else {
                signIv.setVisibility(View.VISIBLE);
            }
            if(signIv.getVisibility()== View.VISIBLE){
                // The star shows when the device links to itself. With NodeQrode "A1" and No 3,
                // LinkageTid "A1:3" gets the star; any other non-empty value gets the link icon.
                if(terminalModel.LinkageTid.equals(terminalModel.NodeQrode + ":" + terminalModel.No)){
                    signIv.setImageResource(R.mipmap.list_icon_star);
                }else {
                    signIv.setImageResource(R.mipmap.list_icon_lianjie);
                }
            }
            nameTv.setText(terminalModel.TerminalName);

            LogUtil.d(terminalModel.toString());

            // Branch order matters for Sid 35. DeviceType other than 0 lands here. DeviceType 0
            // with VoiceType 1 goes to the curtain branch, and DeviceType 0 with any other
            // VoiceType falls to the switch default. In every branch, all ten control views get an
            // explicit visibility, because a recycled holder otherwise keeps whatever the previous
            // row showed.
            if (terminalModel.Sid==15 || (terminalModel.Sid==35 && terminalModel.DeviceType!=0)) {//红外开关
                // DeviceType 10 shows the three infrared buttons. Their checked state mirrors the
                // on/off of the ArcCodeModel, not TerminalModel.State.
                if(terminalModel.DeviceType == 10){
                    addCb.setVisibility(View.VISIBLE);
                    switchCb1.setVisibility(View.VISIBLE);
                    subtractCb.setVisibility(View.VISIBLE);
                    switchCb.setVisibility(View.GONE);
                    switchBtn.setVisibility(View.GONE);
                    switchCb2.setVisibility(View.GONE);
                    percentSb.setVisibility(View.GONE);
                    closeCb.setVisibility(View.GONE);
                    pauseCb.setVisibility(View.GONE);
                    openCb.setVisibility(View.GONE);

                    try{
                        // A missing map entry gives null, and the OnOff read then throws into the
                        // catch below. Because the visibility changes above ran first, the buttons
                        // still show.
                        ArcCodeModel arcCodeModel = MainApplication.getInstance().arcCodeModelMap.get(terminalModel.Id);
                        LogUtil.i("HomeDeviceAdapter/onBindViewHolder-->"+arcCodeModel);
                        // "00" is treated as off. Every other OnOff value, including empty, takes
                        // the on path, which also parses Mode.
                        if(arcCodeModel.OnOff.equals("00")){
                            try{
                                // OnPicture is a string index into the icon array. A non-numeric
                                // or out-of-range value falls back to entry 0.
                                deviceIv.setImageResource(AppConfig.infraredIcons1[Integer.valueOf(terminalModel.OnPicture)]);
                            }catch (Exception e){
                                deviceIv.setImageResource(AppConfig.infraredIcons1[0]);
                            }
                            stateTv.setText("关闭");
                            stateTv.setTextColor(ContextCompat.getColor(mContext,android.R.color.darker_gray));
                            switchCb1.setChecked(false);
                            addCb.setChecked(false);
                            subtractCb.setChecked(false);
                        }else {
                            try{
                                deviceIv.setImageResource(AppConfig.infraredIcons[Integer.valueOf(terminalModel.OnPicture)]);
                            }catch (Exception e){
                                deviceIv.setImageResource(AppConfig.infraredIcons[0]);
                            }
                            // With Mode "5" and Temper "26" this shows "制热 26℃". A bad Mode throws
                            // here, so setVisibility below is skipped for that bind.
                            stateTv.setText(modeStr[Integer.valueOf(arcCodeModel.Mode)-1] +" "+arcCodeModel.Temper + "℃");
                            stateTv.setTextColor(ContextCompat.getColor(mContext,R.color.c17BE9A));
                            switchCb1.setChecked(true);
                            addCb.setChecked(true);
                            subtractCb.setChecked(true);
                        }
                        stateTv.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        LogUtil.i("HomeDeviceAdapter/Exception-->"+e.getMessage());
                        e.printStackTrace();
                    }
                }else if(terminalModel.DeviceType == 11){
                    stateTv.setVisibility(View.GONE);
                    switchCb2.setVisibility(View.GONE);
                    switchCb.setVisibility(View.GONE);
                    switchBtn.setVisibility(View.GONE);
                    addCb.setVisibility(View.GONE);
                    switchCb1.setVisibility(View.GONE);
                    subtractCb.setVisibility(View.GONE);
                    percentSb.setVisibility(View.GONE);
                    closeCb.setVisibility(View.GONE);
                    pauseCb.setVisibility(View.GONE);
                    openCb.setVisibility(View.GONE);
                    try{
                        deviceIv.setImageResource(AppConfig.infraredIcons1[Integer.valueOf(terminalModel.OnPicture)]);
                    }catch (Exception e){
                        deviceIv.setImageResource(AppConfig.infraredIcons[0]);
                    }
                }else {
                    stateTv.setVisibility(View.VISIBLE);
                    switchCb2.setVisibility(View.VISIBLE);
                    switchCb.setVisibility(View.GONE);
                    switchBtn.setVisibility(View.GONE);
                    addCb.setVisibility(View.GONE);
                    switchCb1.setVisibility(View.GONE);
                    subtractCb.setVisibility(View.GONE);
                    percentSb.setVisibility(View.GONE);
                    closeCb.setVisibility(View.GONE);
                    pauseCb.setVisibility(View.GONE);
                    openCb.setVisibility(View.GONE);
                    try{
                        // The on icon comes from infraredIcons via OnPicture and the off icon from
                        // infraredIcons1 via OffPicture. A parse or range failure picks entry 0 of
                        // whichever array applied.
                        deviceIv.setImageResource(terminalModel.State==2?AppConfig.infraredIcons[Integer.valueOf(terminalModel.OnPicture)]:AppConfig.infraredIcons1[Integer.valueOf(terminalModel.OffPicture)]);
                    }catch (Exception e){
                        deviceIv.setImageResource(terminalModel.State==2?AppConfig.infraredIcons[0]:AppConfig.infraredIcons1[0]);
                    }
                    stateTv.setText(terminalModel.State==2?"打开":"关闭");
                    stateTv.setTextColor(ContextCompat.getColor(mContext,terminalModel.State==2? R.color.c17BE9A:android.R.color.darker_gray));
                    switchCb2.setChecked(terminalModel.State==2);
                }
            } else if (terminalModel.Sid==16 || terminalModel.Sid==32 || terminalModel.Sid==33 || (terminalModel.Sid==35 && terminalModel.DeviceType==0 && terminalModel.VoiceType==1) || terminalModel.Sid==36) {//窗帘控制器
                stateTv.setVisibility(View.VISIBLE);
                switchCb.setVisibility(View.GONE);
                switchBtn.setVisibility(View.GONE);
                addCb.setVisibility(View.GONE);
                switchCb1.setVisibility(View.GONE);
                subtractCb.setVisibility(View.GONE);
                switchCb2.setVisibility(View.GONE);

                // Sid 36 is controlled by percentage through the seek bar
                if(terminalModel.Sid==36){
                    percentSb.setVisibility(View.VISIBLE);
                    closeCb.setVisibility(View.GONE);
                    pauseCb.setVisibility(View.GONE);
                    openCb.setVisibility(View.GONE);
                }else{
                    percentSb.setVisibility(View.GONE);
                    closeCb.setVisibility(View.VISIBLE);
                    pauseCb.setVisibility(View.VISIBLE);
                    openCb.setVisibility(View.VISIBLE);
                }


                LogUtil.i("HomeDeviceAdapter/onBindViewHolder2-->"+ terminalModel.State+"/"+terminalModel.Percent);
                // The image and text treat State 0, 3, 12 and 22 as closed; every other State,
                // including 1 and 2, counts as open.
                if(terminalModel.State == 0 || terminalModel.State == 3 || terminalModel.State == 12 || terminalModel.State == 22){
                    deviceIv.setImageResource(AppConfig.deviceIcons1[Integer.valueOf(terminalModel.OffPicture)]);
                    stateTv.setText("关闭");
                    stateTv.setTextColor(ContextCompat.getColor(mContext, android.R.color.darker_gray));
                }else {
                    deviceIv.setImageResource(AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)]);
                    stateTv.setText("打开");
                    stateTv.setTextColor(ContextCompat.getColor(mContext, R.color.c17BE9A));
                }

                // For Sid 36 this overrides the State-based result above with Percent. Percent 40
                // gives "打开(40%)" in green, and Percent 0 gives "关闭" in gray whatever State says.
                if(terminalModel.Sid==36){
                    deviceIv.setImageResource(terminalModel.Percent > 0?AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)]:AppConfig.deviceIcons1[Integer.valueOf(terminalModel.OffPicture)]);
                    stateTv.setText(terminalModel.Percent>0?"打开("+terminalModel.Percent+"%)":"关闭");
                    stateTv.setTextColor(ContextCompat.getColor(mContext, terminalModel.Percent>0?R.color.c17BE9A:android.R.color.darker_gray));

                }


                // At most one of open, pause and close is checked. State 0, or any unlisted code,
                // clears all three.
                if(terminalModel.State == 1 || terminalModel.State == 4 || terminalModel.State == 11 || terminalModel.State == 21){
                    openCb.setChecked(true);
                    pauseCb.setChecked(false);
                    closeCb.setChecked(false);
                }else if(terminalModel.State == 2 || terminalModel.State == 10 || terminalModel.State == 20){
                    openCb.setChecked(false);
                    pauseCb.setChecked(true);
                    closeCb.setChecked(false);
                }else if(terminalModel.State == 3 || terminalModel.State == 12 || terminalModel.State == 22){
                    openCb.setChecked(false);
                    pauseCb.setChecked(false);
                    closeCb.setChecked(true);
                }else {
                    openCb.setChecked(false);
                    pauseCb.setChecked(false);
                    closeCb.setChecked(false);
                }

                if(terminalModel.Sid==36){
                    // State 3 forces the bar to 0 regardless of Percent. setProgress here does not
                    // send a command, because the listener acts only when touch tracking stops.
                    percentSb.setProgress(terminalModel.State==3?0:terminalModel.Percent);
                }
            } else {
                // Reached by every Sid not matched above. Sid 35 arrives here only with DeviceType
                // 0 and a VoiceType other than 1.
                switch (terminalModel.Sid) {
                    case 17:
                    case 18:
                        switchBtn.setVisibility(View.VISIBLE);
                        switchCb.setVisibility(View.GONE);
                        addCb.setVisibility(View.GONE);
                        switchCb1.setVisibility(View.GONE);
                        subtractCb.setVisibility(View.GONE);
                        switchCb2.setVisibility(View.GONE);
                        percentSb.setVisibility(View.GONE);
                        closeCb.setVisibility(View.GONE);
                        pauseCb.setVisibility(View.GONE);
                        openCb.setVisibility(View.GONE);

                        // Sid 17 and 18 show only switchBtn and the on icon. State is not
                        // consulted, so the icon never switches to the off picture.
                        deviceIv.setImageResource(AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)]);
                        stateTv.setVisibility(View.GONE);
                        break;
                    case 12:
                    // These Sids only set the icon and clear the text. They hide every control on
                    // this view.
                    case 19:
                    case 20:
                    case 21:
                        switchBtn.setVisibility(View.GONE);
                        switchCb.setVisibility(View.GONE);
                        addCb.setVisibility(View.GONE);
                        switchCb1.setVisibility(View.GONE);
                        subtractCb.setVisibility(View.GONE);
                        switchCb2.setVisibility(View.GONE);
                        percentSb.setVisibility(View.GONE);
                        closeCb.setVisibility(View.GONE);
                        pauseCb.setVisibility(View.GONE);
                        openCb.setVisibility(View.GONE);
                        deviceIv.setImageResource(AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)]);
                        stateTv.setText("");
                        break;

                    // Default rows treat State 2 as on. A Sid 7 row with State 2 and Percent 60
                    // reads "亮度 60%", while other Sids read "打开". Any other State gives "关闭" and
                    // the off icon.
                    default:
                        stateTv.setVisibility(View.VISIBLE);
                        switchCb.setVisibility(View.VISIBLE);
                        switchBtn.setVisibility(View.GONE);
                        addCb.setVisibility(View.GONE);
                        switchCb1.setVisibility(View.GONE);
                        subtractCb.setVisibility(View.GONE);
                        switchCb2.setVisibility(View.GONE);
                        percentSb.setVisibility(View.GONE);
                        closeCb.setVisibility(View.GONE);
                        pauseCb.setVisibility(View.GONE);
                        openCb.setVisibility(View.GONE);
                        deviceIv.setImageResource(terminalModel.State==2?AppConfig.deviceIcons[Integer.valueOf(terminalModel.OnPicture)]:AppConfig.deviceIcons1[Integer.valueOf(terminalModel.OffPicture)]);
                        if(terminalModel.Sid== 7){
                            stateTv.setText(terminalModel.State==2?"亮度 "+terminalModel.Percent + "%":"关闭");
                        }else {
                            stateTv.setText(terminalModel.State==2?"打开":"关闭");
                        }

                        stateTv.setTextColor(ContextCompat.getColor(mContext, terminalModel.State==2?R.color.c17BE9A:android.R.color.darker_gray));
                        switchCb.setChecked(terminalModel.State==2);
                        break;

                }

            }
        }catch (Exception e){
            LogUtil.i("HomeDeviceAdapter/Exception-->"+e.getMessage());
            e.printStackTrace();
        }



        // A new listener replaces the old one on every bind, so a recycled view sends the position
        // it was last bound to. The name logged is read from the list at click time.
        switchCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("HomeDeviceAdapter/onClick-->"+terminalModels.get(position).TerminalName);
                if (controlListener != null) {
                    controlListener.onLightSocketHandler(position);
                }
            }
        });
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("HomeDeviceAdapter/onClick-->"+terminalModels.get(position).TerminalName);
                if (controlListener != null) {
                    controlListener.onLightSocketHandler(position);
                }
            }
        });
        // A click sends only the fixed code for the button. The checkbox's own checked flip is
        // local and is redrawn from the model on the next bind.
        openCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("HomeDeviceAdapter/onClick-->"+terminalModels.get(position).TerminalName);
                if (controlListener != null) {
                    controlListener.onCurtainHandler(position,1, 100);
                }
            }
        });
        pauseCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("HomeDeviceAdapter/onClick-->"+terminalModels.get(position).TerminalName);
                if (controlListener != null) {
                    controlListener.onCurtainHandler(position,2, 100);
                }
            }
        });
        closeCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("HomeDeviceAdapter/onClick-->"+terminalModels.get(position).TerminalName);
                if (controlListener != null) {
                    controlListener.onCurtainHandler(position,3, 100);
                }
            }
        });
        // Only onStopTrackingTouch sends a command. A drag therefore issues a single state-4
        // command at release, carrying the final progress.
        percentSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (controlListener != null) {
                    controlListener.onCurtainHandler(position,4, seekBar.getProgress());
                }
            }
        });


        // These three infrared buttons map to keys 2, 1 and 3. The same key 1 is also sent by
        // switchCb2 below.
        addCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("HomeDeviceAdapter/onClick-->"+terminalModels.get(position).TerminalName);
                if (controlListener != null) {
                    controlListener.onInfraredHandler(position,2, "");
                }
            }
        });
        switchCb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("HomeDeviceAdapter/onClick-->"+terminalModels.get(position).TerminalName);
                if (controlListener != null) {
                    controlListener.onInfraredHandler(position,1, "");
                }
            }
        });
        subtractCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("HomeDeviceAdapter/onClick-->"+terminalModels.get(position).TerminalName);
                if (controlListener != null) {
                    controlListener.onInfraredHandler(position,3, "");
                }
            }
        });

        // This is the toggle for non-10, non-11 infrared rows. It reuses key 1, the same key as
        // switchCb1 in the DeviceType 10 layout.
        switchCb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("HomeDeviceAdapter/onClick-->"+terminalModels.get(position).TerminalName);
                if (controlListener != null) {
                    controlListener.onInfraredHandler(position,1, "");
                }
            }
        });

    }
}
