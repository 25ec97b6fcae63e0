// Stand-in for the game's account backend, the Marvelous sign-in and account service, and the trace, data and recharge servers, on loopback.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Keeps what it receives in memory and answers from it. Run alone with
 * {@code java -cp target/classes:<gson jar> standin.StandInServer <port> <appKey> [key=value ...]}.
 */
public class StandInServer {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** Wrong passwords in a row after which a passport needs the image captcha (answer 251). */
    public static final int MAX_WRONG_PASSWORDS = 5;
    private static final long CAPTCHA_TTL = 5 * 60 * 1000L;
    private static final long MAIL_CODE_TTL = 10 * 60 * 1000L;

    private static class Account {
        String uid;
        String type = "";
        boolean cancelled;
    }

    private final int port;
    private final String appKey;
    private String gameKey;
    private int tracePort = 6015;
    private String strategyExclude = "";
    private long tokenTtl = 30L * 24 * 3600 * 1000;
    private final JsonObject config = new JsonObject();
    private HttpServer server;
    private HttpServer traceServer;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().serializeNulls().create();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** "type:identity" -> uid, e.g. "9:<deviceId>", "1:<google id>", "6:<email>". */
    private final Map<String, String> links = new HashMap<>();
    /** "type:accessToken" -> identity the token was first seen with. */
    private final Map<String, String> tokenOwners = new HashMap<>();
    /** token -> {uid, issued millis}. */
    private final Map<String, String[]> tokens = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> wrongPasswords = new HashMap<>();
    private final Set<String> resetting = new HashSet<>();
    /** deviceId -> {text, issued millis, width, height}. */
    private final Map<String, String[]> captchas = new HashMap<>();
    private final Map<String, String> lastCaptcha = new HashMap<>();
    /** email -> {code, issued millis}. */
    private final Map<String, String[]> mailed = new HashMap<>();
    private final Map<String, String> mailLog = new HashMap<>();
    private final Map<String, String> migrateCodes = new HashMap<>();
    private final Set<String> usedMigrateCodes = new HashSet<>();
    private final Map<String, String> migrateIdTokens = new HashMap<>();
    private final Map<String, String> marvelousUsers = new HashMap<>();
    /** access_token -> {id_token, nonce, uid}. */
    private final Map<String, String[]> marvelousTokens = new HashMap<>();
    private final Map<String, Object[]> forced = new HashMap<>();
    private final List<String> reads = new ArrayList<>();
    private final List<String> binds = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final Map<String, List<JsonObject>> received = new HashMap<>();

    public StandInServer(int port, String appKey) {
        this.port = port;
        this.appKey = appKey;
        config.addProperty("langSetting", "en");
        config.addProperty("onlyGuestSilentLogin", false);
        config.addProperty("enableGuest", true);
        config("loginType", new String[]{"Google", "Facebook", "Twitter", "Passport"});
        config.addProperty("showChoiceOldNewUser", true);
        config.addProperty("enableMigrateAsGuest", true);
        config.addProperty("disableApplyPermissions", false);
        config.addProperty("disableLogout", false);
        config.addProperty("enableCancelAccount", true);
    }

    // ---- options (call before start) ----

    /** The key Marvelous /get/bind requests are signed with; unset, their sign is not checked. */
    public StandInServer gameKey(String gameKey) {
        this.gameKey = gameKey;
        return this;
    }

    /** Port of /push/sdk and /push/trace (the SDK posts to port 6015); 0 = no separate trace listener. */
    public StandInServer tracePort(int tracePort) {
        this.tracePort = tracePort;
        return this;
    }

    /** A config field served by getConfigFromServer: Boolean, String, String[] or null. */
    public synchronized StandInServer config(String key, Object value) {
        if (value == null) {
            config.add(key, JsonNull.INSTANCE);
        } else if (value instanceof Boolean) {
            config.addProperty(key, (Boolean) value);
        } else if (value instanceof String[]) {
            JsonArray array = new JsonArray();
            for (String s : (String[]) value) {
                array.add(s);
            }
            config.add(key, array);
        } else {
            config.addProperty(key, String.valueOf(value));
        }
        return this;
    }

