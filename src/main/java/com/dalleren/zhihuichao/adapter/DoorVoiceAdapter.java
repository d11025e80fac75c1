/*
 * Lists ringtones in a RecyclerView and shows each one's title. A row tap stores that title as the
 * door-lock sound through SharedUtil, and the play icon previews the sound. One MediaPlayer is
 * shared by every row: it is created lazily on the first preview and recreated when a preview
 * interrupts one that is playing. The hosting screen should call onStopMediaplayer when it leaves
 * so that playback ends. setData swaps the list without notifying the adapter, so the caller must
 * trigger a refresh itself.
 */
package com.dalleren.zhihuichao.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.SharedUtil;
import com.dalleren.zhihuichao.util.XKUtil;

import java.util.List;

/**
 * 锁的提示音
 */
public class DoorVoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	
	private List<Ringtone> voiceModelList;
	/**
	 * Shared by all rows. It is null until the first preview and becomes null again after
	 * onStopMediaplayer.
	 */
	MediaPlayer mediaPlayer = null;
	
	public DoorVoiceAdapter(Context context, List<Ringtone> voiceModelList) {
		this.context = context;
		this.voiceModelList = voiceModelList;
	}

	@Override
	public int getItemCount() {
		return voiceModelList.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		VoiceHolder voiceHolder = (VoiceHolder) holder;
		voiceHolder.tv_voiceName.setText(voiceModelList.get(position).getTitle(context));
		voiceHolder.tv_voiceTime.setText("待定信息");
		
		//设置提示音
		voiceHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The title is read again at click time from the current list, using the position
				// captured at bind.
				String title = voiceModelList.get(position).getTitle(context);
				if(title != null){
					
					SharedUtil.putDoorVoice(context, title);
					Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//播放提示音
		voiceHolder.iv_playvoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The URI is looked up by the row's index in a fresh RingtoneManager's cursor,
					// so the list must be in that cursor's order for the preview to match the row.
					// getCursor is called before getRingtoneUri.
					RingtoneManager ringtoneManager = new RingtoneManager(context);
					ringtoneManager.getCursor();
					if(mediaPlayer == null){//如果为空的话需要初始化
						mediaPlayer = new MediaPlayer();
					}else{//不为空的话需要先停止再播放
						// An existing idle player is reused as it is. Only a player that is still
						// playing is stopped, released and replaced.
						if(mediaPlayer.isPlaying()){//看一下是不是播放的
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = new MediaPlayer();
						}
					}

					XKUtil.PlayRingtoneUri(ringtoneManager.getRingtoneUri(position), mediaPlayer, context);
					LogUtil.d("---url=="+ringtoneManager.getRingtoneUri(position));
				} catch (Exception e) {
					// Any failure while starting the preview is printed, and the tap has no other
					// effect.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_recyclerview_doorvoice, parent, false);
		return new VoiceHolder(view);
	}
	
	/**
	 * 停止media播放
	 */
	public void onStopMediaplayer(){
		// A player that is not playing is dropped without release, while a playing one is stopped
		// and released first. Either way the field returns to null, so the next preview builds a
		// new player.
		if(mediaPlayer != null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			mediaPlayer = null;
		}
	}

	private class VoiceHolder extends RecyclerView.ViewHolder{
		private TextView tv_voiceName;
		private TextView tv_voiceTime;
		private ImageView iv_playvoice;

		public VoiceHolder(View itemView) {
			super(itemView);
			tv_voiceName = (TextView) itemView.findViewById(R.id.voice_name);
			tv_voiceTime = (TextView) itemView.findViewById(R.id.voice_time);
			iv_playvoice = (ImageView) itemView.findViewById(R.id.activity_setdoorvoice_play_iv);
		}
	}

	public void setData(List<Ringtone> voiceModelList) {
		this.voiceModelList = voiceModelList;
	}
}
