/* Server stand-in (not a library): the endpoints of vehicle scheduling: the driver check, the
 * dictionaries, the department picker, applying, the application lists of each step, an
 * application's detail and operation records, the state changes (Add, Delete, Pass, Overrule,
 * Distribute, Recive, Cancel, Return), the idle vehicles and the vehicles' use state.
 * Rows are answered with display texts (names, model and reason texts), as the screens show them. */
package stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stub.server.CarDataServer.data;
import static stub.server.CarDataServer.fail;
import static stub.server.CarDataServer.map;
import static stub.server.CarDataServer.now;
import static stub.server.CarDataServer.ok;

public class ScheduleApi {

    private static final String P = "api/business/VehcApply/";
    private static final String MODEL = "登记车型", REASON = "用车事由", STATE = "车辆调度进度";

    static void register() {
        CarDataServer.route(P + "isBindDriver", ScheduleApi::isBindDriver);
        CarDataServer.route("api/business/Common/GetDict", ScheduleApi::dict);
        CarDataServer.route("api/business/VehcLocation/GetDept", ScheduleApi::dept);
        CarDataServer.route(P + "Add", ScheduleApi::add);
        CarDataServer.route(P + "GetMyVehcApplyList", ScheduleApi::myList);
        // The approval and dispatch queues differ only in the status the screens send (1, 2 by
        // default); the take-car and return queues hold only 已派车 (3) and 已领车 (4) applications.
        CarDataServer.route(P + "GetApprovalList", ScheduleApi::list);
        CarDataServer.route(P + "GetDistributeList", ScheduleApi::list);
        CarDataServer.route(P + "GetTheCarConfirmList", r -> list(r, 3));
        CarDataServer.route(P + "GetReturnConfirmList", r -> list(r, 4));
        CarDataServer.route(P + "GetApprovalListInfo", ScheduleApi::info);
        CarDataServer.route(P + "GetScheduleList", ScheduleApi::records);
        // MyApplyOfCarActivity's list posts to Configs.url + "VehcApply/Delete"; its detail screen
        // to the api/business/ path. Both are served, with both reply forms in one answer.
        CarDataServer.route(P + "Delete", ScheduleApi::delete);
        CarDataServer.route("VehcApply/Delete", ScheduleApi::delete);
        CarDataServer.route(P + "Pass", ScheduleApi::pass);
        CarDataServer.route(P + "Overrule", ScheduleApi::overrule);
        CarDataServer.route(P + "GetIdleVehcList", ScheduleApi::idle);
        CarDataServer.route(P + "Distribute", ScheduleApi::distribute);
        CarDataServer.route(P + "Recive", ScheduleApi::receive);
        CarDataServer.route(P + "Cancel", ScheduleApi::cancel);
        CarDataServer.route(P + "Return", ScheduleApi::giveBack);
        CarDataServer.route(P + "GetVehcUseState", ScheduleApi::useState);
        CarDataServer.route(P + "GetVehcUseStateInfo", ScheduleApi::useStateInfo);
    }

    /** code 1 when the signed-in user has a driver bound; else an empty body, on which the app
     *  shows its own message (当前用户没有关联驾驶员信息...). */
    static Object isBindDriver(CarDataServer.Req r) {
        return data.driver(r.user.D_ID) == null ? "" : map("code", 1, "message", "");
    }

    /** dictType -> aaData [{itemValue, itemText}] in the dictionary's order ([] when unknown). */
    static Object dict(CarDataServer.Req r) {
        List<Data.DictItem> items = data.dicts.get(String.valueOf(r.p("dictType")).trim());
        return map("aaData", items == null ? List.of() : items);
    }

