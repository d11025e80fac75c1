/*
 * Shows the photos and videos in two folders whose paths arrive as intent extras, grouped into one
 * list row per capture date, with an edit mode for selecting and deleting files. File names are
 * read and sorted at creation; each date key is cut out of the names, and each row hosts a grid
 * (PictureAdapter) of that date's items. The activity-level fields act as shared state: the
 * current mode picks which title list the outer adapter reads, and SELECTED holds every checkbox
 * state, which both adapters and the delete handler read and write. Video thumbnails are only
 * built, on a background task, the first time video mode is chosen.
 */
package com.solnovan.P2PCam264;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.common.LoadingDialog;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.CommonViewHolder;
import com.dalleren.zhihuichao.widget.MyGridView;
import com.dalleren.zhihuichao.widget.RecyclerViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 本地图片和视频，提供管理功能
 */
public class PictureVideoActivity extends BaseActivity
{
    /**
     * Initial capacity for the path lists; the lists grow as files are added.
     */
    private static final int DEFAULT_LIST_SIZE = 1;
    private String imagesPath;
    private String videosPath;
    /**
     * Set once the background thumbnail pass has started, so later switches to video mode only
     * refresh the list instead of decoding every video again.
     */
    private boolean mThumbnaillDone = false;
    /**
     * Read by both adapters to show checkboxes and to decide whether tapping a grid cell selects
     * it or opens a preview.
     */
    private boolean mIsEdit = false; /* basic edit mode */
    private MyMode mMode = MyMode.PHOTO; /* let photo is default mode */
    private PictureVideoAdapter mAdapter;
    private RadioGroup radioGroup;
    private TextView editTV;
    private RecyclerView recyclerView;
    private RelativeLayout bottombar;
    private ImageView btnDel;
    private KProgressHUD loadingDialog;

