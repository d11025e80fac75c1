/*
 * Writes snapshots and a recording into the per-camera folders before the list opens, then
 * exercises the pictures-and-videos screen. It checks that files are grouped by day with the newer
 * day first, and that a picture opens the browser at its place within its day. It also checks that
 * a video opens the player with its path and that edit mode deletes a selected day. The two day
 * groups come from three pictures written at the same moment, so grouping follows the day in the
 * file names.
 */
package com.dalleren.zhihuichao.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import com.dalleren.zhihuichao.R;
import com.solnovan.P2PCam264.BrowsePictureActivity;
import com.solnovan.P2PCam264.PictureVideoActivity;
import com.solnovan.P2PCam264.PlayVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static com.dalleren.zhihuichao.camera.CameraTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureVideoTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    private static File file(String folder, String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + LIVING + "/" + name);
        // The parent folder is created first, since a fresh storage directory from start() has no
        // per-camera folders.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        return file;
    }

    private static View gridItem(RecyclerView rows, int row, int item) {
        // Both the recycler row and the grid item inside it are awaited, because the grid fills
        // only after its row is bound.
        await(() -> rows.getChildCount() > row && ((GridView) rows.getChildAt(row).findViewById(R.id.gridview)).getChildCount() > item);
        return ((GridView) rows.getChildAt(row).findViewById(R.id.gridview)).getChildAt(item);
    }

    @Test
    public void picturesAndVideosByDayBrowsePlayAndDelete() throws Exception {
        file("Snapshot", "IMG_20240102_101010.jpg");
        File newer = file("Snapshot", "IMG_20240103_101010.jpg");
        file("Snapshot", "IMG_20240103_111111.jpg");
        File video = file("solnovanRecord", "20240103_121212.mp4");
        camera(LIVING, "客厅", "admin");
        ActivityController<MyCameraActivity> list = openList();
        // Only the device entry is needed, not a connection, because this screen reads local
        // files.
        await(() -> device(LIVING) != null);
        row(list.get(), 0).findViewById(R.id.photo_tv).performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        PictureVideoActivity pictures = Robolectric.buildActivity(PictureVideoActivity.class, intent).setup().get();
        RecyclerView rows = pictures.findViewById(R.id.picture_video_rv);
        // Three pictures spread over two days give two rows.
        assertEquals(2, rows.getAdapter().getItemCount());
        await(() -> rows.getChildCount() == 2);
        assertEquals("2024年01月03日", text(rows.getChildAt(0), R.id.date_tv));

        // a picture opens the day's pictures
        gridItem(rows, 0, 1).performClick();
        Intent browse = shadowOf(pictures).getNextStartedActivity();
        assertEquals(BrowsePictureActivity.class.getName(), browse.getComponent().getClassName());
        BrowsePictureActivity browser = Robolectric.buildActivity(BrowsePictureActivity.class, browse).setup().get();
        assertEquals(2, ((ViewPager) browser.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(1, ((ViewPager) browser.findViewById(R.id.view_pager)).getCurrentItem());

        // a video plays
        pictures.findViewById(R.id.video_radiobutton).performClick();
        // Switching to videos reloads the adapter to one day holding the one video.
        await(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        gridItem(rows, 0, 0).performClick();
        Intent play = shadowOf(pictures).getNextStartedActivity();
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        assertEquals(video.getAbsolutePath(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());

        // edit: select a day's pictures and delete them
        pictures.findViewById(R.id.picture_radiobutton).performClick();
        pictures.findViewById(R.id.edit_tv).performClick();
        assertEquals(View.VISIBLE, pictures.findViewById(R.id.gridview_bottom).getVisibility());
        await(() -> rows.getChildCount() == 3);
        // The checkbox on the first row selects the whole newer day.
        rows.getChildAt(0).findViewById(R.id.selected_cb).performClick();
        pictures.findViewById(R.id.gridview_btn_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion runs after the confirm button and is awaited on one of the newer day's
        // files.
        await(() -> !newer.exists());
        assertTrue(file("Snapshot", "IMG_20240102_101010.jpg").exists());
        // Only the older day's row remains.
        assertEquals(1, rows.getAdapter().getItemCount());
        close(list);
    }
}
