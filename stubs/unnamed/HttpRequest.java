// Stand-in for the HTTP client library's request (not served): a GET with HttpURLConnection on a
// background thread, the answer or the error delivered on the main thread. A failed connection, a
// status of 400 or more and a body that doesn't parse are errors.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class HttpRequest {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private interface Parser<T> {
        T parse(String body) throws Exception;
    }

    public static class HttpRequestBuilder {

        private final String url;
        private Priority priority = Priority.MEDIUM;

        HttpRequestBuilder(String url) {
            this.url = url;
        }

        public HttpRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(url, priority);
        }
    }

    private final String url;
    private final Priority priority;

    HttpRequest(String url, Priority priority) {
        this.url = url;
        this.priority = priority;
    }

    /**
     * The body as the given type; a String is the body as it is.
     */
    public <T> void getAsObject(Class<T> type, ResponseListener<T> listener) {
        execute(type::cast, listener::onResponse, listener::onError);
    }

    public void getAsJsonArray(JsonArrayListener listener) {
        execute(JSONArray::new, listener::onResponse, listener::onError);
    }

    private <T> void execute(Parser<T> parser, Consumer<T> onResponse, Consumer<RequestError> onError) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY + 2 * priority.ordinal());
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int status = connection.getResponseCode();
                if (status >= 400) {
                    throw new IllegalStateException("HTTP " + status + " for " + url);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
                T response = parser.parse(body.toString(StandardCharsets.UTF_8.name()));
                main.post(() -> onResponse.accept(response));
            } catch (Exception e) {
                main.post(() -> onError.accept(new RequestError(e)));
            }
        });
    }
}
