/*
 * Finds a camera to add: on creation and on demand it runs a LAN search on a background thread,
 * which posts the results to a UI-thread handler that fills the list. A picked row, a typed UID or
 * pasted JSON text each start AddCameraActivity for a result, and a successful add finishes this
 * screen with RESULT_OK as well. The search button stays disabled from the start of a search until
 * its results arrive.
 */
package com.solnovan.IPCAM_P;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnovan.P2PCam264.AddCameraActivity;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_LanSearchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加摄像头的第一步：在局域网里搜索摄像头，或者输入UID(或别人分享的二维码内容)。选中的摄像头交给
 * AddCameraActivity：args1为UID，args2为密码(分享的)，args3为名称。添加成功后一起关闭。
 */
public class SearchCameraActivity extends BaseWhiteActivity implements View.OnClickListener {

    /**
     * Shared by every way of starting AddCameraActivity, so onActivityResult treats them all
     * alike.
     */
    private static final int REQUEST_CODE_ADD = 0;
    /**
     * Timeout in ms passed to the LAN search.
     */
    private static final int SEARCH_TIME_MS = 2000;

    private EditText uidEt;
    private TextView searchTv;
    /**
     * Rows for the SimpleAdapter, keyed by name and uid to match the from-array in onCreate;
     * rebuilt from scratch on every search.
     */
    private final List<Map<String, String>> found = new ArrayList<>();
    private SimpleAdapter adapter;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 carries the array of search results; the search thread sends an empty
            // array rather than null.
            if (msg.what == 0) {
                found.clear();
                for (St_LanSearchInfo info : (St_LanSearchInfo[]) msg.obj) {
                    Map<String, String> row = new HashMap<>();
                    // Device name and UID arrive as byte arrays and become strings through Packet.
                    row.put("name", Packet.getString(info.DeviceName));
                    row.put("uid", Packet.getString(info.UID));
                    found.add(row);
                }
                LogUtil.i("SearchCameraActivity/handleMessage-->" + found.size());
                adapter.notifyDataSetChanged();
                searchTv.setEnabled(true);
                if (found.isEmpty()) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.tips_no_camera_found));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_camera);
        uidEt = (EditText) findViewById(R.id.uid_et);
        searchTv = (TextView) findViewById(R.id.search_tv);
        ListView cameraLv = (ListView) findViewById(R.id.camera_lv);
        adapter = new SimpleAdapter(this, found, android.R.layout.simple_list_item_2,
                new String[]{"name", "uid"}, new int[]{android.R.id.text1, android.R.id.text2});
        cameraLv.setAdapter(adapter);
        cameraLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> row = found.get(position);
                // A list row supplies both UID and name, so the name is passed on as args3.
                addCamera(row.get("uid"), row.get("name"));
            }
        });
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);
        searchTv.setOnClickListener(this);
        search();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any messages already queued for this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    /** 局域网搜索要等一会，放在后台线程 */
    private void search() {
        searchTv.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The count out-parameter is required by the call; only the returned array is
                // used.
                int[] num = new int[1];
                St_LanSearchInfo[] result = IOTCAPIs.IOTC_Lan_Search2(num, SEARCH_TIME_MS);
                mHandler.obtainMessage(0, result == null ? new St_LanSearchInfo[0] : result).sendToTarget();
            }
        }).start();
    }

    private void addCamera(String uid, String name) {
        Intent intent = new Intent(this, AddCameraActivity.class);
        intent.putExtra("args1", uid);
        // A typed UID has no name, so args3 is omitted; args2 is never set on this path.
        if (name != null) {
            intent.putExtra("args3", name);
        }
        startActivityForResult(intent, REQUEST_CODE_ADD);
    }

    /** 别人分享的摄像头(二维码里的{name, uid, pwd})：UID、密码和名称一起交给AddCameraActivity */
    private void addShared(String text) {
        try {
            // Malformed JSON, non-object text or a missing uid, pwd or name key all throw a
            // RuntimeException, which is shown as an invalid-UID toast.
            JsonObject shared = JsonParser.parseString(text).getAsJsonObject();
            Intent intent = new Intent(this, AddCameraActivity.class);
            intent.putExtra("args1", shared.get("uid").getAsString());
            intent.putExtra("args2", shared.get("pwd").getAsString());
            intent.putExtra("args3", shared.get("name").getAsString());
            startActivityForResult(intent, REQUEST_CODE_ADD);
        } catch (RuntimeException e) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.tips_dev_uid_character));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.search_tv:
                search();
                break;
            case R.id.next_btn:
                String uid = uidEt.getText().toString().trim();
                if (TextUtils.isEmpty(uid)) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.tips_dev_uid));
                    return;
                }
                // Text starting with a brace is treated as shared JSON holding uid, pwd and name;
                // anything else is taken as a plain UID.
                if (uid.startsWith("{")) {
                    addShared(uid);
                } else {
                    addCamera(uid, null);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add closes this screen, passing RESULT_OK on to its caller; a cancel
        // returns here to pick again.
        if (requestCode == REQUEST_CODE_ADD && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