    /** The picker's tree, aaData [{id, name, tag = CD_ID ("" = the whole company), tag1 = RC_ID}]:
     *  with no parameter the user's scope (the company for a user without a department, else the
     *  user's department); id -> the departments under it; id "" and tag1 -> the top departments of
     *  that company. Only departments in the user's scope (data.sees). */
    static Object dept(CarDataServer.Req r) {
        Data.User u = r.user;
        List<Object> rows = new ArrayList<>();
        if (r.has("id") || r.has("tag1")) {
            String parent = r.has("id") ? r.p("id").trim() : "";
            for (Data.Dept d : data.departments) {
                if (d.PARENT_ID.equals(parent) && (r.has("id") || d.RC_ID.equals(r.p("tag1").trim())) && data.sees(u, d.RC_ID, d.CD_ID)) {
                    rows.add(deptRow(d));
                }
            }
        } else if (u.CD_ID.isEmpty()) {
            rows.add(map("id", "", "name", data.companyName(u.RC_ID), "tag", "", "tag1", u.RC_ID));
        } else {
            rows.add(deptRow(data.dept(u.CD_ID)));
        }
        return map("aaData", rows);
    }

    private static Map<String, Object> deptRow(Data.Dept d) {
        return map("id", d.CD_ID, "name", d.CD_NAME, "tag", d.CD_ID, "tag1", d.RC_ID);
    }

    /** V_MODEL, VA_REASON (dictionary values), VA_USETIMEBEGIN/END ("yyyy-MM-dd HH:mm"),
     *  VA_USECAPTION -> a new application of the signed-in user (its company and department) in
     *  state 1 待审批. */
    static Object add(CarDataServer.Req r) {
        if (!r.has("V_MODEL") || data.dictText(MODEL, r.p("V_MODEL").trim()).isEmpty()) return fail("请选择用车车型");
        if (!r.has("VA_REASON") || data.dictText(REASON, r.p("VA_REASON").trim()).isEmpty()) return fail("请选择用车事由");
        long begin, end;
        try {
            begin = CarDataServer.parse(r.p("VA_USETIMEBEGIN"));
            end = CarDataServer.parse(r.p("VA_USETIMEEND"));
        } catch (RuntimeException e) {
            return fail("请选择用车时间");
        }
        if (end < begin) return fail("结束时间不能早于开始时间");
        Data.Application a = new Data.Application();
        a.VA_ID = Data.nextId(data.applications, x -> x.VA_ID);
        a.VA_CREATER = r.user.U_ID;
        a.RC_ID = r.user.RC_ID;
        a.CD_ID = r.user.CD_ID;
        a.V_MODEL = r.p("V_MODEL").trim();
        a.VA_REASON = r.p("VA_REASON").trim();
        a.VA_USETIMEBEGIN = CarDataServer.fmt(begin);
        a.VA_USETIMEEND = CarDataServer.fmt(end);
        a.VA_USECAPTION = r.p("VA_USECAPTION") == null ? "" : r.p("VA_USECAPTION");
        a.VA_CREATETIME = CarDataServer.fmt(now());
        a.V_ID = "";
        a.ops = new ArrayList<>();
        data.applications.add(a);
        data.addOp(a, 1, r.user, "", now());
        return ok("申请用车成功，请等待审批");
    }

    /** The signed-in user's applications, newest first; processStatus, vehcLine (model) filters. */
    static Object myList(CarDataServer.Req r) {
        List<Object> rows = new ArrayList<>();
        for (Data.Application a : newestFirst()) {
            if (a.VA_CREATER.equals(r.user.U_ID) && r.fits("processStatus", String.valueOf(a.SCHEDULE)) && r.fits("vehcLine", a.V_MODEL)) {
                rows.add(row(a));
            }
        }
        return CarDataServer.table(rows, r);
    }

    /** The applications the user handles, newest first; filters processStatus, model, vaReason,
     *  companyId (RC_ID) and department (that department and those below it). */
    static Object list(CarDataServer.Req r) {
        return list(r, 0);
    }

