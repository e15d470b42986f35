// Stand-in for the sign-in (SSO) service (sign-in services are not rebuilt): a small HTTP server on
// 127.0.0.1 serving the /app/... paths that LoginSDKImpl calls. Each request carries one `params`
// parameter, Base64 of a JSON object; answers are {code, message, result} JSON, code 0 on success.
// /app/init hands out an RSA public key and the fields the SDK encrypts with it are decrypted here.
// Accounts come from accounts.txt beside this file; an SMS or second-factor code it "sends" is
// printed and accepted once (a second-factor code only by /app/loginSubmitFor2FA, with the regKey of
// the 177 answer it was sent for); tokens it issues hold until logout or the account is cancelled.
package com.jd.loginSdk.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

public class SignInServer {
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final KeyPair keys;
    private final List<Account> accounts = new ArrayList<>();
    /** The last SMS-login code sent to each account, accepted once. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** The second-factor code sent for each pending regKey, accepted once by loginSubmitFor2FA. */
    private final Map<String, String> secondFactorCodes = new ConcurrentHashMap<>();
    private final Map<String, String> regKeys = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private volatile String lastCode;
    private final AtomicInteger requests = new AtomicInteger();

    public SignInServer(int port, File accountFile) throws IOException, NoSuchAlgorithmException {
        for (String line : Files.readAllLines(accountFile.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 5 && !line.startsWith("#")) {
                accounts.add(new Account(parts[0], parts[1], parts[2], parts[3], "yes".equals(parts[4])));
            }
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The code most recently "sent", as its log line shows it. */
    public String lastCode() {
        return lastCode;
    }

    /** How many requests it has been sent. */
    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        Map<String, Object> reply;
        try {
            String path = exchange.getRequestURI().getPath().substring("/app/".length());
            reply = answer(path, params(exchange));
        } catch (RuntimeException e) {
            reply = fail(400, "bad request: " + e.getMessage());
        }
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String path, Map<String, Object> in) {
        if (isEmpty(in.get("appId"))) {
            return fail(400, "appId missing");
        }
        switch (path) {
            case "init":
                return ok(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
            case "pwdLogin":
                return pwdLogin(decrypt(in, "account"), decrypt(in, "pwd"));
            case "sendLoginSMS":
                String mobile = decrypt(in, "mobile");
                Account owner = byMobile(mobile);
                return sendCode(codes, owner != null ? owner.name : mobile, mobile);
            case "smsLogin":
                return codeLogin(byMobile(decrypt(in, "mobile")), in.get("authCode"));
            case "quickLoginSubmit":
                return quickLogin(decrypt(in, "account"), in.get("authCode"));
            case "sendMsgFor2FA":
                return send2FA(checked(decrypt(in, "account"), decrypt(in, "pwd")));
            case "loginSubmitFor2FA":
                return submit2FA(checked(decrypt(in, "account"), decrypt(in, "pwd")), in);
            case "refreshSessionInfo":
            case "swapSessionInfo":
                return renew(String.valueOf(in.get("token")));
            case "logout":
                return tokens.remove(String.valueOf(in.get("token"))) != null
                        ? ok(new HashMap<>()) : fail(401, "token invalid");
            case "cancelAccount":
                return cancel(decrypt(in, "account"));
            default:
                return fail(404, "no such path");
        }
    }

    private Map<String, Object> pwdLogin(String account, String pwd) {
        Account user = byName(account);
        if (user == null || !user.password.equals(pwd)) {
            return fail(401, "account or password wrong");
        }
        if (user.secondFactor) {
            String regKey = UUID.randomUUID().toString();
            regKeys.values().removeIf(user.name::equals);
            regKeys.put(regKey, user.name);
            Map<String, Object> result = new HashMap<>();
            result.put("regKey", regKey);
            result.put("validateType", 2);
            result.put("mobile", user.mobile);
            result.put("email", "");
            Map<String, Object> reply = fail(177, "second factor needed");
            reply.put("result", result);
            return reply;
        }
        return ok(issue(user));
    }

    /** Sends a code for key (an account, a mobile that has none yet, or a regKey) to mobile. */
    private Map<String, Object> sendCode(Map<String, String> into, String key, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        into.put(key, code);
        lastCode = code;
        System.out.println("[sign-in stand-in] code for " + mobile + ": " + code);
        return ok(new HashMap<>());
    }

    private Map<String, Object> codeLogin(Account user, Object authCode) {
        if (user == null || authCode == null || !codes.remove(user.name, authCode.toString())) {
            return fail(403, "code wrong");
        }
        return ok(issue(user));
    }

    /** Signs in by SMS code; an unknown mobile first gets an account of its own. */
    private Map<String, Object> quickLogin(String mobile, Object authCode) {
        Account user = byMobile(mobile);
        if (user == null) {
            if (authCode == null || !authCode.toString().equals(codes.remove(mobile))) {
                return fail(403, "code wrong");
            }
            user = new Account(mobile, "", mobile, "pin_" + mobile, false);
            accounts.add(user);
            return ok(issue(user));
        }
        return codeLogin(user, authCode);
    }

    /** Sends a second-factor code tied to the regKey of the user's last 177 answer. */
    private Map<String, Object> send2FA(Account user) {
        if (user == null) {
            return fail(401, "account or password wrong");
        }
        for (Map.Entry<String, String> pending : regKeys.entrySet()) {
            if (pending.getValue().equals(user.name)) {
                return sendCode(secondFactorCodes, pending.getKey(), user.mobile);
            }
        }
        return fail(403, "no second factor pending");
    }

    private Map<String, Object> submit2FA(Account user, Map<String, Object> in) {
        String regKey = String.valueOf(in.get("regKey"));
        if (user == null || !user.name.equals(regKeys.get(regKey))) {
            return fail(403, "regKey wrong");
        }
        Object authCode = in.get("authCode");
        if (authCode == null || !secondFactorCodes.remove(regKey, authCode.toString())) {
            return fail(403, "code wrong");
        }
        regKeys.remove(regKey);
        return ok(issue(user));
    }

    private Map<String, Object> renew(String token) {
        Account user = tokens.remove(token);
        return user == null ? fail(401, "token invalid") : ok(issue(user));
    }

    private Map<String, Object> cancel(String account) {
        Account user = byName(account);
        if (user == null) {
            return fail(404, "no such account");
        }
        accounts.remove(user);
        tokens.values().removeIf(owner -> owner == user);
        return ok(new HashMap<>());
    }

    private Map<String, Object> issue(Account user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        Map<String, Object> result = new HashMap<>();
        result.put("token", token);
        result.put("pin", user.pin);
        return result;
    }

    private Account checked(String account, String pwd) {
        Account user = byName(account);
        return user != null && user.password.equals(pwd) ? user : null;
    }

    private Account byName(String name) {
        for (Account account : accounts) {
            if (account.name.equals(name) || account.mobile.equals(name)) {
                return account;
            }
        }
        return null;
    }

    private Account byMobile(String mobile) {
        for (Account account : accounts) {
            if (account.mobile.equals(mobile)) {
                return account;
            }
        }
        return null;
    }

    private String decrypt(Map<String, Object> in, String field) {
        Object value = in.get(field);
        if (isEmpty(value)) {
            throw new IllegalArgumentException(field + " missing");
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(cipher.doFinal(Base64.getUrlDecoder().decode(value.toString())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(field + " not readable");
        }
    }

    private static Map<String, Object> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("params=")) {
                String json = new String(Base64.getDecoder().decode(
                        URLDecoder.decode(pair.substring(7), "UTF-8")), StandardCharsets.UTF_8);
                return GSON.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
            }
        }
        throw new IllegalArgumentException("params missing");
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }

    private static Map<String, Object> ok(Object result) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("code", 0);
        reply.put("message", "");
        reply.put("result", result);
        return reply;
    }

    private static Map<String, Object> fail(int code, String message) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        return reply;
    }

    private static final class Account {
        final String name;
        final String password;
        final String mobile;
        final String pin;
        final boolean secondFactor;

        Account(String name, String password, String mobile, String pin, boolean secondFactor) {
            this.name = name;
            this.password = password;
            this.mobile = mobile;
            this.pin = pin;
            this.secondFactor = secondFactor;
        }
    }
}
