/*
 * Immutable name and value rendered as name=value for a header, with no escaping or attributes.
 */
package unnamed;

/**
 * 响应里要设置的cookie
 */
public class Cookie {
    private final String name, value;

    public Cookie(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String toHeaderValue() {
        return name + "=" + value;
    }
}
