/*
 * Parses the request's Cookie header into name/value pairs and exposes the names by iteration.
 * Cookies queued in newCookies are written back by addResponseCookies, one Set-Cookie header each.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Provides an convenient interface to the cookies sent by the client.
 */
public class RequestCookies implements Iterable<String> {

    private HashMap cookies;
    private ArrayList newCookies;
    final HttpServer server;

    public RequestCookies(HttpServer server, Map httpHeaders) {
    	this.server = server;
        this.cookies = new HashMap();
        this.newCookies = new ArrayList();
        // Looks up the lowercase key "cookie"; with no such header the map stays empty.
        String raw = (String) httpHeaders.get("cookie");
        if (raw != null) {
            String[] tokens = raw.split(";");
            for (String token : tokens) {
                // Splits on the first "=" only, so "a=b=c" gives name "a" and value "b=c". Tokens
                // with no "=" are dropped, and a repeated name keeps its last value.
                String[] data = token.trim().split("=", 2);
                if (data.length == 2) {
                    this.cookies.put(data[0], data[1]);
                }
            }
        }
    }

    public void addResponseCookies(Response response) {
        for (Cookie cookie : (ArrayList<Cookie>) newCookies) {
            response.addHeader("Set-Cookie", cookie.toHeaderValue());
        }
    }

	@Override
	public Iterator<String> iterator() {
        return cookies.keySet().iterator();
	}
}
