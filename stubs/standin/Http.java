/*
 * Part of the stand-ins in stubs/ (see README): the HTTP calls to the stand-in server that the
 * Firebase client stand-ins share, with the reply handed to the main thread as the real clients do.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class Http {

    /** One worker, so the calls reach the server in the order they were made. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "standin-http");
        t.setDaemon(true);
        return t;
    });

    public interface Reply {
        /** code is the HTTP status, or -1 when the server could not be reached. */
        void onReply(int code, byte[] body);
    }

    private Http() {}

    public static void call(String method, String url, byte[] body, Reply reply) {
        worker.execute(() -> {
            int code = -1;
            byte[] out = new byte[0];
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                // HttpURLConnection knows no PATCH: the server takes the override header
                c.setRequestMethod(method.equals("PATCH") ? "POST" : method);
                c.setRequestProperty("X-HTTP-Method-Override", method);
                if (body != null) {
                    c.setDoOutput(true);
                    try (OutputStream os = c.getOutputStream()) { os.write(body); }
                }
                code = c.getResponseCode();
                try (InputStream is = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                    if (is != null) out = readAll(is);
                }
            } catch (IOException e) {
                out = String.valueOf(e.getMessage()).getBytes();
            }
            final int fCode = code;
            final byte[] fOut = out;
            new Handler(Looper.getMainLooper()).post(() -> reply.onReply(fCode, fOut));
        });
    }

    public static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = is.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    /** JSON text to the values the Firebase clients give: maps, lists, Long for whole numbers. */
    public static Object parse(byte[] json) {
        try {
            return toValue(new JSONTokener(new String(json, "UTF-8")).nextValue());
        } catch (JSONException | IOException e) {
            return null;
        }
    }

    public static Object toValue(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(o.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(toValue(a.get(i)));
            return list;
        }
        if (json instanceof Integer) return ((Integer) json).longValue();
        if (json == JSONObject.NULL) return null;
        return json;
    }

    /** A value the app hands in (maps, lists, strings, numbers) as JSON text. */
    public static byte[] toJson(Object value) {
        Object json = value instanceof Map ? new JSONObject((Map<?, ?>) value)
                : value instanceof List ? new JSONArray((List<?>) value) : JSONObject.wrap(value);
        String text = json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
        return text.getBytes();
    }
}