    /** The strategy's exclude list (comma-separated msgTypes, custom.event.<id>, or all). */
    public synchronized StandInServer strategy(String exclude) {
        this.strategyExclude = exclude;
        return this;
    }

    /** How long an issued token stays valid; older tokens answer 201. */
    public synchronized StandInServer tokenTtl(long millis) {
        this.tokenTtl = millis;
        return this;
    }

    /** The next request on path answers {code, msg} (with the request's uid and token echoed). */
    public synchronized StandInServer failNext(String path, int code, String msg) {
        forced.put(path, new Object[]{code, msg});
        return this;
    }

    // ---- life cycle ----

    public void start() throws IOException {
        // Listens on the loopback address only, so only processes on this machine can reach it,
        // whereas the backends it imitates are public servers; a port of 0 takes any free port,
        // which url then reports.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        if (tracePort > 0 && tracePort != server.getAddress().getPort()) {
            traceServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), tracePort), 0);
            traceServer.createContext("/", this::handle);
            traceServer.start();
        }
        // Served as the agreement links unless the run set its own.
        if (!config.has("userLicenseAgreeUrl")) {
            config.addProperty("userLicenseAgreeUrl", url() + "/agreement/eula");
        }
        if (!config.has("privacyPolicyUrl")) {
            config.addProperty("privacyPolicyUrl", url() + "/agreement/pp");
        }
        print("listening on " + url() + (traceServer != null ? " and trace port " + tracePort : ""));
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        if (traceServer != null) {
            traceServer.stop(0);
        }
        server = null;
        traceServer = null;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- what tests read back ----

    /** Issues a migrate code for uid (a new account when null); the SDK reads com.marvelous:<code>. */
    public synchronized String issueMigrateCode(String uid) {
        Account account = uid == null ? newAccount() : accounts.get(uid);
        if (account == null) {
            throw new IllegalArgumentException("no account " + uid);
        }
        String code = randomCode(8);
        migrateCodes.put(code, account.uid);
        print("migrate code " + code + " issued for uid " + account.uid);
        return code;
    }

    /** A passport registered elsewhere (another game of the passport service): no account here links it yet. */
    public synchronized void passport(String email, String password) throws Exception {
        passwords.put(email(email), Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5")
                .digest(password.trim().getBytes(StandardCharsets.UTF_8))));
    }

    /** The last emailed code for an email (it is logged, not mailed). */
    public synchronized String mailedCode(String email) {
        return mailLog.get(email.trim().toLowerCase());
    }

    /** The text drawn in the last captcha image issued to a device. */
    public synchronized String captchaText(String deviceId) {
        return lastCaptcha.get(deviceId);
    }

    /** The linked type digits of an account, or null when there is no such account. */
    public synchronized String accountType(String uid) {
        Account account = accounts.get(uid);
        return account == null ? null : account.type;
    }

    public synchronized boolean isCancelled(String uid) {
        Account account = accounts.get(uid);
        return account != null && account.cancelled;
    }

    /** Events received on a path: /push/sdk, /push/trace, /bisdk/batchpush, /pay-notify. */
    public synchronized List<JsonObject> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, Collections.emptyList()));
    }

    /** Binds made, as "uid type:identity". */
    public synchronized List<String> binds() {
        return new ArrayList<>(binds);
    }

    /** Agreement reads, as "deviceId:eula" or "deviceId:pp". */
    public synchronized List<String> reads() {
        return new ArrayList<>(reads);
    }

    /** One line per request handled: "METHOD path -> status/code msg". */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    // ---- dispatch ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        int status = 200;
        JsonObject out;
        try {
            if (path.equals("/push/sdk") || path.equals("/push/trace")) {
                keep(path, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                out = ok();
            } else if (path.equals("/bisdk/batchpush")) {
                out = batchPush(query, body);
                status = out.get("code").getAsInt() == 0 ? 200 : 400;
            } else if (path.equals("/bisdk/strategy")) {
                out = new JsonObject();
                out.addProperty("appId", query.get("appId"));
                out.addProperty("exclude", strategyExclude);
            } else if (path.startsWith("/pay-notify/google/")) {
                JsonObject consume = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                consume.addProperty("appId", path.split("/")[3]);
                keep("/pay-notify", consume);
                out = ok();
            } else if (path.equals("/marvelous/authorization")) {
                redirect(ex, authorize(query));
                return;
            } else if (path.startsWith("/agreement/")) {
                page(ex, path.substring("/agreement/".length()));
                return;
            } else if (path.equals("/standin/migrate-code")) {
                String code = issueMigrateCode(query.get("uid"));
                out = ok();
                out.addProperty("migrateCode", code);
                out.addProperty("clipboard", "com.marvelous:" + code);
            } else if (path.equals("/get/bind")) {
                out = marvelousBind(jsonParams(body));
            } else {
                Map<String, String> params = body.length > 0 && !"GET".equals(ex.getRequestMethod())
                        ? jsonParams(body) : query;
                out = signed(path, params);
            }
        } catch (Exception e) {
            status = 400;
            out = err(400, "bad request: " + e);
        }
        note(ex, status + "/" + out.get("code") + " " + (out.has("msg") ? out.get("msg").getAsString() : ""));
        send(ex, status, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject signed(String path, Map<String, String> p) throws Exception {
        if (!hmacHex(signBase(p), appKey).equals(p.get("sign"))) {
            return err(401, "sign mismatch");
        }
        Object[] force = forced.remove(path);
        if (force != null) {
            JsonObject r = err((Integer) force[0], (String) force[1]);
            r.addProperty("uid", p.get("uid"));
            r.addProperty("token", p.get("token"));
            return r;
        }
        return api(path, p);
    }

    private JsonObject api(String path, Map<String, String> p) {
        String device = p.getOrDefault("deviceId", "");
        String type = p.get("thirdPartyType");
        Account account;
        JsonObject r;
        switch (path) {
            case "/sdk/config":
                r = ok();
                r.add("config", config.deepCopy());
                return r;
            case "/sdk/guest/login":
                return login(linked("9", device, true));
            case "/sdk/bind/get":
            case "/sdk/account/verify":
                if ("9".equals(type)) {
                    return login(linked("9", device, true));
                }
                if (blank(p.get("accessToken"))) {
                    return err(201, "The sign-in has expired, please log in again");
                }
                return login(linked(type, identity(p), true));
            case "/sdk/login/token":
            case "/sdk/login/third-party-token":
                account = byToken(p.get("uid"), p.get("token"));
                return account == null ? expired() : login(account);
            case "/sdk/bind":
                account = byToken(p.get("uid"), p.get("token"));
                if (account == null) {
                    return expired();
                }
                if ("6".equals(type)) {
                    r = checkPassword(p.get("passportId"), p.get("password"), p.get("captcha"), device);
                    return r != null ? r : bind(account, type, email(p.get("passportId")));
                }
                return bind(account, type, identity(p));
            case "/sdk/account/cancel":
                account = byToken(p.get("uid"), p.get("token"));
                if (account == null) {
                    return expired();
                }
                account.cancelled = true;
                return ok();
            case "/sdk/account/restore":
                account = byToken(p.get("uid"), p.get("token"));
                if (account == null) {
                    return expired();
                }
                account.cancelled = false;
                return user(account);
            case "/sdk/migrate/check-code":
                return checkMigrateCode(p.get("enMigrateCode"));
            case "/sdk/migrate/verify-code":
                return checkMigrateCode(p.get("migrateCode"));
            case "/sdk/migrate/bind":
                return migrateBind(p, device);
            case "/passport/login":
                r = checkPassword(p.get("passportId"), p.get("password"), p.get("captcha"), device);
                return r != null ? r : login(linked("6", email(p.get("passportId")), true));
            case "/passport/register-email":
                if (passwords.containsKey(email(p.get("passportId")))) {
                    return err(602, "This email is already registered");
                }
                mail(email(p.get("passportId")));
                return ok();
            case "/passport/register":
            case "/passport/register-bind":
                return register(p, path.endsWith("-bind"));
            case "/passport/forgot-password":
                return forgotPassword(email(p.get("passportId")), p.get("captcha"), device);
            case "/passport/change-password":
                String email = email(p.get("email"));
                if (!passwords.containsKey(email)) {
                    return err(250, "No passport with this ID");
                }
                r = checkMail(email, p.get("captcha"));
                if (r != null) {
                    return r;
                }
                passwords.put(email, p.get("newPassword"));
                wrongPasswords.remove(email);
                resetting.remove(email);
                return login(linked("6", email, true));
            case "/passport/captcha":
                r = ok();
                r.addProperty("captchaBase64", captcha(device, toInt(p.get("width"), 120), toInt(p.get("height"), 48)));
                return r;
            case "/sdk/agreement":
                r = ok();
                r.addProperty("content", "Please read and agree to the User License Agreement and the Privacy Policy.");
                r.addProperty("userLicenseAgreeUrl", config.get("userLicenseAgreeUrl").getAsString());
                r.addProperty("privacyPolicyUrl", config.get("privacyPolicyUrl").getAsString());
                r.addProperty("userLicenseAgreeUpdated", !reads.contains(device + ":eula"));
                r.addProperty("privacyPolicyUpdated", !reads.contains(device + ":pp"));
                return r;
            case "/sdk/agreement/read":
                if (!"eula".equals(p.get("type")) && !"pp".equals(p.get("type"))) {
                    return err(400, "Unknown agreement type " + p.get("type"));
                }
                reads.add(device + ":" + p.get("type"));
                return ok();
            default:
                return err(404, "No such endpoint " + path);
        }
    }

    // ---- accounts and tokens ----

    private Account newAccount() {
        Account account = new Account();
        account.uid = String.valueOf(100001 + accounts.size());
        accounts.put(account.uid, account);
        return account;
    }

    /** The account linked to type:id, made (with that link) when create is set and there is none. */
    private Account linked(String type, String id, boolean create) {
        String uid = links.get(type + ":" + id);
        if (uid != null || !create) {
            return uid == null ? null : accounts.get(uid);
        }
        Account account = newAccount();
        account.type = type;
        links.put(type + ":" + id, account.uid);
        return account;
    }

    /**
     * Who a third-party login is: the identity its access token was first seen with, else the
     * third-party uid, else ext when it is a plain id, else the token itself.
     */
    private String identity(Map<String, String> p) {
        String token = p.get("accessToken");
        String key = p.get("thirdPartyType") + ":" + token;
        String id = tokenOwners.get(key);
        if (id == null) {
            String ext = p.get("ext");
            id = !blank(p.get("thirdPartyUid")) ? p.get("thirdPartyUid")
                    : !blank(ext) && !ext.startsWith("{") ? ext : token;
        }
        if (!blank(token)) {
            tokenOwners.put(key, id);
        }
        return id;
    }

    private String issue(Account account) {
        String token = randomHex(16);
        tokens.put(token, new String[]{account.uid, String.valueOf(System.currentTimeMillis())});
        return token;
    }

    /** The account when token was issued to uid and has not expired, else null. */
    private Account byToken(String uid, String token) {
        String[] t = tokens.get(token);
        if (t == null || !t[0].equals(uid) || System.currentTimeMillis() - Long.parseLong(t[1]) > tokenTtl) {
            return null;
        }
        return accounts.get(uid);
    }

    private JsonObject expired() {
        return err(201, "The login has expired, please log in again");
    }

    private JsonObject user(Account account) {
        JsonObject r = ok();
        r.addProperty("uid", account.uid);
        r.addProperty("token", issue(account));
        r.addProperty("type", account.type);
        return r;
    }

    /** A cancelled account answers 22 with its uid and a token the restore can use. */
    private JsonObject login(Account account) {
        if (!account.cancelled) {
            return user(account);
        }
        JsonObject r = user(account);
        r.addProperty("code", 22);
        r.addProperty("msg", "This account has been cancelled. Restore it?");
        return r;
    }

    private JsonObject bind(Account account, String type, String id) {
        String owner = links.get(type + ":" + id);
        if (owner != null && !owner.equals(account.uid)) {
            JsonObject r = err(106, "This login is already bound to another game account");
            r.addProperty("toUid", owner);
            r.addProperty("toToken", issue(accounts.get(owner)));
            return r;
        }
        links.put(type + ":" + id, account.uid);
        if (!account.type.contains(type)) {
            account.type += type;
        }
        binds.add(account.uid + " " + type + ":" + id);
        return user(account);
    }

    // ---- passport ----

    private static String email(String passportId) {
        return passportId == null ? "" : passportId.trim().toLowerCase();
    }

    /** Null when the password fits; 250 wrong, 251 after MAX_WRONG_PASSWORDS until a captcha fits. */
    private JsonObject checkPassword(String passportId, String password, String captcha, String device) {
        String email = email(passportId);
        if (!passwords.containsKey(email)) {
            return err(250, "The passport ID or password is incorrect");
        }
        int wrong = wrongPasswords.getOrDefault(email, 0);
        if (wrong >= MAX_WRONG_PASSWORDS) {
            if (blank(captcha)) {
                return withCaptcha(err(251, "Too many wrong passwords, please enter the captcha"), device);
            }
            JsonObject r = checkCaptcha(device, captcha);
            if (r != null) {
                return r;
            }
        }
        if (!passwords.get(email).equals(password)) {
            wrongPasswords.put(email, ++wrong);
            return wrong >= MAX_WRONG_PASSWORDS
                    ? withCaptcha(err(251, "Too many wrong passwords, please enter the captcha"), device)
                    : err(250, "The passport ID or password is incorrect");
        }
        wrongPasswords.remove(email);
        return null;
    }

    private JsonObject register(Map<String, String> p, boolean bind) {
        String email = email(p.get("email"));
        Account account = null;
        if (bind && (account = byToken(p.get("uid"), p.get("token"))) == null) {
            return expired();
        }
        if (passwords.containsKey(email)) {
            return err(602, "This email is already registered");
        }
        JsonObject r = checkMail(email, p.get("captcha"));
        if (r != null) {
            return r;
        }
        passwords.put(email, p.get("password"));
        return bind ? bind(account, "6", email) : user(linked("6", email, true));
    }

    private JsonObject forgotPassword(String email, String captcha, String device) {
        if (!passwords.containsKey(email)) {
            return withCaptcha(err(250, "No passport with this ID"), device);
        }
        // A resend from the change-password screen carries no captcha.
        if (!(blank(captcha) && resetting.contains(email))) {
            JsonObject r = checkCaptcha(device, captcha);
            if (r != null) {
                return r;
            }
        }
        resetting.add(email);
        mail(email);
        JsonObject r = ok();
        r.addProperty("email", email);
        r.addProperty("emailDisplay", email.charAt(0) + "***" + email.substring(email.indexOf('@')));
        return r;
    }

    private void mail(String email) {
        String code = String.format("%06d", random.nextInt(1000000));
        mailed.put(email, new String[]{code, String.valueOf(System.currentTimeMillis())});
        mailLog.put(email, code);
        print("mail to " + email + ": your verification code is " + code);
    }

    private JsonObject checkMail(String email, String code) {
        String[] m = mailed.get(email);
        if (m == null || System.currentTimeMillis() - Long.parseLong(m[1]) > MAIL_CODE_TTL) {
            return err(601, "The verification code has expired, please send a new one");
        }
        if (!m[0].equals(code)) {
            return err(600, "The verification code is incorrect");
        }
        mailed.remove(email);
        return null;
    }

    /** Null when text is the device's current captcha; each captcha is checked once. */
    private JsonObject checkCaptcha(String device, String text) {
        String[] c = captchas.remove(device);
        if (c == null || System.currentTimeMillis() - Long.parseLong(c[1]) > CAPTCHA_TTL) {
            return withCaptcha(err(253, "The captcha has expired"), device);
        }
        if (!c[0].equalsIgnoreCase(text == null ? "" : text.trim())) {
            return withCaptcha(err(252, "The captcha is incorrect"), device);
        }
        return null;
    }

    private JsonObject withCaptcha(JsonObject r, String device) {
        String[] last = captchas.get(device);
        r.addProperty("captchaBase64", last == null ? captcha(device, 120, 48)
                : captcha(device, Integer.parseInt(last[2]), Integer.parseInt(last[3])));
        return r;
    }

    /** A new captcha for the device, drawn as a PNG and returned as plain base64. */
    private String captcha(String device, int width, int height) {
        width = Math.max(width, 60);
        height = Math.max(height, 24);
        String text = String.format("%04d", random.nextInt(10000));
        captchas.put(device, new String[]{text, String.valueOf(System.currentTimeMillis()),
                String.valueOf(width), String.valueOf(height)});
        lastCaptcha.put(device, text);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height * 2 / 3));
        for (int i = 0; i < text.length(); i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            g.drawString(text.substring(i, i + 1), width * (2 * i + 1) / 9, height * 3 / 4);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        print("captcha for device " + device + ": " + text);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    // ---- migrate and Marvelous ----

    private JsonObject checkMigrateCode(String code) {
        String uid = migrateCodes.get(code);
        if (uid == null) {
            return err(210, "The migrate code is invalid");
        }
        if (usedMigrateCodes.contains(code)) {
            return err(211, "The migrate code has already been used");
        }
        String idToken = randomHex(16);
        migrateIdTokens.put(idToken, code);
        JsonObject r = ok();
        r.addProperty("migrateIdToken", idToken);
        r.addProperty("migrateTips", "Game account " + uid + " will be moved to the login you choose.");
        r.addProperty("agreementUrl", config.get("privacyPolicyUrl").getAsString());
        return r;
    }

    private JsonObject migrateBind(Map<String, String> p, String device) {
        Account old;
        if (!blank(p.get("migrateIdToken"))) {
            String code = migrateIdTokens.get(p.get("migrateIdToken"));
            if (code == null || usedMigrateCodes.contains(code)) {
                return err(210, "The migrate code is invalid");
            }
            old = accounts.get(migrateCodes.get(code));
            usedMigrateCodes.add(code);
        } else if (blank(p.get("marvelousUId")) && blank(p.get("marvelousToken"))) {
            // Neither a code nor a Marvelous sign-in: the old account is the one this device played as.
            if ((old = accounts.get(links.get("9:" + device))) == null) {
                return err(210, "No old account on this device");
            }
        } else if ((old = byToken(p.get("marvelousUId"), p.get("marvelousToken"))) == null) {
            return expired();
        }
        String type = p.get("thirdPartyType");
        if ("9".equals(type)) {
            // Migrating as a guest makes the old account this device's guest account.
            links.remove("9:" + device);
        }
        return bind(old, type, "9".equals(type) ? device : identity(p));
    }

    /** The browser sign-in: login_hint names the Marvelous user (one old game account each). */
    private String authorize(Map<String, String> q) {
        String name = q.getOrDefault("login_hint", "marvelous-player");
        // Any login_hint, or the default name when none is given, signs in at once with no
        // password or consent screen and gets a new game account the first time it is seen,
        // whereas a real browser sign-in makes the user authenticate first.
        String uid = marvelousUsers.computeIfAbsent(name, n -> newAccount().uid);
        String accessToken = randomHex(16);
        String idToken = randomHex(24);
        marvelousTokens.put(accessToken, new String[]{idToken, q.get("nonce"), uid});
        return q.get("redirect_uri") + "?access_token=" + accessToken + "&id_token=" + idToken
                + "&token_type=Bearer&expires_in=7200&state=" + encode(q.getOrDefault("state", ""));
    }

    private JsonObject marvelousBind(Map<String, String> p) throws Exception {
        if (gameKey != null && !hmacHex(signBase(p), gameKey).equals(p.get("sign"))) {
            return err(401, "sign mismatch");
        }
        String[] t = marvelousTokens.get(p.get("marvelousAccessToken"));
        if (t == null || !t[0].equals(p.get("marvelousIdToken"))) {
            return err(402, "The Marvelous sign-in is not valid");
        }
        if (t[1] != null && !t[1].equals(p.get("findBindNonce"))) {
            return err(403, "The nonce does not match the sign-in");
        }
        return user(accounts.get(t[2]));
    }

    // ---- data ----

    private JsonObject batchPush(Map<String, String> q, byte[] body) throws Exception {
        String key = hex(MessageDigest.getInstance("MD5")
                .digest((q.get("appId") + "YOUR_BISDK_APP_KEY").getBytes(StandardCharsets.UTF_8)));
        if (!hmacHex(body, key).equals(q.get("sign"))) {
            return err(401, "sign mismatch");
        }
        byte[] plain = "1".equals(q.get("crypto")) ? decrypt(body, key) : body;
        JsonObject batch = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        keep("/bisdk/batchpush", batch);
        print("batch of " + batch.getAsJsonArray("content").size() + " messages from app " + q.get("appId"));
        return ok();
    }

    /** The data protocol's cipher: AES/ECB/PKCS5Padding, AES key = MD5(UTF-8 bytes of key). */
    private byte[] decrypt(byte[] data, String key) throws Exception {
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(
                MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
        return cipher.doFinal(data);
    }

    // ---- helpers ----

    private void keep(String path, JsonObject event) {
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(event);
    }

    private static JsonObject ok() {
        return err(0, "success");
    }

    private static JsonObject err(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        return r;
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Params except sign, keys sorted, joined k=v with &, as RequestParams.getSignBase. */
    private static String signBase(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.length() == 0 ? "" : sb.substring(1);
    }

    private static String hmacHex(String content, String key) throws Exception {
        return hmacHex(content.getBytes(StandardCharsets.UTF_8), key);
    }

    private static String hmacHex(byte[] content, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return hex(mac.doFinal(content));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private String randomCode(int length) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(letters.charAt(random.nextInt(letters.length())));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static Map<String, String> jsonParams(byte[] body) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(
                new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
            map.put(e.getKey(), e.getValue().isJsonNull() ? "null" : e.getValue().getAsString());
        }
        return map;
    }

    private void redirect(HttpExchange ex, String location) throws IOException {
        note(ex, "302 " + location);
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private void page(HttpExchange ex, String name) throws IOException {
        String title = name.equals("eula") ? "User License Agreement" : "Privacy Policy";
        note(ex, "200 page");
        // Each agreement page holds only a title and placeholder text, not the agreement's real
        // content, and any name other than eula gets the Privacy Policy title.
        send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + title
                + "</h1><p>Stand-in text.</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void note(HttpExchange ex, String result) {
        log.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + result);
        print(log.get(log.size() - 1));
    }

    private static void print(String line) {
        System.out.println("[StandInServer] " + line);
    }

    /**
     * port appKey [gameKey=.. tracePort=.. exclude=.. migrateCode=new|<uid> <config field>=..];
     * config lists (loginType) are comma-separated, true/false are booleans.
     */
    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(Integer.parseInt(args[0]), args[1]);
        List<String> migrate = new ArrayList<>();
        for (int i = 2; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            switch (kv[0]) {
                case "gameKey": s.gameKey(kv[1]); break;
                case "tracePort": s.tracePort(Integer.parseInt(kv[1])); break;
                case "exclude": s.strategy(kv[1]); break;
                case "migrateCode": migrate.add(kv[1]); break;
                case "loginType": s.config(kv[0], kv[1].split(",")); break;
                default: s.config(kv[0], kv[1].equals("true") || kv[1].equals("false") ? (Object) Boolean.valueOf(kv[1]) : kv[1]);
            }
        }
        s.start();
        for (String uid : migrate) {
            print("clipboard text: com.marvelous:" + s.issueMigrateCode(uid.equals("new") ? null : uid));
        }
    }
}
