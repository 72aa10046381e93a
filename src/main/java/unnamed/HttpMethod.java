/*
 * Six request methods; lookup ignores case, so "post" gives POST, and an unknown name or null
 * gives null.
 */
package unnamed;

/**
 * HTTP Request methods, with the ability to decode a <code>String</code> back
 * to its enum value.
 */
public enum HttpMethod {
    GET, PUT, POST, DELETE, HEAD, OPTIONS;

    static HttpMethod lookup(String method) {
        for (HttpMethod m : values()) {
            if (m.toString().equalsIgnoreCase(method)) {
                return m;
            }
        }
        return null;
    }
}
