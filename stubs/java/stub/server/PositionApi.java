/* Server stand-in (not a library): the endpoints of the position and track screens (vehicle map,
 * plate look-up, live tracking, position at a time, trip list, trip replay). Every position comes
 * from Tracks, relative to now; a user sees only the vehicles in his scope (Data.vehiclesOf), and one
 * who manages vehicle use (车辆调度管理, whose list holds the whole company) locates any of its vehicles. */
package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static stub.server.CarDataServer.data;
import static stub.server.CarDataServer.fmt;
import static stub.server.CarDataServer.map;
import static stub.server.CarDataServer.now;

public class PositionApi {

    static void register() {
        CarDataServer.route("api/business/VehcLocation/GetVehcList", PositionApi::vehicleList);
        CarDataServer.route("api/risk/VehcLocation/GetCurrentVehcList", PositionApi::currentList);
        CarDataServer.route("api/risk/VehcLocation/GetVehcStatus", PositionApi::status);
        CarDataServer.route("api/risk/VehcLocation/GetCurrentTrackGps", PositionApi::currentTrack);
        CarDataServer.route("api/risk/VehcLocation/GetHistoricalPosition", PositionApi::historical);
        CarDataServer.route("api/risk/VehcLocation/GetTrackList", PositionApi::trackList);
        CarDataServer.route("api/risk/VehcLocation/GetGpsList", PositionApi::gpsList);
    }

    static final String[] STATUS = {"", "运行", "停止", "离线"};

    /** plates (a part of the plate, "" = all) -> an array of the user's vehicles {id, text = plate}. */
    static Object vehicleList(CarDataServer.Req r) {
        String part = r.has("plates") ? r.p("plates").trim().toUpperCase() : "";
        List<Object> rows = new ArrayList<>();
        for (Data.Vehicle v : data.vehiclesOf(r.user)) {
            if (v.V_PLATES.toUpperCase().contains(part)) rows.add(map("id", v.V_ID, "text", v.V_PLATES));
        }
        return rows;
    }

    /** vId, or rcId + companydeptCode (the department and those below it; "" = the company) -> an
     *  array of those vehicles that have a position: V_ID, V_PLATES, CD_ID (the department's name,
     *  shown after 部门), VS_STATUS 1 running / 2 stopped / 3 offline, VS_STATUSTEXT, VS_LAT, VS_LONG,
     *  VS_UPDATETIME (time of the last fix), VS_GPSDRCT, VS_GPSSPEED. */
    static Object currentList(CarDataServer.Req r) {
        long now = now();
        Set<String> depts = r.has("companydeptCode") ? data.deptTree(r.p("companydeptCode").trim()) : null;
        List<Object> rows = new ArrayList<>();
        for (Data.Vehicle v : data.vehiclesOf(r.user)) {
            if (!r.fits("vId", v.V_ID) || !r.fits("rcId", v.RC_ID) || depts != null && !depts.contains(v.CD_ID)) continue;
            Tracks.Fix f = Tracks.fixAt(v, now);
            if (f == null) continue;
            int s = Tracks.status(v, now);
            rows.add(map("V_ID", v.V_ID, "V_PLATES", v.V_PLATES, "CD_ID", data.deptName(v.CD_ID), "VS_STATUS", s,
                    "VS_STATUSTEXT", statusText(v, s, f, now), "VS_LAT", round(f.lat), "VS_LONG", round(f.lon),
                    "VS_UPDATETIME", fmt(f.t), "VS_GPSDRCT", f.dir, "VS_GPSSPEED", f.speed));
        }
        return rows;
    }

    /** The words after the state: the speed while running, how long it has stood, how long the
     *  device has been silent. */
    public static String statusText(Data.Vehicle v, int s, Tracks.Fix f, long now) {
        if (s == 1) return "车速" + f.speed + "km/h";
        if (s == 3) return "已离线" + span(now - f.t);
        List<Tracks.Trip> l = Tracks.trips(v, now - 14 * Tracks.DAY, now);
        return l.isEmpty() ? "停车超过14天" : "已停车" + span(now - l.get(l.size() - 1).end);
    }

    static String span(long ms) {
        long m = ms / 60000;
        return m >= 1440 ? m / 1440 + "天" + m % 1440 / 60 + "小时" : m >= 60 ? m / 60 + "小时" + m % 60 + "分钟" : m + "分钟";
    }

    /** vId -> one object: V_PLATES, VS_STATUS, VS_LAT, VS_LONG, VS_GPSDRCT, VS_LASTTRACKTIME (time of
     *  the fix), VT_STARTTIME and VT_TOTALTIME (minutes) of the trip under way or else the last one.
     *  A vehicle without a position (no device, or not the user's) answers VS_LAT = VS_LONG = 0. */
    static Object status(CarDataServer.Req r) {
        long now = now();
        Data.Vehicle v = visible(r, r.p("vId"));
        Tracks.Fix f = v == null ? null : Tracks.fixAt(v, now);
        if (f == null) {
            return map("V_PLATES", v == null ? "" : v.V_PLATES, "VS_STATUS", 3, "VS_LAT", 0, "VS_LONG", 0,
                    "VS_GPSDRCT", "", "VS_LASTTRACKTIME", "", "VT_STARTTIME", "", "VT_TOTALTIME", 0);
        }
        Tracks.Trip t = current(v, now);
        if (t == null) {
            List<Tracks.Trip> l = Tracks.trips(v, now - 14 * Tracks.DAY, now);
            t = l.isEmpty() ? null : l.get(l.size() - 1);
        }
        return map("V_PLATES", v.V_PLATES, "VS_STATUS", Tracks.status(v, now), "VS_LAT", round(f.lat), "VS_LONG", round(f.lon),
                "VS_GPSDRCT", f.dir, "VS_LASTTRACKTIME", fmt(f.t), "VT_STARTTIME", t == null ? "" : fmt(t.start),
                "VT_TOTALTIME", t == null ? 0 : (int) ((Math.min(t.end, now) - t.start) / 60000));
    }

