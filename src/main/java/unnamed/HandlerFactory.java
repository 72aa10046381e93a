/*
 * Maps an action string to a new handler instance on every call.
 */
package unnamed;

/**
 * Handler工厂类行为
 */

public class HandlerFactory {

	public static BaseHandler createHandler(String action){
		BaseHandler handler = null;
		// An unknown action leaves handler null, so callers must check the result; a null action
		// makes the string switch throw NullPointerException.
		switch (action) {
		case "list":
			handler = new MediaListHandler();
			break;
		case "media":
			handler = new MediaFileHandler();
			break;
		case "image2":
			handler = new ImageHandler();
			break;
		case "image":
			handler = new ThumbnailHandler();
			break;
		case "friend_info":
			handler = new FriendInfoHandler();
			break;
		case "download_apk":
			handler = new ApkDownloadHandler();
			break;
		case "verify":
			handler = new VerifyHandler();
			break;
		case "upload":
			handler = new UploadHandler();
			break;
		case "download":
			handler = new FileDownloadHandler();
			break;
		}
		return handler;
	}
	
}