    /** list within one state (0: any). */
    static Object list(CarDataServer.Req r, int state) {
        List<Object> rows = new ArrayList<>();
        for (Data.Application a : newestFirst()) {
            if ((state == 0 || a.SCHEDULE == state) && handles(r.user, a) && r.fits("processStatus", String.valueOf(a.SCHEDULE))
                    && r.fits("model", a.V_MODEL) && r.fits("vaReason", a.VA_REASON) && r.fits("companyId", a.RC_ID)
                    && inDept(r, a.CD_ID)) {
                rows.add(row(a));
            }
        }
        return CarDataServer.table(rows, r);
    }

    /** id -> aaData {the row's texts, VA_PROCESSSTATUS, VA_USECAPTION}; unknown id: empty body. */
    static Object info(CarDataServer.Req r) {
        Data.Application a = find(r);
        if (a == null) return "";
        Map<String, Object> m = row(a);
        m.put("VA_PROCESSSTATUS", state(a));
        m.put("VA_USECAPTION", a.VA_USECAPTION);
        return map("aaData", m);
    }

    /** id -> aaData [{VAS_OPERTYPE, VAS_OPERATTIME, VAS_OPERATOR, VAS_OPERATCAPTION}], oldest first. */
    static Object records(CarDataServer.Req r) {
        Data.Application a = find(r);
        return a == null ? "" : map("aaData", a.ops);
    }

    /** id: the applicant withdraws a pending application (1 -> 7 取消申请). Answered as
     *  {code, message, operateResult {Code, Message}}: the list reads the nested form, the detail
     *  the top-level one. */
    static Object delete(CarDataServer.Req r) {
        Data.Application a = find(r);
        Map<String, Object> m = a == null || !a.VA_CREATER.equals(r.user.U_ID) ? fail("没有该申请")
                : a.SCHEDULE != 1 ? wrongState(a, "取消申请") : done(r, a, 7, "", "取消申请成功");
        m.put("operateResult", map("Code", m.get("code"), "Message", m.get("message")));
        return m;
    }

    /** id: 1 待审批 -> 2 已审批. */
    static Object pass(CarDataServer.Req r) {
        Data.Application a = find(r);
        if (a == null) return fail("没有该申请");
        return a.SCHEDULE != 1 ? wrongState(a, "审批") : done(r, a, 2, "", "审批通过");
    }

    /** id, type (the state the screen showed: 1 from the approver, 2 from the dispatcher), reason
     *  -> 8 已驳回, recorded as 驳回 or 退单 with the reason. */
    static Object overrule(CarDataServer.Req r) {
        Data.Application a = find(r);
        if (a == null) return fail("没有该申请");
        String type = String.valueOf(r.p("type")).trim(), action = type.equals("2") ? "退单" : "驳回";
        if (!(type.equals("1") || type.equals("2")) || !type.equals(String.valueOf(a.SCHEDULE))) return wrongState(a, action);
        Map<String, Object> m = done(r, a, 8, r.p("reason") == null ? "" : r.p("reason"), action + "成功");
        a.ops.get(a.ops.size() - 1).VAS_OPERTYPE = action;
        return m;
    }

    /** id, vId: 2 已审批 -> 3 已派车 with the vehicle attached; the vehicle must be idle and of the
     *  application's company. */
    static Object distribute(CarDataServer.Req r) {
        Data.Application a = find(r);
        if (a == null) return fail("没有该申请");
        if (a.SCHEDULE != 2) return wrongState(a, "派车");
        Data.Vehicle v = data.vehicle(String.valueOf(r.p("vId")).trim());
        if (v == null || !v.RC_ID.equals(a.RC_ID)) return fail("没有该车辆");
        if (holder(v) != null) return fail(v.V_PLATES + "已派出，请选择空闲车辆");
        a.V_ID = v.V_ID;
        return done(r, a, 3, "", "派车成功");
    }

    /** id, vId (the vehicle sent): 3 已派车 -> 4 已领车. */
    static Object receive(CarDataServer.Req r) {
        Data.Application a = find(r);
        if (a == null) return fail("没有该申请");
        if (a.SCHEDULE != 3) return wrongState(a, "领车");
        if (!a.V_ID.equals(String.valueOf(r.p("vId")).trim())) return fail("车辆与派车不符");
        return done(r, a, 4, "", "领车成功");
    }

