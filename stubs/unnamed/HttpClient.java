// Stand-in for the HTTP client library's entry (not served): builds GET requests.
package unnamed;

public class HttpClient {

    public static HttpRequest.HttpRequestBuilder get(String url) {
        return new HttpRequest.HttpRequestBuilder(url);
    }
}
