package com.tallano.map.indoormap.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads floor maps on OkHttp's threads. The body is written to a part file beside the cache
 * dir and moved to rootPath/mapId only once it is whole, so a file there is always complete. The
 * callbacks of one listener never run at the same time.
 */
public class Downloader {
    private static final Downloader INSTANCE = new Downloader();
    private final OkHttpClient httpClient = new OkHttpClient();
    // Map ids whose download is running; a second request for one of them is dropped.
    private final Set<String> downloading = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public interface DownLoadListener {
        void onProgress(String mapId, int progress);

        void onSuccess(String mapId);

        void onFail(String mapId, int code, String msg);
    }

    public static Downloader getInstance() {
        return INSTANCE;
    }

    public void download(final String rootPath, final String mapId, String url, final DownLoadListener listener) {
        Request request = new Request.Builder().get().url(url).build();
        if (!downloading.add(mapId)) {
            return;
        }
        LogUtil.e(Constants.TAG_DOWNLOAD, "download " + mapId + " from " + url);
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(listener, mapId, -1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                File part = null;
                try {
                    if (!response.isSuccessful()) {
                        finish(listener, mapId, response.code(), response.message());
                        return;
                    }
                    File dir = new File(rootPath);
                    part = File.createTempFile("." + mapId, ".part", dir.getParentFile());
                    save(response.body(), part, mapId, listener);
                    if (!part.renameTo(new File(dir, mapId))) {
                        throw new IOException("could not move " + part + " into " + dir);
                    }
                    finish(listener, mapId, 0, null);
                } catch (IOException e) {
                    if (part != null) {
                        part.delete();
                    }
                    finish(listener, mapId, -1, e.toString());
                } finally {
                    response.close();
                }
            }
        });
    }

    private void save(ResponseBody body, File part, String mapId, DownLoadListener listener) throws IOException {
        long length = body.contentLength();
        long read = 0;
        int progress = -1;
        byte[] buffer = new byte[8 * 1024];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                read += count;
                if (length > 0 && read * 100 / length != progress) {
                    progress = (int) (read * 100 / length);
                    synchronized (listener) {
                        listener.onProgress(mapId, progress);
                    }
                }
            }
        }
    }

    /**
     * The map id is free again before the listener hears of it, so a request made after the
     * listener was set is either still served by this download or fetched anew.
     */
    private void finish(DownLoadListener listener, String mapId, int code, String msg) {
        downloading.remove(mapId);
        synchronized (listener) {
            if (msg == null) {
                listener.onSuccess(mapId);
            } else {
                listener.onFail(mapId, code, msg);
            }
        }
    }
}
