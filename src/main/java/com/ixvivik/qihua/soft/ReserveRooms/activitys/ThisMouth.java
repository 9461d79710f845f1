/*
 * GET requests to .do pages on the server named in the app's login settings, with JSON helpers to
 * read the replies. setBoardAuthority builds the URL from getBaseUrl and buildUrl, sends it on a
 * shared OkHttp client, and passes the reply body to a Realization on the main thread. On failure
 * it passes "" and shows a toast. The reply can then be read with getJsonInteger, getJsonResult or
 * listKeyMaps. All three parse leniently and return 0, "" or an empty list rather than throwing.
 */
package com.ixvivik.qihua.soft.ReserveRooms.activitys;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.MLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 访问服务器 .do 页面的 HTTP 工具（会议室预订、新闻正文、功能开关等）。
 * 服务器地址取自应用自己的设置：登录页保存的 login_server_ip（Constent.getIp()），
 * 端口取 res/values 的 web_port。结果在页面的 UI 线程回调；请求失败时回调空串。
 */
public class ThisMouth {

    private static final String TAG = "ThisMouth";

    /**
     * One client is shared by every instance and created on first use, so connections and timeouts
     * are common to all requests.
     */
    private static OkHttpClient client;

    /**
     * 请求结果回调，json 为服务器返回的原文，失败时为 ""
     */
    public interface Realization {
        void requestUrl(String json);
    }

