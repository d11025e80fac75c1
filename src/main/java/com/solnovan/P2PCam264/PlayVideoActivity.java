/*
 * Plays a list of local video files in a VideoView. onCreate checks that the list exists and that
 * the start index is inside it, then shows the current file name. The completion listener moves on
 * to the next file until the last one ends.
 */
package com.solnovan.P2PCam264;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 全屏播放录像文件：videos为文件列表，从position开始，播完一个接着播下一个
 */
public class PlayVideoActivity extends BaseActivity {

    private ArrayList<String> videos;
    private int position;
    private VideoView videoView;
    private TextView nameTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        Bundle bundle = getIntent().getExtras();
        videos = bundle.getStringArrayList("videos");
        position = bundle.getInt("position");
        LogUtil.i("PlayVideoActivity/onCreate-->" + videos + "/" + position + "/" + bundle.getInt("size"));
        videoView = (VideoView) findViewById(R.id.video_view);
        nameTv = (TextView) findViewById(R.id.name_tv);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops after the last file: with 3 videos, finishing index 2 ends playback, since
                // 3 is not below the size.
                if (position + 1 < videos.size()) {
                    position++;
                    play();
                }
            }
        });
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The listeners are set before this check, but play is reached only when videos is
        // non-null and position lies from 0 to size minus 1. Otherwise a toast is shown and the
        // screen closes.
        if (videos == null || position < 0 || position >= videos.size()) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.tips_no_video));
            finish();
            return;
        }
        play();
    }

    private void play() {
        String path = videos.get(position);
        nameTv.setText(new File(path).getName());
        videoView.setVideoPath(path);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here stops picture and sound when the screen leaves the foreground.
        videoView.pause();
    }
}
