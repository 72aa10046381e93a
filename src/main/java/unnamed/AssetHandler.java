/*
 * Serves a web app hosted on the device. Requests with no "action" parameter get static files from
 * the app's "wwwroot" assets folder. Requests with an action are routed to a BaseHandler that
 * HandlerFactory picks by the lowercased action name. Every POST body is parsed first. For the
 * "upload" action, the session is first given a directory, offset and name for the upload, after a
 * preference check and a check that the save directory is writable. Unknown actions and handler
 * exceptions both become an OK response whose JSON body holds code 2, and asset and error
 * responses carry permissive CORS headers.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.m15.mimerix.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 文件处理类 处理各种请求
 *
 */
public class AssetHandler extends HttpServer {
    private Context context;

    public AssetHandler(Context context, int port) {
        super(port);
        this.context = context;
    }

    /**
     * "/" is rewritten to "/index.html" through one recursive call. Any other uri is appended to
     * "wwwroot" and opened from the app assets, so "/js/app.js" reads "wwwroot/js/app.js". Any
     * IOException, including a missing asset, yields a plain-text 404 that gets no CORS headers.
     */
    private Response serveAsset(String uri) {
        if (uri.equals("/")) {
            return serveAsset(uri + "index.html");
        } else {
            try {
                InputStream in = context.getAssets().open("wwwroot" + uri);
                return addCorsHeaders(new Response(ResponseStatus.OK, FileUtils.getMimeTypeByExtension(uri), in));
            } catch (IOException e) {
                return new Response(ResponseStatus.NOT_FOUND, "text/plain", "File not found!");
            }
        }
    }
    
    private Response errorResponse() {
        Map<String, Object> responseMap = new HashMap<String, Object>();
        responseMap.put("code", 2);
        return addCorsHeaders(new Response(ResponseStatus.OK,
                "text/plain", JsonUtil.toJson(responseMap)));
    }

    @Override
    public Response serve(HttpSession session) {
        HttpSessionImpl sessionImpl = (HttpSessionImpl) session;
        // Despite the variable name, these come from getParms. The "path" entry is later put into
        // this same map reference.
        Map<String, String> headers = sessionImpl.getParms();
        String uri = sessionImpl.getUri();
        HttpMethod method = sessionImpl.getMethod();
        // Filled by parseBody on POST and then handed to the route handler; for any other method
        // it stays empty.
        HashMap<String, String> files = new HashMap<String, String>();
        String action = headers.get("action");

        if (HttpMethod.POST.equals(method)) {
            try {
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals("upload")) {

                        // The upload setting defaults to true, so uploads are allowed until it is
                        // stored as false.
                        SharedPreferences sp = PreferenceManager
                                .getDefaultSharedPreferences(context);
                        Boolean shareMyFiles = sp
                                .getBoolean(
                                        "cn.m15.mimerix.setting_upload_permission",
                                        true);
                        if (!shareMyFiles) {
                            return errorResponse();

                        }

                        String path = FileUtils.getSaveDirectory();
                        File file = new File(path);
                        if (file.canWrite() == false) {
                            return errorResponse();

                        }

                        // Set before parseBody so the session already has the target when it reads
                        // the body. The name is the current time in milliseconds and the offset
                        // starts at 0.
                        sessionImpl.setUploadDir(path);
                        sessionImpl.setUploadOffset(0);
                        sessionImpl.setUploadName(String.valueOf(System
                                .currentTimeMillis()));

                        headers.put("path", path);
                    }
                }
                // Runs for every POST, with or without an action; any exception from the upload
                // checks or the parse becomes a 500.
                sessionImpl.parseBody(files);
            } catch (Exception e) {
                return new Response(ResponseStatus.INTERNAL_ERROR, "text/plain",
                        "Server error!");
            }
        }

        // Read again rather than reusing action, so entries present after parseBody are seen.
        String action1 = headers.get("action");
        if (action1 != null) {
        	// Lowercased with the default locale, so "Upload" and "UPLOAD" route the same way as
        	// "upload".
        	action1 = action1.toLowerCase(Locale.getDefault());
        	BaseHandler baseHandler = findRoute(action1);
            if(baseHandler != null) {
                try {
                    return baseHandler.handle(context, sessionImpl, files);
		        } catch (Exception e) {
		        	e.printStackTrace();
		            return errorResponse();
		        }
            } else {
                return errorResponse();
            }
        } else {
            return serveAsset(uri);
        }
    }

    /**
     * Mutates the response and returns the same object, so it can wrap a constructor call inline.
     */
    public Response addCorsHeaders(Response response) {
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.addHeader("Access-Control-Allow-Methods", "*");
        response.addHeader("Access-Control-Allow-Credentials", "true");

        return response;
    }

    /**
     * Asks HandlerFactory for a handler on every request; a null result is treated by serve as an
     * unknown action.
     */
    public BaseHandler findRoute(String action) {
        return HandlerFactory.createHandler(action);
    }

}
