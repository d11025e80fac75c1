/*
 * Shows a swipeable, zoomable gallery of image files whose paths arrive in the "files" extra,
 * starting at the "pos" index, and lets the user share the page on screen. SamplePagerAdapter
 * builds one PhotoView per page and loads it with Glide. The share button takes the current pager
 * index into the same path list and hands that file to sharePicture. sharePicture builds a content
 * or file Uri and offers it through a chooser only to a fixed set of share activities.
 */
package com.solnovan.P2PCam264;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BrowsePictureActivity extends BaseActivity {

    private int mPosition;
    /**
     * Paths shared by the pager adapter and the share button, so a pager index always maps to the
     * same file in both.
     */
    private List<String> IMAGE_FILES;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_picture);
        Bundle b = getIntent().getExtras();
        IMAGE_FILES = b.getStringArrayList("files");
        mPosition = b.getInt("pos");

        for (String str : IMAGE_FILES) {
            LogUtil.i("BrowsePictureActivity/onCreate-->" + str);
        }

        ViewPager viewPager =
                (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new SamplePagerAdapter());
        viewPager.setCurrentItem(mPosition);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.share_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i("BrowsePictureActivity/onClick-->" + viewPager.getCurrentItem());
                // Shares whichever page is visible now, not the page the screen opened on.
                File file = new File(IMAGE_FILES.get(viewPager.getCurrentItem()));
                LogUtil.i("BrowsePictureActivity/onClick-->" + file.getPath());
                sharePicture(file);
            }
        });
    }

    private void sharePicture(File file){

        Uri shareFile = null;

        //由文件得到uri
        if (file.exists()){
            // From Android N on, file Uris can't be passed to other apps, so a FileProvider
            // content Uri is used with the authority built from the package name plus
            // ".fileprovider".
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                shareFile = FileProvider.getUriForFile(this, getPackageName()+".fileprovider", file);
            }else {
                shareFile = Uri.fromFile(file);
            }

        }
        // A missing file leaves shareFile null, and the method returns with no message.
        if(shareFile == null){
            return;
        }
        LogUtil.i("BrowsePictureActivity/sharePicture-->" + shareFile.getPath());
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareFile);

        PackageManager packageManager = getPackageManager();
        // Lists every activity that can take an image ACTION_SEND, so an empty result means no
        // receiver is installed at all.
        List<ResolveInfo> infos = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if(infos.isEmpty()){
            ToastUtil.showCenterToast(BrowsePictureActivity.this,"找不到该分享应用组件");
            return;
        }

        // Each resolved activity gets its own explicit intent with the stream Uri and a subject,
        // and only those whose class name is one of three hard-coded names are kept.
        List<Intent> targets = new ArrayList<Intent>();
        for(ResolveInfo info:infos){
            ActivityInfo activityInfo = info.activityInfo;

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, shareFile);
            intent.putExtra(Intent.EXTRA_SUBJECT, "二维码");
            intent.setPackage(activityInfo.packageName);
            intent.setClassName(activityInfo.packageName, info.activityInfo.name);
            if(activityInfo.name.equals("com.tencent.mobileqq.activity.JumpActivity")){
                targets.add(intent);
            }

            if(activityInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI") || activityInfo.name.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")){
                targets.add(intent);
            }
        }
        if(targets.size() <= 0){
            ToastUtil.showCenterToast(BrowsePictureActivity.this,"找不到该分享应用组件");
            return;
        }
        // The first kept target becomes the chooser's main intent and the rest go in as extra
        // choices; with three targets, one is removed here and two are added below.
        Intent chooser = Intent.createChooser(targets.remove(0), "选择分享");
        if(chooser == null){
            ToastUtil.showCenterToast(BrowsePictureActivity.this,"找不到该分享应用组件");
            return;
        }

        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[]{}));
        try{
            // Starting the chooser can still throw if the target can't be started, which is caught
            // and reported with the same toast.
            startActivityForResult(chooser,1);
        }catch(ActivityNotFoundException e){
            ToastUtil.showCenterToast(BrowsePictureActivity.this,"找不到该分享应用组件");
        }

    }

    /**
     * Every page is created fresh from IMAGE_FILES, so the page count equals the number of paths.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return IMAGE_FILES.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // The error and placeholder images both use no_banner, so a missing or unreadable file
            // shows that image instead of a blank page.
            PhotoView photoView = new PhotoView(container.getContext());
            File file = new File(IMAGE_FILES.get(position));
            Glide.with(container.getContext())
                    .load(file)
                    .error(R.drawable.no_banner)
                    .placeholder(R.drawable.no_banner)
                    .into(photoView);
            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, keeping only the pages the pager holds
            // in the container.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the view itself, so matching is by identity.
            return view == object;
        }

    }

}
