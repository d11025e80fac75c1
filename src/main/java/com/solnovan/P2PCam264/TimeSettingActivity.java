/*
 * Shows and changes a camera's time zone, daylight-saving flag and time-server choice. onCreate
 * finds the camera in MyCameraActivity.CameraList by UUID and UID and registers as its listener.
 * When getTimeZone(0) succeeds it loads the zone table from the Hesdo.csv asset through
 * initTimeZone and sends three IO control requests. Replies reach receiveIOCtrlData, are wrapped
 * in a Message and handled by handler, which maps each reply onto an index into the zone arrays
 * and updates the labels. Picking a zone or tapping the checkbox calls quit(true), which sends the
 * choice and keeps the screen open; back calls quit(false), which unregisters and finishes.
 */
package com.solnovan.P2PCam264;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.camera.MyCameraActivity;
import com.dalleren.zhihuichao.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class TimeSettingActivity extends BaseActivity implements IRegisterIOTCListener {

    private MyCamera mCamera;
    private CheckBox summerCB;
    private TextView timezoneTV;

    private AlertDialog alertDialog;

    /**
     * Index into timeZoneList and timezones of the selected zone; -1 means no row has matched yet,
     * and quit(true) sends nothing while it stays -1.
     */
    private int timezone=-1;
    /**
     * Selected row of the times array; handler case 1118 maps the device reply onto it, and
     * showTimeSetDialog sets it from the user's pick.
     */
    private int time=0;
    /**
     * Signed offset that getTimeZonetDate parses from a zone entry; it is shared by that parser,
     * quit and handler case 1138.
     */
    private int mtotalMinute=0;
    private String[] times;
    private String[] timezones;
    /**
     * Bytes of the first line of the last zone entry parsed by getTimeZonetDate; quit sends them
     * to the camera.
     */
    private byte[] szTimeZoneString=null;
    /**
     * 1 when daylight saving is on, otherwise 0; it is set from the checkbox or from the 1138
     * reply.
     */
    private int dst_on;


    private TextView timeTV;

    /**
     * The three arrays run in parallel and are sized by getTimeZoneCSV; timeZoneList and
     * timeZoneNameList both hold the first CSV column.
     */
    private String timeZoneList[] = null;// 时区列表
    private String timeZoneNameList[] = null;// 英文名列表
    private String timeZoneLocalNameList[] = null;//当地时区名列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_setting);
        changeStatusBarTextColor(false);

        // Extras must carry dev_uuid and dev_uid; both are compared case-insensitively below, and
        // if no camera matches, mCamera stays null and no request is sent.
        Bundle bundle= this.getIntent().getExtras();
        String uuid=bundle.getString("dev_uuid");
        String uid=bundle.getString("dev_uid");
        times=getResources().getStringArray(R.array.time_server);


        for (MyCamera mCamera : MyCameraActivity.CameraList) {
            if (uuid.equalsIgnoreCase(mCamera.getUUID()) && uid.equalsIgnoreCase(mCamera.getUID())) {
                this.mCamera=mCamera;
                this.mCamera.registerIOTCListener(this);
                break;
            }
        }


        ((ImageView)findViewById(R.id.back_iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit(false);
            }
        });

        summerCB=(CheckBox)findViewById(R.id.summer_cb);
        RelativeLayout timeZoneRel=(RelativeLayout)findViewById(R.id.timezone_container_rel);
        RelativeLayout timeRel=(RelativeLayout)findViewById(R.id.time_container_rel);
        timezoneTV=(TextView)findViewById(R.id.timezone_tv);
        timeTV=(TextView)findViewById(R.id.time_server_tv);


        //时区点击监听
        timeZoneRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimezoneSetDialog();
            }
        });

        timeRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeSetDialog();
            }
        });


        // The zone table is loaded only when getTimeZone(0) returns true; otherwise timeZoneList
        // and timezones stay null.
        if (mCamera != null)
        {
            if(mCamera.getTimeZone(0)){
                initTimeZone();
                // Replies to these requests come back through receiveIOCtrlData and are sorted by
                // message type in handler.
                mCamera.sendIOCtrl(0, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
                mCamera.sendIOCtrl(0, 1137, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
                mCamera.sendIOCtrl(0, 1117, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through quit(false), which unregisters the listener and finishes before the
        // default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit(false);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // The listener is unregistered here too for exits that skip quit(false), and pending
        // messages are dropped so that no queued reply updates views after destroy.
        if (mCamera != null)
            mCamera.unregisterIOTCListener(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * 读取CSV文档获取数据在timeZoneList,timeZoneNameList,timeZoneLocalNameList数组
     *
     * @param name
     *            CSV文档名
     * @param index
     *            数据存放的开始位置
     */
    private void getCSVdata(String name, int index) {

        InputStream inputStream;
        BufferedReader reader;

        try {
            inputStream = getResources().getAssets().open(name);
            reader = new BufferedReader(new InputStreamReader(inputStream));


            String row;
            try {
                // Each row is split on commas, and rows whose third column is "--" are skipped,
                // the same rule getConut counts by. For example, rows "a,b,c" and "d,e,--" written
                // from index 0 fill slot 0 only.
                while ((row = reader.readLine()) != null) {

                    String[] rows = row.split(",");
                    if (rows[2].equals("--")) {
                        // 跳过第三列为"--"的行
                        continue;
                    } else {
                        // Column 0 goes into both name arrays, and column 1 becomes the local
                        // name.
                        timeZoneList[index] = rows[0];
                        timeZoneNameList[index] = rows[0];
                        timeZoneLocalNameList[index] = rows[1];
                        index++;
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                    reader.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计CSV文档中第三列不为"--"的行数
     *
     * @param name
     *            CSV文档名
     * @param index
     *            计数的起始值
     * @return 起始值加上文档中有效数据的个数
     */
    private int getConut(String name, int index) {

        InputStream inputStream;
        BufferedReader reader;

        try {
            inputStream = getResources().getAssets().open(name);
            reader = new BufferedReader(new InputStreamReader(inputStream));


            String row;
            try {
                // Counts the rows getCSVdata keeps, starting from index, so the result is index
                // plus the kept-row count; if the asset fails to open, index comes back unchanged.
                while ((row = reader.readLine()) != null) {
                    String[] rows = row.split(",");
                    if (rows[2].equals("--")) {
                        continue;
                    } else
                    {
                        index++;
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * 定义需要读取的CSV文档，利用getCSVdata(String, int)提取数据
     */
    private void getTimeZoneCSV() {

        String[] contains = { "Hesdo.csv" };
        // counts[i] is the running total after the first i files, so it is also the slot where
        // file i starts writing. With the one file listed, counts[1] is the table size; the six
        // slots allow at most five files.
        int[] counts = { 0, 0, 0, 0, 0, 0 };

        for (int i = 1; i <= contains.length; i++) {
            counts[i] = getConut(contains[i - 1], counts[i - 1]);
        }
        // All three arrays are sized to the grand total before any file is read into them.
        timeZoneList = new String[counts[contains.length]];
        timeZoneNameList = new String[counts[contains.length]];
        timeZoneLocalNameList = new String[counts[contains.length]];
        for (int i = 0; i < contains.length; i++)
        {
            getCSVdata(contains[i], counts[i]);
        }

    }

    private void getTimeZonetDate(String name)
    {

        // Only the text before the first newline is used, both as the bytes sent to the camera and
        // for the offset.
        String[] all = name.split("\\n");// 用换行符分两行
        // 时区名第一行，所以getBytes 得到字节
        szTimeZoneString= all[0].getBytes();
        // A three-character prefix is dropped, then the digits after + or - are read. For example,
        // "GMT+8" gives "+8" and an offset of 8, "GMT-5" gives -5, and plain "GMT" gives 0; text
        // after the sign that is not an integer throws NumberFormatException.
        String s = all[0].substring(3);// 去掉前三个字符
        if (s.indexOf("+") != -1)
        {// 当是+来表示时区的时候
            mtotalMinute = Integer.parseInt(s.substring(s.indexOf("+") + 1));

        }
        else if (s.indexOf("-") != -1)
        {
            // 当是-来表示时区的时候
            mtotalMinute = -Integer.parseInt(s.substring(s.indexOf("-") + 1));
        }
        else
        {
            // 当两者都没有的时候，如GMT,UTC
            mtotalMinute = 0;
        }

    }


    /**
     * 设置时区信息
     */
    private void initTimeZone()
    {
        // This listener is attached only when the zone table loads; each tap records the flag and
        // resends the zone through quit(true).
        summerCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dst_on=summerCB.isChecked()?1:0;
                quit(true);
            }
        });

        getTimeZoneCSV();

        // The device's stored zone string is checked against every name, and the last name found
        // inside it wins, so with overlapping names the later table row is chosen.
        for (int i = 0; i < timeZoneNameList.length; i++)
        {
            try {
                String zoneNmae=new String(mCamera.getTimeZoneString(), 0,
                        mCamera.getTimeZoneString().length,"utf-8");
                if (zoneNmae.indexOf(timeZoneNameList[i]) != -1)
                {
                    timezone = i;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        timezones = new String[timeZoneList.length];
        for (int j = 0; j < timeZoneList.length; j++) {
            // Builds the dialog labels: an entry X with local name Y becomes "(X:00)Y".
            timezones[j] = "("+ timeZoneList[j] + ":00)" + timeZoneLocalNameList[j];
        }
    }

    private  void quit(boolean isSaved){
        // Sends only when saving is asked for, a camera is known and a zone is selected.
        if (isSaved && mCamera!=null && timezone!=-1)
        {
            // Parses the selected entry so that mtotalMinute and szTimeZoneString hold its values
            // before both requests are built.
            getTimeZonetDate(timeZoneList[timezone]);
            mCamera.sendIOCtrl(
                    0,
                    944,
                    AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(268,
                            mCamera.getIsSupportTimeZone(), mtotalMinute,
                            szTimeZoneString)

            );
            // The current time is shifted by mtotalMinute times 3,600,000 ms and sent in seconds;
            // with an offset of 8, that adds 28,800,000 ms, or 28,800 s.
            long time = System.currentTimeMillis();
            time += mtotalMinute * 60 * 60 * 1000;
            mCamera.sendIOCtrl(
                    0,
                    1139,
                    AVIOCTRLDEFs.SMsgAVIoctrlTimeZoneExt.parseContent(276,
                            mCamera.getIsSupportTimeZone(), mtotalMinute,
                            szTimeZoneString, time / 1000, dst_on)

            );
            try {
                LogUtil.i("TimeSettingActivity/quit-->"+new String(szTimeZoneString, 0,
                        szTimeZoneString.length,"utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LogUtil.i("TimeSettingActivity/quit-->"+timezone);
        }

        // Saving keeps the screen open; only the unsaved path unregisters and finishes.
        if(!isSaved){
            if (mCamera!=null)
                mCamera.unregisterIOTCListener(TimeSettingActivity.this);
            finish();
        }

    }

    private void showTimeSetDialog()
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this,R.style.MyDialogStyle);
        // Preselects row time. Row 0 sends arguments 0, 0, 1, and any row n above 0 sends 0, 1,
        // n-1, so the second row sends 0.
        builder.setSingleChoiceItems(times, time, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                alertDialog.dismiss();
                LogUtil.i("TimeSettingActivity/onClick-->"+which);
                time=which;
                // time is updated before the null check, so the selection is kept even when there
                // is no camera.
                if (mCamera == null) return;
                if(which==0){
                    mCamera.sendIOCtrl(
                            0,
                            1119,
                            AVIOCTRLDEFs.SMsgAVIoctrlSetNTPCfgReq.parseContent(0, 0, 1));
                }
                else{
                    mCamera.sendIOCtrl(
                            0,
                            1119,
                            AVIOCTRLDEFs.SMsgAVIoctrlSetNTPCfgReq.parseContent(0, 1, which-1));
                }

            }
        });
        alertDialog = builder.create();
        alertDialog.show();
        Window dialogWindow = alertDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;//设置弹出的位置
        // Centres the dialog and gives it a fixed height of 500 pixels.
        lp.height = 500;//修改参数后可以自己调试弹出框上下的位置

        dialogWindow.setAttributes(lp); //更改弹出框的位置
        dialogWindow.setWindowAnimations(R.style.dialog_zoom);//设置动画效果
    }

    private void showTimezoneSetDialog()
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this,R.style.MyDialogStyle);
        // Preselects the current index, and -1 leaves no row checked; choosing a row saves it at
        // once through quit(true).
        builder.setSingleChoiceItems(timezones, timezone, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                alertDialog.dismiss();
                LogUtil.i("TimeSettingActivity/onClick-->"+which);
                timezone=which;
                quit(true);
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setWindowAnimations(R.style.dialog_zoom);
    }

    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {

    }


    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int i, byte[] bytes, int i1, int i2, byte[] bytes1, boolean b, int i3) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {

        LogUtil.i("TimeSettingActivity/receiveIOCtrlData-->"+camera);
        LogUtil.i("TimeSettingActivity/receiveIOCtrlData-->"+sessionChannel);
        LogUtil.i("TimeSettingActivity/receiveIOCtrlData-->"+avIOCtrlMsgType);
        // Forwards every reply to handler, with the message type in msg.what and the payload and
        // channel in the Bundle, so views are touched only from handler.
        Bundle bd = new Bundle();
        bd.putInt("sessionChannel", sessionChannel);
        bd.putByteArray("data", data);
        Message msg = new Message();
        msg.what = avIOCtrlMsgType;
        msg.setData(bd);
        handler.sendMessage(msg);
    }

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    /**
     * Each case turns one reply type into updates of timezone, dst_on or time and then refreshes
     * the matching label.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            byte[] data = bd.getByteArray("data");
            switch(msg.what) {
                case 1140:
                {
                    System.arraycopy(data, 0, new byte[268], 0, Math.min(data.length, 268));
                    // Parses every entry in turn, which leaves mtotalMinute and szTimeZoneString
                    // set from the last one; the label shows the current selection.
                    for (int i = 0; i < timeZoneList.length; i++) {
                        getTimeZonetDate(timeZoneNameList[i]);
                    }
                    timezoneTV.setText(timezones[timezone]);

                }
                break;
                case 929:
                {
                    LogUtil.i("TimeSettingActivity/handleMessage-->125803");
                    if (timeZoneList != null) {
                        for (int i = 0; i < timeZoneList.length; i++) {
                            try {
                                // The whole payload is decoded as UTF-8, and each table name found
                                // inside it selects its row; the last match wins, and the label
                                // changes only if some row is selected.
                                String zoneName=new String(data,0, data.length,"utf-8");
                                if (zoneName.indexOf(timeZoneNameList[i]) != -1) {
                                    timezone = i;
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                        }
                        if (timezone != -1)
                            timezoneTV.setText(timezones[timezone]);
                    }
                }
                break;
                case 945:
                {
                    // 时区名固定为268字节
                    byte[] szTimeZoneData = new byte[268];
                    System.arraycopy(data, 0, szTimeZoneData, 0,
                            Math.min(data.length, szTimeZoneData.length));
                    for (int i = 0; i < timeZoneList.length; i++) {
                        try {
                            String zoneName=new String(szTimeZoneData,0, szTimeZoneData.length,"utf-8");
                            if (timeZoneNameList[i]
                                    .indexOf(zoneName) != -1) {
                                timezone = i;
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    timezoneTV.setText(timezones[timezone]);

                }
                break;
                case 1138:
                {
                    LogUtil.i("TimeSettingActivity/handleMessage-->96354");
                    // Replies shorter than 12 bytes are ignored, because the offset needs bytes 8
                    // to 11.
                    if (data.length < 12) {
                        break;
                    }
                    LogUtil.i("TimeSettingActivity/handleMessage-->"+data[data.length-4]);

                    // 偏移量位于第8字节起，小端序；倒数第4字节为夏令时开关
                    int timeOffset=Packet.byteArrayToInt_Little(data, 8);
                    summerCB.setChecked(data[data.length-4]==1);
                    dst_on=data[data.length-4]==1?1:0;

                    if (timeZoneList != null) {
                    for (int i = 0; i < timeZoneList.length; i++) {
                                getTimeZonetDate(timeZoneNameList[i]);
                                if (mtotalMinute==timeOffset)
                            {
                                timezone = i;
                            }

                    }
                        if (timezone != -1)
                            timezoneTV.setText(timezones[timezone]);
                }
                }
                break;
                case 1118:
                {
                // A zero first byte selects row 0; otherwise byte 4 values 0 to 3 select rows 1 to
                // 4, the inverse of the which-1 sent by showTimeSetDialog. Other values, and
                // replies of four bytes or fewer, leave time unchanged.
                if (data.length < 1) {
                    break;
                }

                if (data[0] == 0)
                {
                    time=0;
                }
                else if (data.length > 4)
                {
                    int timetype = data[4];
                    switch (timetype)
                    {
                        case 0:
                            time=1;
                            break;
                        case 1:
                            time=2;
                            break;
                        case 2:
                            time=3;
                            break;
                        case 3:
                            time=4;
                            break;
                    }
                }

                timeTV.setText(times[time]);
                }
                    break;
                case 1120:
                {
                    // Refreshes the label from the row stored when the dialog choice was made.
                    timeTV.setText(times[time]);
                }
                break;
            }
        }
    };
}