    /** id: the dispatched car is not taken: 3 已派车 -> 6 结束, recorded as 取消领车; the car is idle
     *  again (only states 3 and 4 hold a car). */
    static Object cancel(CarDataServer.Req r) {
        Data.Application a = find(r);
        if (a == null) return fail("没有该申请");
        if (a.SCHEDULE != 3) return wrongState(a, "取消领车");
        Map<String, Object> m = done(r, a, 6, "取消领车", "已取消领车");
        a.ops.get(a.ops.size() - 1).VAS_OPERTYPE = "取消领车";
        return m;
    }

    /** id, vId: 4 已领车 -> 5 已还车; the car is idle again. */
    static Object giveBack(CarDataServer.Req r) {
        Data.Application a = find(r);
        if (a == null) return fail("没有该申请");
        if (a.SCHEDULE != 4) return wrongState(a, "还车");
        if (!a.V_ID.equals(String.valueOf(r.p("vId")).trim())) return fail("车辆与派车不符");
        return done(r, a, 5, "", "还车成功");
    }

    /** The user's company's vehicles that no application holds: {iTotalRecords, aaData [CarEntity]};
     *  filters department, companyId, model. */
    static Object idle(CarDataServer.Req r) {
        List<Object> rows = new ArrayList<>();
        for (Data.Vehicle v : data.vehicles) {
            if (v.RC_ID.equals(r.user.RC_ID) && holder(v) == null && inDept(r, v.CD_ID)
                    && r.fits("companyId", v.RC_ID) && r.fits("model", v.V_MODEL)) {
                rows.add(carRow(v, null));
            }
        }
        return CarDataServer.table(rows, r);
    }

    /** Every vehicle of the user's company with V_STATUS 空闲 or the state of the application that
     *  holds it: {iTotalRecords, aaData [CarEntity]}; key = a part of the plate; filters department,
     *  rentCompanyId, status (the holding application's state), model, vaReason (its reason). */
    static Object useState(CarDataServer.Req r) {
        String key = r.has("key") ? r.p("key").trim().toUpperCase() : "";
        List<Object> rows = new ArrayList<>();
        for (Data.Vehicle v : data.vehicles) {
            Data.Application a = holder(v);
            if (v.RC_ID.equals(r.user.RC_ID) && v.V_PLATES.toUpperCase().contains(key) && inDept(r, v.CD_ID)
                    && r.fits("rentCompanyId", v.RC_ID) && r.fits("model", v.V_MODEL)
                    && r.fits("status", a == null ? null : String.valueOf(a.SCHEDULE))
                    && r.fits("vaReason", a == null ? null : a.VA_REASON)) {
                rows.add(carRow(v, a));
            }
        }
        return CarDataServer.table(rows, r);
    }

    /** vId -> aaData {V_PLATES, VM_ID, V_STATUS, CD_ID, VA_CREATER, VA_REASON, VA_USETIMEBEGIN,
     *  VA_USETIMEEND}: the use by the holding application ("" when idle); unknown: empty body. */
    static Object useStateInfo(CarDataServer.Req r) {
        Data.Vehicle v = data.vehicle(String.valueOf(r.p("vId")).trim());
        if (v == null || !v.RC_ID.equals(r.user.RC_ID)) return "";
        Data.Application a = holder(v);
        Map<String, Object> m = carRow(v, a);
        m.put("CD_ID", data.deptName(a == null ? v.CD_ID : a.CD_ID));
        m.put("VA_CREATER", a == null ? "" : data.userName(a.VA_CREATER));
        m.put("VA_REASON", a == null ? "" : data.dictText(REASON, a.VA_REASON));
        m.put("VA_USETIMEBEGIN", a == null ? "" : a.VA_USETIMEBEGIN);
        m.put("VA_USETIMEEND", a == null ? "" : a.VA_USETIMEEND);
        return map("aaData", m);
    }

