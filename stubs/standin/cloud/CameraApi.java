/*
 * Part of the stand-in cloud server (see CloudServer): the endpoints of IP cameras and the security log.
 * Cameras are kept per application (table AppCamera); the security log (table AppSecurityAlarmLog)
 * holds records with Id, AppId, OccurDate ("yyyy-MM-ddTHH:mm:ss+08:00") and Remark. A reset also
 * reloads the camera stand-ins (com.tutk.IOTC.CameraDevice) from their data file.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tutk.IOTC.CameraDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class CameraApi implements Module {

    static final String CAMERAS = "AppCamera";
    static final String LOGS = "AppSecurityAlarmLog";

    private static final String[] FIELDS = {"DevAccount", "Uuid", "DevNickName", "DevPwd", "DevUid", "ViewAccount",
            "ViewPwd", "CameraChannel", "AskFormatSdcard", "Snapshot", "ApplicationPlaceId"};

    @Override
    public void register(CloudServer server) {
        Store store = server.store;
        server.onReset(CameraDevice::reload);

        server.route("security/AppCameraQuery", req -> CloudServer.data(CAMERAS,
                Store.array(store.where(CAMERAS, "AppId", req.p("AppId")))));

        server.route("security/AppCameraAdd", req -> {
            String appId = req.p("AppId");
            String uid = req.p("DevUid").trim();
            if (appId.isEmpty() || uid.isEmpty()) {
                throw new Refused("缺少应用或摄像头UID");
            }
            for (JsonObject camera : store.where(CAMERAS, "AppId", appId)) {
                if (Store.str(camera, "DevUid").equalsIgnoreCase(uid)) {
                    throw new Refused("该摄像头已添加");
                }
            }
            JsonObject camera = new JsonObject();
            camera.addProperty("AppId", appId);
            JsonObject application = new JsonObject();
            application.addProperty("Id", appId);
            camera.add("ApplicationId", application);
            for (String field : FIELDS) {
                camera.addProperty(field, req.p(field));
            }
            camera.addProperty("DevUid", uid);
            camera.addProperty("ApplicationPlaceId", req.p("PlaceId"));
            camera.addProperty("EventNotification", req.i("EventNotification", 0));
            store.add(CAMERAS, camera);
            return CloudServer.data("Camera", camera.deepCopy());
        });

        server.route("security/AppCameraEdit", req -> {
            JsonObject camera = store.need(CAMERAS, req.p("Id"), "摄像头不存在");
            if (!req.p("Name").isEmpty()) {
                camera.addProperty("DevNickName", req.p("Name"));
            }
            if (!req.p("Pwd").isEmpty()) {
                camera.addProperty("DevPwd", req.p("Pwd"));
                camera.addProperty("ViewPwd", req.p("Pwd"));
            }
            camera.addProperty("ApplicationPlaceId", req.p("PlaceId"));
            if (!req.p("Channel").isEmpty()) {
                camera.addProperty("CameraChannel", req.p("Channel"));
            }
            return CloudServer.data(CAMERAS, camera.deepCopy());
        });

        server.delete("security/AppCameraDelete", req -> {
            if (store.remove(CAMERAS, req.id) == null) {
                throw new Refused("摄像头不存在");
            }
            return null;
        });

        // Time1/Time2 (yyyy-MM-dd) bound the days from Time1 up to, not including, Time2; empty: all
        server.route("security/AppQuerySecurityLog", req -> {
            String from = req.p("Time1");
            String to = req.p("Time2");
            List<JsonObject> logs = new ArrayList<>();
            for (JsonObject log : store.where(LOGS, "AppId", req.p("AppId"))) {
                String day = Store.str(log, "OccurDate");
                day = day.length() >= 10 ? day.substring(0, 10) : day;
                if ((from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) < 0)) {
                    logs.add(Store.filled(log.deepCopy(), "Remark"));
                }
            }
            // newest first
            logs.sort((a, b) -> Store.str(b, "OccurDate").compareTo(Store.str(a, "OccurDate")));
            JsonArray array = Store.array(logs);
            return CloudServer.data(LOGS, array);
        });

        // Id: the records' ids, comma-separated
        server.route("security/AppLogDelete", req -> {
            String appId = req.p("AppId");
            List<String> ids = Arrays.asList(req.p("Id").split(","));
            int removed = 0;
            for (String id : ids) {
                JsonObject log = store.get(LOGS, id.trim());
                if (log != null && Store.str(log, "AppId").equals(appId)) {
                    store.remove(LOGS, id.trim());
                    removed++;
                }
            }
            if (removed == 0) {
                throw new Refused("记录不存在");
            }
            return null;
        });
    }
}
