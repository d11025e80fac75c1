/*
 * Shows a camera's events from the last seven days. onCreate reuses the matching camera from the
 * shared list; if none matches, it creates, connects and starts a private one. It then sends one
 * list request. Replies come in through receiveIOCtrlData on the camera's thread, pass to the
 * main-thread handler, and become rows in the adapter's backing list. onDestroy removes queued
 * messages and the listener, and stops and disconnects the camera only when this screen created
 * it.
 */
package com.solnovan.P2PCam264;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.camera.MyCameraActivity;
import com.dalleren.zhihuichao.util.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 摄像头的事件列表(最近七天)，事件通知打开的界面。摄像头不在列表里时(应用刚被通知拉起)自己连接。
 */
public class EventListActivity extends BaseActivity implements IRegisterIOTCListener {

    /**
     * Seven days in milliseconds, 7 × 24 × 3600 × 1000 = 604,800,000, subtracted from now to form
     * the query window.
     */
    private static final long RANGE_MS = 7L * 24 * 3600 * 1000;

    private MyCamera mCamera;
    /**
     * True only when the camera was built here. onDestroy then knows it may stop and disconnect it
     * without cutting off a camera the list still uses.
     */
    private boolean ownCamera;
    private int channel;
    private TextView emptyTv;
    /**
     * Backing list of the SimpleAdapter; it is changed only inside the handler, so always on the
     * main thread.
     */
    private final List<Map<String, String>> events = new ArrayList<>();
    private SimpleAdapter adapter;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP) {
                AVIOCTRLDEFs.SMsgAVIoctrlListEventResp resp = new AVIOCTRLDEFs.SMsgAVIoctrlListEventResp((byte[]) msg.obj);
                // A reply with index 0 starts a new result set, so earlier rows are dropped;
                // replies with other indexes are added to what is already shown.
                if (resp.index == 0) {
                    events.clear();
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                for (int i = 0; i < resp.times.length; i++) {
                    Map<String, String> row = new HashMap<>();
                    row.put("event", getEventType(resp.events[i], false));
                    // Each time value is handed to Date as milliseconds since the epoch and
                    // formatted in the device's time zone.
                    row.put("time", format.format(new Date(resp.times[i])));
                    // Inserting at position 0 puts each row above the ones before it. A reply with
                    // events A, B, C therefore shows C, B, A, and a later reply's rows go above an
                    // earlier reply's.
                    events.add(0, row);
                }
                LogUtil.i("EventListActivity/handleMessage-->" + events.size());
                adapter.notifyDataSetChanged();
                emptyTv.setText(events.isEmpty() ? getString(R.string.tips_no_event) : "");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);
        Bundle bundle = getIntent().getExtras();
        String uid = bundle.getString("dev_uid");
        String uuid = bundle.getString("dev_uuid");
        channel = bundle.getInt("camera_channel");
        ((TextView) findViewById(R.id.title_tv)).setText(bundle.getString("dev_nickname"));
        emptyTv = (TextView) findViewById(R.id.empty_tv);
        ListView eventLv = (ListView) findViewById(R.id.event_lv);
        adapter = new SimpleAdapter(this, events, android.R.layout.simple_list_item_2,
                new String[]{"event", "time"}, new int[]{android.R.id.text1, android.R.id.text2});
        eventLv.setAdapter(adapter);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        for (MyCamera camera : MyCameraActivity.CameraList) {
            // A missing dev_uuid extra matches any entry with the same UID; both IDs compare
            // without regard to case.
            if (uid.equalsIgnoreCase(camera.getUID()) && (uuid == null || uuid.equalsIgnoreCase(camera.getUUID()))) {
                mCamera = camera;
                break;
            }
        }
        if (mCamera == null) {
            ownCamera = true;
            mCamera = new MyCamera(bundle.getString("dev_nickname"), uid, bundle.getString("view_acc"),
                    bundle.getString("view_pwd"));
            mCamera.registerIOTCListener(this);
            // The private camera is connected by UID and then started on the requested channel
            // with the view account and password from the extras.
            mCamera.connect(uid);
            mCamera.start(channel, bundle.getString("view_acc"), bundle.getString("view_pwd"));
        } else {
            mCamera.registerIOTCListener(this);
        }
        queryEvents();
    }

    private void queryEvents() {
        long now = System.currentTimeMillis();
        // Asks for events from now minus RANGE_MS up to now, on the channel taken from the extras.
        mCamera.sendIOCtrl(channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseContent(channel, now - RANGE_MS, now, (byte) 0, (byte) 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps a late reply from touching views after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
        mCamera.unregisterIOTCListener(this);
        if (ownCamera) {
            mCamera.stop(channel);
            mCamera.disconnect();
        }
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
        if (type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP) {
            // Only list-event replies are forwarded; the message carries the reply type as what
            // and the raw bytes as obj.
            handler.obtainMessage(type, data).sendToTarget();
        }
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
                                 int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bitmap) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] data, int length, int frameNo,
                                              byte[] frameInfo, boolean isIFrame, int codecId) {
    }
}
