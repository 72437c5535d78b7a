/*
 * Stands in for the app's API server, which cannot be had: the state that server keeps and the
 * rules of each call (accounts, nonces, points ledger, attendance, ads, withdrawals, notices and
 * the rest). Settings and lists come from stubs/server/data; everything else lives in memory and
 * starts empty. StubServer carries the requests here; every method answers one call's JSON.
 */
package net.dalnebex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ServerState {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    static class Entry {
        final String kind;
        final String title;
        final String adType;
        final int amount;
        final String time;

        Entry(String kind, String title, String adType, int amount) {
            this.kind = kind;
            this.title = title;
            this.adType = adType;
            this.amount = amount;
            this.time = LocalDateTime.now(ZoneOffset.UTC).format(TIME);
        }
    }

    static class Withdrawal {
        String stat;
        String type;
        String requestTime;
        String depositTime = "";
        int amount;
        String info;
        int cash;
    }

    static class Account {
        String email;
        String pwd;
        String userCd;
        String joinPath;
        String name;
        String status = "active";
        LocalDate joined = today();
        String gender = "";
        String age = "";
        String maritalStatus = "";
        String region = "";
        String interest = "";
        boolean profileRewarded;
        String recommenderCd = "";
        String referrerPath = "";
        final List<Entry> ledger = new ArrayList<>();
        final Set<LocalDate> attendance = new HashSet<>();
        final Set<String> taken = new HashSet<>();
        final List<Withdrawal> withdrawals = new ArrayList<>();
    }

    static class Upload {
        final Map<String, String> fields;
        final String fileName;
        final byte[] file;

        Upload(Map<String, String> fields, String fileName, byte[] file) {
            this.fields = fields;
            this.fileName = fileName;
            this.file = file;
        }
    }

    final JsonObject settings;
    final JsonObject adData;
    final String baseUrl;
    final Path dataDir;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> nonces = new HashMap<>();
    final Map<String, String> deviceAccounts = new HashMap<>();
    final Set<String> devices = new HashSet<>();
    final Map<String, String> gcmTokens = new HashMap<>();
    final Map<String, Integer> adRewards = new HashMap<>();
    final Map<String, Integer> impressions = new HashMap<>();
    final List<JsonObject> inquiries = new ArrayList<>();
    final List<JsonObject> passwordResets = new ArrayList<>();
    final List<JsonObject> signouts = new ArrayList<>();
    final List<Upload> uploads = new ArrayList<>();
    private int nextUserCd = 100001;
    private final SecureRandom random = new SecureRandom();

    ServerState(Path dataDir, String baseUrl) throws IOException {
        this.dataDir = dataDir;
        this.baseUrl = baseUrl;
        settings = read(dataDir.resolve("server.json"));
        adData = read(dataDir.resolve("ads.json"));
    }

    private static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static LocalDate today() {
        return LocalDate.now(ZoneOffset.UTC);
    }

    static JsonObject ok() {
        return answer(0, "");
    }

    static JsonObject answer(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ret_cd", code);
        o.addProperty("ret_msg", message);
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private int setting(String key) {
        return settings.get(key).getAsInt();
    }

    /** Copies a data-file value, putting the server's base URL in front of every "/..." string. */
    JsonElement served(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (!m.getKey().equals("limit") && !m.getKey().startsWith("_")) {
                    o.add(m.getKey(), served(m.getValue()));
                }
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(served(x));
            }
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
            return new JsonPrimitive(baseUrl + e.getAsString());
        }
        return e;
    }

    // ---- accounts -------------------------------------------------------------------------

    Account account(String email) {
        return accounts.get(email);
    }

    Account accountByUserCd(String userCd) {
        for (Account a : accounts.values()) {
            if (a.userCd.equals(userCd)) {
                return a;
            }
        }
        return null;
    }

    /** The account for id/pwd, or null when the id is unknown or the password hash differs. */
    Account signedIn(JsonObject p, String pwdKey) {
        Account a = accounts.get(str(p, "id"));
        if (a == null || !a.pwd.equalsIgnoreCase(str(p, pwdKey))) {
            return null;
        }
        return a;
    }

    static JsonObject wrongCredentials() {
        return answer(-2, "The id or password is not correct.");
    }

    Account createAccount(String email, String pwd, String joinPath, String name, String recommenderCd, String referrerPath) {
        Account a = new Account();
        a.email = email;
        a.pwd = pwd;
        a.userCd = String.valueOf(nextUserCd++);
        a.joinPath = joinPath.isEmpty() ? "email" : joinPath;
        a.name = name;
        a.recommenderCd = recommenderCd;
        a.referrerPath = referrerPath;
        a.ledger.add(new Entry("signup", "Sign-up", "", setting("signup_point")));
        Account inviter = recommenderCd.isEmpty() ? null : accountByUserCd(recommenderCd);
        if (inviter != null) {
            a.ledger.add(new Entry("recommendee", "Invited by " + inviter.userCd, "", setting("mgm_point")));
            inviter.ledger.add(new Entry("recommender", "Invited " + a.userCd, "", setting("mgm_point")));
        }
        accounts.put(email, a);
        return a;
    }

    int invitePoints(Account a) {
        return sum(a, "recommendee");
    }

    int sum(Account a, String... kinds) {
        int total = 0;
        for (Entry e : a.ledger) {
            for (String k : kinds) {
                if (e.kind.equals(k)) {
                    total += e.amount;
                }
            }
        }
        return total;
    }

    int earned(Account a) {
        int total = 0;
        for (Entry e : a.ledger) {
            if (!e.kind.equals("used")) {
                total += e.amount;
            }
        }
        return total;
    }

    int balance(Account a) {
        return earned(a) - sum(a, "used");
    }

    JsonObject authFields(Account a) {
        JsonObject o = ok();
        o.addProperty("user_cd", a.userCd);
        o.addProperty("email", a.email);
        o.addProperty("join_path", a.joinPath);
        o.addProperty("name", a.name);
        o.addProperty("status", a.status);
        return o;
    }

    // ---- v2 auth --------------------------------------------------------------------------

    JsonObject nonce(JsonObject p) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String nonce = Base64.getEncoder().encodeToString(bytes);
        nonces.put(str(p, "udid"), nonce);
        devices.add(str(p, "udid"));
        JsonObject o = ok();
        o.addProperty("nonce", nonce);
        return o;
    }

    /** A nonce counts when this server handed it to the device (or, failing that, to any device). */
    boolean nonceIssued(String udid, String nonce) {
        return !nonce.isEmpty() && (nonce.equals(nonces.get(udid)) || nonces.containsValue(nonce));
    }

    JsonObject joinPathV2(JsonObject p) {
        String id = str(p, "id");
        Account a = id.isEmpty() ? accounts.get(deviceAccounts.getOrDefault(str(p, "udid"), "")) : accounts.get(id);
        if (a == null) {
            return answer(-1, "This account has not joined yet.");
        }
        return authFields(a);
    }

    JsonObject loginV2(JsonObject p) {
        if (!nonceIssued(str(p, "udid"), str(p, "nonce"))) {
            return answer(-3, "The nonce was not issued to this device.");
        }
        Account a = accounts.get(str(p, "id"));
        if (a == null) {
            return answer(-1, "This account has not joined yet.");
        }
        if (!a.pwd.equalsIgnoreCase(str(p, "pw"))) {
            return wrongCredentials();
        }
        devices.add(str(p, "udid"));
        deviceAccounts.put(str(p, "udid"), a.email);
        return authFields(a);
    }

    JsonObject signupV2(JsonObject p) {
        if (!nonceIssued(str(p, "udid"), str(p, "nonce"))) {
            return answer(-3, "The nonce was not issued to this device.");
        }
        String id = str(p, "id");
        if (id.isEmpty() || str(p, "pw").isEmpty()) {
            return answer(-400, "The id and password are needed.");
        }
        if (accounts.containsKey(id)) {
            return answer(-1, "This id has already joined.");
        }
        Account a = createAccount(id, str(p, "pw"), str(p, "join_path"), str(p, "name"), str(p, "recommender_cd"), str(p, "referrer_path"));
        devices.add(str(p, "udid"));
        deviceAccounts.put(str(p, "udid"), a.email);
        JsonObject o = authFields(a);
        o.addProperty("on_off", settings.get("user_info_on_off").getAsString());
        o.addProperty("point", String.valueOf(setting("profile_reward_point")));
        o.addProperty("skip_button_use", settings.get("user_info_skip_button_use").getAsString());
        o.addProperty("signup_point", String.valueOf(setting("signup_point")));
        o.addProperty("mgm_point", String.valueOf(invitePoints(a)));
        return o;
    }

    JsonObject passwordReset(JsonObject p) {
        if (!accounts.containsKey(str(p, "id"))) {
            return answer(-1, "ID does not exist.");
        }
        passwordResets.add(p);
        return ok();
    }

    // ---- legacy account calls -------------------------------------------------------------

    JsonObject joinPathLegacy(JsonObject p) {
        Account a = accounts.get(str(p, "id"));
        JsonObject o = ok();
        o.addProperty("join_path", a == null ? "" : a.joinPath);
        o.addProperty("id", a == null ? "" : a.email);
        return o;
    }

    JsonObject loginLegacy(JsonObject p) {
        Account a = signedIn(p, "pwd");
        if (a == null) {
            return wrongCredentials();
        }
        devices.add(str(p, "udid"));
        deviceAccounts.put(str(p, "udid"), a.email);
        return authFields(a);
    }

    JsonObject signupLegacy(JsonObject p) {
        String id = str(p, "id");
        if (id.isEmpty() || str(p, "pwd").isEmpty()) {
            return answer(-400, "The id and password are needed.");
        }
        Account a = accounts.get(id);
        String result;
        if (a == null) {
            if (p.has("confirm") && !str(p, "confirm").equalsIgnoreCase(str(p, "pwd"))) {
                return answer(-400, "The passwords do not match.");
            }
            a = createAccount(id, str(p, "pwd"), str(p, "join_path"), str(p, "name"), str(p, "recommender_cd"), str(p, "referrer_path"));
            a.gender = str(p, "gender");
            a.age = str(p, "age");
            a.region = str(p, "region");
            a.interest = str(p, "interest");
            result = "joined";
        } else {
            result = a.pwd.equalsIgnoreCase(str(p, "pwd")) ? "authenticated" : "failure";
        }
        if (!result.equals("failure")) {
            devices.add(str(p, "udid"));
            deviceAccounts.put(str(p, "udid"), a.email);
        }
        JsonObject o = ok();
        o.addProperty("result", result);
        o.addProperty("join_path", a.joinPath);
        o.addProperty("id", a.email);
        o.addProperty("signup_point", result.equals("joined") ? String.valueOf(setting("signup_point")) : "0");
        o.addProperty("mgm_point", result.equals("joined") ? String.valueOf(invitePoints(a)) : "0");
        return o;
    }

    JsonObject changePassword(JsonObject p) {
        Account a = signedIn(p, "old_pwd");
        if (a == null) {
            return wrongCredentials();
        }
        String next = str(p, "new_pwd");
        if (next.isEmpty() || !next.equalsIgnoreCase(str(p, "confirm_pwd"))) {
            return answer(-400, "The new passwords do not match.");
        }
        a.pwd = next;
        return ok();
    }

    JsonObject signout(JsonObject p) {
        Account a = signedIn(p, "pwd");
        if (a == null) {
            return wrongCredentials();
        }
        a.status = "withdrawn";
        accounts.remove(a.email);
        deviceAccounts.values().remove(a.email);
        JsonObject record = new JsonObject();
        record.addProperty("user_cd", a.userCd);
        record.addProperty("detail", str(p, "detail"));
        record.addProperty("detail_etc", str(p, "detail_etc"));
        signouts.add(record);
        return ok();
    }

    JsonObject gcm(JsonObject p) {
        gcmTokens.put(str(p, "udid"), str(p, "gcm_reg_id"));
        return ok();
    }

    // ---- my info, profile, attendance -----------------------------------------------------

    private boolean anyNew(String type) {
        for (JsonElement e : settings.getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (str(n, "notice_type").equals(type) && n.get("days_ago").getAsInt() < setting("new_days")) {
                return true;
            }
        }
        return false;
    }

    private int attendanceIndex(Account a, LocalDate day) {
        int period = settings.getAsJsonObject("attendance").get("period").getAsInt();
        return (int) (ChronoUnit.DAYS.between(a.joined, day) % period);
    }

    /** One mark per day of the current period: P given, O today still open, X missed, - to come. */
    String givedPoints(Account a, LocalDate day) {
        int period = settings.getAsJsonObject("attendance").get("period").getAsInt();
        int index = attendanceIndex(a, day);
        LocalDate start = day.minusDays(index);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < period; i++) {
            if (a.attendance.contains(start.plusDays(i))) {
                sb.append('P');
            } else if (i == index) {
                sb.append('O');
            } else {
                sb.append(i < index ? 'X' : '-');
            }
        }
        return sb.toString();
    }

    JsonObject myInfo(JsonObject p) {
        Account a = signedIn(p, "pwd");
        if (a == null) {
            return wrongCredentials();
        }
        JsonObject att = settings.getAsJsonObject("attendance");
        LocalDate day = today();
        JsonObject o = authFields(a);
        o.addProperty("total_earn", String.valueOf(balance(a)));
        o.addProperty("gender", a.gender);
        o.addProperty("age", a.age);
        o.addProperty("marital_status", a.maritalStatus);
        o.addProperty("region", a.region);
        o.addProperty("interest", a.interest);
        o.addProperty("withdrawal_count", String.valueOf(a.withdrawals.size()));
        o.addProperty("notice_new", anyNew("notice") ? "1" : "0");
        o.addProperty("help_new", anyNew("help") ? "1" : "0");
        o.addProperty("version", settings.get("latest_version").getAsString());
        o.addProperty("coupon_count", "0");
        o.addProperty("period", att.get("period").getAsString());
        o.addProperty("points", att.get("points").getAsString());
        o.addProperty("attendance_contexts", day.format(DAY));
        o.addProperty("gived_points", givedPoints(a, day));
        o.addProperty("attendance_index", String.valueOf(attendanceIndex(a, day)));
        o.addProperty("description", att.get("description").getAsString());
        return o;
    }

    JsonObject checkAttendance(JsonObject p) {
        Account a = signedIn(p, "pwd");
        if (a == null) {
            return wrongCredentials();
        }
        LocalDate day = today();
        if (a.attendance.contains(day)) {
            return answer(-600, "You have already checked in today.");
        }
        String[] points = settings.getAsJsonObject("attendance").get("points").getAsString().split(",");
        int point = Integer.parseInt(points[attendanceIndex(a, day)].trim());
        a.attendance.add(day);
        a.ledger.add(new Entry("checkin", "Check-in " + day.format(DAY), "", point));
        return ok();
    }

    JsonObject setMyInfo(JsonObject p) {
        Account a = signedIn(p, "pwd");
        if (a == null) {
            return wrongCredentials();
        }
        a.gender = str(p, "sex");
        a.age = str(p, "age");
        a.maritalStatus = str(p, "marital_status");
        a.region = str(p, "region");
        a.interest = str(p, "interest");
        int reward = 0;
        boolean complete = !a.gender.isEmpty() && !a.age.isEmpty() && !a.maritalStatus.isEmpty()
                && !a.region.isEmpty() && !a.interest.isEmpty();
        if (complete && !a.profileRewarded) {
            a.profileRewarded = true;
            reward = setting("profile_reward_point");
            a.ledger.add(new Entry("event", "Profile", "", reward));
        }
        JsonObject o = ok();
        o.addProperty("user_update_reward_point", String.valueOf(reward));
        return o;
    }

    JsonObject points(JsonObject p) {
        Account a = signedIn(p, "pwd");
        if (a == null) {
            return wrongCredentials();
        }
        JsonObject o = ok();
        String[][] groups = {{"install", "cpi"}, {"exec", "cpe"}, {"video", "cpv", "cpy"}, {"act", "cpa", "checkapp"}};
        int promotion = 0;
        for (String[] g : groups) {
            JsonArray detail = new JsonArray();
            int total = 0;
            for (Entry e : a.ledger) {
                for (int i = 1; i < g.length; i++) {
                    if (e.kind.equals("ad") && e.adType.equals(g[i])) {
                        JsonObject d = new JsonObject();
                        d.addProperty("title", e.title);
                        d.addProperty("ad_type", e.adType);
                        d.addProperty("trans_time", e.time);
                        d.addProperty("amount", String.valueOf(e.amount));
                        detail.add(d);
                        total += e.amount;
                    }
                }
            }
            promotion += total;
            o.addProperty("ads_" + g[0] + "_point_total", String.valueOf(total));
            o.add("ads_" + g[0] + "_point_detail", detail);
        }
        o.addProperty("ads_promotion_point_total", String.valueOf(promotion));
        o.addProperty("ads_display_point_total", String.valueOf(sum(a, "ad") - promotion));
        JsonObject event = new JsonObject();
        event.addProperty("recommendee_point", String.valueOf(sum(a, "recommendee")));
        event.addProperty("recommender_point", String.valueOf(sum(a, "recommender")));
        event.addProperty("signup_point", String.valueOf(sum(a, "signup")));
        event.addProperty("event_point", String.valueOf(sum(a, "event")));
        event.addProperty("checkin_point", String.valueOf(sum(a, "checkin")));
        o.addProperty("event_point_total", String.valueOf(sum(a, "recommendee", "recommender", "signup", "event", "checkin")));
        o.add("event_point_detail", event);
        JsonArray used = new JsonArray();
        for (Entry e : a.ledger) {
            if (e.kind.equals("used")) {
                JsonObject d = new JsonObject();
                d.addProperty("type", e.title);
                d.addProperty("trans_time", e.time);
                d.addProperty("amount", String.valueOf(e.amount));
                used.add(d);
            }
        }
        o.addProperty("used_point_total", String.valueOf(sum(a, "used")));
        o.add("used_point_detail", used);
        o.addProperty("total_point", String.valueOf(earned(a)));
        o.addProperty("current_point", String.valueOf(balance(a)));
        return o;
    }

    // ---- ads ------------------------------------------------------------------------------

    JsonObject findAd(String iserial) {
        for (String list : new String[]{"ads", "default_ads"}) {
            for (JsonElement e : adData.getAsJsonArray(list)) {
                if (str(e.getAsJsonObject(), "iserial").equals(iserial)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static boolean ended(JsonObject ad) {
        return LocalDateTime.parse(str(ad, "end_date"), TIME).isBefore(LocalDateTime.now(ZoneOffset.UTC));
    }

    private boolean exhausted(JsonObject ad) {
        int limit = ad.has("limit") ? ad.get("limit").getAsInt() : 0;
        return limit > 0 && adRewards.getOrDefault(str(ad, "iserial"), 0) >= limit;
    }

    JsonObject adList(JsonObject p) {
        Account a = accountByUserCd(str(p, "user_cd"));
        JsonArray ads = new JsonArray();
        for (JsonElement e : adData.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (ended(ad) || exhausted(ad) || (a != null && a.taken.contains(str(ad, "iserial") + "/main"))) {
                continue;
            }
            ads.add(served(ad));
        }
        JsonArray defaults = served(adData.getAsJsonArray("default_ads")).getAsJsonArray();
        JsonObject o = ok();
        o.addProperty("ad_cnt", String.valueOf(ads.size()));
        o.add("ads", ads);
        o.addProperty("default_ad_cnt", defaults.size());
        o.add("default_ads", defaults);
        o.add("config", adData.get("config"));
        return o;
    }

    /**
     * One ad action. "click" only checks the ad can still be taken part in; "complete" pays the
     * main or sub cost once per user, ad and direction; the other methods are only answered.
     */
    JsonObject tracking(JsonObject p) {
        JsonObject ad = findAd(str(p, "iserial"));
        if (ad == null) {
            return answer(-720, "This ad no longer exists.");
        }
        Account a = accountByUserCd(str(p, "user_cd"));
        if (a == null) {
            return answer(-2, "Your account could not be checked.");
        }
        String method = str(p, "method");
        String direction = str(p, "direction").isEmpty() ? "main" : str(p, "direction");
        String key = str(ad, "iserial") + "/" + direction;
        if (method.equals("click") || method.equals("complete")) {
            if (ended(ad)) {
                return answer(-700, "This ad has ended.");
            }
            if (a.taken.contains(key)) {
                return answer(-600, "You have already taken part in this ad.");
            }
            if (exhausted(ad)) {
                return answer(-710, "This ad has run out.");
            }
        }
        if (method.equals("complete")) {
            int cost = Integer.parseInt(str(ad, direction.equals("sub") ? "sub_cost" : "main_cost"));
            if (cost > 0) {
                a.taken.add(key);
                a.ledger.add(new Entry("ad", str(ad, "title"), str(ad, "type"), cost));
                adRewards.merge(str(ad, "iserial"), 1, Integer::sum);
            }
        }
        return ok();
    }

    JsonObject activityLog(JsonObject p) {
        impressions.merge(str(p, "iserial") + "/" + str(p, "method"), 1, Integer::sum);
        return ok();
    }

    // ---- lists from the data file ---------------------------------------------------------

    JsonObject list(String key, String dataKey) {
        JsonObject o = ok();
        o.add(key, served(settings.get(dataKey)));
        return o;
    }

    JsonObject notices(JsonObject p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : settings.getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (!str(n, "notice_type").equals(str(p, "notice_type"))) {
                continue;
            }
            int daysAgo = n.get("days_ago").getAsInt();
            JsonObject item = new JsonObject();
            item.addProperty("title", str(n, "title"));
            item.addProperty("content", str(n, "content"));
            item.addProperty("reg_date", today().minusDays(daysAgo).toString());
            item.addProperty("new_flag", daysAgo < setting("new_days") ? 1 : 0);
            list.add(item);
        }
        JsonObject o = ok();
        o.add("notice_list", list);
        return o;
    }

    JsonObject targetInfo() {
        JsonObject o = list("region_info", "regions");
        o.add("interest_info", served(settings.get("interests")));
        return o;
    }

    JsonObject friendsEnable() {
        JsonObject o = ok();
        o.addProperty("friends_fb_use", settings.get("friends_fb_use").getAsString());
        o.addProperty("friends_fbm_use", settings.get("friends_fbm_use").getAsString());
        return o;
    }

    JsonObject latestVersion() {
        JsonObject o = ok();
        o.addProperty("version", settings.get("latest_version").getAsString());
        return o;
    }

    JsonObject redeemChannels() {
        JsonObject o = list("items", "redeem_channels");
        o.add("redeem_img_url", served(settings.get("redeem_img_url")));
        return o;
    }

    JsonObject inquiry(JsonObject p) {
        if (str(p, "content").isEmpty()) {
            return answer(-400, "Please write your question.");
        }
        inquiries.add(p);
        return ok();
    }

    // ---- redeem ---------------------------------------------------------------------------

    JsonObject validateTruemoney(JsonObject p) {
        if (!devices.contains(str(p, "udid"))) {
            return answer(-3, "This device could not be checked.");
        }
        return ok();
    }

    JsonObject withdrawal(JsonObject p) {
        Account a = accounts.get(str(p, "id"));
        if (a == null) {
            return answer(-2, "Your account could not be checked.");
        }
        JsonObject product = null;
        for (JsonElement e : settings.getAsJsonArray("products")) {
            JsonObject x = e.getAsJsonObject();
            if (str(x, "point").equals(str(p, "point")) && str(x, "baht").equals(str(p, "amount"))) {
                product = x;
            }
        }
        if (product == null) {
            return answer(-400, "There is no such product.");
        }
        if (str(product, "close").equals("true")) {
            return answer(-500, "This product is closed.");
        }
        if (!str(p, "phone").matches("0[0-9]{9}")) {
            return answer(-10, "This number has no TrueMoney wallet.");
        }
        int point = Integer.parseInt(str(product, "point"));
        if (balance(a) < point) {
            return answer(-500, "You do not have enough points.");
        }
        boolean realtime = str(product, "realtime").equals("true");
        Withdrawal w = new Withdrawal();
        w.type = "True Money";
        w.requestTime = LocalDateTime.now(ZoneOffset.UTC).format(TIME);
        w.stat = realtime ? "complete" : "request";
        w.depositTime = realtime ? w.requestTime : "";
        w.amount = point;
        w.info = str(p, "phone");
        w.cash = Integer.parseInt(str(product, "baht"));
        a.withdrawals.add(w);
        a.ledger.add(new Entry("used", "True Money", "", point));
        JsonObject o = answer(0, realtime ? "Your TrueMoney was sent." : "Your request was received.");
        o.addProperty("payment_method", realtime ? "realtime" : "normal");
        return o;
    }

    JsonObject withdrawalList(JsonObject p) {
        Account a = signedIn(p, "pwd");
        if (a == null) {
            return wrongCredentials();
        }
        JsonArray list = new JsonArray();
        for (int i = a.withdrawals.size() - 1; i >= 0; i--) {
            Withdrawal w = a.withdrawals.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("stat", w.stat);
            o.addProperty("type", w.type);
            o.addProperty("request_time", w.requestTime);
            o.addProperty("deposit_time", w.depositTime);
            o.addProperty("amount", String.valueOf(w.amount));
            o.addProperty("info", w.info);
            o.addProperty("cash", w.cash);
            list.add(o);
        }
        JsonObject o = ok();
        o.add("withdrawal_list", list);
        return o;
    }
}
