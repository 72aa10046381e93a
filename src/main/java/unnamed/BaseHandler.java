/*
 * Base for every request handler: subclasses implement handle, and the protected builders create
 * Response objects that all carry the same byte-range and cross-origin headers. The stream, string
 * and attachment builders differ only in the body type and in the Content-Disposition header that
 * the attachment builder adds. newPlainResponse and missingParamResponse are shorthands built on
 * newStringResponse.
 */
package unnamed;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** BaseHandler用处理响应信息 */
public abstract class BaseHandler {

    public abstract Response handle(Context context, HttpSessionImpl session,Map postParms);

	protected Response newResponse(ResponseStatus status, String mimeType, InputStream inputStream)
	{
		final Response response;

		response = new Response(status, mimeType, inputStream);
		response.addHeader("Accept-Ranges", "bytes");
		response.addHeader("Access-Control-Allow-Origin", "*");
		response.addHeader("Access-Control-Allow-Methods", "*");
		response.addHeader("Access-Control-Allow-Credentials", "true");

		return response;
	}

	protected Response newStringResponse(ResponseStatus status, String mimeType, String data)
	{
		final Response response;

		response = new Response(status, mimeType, data);
		response.addHeader("Accept-Ranges", "bytes");
		response.addHeader("Access-Control-Allow-Origin", "*");
		response.addHeader("Access-Control-Allow-Methods", "*");
		response.addHeader("Access-Control-Allow-Credentials", "true");
		return response;
	}

	protected Response newAttachmentResponse(ResponseStatus status,String fileName, String mimeType, InputStream inputStream)
	{
		final Response response;

		response = new Response(status, mimeType, inputStream);
		response.addHeader("Accept-Ranges", "bytes");
		response.addHeader("Access-Control-Allow-Origin", "*");
		response.addHeader("Access-Control-Allow-Methods", "*");
		response.addHeader("Access-Control-Allow-Credentials", "true");

		// The file name is appended as is, without quotes or escaping, so a name holding a
		// semicolon or quote reaches the header unchanged.
		response.addHeader("Content-Disposition", "attachment;filename=" + fileName);
		return response;
	}

	protected Response newPlainResponse(String mString){
		return this.newStringResponse(ResponseStatus.OK, "text/plain", mString);
	}

	/**
	 * Missing or bad parameters are reported with status OK and a JSON body of code 1 and msg
	 * "param missing", so clients must read the body rather than the status.
	 */
	protected Response missingParamResponse()
	{
		final Map params;
		params = new HashMap();
		params.put("code", 1);
		params.put("msg", "param missing");
		
		return this.newStringResponse(ResponseStatus.OK, "text/plain", JsonUtil.toJson(params));
	}


}
