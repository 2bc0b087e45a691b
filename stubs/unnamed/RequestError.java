// Stand-in for the HTTP client library's error (not served): why a request failed.
package unnamed;

public class RequestError extends Exception {

    public RequestError(Throwable cause) {
        super(cause);
    }
}
