package app.touch;

import android.os.Handler;
import android.os.Looper;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ServerConfig;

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
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one HTTP client: the Retrofit ApiService on ServerConfig.apiBaseUrl, and a file
 * Downloader on the same OkHttp client.
 */
public class ApiClient {
    private static ApiClient instance;

    private final OkHttpClient httpClient;
    private final ApiService apiService;
    private final Downloader downloader;

    private ApiClient() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        apiService = new Retrofit.Builder()
                .baseUrl(ServerConfig.apiBaseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
        downloader = new Downloader(httpClient);
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }

    /**
     * The downloader is shared, so its listeners are those of the last caller that set them.
     */
    public Downloader getDownloader() {
        return downloader;
    }

    /**
     * Writes a URL to a file in the background and reports progress and the end on the main
     * thread. A failed download is only logged.
     */
    public static class Downloader {
        private static final String TAG = "Downloader";

        private final OkHttpClient httpClient;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private DownloadFinishListener finishListener;
        private ProgressListener progressListener;

        Downloader(OkHttpClient httpClient) {
            this.httpClient = httpClient;
        }

        public void setFinishListener(DownloadFinishListener finishListener) {
            this.finishListener = finishListener;
        }

        public void setProgressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
        }

        /**
         * Saves under ServerConfig.downloadsDir, named after the last segment of the URL.
         */
        public void downloadUrl(String url) {
            String name = url.substring(url.lastIndexOf('/') + 1);
            int query = name.indexOf('?');
            if (query >= 0) {
                name = name.substring(0, query);
            }
            downloadTo(url, ServerConfig.downloadsDir + File.separator + name);
        }

        public void downloadTo(String url, final String savePath) {
            httpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    MelvivanLog.error(TAG, "download %s failed: %s", url, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            MelvivanLog.error(TAG, "download %s failed: %d", url, response.code());
                            return;
                        }
                        writeBody(response.body(), new File(savePath));
                        mainHandler.post(() -> {
                            if (finishListener != null) {
                                finishListener.onDownloadFinished(new DownloadInfo(savePath));
                            }
                        });
                    } catch (IOException e) {
                        MelvivanLog.error(TAG, "download %s failed: %s", url, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private void writeBody(ResponseBody body, File file) throws IOException {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            final long total = body.contentLength();
            long read = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    postProgress(read, total, false);
                }
            }
            postProgress(read, total, true);
        }

        private void postProgress(final long read, final long total, final boolean done) {
            mainHandler.post(() -> {
                if (progressListener != null) {
                    progressListener.onProgress(read, total, done);
                }
            });
        }

        /**
         * total is -1 when the server sends no length.
         */
        public interface ProgressListener {
            void onProgress(long readLength, long totalLength, boolean done);
        }
    }
}
