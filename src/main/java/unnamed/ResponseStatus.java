/*
 * Each constant pairs a code with its reason phrase, and getDescription joins them for the status
 * line, e.g. NOT_FOUND gives "404 Not Found". The numeric code is used nowhere else.
 */
package unnamed;

/**
 * Some HTTP response status codes
 */
public enum ResponseStatus implements IStatus {
    OK(200, "OK"), PARTIAL_CONTENT(206, "Partial Content"), BAD_REQUEST(400, "Bad Request"), NOT_FOUND(404, "Not Found"),
    RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable"), INTERNAL_ERROR(500, "Internal Server Error");

    private final int code;

    private final String description;

    ResponseStatus(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String getDescription() {
        return "" + this.code + " " + description;
    }
}
