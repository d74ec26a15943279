/* Server stand-in (not a library): the endpoints of the daily vehicle checks (the vehicle list with
 * each one's last check, the check items, registering a check and its photos, the records of a
 * vehicle, one record with its remarks and photos). Checks live in Data.checks; an uploaded photo is
 * kept in memory under its code and served at its address (GetPicture?code=). */
package stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stub.server.CarDataServer.data;
import static stub.server.CarDataServer.fail;
import static stub.server.CarDataServer.map;

public class CheckApi {

    /** Uploaded photos: code -> JPEG bytes. */
    public static final Map<String, byte[]> PICTURES = new ConcurrentHashMap<>();

    static void register() {
        CarDataServer.route("api/business/DailyCheck/GetList", CheckApi::list);
        CarDataServer.route("api/business/DailyCheck/getDailyCheckProject", CheckApi::projects);
        CarDataServer.route("api/business/DailyCheck/Add", CheckApi::add);
        CarDataServer.route("api/business/DailyCheck/UploadAtt", CheckApi::upload);
        CarDataServer.route("api/business/DailyCheck/GetRecord", CheckApi::records);
        CarDataServer.open("api/business/DailyCheck/GetPicture", CheckApi::picture);
    }

    /** Newest check first: by check date, then by the time it was entered, then by id. */
    static final Comparator<Data.Check> NEWEST = Comparator.comparing((Data.Check c) -> c.DC_CHECKDATE)
            .thenComparing(c -> c.DC_CREATETIME).thenComparing(c -> Integer.parseInt(c.DC_ID)).reversed();

    /** key (a part of the plate), iDisplayStart, iDisplayLength -> {iTotalRecords, aaData: the page of
     *  the user's vehicles with their last check}: V_ID, V_PLATES, V_SERSTATUS, VL_NAME (登记车型 text),
     *  VL_PROPERTY, D_DEPT (department), D_NAME (driver), V_MILEAGE, DC_ID, DC_CREATER (who checked),
     *  DC_CREATETIME; the DC_ fields are "" for a vehicle never checked. */
    static Object list(CarDataServer.Req r) {
        String key = r.has("key") ? r.p("key").trim().toUpperCase() : "";
        List<Object> rows = new ArrayList<>();
        for (Data.Vehicle v : data.vehiclesOf(r.user)) {
            if (!v.V_PLATES.toUpperCase().contains(key)) continue;
            Data.Check last = data.checks.stream().filter(c -> c.V_ID.equals(v.V_ID)).min(NEWEST).orElse(null);
            Data.Driver d = data.driver(v.D_ID);
            rows.add(map("V_ID", v.V_ID, "V_PLATES", v.V_PLATES, "V_SERSTATUS", v.V_SERSTATUS,
                    "VL_NAME", data.dictText("登记车型", v.V_MODEL), "VL_PROPERTY", v.V_PROPERTY, "D_DEPT", data.deptName(v.CD_ID),
                    "D_NAME", d == null ? "" : d.D_NAME, "V_MILEAGE", String.valueOf(v.V_MILEAGE),
                    "DC_ID", last == null ? "" : last.DC_ID, "DC_CREATER", last == null ? "" : data.userName(last.DC_CREATER),
                    "DC_CREATETIME", last == null ? "" : last.DC_CREATETIME));
        }
        return CarDataServer.table(rows, r);
    }

    /** -> {aaData: {projectList: the check items}}; with id = a check's DC_ID also its remarks and the
     *  addresses of its photos: {aaData: {projectList, remarks, picturePath: [address]}} (the items in
     *  the order of that check's DC_PROJECT). */
    static Object projects(CarDataServer.Req r) {
        if (!r.has("id")) return map("aaData", map("projectList", data.checkItems));
        Data.Check c = data.check(r.p("id").trim());
        Data.Vehicle v = c == null ? null : data.vehicle(c.V_ID);
        if (v == null || !data.sees(r.user, v.RC_ID, v.CD_ID)) return fail("检查记录不存在");
        List<String> pictures = new ArrayList<>();
        for (String p : c.DC_PICTUREPATH.split(";")) {
            if (!p.isEmpty()) pictures.add(CarDataServer.base() + "api/business/DailyCheck/GetPicture?code=" + p);
        }
        return map("aaData", map("projectList", data.checkItems, "remarks", c.DC_REMARKS, "picturePath", pictures));
    }

    /** code -> the bytes of that uploaded photo (image/jpeg), asked without a session as an image
     *  loader does; 404 for an unknown code. */
    static Object picture(CarDataServer.Req r) {
        byte[] jpeg = r.has("code") ? PICTURES.get(r.p("code").trim()) : null;
        if (jpeg == null) {
            r.status = 404;
            return fail("图片不存在");
        }
        r.contentType = "image/jpeg";
        return jpeg;
    }

