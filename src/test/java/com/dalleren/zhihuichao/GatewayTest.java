/*
 * Follows one gateway through its life on the cloud server that DeviceTests starts. Scanning a QR
 * code fills the MAC on the bind screen; the gateway is stored with a name and a room, and the
 * list shows it once the bind screen's result is handed back. A second bind of the same MAC, typed
 * in lower case, is refused. The stored record is then parsed into a GatewayModel, which opens the
 * edit screen to rename the gateway and then to unbind it.
 */
package com.dalleren.zhihuichao;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dalleren.zhihuichao.model.GatewayModel;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dalleren.zhihuichao.PlaceTests.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Binding a gateway by its scanned QR code, editing and unbinding it, the gateway list. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

    @After
    public void tearDown() {
        DeviceTests.closeAll();
    }

    @Test
    public void bindEditUnbind() throws Exception {
        MainApplication app = DeviceTests.start();
        JsonObject bedroom = new JsonObject();
        bedroom.addProperty("Id", "room2");
        bedroom.addProperty("ApplicationId", "home1");
        bedroom.addProperty("PlaceName", "卧室");
        // A second room gives the area dialog a choice: row 1 picks it, and the stored gateway
        // records room2.
        DeviceTests.server.store.add("ApplicationPlace", bedroom);
        SceneTests.load();
        // Granting the camera permission lets the scan button go ahead without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        GatewayManagerActivity list = DeviceTests.open(GatewayManagerActivity.class);
        RecyclerView rows = list.findViewById(R.id.gateway_rv);
        // The list starts with the one gateway the session seeds.
        TestCloud.await(() -> rows.getAdapter().getItemCount() == 1);

        tap(list.findViewById(R.id.add_iv));
        Intent add = DeviceTests.next(list);
        EditGatewayActivity bind = DeviceTests.open(EditGatewayActivity.class, add);
        tap(bind.findViewById(R.id.scan_iv));
        // Hands the scanned text to the bind screen, which shows it as the MAC.
        PlaceTests.scan(bind, "GW20C38F000001");
        assertEquals("GW20C38F000001", UserArea.text(bind, R.id.mac_tv));
        tap(bind.findViewById(R.id.name_container_rel));
        // A 13-character name is refused and name_tv stays empty; the shorter name typed next is
        // accepted.
        UserArea.input("一二三四五六七八九十一二三");
        assertEquals("", UserArea.text(bind, R.id.name_tv));
        UserArea.input("主网关");
        tap(bind.findViewById(R.id.area_container_rel));
        tap(DeviceTests.row(SceneTests.dialog().findViewById(R.id.icon_rv), 1));
        tap(bind.findViewById(R.id.add_btn));
        TestCloud.await(bind::isFinishing);
        JsonObject gateway = DeviceTests.server.store.first("ApplicationGateway", "UniqId", "GW20C38F000001");
        assertEquals("主网关", gateway.get("GatewayName").getAsString());
        assertEquals("room2", gateway.get("ApplicationPlaceId").getAsString());
        // The bind screen's result is handed to the list by hand, and the list then counts two
        // gateways.
        shadowOf(list).receiveResult(add, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals(2, rows.getAdapter().getItemCount());

        // a gateway already bound is refused
        EditGatewayActivity again = DeviceTests.open(EditGatewayActivity.class);
        tap(again.findViewById(R.id.mac_container_rel));
        // The MAC of the gateway just bound, in lower case, is still refused as already bound, so
        // the duplicate check does not depend on letter case.
        UserArea.input("gw20c38f000001");
        tap(again.findViewById(R.id.name_container_rel));
        UserArea.input("网关2");
        tap(again.findViewById(R.id.add_btn));
        TestCloud.await(() -> "该网关已被绑定".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());

        // Edit and unbind both open on the stored record parsed into the app's model, which the
        // screens take through DeviceTests.open.
        GatewayModel model = app.getGson().fromJson(gateway, GatewayModel.class);
        EditGatewayActivity edit = DeviceTests.open(EditGatewayActivity.class, model);
        tap(edit.findViewById(R.id.name_container_rel));
        UserArea.input("卧室网关");
        tap(edit.findViewById(R.id.save_tv));
        // The await polls the stored record itself, which the save renames in place.
        TestCloud.await(() -> "卧室网关".equals(gateway.get("GatewayName").getAsString()));

        EditGatewayActivity unbind = DeviceTests.open(EditGatewayActivity.class, model);
        tap(unbind.findViewById(R.id.delete_btn));
        SceneTests.clickInDialog(R.id.confirm_tv);
        TestCloud.await(unbind::isFinishing);
        assertNull(DeviceTests.server.store.first("ApplicationGateway", "UniqId", "GW20C38F000001"));
    }
}
