package com.iqiyi.passportsdk.stub;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the passport backend stand-in (see PassportBackend): the account page's device and
 * security requests. A device (its qyid, device_name and device_type, which every request
 * carries) joins its user's devices when it asks with its authcookie; it counts as online while
 * that session lasts. The user may make one device the primary one and give it up again, turn
 * the device lock on with trusted devices and off, and sign a device out; each of these needs the
 * code last sent to the user's phone (send_by_auth), and a request without one is answered P00159.
 * The personalised-ads switch and the bound third-party accounts are kept per user: a QQ or
 * WeChat account binds to one user only.
 */
class AccountDeviceBackend {

    static final String NEEDS_VERIFY = "P00159";
    static final String NO_ONLINE_DEVICE = "P00917";
    static final String TRUST_LIMIT = "P00920";
    static final int MAX_TRUSTED = 3;

    private static final class Device {
        final String id;
        String name;
        String platform;
        String cookie;

        Device(String id) {
            this.id = id;
        }
    }

    private final PassportBackend owner;
    private final Map<String, Map<String, Device>> devices = new ConcurrentHashMap<>();
    private final Map<String, String> primaries = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> trusted = new ConcurrentHashMap<>();
    private final Map<String, Boolean> adSwitches = new ConcurrentHashMap<>();
    /** Each user's bound third-party accounts: type (4 QQ, 29 WeChat) to the account's name. */
    private final Map<String, Map<Integer, String>> snsAccounts = new ConcurrentHashMap<>();

    AccountDeviceBackend(PassportBackend owner) {
        this.owner = owner;
    }

    void register(HttpServer server) {
        route(server, "/apis/mdevice/status.action", this::status);
        route(server, "/apis/mdevice/set_primary.action", this::setPrimary);
        route(server, "/apis/mdevice/unset_primary.action", this::unsetPrimary);
        route(server, "/apis/mdevice/online_devices.action", this::onlineDevices);
        route(server, "/apis/mdevice/online_detail.action", this::onlineDetail);
        route(server, "/apis/mdevice/kick_device.action", this::kickDevice);
        route(server, "/apis/mdevice/trust_devices.action", this::trustDevices);
        route(server, "/apis/mdevice/trust_candidates.action", this::trustCandidates);
        route(server, "/apis/mdevice/open_protect.action", this::openProtect);
        route(server, "/apis/mdevice/init_trust.action", this::initTrust);
        route(server, "/apis/mdevice/add_trust.action", this::addTrust);
        route(server, "/apis/mdevice/delete_trust.action", this::deleteTrust);
        route(server, "/apis/mdevice/close_protect.action", this::closeProtect);
        route(server, "/apis/user/ad_switch.action", this::adSwitch);
        route(server, "/apis/user/set_ad_switch.action", this::setAdSwitch);
        route(server, "/apis/thirdparty/bind_info.action", this::bindInfo);
        route(server, "/apis/thirdparty/bind.action", this::bind);
        route(server, "/apis/thirdparty/unbind.action", this::unbind);
    }

    private interface FormHandler {
        JSONObject handle(Map<String, String> form) throws JSONException;
    }

    private static void route(HttpServer server, String path, FormHandler handler) {
        server.createContext(path, exchange -> PassportBackend.serve(exchange, () -> handler.handle(PassportBackend.form(exchange))));
    }

    private static JSONObject ok() throws JSONException {
        return PassportBackend.reply(PassportBackend.OK, "");
    }

    private static JSONObject unknownSession() throws JSONException {
        return PassportBackend.reply(PassportBackend.UNKNOWN_SESSION, "authcookie invalid");
    }

    /**
     * The asking device, joined to (or refreshed in) its user's devices; null for an unknown
     * authcookie.
     */
    private Device asking(Map<String, String> form) {
        String cookie = form.get("authcookie");
        String uid = owner.uidOfSession(cookie);
        if (uid == null) {
            return null;
        }
        String id = String.valueOf(form.get("qyid"));
        Map<String, Device> mine = devices.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        Device device = mine.computeIfAbsent(id, Device::new);
        device.name = String.valueOf(form.get("device_name"));
        device.platform = String.valueOf(form.get("device_type"));
        device.cookie = cookie;
        return device;
    }

    private String uid(Map<String, String> form) {
        return owner.uidOfSession(form.get("authcookie"));
    }

    private List<Device> online(String uid) {
        List<Device> list = new ArrayList<>();
        for (Device device : devices.getOrDefault(uid, new LinkedHashMap<>()).values()) {
            if (uid.equals(owner.uidOfSession(device.cookie))) {
                list.add(device);
            }
        }
        return list;
    }

