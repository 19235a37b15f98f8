/*
 * Stand-in of the ad server, for the tests and the example: a plain replacement of that
 * service, not the service. It runs on the JDK's HTTP server, on 127.0.0.1 and a free port:
 *  - v3/config: the SDK's config; base_url is this server, the S2S switch and networks are
 *    the ones it was started with.
 *  - v3/ska/source: a new reward token for a request that names a line item.
 *  - v3/reward_video: status true for the rwvv_ids that the ad network has confirmed to it, or
 *    a plain page once answerRewardsWithPage is called, as a proxy in front of the server may.
 * Request bodies are gzipped and AES-encrypted under the SDK's request keys (config: plain
 * JSON). Answers are {"code":..,"data":..}, data being Base64 of an IV and the AES/CBC
 * ciphertext of the gzipped JSON, under the MD5 of the app id; a body that can't be read gets
 * code 400.
 */
package com.tornerel.ads.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdServerStub {

    // The request keys, which the SDK holds too
    private static final String TOKEN_KEY = "r7Kq2ZtW9mXc4VbN";
    private static final String TOKEN_IV = "H3pL8sQd1fJy6TgE";
    private static final String S2S_KEY = "w5NcA0xUe2RkM9hP";
    private static final String S2S_IV = "z4DvB7nYq1LsG8jC";

    private interface Endpoint {
        /** The answer's data, or null to refuse the request. */
        JSONObject answer(JSONObject request) throws Exception;
    }

    private final HttpServer server;
    private final boolean s2sDisabled;
    private final Collection<String> s2sNetworks;
    private final Set<String> confirmedRwvvIds;
    private final AtomicInteger rewardRequests = new AtomicInteger();
    private volatile String rewardPage;

    public AdServerStub(boolean s2sDisabled, Collection<String> s2sNetworks, Collection<String> confirmedRwvvIds)
            throws IOException {
        this.s2sDisabled = s2sDisabled;
        this.s2sNetworks = s2sNetworks;
        this.confirmedRwvvIds = new HashSet<>(confirmedRwvvIds);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v3/config", exchange -> handle(exchange, null, null, this::config));
        server.createContext("/v3/ska/source", exchange -> handle(exchange, TOKEN_KEY, TOKEN_IV, this::token));
        server.createContext("/v3/reward_video", exchange -> {
            String page = rewardPage;
            if (page == null) {
                handle(exchange, S2S_KEY, S2S_IV, this::reward);
                return;
            }
            byte[] out = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public int rewardRequests() {
        return rewardRequests.get();
    }

    public void answerRewardsWithPage(String page) {
        rewardPage = page;
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject config(JSONObject request) throws Exception {
        JSONObject s2s = new JSONObject().put("disabled", s2sDisabled).put("networks", new JSONArray(s2sNetworks));
        return new JSONObject().put("base_url", baseUrl()).put("s2s", s2s);
    }

    private JSONObject token(JSONObject request) throws Exception {
        if (request.optString("li").isEmpty()) {
            return null;
        }
        return new JSONObject().put("token", UUID.randomUUID().toString());
    }

    private JSONObject reward(JSONObject request) throws Exception {
        rewardRequests.incrementAndGet();
        return new JSONObject().put("status", confirmedRwvvIds.contains(request.optString("rwvv_id")));
    }

    private void handle(HttpExchange exchange, String key, String iv, Endpoint endpoint) throws IOException {
        int code = 400;
        String data = null;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (key != null) {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                        new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
                body = readAll(new GZIPInputStream(new ByteArrayInputStream(cipher.doFinal(body))));
            }
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            JSONObject answer = endpoint.answer(request);
            if (answer != null) {
                data = encode(answer.toString(), request.getString("app_id"));
                code = 200;
            }
        } catch (Exception e) {
            // a body that can't be read keeps code 400
        }
        Map<String, Object> envelope = new HashMap<>();
        envelope.put("code", code);
        if (data != null) {
            envelope.put("data", data);
        }
        byte[] out = new JSONObject(envelope).toString().getBytes(StandardCharsets.UTF_8);
        String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (acceptEncoding != null && acceptEncoding.contains("gzip")) {
            out = gzip(out);
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(200, out.length);
        OutputStream stream = exchange.getResponseBody();
        stream.write(out);
        stream.close();
    }

    private static String encode(String text, String appId) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] key = MessageDigest.getInstance("MD5").digest(appId.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(gzip(text.getBytes(StandardCharsets.UTF_8)));
        byte[] data = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, data, 0, iv.length);
        System.arraycopy(sealed, 0, data, iv.length, sealed.length);
        return Base64.getEncoder().encodeToString(data);
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        gzip.close();
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        byte[] data = in.readAllBytes();
        in.close();
        return data;
    }
}
