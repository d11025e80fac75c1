/*
 * Lists the device's ringtones to choose a door voice from. onCreate builds the list, starts a
 * spinning loading view, and reads ringtones from RingtoneManager on an io thread. Back on the
 * main thread it adds them to the list the adapter already holds, hides the loader and refreshes.
 * The activity keeps its own LifecycleRegistry, returned by getLifecycle, to which the RxLife
 * binding ties the subscription's end at ON_DESTROY. onStop asks the adapter to stop its media
 * player.
 */
package com.dalleren.zhihuichao;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rxjava.rxlife.RxLife;
import com.dalleren.zhihuichao.adapter.DoorVoiceAdapter;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SettingDoorVoiceActivity extends BaseWhiteActivity implements LifecycleOwner {
    private List<Ringtone> voiceModelList;
    private ImageView iv_back;
    RecyclerView doorVoiceRecyclerView;
    DoorVoiceAdapter doorVoiceAdapter;
    private LinearLayout loadview;
    private LifecycleRegistry mLifecycleRegistry;
    Animation loadAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_door_voice);

        // getLifecycle returns this registry, so every observer added to the activity's lifecycle,
        // the RxLife binding included, is registered with it and sees only the states marked on
        // it.
        mLifecycleRegistry = new LifecycleRegistry(this);
        mLifecycleRegistry.markState(Lifecycle.State.CREATED);
        // The observer added here does nothing on any event.
        getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {

            }
        });
        // getData() must run before initView(). It creates voiceModelList, and the adapter is
        // handed that same list instance. The loaded ringtones are added to it on the main thread
        // and show up through notifyDataSetChanged() without passing a new list.
        getData();
        initView();
        onClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Moves the registry to STARTED alongside the activity's own start.
        mLifecycleRegistry.markState(Lifecycle.State.STARTED);
    }

    private void getData() {
        // 获取数据
        voiceModelList = new ArrayList<>();
        loadview = (LinearLayout) findViewById(R.id.view_load);
        loadview.setVisibility(View.VISIBLE);
        // One full turn around the view's centre every 1000 ms, repeating until cancelled when the
        // ringtones arrive.
        loadAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadAnimation.setDuration(1000);
        loadAnimation.setRepeatCount(Animation.INFINITE);
        loadview.startAnimation(loadAnimation);
        Observable.create(new ObservableOnSubscribe<List<Ringtone>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<Ringtone>> emitter) {
                RingtoneManager ringtoneManager = new RingtoneManager(SettingDoorVoiceActivity.this);
                List<Ringtone> loaded = new ArrayList<>();
                // getCursor() is read once for the row count; each position from 0 to count-1
                // becomes one Ringtone, and the whole list goes out in a single onNext.
                for (int i = 0, length = ringtoneManager.getCursor().getCount(); i < length; i++) {
                    loaded.add(ringtoneManager.getRingtone(i));
                }
                emitter.onNext(loaded);
            }
        }).subscribeOn(Schedulers.io())//在io线程读取铃声
                .observeOn(AndroidSchedulers.mainThread())  //在主线程回调
                .as(RxLife.as(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(new Observer<List<Ringtone>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull List<Ringtone> ringtones) {
                        // initView runs right after getData inside onCreate, and a main-thread
                        // callback cannot run before onCreate returns, so the adapter is set by
                        // now; if it were not, the result would be dropped.
                        if (doorVoiceAdapter != null) {
                            if (loadAnimation != null) {
                                loadAnimation.cancel();
                            }
                            // The loader and its text are hidden only once data arrives.
                            loadview.setBackground(null);
                            loadview.setVisibility(View.GONE);
                            findViewById(R.id.activity_loading_tv).setVisibility(View.GONE);
                            voiceModelList.addAll(ringtones);
                            doorVoiceAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void initView() {
        doorVoiceRecyclerView = (RecyclerView) findViewById(R.id.activity_doorvoice_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        doorVoiceRecyclerView.setLayoutManager(linearLayoutManager);
        doorVoiceAdapter = new DoorVoiceAdapter(this, voiceModelList);
        doorVoiceRecyclerView.setAdapter(doorVoiceAdapter);
        iv_back = (ImageView) findViewById(R.id.back_iv);
    }

    private void onClick() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onStop() {
        // Stops the adapter's player each time the screen stops, before super.onStop() runs.
        if (doorVoiceAdapter != null) {
            doorVoiceAdapter.onStopMediaplayer();
        }
        super.onStop();
    }

}