    private Set<String> trustedOf(String uid) {
        return trusted.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    private JSONObject deviceJson(String uid, Device device) throws JSONException {
        return new JSONObject()
                .put("device_id", device.id)
                .put("device_name", device.name)
                .put("platform", device.platform)
                .put("version", "")
                .put("platform_code", "")
                .put("primary", device.id.equals(primaries.get(uid)) ? 1 : 0)
                .put("online", uid.equals(owner.uidOfSession(device.cookie)) ? 1 : 0)
                .put("playing", 0);
    }

    private JSONObject deviceList(String uid, List<Device> list, int max, String cookie) throws JSONException {
        JSONArray array = new JSONArray();
        for (Device device : list) {
            array.put(deviceJson(uid, device));
        }
        return ok().put("data", new JSONObject().put("devices", array).put("max", max).put("phone", owner.phoneOfSession(cookie)));
    }

    /**
     * A request that needs the SMS check: null when the code given is the one sent, else the
     * refusal to answer.
     */
    private JSONObject refuseUnverified(Map<String, String> form) throws JSONException {
        String code = form.get("authCode");
        if (code == null || code.isEmpty()) {
            return PassportBackend.reply(NEEDS_VERIFY, "verify the phone first");
        }
        if (!owner.takeSessionCode(form.get("authcookie"), code)) {
            return PassportBackend.reply(PassportBackend.WRONG_CODE, "verification code wrong");
        }
        return null;
    }

    private JSONObject status(Map<String, String> form) throws JSONException {
        Device device = asking(form);
        if (device == null) {
            return unknownSession();
        }
        String uid = uid(form);
        String primaryId = primaries.get(uid);
        Device primary = primaryId == null ? null : devices.get(uid).get(primaryId);
        int state = primary == null ? 0 : primary == device ? 1 : 3;
        JSONObject data = new JSONObject()
                .put("login_state", state)
                .put("user_name", "")
                .put("device_name", primary == null ? "" : primary.name)
                .put("over_limit", 0)
                .put("protect_status", trusted.containsKey(uid) ? 1 : 0);
        return ok().put("data", data);
    }

    private JSONObject setPrimary(Map<String, String> form) throws JSONException {
        Device device = asking(form);
        if (device == null) {
            return unknownSession();
        }
        JSONObject refused = refuseUnverified(form);
        if (refused != null) {
            return refused;
        }
        primaries.put(uid(form), device.id);
        return ok();
    }

    private JSONObject unsetPrimary(Map<String, String> form) throws JSONException {
        if (asking(form) == null) {
            return unknownSession();
        }
        JSONObject refused = refuseUnverified(form);
        if (refused != null) {
            return refused;
        }
        primaries.remove(uid(form));
        return ok();
    }

    private JSONObject onlineDevices(Map<String, String> form) throws JSONException {
        if (asking(form) == null) {
            return unknownSession();
        }
        String uid = uid(form);
        return deviceList(uid, online(uid), 0, form.get("authcookie"));
    }

    private JSONObject onlineDetail(Map<String, String> form) throws JSONException {
        if (asking(form) == null) {
            return unknownSession();
        }
        String uid = uid(form);
        List<Device> list = new ArrayList<>();
        for (Device device : online(uid)) {
            if (device.id.equals(form.get("device_id"))) {
                list.add(device);
            }
        }
        return deviceList(uid, list, 0, form.get("authcookie"));
    }

    /**
     * Signs another online device of the user out, once the phone is verified.
     */
    private JSONObject kickDevice(Map<String, String> form) throws JSONException {
        Device asking = asking(form);
        if (asking == null) {
            return unknownSession();
        }
        String uid = uid(form);
        Device target = devices.get(uid).get(String.valueOf(form.get("device_id")));
        if (target == null || target == asking || !uid.equals(owner.uidOfSession(target.cookie))) {
            return PassportBackend.reply(NO_ONLINE_DEVICE, "no such online device");
        }
        JSONObject refused = refuseUnverified(form);
        if (refused != null) {
            return refused;
        }
        owner.endSession(target.cookie);
        return ok();
    }

    private JSONObject trustDevices(Map<String, String> form) throws JSONException {
        if (asking(form) == null) {
            return unknownSession();
        }
        String uid = uid(form);
        List<Device> list = new ArrayList<>();
        for (String id : trustedOf(uid)) {
            Device device = devices.get(uid).get(id);
            if (device != null) {
                list.add(device);
            }
        }
        return deviceList(uid, list, MAX_TRUSTED, form.get("authcookie"));
    }

    /**
     * The user's online devices that are not trusted yet.
     */
    private List<Device> candidates(String uid) {
        List<Device> list = new ArrayList<>();
        for (Device device : online(uid)) {
            if (!trustedOf(uid).contains(device.id)) {
                list.add(device);
            }
        }
        return list;
    }

    private JSONObject trustCandidates(Map<String, String> form) throws JSONException {
        if (asking(form) == null) {
            return unknownSession();
        }
        String uid = uid(form);
        int room = MAX_TRUSTED - trustedOf(uid).size();
        if (room <= 0) {
            return PassportBackend.reply(TRUST_LIMIT, "trusted devices full");
        }
        List<Device> list = candidates(uid);
        if (list.isEmpty()) {
            return PassportBackend.reply(NO_ONLINE_DEVICE, "no other online device");
        }
        return deviceList(uid, list, room, form.get("authcookie"));
    }

    /**
     * Turns the lock on at once (trusting the asking device) when no other device is online;
     * otherwise answers the devices to choose the trusted ones from.
     */
    private JSONObject openProtect(Map<String, String> form) throws JSONException {
        Device device = asking(form);
        if (device == null) {
            return unknownSession();
        }
        String uid = uid(form);
        List<Device> others = candidates(uid);
        others.remove(device);
        if (others.isEmpty()) {
            trustedOf(uid).add(device.id);
            return ok().put("data", new JSONObject().put("opened", true));
        }
        return deviceList(uid, others, MAX_TRUSTED - 1, form.get("authcookie"));
    }

    private JSONObject initTrust(Map<String, String> form) throws JSONException {
        Device device = asking(form);
        if (device == null) {
            return unknownSession();
        }
        Set<String> set = trustedOf(uid(form));
        set.clear();
        set.add(device.id);
        return addIds(set, form.get("device_ids"));
    }

    private JSONObject addTrust(Map<String, String> form) throws JSONException {
        if (asking(form) == null) {
            return unknownSession();
        }
        return addIds(trustedOf(uid(form)), form.get("device_ids"));
    }

    private static JSONObject addIds(Set<String> set, String ids) throws JSONException {
        for (String id : String.valueOf(ids).split(",")) {
            if (!id.isEmpty() && set.size() < MAX_TRUSTED) {
                set.add(id);
            }
        }
        return ok();
    }

    private JSONObject deleteTrust(Map<String, String> form) throws JSONException {
        if (asking(form) == null) {
            return unknownSession();
        }
        JSONObject refused = refuseUnverified(form);
        if (refused != null) {
            return refused;
        }
        trustedOf(uid(form)).remove(String.valueOf(form.get("device_id")));
        return ok();
    }

    private JSONObject closeProtect(Map<String, String> form) throws JSONException {
        if (asking(form) == null) {
            return unknownSession();
        }
        trusted.remove(uid(form));
        return ok();
    }

    private JSONObject adSwitch(Map<String, String> form) throws JSONException {
        String uid = uid(form);
        if (uid == null) {
            return unknownSession();
        }
        return ok().put("data", new JSONObject().put("status", adSwitches.getOrDefault(uid, true) ? 1 : 0));
    }

    private JSONObject setAdSwitch(Map<String, String> form) throws JSONException {
        String uid = uid(form);
        if (uid == null) {
            return unknownSession();
        }
        adSwitches.put(uid, "1".equals(form.get("status")));
        return ok();
    }

    /**
     * WeChat (29) and QQ (4): whether the user has bound one, and the bound account's nickname.
     */
    private JSONObject bindInfo(Map<String, String> form) throws JSONException {
        String uid = uid(form);
        if (uid == null) {
            return unknownSession();
        }
        JSONArray data = new JSONArray();
        for (int type : new int[]{29, 4}) {
            String account = snsOf(uid).get(type);
            data.put(new JSONObject().put("sns_type", type).put("is_bind", account != null)
                    .put("nickname", account == null ? "" : account));
        }
        return ok().put("data", data);
    }

    private Map<Integer, String> snsOf(String uid) {
        return snsAccounts.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
    }

    /**
     * Binds the QQ account (type 4) its open id and token name, or the WeChat account (type 29)
     * its one-time code names (the same accounts thirdparty/user_info answers for); one bound to
     * another user is refused (P00601).
     */
    private JSONObject bind(Map<String, String> form) throws JSONException {
        String uid = uid(form);
        if (uid == null) {
            return unknownSession();
        }
        String type = String.valueOf(form.get("type"));
        String id = "4".equals(type) && form.get("access_token") != null ? form.get("uid")
                : "29".equals(type) ? form.get("code") : null;
        if (id == null || id.isEmpty()) {
            return PassportBackend.reply(PassportBackend.UNKNOWN_TOKEN, "authorization invalid");
        }
        String account = ("4".equals(type) ? "qq_" : "wx_") + id;
        for (Map.Entry<String, Map<Integer, String>> other : snsAccounts.entrySet()) {
            if (!other.getKey().equals(uid) && other.getValue().containsValue(account)) {
                return PassportBackend.reply("P00601", "this account is bound to another user");
            }
        }
        snsOf(uid).put(Integer.parseInt(type), account);
        return ok().put("data", new JSONObject().put("need_verify", false));
    }

    /** Unbinds the user's account of the type; one not bound is refused (P00602). */
    private JSONObject unbind(Map<String, String> form) throws JSONException {
        String uid = uid(form);
        if (uid == null) {
            return unknownSession();
        }
        String type = String.valueOf(form.get("type"));
        if (!type.matches("4|29") || snsOf(uid).remove(Integer.parseInt(type)) == null) {
            return PassportBackend.reply("P00602", "no such account is bound");
        }
        return ok().put("data", new JSONObject().put("need_verify", false));
    }
}
