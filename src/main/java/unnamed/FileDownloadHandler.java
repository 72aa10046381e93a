/*
 * Handles the "download" action by streaming a file the phone has chosen to share. A path is
 * served only when it is in MediaManager's paths list and exists on disk. The reply is a
 * FileResponse that reports its progress to the ResponseListenerManager singleton and is tagged
 * with the caller's remote-addr header.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 文件下载响应 
 */
public class FileDownloadHandler extends BaseHandler{

	@Override
	public Response handle(Context context, HttpSessionImpl session,Map postParms) {
		   final Map params = session.getParms();
	       final String path = (String) params.get("path");
	      
	       // The whitelist check runs before any File is built, so a path outside the shared set
	       // gets 404 even when the file exists.
	       final ArrayList paths = MediaManager.getInstance().paths;
	       final Response response;
	       
	       //如果path不在传输范围内或者文件不存在则报错
	       if(paths.contains(path) == false){
	    	   response = this.newStringResponse(ResponseStatus.NOT_FOUND, "text/plain", "File not found!");
	       }else{
	    	   final File file = new File(path);
	    	   
	    	   if(TextUtils.isEmpty(path) || file.exists() == false ){
	    		   response = this.newStringResponse(ResponseStatus.NOT_FOUND, "text/plain", "File not found!");
	    	   }else{
	    		   FileInputStream fileInput = null ;	    		   
	    		   try {
	    		       fileInput = new FileInputStream(file);
	    		   } catch (FileNotFoundException e) {
	    			   e.printStackTrace();
	    		   }
	    		   // This stream is closed right away and not passed on; fileResponse opens the
	    		   // file again through the FileResponse constructor.
	    		   IoUtils.closeQuietly(fileInput);
	    		   String remoteIp = (String) session.getHeaders().get("remote-addr");
	    		   response = this.fileResponse(ResponseStatus.OK, file,remoteIp);
	    	   }    	   
	       }	     
	       return response;
	}

	/**
	 * 返回文件流
	 * @param status 
	 * @param file
	 * @param remoteIp
	 * @return response
	 */
	protected Response fileResponse(ResponseStatus status, File file,String remoteIp) {
		Response response;
		try {
			response = new FileResponse(status,file,remoteIp, ResponseListenerManager.getInstance());
		} catch (FileNotFoundException e) {
		    // On this fallback the 404 body still gets the headers below, including the
		    // Content-Disposition attachment name.
		    response = this.newStringResponse(ResponseStatus.NOT_FOUND, "text/plain", "File not found!");
		}
		response.addHeader("Accept-Ranges", "bytes");
		response.addHeader("Access-Control-Allow-Origin", "*");
		response.addHeader("Access-Control-Allow-Methods", "*");
		response.addHeader("Access-Control-Allow-Credentials", "true");

		response.addHeader("Content-Disposition", "attachment;filename=" + file.getName());        
		return response;
	}
	
}
