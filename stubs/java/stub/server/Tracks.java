/* Server stand-in (not a library): plays the vehicles' GPS devices. Each vehicle drives its route from
 * data.json at its trip start times, every day the schedule names, relative to the real date; a trip is
 * simulated in 10 s steps (speed changes, stops at lights), seeded by vehicle and day, so the same day
 * always gives the same fixes; each vehicle keeps a few metres of its own off the route's line.
 * Positions, trip lists and daily figures are all read from here. */
package stub.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class Tracks {

    public static final long STEP = 10_000, DAY = 86_400_000L, HEARTBEAT = 1_800_000L;
    /** km/h above which a fix counts as speeding. */
    public static final int SPEED_LIMIT = 60;

    /** One GPS fix: time (ms), position, speed in km/h and heading as the app's eight direction texts. */
    public static class Fix {
        public long t;
        public double lat, lon;
        public int speed;
        public String dir;
    }

    /** One trip. VT_ID is "V_ID-yyyyMMdd-n". km, oil and idleFuel in km / litres. */
    public static class Trip {
        public String id;
        public Data.Vehicle v;
        public long start, end;
        public List<Fix> fixes = new ArrayList<>();
        public double km, oil, idleFuel;
        public int idleSeconds, idling, speeding, dragRacing, maxSpeed;
        public double avgSpeed() { return km / ((end - start) / 3_600_000.0); }
    }

    private static final Map<String, List<Trip>> CACHE = new ConcurrentHashMap<>();

    /** Clears the cache (after the data is reloaded). */
    static void clear() { CACHE.clear(); }

    public static long dayStart(long t) {
        ZoneId z = ZoneId.systemDefault();
        return Instant.ofEpochMilli(t).atZone(z).toLocalDate().atStartOfDay(z).toInstant().toEpochMilli();
    }

    /** The trips that start on the given day (epoch day in the local zone), whether or not they have
     *  happened yet; readers cut at now() and at cutoff(). */
    public static List<Trip> tripsOfDay(Data.Vehicle v, long epochDay) {
        return CACHE.computeIfAbsent(v.V_ID + ":" + epochDay, k -> plan(v, epochDay));
    }

    /** The trips of v that start in [from, to) and have ended by now and before the device's cutoff. */
    public static List<Trip> trips(Data.Vehicle v, long from, long to) {
        List<Trip> l = new ArrayList<>();
        long limit = Math.min(CarDataServer.now(), cutoff(v));
        ZoneId z = ZoneId.systemDefault();
        long d0 = Instant.ofEpochMilli(from).atZone(z).toLocalDate().toEpochDay();
        long d1 = Instant.ofEpochMilli(to).atZone(z).toLocalDate().toEpochDay();
        for (long d = d0; d <= d1; d++) {
            for (Trip t : tripsOfDay(v, d)) if (t.start >= from && t.start < to && t.end <= limit) l.add(t);
        }
        return l;
    }

    /** The trip with this VT_ID, or null. */
    public static Trip trip(String vtId) {
        String[] p = vtId.split("-");
        Data.Vehicle v = CarDataServer.data.vehicle(p[0]);
        if (v == null || p.length != 3) return null;
        LocalDate d = LocalDate.parse(p[1], java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        for (Trip t : tripsOfDay(v, d.toEpochDay())) if (t.id.equals(vtId)) return t;
        return null;
    }

    /** Time from which the vehicle's device sends nothing: never for an online device, the start of the
     *  day after (offlineDays) days ago for an offline one, always for a vehicle without a device. */
    public static long cutoff(Data.Vehicle v) {
        if (v.IMEI.isEmpty()) return Long.MIN_VALUE;
        Data.Device d = CarDataServer.data.device(v.IMEI);
        if (d == null || d.offlineDays <= 0) return Long.MAX_VALUE;
        return dayStart(CarDataServer.now()) - (d.offlineDays - 1) * DAY;
    }

    /** The last fix the device sent at or before t: a trip fix, or, while parked, the heartbeat it sends
     *  every 30 minutes from where it stands (the end of its last trip in the past 14 days, else the
     *  start of its route). Null for a vehicle without a device. */
    public static Fix fixAt(Data.Vehicle v, long t) {
        if (v.IMEI.isEmpty()) return null;
        long limit = Math.min(t, cutoff(v) - 1);
        Fix last = null;
        Trip trip = null;
        long day = Instant.ofEpochMilli(limit).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
        for (long d = day; d > day - 14 && last == null; d--) {
            List<Trip> l = tripsOfDay(v, d);
            for (int i = l.size() - 1; i >= 0 && last == null; i--) {
                trip = l.get(i);
                for (Fix f : trip.fixes) { if (f.t > limit) break; last = f; }
            }
        }
        long beat = limit - Math.floorMod(limit, HEARTBEAT);
        if (last != null && (trip.end > limit || last.t >= beat)) return last;
        Fix h = new Fix();
        if (last == null) {
            List<Data.Point> p = CarDataServer.data.route(v.route).points;
            last = fix(v, p, new double[]{0, meters(p.get(0).lat, p.get(0).lon, p.get(1).lat, p.get(1).lon)}, 0, 0, 0);
        }
        h.lat = last.lat;
        h.lon = last.lon;
        h.dir = last.dir;
        h.t = beat;
        return h;
    }

    /** 1 running (inside a trip now), 2 stopped (device online, parked), 3 offline. */
    public static int status(Data.Vehicle v, long now) {
        if (now >= cutoff(v)) return 3;
        long day = Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
        for (long d = day - 1; d <= day; d++) {
            for (Trip t : tripsOfDay(v, d)) if (t.start <= now && now < t.end) return 1;
        }
        return 2;
    }

    /** The name of the route waypoint nearest to a position (an address for the position lists). */
    public static String address(double lat, double lon) {
        String best = "";
        double min = Double.MAX_VALUE;
        for (Data.Route r : CarDataServer.data.routes) {
            for (Data.Point p : r.points) {
                double m = meters(lat, lon, p.lat, p.lon);
                if (m < min) { min = m; best = p.name; }
            }
        }
        return min < 150 ? best : best + "附近";
    }

    public static double meters(double lat1, double lon1, double lat2, double lon2) {
        double r = 6_371_000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** The heading from one point to another as one of the eight texts the app knows. */
    public static String direction(double lat1, double lon1, double lat2, double lon2) {
        double y = Math.sin(Math.toRadians(lon2 - lon1)) * Math.cos(Math.toRadians(lat2));
        double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lon2 - lon1));
        double deg = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        return new String[]{"向北", "东北", "向东", "东南", "向南", "西南", "向西", "西北"}[(int) Math.round(deg / 45) % 8];
    }

    private static List<Trip> plan(Data.Vehicle v, long epochDay) {
        List<Trip> l = new ArrayList<>();
        LocalDate date = LocalDate.ofEpochDay(epochDay);
        if (v.days != null && v.days.indexOf('0' + date.getDayOfWeek().getValue()) < 0) return l;
        Data.Route route = CarDataServer.data.route(v.route);
        long day0 = date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Random rnd = new Random(v.V_ID.hashCode() * 100_003L + epochDay);
        long free = day0;
        for (int i = 0; i < v.trips.size(); i++) {
            String[] hm = v.trips.get(i).split(":");
            long start = Math.max(day0 + (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1])) * 60_000L, free);
            if (start >= day0 + DAY) break;
            boolean back = (epochDay * v.trips.size() + i) % 2 == 1;
            Trip t = drive(v, route, back, start, rnd);
            t.id = v.V_ID + "-" + date.toString().replace("-", "") + "-" + (i + 1);
            l.add(t);
            free = t.end + 300_000;
        }
        return l;
    }

    /** Drives the route once from start, one fix every 10 s, until its end. */
    private static Trip drive(Data.Vehicle v, Data.Route r, boolean back, long start, Random rnd) {
        List<Data.Point> pts = new ArrayList<>(r.points);
        if (back) java.util.Collections.reverse(pts);
        double[] at = new double[pts.size()];
        for (int i = 1; i < pts.size(); i++) {
            at[i] = at[i - 1] + meters(pts.get(i - 1).lat, pts.get(i - 1).lon, pts.get(i).lat, pts.get(i).lon);
        }
        double length = at[at.length - 1], dist = 0;
        Trip t = new Trip();
        t.v = v;
        t.start = start;
        long time = start;
        int speed = 0, stop = 0;
        t.fixes.add(fix(v, pts, at, 0, time, 0));
        while (dist < length) {
            time += STEP;
            int before = speed;
            if (stop > 0) {
                stop--;
                speed = 0;
            } else if (speed > 0 && rnd.nextInt(100) < 3) {
                stop = 1 + rnd.nextInt(6);
                speed = 0;
                t.idling++;
            } else if (speed <= 20 && rnd.nextInt(12) == 0) {
                speed += 30 + rnd.nextInt(10);
                t.dragRacing++;
            } else {
                int target = (int) (v.speed * (0.45 + 0.55 * rnd.nextDouble()));
                speed += Math.max(-15, Math.min(12, target - speed));
            }
            if (speed == 0) t.idleSeconds += STEP / 1000;
            if (speed > SPEED_LIMIT && before <= SPEED_LIMIT) t.speeding++;
            t.maxSpeed = Math.max(t.maxSpeed, speed);
            dist = Math.min(length, dist + speed / 3.6 * STEP / 1000);
            t.fixes.add(fix(v, pts, at, dist, time, dist >= length ? 0 : speed));
        }
        t.end = time;
        t.km = length / 1000;
        t.idleFuel = t.idleSeconds / 3600.0 * 0.8;
        t.oil = t.km * v.fuel / 100 + t.idleFuel;
        return t;
    }

    /** The point at dist along the route, moved by the vehicle's own offset drawn from its id (one of
     *  48 slots: 2 to 5 m, every 30 degrees; the ids of data.json each have their own), so that two
     *  vehicles never stand at exactly the same place. */
    private static Fix fix(Data.Vehicle v, List<Data.Point> pts, double[] at, double dist, long time, int speed) {
        int i = 1;
        while (i < at.length - 1 && at[i] < dist) i++;
        Data.Point a = pts.get(i - 1), b = pts.get(i);
        double k = at[i] == at[i - 1] ? 0 : (dist - at[i - 1]) / (at[i] - at[i - 1]);
        Fix f = new Fix();
        f.t = time;
        int slot = Math.floorMod(v.V_ID.hashCode(), 48);
        double m = 2 + slot / 12, angle = Math.toRadians(slot % 12 * 30);
        f.lat = a.lat + (b.lat - a.lat) * k + m * Math.cos(angle) / 111_320;
        f.lon = a.lon + (b.lon - a.lon) * k + m * Math.sin(angle) / (111_320 * Math.cos(Math.toRadians(a.lat)));
        f.speed = speed;
        f.dir = direction(a.lat, a.lon, b.lat, b.lon);
        return f;
    }
}
