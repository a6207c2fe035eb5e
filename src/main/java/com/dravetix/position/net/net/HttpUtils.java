/*
 * Turns each call on a service interface into one blocking JSON POST over HttpURLConnection and
 * parses the reply into the method's generic return type. getService builds a dynamic proxy whose
 * handler passes the method and its first argument to call. call adds the cached login token from
 * CacheUtils, writes the body, reads the status and decodes a 200 body. One shared Gson with a
 * Timestamp adapter both writes request bodies and reads replies.
 */
package com.dravetix.position.net.net;

import android.text.TextUtils;

import com.dravetix.position.info.eventbus.TokenEvent;
import com.dravetix.position.util.PublicUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

import de.greenrobot.event.EventBus;

/**
 * Makes service interfaces whose calls are sent to the backend: each method becomes
 * POST {API_BASE_URL}{methodName} with the single argument as the JSON body. The calls block, so
 * they run on worker threads; they return null on any failure and post TokenEvent on HTTP 401.
 */
public class HttpUtils {

    /**
     * The only instance; it holds just the Gson configuration, so every proxy from getService
     * shares it.
     */
    private static final HttpUtils INSTANCE = new HttpUtils();

    /**
     * Timestamps travel as epoch millisecond numbers both ways: a Timestamp of 1000 ms writes
     * 1000, and 1000 reads back as the same instant; null stays JSON null.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Timestamp.class, new TypeAdapter<Timestamp>() {
                @Override
                public void write(JsonWriter out, Timestamp value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        out.value(value.getTime());
                    }
                }

                @Override
                public Timestamp read(JsonReader in) throws IOException {
                    // The null token must be consumed here, otherwise the reader would stay on it
                    // and nextLong would throw.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    return new Timestamp(in.nextLong());
                }
            }).create();

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> {
                    // Object methods such as toString, hashCode and equals run on this HttpUtils
                    // instead of the network, so logging or comparing a proxy sends no request.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    // Only the first argument becomes the body; a method without arguments, such
                    // as getConfig or productList, sends an empty JSON object.
                    return call(method, args == null || args.length == 0 ? null : args[0]);
                });
    }

    private Object call(Method method, Object body) {
        HttpURLConnection conn = null;
        try {
            // The operation name is appended directly to the API_BASE_URL value, so renaming an
            // interface method changes the endpoint it calls.
            URL url = new URL(PublicUtil.metadata("API_BASE_URL") + method.getName());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // getLoginData never returns null, so the header is left out only when the cached
            // token is empty or absent.
            String token = CacheUtils.getLoginData().getToken();
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("token", token);
            }
            byte[] bytes = (body == null ? "{}" : gson.toJson(body)).getBytes(StandardCharsets.UTF_8);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(bytes);
            }
            int status = conn.getResponseCode();
            // Checked before the 200 test so an unauthorized reply notifies TokenEvent subscribers
            // before the caller receives null.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                EventBus.getDefault().post(new TokenEvent());
                return null;
            }
            if (status != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The whole body is buffered before decoding, so a multi-byte UTF-8 character split
            // across two 4096-byte reads is not broken.
            try (InputStream is = conn.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = is.read(b)) != -1) {
                    buffer.write(b, 0, n);
                }
                // getGenericReturnType keeps the type arguments, so
                // DataResponse<List<LocationHistory>> yields LocationHistory elements rather than
                // Gson's default maps.
                return gson.fromJson(new String(buffer.toByteArray(), StandardCharsets.UTF_8),
                        method.getGenericReturnType());
            }
        } catch (Exception e) {
            // Any exception ends here and becomes null, including malformed JSON and timeouts (10
            // s to connect, 20 s to read).
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early returns for 401 and other non-200 statuses.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