    /**
     * Synchronized so that two threads making their first request at the same time still create
     * only one client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * 服务器根地址，如 http://192.168.1.2:8080
     */
    public static String getBaseUrl() {
        // With no server address saved, the loopback host is used, so requests fail rather than
        // the URL building failing.
        String host = Constent.getIp();
        if (TextUtils.isEmpty(host)) {
            host = "127.0.0.1";
        }
        host = host.trim();
        // Trailing slashes are stripped so that joining with a path that starts with "/" does not
        // produce "//".
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            // 只有主机名时补上 web 端口
            if (host.indexOf(':') < 0) {
                host = host + ":" + getWebPort();
            }
            host = "http://" + host;
        }
        return host;
    }

    private static int getWebPort() {
        try {
            // If the resource cannot be read, the port falls back to 8080.
            return CoreApp.INSTANCE.getResources().getInteger(R.integer.web_port);
        } catch (Exception e) {
            return 8080;
        }
    }

    /**
     * 拼出完整的请求地址：path 可带或不带结尾的 "?"，params 作为查询参数（已编码）
     */
    public static String buildUrl(String path, Map<String, String> params) {
        // Example: "boardroom/list.do?" becomes "/boardroom/list.do", and a null path becomes "/".
        String p = path == null ? "" : path.trim();
        if (p.endsWith("?")) {
            p = p.substring(0, p.length() - 1);
        }
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        // HttpUrl.parse returns null for a string it cannot read as an http or https URL. The
        // caller then treats that as a failed request.
        HttpUrl url = HttpUrl.parse(getBaseUrl() + p);
        if (url == null) {
            return null;
        }
        HttpUrl.Builder builder = url.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addQueryParameter percent-encodes each name and value. A null value is sent as
                // an empty parameter rather than being left out.
                builder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return builder.build().toString();
    }

    /**
     * 发起 GET 请求，结果在 activity 的 UI 线程交给 realization；activity 已关闭时不再回调
     */
    public void setBoardAuthority(String path, Map<String, String> params, final Realization realization, final Activity activity) {
        final String url = buildUrl(path, params);
        MLog.i(TAG, "request " + url);
        if (url == null) {
            // An unbuildable URL is reported like a network failure: toast, then a callback with
            // "".
            deliver(activity, realization, "", true);
            return;
        }
        Request request = new Request.Builder().url(url).get().build();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MLog.i(TAG, "fail " + url + " " + e);
                deliver(activity, realization, "", true);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = "";
                // For a non-2xx status the body is still read and logged, but the callback
                // receives "" and a failure toast is shown.
                boolean failed = !response.isSuccessful();
                try {
                    if (response.body() != null) {
                        body = response.body().string();
                    }
                } finally {
                    // Closing in finally releases the connection even if reading the body throws.
                    response.close();
                }
                MLog.i(TAG, "response " + url + " " + body);
                deliver(activity, realization, failed ? "" : body, failed);
            }
        });
    }

    private static void deliver(final Activity activity, final Realization realization, final String json, final boolean failed) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Once the activity is finishing, the result is dropped: no toast and no callback.
                // Without an activity, the result is posted to the main looper and no toast is
                // shown.
                if (activity != null && activity.isFinishing()) {
                    return;
                }
                if (failed && activity != null) {
                    Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show();
                }
                if (realization != null) {
                    realization.requestUrl(json == null ? "" : json);
                }
            }
        };
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * 取 json 中 key 对应的整数，先找顶层，再找嵌套对象；找不到或不是数字返回 0
     */
    public int getJsonInteger(String json, String key) {
        // A string value such as "12.7" fails getAsInt and falls back to parsing as a double,
        // giving 12. Booleans, objects, arrays and missing keys give 0.
        JsonElement element = findValue(parse(json), key);
        if (element == null || !element.isJsonPrimitive()) {
            return 0;
        }
        try {
            return element.getAsInt();
        } catch (Exception e) {
            try {
                return (int) Double.parseDouble(element.getAsString().trim());
            } catch (Exception e1) {
                return 0;
            }
        }
    }

    /**
     * 取 json 中 key 对应的值的文本，先找顶层，再找嵌套对象；找不到返回 ""
     */
    public String getJsonResult(String json, String key) {
        JsonElement element = findValue(parse(json), key);
        if (element == null || element.isJsonNull()) {
            return "";
        }
        // Primitives return their text. Objects and arrays return their JSON source.
        if (element.isJsonPrimitive()) {
            return element.getAsString();
        }
        return element.toString();
    }

    /**
     * 把返回的列表解析成 Map 列表（值都转成文本）。
     * 顶层是数组时逐项解析；是对象时取其中第一个数组（如 data）；没有数组则把对象本身作为一项。
     */
    public static List<Map<String, String>> listKeyMaps(String json) {
        List<Map<String, String>> result = new ArrayList<>();
        JsonElement root = parse(json);
        // Empty or unparsable input yields an empty list, never null.
        if (root == null) {
            return result;
        }
        JsonArray array = null;
        if (root.isJsonArray()) {
            array = root.getAsJsonArray();
        } else if (root.isJsonObject()) {
            // An object with no array value among its top-level entries is returned as a
            // single-item list of itself. Array items that are not objects are skipped.
            array = findFirstArray(root.getAsJsonObject());
            if (array == null) {
                result.add(toMap(root.getAsJsonObject()));
                return result;
            }
        }
        if (array != null) {
            for (JsonElement item : array) {
                if (item != null && item.isJsonObject()) {
                    result.add(toMap(item.getAsJsonObject()));
                }
            }
        }
        return result;
    }

    private static JsonArray findFirstArray(JsonObject object) {
        // "data" wins even when another array comes before it in the object. Otherwise the first
        // array in entry order is used.
        if (object.has("data") && object.get("data").isJsonArray()) {
            return object.getAsJsonArray("data");
        }
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                return entry.getValue().getAsJsonArray();
            }
        }
        return null;
    }

    private static Map<String, String> toMap(JsonObject object) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value == null || value.isJsonNull()) {
                map.put(entry.getKey(), "");
            } else if (value.isJsonPrimitive()) {
                map.put(entry.getKey(), value.getAsString());
            } else {
                map.put(entry.getKey(), value.toString());
            }
        }
        return map;
    }

    private static JsonElement parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Parse errors are swallowed and return null, which every caller treats as "not
            // found".
            return JsonParser.parseString(json.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 广度优先查找 key：顶层优先，其次是嵌套的对象和数组中的对象
     */
    private static JsonElement findValue(JsonElement root, String key) {
        // The search goes level by level. For {"a":{"code":1},"b":{"x":{"code":3}},"code":2} it
        // returns 2. Without the top-level "code" it returns 1, because depth one is searched
        // before depth two. Within a level, the first match in iteration order wins.
        if (root == null || key == null) {
            return null;
        }
        List<JsonElement> level = new ArrayList<>();
        level.add(root);
        while (!level.isEmpty()) {
            List<JsonElement> next = new ArrayList<>();
            for (JsonElement element : level) {
                if (element.isJsonObject()) {
                    JsonObject object = element.getAsJsonObject();
                    if (object.has(key)) {
                        return object.get(key);
                    }
                    for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                        if (entry.getValue().isJsonObject() || entry.getValue().isJsonArray()) {
                            next.add(entry.getValue());
                        }
                    }
                } else if (element.isJsonArray()) {
                    for (JsonElement item : element.getAsJsonArray()) {
                        if (item.isJsonObject() || item.isJsonArray()) {
                            next.add(item);
                        }
                    }
                }
            }
            level = next;
        }
        return null;
    }
}
