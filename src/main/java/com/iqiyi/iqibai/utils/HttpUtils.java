package com.iqiyi.iqibai.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One OkHttp client for the APK downloads.
 */
public class HttpUtils {
    private static final HttpUtils instance = new HttpUtils();
    private final OkHttpClient client = new OkHttpClient();

    public static HttpUtils getInstance() {
        return instance;
    }

    public Response execute_res(Request request) throws IOException {
        return client.newCall(request).execute();
    }

    public Call newCall(Request request) {
        return client.newCall(request);
    }

    /**
     * Runs the call and appends its body to file. The callback gets (0, {"len": bytes}) for each chunk
     * written and (1, null) at the end; a failed answer or a broken transfer throws.
     */
    public void executeSyncDownload(File file, Call call, ICallBack callBack) throws IOException {
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, true)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    Map<String, Object> map = new HashMap<>();
                    map.put("len", n);
                    callBack.Invoke(0, map);
                }
            }
        }
        callBack.Invoke(1, null);
    }
}
