// Stand-in for the HTTP client library's answer listener (not served); called on the main thread.
package unnamed;

public interface ResponseListener<T> {
    void onResponse(T response);

    void onError(RequestError requestError);
}
