/*
 * Shows one infrared node, passed in as a NodeModel under "args2", with its header info and its
 * list of child terminals, and lets the user add, edit or delete those terminals or delete the
 * node itself. Network calls go through OkHttpManager and come back to mHandler under a message
 * code: 3 for child deletes and 4 for the node-removal notice, while the handler treats -1, 5 and
 * 6 as failures. Adding and editing happen in EditChildDeviceActivity or SelectBrandActivity,
 * started for a result, and onActivityResult merges the returned model into nodeModel before
 * handing it to the adapter. mPosition ties a delete tap to its reply, so only one child delete is
 * in flight at a time. When launched with type 1, backHandler returns the updated node and a
 * deleted flag to the caller.
 */
package com.dalleren.zhihuichao.infrared;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.EditChildDeviceActivity;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.adapter.EditDeviceAdapter;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.listener.OnItemOperationListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.GatewayModel;
import com.dalleren.zhihuichao.model.NodeModel;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.CommonItemDecoration1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

public class InfraredActivity extends BaseActivity
{
    private ImageView iconIV;
    private TextView nameTV, areaTV;
    /**
     * The node on screen. It is read from the launch intent, changed in place by deletes and by
     * merged results, and sent back to the caller when mType is 1.
     */
    private NodeModel nodeModel;
    /**
     * Renders nodeModel's ChildTerminal list and is handed the node again through setNodeModel
     * after every change.
     */
    private EditDeviceAdapter adapter;

    //删除成功后更新UI定位参数
    private int mPosition = -1;

    /**
     * Launch type from "args1", defaulting to 0. Value 1 hides the node delete button and makes
     * backHandler return a result.
     */
    private int mType = -1;

    //是否删除红外遥控器
    private boolean deleteNode = false;

    /**
     * Built during activity construction on the main thread, so handleMessage runs there and may
     * touch views and nodeModel directly.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            String info = null;

            switch (msg.what)
            {
                // Clearing mPosition lets a later delete tap start a new request.
                case -1: //failed
                    mPosition = -1;
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "数据获取失败，请稍后再试");
                    break;

                // Only a reply whose int field is 1 does anything here: its message is shown as a
                // toast.
                case 2:
                    info = (String)msg.obj;
                    LogUtil.i("InfraredActivity/handleMessage3-->" + info);

                    if(JsonUtil.parseJsonInt(info) == 1)
                    {
                        String message = JsonUtil.parseJsonString(info);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, message);
                        return;
                    }
                    break;

                case 3: //删除子设备
                    info = (String)msg.obj;
                    LogUtil.i("InfraredActivity/handleMessage4-->" + info);
                    // On error, the list stays as it was and mPosition is cleared.
                    if(JsonUtil.parseJsonInt(info) == 1)
                    {
                        mPosition = -1;
                        String message = JsonUtil.parseJsonString(info);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, message);
                        return;
                    }
                    //删除后，刷新数据集
                    MainApplication.getInstance().isRefresh = true;

                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "删除成功");
                    try
                    {
                        // mPosition holds the one pending delete. If none was started it is
                        // -1, and remove throws, which is caught and only printed.
                        nodeModel.ChildTerminal.remove(mPosition);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    mPosition = -1;

                    // Keeps MaxNum equal to the list size after the removal, so the count and the
                    // list stay in step.
                    if (nodeModel.ChildTerminal == null)
                    {
                        nodeModel.MaxNum = 0;
                    }
                    else
                    {
                        nodeModel.MaxNum = nodeModel.ChildTerminal.size();
                    }
                    // Re-binds the adapter so the removed row disappears.
                    adapter.setNodeModel(nodeModel);
                    break;

                case 4: //删除当前设备
                    info = (String)msg.obj;
                    LogUtil.i("InfraredActivity/handleMessage5-->" + info);
                    // Unlike the child delete, which only treats 1 as an error, any nonzero code
                    // here aborts, and the node stays.
                    if(JsonUtil.parseJsonInt(info) != 0)
                    {
                        String message = JsonUtil.parseJsonString(info);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, message);
                        return;
                    }
                    // Sent back to the caller by backHandler when mType is 1, so it can tell that
                    // the node itself is gone.
                    deleteNode = true;
                    //删除后，刷新数据集
                    MainApplication.getInstance().isRefresh = true;

                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "删除成功");
                    // Closes the screen right after the successful removal; with type 1 the result
                    // carries the node and deleteNode = true.
                    backHandler();
                    break;

                case 5:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                    break;

                case 6:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络异常");
                    break;
            }
        }
    };

    /**
     * 应用网关终端通知
     * @param qrCode 网关编码
     * @param nodeQrCode 设备编码
     * @param state 终端状态
     */
    private void appGatewayTerminalInform(String qrCode, String nodeQrCode, String state)
    {
        // Reports a state change for this node to the server: the gateway's code, the node's code
        // and a state value. The delete dialog calls it with state "2".
        LogUtil.i("InfraredActivity/appGatewayTerminalInform-->" + qrCode);
        LogUtil.i("InfraredActivity/appGatewayTerminalInform-->" + nodeQrCode);
        LogUtil.i("InfraredActivity/appGatewayTerminalInform-->" + state);

        FormBody body = new FormBody
                .Builder()
                .add("QrCode", qrCode)
                .add("NodeQrCode", nodeQrCode)
                .add("State", state)
                .build();

        // Request code 4 routes the reply to the branch that treats success as removal of this
        // whole node.
        OkHttpManager.getInstance().post(body, URLSet.url_bindnet_AppGatewayTerminalInform, mHandler, 4);
    }