    /** V_ID, DC_REMARKS, DC_CHECKDATE ("yyyy-MM-dd"), DC_CHECKPROJECT (the codes found normal, comma
     *  separated; absent or "" = none), DC_PICTUREPATH (photo codes, ";" separated) -> the check is
     *  stored, entered now by the user; {code 1}, or {code 0, message}. */
    static Object add(CarDataServer.Req r) {
        Data.Vehicle v = r.has("V_ID") ? PositionApi.visible(r, r.p("V_ID")) : null;
        if (v == null) return fail("请选择车辆");
        String date = r.has("DC_CHECKDATE") ? r.p("DC_CHECKDATE").trim() : "";
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) return fail("请填写检查日期");
        String pictures = r.has("DC_PICTUREPATH") ? r.p("DC_PICTUREPATH").trim() : "";
        for (String p : pictures.split(";")) {
            if (!p.isEmpty() && !PICTURES.containsKey(p)) return fail("图片不存在：" + p);
        }
        Data.Check c = new Data.Check();
        c.DC_ID = Data.nextId(data.checks, x -> x.DC_ID);
        c.V_ID = v.V_ID;
        c.DC_CHECKDATE = date;
        c.DC_CREATETIME = CarDataServer.fmt(CarDataServer.now());
        c.DC_CREATER = r.user.U_ID;
        c.DC_REMARKS = r.has("DC_REMARKS") ? r.p("DC_REMARKS").trim() : "";
        c.DC_CHECKPROJECT = r.has("DC_CHECKPROJECT") ? r.p("DC_CHECKPROJECT").trim() : "";
        c.DC_PICTUREPATH = pictures;
        data.checks.add(c);
        return CarDataServer.ok("登记成功");
    }

    /** CTF_PICTURESTREAM (a Base64 JPEG) -> the photo is kept; {Code 0, Message: its code}, or
     *  {Code 1, Message: why}. */
    static Object upload(CarDataServer.Req r) {
        byte[] jpeg;
        try {
            jpeg = r.has("CTF_PICTURESTREAM") ? Base64.getMimeDecoder().decode(r.p("CTF_PICTURESTREAM")) : new byte[0];
        } catch (IllegalArgumentException e) {
            jpeg = new byte[0];
        }
        if (jpeg.length < 3 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) return map("Code", 1, "Message", "图片格式错误");
        String code = "dailycheck/" + CarDataServer.date(CarDataServer.now()).replace("-", "") + "/" + (PICTURES.size() + 1) + ".jpg";
        PICTURES.put(code, jpeg);
        return map("Code", 0, "Message", code);
    }

    /** vId, startFromTime, startToTime ("yyyy-MM-dd", each may be absent) -> {iTotalRecords, aaData:
     *  that vehicle's checks with a check date in the range, newest first}: DC_ID, DC_CHECKDATE,
     *  DC_CREATER (who checked), DC_REMARKS, DC_PROJECT ("1" normal / "2" abnormal per check item, in
     *  the order of the items, comma separated). */
    static Object records(CarDataServer.Req r) {
        List<Object> rows = new ArrayList<>();
        Data.Vehicle v = r.has("vId") ? PositionApi.visible(r, r.p("vId")) : null;
        String from = r.has("startFromTime") ? r.p("startFromTime").trim() : "", to = r.has("startToTime") ? r.p("startToTime").trim() : "9999";
        List<Data.Check> found = new ArrayList<>();
        for (Data.Check c : data.checks) {
            if (v != null && c.V_ID.equals(v.V_ID) && c.DC_CHECKDATE.compareTo(from) >= 0 && c.DC_CHECKDATE.compareTo(to) <= 0) found.add(c);
        }
        found.sort(NEWEST);
        for (Data.Check c : found) {
            List<String> normal = Arrays.asList(c.DC_CHECKPROJECT.split(","));
            StringBuilder project = new StringBuilder();
            for (Data.CheckItem i : data.checkItems) {
                project.append(project.length() == 0 ? "" : ",").append(normal.contains(i.DCP_PROJECT) ? "1" : "2");
            }
            rows.add(map("DC_ID", c.DC_ID, "DC_CHECKDATE", c.DC_CHECKDATE, "DC_CREATER", data.userName(c.DC_CREATER),
                    "DC_REMARKS", c.DC_REMARKS, "DC_PROJECT", project.toString()));
        }
        return map("iTotalRecords", rows.size(), "aaData", rows);
    }
}
