/*
 * Robolectric tests of sharing and deleting cameras, from the list rows and from a camera's
 * settings screen. A share is checked through the image written to the external Pictures folder,
 * the media-scan broadcast for it and the text ZXing decodes from it. It is then checked again
 * through the chooser that starts once a share target is registered. A delete is checked in the
 * static DeviceList, the local DatabaseManager, the server store and a snapshot file on external
 * storage.
 */
package com.dalleren.zhihuichao.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.model.CameraModel;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solnovan.P2PCam264.CameraSettingActivity;
import com.solnovan.P2PCam264.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static com.dalleren.zhihuichao.camera.CameraTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareDeleteTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void sharingSavesTheCamerasQrCodeToTheGallery() throws Exception {
        camera(DOOR, "门口", "888888");
        ActivityController<MyCameraActivity> list = openList();
        awaitOnline(DOOR);
        row(list.get(), 0).findViewById(R.id.share_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();

        File[] saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file in the Pictures folder: the one share wrote one image.
        assertEquals(1, saved.length);
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent must be the media-scan request for that same file, so the
        // gallery picks it up.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getAbsolutePath(), scan.getData().getPath());
        BufferedImage image = ImageIO.read(saved[0]);
        // Reads every pixel as a packed ARGB int in row order, the layout RGBLuminanceSource
        // takes, so ZXing can decode the code.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        // The code holds a JSON object with the camera's name, uid and password, as they were
        // given to camera() above.
        assertEquals("{\"name\": \"门口\",\"uid\": \"" + DOOR + "\",\"pwd\": \"888888\"}", text);

        // with the chat app there, the code goes to it and the list takes its answer in stride
        ResolveInfo chat = new ResolveInfo();
        // Registers one activity for image ACTION_SEND, so the share finds a target and starts a
        // chooser after saving the file.
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.tencent.mm";
        chat.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), chat);
        row(list.get(), 0).findViewById(R.id.share_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        Intent chooser = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // An OK result with no data must leave the list as it was, with one camera.
        shadowOf(list.get()).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(1, MyCameraActivity.DeviceList.size());
        close(list);
    }

    @Test
    public void aCameraIsDeletedFromItsRowAndFromItsSettings() throws Exception {
        camera(LIVING, "客厅", "admin");
        camera(DOOR, "门口", "888888");
        camera(GARAGE, "车库", "admin");
        ActivityController<MyCameraActivity> list = openList();
        awaitOnline(LIVING);
        awaitOnline(DOOR);
        DatabaseManager db = MainApplication.getInstance().databaseManager;
        // A one-byte file under the camera's Snapshot folder is recorded in the database as its
        // snapshot, so the settings delete can be seen removing both.
        File snapshot = new File(Environment.getExternalStorageDirectory(), "Snapshot/" + LIVING + "/IMG_20240103_101010.jpg");
        snapshot.getParentFile().mkdirs();
        Files.write(snapshot.toPath(), new byte[]{1});
        db.addSnapshot(LIVING, snapshot.getAbsolutePath(), 0);

        // from the second row: only that camera goes
        row(list.get(), 1).findViewById(R.id.delete_tv).performClick();
        // The row's delete asks first; only the positive button goes on with it.
        AlertDialog sure = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> device(DOOR) == null);
        assertEquals(2, MyCameraActivity.DeviceList.size());
        // getDeviceIdByUID gives -1 for a uid with no local row: DOOR is gone while LIVING stays.
        assertEquals(-1, db.getDeviceIdByUID(DOOR));
        assertTrue(db.getDeviceIdByUID(LIVING) >= 0);
        // the row below now opens its own camera's settings
        row(list.get(), 1).findViewById(R.id.setting_tv).performClick();
        // Row 1 now holds GARAGE, so its settings intent carries GARAGE's model. This call also
        // takes that intent off the queue before the next one is read.
        assertEquals(GARAGE, ((CameraModel) shadowOf(list.get()).getNextStartedActivity().getSerializableExtra("args1")).DevUid);

        // from its settings: deleted on the server, its files and rows too
        row(list.get(), 0).findViewById(R.id.setting_tv).performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        CameraSettingActivity settings = Robolectric.buildActivity(CameraSettingActivity.class, intent).setup().get();
        settings.findViewById(R.id.delete_tv).performClick();
        // The settings screen confirms its delete in its own dialog, not in an AlertDialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_tv).performClick();
        await(settings::isFinishing);
        // Result code 1 marks the camera as deleted. The server record is already gone before the
        // list is told.
        assertEquals(1, shadowOf(settings).getResultCode());
        assertTrue(server.store.where("AppCamera", "DevUid", LIVING).isEmpty());
        // Handing the result to the list removes the camera from DeviceList, its database row and
        // its snapshot file.
        shadowOf(list.get()).receiveResult(intent, 1, shadowOf(settings).getResultIntent());
        assertNull(device(LIVING));
        assertEquals(-1, db.getDeviceIdByUID(LIVING));
        assertFalse(snapshot.exists());
        close(list);
    }
}