    /**
     * 删除红外管理设备信息
     * @param id 设备编号
     */
    private void appIrDeviceDel(String id)
    {
        // Sends a DELETE with the terminal Id appended as a path segment. Its reply arrives as
        // message 3, the same code applicationTerminalDel uses, so both share one removal branch.
        LogUtil.i("InfraredActivity/appIrDeviceDel-->" + id);
        OkHttpManager.getInstance().delete(URLSet.url_ir_AppIrDeviceDel + "/" + id, mHandler, 3);
    }

    /**
     * 删除终端信息
     * @param id 设备编号
     */
    private void applicationTerminalDel(String id)
    {
        // Used for children whose DeviceType is not 10. The URL is built the same way, and the
        // reply also comes back as message 3.
        LogUtil.i("InfraredActivity/applicationTerminalDel-->" + id);
        OkHttpManager.getInstance().delete(URLSet.url_application_ApplicationTerminalDel + "/" + id, mHandler, 3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_frequency);

        changeStatusBarTextColor(false);

        // "args2" must hold a NodeModel: onCreate reads its fields below without a null check.
        mType = getIntent().getIntExtra("args1", 0);
        nodeModel = (NodeModel)getIntent().getSerializableExtra("args2");

        LogUtil.i("InfraredActivity/onCreate-->" + mType);
        LogUtil.i("InfraredActivity/onCreate-->" + nodeModel);

        //返回键点击事件
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LogUtil.i("InfraredActivity/onClick-->" + mType);
                LogUtil.i("InfraredActivity/onClick-->" + nodeModel);

                // Back goes through backHandler so that type-1 callers get a result before finish.
                backHandler();
            }
        });

        //新增
        findViewById(R.id.add_iv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Adding starts with the type-selection dialog. The actual add arrives later
                // through onActivityResult.
                showSelectInfraredDialog();
            }
        });

        RelativeLayout containerRel = (RelativeLayout)findViewById(R.id.device_container_rel);

        //端口基础信息
        iconIV = (ImageView)findViewById(R.id.icon_iv);
        nameTV = (TextView)findViewById(R.id.name_tv);
        areaTV = (TextView)findViewById(R.id.area_tv);
        TextView macTV = (TextView)findViewById(R.id.mac_tv);
        macTV.setText(nodeModel.UniqId);

        //初始化RecycleView
        RecyclerView commonRV = (RecyclerView)findViewById(R.id.device_rv);
        commonRV.setLayoutManager(new LinearLayoutManager(InfraredActivity.this));
        CommonItemDecoration1 divider = new CommonItemDecoration1(InfraredActivity.this, 1);

        Drawable divider1 = ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape2);
        divider.setDrawable(divider1);

        commonRV.addItemDecoration(divider);

        TextView deleteTV = (TextView)findViewById(R.id.delete_tv);

        //初始化子设备信息
        if (nodeModel.ChildTerminal == null)
        {
            // Guarantees a non-null list for the adapter and for the later size and remove calls.
            // MaxNum then starts as the list size.
            nodeModel.ChildTerminal = new ArrayList<TerminalModel>();
        }
        nodeModel.MaxNum = nodeModel.ChildTerminal.size();

        //组织网关编辑标志
        for (TerminalModel terminal : nodeModel.ChildTerminal)
        {
            // Every child gets delState = true before the adapter is created, so all rows start
            // with the same flag.
            terminal.delState = true;
        }

        adapter = new EditDeviceAdapter(InfraredActivity.this, nodeModel);

        commonRV.setAdapter(adapter);

        //编辑网关信息
        containerRel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Edits the node's own info as type 1 with index -1. The 0x1000 result copies back
                // only Picture, NodeName and ApplicationPlaceId.
                Intent intent = new Intent(InfraredActivity.this, EditChildDeviceActivity.class);
                intent.putExtra("args1", 1); //type
                intent.putExtra("args2", nodeModel); //NodeModel
                intent.putExtra("args3", -1); //pos

                startActivityForResult(intent, 0x1000);
            }
        });

        //组织子设备事件
        adapter.setOnItemListener(new OnItemOperationListener()
        {
            @Override
            public void onLongClick(int pos)
            {
            }

            @Override
            public void onItemClick(int pos)
            {
                LogUtil.i("InfraredActivity/onItemClick-->" + nodeModel);

                // The index sent to the editor is the terminal's No field, not its list position.
                // If pos is out of range, the editor still opens with -1 and a null terminal.
                int terminalPos = -1;
                TerminalModel terminalModel = null;
                try
                {
                    terminalModel = nodeModel.ChildTerminal.get(pos);
                    terminalPos = terminalModel.No;
                }
                catch (Exception e){}

                Intent intent = new Intent(InfraredActivity.this, EditChildDeviceActivity.class);
                intent.putExtra("args1", 2); //type
                intent.putExtra("args2", nodeModel); //NodeModel
                intent.putExtra("args3", terminalPos); //position
                intent.putExtra("args4", terminalModel);

                // Result 0x1001 is merged by Id in onActivityResult.
                startActivityForResult(intent, 0x1001);
            }

            @Override
            public void onDeleteClick(int pos)
            {
                LogUtil.i("InfraredActivity/onDeleteClick-->" + pos);
                //移除子设备列表
                try
                {
                    // The lookup runs before the busy check, so an out-of-range pos throws, the
                    // exception is printed, and mPosition is left untouched.
                    TerminalModel terminal = nodeModel.ChildTerminal.get(pos);

                    // A delete still awaiting its reply holds mPosition, so this tap waits.
                    if (mPosition != -1)
                    {
                        return;
                    }

                    // Recorded before the request so the message-3 handler knows which row to
                    // remove when the reply lands.
                    mPosition = pos;

                    // DeviceType 10 goes to the infrared delete endpoint and every other type to
                    // the generic terminal delete. Both reply as message 3.
                    if(terminal.DeviceType == 10)
                    {
                        appIrDeviceDel(terminal.Id);
                    }
                    else
                    {
                        applicationTerminalDel(terminal.Id);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSwitchClick(int pos)
            {

            }
        });

        //删除按钮事件
        deleteTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog's confirm button triggers the server notice; the node is only removed
                // once message 4 reports success.
                showDeleteDialog();
            }
        });

        //更新UI
        updateView();

        // Type-1 launches cannot delete the node, so the button is hidden after the rest of the
        // screen is built.
        if(mType == 1)
        {
            deleteTV.setVisibility(View.GONE);
        }
    }

    /**
     * 根据ListView子项的高度设置其整体高度，最多显示8项
     * 若子项为TextView，执行measure方法，会测量出TextView实际高度
     *
     * @param listView 需要调整高度的ListView
     */
    private void setListViewHeight(ListView listView)
    {
        // Every row is assumed to be as tall as the first. measure(0, 0) passes UNSPECIFIED for
        // both sides, which yields the row's natural height.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
        {
            return;
        }

        View listItem = listAdapter.getView(0, null, listView);
        listItem.measure(0, 0);
        int singleLineHeight = listItem.getMeasuredHeight();

        ViewGroup.LayoutParams params;
        int count = listAdapter.getCount();

        // The height is capped at 8 rows. With 48 px rows, 12 items give 48*8 = 384 px and 5 items
        // give 240 px.
        if (count > 8)
        {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, singleLineHeight * 8);
        }
        else
        {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, singleLineHeight * count);
        }
        listView.setLayoutParams(params);
    }

    /**
     * 显示删除设备对话框
     */
    private void showDeleteDialog()
    {
        // With cancel disabled, only the two buttons close the dialog.
        final BaseDialog dialog = new BaseDialog(InfraredActivity.this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();

        ((TextView)dialog.findViewById(R.id.message_tv)).setText("若删除当前设备，所有绑定到此设备的终端将被删除。");

        //取消
        dialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        //确定
        dialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Finds the node's gateway in the app-wide gatewayModels by matching its Id with
                // ApplicationGatewayId, then sends that gateway's UniqId. If no gateway matches,
                // nothing is sent and the dialog simply closes.
                dialog.dismiss();
                //通知服务器删除的事件
                for (GatewayModel gw : MainApplication.getInstance().gatewayModels)
                {
                    if(gw.Id.equals(nodeModel.ApplicationGatewayId))
                    {
                        appGatewayTerminalInform(gw.UniqId, nodeModel.UniqId, "2");
                        break;
                    }
                }
            }
        });
    }

    /**
     * 显示选择红外
     */
    private void showSelectInfraredDialog()
    {
        // Inflated without a parent because the view is handed to the AlertDialog as its content.
        CardView myCardView = (CardView)LayoutInflater.from(this).inflate(R.layout.select_infrared_dialog_cv, null);

        ListView infraredListView = (ListView)myCardView.findViewById(R.id.infrared_listview);

        String[] infraredType = getResources().getStringArray(R.array.infrared_type);
        infraredListView.setAdapter(new ArrayAdapter<String>(InfraredActivity.this, android.R.layout.simple_list_item_1, infraredType));

        // Sets the list height before the dialog is shown, so it never exceeds 8 rows.
        setListViewHeight(infraredListView);

        AlertDialog.Builder mAlertDlgBuilder = new AlertDialog.Builder(InfraredActivity.this);
        mAlertDlgBuilder.setView(myCardView);
        final AlertDialog dialog = mAlertDlgBuilder.show();
        dialog.setCancelable(true);

        infraredListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                dialog.dismiss();

                // Row 5 skips brand selection and opens the child editor directly as type 4, with
                // a null terminal, 11 under "args5" and "unknown&unknown" under "args6".
                if(position == 5)
                {
                    // The new index is the list size plus one, so with 3 children the editor
                    // receives 4, and with a null list it receives 1.
                    int pos = nodeModel.ChildTerminal != null ? nodeModel.ChildTerminal.size() + 1 : 1;

                    Intent intent = new Intent(InfraredActivity.this, EditChildDeviceActivity.class);
                    intent.putExtra("args1", 4); //type
                    intent.putExtra("args2", nodeModel); //NodeModel
                    intent.putExtra("args3", pos);
                    intent.putExtra("args4", (Serializable)null);

                    intent.putExtra("args5", 11);
                    intent.putExtra("args6", "unknown" + "&" + "unknown");

                    startActivityForResult(intent, 0x1003);
                    return;
                }

                // Rows 0 to 4 lead to brand selection. The chain below turns the row index into
                // the type sent as "args1": 0→1, 1→4, 2→5, 3→6, 4→10. Any higher index passes
                // through unchanged.
                Intent intent = new Intent(InfraredActivity.this, SelectBrandActivity.class);

                //列表位置转换为设备类型
                if (position == 0)
                {
                    position = 1;
                }
                else if (position == 1)
                {
                    position = 4;
                }
                else if (position == 2)
                {
                    position = 5;
                }
                else if (position == 3)
                {
                    position = 6;
                }
                else if (position == 4)
                {
                    position = 10;
                }

                intent.putExtra("args1", position);
                intent.putExtra("args2", nodeModel);
                // Result 0x1002 goes through the same add/edit merge as the other child requests.
                startActivityForResult(intent, 0x1002);
            }
        });
    }

    /**
     * 更新UI
     */
    private void updateView()
    {
        try
        {
            // Picture is parsed as an index into deviceIcons. "3" picks deviceIcons[3], while a
            // null, non-numeric or out-of-range value falls back to icon 0.
            iconIV.setImageResource(AppConfig.deviceIcons[Integer.valueOf(nodeModel.Picture)]);
        }
        catch (Exception e)
        {
            iconIV.setImageResource(AppConfig.deviceIcons[0]);
        }
        nameTV.setText(nodeModel.NodeName);

        // The area is looked up in the app-wide placeModels by ApplicationPlaceId. If none
        // matches, areaTV keeps its previous text.
        for (PlaceModel place : MainApplication.getInstance().placeModels)
        {
            if (place.Id.equals(nodeModel.ApplicationPlaceId))
            {
                areaTV.setText(String.format(getString(R.string.area_name), place.PlaceName));
                break;
            }
        }
    }

    /**
     * Only type 1 sets a result, carrying the possibly changed node and the deleteNode flag. Other
     * types just finish.
     */
    private void backHandler()
    {
        if(mType == 1)
        {
            Intent intent = new Intent();
            intent.putExtra("args1", nodeModel);
            intent.putExtra("args2", deleteNode);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // If the editor omits "args1", the action counts as an add.
        int actionType = 1; //动作类型 1新增 2编辑

        LogUtil.i("InfraredActivity/onActivityResult-->" + requestCode);

        // Every request code ignores non-OK results, so data is only read after RESULT_OK.
        if (resultCode != RESULT_OK)
        {
            return;
        }
        else if (requestCode == 0x1000) //编辑设备基础信息
        {
            // Only three fields are copied from the returned node; everything else in it,
            // including its children, is discarded.
            NodeModel nodeModel_temp = (NodeModel)data.getSerializableExtra("args1");

            nodeModel.Picture = nodeModel_temp.Picture;
            nodeModel.NodeName = nodeModel_temp.NodeName;
            nodeModel.ApplicationPlaceId = nodeModel_temp.ApplicationPlaceId;

            LogUtil.i("InfraredActivity/onActivityResult-->" + nodeModel);
            LogUtil.i("InfraredActivity/onActivityResult-->" + nodeModel_temp);

            //更新UI
            updateView();
        }
        else if (requestCode == 0x1001 || requestCode == 0x1002 || requestCode == 0x1003) //编辑设备子设备信息
        {
            actionType = data.getIntExtra("args1", 1);

            TerminalModel terminalModel_temp = (TerminalModel)data.getSerializableExtra("args2");

            LogUtil.i("InfraredActivity/onActivityResult-->" + actionType);
            LogUtil.i("InfraredActivity/onActivityResult-->" + terminalModel_temp);

            // A result without a terminal leaves the node and the adapter untouched.
            if (terminalModel_temp == null)
            {
                return;
            }

            List<TerminalModel> terminalModels_temp = nodeModel.ChildTerminal;

            // A null list is replaced locally. It is stored back on nodeModel only in the add
            // branch.
            if (terminalModels_temp == null)
            {
                terminalModels_temp = new ArrayList<TerminalModel>();
            }

            // Add appends the terminal and bumps MaxNum, so a count that matched the list size
            // still does.
            if (actionType == 1) //新增
            {
                nodeModel.MaxNum += 1;
                terminalModels_temp.add(terminalModel_temp);

                nodeModel.ChildTerminal = terminalModels_temp;
            }
            else if (actionType == 2) //编辑
            {
                // Edit replaces the first child whose Id matches. With no match, or any other
                // actionType, the list is unchanged, but the adapter is still refreshed.
                for (int i = 0; i < terminalModels_temp.size(); i++)
                {
                    if (terminalModels_temp.get(i).Id.equals(terminalModel_temp.Id))
                    {
                        terminalModels_temp.set(i, terminalModel_temp);
                        break;
                    }
                }
            }
            LogUtil.i("InfraredActivity/onActivityResult-->" + nodeModel);
            adapter.setNodeModel(nodeModel);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Drops messages already queued on mHandler so they are not handled after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // backHandler sets the result and calls finish, and the default back handling still runs
        // after it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            backHandler();
        }

        return super.onKeyDown(keyCode, event);
    }
}
