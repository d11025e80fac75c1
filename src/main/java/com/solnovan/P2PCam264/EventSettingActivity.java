/*
 * Lets the user view and change a camera's motion-detection sensitivity and event-notification
 * choice. onCreate finds the camera and device record that match the uuid/uid extras, registers
 * this activity as the camera's listener and, when event settings are supported, sends two
 * IO-control requests. Replies arrive through receiveIOCtrlData, which posts them to the handler.
 * The handler maps the returned level onto a sensitivity index and refreshes the labels. Every
 * user change, whether a checkbox click or a dialog pick, goes straight through quit(true), which
 * stores the notification choice and sends the new sensitivity to the camera.
 */
package com.solnovan.P2PCam264;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.camera.MyCameraActivity;
import com.dalleren.zhihuichao.util.LogUtil;

public class EventSettingActivity extends BaseActivity implements IRegisterIOTCListener{
	private DeviceInfo mDevice;
	private String[] sensitivitys;
	private String[] notices;
	private AlertDialog alertDialog;
	private CheckBox checkBox;
	private TextView sensitivityTV,noticeTV;
	private MyCamera mCamera;
	private RelativeLayout relativeLayout1,relativeLayout2;
	/**
	 * sensitivity indexes sensitivitys (0–3 when set from a reply) and notice indexes notices;
	 * mMotionDetection stays -1 until a motion-detection reply arrives and is only logged.
	 */
	private int sensitivity=0,notice=0,mMotionDetection=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_setting);
		changeStatusBarTextColor(false);
		Bundle bundle=getIntent().getExtras();
		String uuid=bundle.getString("dev_uuid");
		String uid=bundle.getString("dev_uid");
		sensitivitys=getResources().getStringArray(R.array.motion_detection);
		notices=getResources().getStringArray(R.array.event_notification);
		// Both lookups match uuid and uid case-insensitively; if nothing matches, mCamera or
		// mDevice stays null and the null checks below skip camera and database work.
		for (MyCamera mc : MyCameraActivity.CameraList) {
			if (uuid.equalsIgnoreCase(mc.getUUID())&&uid.equalsIgnoreCase(mc.getUID())) {
				mCamera = mc;
				// This listener is registered here and unregistered in the back icon's click
				// handler and in onDestroy.
				mCamera.registerIOTCListener(this);
				break;
			}
		}
		for (DeviceInfo dd : MyCameraActivity.DeviceList) {
			if (uuid.equalsIgnoreCase(dd.UUID)&&uid.equalsIgnoreCase(dd.UID)) {
				mDevice = dd;
				break;
			}
		}
		((ImageView) findViewById(R.id.back_iv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mCamera!=null){
					mCamera.unregisterIOTCListener(EventSettingActivity.this);
				}
				finish();
			}
		});
		checkBox=(CheckBox) findViewById(R.id.vibrate_cb);
		relativeLayout1=(RelativeLayout) findViewById(R.id.sensitivity_container_rel);
		relativeLayout2=(RelativeLayout) findViewById(R.id.notice_container_rel);
		sensitivityTV=(TextView) findViewById(R.id.sensitivity_tv);
		noticeTV=(TextView) findViewById(R.id.notice_tv);
		relativeLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSettingDialog(0);
			}
		});
		relativeLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSettingDialog(1);
			}
		});
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quit(true);
			}
		});
		// The handler's setChecked calls fire this listener but not the click listener above, so
		// loading the camera's state re-enables the rows without triggering a save.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				LogUtil.i("EventSettingActivity/onCheckedChanged-->"+isChecked);
				relativeLayout1.setEnabled(isChecked);
				relativeLayout2.setEnabled(isChecked);
			}
		});
		// This block dereferences mDevice, so it relies on a device record being found whenever a
		// supported camera was. The box starts unchecked and is checked later only if a reply
		// reports a nonzero level; the notification index comes from the stored record, not the
		// camera.
		if(mCamera!=null&&mCamera.getEventSettingSupported(0)){
			checkBox.setChecked(false);
			if(mCamera!=null){ 
				mCamera.sendIOCtrl(0, 816,AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
				mCamera.sendIOCtrl(0, 806,AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(mDevice.ChannelIndex));
			}
			notice=mDevice.EventNotification;
			noticeTV.setText(notices[notice]);
		}
	}
	private void quit(boolean isSave){
		int sensitivityLevel=sensitivity;
		sensitivityLevel+=1;
		int noticeIndex=notice;
		LogUtil.i("EventSettingActivity/quit-->"+isSave);
		LogUtil.i("EventSettingActivity/quit-->"+checkBox.isChecked());
		LogUtil.i("EventSettingActivity/quit-->"+sensitivityLevel);
		LogUtil.i("EventSettingActivity/quit-->"+noticeIndex);
		LogUtil.i("EventSettingActivity/quit-->"+mMotionDetection);
		// With isSave false, as from the back key, nothing is stored or sent and the method only
		// logs.
		if(isSave&&mDevice!=null){
			mDevice.EventNotification=noticeIndex;
			MainApplication.getInstance().databaseManager.updateDeviceInfoByDBID(mDevice.DBID, mDevice.UID, mDevice.NickName, "", "", "admin", mDevice.View_Password, mDevice.EventNotification, 
					mDevice.ChannelIndex);
			if(mCamera!=null){
				int motionSensitivity;
				// Maps the index to a percentage: 0→25, 1→50, 2→75, 3→100, and any other index or
				// an unchecked box →0. Example: index 2 with the box checked sends 75, which the
				// handler's 66–95 bucket maps back to index 2 on the next reply.
				if(checkBox.isChecked()){
					if(sensitivity==0){
						motionSensitivity=25;
					}else if(sensitivity==1){
						motionSensitivity=50;
					}else if(sensitivity==2){
						motionSensitivity=75;
					}else if(sensitivity==3){
						motionSensitivity=100;
					}else{
						motionSensitivity=0;
					}
				}else{
					motionSensitivity=0;
				}
				LogUtil.i("EventSettingActivity/quit-->"+motionSensitivity);
				mCamera.sendIOCtrl(0, 804,AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(mDevice.ChannelIndex,motionSensitivity));
			}
		} 
	}
	private void showSettingDialog(final int type){
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialogStyle);
		// type 0 shows the sensitivity list and type 1 the notification list, each preselecting
		// the current index.
		builder.setSingleChoiceItems(type==0?sensitivitys:notices, type==0?sensitivity:notice, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// alertDialog is assigned before show(), so it is set by the time an item can be
				// clicked; each pick is saved at once, with no confirm step.
				alertDialog.dismiss();
				LogUtil.i("EventSettingActivity/onClick-->"+which); 
				if(type==0){
					sensitivity=which;
				}else{
					notice=which;
				}
				quit(true);
			}
		});
		alertDialog = builder.create();
		alertDialog.show();
		alertDialog.getWindow().setWindowAnimations(R.style.dialog_zoom); 
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning super's result leaves the default back handling in place; the IOTC listener is
		// removed in onDestroy.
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
		if(mCamera!=null){
			mCamera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}
	/**
	 * Created as a field on the thread that constructs the activity, so handleMessage runs on that
	 * thread's looper and may touch views; the listener callbacks below post here instead of
	 * updating views directly.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) { 			
			Bundle data=msg.getData();
			byte[] temp=data.getByteArray("data");
			switch(msg.what){ 
				case 805:
				case 807:
					// Reads the int at byte offset 4 and buckets it: 0 leaves the checkbox and
					// index as they were, 1–35 → 0, 36–65 → 1, 66–95 → 2, above 95 → 3. Example:
					// 50 sets index 1 and mMotionDetection 2. A negative value matches no branch.
					int state = Packet.byteArrayToInt_Little(temp, 4);
					LogUtil.i("EventSettingActivity/handleMessage-->"+state);
					if(state == 0){
						mMotionDetection = 0;
					} else if(state > 0 && state <= 35){
						checkBox.setChecked(true);
						sensitivity=0;
						mMotionDetection = 1;
					} else if(state > 35 && state <= 65){
						checkBox.setChecked(true);
						sensitivity=1;
						mMotionDetection = 2;
					} else if(state > 65 && state <= 95){
						checkBox.setChecked(true);
						sensitivity=2;
						mMotionDetection = 3;
					} else if(state > 95){
						checkBox.setChecked(true);
						sensitivity=3;
						mMotionDetection = 4;
					}  
					// Both labels are refreshed for either message type, even when state was 0 and
					// the index kept its earlier value.
					sensitivityTV.setText(sensitivitys[sensitivity]);
					noticeTV.setText(notices[notice]);
					break; 
			}
		}
	};
	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
		
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bitmap) {
		
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel,
			byte[] frameData, int frameSize, int frameInfoSize, byte[] frameInfo, boolean isIframe,
			int codecId) {
		
	} 

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) { 
		LogUtil.i("EventSettingActivity/receiveIOCtrlData-->"+camera);
		LogUtil.i("EventSettingActivity/receiveIOCtrlData-->"+sessionChannel);
		LogUtil.i("EventSettingActivity/receiveIOCtrlData-->"+avIOCtrlMsgType);
		Bundle bundle=new Bundle();
		bundle.putInt("sessionChannel", sessionChannel);
		bundle.putByteArray("data", data);
		Message msg=new Message();
		msg.what=avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	} 

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate,
			int onlineNumber, int frameCount, int incompleteFrameCount) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		LogUtil.i("EventSettingActivity/receiveSessionInfo-->"+camera);
		LogUtil.i("EventSettingActivity/receiveSessionInfo-->"+resultCode);
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		Message msg =handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	 
}
