/* Server stand-in (not a library): the backend's state, loaded from data.json beside this class and
 * held in memory; the calls change it, nothing is written back. Field names are the JSON keys of the
 * file, and where the app reads a row under the same key the row is answered as it is. */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Data {

    public static class AppVersion { public String versionName, file; }
    public static class Company { public String RC_ID, RC_NAME; }
    /** PARENT_ID "" = a top department of its company. */
    public static class Dept { public String CD_ID, CD_NAME, RC_ID, PARENT_ID; }
    /** CD_ID "" = the whole company; D_ID "" = no driver bound; funList = the menu names. */
    public static class User { public String U_ID, loginName, password, U_NICK, RC_ID, CD_ID, D_ID; public List<String> funList; }
    public static class Driver { public String D_ID, D_NAME, D_PHONE, RC_ID, CD_ID; }
    /** offlineDays > 0: the device stopped reporting that many days ago (see Tracks.cutoff). */
    public static class Device { public String IMEI, RC_ID; public int offlineDays; }
    /** V_MODEL = 登记车型 itemValue; IMEI "" = no device; V_MILEAGE = odometer in km;
     *  route, trips ("HH:mm" starts), days (ISO weekdays "12345", null = every day), speed (top km/h)
     *  and fuel (L/100km) drive Tracks. */
    public static class Vehicle {
        public String V_ID, V_PLATES, V_MODEL, RC_ID, CD_ID, IMEI, D_ID, V_PROPERTY, V_SERSTATUS;
        public int V_MILEAGE;
        public String route, days;
        public List<String> trips;
        public int speed, fuel;
    }
    public static class Point { public double lat, lon; public String name; }
    public static class Route { public String id, name; public List<Point> points; }
    public static class DictItem { public String itemValue, itemText; }
    /** SCHEDULE = 车辆调度进度 itemValue; VA_CREATER = U_ID; V_MODEL / VA_REASON = itemValues;
     *  V_ID = the vehicle sent ("" none); SCHEDULE_TIME = time of the last operation. */
    public static class Application {
        public String VA_ID, VA_CREATER, RC_ID, CD_ID, V_MODEL, VA_REASON, VA_USETIMEBEGIN, VA_USETIMEEND,
                VA_USECAPTION, VA_CREATETIME, SCHEDULE_TIME, V_ID;
        public int SCHEDULE;
        public List<Op> ops;
    }
    /** An operation record as GetScheduleList answers it (VAS_OPERATOR = the nick name). */
    public static class Op { public String VAS_OPERTYPE, VAS_OPERATTIME, VAS_OPERATOR, VAS_OPERATCAPTION; }
    public static class CheckItem { public String DCP_PROJECT, D_TEXT, D_VALUE, D_DESC; }
    /** DC_CHECKPROJECT = the DCP_PROJECT codes found normal, comma separated; DC_CREATER = U_ID. */
    public static class Check { public String DC_ID, V_ID, DC_CHECKDATE, DC_CREATETIME, DC_CREATER, DC_REMARKS, DC_CHECKPROJECT, DC_PICTUREPATH; }

    public AppVersion appVersion;
    public List<Company> companies;
    public List<Dept> departments;
    public List<User> users;
    public List<Driver> drivers;
    public List<Device> devices;
    public List<Vehicle> vehicles;
    public List<Route> routes;
    public Map<String, List<DictItem>> dicts;
    public List<Application> applications;
    public List<CheckItem> checkItems;
    public List<Check> checks;

    /** The operation text recorded when an application enters state n (车辆调度进度 itemValue). */
    public static final String[] OP_NAMES = {"", "申请用车", "审批通过", "派车", "领车", "还车", "结束", "取消申请", "驳回"};
    /** The menu whose holder performs the step into state n (null: the applicant). */
    static final String[] OP_MENUS = {null, null, "车辆调度审批", "派车管理", "领车确认", "还车确认", "车辆调度管理", null, "车辆调度审批"};

    private static final Pattern REL = Pattern.compile("@(-?\\d+)(m| (\\d\\d:\\d\\d))?");

    /** Reads the file. A string "@D HH:mm" is the time HH:mm D days from today, "@D" that date,
     *  "@Mm" M minutes from now; they are resolved here, so the data always lies around today. */
    public static Data load(Path file) throws Exception {
        JsonElement tree;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            tree = JsonParser.parseReader(r);
        }
        Data d = CarDataServer.GSON.fromJson(resolve(tree), Data.class);
        for (Application a : d.applications) {
            if (a.ops == null) d.history(a);
        }
        return d;
    }

    private static JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(resolve(m.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolve(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = REL.matcher(e.getAsString());
            if (m.matches()) {
                int n = Integer.parseInt(m.group(1));
                if ("m".equals(m.group(2))) return new JsonPrimitive(CarDataServer.fmt(CarDataServer.now() + n * 60000L));
                String day = LocalDate.now().plusDays(n).toString();
                return new JsonPrimitive(m.group(3) == null ? day : day + " " + m.group(3) + ":00");
            }
        }
        return e;
    }

    /** Operation records for a seed application without any, from its state and times. */
    private void history(Application a) {
        int s = a.SCHEDULE;
        a.ops = new ArrayList<>();
        a.SCHEDULE = 0;
        long create = CarDataServer.parse(a.VA_CREATETIME);
        long[] at = {0, create, create + 3600000, create + 7200000, CarDataServer.parse(a.VA_USETIMEBEGIN),
                CarDataServer.parse(a.VA_USETIMEEND), CarDataServer.parse(a.VA_USETIMEEND) + 1800000, create + 1800000, create + 3600000};
        int[] path = s == 7 ? new int[]{1, 7} : s == 8 ? new int[]{1, 8} : new int[]{1, 2, 3, 4, 5, 6};
        for (int step : path) {
            if (step > s && s < 7) break;
            User by = OP_MENUS[step] == null ? user(a.VA_CREATER) : holder(OP_MENUS[step]);
            addOp(a, step, by, step == 8 ? "车辆紧张，请改期申请" : "", Math.min(at[step], CarDataServer.now()));
        }
    }

    /** Moves an application to state s, done by user by at time t, and records the operation. */
    public void addOp(Application a, int s, User by, String caption, long t) {
        Op o = new Op();
        o.VAS_OPERTYPE = OP_NAMES[s];
        o.VAS_OPERATTIME = CarDataServer.fmt(t);
        o.VAS_OPERATOR = by == null ? "" : by.U_NICK;
        o.VAS_OPERATCAPTION = caption == null ? "" : caption;
        a.ops.add(o);
        a.SCHEDULE = s;
        a.SCHEDULE_TIME = o.VAS_OPERATTIME;
    }

    private User holder(String menu) {
        for (User u : users) if (u.funList.contains(menu)) return u;
        return null;
    }

    // ---- look-ups (null when absent) ----

    public User user(String id) { for (User u : users) if (u.U_ID.equals(id)) return u; return null; }
    public User userByLogin(String name) { for (User u : users) if (u.loginName.equals(name)) return u; return null; }
    public Company company(String id) { for (Company c : companies) if (c.RC_ID.equals(id)) return c; return null; }
    public Dept dept(String id) { for (Dept x : departments) if (x.CD_ID.equals(id)) return x; return null; }
    public Driver driver(String id) { for (Driver x : drivers) if (x.D_ID.equals(id)) return x; return null; }
    public Device device(String imei) { for (Device x : devices) if (x.IMEI.equals(imei)) return x; return null; }
    public Vehicle vehicle(String id) { for (Vehicle v : vehicles) if (v.V_ID.equals(id)) return v; return null; }
    public Vehicle vehicleByImei(String imei) { for (Vehicle v : vehicles) if (v.IMEI.equals(imei)) return v; return null; }
    public Route route(String id) { for (Route r : routes) if (r.id.equals(id)) return r; return null; }
    public Application application(String id) { for (Application a : applications) if (a.VA_ID.equals(id)) return a; return null; }
    public Check check(String id) { for (Check c : checks) if (c.DC_ID.equals(id)) return c; return null; }

    public String companyName(String id) { Company c = company(id); return c == null ? "" : c.RC_NAME; }
    public String deptName(String id) { Dept x = dept(id); return x == null ? "" : x.CD_NAME; }
    public String userName(String id) { User u = user(id); return u == null ? "" : u.U_NICK; }

    /** The text of a dictionary value ("" when unknown). */
    public String dictText(String type, String value) {
        for (DictItem i : dicts.get(type)) if (i.itemValue.equals(value)) return i.itemText;
        return "";
    }

    /** The department and every department below it. */
    public Set<String> deptTree(String id) {
        Set<String> ids = new HashSet<>();
        ids.add(id);
        for (int n = 0; n != ids.size(); ) {
            n = ids.size();
            for (Dept x : departments) if (ids.contains(x.PARENT_ID)) ids.add(x.CD_ID);
        }
        return ids;
    }

    /** Whether a row of company rc / department cd lies in the user's scope: the whole company for a
     *  user without a department, else the user's department and those below it. */
    public boolean sees(User u, String rc, String cd) {
        if (!u.RC_ID.equals(rc)) return false;
        return u.CD_ID.isEmpty() || deptTree(u.CD_ID).contains(cd);
    }

    public List<Vehicle> vehiclesOf(User u) {
        List<Vehicle> l = new ArrayList<>();
        for (Vehicle v : vehicles) if (sees(u, v.RC_ID, v.CD_ID)) l.add(v);
        return l;
    }

    /** The next free numeric id of a list, given each row's id. */
    public static <T> String nextId(List<T> rows, java.util.function.Function<T, String> id) {
        int max = 0;
        for (T r : rows) max = Math.max(max, Integer.parseInt(id.apply(r)));
        return String.valueOf(max + 1);
    }
}