    // ---- helpers ----

    /** The application of the parameter id when the user made it or handles it. */
    private static Data.Application find(CarDataServer.Req r) {
        Data.Application a = data.application(String.valueOf(r.p("id")).trim());
        return a != null && (a.VA_CREATER.equals(r.user.U_ID) || handles(r.user, a)) ? a : null;
    }

    /** Whether the application lies in what the user handles: the user's scope (Data.sees), or, for a
     *  dispatcher (派车管理), who sends cars for every department, the whole company. */
    private static boolean handles(Data.User u, Data.Application a) {
        return data.sees(u, a.RC_ID, a.CD_ID) || u.funList.contains("派车管理") && u.RC_ID.equals(a.RC_ID);
    }

    /** Moves a to state s as the signed-in user, now, and answers ok(message). */
    private static Map<String, Object> done(CarDataServer.Req r, Data.Application a, int s, String caption, String message) {
        data.addOp(a, s, r.user, caption, now());
        return ok(message);
    }

    /** The refusal of an action from the wrong state. */
    private static Map<String, Object> wrongState(Data.Application a, String action) {
        return fail("该申请当前为" + state(a) + "，不能" + action);
    }

    /** The application that holds a vehicle now (已派车 or 已领车), or null. */
    private static Data.Application holder(Data.Vehicle v) {
        for (Data.Application a : data.applications) {
            if ((a.SCHEDULE == 3 || a.SCHEDULE == 4) && a.V_ID.equals(v.V_ID)) return a;
        }
        return null;
    }

    /** The department filter: none, or that department and those below it. */
    private static boolean inDept(CarDataServer.Req r, String cd) {
        return !r.has("department") || data.deptTree(r.p("department").trim()).contains(cd);
    }

    private static List<Data.Application> newestFirst() {
        List<Data.Application> l = new ArrayList<>(data.applications);
        l.sort(Comparator.comparing((Data.Application a) -> a.VA_CREATETIME)
                .thenComparing(a -> Integer.parseInt(a.VA_ID)).reversed());
        return l;
    }

    private static String state(Data.Application a) {
        return data.dictText(STATE, String.valueOf(a.SCHEDULE));
    }

    /** A list row (the fields of SendCarEntity / ApplyEntity / MyApplyEntity), in display texts;
     *  V_PLATES is null and VV_MODEL "" while no vehicle is attached. */
    private static Map<String, Object> row(Data.Application a) {
        Data.Vehicle v = data.vehicle(a.V_ID);
        return map("VA_ID", a.VA_ID, "V_ID", a.V_ID, "SCHEDULE", a.SCHEDULE, "SCHEDULE_NAME", state(a),
                "SCHEDULE_TIME", a.SCHEDULE_TIME, "VA_CREATETIME", a.VA_CREATETIME,
                "V_MODEL", data.dictText(MODEL, a.V_MODEL), "VV_MODEL", v == null ? "" : data.dictText(MODEL, v.V_MODEL),
                "VA_CREATER", data.userName(a.VA_CREATER), "CD_ID", data.deptName(a.CD_ID),
                "VA_REASON", data.dictText(REASON, a.VA_REASON), "VA_USETIMEBEGIN", a.VA_USETIMEBEGIN,
                "VA_USETIMEEND", a.VA_USETIMEEND, "V_PLATES", v == null ? null : v.V_PLATES);
    }

    /** A vehicle row (CarEntity): VM_ID = the model text, CD_ID = the department name. */
    private static Map<String, Object> carRow(Data.Vehicle v, Data.Application holder) {
        return map("V_ID", v.V_ID, "V_PLATES", v.V_PLATES, "VM_ID", data.dictText(MODEL, v.V_MODEL),
                "CD_ID", data.deptName(v.CD_ID), "V_STATUS", holder == null ? "空闲" : state(holder));
    }
}
