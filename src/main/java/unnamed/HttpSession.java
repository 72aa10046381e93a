/*
 * What serve sees of one request: the method, the decoded path, the header and parameter maps, and
 * parseBody, which must be called before form fields from the body appear in the parameters.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

/**
 * Handles one session, i.e. parses the HTTP request and returns the
 * response.
 */
public interface HttpSession {

    Map<String, String> getParms();

    Map<String, String> getHeaders();

    /**
     * @return the path part of the URL, decoded, without the query.
     */
    String getUri();

    HttpMethod getMethod();

    /**
     * Reads the request body: form fields go into the parameters, uploaded
     * files into <code>files</code>.
     */
    void parseBody(Map<String, String> files) throws IOException, ResponseException;
}
