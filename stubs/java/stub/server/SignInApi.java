/* Server stand-in (not a library): the endpoints of sign-in, app update, home counts, password,
 * statistics, vehicle status list and the device/plate pick list of the binding screens. */
package stub.server;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stub.server.CarDataServer.data;
import static stub.server.CarDataServer.map;

public class SignInApi {

    static void register() {
        CarDataServer.open("system/login", SignInApi::login);
        CarDataServer.open("api/business/AppVersion/IsLatestVersion", SignInApi::latestVersion);
        CarDataServer.open("download/" + data.appVersion.file, SignInApi::apk);
        CarDataServer.route("api/risk/Home/GetCountVehcList", SignInApi::vehicleCounts);
        CarDataServer.route("user/changePasswordAPP", SignInApi::changePassword);
        CarDataServer.route("api/risk/Home/GetSysPresentation", SignInApi::presentation);
        CarDataServer.route("api/risk/car-location-list", SignInApi::locationList);
        CarDataServer.route("wx/equipment-imei-query", SignInApi::unbound);
    }

    /** JSON loginName, password -> code 200, data.br_User, data.funList[].name and the session cookie;
     *  code 2 (no such account) or 3 (wrong password) with the info text. */
    static Object login(CarDataServer.Req r) {
        String name = r.p("loginName");
        Data.User u = name == null ? null : data.userByLogin(name.trim());
        if (u == null) return map("code", 2, "info", "账号不存在");
        if (!u.password.equals(r.p("password"))) return map("code", 3, "info", "密码错误");
        r.signIn(u);
        List<Object> menus = new ArrayList<>();
        for (String m : u.funList) menus.add(map("name", m));
        return map("code", 200, "info", "登录成功", "data", map(
                "br_User", map("U_ID", u.U_ID, "U_NICK", u.U_NICK, "RC_ID", u.RC_ID, "RC_NAME", data.companyName(u.RC_ID),
                        "CD_ID", u.CD_ID, "CD_NAME", data.deptName(u.CD_ID)),
                "funList", menus));
    }

    /** version -> code 1, aaData.needUpdate (latest newer than it) and aaData.url of the apk here. */
    static Object latestVersion(CarDataServer.Req r) {
        boolean newer = compare(data.appVersion.versionName, String.valueOf(r.p("version"))) > 0;
        return map("code", 1, "info", "", "aaData",
                map("needUpdate", newer, "url", CarDataServer.base() + "download/" + data.appVersion.file));
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int part(String[] p, int i) {
        return i < p.length && p[i].matches("\\d+") ? Integer.parseInt(p[i]) : 0;
    }

    /** The apk of the latest version: a small zip naming the version. */
    static Object apk(CarDataServer.Req r) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("versionName=" + data.appVersion.versionName + "\n").getBytes(UTF_8));
        }
        r.contentType = "application/vnd.android.package-archive";
        return bytes.toByteArray();
    }

    /** The signed-in user's vehicles counted by their state now: Count, OnLineCount (running),
     *  StopCount (parked, device online), OffLineCount (no device or device silent). */
    static Object vehicleCounts(CarDataServer.Req r) {
        int[] n = new int[4];
        long now = CarDataServer.now();
        List<Data.Vehicle> vs = data.vehiclesOf(r.user);
        for (Data.Vehicle v : vs) n[Tracks.status(v, now)]++;
        return map("Count", vs.size(), "OnLineCount", n[1], "StopCount", n[2], "OffLineCount", n[3]);
    }

    /** oldPassword, password -> the signed-in user's password, when oldPassword is his current one;
     *  {"success": true}. */
    static Object changePassword(CarDataServer.Req r) {
        if (!r.has("password")) return map("success", false, "message", "新密码不能为空");
        if (!r.user.password.equals(r.p("oldPassword"))) return map("success", false, "message", "旧密码不正确");
        r.user.password = r.p("password").trim();
        return map("success", true, "message", "密码修改成功");
    }

    /** The daily figures of the last seven days (today last) over the trips of the user's vehicles that
     *  ended by now: VT_TOTALMILEAGE in m, VT_CUMULATIVEOIL and VT_IDLEFUEL in ml, VEHCTRACKCOUNT =
     *  GPS fixes, the other counts = events. A JSON array. */
    static Object presentation(CarDataServer.Req r) {
        List<Object> days = new ArrayList<>();
        long today = Tracks.dayStart(CarDataServer.now());
        for (int k = 6; k >= 0; k--) {
            long from = Tracks.dayStart(today - k * Tracks.DAY + Tracks.DAY / 2);
            double km = 0, oil = 0, idleFuel = 0;
            int fixes = 0, idling = 0, speeding = 0, drag = 0;
            for (Data.Vehicle v : data.vehiclesOf(r.user)) {
                for (Tracks.Trip t : Tracks.trips(v, from, from + Tracks.DAY)) {
                    km += t.km;
                    oil += t.oil;
                    idleFuel += t.idleFuel;
                    fixes += t.fixes.size();
                    idling += t.idling;
                    speeding += t.speeding;
                    drag += t.dragRacing;
                }
            }
            days.add(map("VT_ENDTIME", CarDataServer.date(from), "VT_TOTALMILEAGE", Math.round(km * 1000),
                    "VEHCTRACKCOUNT", fixes, "VT_CUMULATIVEOIL", Math.round(oil * 1000), "VT_IDLEFUEL", Math.round(idleFuel * 1000),
                    "VT_IDLINGCOUNT", idling, "VT_SPEEDINGCOUNT", speeding, "VT_DRAGRACINGCOUNT", drag));
        }
        return days;
    }

    /** imei, plateNo (parts, "" = all), limit, skip (pages of limit rows) -> code 200 and the rows
     *  imei, address, locTime, plateNo of the user's vehicles that have a device, at their last fix. */
    static Object locationList(CarDataServer.Req r) {
        String imei = r.has("imei") ? r.p("imei").trim() : "", plate = r.has("plateNo") ? r.p("plateNo").trim().toUpperCase() : "";
        List<Object> rows = new ArrayList<>();
        for (Data.Vehicle v : data.vehiclesOf(r.user)) {
            if (v.IMEI.isEmpty() || !v.IMEI.contains(imei) || !v.V_PLATES.toUpperCase().contains(plate)) continue;
            Tracks.Fix f = Tracks.fixAt(v, CarDataServer.now());
            rows.add(map("imei", v.IMEI, "address", f == null ? "" : Tracks.address(f.lat, f.lon),
                    "locTime", f == null ? "" : CarDataServer.fmt(f.t), "plateNo", v.V_PLATES));
        }
        int limit = r.i("limit", 10), from = Math.min(r.i("skip", 0) * limit, rows.size());
        return map("code", 200, "info", "", "aaData", rows.subList(from, Math.min(from + limit, rows.size())));
    }

    /** The pick list of the binding screens: the user's company's devices on no vehicle ({imei}) and
     *  the user's vehicles without a device ({plateNo}); BindSearchActivity filters it as typed. */
    static Object unbound(CarDataServer.Req r) {
        List<Object> rows = new ArrayList<>();
        for (Data.Device d : data.devices) {
            if (d.RC_ID.equals(r.user.RC_ID) && data.vehicleByImei(d.IMEI) == null) rows.add(map("imei", d.IMEI, "plateNo", ""));
        }
        for (Data.Vehicle v : data.vehiclesOf(r.user)) {
            if (v.IMEI.isEmpty()) rows.add(map("imei", "", "plateNo", v.V_PLATES));
        }
        return map("code", 200, "info", "", "aaData", rows);
    }
}
