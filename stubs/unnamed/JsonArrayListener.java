// Stand-in for the HTTP client library's JSON array listener (not served); called on the main thread.
package unnamed;

import org.json.JSONArray;

public interface JsonArrayListener {
    void onResponse(JSONArray response);

    void onError(RequestError requestError);
}
