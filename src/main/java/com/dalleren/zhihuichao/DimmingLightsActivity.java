/*
 * Drives a single dimmable colour lamp, taken from the "args2" intent extra, and mirrors its
 * on/off state from push messages. The colour picker, the brightness and saturation seek bars and
 * the switch checkbox all report to appLampControl when a gesture ends or a click lands. Colour
 * and saturation handlers first rebuild the shared red/green/blue/rgb fields from originalColor.
 * appLampControl either posts a form to the server or broadcasts JSON to a socket action. EventBus
 * is registered at the end of onCreate and unregistered in onDestroy, and code-62 push events
 * update the checkbox and the halo bitmap.
 */
package com.dalleren.zhihuichao;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalleren.zhihuichao.adapter.IconAdapter;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.PushEvent;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.ControlData;
import com.dalleren.zhihuichao.model.SceceBeen;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.util.BitmapUtil;
import com.dalleren.zhihuichao.util.ColorUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.widget.CommonItemDecoration;
import com.dalleren.zhihuichao.widget.HorizontalColorPickerView;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DimmingLightsActivity extends BaseActivity implements View.OnClickListener{

    private ImageView lightIV, lampwickIV;
    private HorizontalColorPickerView colorPickerView;
    private TerminalModel terminalModel;
    private LinearLayout rgbLin, brightnessLin, saturationLin, modeLin;
    private CheckBox switchCB;
    /**
     * Halo bitmap shown in lightIV; it is replaced on each push event and recycled in onDestroy.
     */
    private Bitmap bitmap;
    /**
     * Halo radius handed to BitmapUtil.addHaloToImage; onCreate also uses it, scaled by screen
     * density, as the lamp image's top margin.
     */
    private final int radius = 24;
    /**
     * Channels of originalColor scaled by saturation percent; the push handler reuses them to tint
     * the halo when the lamp reports on.
     */
    private int red, green, blue;
    /**
     * Unscaled base colour, set from the terminal's Rgb string in onCreate or from the picker when
     * a drag ends; saturation is always applied to this, never to the already-scaled channels.
     */
    private int originalColor = 0x00FFFFFF;
    /**
     * Last brightness seek bar progress, sent as the Percent value; 100 until the user moves the
     * bar.
     */
    private int brightness = 100;
    /**
     * Percentage used to scale each colour channel; 100 keeps the base colour unchanged.
     */
    private int saturation = 100;
    /**
     * Hex text from ColorUtil.int2Hex of the scaled colour; every sender drops its first character
     * before sending. It stays null when no terminal was passed, which is why the senders check
     * terminalModel first.
     */
    private String rgb;

    /**
     * Receives the OkHttp reply to the online control post (what == 0, msg.obj a String) and only
     * logs it.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == 0){
                LogUtil.i("DimmingLightsActivity/handleMessage1-->"+(String)msg.obj);

            }
        }
    };

    /**
     * Sends one lamp command with CmdType "62", the same code the push handler listens for. The
     * argument named on travels as Sn, status as Cmd and strength as Percent. Which path is used
     * depends on the application-wide onlineControl flag read at call time.
     */
    private void appLampControl(String qrode,String nodeQrode,String on,String status,String strength,String rgb,String terminalId){
        LogUtil.i("DimmingLightsActivity/appLampControl-->"+on);
        LogUtil.i("DimmingLightsActivity/appLampControl-->"+status);
        LogUtil.i("DimmingLightsActivity/appLampControl-->"+strength);
        LogUtil.i("DimmingLightsActivity/appLampControl-->"+rgb);

        // Online: a form post to the smart-control URL, with the reply routed to mHandler as
        // message 0 and a fixed zero delay.
        if(MainApplication.getInstance().onlineControl) {
            FormBody formBody = new FormBody.Builder().add("QrCode", qrode).add("NodeQrCode", nodeQrode).add("Sn", on).add("TerminalId", terminalId).add("CmdType", "62").add("Cmd", status).add("Delayed", "00:00:00").add("Percent", strength).add("Rgb", rgb).build();
            OkHttpManager.getInstance().post(formBody, URLSet.url_smartcontrol_AppLampControl, mHandler, 0);
        }else{
            // Offline: the same fields packed into a ControlData with mode 3, serialised with the
            // application's Gson and broadcast to the socket send action as the "data" extra.
            ControlData controlData = new ControlData();
            controlData.mode = 3;
            controlData.gateway = qrode;
            controlData.node = nodeQrode;
            controlData.cmdType = "62";
            controlData.cmd = status;
            controlData.sn = on;
            controlData.percent = strength;
            controlData.rgb = rgb;

            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.putExtra("data",MainApplication.getInstance().getGson().toJson(controlData));
            sendBroadcast(intent);
        }
    }

    /**
     * Builds an int from four bytes in little-endian order, so b[0] is the lowest byte:
     * {0x01,0,0,0} gives 1 and {0,0x01,0,0} gives 256. Each byte is masked with 0xff so a negative
     * byte such as -1 adds 0xFF, not 0xFFFFFFFF. Arrays shorter than four throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int byteToInt(byte[] b) {
        return (((b[3] & 0xff) << 24) | ((b[2] & 0xff) << 16) | ((b[1] & 0xff) << 8) | ((b[0] & 0xff) << 0));
    }

    /**
     * Shows a card-style dialog with a title and an empty input for the device name; tapping
     * outside or the cancel text closes it.
     */
    private void showEditNameDialog(){
        CardView editNameCv = (CardView) LayoutInflater.from(this).inflate(R.layout.common_editview_dialog_cv, null);
        TextView titleTv = (TextView)editNameCv.findViewById(R.id.title_tv);
        EditText contentEt = (EditText)editNameCv.findViewById(R.id.content_et);

        titleTv.setText("设备名称");
        contentEt.setHint("请输入设备名称");

        // builder.show() creates and displays the dialog in one step, so the returned instance is
        // the one the cancel listener must dismiss.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(editNameCv);
        final AlertDialog ad = builder.show();
        ad.setCancelable(true);

        editNameCv.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });

        editNameCv.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Confirmation dialog that cannot be dismissed by back or an outside tap, only by its two
     * buttons, and both of them just dismiss it.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this);
        alertdialogbuilder.setTitle("温馨提示");//设置提示框的标题
        alertdialogbuilder.setMessage("是否删除设备?"); // 这里设置提示框的显示信息
        alertdialogbuilder.setNegativeButton("确定", null);
        alertdialogbuilder.setPositiveButton("取消", null);
        final AlertDialog alertdialog1 = alertdialogbuilder.show(); // 显示dialog
        alertdialog1.setCancelable(false);

        // getButton is called after show() because AlertDialog creates its buttons only once
        // shown; before that these would be null.
        final Button btn1 = alertdialog1.getButton(DialogInterface.BUTTON_POSITIVE);
        final Button btn2 = alertdialog1.getButton(DialogInterface.BUTTON_NEGATIVE);

        btn1.setTextColor(ContextCompat.getColor(this,R.color.c17BE9A));
        btn1.setTextSize(16);
        btn2.setTextColor(ContextCompat.getColor(this,R.color.c17BE9A));
        btn2.setTextSize(16);

        // Setting listeners directly on the buttons replaces the builder's default handling, so
        // each listener must dismiss the dialog itself.
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertdialog1.dismiss();
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertdialog1.dismiss();
            }
        });
    }


    /**
     * Bottom action sheet, full screen width, with rename, area, delete and cancel entries; each
     * entry closes the sheet and the first three open a follow-up dialog.
     */
    private void showMoreDialog(){
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View optionLin = LayoutInflater.from(this).inflate(R.layout.dimming_lights_operate_dialog_lin, null);
        TextView editTv = (TextView)optionLin.findViewById(R.id.edit_tv);
        TextView areaTv = (TextView)optionLin.findViewById(R.id.area_tv);
        TextView deleteTv = (TextView)optionLin.findViewById(R.id.delete_tv);
        TextView cancelTv = (TextView)optionLin.findViewById(R.id.cancel_tv);

        editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNameDialog();
                dialog.dismiss();
            }
        });

        areaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Flag 5 makes showSelectIconDialog use its four-column grid, since only flag 1
                // selects the list layout.
                showSelectIconDialog(5);
            }
        });

        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
                dialog.dismiss();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(optionLin);
        // Gravity and width are applied to the window's attributes before show() so the sheet
        // opens docked to the bottom edge across the whole width.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(this);
        dialogWindow.setAttributes(lp);
        dialog.show();

    }

    /**
     * Bottom sheet, half the screen high, listing IconAdapter items for the given flag: flag 1
     * gives a vertical list with dividers, any other value a four-column grid. Choosing an item
     * only closes the sheet.
     */
    private void showSelectIconDialog(int flag){
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View recycleViewLin = LayoutInflater.from(this).inflate(R.layout.common_recyclerview_dialog, null);
        RecyclerView iconRv = (RecyclerView) recycleViewLin.findViewById(R.id.icon_rv);
        IconAdapter adapter = new IconAdapter(flag);
        iconRv.setAdapter(adapter);
        iconRv.setLayoutManager(flag == 1 ? new LinearLayoutManager(this) : new GridLayoutManager(this,4));
        if(flag == 1) {
            CommonItemDecoration decoration = new CommonItemDecoration(this,DividerItemDecoration.VERTICAL);
            decoration.setDrawable(ContextCompat.getDrawable(this,R.drawable.common_recycleview_divider_shape));
            iconRv.addItemDecoration(decoration);
        }

        iconRv.setItemAnimator(new DefaultItemAnimator());

        adapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {

                dialog.dismiss();
            }

            @Override
            public void onLongClick(int position) {

            }
        });

        dialog.setContentView(recycleViewLin);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(this);
        lp.height = ScreenUtil.getScreenHeight(this) / 2;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }


    /**
     * RecyclerView adapter for the timing sheet; every row is inflated from timing_item_rel.
     */
    class TimingAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        private List<SceceBeen> sceceBeenList;

        public TimingAdapter(List<SceceBeen> sceceBeenList){
            this.sceceBeenList = sceceBeenList;
        }

        /**
         * Replaces the backing list and redraws every row; the size argument is not read.
         */
        public void setDataList(List<SceceBeen> sceceBeenList,int size){
            this.sceceBeenList = sceceBeenList;
            this.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            // The position is stored as the row's tag so a click handler on the item view could
            // recover which row was hit.
            holder.itemView.setTag(position);
            TextView statusTv = holder.getChildView(R.id.status_tv);

        }



        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.timing_item_rel, parent, false);
            return new RecyclerViewHolder(mView);
        }


        @Override
        public int getItemCount() {

            return 9;
        }
    }

    /**
     * Half-height bottom sheet listing timings; its create button closes the sheet and opens
     * CreateTimingActivity with extra "args1" set to 2.
     */
    private void showSetTimingDialog(){
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View linearLayout = LayoutInflater.from(this).inflate(R.layout.set_timing_dialog_lin, null);
        RecyclerView timingRv = (RecyclerView) linearLayout.findViewById(R.id.timing_rv);
        TimingAdapter adapter = new TimingAdapter(new ArrayList<SceceBeen>());
        timingRv.setAdapter(adapter);
        timingRv.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration decoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this,R.drawable.common_recycleview_divider_shape3));
        timingRv.addItemDecoration(decoration);
        linearLayout.findViewById(R.id.create_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent mIntent = new Intent(DimmingLightsActivity.this,CreateTimingActivity.class);
                mIntent.putExtra("args1",2);
                startActivity(mIntent);
            }
        });

        dialog.setContentView(linearLayout);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(this);
        lp.height = ScreenUtil.getScreenHeight(this) / 2;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }


    /**
     * Shared handler for the header icons wired at the end of onCreate: back closes the screen,
     * more opens the action sheet.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_iv:
                finish();
                break;
            case R.id.more_iv:
                showMoreDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dimming_lights);
        changeStatusBarTextColor(false);
        ImageView backIv = (ImageView) findViewById(R.id.back_iv);
        ImageView moreIv = (ImageView) findViewById(R.id.more_iv);
        TextView nameTv = (TextView) findViewById(R.id.name_tv);

        // The terminal model comes only from the "args2" extra; without it terminalModel stays
        // null, and all control handlers then send nothing.
        if(getIntent().hasExtra("args2")) {
            terminalModel = (TerminalModel) getIntent().getSerializableExtra("args2");
            nameTv.setText(terminalModel.TerminalName);
        }

        lightIV = (ImageView) findViewById(R.id.light_iv1);
        ImageView lightImage = (ImageView) findViewById(R.id.light_iv);
        lampwickIV = (ImageView) findViewById(R.id.lampwick_iv);

        // The initial halo passes zeros in the same four int slots where the push handler passes
        // 255 and the current channels for the on state, so the screen starts with the off look.
        bitmap = BitmapUtil.addHaloToImage(this, R.mipmap.img_light_miaobian, 0, 0, 0,0,radius);
        lightIV.setImageBitmap(bitmap);

        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) lightImage.getLayoutParams();
        float density = getResources().getDisplayMetrics().density;
        // Pushes the lamp image down by the halo radius in dp, e.g. density 3.0 gives 24 × 3 = 72
        // px.
        layoutParams.topMargin = (int)(density * radius);
        lightImage.requestLayout();

        colorPickerView = (HorizontalColorPickerView) findViewById(R.id.color_picker_view);
        rgbLin = (LinearLayout) findViewById(R.id.rgb_container_lin);
        brightnessLin = (LinearLayout) findViewById(R.id.brightness_container_lin);
        saturationLin = (LinearLayout) findViewById(R.id.saturation_container_lin);
        switchCB = (CheckBox) findViewById(R.id.switch_cb);
        SeekBar brightnessSeekBar = (AppCompatSeekBar) findViewById(R.id.brightness_seekbar);
        SeekBar saturationSeekBar = (AppCompatSeekBar) findViewById(R.id.saturation_seekbar);

        LogUtil.i("DimmingLightsActivity/onCreate-->"+terminalModel);

        // An empty stored colour falls back to "00FF7D", so the next block always runs when a
        // terminal is present.
        if(terminalModel != null && TextUtils.isEmpty(terminalModel.Rgb)){
            terminalModel.Rgb = "00FF7D";
        }

        if(terminalModel != null && !TextUtils.isEmpty(terminalModel.Rgb)){
            originalColor = Color.parseColor("#"+terminalModel.Rgb);
            // Integer scaling by saturation percent: with "00FF7D" and saturation 100 this gives
            // 0, 255, 125; at 50 it would give 0, 127 (12750/100 truncated), 62.
            red = Color.red(originalColor) * saturation / 100;
            green = Color.green(originalColor) * saturation / 100;
            blue = Color.blue(originalColor) * saturation / 100;
            rgb = ColorUtil.int2Hex(Color.rgb(red,green,blue));
        }


        // Only the end of a drag sends a command; onColorChanged is empty, so moving the picker
        // sends nothing until the finger lifts.
        colorPickerView.setOnColorPickerChangeListener(new HorizontalColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(HorizontalColorPickerView picker, int color) {

            }

            @Override
            public void onStartTrackingTouch(HorizontalColorPickerView picker) {
                LogUtil.i("DimmingLightsActivity/onStartTrackingTouch-->");
            }

            @Override
            public void onStopTrackingTouch(HorizontalColorPickerView picker) {
                LogUtil.i("DimmingLightsActivity/onStopTrackingTouch-->");
                if(terminalModel != null){
                    // The picked colour becomes the new base, then the current saturation is
                    // reapplied before sending status "2" with the current brightness.
                    originalColor = picker.getColor();
                    red = Color.red(originalColor) * saturation / 100;
                    green = Color.green(originalColor) * saturation / 100;
                    blue = Color.blue(originalColor) * saturation / 100;
                    rgb = ColorUtil.int2Hex(Color.rgb(red,green,blue));
                    // Failures while building or sending, such as a null field in the terminal
                    // model, are printed and swallowed so the drag still completes.
                    try {
                        appLampControl(terminalModel.Qrode,terminalModel.NodeQrode,String.valueOf(terminalModel.No),"2",String.valueOf(brightness),rgb.substring(1,rgb.length()),terminalModel.Id);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }

            }
        });

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Brightness alone changes here; the previously computed rgb is resent unchanged
                // alongside it.
                brightness = seekBar.getProgress();
                if(terminalModel != null){
                    try {
                        appLampControl(terminalModel.Qrode,terminalModel.NodeQrode,String.valueOf(terminalModel.No),"2",String.valueOf(brightness),rgb.substring(1,rgb.length()),terminalModel.Id);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }
            }
        });

        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saturation is reapplied to the unscaled originalColor, so lowering and then
                // raising it restores the full colour instead of compounding the loss.
                saturation = seekBar.getProgress();
                red = Color.red(originalColor) * saturation / 100;
                green = Color.green(originalColor) * saturation / 100;
                blue = Color.blue(originalColor) * saturation / 100;
                rgb = ColorUtil.int2Hex(Color.rgb(red,green,blue));
                LogUtil.i("DimmingLightsActivity/onStopTrackingTouch-->"+rgb);
                LogUtil.i("DimmingLightsActivity/onStopTrackingTouch-->"+brightness);
                LogUtil.i("DimmingLightsActivity/onStopTrackingTouch-->"+saturation);
                LogUtil.i("DimmingLightsActivity/onStopTrackingTouch-->"+red);
                LogUtil.i("DimmingLightsActivity/onStopTrackingTouch-->"+green);
                LogUtil.i("DimmingLightsActivity/onStopTrackingTouch-->"+blue);
                if(terminalModel != null){
                    try {
                        appLampControl(terminalModel.Qrode,terminalModel.NodeQrode,String.valueOf(terminalModel.No),"2",String.valueOf(brightness),rgb.substring(1,rgb.length()),terminalModel.Id);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }
            }
        });

        switchCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(terminalModel != null){
                    try {
                        // The checkbox state after the click chooses the command: checked sends
                        // Cmd "2" with the current brightness, unchecked sends Cmd "1" with
                        // Percent "0".
                        appLampControl(terminalModel.Qrode,terminalModel.NodeQrode,String.valueOf(terminalModel.No),switchCB.isChecked()? "2":"1",switchCB.isChecked() ? String.valueOf(brightness):"0",rgb.substring(1,rgb.length()),terminalModel.Id);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }
            }
        });


        backIv.setOnClickListener(this);
        moreIv.setOnClickListener(this);
        // Registration must stay paired with the unregister call in onDestroy, or EventBus keeps
        // this activity alive and keeps delivering events to it.
        EventBus.getDefault().register(this);
    }


    private void initVisualizer(){

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The halo bitmap is recycled explicitly and the field cleared so the check cannot recycle
        // it twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        EventBus.getDefault().unregister(this);
        System.gc();
    }

    /**
     * Handles lamp state pushes with code 62, the CmdType the senders use; other codes are
     * ignored. State "1" shows the lamp as off; any other state shows it as on, tinted with the
     * red/green/blue last computed on this screen rather than a colour from the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) //在ui线程执行
    public void onEventMainThread(PushEvent pushEvent) {

        switch (pushEvent.getCode()){
            case 62:
                com.dalleren.zhihuichao.comet.message.Message.Content message = pushEvent.getContent();

                if(message != null){
                    // setChecked here does not fire the checkbox's click listener, so mirroring
                    // the pushed state sends no new command back to the lamp.
                    if(message.state.equals("1")){
                        switchCB.setChecked(false);
                        bitmap = BitmapUtil.addHaloToImage(DimmingLightsActivity.this, R.mipmap.img_light_miaobian, 0,  0, 0, 0 ,radius);
                        lightIV.setImageBitmap(bitmap);

                    }else{
                        switchCB.setChecked(true);
                        bitmap = BitmapUtil.addHaloToImage(DimmingLightsActivity.this, R.mipmap.img_light_miaobian, 255,  red, green, blue ,radius);
                        lightIV.setImageBitmap(bitmap);
                    }
                }

                break;
        }
    }

    /**
     * Only defers to the base class; no state is saved or released when the screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

}
