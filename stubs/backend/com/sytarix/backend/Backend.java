// Stand-in for the app's server: one HTTP server on 127.0.0.1, state in memory, every reply computed from it.
// Rules:
// - A JSON POST to any path; its "type" picks the operation. Every reply has "type" "1" or "0".
// - Every request except registration/otp/forgotpassword/fiforeferal needs a known "tokenid".
// - Sign-up: "registration" makes a 4-digit code (printed, no SMS is sent); "otp" with that code logs in the user
//   with that email+mobile, or makes a new one with 50 points.
// - A circle's creator is active; whoever joins is "Deactive" until a member activates them for 20 points.
// - A member's location is their last check-in place or, before any check-in, their last reported "lat, lng".
// - Pins exist only when a test adds them (addPin); each is accepted once.
// - GET /photo/<token> serves the profile photo; a form POST at /weekly_task is recorded.
package com.sytarix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    static class User {
        String token, email, mobile, fullname, refid, regdate, password = "", photo = "";
        String gps = "GPS Off", battery = "0", lat = "", lng = "", place = "";
        int points = 50, photoVersion;
        boolean sharing = true;
        byte[] photoBytes;
        List<JSONObject> history = new ArrayList<>();
        List<Alert> alerts = new ArrayList<>();
    }

    static class Circle {
        String code, name;
        User owner;
        Map<User, Boolean> members = new LinkedHashMap<>(); // member -> active
        Map<String, List<Message>> chats = new HashMap<>(); // "group_chat" or the two tokens joined
    }

    record Message(User from, String text, String time) {
    }

    static class Alert {
        String name, mobile;
        boolean primary;
    }

    private static Backend shared;
    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Circle> circles = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> pins = new HashMap<>();
    private final List<Map<String, String>> weekly = new ArrayList<>();
    private JSONObject last;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized Backend shared() {
        if (shared == null) {
            shared = start(0);
            System.setProperty("api.url", shared.url());
        }
        return shared;
    }

    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    public synchronized void addPin(String pin, int points) {
        pins.put(pin, points);
    }

    public synchronized JSONObject lastRequest() {
        return last;
    }

    public synchronized List<Map<String, String>> weeklyTasks() {
        return new ArrayList<>(weekly);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (ex.getRequestMethod().equals("GET")) {
            User u = path.startsWith("/photo/") ? users.get(path.substring(7)) : null;
            if (u == null || u.photoBytes == null) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, u.photoBytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg", u.photoBytes);
            }
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject reply;
        if (path.equals("/weekly_task")) {
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (!kv[0].isEmpty()) {
                    form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            weekly.add(form);
            reply = ok();
        } else {
            try {
                last = new JSONObject(body);
                reply = dispatch(last);
            } catch (Exception e) {
                reply = fail("Bad request");
            }
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject dispatch(JSONObject req) throws JSONException {
        String type = req.optString("type");
        switch (type) {
            case "registration": {
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(req.optString("mobile"), code);
                System.out.println("SMS to " + req.optString("mobile") + ": your code is " + code);
                return ok().put("msg", "Code sent");
            }
            case "otp":
                return otp(req);
            case "forgotpassword":
                for (User u : users.values()) {
                    String key = req.optString("email_mobile");
                    if (u.email.equals(key) || u.mobile.equals(key)) {
                        return ok().put("msg", "Password sent to your registered email");
                    }
                }
                return fail("No account found");
            case "fiforeferal":
                return ok().put("url", url() + "weekly_task");
        }
        User me = users.get(req.optString("tokenid"));
        if (me == null) {
            return fail("Unknown user");
        }
        switch (type) {
            case "userinfo": {
                JSONArray list = new JSONArray();
                for (Circle c : circles.values()) {
                    if (c.members.containsKey(me)) {
                        list.put(new JSONObject().put("name", c.name).put("circlecode", c.code)
                                .put("member_count", "" + c.members.size()).put("circleowner", c.owner.fullname)
                                .put("groupowner", c.owner == me ? "1" : "0"));
                    }
                }
                return ok().put("emailid", me.email).put("mobile", me.mobile).put("fullname", me.fullname)
                        .put("photo", me.photo).put("points", "" + me.points).put("circles", list);
            }
            case "newcircle": {
                Circle c = new Circle();
                do {
                    StringBuilder code = new StringBuilder();
                    while (code.length() < 6) {
                        code.append((char) ('A' + random.nextInt(26)));
                    }
                    c.code = code.toString();
                } while (circles.containsKey(c.code));
                c.name = req.optString("circlename");
                c.owner = me;
                c.members.put(me, true);
                circles.put(c.code, c);
                return ok().put("msg", "Circle created").put("circlecode", c.code);
            }
            case "joincircle": {
                Circle c = circles.get(req.optString("circlecode"));
                if (c == null) {
                    return fail("Invalid invite code");
                }
                if (c.members.containsKey(me)) {
                    return fail("Already a member");
                }
                c.members.put(me, false);
                return ok().put("msg", "Joined circle").put("circlecode", c.code);
            }
            case "points":
                return ok().put("points", "" + me.points);
            case "submit_pin": {
                Integer points = pins.remove(req.optString("pin"));
                if (points == null) {
                    return fail("Invalid pin");
                }
                me.points += points;
                return ok().put("msg", "Pin accepted").put("points", "" + me.points);
            }
            case "my_referrals": {
                JSONArray list = new JSONArray();
                for (User u : users.values()) {
                    if (u.refid.contains(me.token)) {
                        list.put(new JSONObject().put("fullname", u.fullname).put("regdate", u.regdate)
                                .put("photo", u.photo).put("phone", u.mobile));
                    }
                }
                return ok().put("members", list);
            }
            case "editprofile": {
                me.fullname = req.optString("fullname", me.fullname);
                me.password = req.optString("password", me.password);
                String photo = req.optString("photo", "");
                if (!photo.isEmpty()) {
                    me.photoBytes = Base64.getMimeDecoder().decode(photo);
                    me.photo = url() + "photo/" + me.token + "?v=" + ++me.photoVersion;
                }
                return ok().put("msg", "Profile updated").put("fullname", me.fullname).put("photo", me.photo);
            }
            case "lat_long":
                me.lat = req.optString("latitude");
                me.lng = req.optString("longitude");
                me.gps = req.optString("status");
                me.battery = req.optString("battery");
                addHistory(me, "");
                return ok().put("msg", "Location updated");
            case "checkin":
                me.place = req.optString("status");
                me.lat = req.optString("latitude");
                me.lng = req.optString("longitude");
                me.battery = req.optString("battery");
                me.gps = "GPS On";
                addHistory(me, me.place);
                return ok().put("msg", "Checked in");
            case "location_sharing":
                me.sharing = req.optString("share").equals("1");
                return ok().put("msg", me.sharing ? "Location sharing on" : "Location sharing off")
                        .put("share", me.sharing ? "1" : "0");
            case "location": {
                int offset = offset(req), end = me.history.size() - offset;
                JSONArray list = new JSONArray();
                for (int i = end - 1; i >= Math.max(0, end - 10); i--) {
                    list.put(me.history.get(i));
                }
                return ok().put("offset", "" + (offset + list.length())).put("history", list);
            }
            case "add_alert":
                for (Alert a : me.alerts) {
                    if (a.mobile.equals(req.optString("mobile"))) {
                        return fail("Contact already added");
                    }
                }
                Alert alert = new Alert();
                alert.name = req.optString("name");
                alert.mobile = req.optString("mobile");
                alert.primary = me.alerts.isEmpty();
                me.alerts.add(alert);
                return ok().put("msg", "Contact added");
            case "get_alert_list": {
                JSONArray list = new JSONArray();
                for (Alert a : me.alerts) {
                    list.put(new JSONObject().put("type", "1").put("name", a.name).put("mobile", a.mobile)
                            .put("primary", a.primary ? "1" : "0"));
                }
                return ok().put("alert_list", list);
            }
            case "primary_alert":
            case "delete_alert": {
                Alert found = null;
                for (Alert a : me.alerts) {
                    if (a.mobile.equals(req.optString("mobile"))) {
                        found = a;
                    }
                }
                if (found == null) {
                    return fail("Unknown contact");
                }
                if (type.equals("delete_alert")) {
                    me.alerts.remove(found);
                    return ok().put("msg", "Contact deleted");
                }
                for (Alert a : me.alerts) {
                    a.primary = a == found;
                }
                return ok().put("msg", "Primary contact updated");
            }
        }
        if (!List.of("circle_members", "activate", "chat_list", "chat", "chat_history", "leavecircle").contains(type)) {
            return fail("Unknown request");
        }
        Circle c = circles.get(req.optString("circlecode"));
        if (c == null || !c.members.containsKey(me)) {
            return fail("Not a member of this circle");
        }
        switch (type) {
            case "circle_members": {
                JSONArray list = new JSONArray();
                for (Map.Entry<User, Boolean> m : c.members.entrySet()) {
                    User u = m.getKey();
                    String place = u.place.isEmpty() && !u.lat.isEmpty() ? u.lat + ", " + u.lng : u.place;
                    String location = !m.getValue() ? "Deactive" : u.sharing ? place : "Sharing off";
                    list.put(new JSONObject().put("fullname", u.fullname).put("phone", u.mobile).put("photo", u.photo)
                            .put("location", location).put("lat", u.sharing ? u.lat : "")
                            .put("lng", u.sharing ? u.lng : "").put("tokenid", u.token).put("status", u.gps)
                            .put("battery", u.battery));
                }
                return ok().put("circlecode", c.code).put("members", list);
            }
            case "activate": {
                User u = users.get(req.optString("memberid"));
                if (u == null || !c.members.containsKey(u)) {
                    return fail("Not a member of this circle");
                }
                if (c.members.get(u)) {
                    return fail("Already active");
                }
                if (me.points < 20) {
                    return ok().put("msg", "Insufficient points").put("points", "" + me.points);
                }
                me.points -= 20;
                c.members.put(u, true);
                return ok().put("msg", "Member activated").put("points", "" + me.points);
            }
            case "chat_list": {
                JSONArray list = new JSONArray();
                for (User u : c.members.keySet()) {
                    if (u != me) {
                        list.put(new JSONObject().put("fullname", u.fullname).put("tokenid", u.token)
                                .put("photo", u.photo).put("mobile", u.mobile));
                    }
                }
                return ok().put("circlecode", c.code).put("members", list);
            }
            case "chat": {
                String key = chatKey(c, me, req.optString("memberid"));
                if (key == null) {
                    return fail("Not a member of this circle");
                }
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                c.chats.computeIfAbsent(key, k -> new ArrayList<>()).add(new Message(me, req.optString("message"), time));
                return ok().put("msg", "Sent");
            }
            case "chat_history": {
                String key = chatKey(c, me, req.optString("memberid"));
                if (key == null) {
                    return fail("Not a member of this circle");
                }
                List<Message> chat = c.chats.getOrDefault(key, List.of());
                int offset = offset(req), end = chat.size() - offset;
                JSONArray list = new JSONArray();
                for (int i = Math.max(0, end - 10); i < end; i++) {
                    Message m = chat.get(i);
                    list.put(new JSONObject().put("name", m.from().fullname).put("message", m.text())
                            .put("time", m.time()).put("me", m.from() == me ? "1" : "0"));
                }
                return ok().put("offset", "" + (offset + list.length())).put("chat", list);
            }
            default: // leavecircle
                c.members.remove(me);
                if (c.members.isEmpty()) {
                    circles.remove(c.code);
                }
                return ok().put("msg", "Left circle");
        }
    }

    private JSONObject otp(JSONObject req) throws JSONException {
        String email = req.optString("emailid"), mobile = req.optString("mobile");
        if (codes.get(mobile) == null || !codes.get(mobile).equals(req.optString("otp"))) {
            return fail("Invalid code");
        }
        codes.remove(mobile);
        for (User u : users.values()) {
            if (u.email.equals(email) && u.mobile.equals(mobile)) {
                return ok().put("msg", "Logged in").put("tokenid", u.token);
            }
        }
        User u = new User();
        u.token = String.format("%016x", random.nextLong());
        u.email = email;
        u.mobile = mobile;
        u.fullname = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        u.refid = req.optString("refid");
        u.regdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        users.put(u.token, u);
        return ok().put("msg", "Registered").put("tokenid", u.token);
    }

    // The key of the group chat, or of the pair chat of me and memberid in circle c; null if memberid is not in c.
    private String chatKey(Circle c, User me, String memberid) {
        if (memberid.equals("group_chat")) {
            return memberid;
        }
        User u = users.get(memberid);
        if (u == null || !c.members.containsKey(u)) {
            return null;
        }
        return me.token.compareTo(u.token) < 0 ? me.token + "|" + u.token : u.token + "|" + me.token;
    }

    private void addHistory(User u, String address) throws JSONException {
        if (u.sharing) {
            u.history.add(new JSONObject().put("lat", u.lat).put("lng", u.lng).put("address", address)
                    .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        }
    }

    private static int offset(JSONObject req) {
        try {
            return Integer.parseInt(req.optString("offset"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject ok() {
        return new JSONObject(Map.of("type", "1"));
    }

    private static JSONObject fail(String msg) {
        return new JSONObject(Map.of("type", "0", "msg", msg));
    }
}