    /** vId -> an array of the fixes of the trip under way, up to now, or else the one fix where it
     *  stands: {VL_LAT, VL_LONG, VL_TIME}; [] without a position. */
    static Object currentTrack(CarDataServer.Req r) {
        long now = now();
        Data.Vehicle v = visible(r, r.p("vId"));
        List<Object> rows = new ArrayList<>();
        Tracks.Fix f = v == null ? null : Tracks.fixAt(v, now);
        if (f == null) return rows;
        Tracks.Trip t = current(v, now);
        for (Tracks.Fix x : t == null ? List.of(f) : t.fixes) {
            if (x.t <= now) rows.add(map("VL_LAT", round(x.lat), "VL_LONG", round(x.lon), "VL_TIME", fmt(x.t)));
        }
        return rows;
    }

    /** vId, date ("yyyy-MM-dd HH:mm") -> an array of one: the last fix the device sent by then
     *  (never later than now): V_PLATES, VL_LAT, VL_LONG, VL_TIME, VL_GPSDRCT, VL_GPSSPEED; a vehicle
     *  without a device answers 0, 0; [] for a vehicle not the user's. */
    static Object historical(CarDataServer.Req r) {
        List<Object> rows = new ArrayList<>();
        Data.Vehicle v = visible(r, r.p("vId"));
        if (v == null || !r.has("date")) return rows;
        Tracks.Fix f = Tracks.fixAt(v, Math.min(CarDataServer.parse(r.p("date")), now()));
        rows.add(f == null
                ? map("V_PLATES", v.V_PLATES, "VL_LAT", 0, "VL_LONG", 0, "VL_TIME", "", "VL_GPSDRCT", "", "VL_GPSSPEED", 0)
                : map("V_PLATES", v.V_PLATES, "VL_LAT", round(f.lat), "VL_LONG", round(f.lon), "VL_TIME", fmt(f.t),
                        "VL_GPSDRCT", f.dir, "VL_GPSSPEED", f.speed));
        return rows;
    }

    /** vId, startDate, endDate ("yyyy-MM-dd HH:mm:ss") -> an array of the trips that started in the
     *  range and have ended, oldest first: VT_ID, VT_STARTTIME, VT_ENDTIME, VT_TOTALTIME ("HH:mm:ss"),
     *  VT_TOTALMILEAGE (km), VT_AVGSPEED (km/h), VT_CUMULATIVEOIL (L), all strings. */
    static Object trackList(CarDataServer.Req r) {
        List<Object> rows = new ArrayList<>();
        Data.Vehicle v = visible(r, r.p("vId"));
        if (v == null || !r.has("startDate") || !r.has("endDate")) return rows;
        for (Tracks.Trip t : Tracks.trips(v, CarDataServer.parse(r.p("startDate")), CarDataServer.parse(r.p("endDate")))) {
            long s = (t.end - t.start) / 1000;
            rows.add(map("VT_ID", t.id, "VT_STARTTIME", fmt(t.start), "VT_ENDTIME", fmt(t.end),
                    "VT_TOTALTIME", String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60),
                    "VT_TOTALMILEAGE", String.format(Locale.ROOT, "%.2f", t.km),
                    "VT_AVGSPEED", String.format(Locale.ROOT, "%.1f", t.avgSpeed()),
                    "VT_CUMULATIVEOIL", String.format(Locale.ROOT, "%.2f", t.oil)));
        }
        return rows;
    }

    /** vId, vtId -> an array of the trip's fixes in drive order {VL_LAT, VL_LONG, VL_TIME}; [] for a
     *  trip not of that vehicle or not driven yet. */
    static Object gpsList(CarDataServer.Req r) {
        List<Object> rows = new ArrayList<>();
        Data.Vehicle v = visible(r, r.p("vId"));
        Tracks.Trip t = v == null || !r.has("vtId") ? null : Tracks.trip(r.p("vtId").trim());
        if (t == null || t.v != v) return rows;
        long limit = Math.min(now(), Tracks.cutoff(v) - 1);
        for (Tracks.Fix f : t.fixes) {
            if (f.t <= limit) rows.add(map("VL_LAT", round(f.lat), "VL_LONG", round(f.lon), "VL_TIME", fmt(f.t)));
        }
        return rows;
    }

    /** The user's vehicle with this id (in his scope, or of his company for 车辆调度管理), or null. */
    static Data.Vehicle visible(CarDataServer.Req r, String id) {
        Data.Vehicle v = id == null ? null : data.vehicle(id.trim());
        return v != null && (data.sees(r.user, v.RC_ID, v.CD_ID)
                || r.user.funList.contains("车辆调度管理") && r.user.RC_ID.equals(v.RC_ID)) ? v : null;
    }

    /** The trip under way at now, or null. */
    static Tracks.Trip current(Data.Vehicle v, long now) {
        if (now >= Tracks.cutoff(v)) return null;
        long day = java.time.Instant.ofEpochMilli(now).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toEpochDay();
        for (long d = day - 1; d <= day; d++) {
            for (Tracks.Trip t : Tracks.tripsOfDay(v, d)) if (t.start <= now && now < t.end) return t;
        }
        return null;
    }

    static double round(double x) {
        return Math.round(x * 1e6) / 1e6;
    }
}
