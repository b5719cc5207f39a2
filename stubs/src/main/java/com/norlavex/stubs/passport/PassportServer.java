/*
 * Stand-in for the passport server behind both native cores (the sign-in service). It keeps
 * everything in memory: accounts, guest accounts by device id, passwords, verification codes
 * (printed when "sent", so a person or a test can type them), tokens, bound channels, identity
 * numbers and orders. It also serves the agreement and policy texts over HTTP on 127.0.0.1.
 */
package com.norlavex.stubs.passport;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class PassportServer {

    /** How a request ended. */
    public enum Status {
        OK, FAIL, WRONG_PASSWORD, WRONG_CODE, UNKNOWN_ACCOUNT, TAKEN, CHANNEL_TAKEN, INVALID_TOKEN
    }

    /** One account. */
    public static final class Account {
        public final String uid;
        public String name;
        public String mobile = "";
        public String mail = "";
        public String password = "";
        public String guestDeviceId;
        public String identityNumber = "";
        /** How often the account signed in; 1 on its first sign-in. */
        public int logins;
        public final Map<String, String> channels = new HashMap<>();
        public final String registerTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());

        Account(String uid) {
            this.uid = uid;
            this.name = uid;
        }

        public boolean isGuest() {
            return guestDeviceId != null && password.isEmpty();
        }
    }

    /** What a request gives back: its status, and the account and token it concerns. */
    public static final class Result {
        public final Status status;
        public final String message;
        public final Account account;
        public final String token;

        Result(Status status, String message, Account account, String token) {
            this.status = status;
            this.message = message;
            this.account = account;
            this.token = token;
        }
    }

    /** One order. */
    public static final class Order {
        public final String id;
        public final String uid;
        public final String productId;
        public final String amount;
        public final String channel;
        public final String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        public String status = "unpaid";

        Order(String id, String uid, String productId, String amount, String channel) {
            this.id = id;
            this.uid = uid;
            this.productId = productId;
            this.amount = amount;
            this.channel = channel;
        }
    }

    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    private static PassportServer instance = new PassportServer();

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Random random = new Random();
    private int nextUid = 10001;
    private HttpServer textServer;

    /**
     * The server's setting of the client version status that the profile hands out: "RELEASE",
     * "REVIEW", or "GOVERNMENT" (CN, where the real-name check is shown).
     */
    public volatile String clientVersionStatus = "RELEASE";

    public static synchronized PassportServer get() {
        return instance;
    }

    /** Forgets everything (a new server), and stops the text server. */
    public static synchronized void reset() {
        if (instance.textServer != null) {
            instance.textServer.stop(0);
        }
        instance = new PassportServer();
    }

    // ---- verification codes ----

    /** Makes a code for the destination (mobile or mail), prints it as if it were sent, and returns it. */
    public synchronized String sendCode(String destination) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(destination, new String[]{code, String.valueOf(System.currentTimeMillis())});
        System.out.println("[passport] verification code for " + destination + ": " + code);
        return code;
    }

    /** The code last sent to the destination and not used yet, as the person reading it would type it. */
    public synchronized String lastCode(String destination) {
        String[] sent = codes.get(destination);
        return sent == null ? null : sent[0];
    }

    /** Checks a code without using it up. */
    public synchronized boolean checkCode(String destination, String code) {
        String[] sent = codes.get(destination);
        return sent != null && sent[0].equals(code)
                && System.currentTimeMillis() - Long.parseLong(sent[1]) < CODE_LIFETIME_MS;
    }

    private boolean useCode(String destination, String code) {
        boolean ok = checkCode(destination, code);
        if (ok) {
            codes.remove(destination);
        }
        return ok;
    }

    // ---- accounts ----

    public synchronized Result guestLogin(String deviceId) {
        for (Account a : accounts.values()) {
            if (deviceId.equals(a.guestDeviceId)) {
                return signedIn(a);
            }
        }
        Account a = newAccount();
        a.guestDeviceId = deviceId;
        return signedIn(a);
    }

    /** Signs in by account name, mobile or mail and password. */
    public synchronized Result login(String user, String password) {
        Account a = find(user);
        if (a == null) {
            return new Result(Status.UNKNOWN_ACCOUNT, "account not found", null, null);
        }
        if (a.password.isEmpty() || !a.password.equals(password)) {
            return new Result(Status.WRONG_PASSWORD, "wrong password", a, null);
        }
        return signedIn(a);
    }

    /** Registers a mobile number or mail address with a password and the code sent to it. */
    public synchronized Result register(String destination, String password, String code) {
        if (find(destination) != null) {
            return new Result(Status.TAKEN, "account already registered", null, null);
        }
        if (!useCode(destination, code)) {
            return new Result(Status.WRONG_CODE, "wrong verification code", null, null);
        }
        Account a = newAccount();
        a.name = destination;
        setDestination(a, destination);
        a.password = password;
        return signedIn(a);
    }

    /** Signs in with a channel user id (Google, Facebook, WeChat, ...); a new one gets an account. */
    public synchronized Result channelLogin(String channel, String channelUserId) {
        for (Account a : accounts.values()) {
            if (channelUserId.equals(a.channels.get(channel))) {
                return signedIn(a);
            }
        }
        Account a = newAccount();
        a.channels.put(channel, channelUserId);
        return signedIn(a);
    }

    /** Binds a mobile number or mail address to the signed-in account; a guest also gets the password. */
    public synchronized Result bind(String token, String destination, String password, String code) {
        Account a = byToken(token);
        if (a == null) {
            return new Result(Status.INVALID_TOKEN, "invalid token", null, null);
        }
        Account other = find(destination);
        if (other != null && other != a) {
            return new Result(Status.TAKEN, "already bound to another account", a, token);
        }
        if (!useCode(destination, code)) {
            return new Result(Status.WRONG_CODE, "wrong verification code", a, token);
        }
        setDestination(a, destination);
        if (a.isGuest() || a.name.equals(a.uid)) {
            a.name = destination;
        }
        if (password != null && !password.isEmpty()) {
            a.password = password;
        }
        return new Result(Status.OK, "bound", a, token);
    }

    public synchronized Result bindChannel(String token, String channel, String channelUserId) {
        Account a = byToken(token);
        if (a == null) {
            return new Result(Status.INVALID_TOKEN, "invalid token", null, null);
        }
        for (Account other : accounts.values()) {
            if (other != a && channelUserId.equals(other.channels.get(channel))) {
                return new Result(Status.CHANNEL_TAKEN, "channel account already bound", a, token);
            }
        }
        a.channels.put(channel, channelUserId);
        return new Result(Status.OK, "bound", a, token);
    }

    /** Resets the password of an account with the code sent to it; the new password is printed as if mailed. */
    public synchronized Result resetPassword(String destination, String code) {
        Account a = find(destination);
        if (a == null) {
            return new Result(Status.UNKNOWN_ACCOUNT, "account not found", null, null);
        }
        if (!useCode(destination, code)) {
            return new Result(Status.WRONG_CODE, "wrong verification code", a, null);
        }
        a.password = Long.toString(Math.abs(random.nextLong()) % 100000000L, 36);
        System.out.println("[passport] new password for " + destination + ": " + a.password);
        return new Result(Status.OK, "password reset", a, null);
    }

    /** Changes the password; without an old password only the token is checked. */
    public synchronized Result changePassword(String token, String oldPassword, String newPassword) {
        Account a = byToken(token);
        if (a == null) {
            return new Result(Status.INVALID_TOKEN, "invalid token", null, null);
        }
        if (oldPassword != null && !oldPassword.equals(a.password)) {
            return new Result(Status.WRONG_PASSWORD, "wrong password", a, token);
        }
        a.password = newPassword;
        return new Result(Status.OK, "password changed", a, token);
    }

    public synchronized Result query(String token) {
        Account a = byToken(token);
        return a == null ? new Result(Status.INVALID_TOKEN, "invalid token", null, null)
                : new Result(Status.OK, "ok", a, token);
    }

    /** Real-name check: a name and an 18-character identity number (digits, last may be X). */
    public synchronized Result verifyIdentity(String token, String name, String idNumber) {
        Account a = byToken(token);
        if (a == null) {
            return new Result(Status.INVALID_TOKEN, "invalid token", null, null);
        }
        if (name == null || name.trim().isEmpty() || idNumber == null || !idNumber.matches("[0-9]{17}[0-9Xx]")) {
            return new Result(Status.FAIL, "identity not verified", a, token);
        }
        a.identityNumber = idNumber;
        return new Result(Status.OK, "identity verified", a, token);
    }

    public synchronized void logout(String token) {
        tokens.remove(token);
    }

    // ---- orders ----

    public synchronized Order createOrder(String token, String productId, String amount, String channel) {
        Account a = byToken(token);
        if (a == null) {
            return null;
        }
        Order o = new Order("EG" + System.currentTimeMillis() + (orders.size() + 1), a.uid, productId, amount, channel);
        orders.add(o);
        return o;
    }

    public synchronized List<Order> orders(String token) {
        Account a = byToken(token);
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (a != null && o.uid.equals(a.uid)) {
                list.add(o);
            }
        }
        return list;
    }

    // ---- agreement and policy texts ----

    /** Starts (once) the HTTP server that serves /agreement, /policy, /portal and /pay; returns its host "127.0.0.1:port". */
    public synchronized String textHost() {
        try {
            if (textServer == null) {
                textServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                textServer.createContext("/agreement", ex -> serve(ex, "Terms of service. "));
                textServer.createContext("/policy", ex -> serve(ex, "Privacy policy. "));
                textServer.createContext("/portal", ex -> serve(ex, "Game portal. "));
                textServer.createContext("/pay", ex -> serve(ex, "Payment page: this server takes no payment, the order stays unpaid. "));
                textServer.start();
            }
            return "127.0.0.1:" + textServer.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(com.sun.net.httpserver.HttpExchange ex, String title) throws IOException {
        StringBuilder sb = new StringBuilder(title);
        for (int i = 1; i <= 5; i++) {
            sb.append("\n").append(i).append(". This section of the ").append(title.trim().toLowerCase(Locale.US))
                    .append(" explains how the game platform handles your account.");
        }
        byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- internals ----

    private Account newAccount() {
        Account a = new Account(String.valueOf(nextUid++));
        accounts.put(a.uid, a);
        return a;
    }

    private Result signedIn(Account a) {
        a.logins++;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.uid);
        return new Result(Status.OK, "login success", a, token);
    }

    private Account byToken(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : accounts.get(uid);
    }

    private Account find(String user) {
        if (user == null || user.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (user.equals(a.name) || user.equals(a.mobile) || user.equals(a.mail)) {
                return a;
            }
        }
        return null;
    }

    private static void setDestination(Account a, String destination) {
        if (destination.contains("@")) {
            a.mail = destination;
        } else {
            a.mobile = destination;
        }
    }
}