    /**
     * Full image paths, newest first after sorting and reversing; these same strings are the image
     * keys in SELECTED.
     */
    final List<String> imagePaths = new ArrayList<>(DEFAULT_LIST_SIZE);
    /**
     * Kept in ascending name order; the video titles are built by walking it backwards.
     */
    final List<String> videoFilePaths = new ArrayList<>(DEFAULT_LIST_SIZE); /* full file path */
    private List<String> videoPath = new ArrayList<>(DEFAULT_LIST_SIZE); /* only file name */
    /**
     * Keyed by bare video file name, matching the video keys in SELECTED; filled only by
     * setVideoImage on the background task.
     */
    private HashMap<String, Bitmap> videoImageMap = new HashMap<>();
    /**
     * Date keys, one per outer list row, in the order the rows appear; while editing, an extra
     * "-1" entry is appended that renders as the empty row type.
     */
    private List<String> IMAGE_TITLES = new ArrayList<>();
    private List<String> VIDEO_TITLES = new ArrayList<>();
    /**
     * Selection state shared by all rows: images are keyed by full path, videos by file name only,
     * which is why deletion rebuilds the full path for ".mp4" keys.
     */
    private Map<String, Boolean> SELECTED = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_picture_video);
        changeStatusBarTextColor(false);

        System.gc();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras bundle must carry both folder paths; they are used again later when deleting
        // and building thumbnails.
        imagesPath = bundle.getString("images_path");
        videosPath = bundle.getString("videos_path");

        LogUtil.i("PictureVideoActivity/onCreate-->" + imagesPath);
        LogUtil.i("PictureVideoActivity/onCreate-->" + videosPath);

        ImageView back_iv = findViewById(R.id.back_iv);
        editTV = findViewById(R.id.edit_tv);
        radioGroup = findViewById(R.id.picture_video_radiogroup); /* 相体 录像 */

        back_iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        editTV.setOnClickListener(btnEditClick);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId)
                {
                    case R.id.picture_radiobutton: // picture
                        mMode = MyMode.PHOTO;
                        mAdapter.notifyDataSetChanged();
                        break;
                    case R.id.video_radiobutton: // video
                        mMode = MyMode.VIDEO;
                        // The first switch to video mode starts the thumbnail task, whose
                        // onPostExecute refreshes the list; until then the video rows have no
                        // thumbnails to show.
                        if (!mThumbnaillDone)
                        {
                            new MyAsyncTask().execute();
                        }
                        else
                        {
                            mAdapter.notifyDataSetChanged();
                        }
                    default:
                        break;
                }
            }
        });

        recyclerView = findViewById(R.id.picture_video_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter has to exist before setImagesPath runs, because that method calls
        // mAdapter.notifyDataSetChanged().
        mAdapter = new PictureVideoAdapter();
        recyclerView.setAdapter(mAdapter);

        /* 底部的操作栏 */
        bottombar = findViewById(R.id.gridview_bottom);

        /* 删除图标 */
        btnDel = findViewById(R.id.gridview_btn_delete);
        btnDel.setOnClickListener(btnDelClick);

        setImagesPath(imagesPath);
        // Only the image load refreshes the adapter; video titles are built here but read only
        // after the mode switches to video.
        setVideoPath(videosPath);
    }

    /**
     * 删除，点击事件监听
     */
    private View.OnClickListener btnDelClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Runs for both dialog buttons; only the positive button does any work.
            DialogInterface.OnClickListener lsDelete = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (which == DialogInterface.BUTTON_POSITIVE)
                    {
                        List<String> delQueue = new ArrayList<>(); /* 将要删除的文件存放于队列 */

                        /* from set to delete select items */
                        for (Map.Entry<String, Boolean> entry : SELECTED.entrySet())
                        {
                            // Each selected file is deleted from disk and its key queued, so the
                            // in-memory lists can be pruned after the map is no longer being
                            // iterated.
                            if (entry.getValue())
                            {
                                String path = entry.getKey();
                                delQueue.add(path);
                                /*用于处理 删除时拼接路径*/
                                if (path.lastIndexOf(".mp4") != -1)
                                {
                                    path = videosPath + "/" + path;
                                }
                                File file = new File(path);
                                file.delete();
                            }
                        }

                        /* delete item */
                        for (String path : delQueue)
                        {
                            LogUtil.i("PictureVideoActivity/onClick65-->" + path);
                            if (imagePaths.contains(path))
                            {
                                imagePaths.remove(path);
                            }
                            // Video entries are matched by substring because the key is a bare
                            // file name while this list holds full paths; the break right after
                            // remove stops the for-each before it can advance over the changed
                            // list.
                            for (String s : videoFilePaths)
                            {
                                if (s.indexOf(path) != -1)
                                {
                                    videoFilePaths.remove(s);
                                    break;
                                }
                            }
                            // Thumbnails are keyed by bare file name, so only video keys match
                            // here; image paths fall through.
                            if (videoImageMap.containsKey(path))
                            {
                                videoImageMap.remove(path);
                            }
                        }

                        /* delete hashmap, arraylist and other */
                        Iterator<Map.Entry<String, Boolean>> iterator = SELECTED.entrySet().iterator();
                        // Removal goes through the iterator so the map can shrink while it is
                        // being walked without a ConcurrentModificationException.
                        while (iterator.hasNext())
                        {
                            Map.Entry<String, Boolean> entry = iterator.next();
                            if (delQueue.contains(entry.getKey()))
                            {
                                iterator.remove();
                            }
                        }

                        /* video */
                        for (String str : videoFilePaths)
                        {
                            LogUtil.i("PictureVideoActivity/onClick12-->" + str);
                        }
                        /* photo */
                        for (String str : imagePaths)
                        {
                            LogUtil.i("PictureVideoActivity/onClick14-->" + str);
                        }
                        /* hashmap video image path */
                        for (Map.Entry<String, Bitmap> entry : videoImageMap.entrySet())
                        {
                            LogUtil.i("PictureVideoActivity/onClick16-->" + entry.getKey() + "/" + entry.getValue());
                        }
                        //重设photo
                        IMAGE_TITLES.clear();
                        for (String path : imagePaths)
                        {
                            // The date is the text between the first and last underscore of the
                            // full path, e.g. "/pics/A_20190607_1.jpg" gives "20190607";
                            // rebuilding the list from scratch also drops any "-1" edit-mode
                            // entry.
                            String date = path.substring(path.indexOf("_") + 1, path.lastIndexOf("_"));

                            if (!IMAGE_TITLES.contains(date))
                            {
                                IMAGE_TITLES.add(date);
                            }
                        }
                        //重设Video
                        VIDEO_TITLES.clear();
                        // Walking backwards over the ascending file list puts the newest dates
                        // first, e.g. names "20190605_1.mp4" and "20190607_1.mp4" give titles
                        // "20190607", "20190605".
                        for (int i = videoFilePaths.size() - 1; i >= 0; i--)
                        {
                            String path = videoFilePaths.get(i);
                            String date = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("_"));

                            if (!VIDEO_TITLES.contains(date))
                            {
                                VIDEO_TITLES.add(date);
                            }
                        }
                        for (String str : VIDEO_TITLES)
                        {
                            LogUtil.i("PictureVideoActivity/onClick13-->" + str);
                        }
                        /* photo */
                        for (String str : IMAGE_TITLES)
                        {
                            LogUtil.i("PictureVideoActivity/onClick15-->" + str);
                        }

                        // Refreshes the outer rows; each rebind creates a new grid adapter from
                        // the pruned lists.
                        mAdapter.notifyDataSetChanged();
                    }
                }
            };

            // The dialog is shown only when at least one entry in SELECTED is true; otherwise a
            // toast asks the user to select something.
            boolean deletable = false;
            for (Map.Entry<String, Boolean> entry : SELECTED.entrySet())
            {
                if (entry.getValue())
                {
                    deletable = true;
                    break;
                }
            }
            if (!deletable)
            {
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.select_hint_photo));
                return;
            }
            // Both buttons share lsDelete, which checks for BUTTON_POSITIVE, so the negative
            // button just closes the dialog.
            new AlertDialog.Builder(PictureVideoActivity.this).setMessage(getString(R.string.dlgAreYouSureToDeleteThisSnapshot)).
                    setPositiveButton(getString(R.string.dlgDeleteSnapshotYes), lsDelete).setNegativeButton(getString(R.string.dlgDeleteSnapshotNo), lsDelete).show();
        }
    };

    /**
     * 编辑，点击事件监听
     */
    private View.OnClickListener btnEditClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Toggles edit mode, slides the bottom bar in or out and swaps the button text between
            // done and edit.
            if (!mIsEdit)
            {
                //底部导航栏显示动画
                bottombar.startAnimation(AnimationUtils.loadAnimation(PictureVideoActivity.this, R.anim.bottombar_slide_show));
                bottombar.setVisibility(View.VISIBLE);
                editTV.setText(getString(R.string.txt_done));
                mIsEdit = true;
            }
            else
            {
                //底部导航栏隐藏动画
                bottombar.startAnimation(AnimationUtils.loadAnimation(PictureVideoActivity.this, R.anim.bottombar_slide_hide));
                bottombar.setVisibility(View.GONE);
                editTV.setText(R.string.txt_edit);
                mIsEdit = false;
            }

            // Entering edit mode appends a "-1" title that getItemViewType maps to EMPTY_VIEW,
            // adding one blank row at the end; leaving edit mode removes it from the list of the
            // current mode.
            if (mIsEdit)
            {
                if (mMode == MyMode.VIDEO)
                {
                    VIDEO_TITLES.add("-1");
                }
                else
                {
                    IMAGE_TITLES.add("-1");
                }
            }
            else
            {
                if (mMode == MyMode.VIDEO)
                {
                    VIDEO_TITLES.remove("-1");
                }
                else
                {
                    IMAGE_TITLES.remove("-1");
                }
            }

            /*点击事件处理，恢复checkbox为未选中状态*/
            for (Map.Entry<String, Boolean> entry : SELECTED.entrySet())
            {
                // Putting a value under an existing key is not a structural change, so the
                // entry-set loop can keep going while every selection is cleared.
                SELECTED.put(entry.getKey(), false);
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    private void onImageClick(int position, List<String> paths)
    {
        LogUtil.i("PictureAdapter/onImageClick-->" + position + "/" + paths.size());

        // In video mode the grid paths are bare file names, so the first full path containing the
        // name is found and passed alone, as a one-item list at position 0.
        if (mMode != MyMode.PHOTO)
        {
            List<String> videos = new ArrayList<>();
            String filename = paths.get(position);
            for (String str : videoFilePaths)
            {
                if (str.lastIndexOf(filename) != -1)
                {
                    videos.add(str);
                    break;
                }
            }
            /**
             * 进入全屏
             * 播放视频文件
             */
            Intent playViedio = new Intent(this, PlayVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("videos", (ArrayList<String>) videos);
            bundle.putInt("position", 0);
            bundle.putInt("size", 1);
            playViedio.putExtras(bundle);
            startActivity(playViedio);
        }
        else
        {
            /* 全屏预览 */
            Intent intent = new Intent(this, BrowsePictureActivity.class);
            String filename = paths.get(position);
            int size = paths.size();
            Bundle bundle = new Bundle();
            // For photos the whole date group is passed with the tapped index, so the browser can
            // page through that day's images.
            bundle.putStringArrayList("files", (ArrayList<String>) paths);
            bundle.putString("filename", filename);
            bundle.putInt("size", size);
            bundle.putInt("pos", position);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 设置图片路径
     *
     * @param path
     */
    private void setImagesPath(String path)
    {
        // Rebuilds the image paths and titles from the folder; existing SELECTED values are kept,
        // and only new paths get false.
        imagePaths.clear();
        IMAGE_TITLES.clear();
        String[] files = new File(path).list();
        if (files != null && files.length > 0)
        {
            // Sorting ascending and then reversing leaves imagePaths newest name first; list()
            // returns null for a folder that can't be read, and that case leaves the lists empty.
            Arrays.sort(files);
            for (String str : files)
            {
                imagePaths.add(path + "/" + str);
            }
            Collections.reverse(imagePaths);
        }

        for (String str : imagePaths)
        {
            // Same date extraction as in the delete handler, e.g. ".../A_20190607_1.jpg" gives
            // "20190607"; each name needs at least two underscores after the path starts, or
            // substring throws.
            String date = str.substring(str.indexOf("_") + 1, str.lastIndexOf("_"));
            LogUtil.i("PictureVideoActivity/setImagesPath-->" + str);
            if (!SELECTED.containsKey(str))
            {
                SELECTED.put(str, false);
            }
            if (!IMAGE_TITLES.contains(date))
            {
                IMAGE_TITLES.add(date);
            }
        }
        for (Map.Entry<String, Boolean> entry : SELECTED.entrySet())
        {
            LogUtil.i("PictureVideoActivity/onClick111-->" + entry.getKey() + "/" + entry.getValue());
        }

        // Shows the photo rows at once, since photo is the default mode.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 显示视频的缩略图
     *
     * @param path
     */
    private void setVideoImage(String path)
    {
        Bitmap bitmap;
        LogUtil.i("PictureVideoActivity/setVideoImage-->" + path);

        // Set before decoding starts, on the background thread, so the flag means the pass has
        // begun, not that it has finished.
        mThumbnaillDone = true;
        String[] files = new File(path).list();
        videoImageMap.clear();
        if (files != null && files.length > 0)
        {
            Arrays.sort(files);
            for (String filename : files)
            {
                String videoPath = path + "/" + filename;
                // Builds a small thumbnail from the video file; a file that yields none gets the
                // null_bg drawable, so every listed file name ends up with a bitmap entry.
                bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                /* if no thumbnail can be made, use the default image instead */
                if (bitmap == null)
                {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.null_bg);
                    videoImageMap.put(filename, bitmap);
                }
                else
                {
                    videoImageMap.put(filename, bitmap);
                }
            }
        }
    }

    /**
     * 设置视频文件路径
     *
     * @param path
     */
    private void setVideoPath(String path)
    {
        // Rebuilds the full video paths and titles; videoPath only ever receives bare names here.
        videoFilePaths.clear();
        VIDEO_TITLES.clear();
        String[] files = new File(path).list();
        if (files != null && files.length > 0)
        {
            Arrays.sort(files);
            for (String str : files)
            {
                videoPath.add(str);
                videoFilePaths.add(path + "/" + str);
                // Video selection keys are bare file names, unlike image keys, which are full
                // paths.
                if (!SELECTED.containsKey(str))
                {
                    SELECTED.put(str, false);
                }
            }
        }

        for (String str : videoFilePaths)
        {
            LogUtil.i("PictureVideoActivity/setVideoPath-->" + str);
        }
        for (int i = videoFilePaths.size() - 1; i >= 0; i--) //逆序遍历
        {
            String filename = videoFilePaths.get(i);
            // The date is the file name up to its last underscore, e.g. "/vids/20190607_1.mp4"
            // gives "20190607"; a name without an underscore makes substring throw.
            String date = filename.substring(filename.lastIndexOf("/") + 1, filename.lastIndexOf("_"));
            if (!VIDEO_TITLES.contains(date))
            {
                VIDEO_TITLES.add(date);
            }
        }
    }

    private void doAnim(int pos)
    {

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Releases the thumbnails decoded by setVideoImage, skipping any already recycled.
        for (Bitmap bitmap : videoImageMap.values())
        {
            if (bitmap != null && !bitmap.isRecycled())
            {
                bitmap.recycle();
            }
        }
    }

    private enum MyMode
    {
        PHOTO, VIDEO
    }

    /**
     * 照片和视频列表适配器
     */
    class PictureVideoAdapter extends RecyclerView.Adapter<RecyclerViewHolder>
    {
        private final int CONTENT_VIEW = 0x00;
        private final int EMPTY_VIEW = 0x01;

        @Override
        public int getItemCount()
        {
            // One outer row per date title of the current mode, including the "-1" entry while
            // editing.
            if (mMode == MyMode.VIDEO)
                return VIDEO_TITLES.size();
            else
                return IMAGE_TITLES.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            // A title of "-1" marks the blank edit-mode row; every other title is a date row.
            String str = "";
            if (mMode == MyMode.VIDEO)
            {
                str = VIDEO_TITLES.get(position);
            }
            else
            {
                str = IMAGE_TITLES.get(position);
            }

            //判断显示的item view
            if (str.equals("-1"))
            {
                return EMPTY_VIEW;
            }
            else
            {
                return CONTENT_VIEW;
            }
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View rootView = null;
            // Inflates the date-row layout or the blank layout to match getItemViewType.
            if (viewType == CONTENT_VIEW)
            {
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.picture_video_content_item_lin, parent, false);
            }
            else if (viewType == EMPTY_VIEW)
            {
                LogUtil.i("PictureVideoActivity/onCreateViewHolder-->empty");
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.picture_video_empty_item_view, parent, false);
            }

            return new RecyclerViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position)
        {
            holder.itemView.setTag(position);

            int viewType = getItemViewType(position);

            if (viewType == CONTENT_VIEW)
            {
                final TextView dateTv = holder.getChildView(R.id.date_tv);
                final CheckBox selectedCb = holder.getChildView(R.id.selected_cb);
                final MyGridView gridView = holder.getChildView(R.id.gridview);

                // The title is an eight-digit key; characters 0–4, 4–6 and 6–8 become year, month
                // and day with the Chinese unit characters, e.g. "20190607" becomes "2019年06月07日".
                String date = "";
                if (mMode == MyMode.VIDEO)
                {
                    date = VIDEO_TITLES.get(position);
                }
                else
                {
                    date = IMAGE_TITLES.get(position);
                }

                //注意subString 子串从0开始，后边表示的位置则从1开始！！
                /**
                 * 日期转换
                 *      ”2019“ +”060718“
                 *  => “2019年” + “06月” + “07日”
                 *
                 * 参考下标：01234567
                 */
                String dateText = date.substring(0, 4) + "\u5E74" + date.substring(4, 6) + "\u6708" + date.substring(6, 8) + "\u65E5";


                /* 显示日期 */
                dateTv.setText(dateText);
                /* 编辑态是否显示勾选框 */
                selectedCb.setVisibility(mIsEdit ? View.VISIBLE : View.INVISIBLE);

                /**
                 * boolean型   图片的全选or全不选
                 * true = all selected, otherwise false
                 */
                boolean allChecked = true;
                // The header checkbox is checked only when every SELECTED key containing this date
                // and ending in the current mode's extension is true; if no key matches, it stays
                // checked.
                for (Map.Entry<String, Boolean> entry : SELECTED.entrySet())
                {
                    String filename = entry.getKey();
                    boolean selected = entry.getValue();

                    /**
                     * 判断是否全选
                     */
                    if (filename.indexOf(date) != -1)
                    {
                        /* 视频 */
                        if (mMode == MyMode.VIDEO)
                        {
                            if (filename.lastIndexOf(".mp4") != -1)
                            {
                                /**
                                 * 有一个mp4没有选中，即可发出全选移动，取消当前循环，
                                 * 避免循环到最后一个。
                                 */
                                if (!selected)
                                {
                                    allChecked = false;
                                    break;
                                }
                                else
                                {
                                    continue;
                                }
                            }
                        }
                        /* 图片 */
                        else
                        {
                            if (filename.lastIndexOf(".jpg") != -1)
                            {
                                if (!selected)
                                {
                                    allChecked = false;
                                    break;
                                }
                                else
                                {
                                    continue;
                                }
                            }
                        }
                    }
                }
                /**
                 * 根据上述判断的结果   来设置勾选框为全选，还是全不选
                 */
                selectedCb.setChecked(allChecked);

                List<String> paths = new ArrayList<>();
                List<Bitmap> bitmaps = new ArrayList<>();
                // Video cells come from videoImageMap, so their order follows the HashMap and not
                // the file names, and they are empty until the thumbnail task has run; image cells
                // keep imagePaths' newest-first order.
                if (mMode == MyMode.VIDEO)
                {
                    for (Map.Entry<String, Bitmap> entry : videoImageMap.entrySet())
                    {
                        if (entry.getKey().lastIndexOf(date) != -1)
                        {
                            paths.add(entry.getKey());
                            bitmaps.add(entry.getValue());
                        }
                    }
                }
                else
                {
                    for (String str : imagePaths)
                    {
                        if (str.lastIndexOf(date) != -1)
                            paths.add(str);
                    }
                }

                // A new grid adapter is made on each bind, capturing this row's path and bitmap
                // lists.
                final PictureAdapter adapter = new PictureAdapter(paths, bitmaps);
                gridView.setAdapter(adapter);

                /**
                 * 日期勾选事件
                 * 用户手动勾选、全选、多选
                 */
                selectedCb.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        /* 去除中文 */
                        String d = dateTv.getText().toString();
                        // Removing the year, month and day characters turns the shown header back
                        // into the eight-digit key used to match file names.
                        d = d.replace("\u5E74", ""); //年
                        d = d.replace("\u6708", "");
                        d = d.replace("\u65E5", "");

                        LogUtil.i("PictureVideoAdapter/onClick-->" + selectedCb.isChecked() + "/" + mMode + "/" + d);

                        /**
                         * 日期全选
                         */
                        for (Map.Entry<String, Boolean> entry : SELECTED.entrySet())
                        {
                            // Every key of the current mode that contains the date is set to the
                            // header checkbox's new state, which selects or clears the whole day
                            // at once.
                            String filename = entry.getKey();
                            if (filename.indexOf(d) != -1)
                            {
                                if (mMode == MyMode.VIDEO)
                                {
                                    if (filename.lastIndexOf(".mp4") != -1)
                                        SELECTED.put(entry.getKey(), selectedCb.isChecked());
                                }
                                else
                                {
                                    if (filename.lastIndexOf(".jpg") != -1)
                                        SELECTED.put(entry.getKey(), selectedCb.isChecked());
                                }
                            }
                            LogUtil.i("PictureVideoAdapter/onClick-->" + entry.getKey() + "/" + entry.getValue());
                        }
                        // Only this row's grid is redrawn so its cell checkboxes pick up the new
                        // SELECTED values.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            else if (viewType == EMPTY_VIEW)
            {
                LogUtil.i("PictureVideoActivity/onBindViewHolder-->empty");
            }
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position, List<Object> payloads)
        {
            // With no payload this is a full rebind; a payload is read but leaves the row
            // unchanged.
            if (payloads.isEmpty())
            {
                onBindViewHolder(holder, position);
            }
            else
            {
                String str = (String) payloads.get(0);
            }
        }
    }

    /**
     * 图片列表适配器
     */
    class PictureAdapter extends BaseAdapter
    {
        private List<Bitmap> bitmaps;
        private List<String> paths;

        /**
         * The two lists are parallel in video mode, with bitmaps.get(i) belonging to paths.get(i);
         * in photo mode bitmaps is empty and only paths is used.
         */
        public PictureAdapter(List<String> paths, List<Bitmap> bitmaps)
        {
            this.paths = paths;
            this.bitmaps = bitmaps;
        }

        @Override
        public int getCount()
        {
            // One cell per path of this date.
            return paths.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Recycled views are reused; CommonViewHolder.get looks up the child views inside
            // convertView.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.picture_video_image_item_rel, parent, false);
            }

            final RelativeLayout container = (RelativeLayout) CommonViewHolder.get(convertView, R.id.video_container_rel);
            ImageView videoIv = (ImageView) CommonViewHolder.get(convertView, R.id.video_iv);
            ImageView playIv = (ImageView) CommonViewHolder.get(convertView, R.id.play_iv);
            CheckBox selectedCb = (CheckBox) CommonViewHolder.get(convertView, R.id.selected_cb);

            //图片的选中   勾选
            selectedCb.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);
            try
            {
                // Unboxing the looked-up Boolean throws NullPointerException when a path has no
                // SELECTED entry; it is caught so the cell still draws, leaving the checkbox as it
                // was.
                selectedCb.setChecked(SELECTED.get(paths.get(position)));
            }
            catch (NullPointerException e)
            {
                LogUtil.i("PictureVideoAdapter/NullPointerException-->123456");
                e.printStackTrace();
            }

            final String path = paths.get(position);

            /* 视频 */
            if (mMode == MyMode.VIDEO)
            {
                // Video cells show the ready-made thumbnail, and the play icon only outside edit
                // mode.
                videoIv.setImageBitmap(bitmaps.get(position));
                playIv.setVisibility(mIsEdit ? View.GONE : View.VISIBLE);
            }
            /* 照片 */
            else
            {
                playIv.setVisibility(View.GONE);
                //使用Glide异步加载图片
                Glide.with(parent.getContext()).load(path).asBitmap().into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
                    {
                        // The image is scaled to a fixed height with width kept in proportion,
                        // e.g. a 1920×1080 image with a height of 256 px gets width 1920×256/1080
                        // = 455.
                        int w, h;
                        w = resource.getWidth();
                        h = resource.getHeight();
                        h = getResources().getDimensionPixelSize(R.dimen.x256);
                        w = resource.getWidth() * h / resource.getHeight();

                        ViewGroup.LayoutParams params = videoIv.getLayoutParams();
                        params.height = h;
                        params.width = w;
                        videoIv.setImageBitmap(resource);
                    }
                });
            }

                    /*
                      GridView item监听器
                      编辑态点击切换勾选，否则打开预览
                     */
            container.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The checkbox is visible only in edit mode, so its visibility tells which
                    // mode is active: edit mode toggles selection, otherwise a tap opens the
                    // preview.
                    if (selectedCb.getVisibility() == View.VISIBLE)//编辑状态
                    {
                        selectedCb.setChecked(!selectedCb.isChecked());

                        LogUtil.i("PictureVideoAdapter/onClick862-->" + paths.get(position));
                        // Records the new state under the cell's key, so the header checkbox and
                        // the delete handler see it.
                        SELECTED.put(path, selectedCb.isChecked());
                    }
                    else
                    {
                        //打开预览界面
                        onImageClick(position, paths);
                    }
                }
            });


            return convertView;
        }
    }

    /**
     * Builds the video thumbnails off the main thread while a loading dialog is shown, then
     * refreshes the list.
     */
    class MyAsyncTask extends AsyncTask<String, Void, List<String>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            LogUtil.i("PictureVideoActivity/onPreExecute-->" + "11111");
            // The dialog is created on first use and then reused for later runs.
            if (loadingDialog == null)
            {
                loadingDialog = LoadingDialog.showDialog(PictureVideoActivity.this,"正在加载...");
            }
            loadingDialog.show();
        }

        @Override
        protected List<String> doInBackground(String... params)
        {
            LogUtil.i("PictureVideoActivity/doInBackground-->" + "11111");
            // Fills videoImageMap from the video folder; the result value is not used.
            setVideoImage(videosPath);
            return null;
        }

        @Override
        protected void onPostExecute(List<String> strings)
        {
            super.onPostExecute(strings);
            LogUtil.i("PictureVideoActivity/onPostExecute-->" + "11111");
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
            // Runs on the main thread, so the rows rebind with the finished thumbnails.
            mAdapter.notifyDataSetChanged();
        }
    }

    public final void removeCorruptImage()
    {

    }

}
