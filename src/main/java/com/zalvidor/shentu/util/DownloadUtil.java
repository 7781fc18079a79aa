package com.zalvidor.shentu.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    private static DownloadUtil instance = null;
    // 游戏列表的RC4密钥
    private static final String key = "RC4_KEY_PLACEHOLDER";
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnDownloadListener {
        void onSuccess(long size);          // size: 服务器上的文件大小

        void onProcess(long current, long total);

        void onFailed(String url, String errorMessage);
    }

    public static DownloadUtil getInstance() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    public void downlod(String url, File file, OnDownloadListener listener) {
        downlod(url, file, false, listener);
    }

    public void downlod(String url, File file, boolean decrypt, OnDownloadListener listener) {
        download(new Request.Builder().url(url).build(), file, decrypt, listener);
    }

    // 服务器列表请求带设备信息头
    public void downloadOEMServerList(String url, File file, boolean decrypt, String header, OnDownloadListener listener) {
        download(new Request.Builder().url(url).header("flag", header).build(), file, decrypt, listener);
    }

    private void download(final Request request, final File file, final boolean decrypt, final OnDownloadListener listener) {
        final String url = request.url().toString();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(listener, url, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        failed(listener, url, "http " + response.code());
                        return;
                    }
                    long total = response.body().contentLength();
                    long current = 0;
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            current += len;
                            final long c = current;
                            final long t = total > 0 ? total : current;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProcess(c, t);
                                }
                            });
                        }
                    }
                    if (decrypt) {
                        decrypt(file);
                    }
                    final long size = total >= 0 ? total : current;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(size);
                        }
                    });
                } catch (Exception e) {
                    failed(listener, url, e.toString());
                } finally {
                    response.close();
                }
            }
        });
    }

    private void failed(final OnDownloadListener listener, final String url, final String errorMessage) {
        Tools.log("download failed " + url + " " + errorMessage);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(url, errorMessage);
            }
        });
    }

    // "YPK1" + Base64(RC4(内容)) 解密为明文, 未加密的文件不变
    public static void decrypt(File file) throws IOException {
        String text = FileUtil.readText(file);
        if (!text.startsWith("YPK1")) {
            return;
        }
        String data = text.substring(4).replace("\n", "").replace("\r", "").replace("\t", "");
        byte[] plain = RC4.RC4Base(Base64.decode(data, Base64.DEFAULT), key);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(plain);
        }
    }
}
