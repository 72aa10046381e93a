/*
 * Writes a whole file to the client as an HTTP reply and reports the transfer to a
 * ResponseListener. The constructor records the path, length and remote address and opens the file
 * as the body stream. sendResponse writes the status line and headers, then sendBody copies the
 * bytes in 16 KiB reads. The listener gets onStart before anything is written, onProgress about
 * every five percent, onComplete at the end and onError when writing throws.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import cn.m15.mimerix.utils.FileUtils;

public class FileResponse extends Response {
	
	/**
	 * 要发送到文件的绝对路径
	 */
	private String filePath;
	/**文件的长度 */
	private long fileLength;
	/**远程地址 */
	private String remoteAddr;
	/**返回客户端已经接收的字节数  */
	private long sentBytes;
	/**消息监听器 ResponseListener*/
	private ResponseListener listener;
	
	
	public FileResponse(IStatus status, File file,String remoteIp,ResponseListener listener) throws FileNotFoundException {
		super(status, FileUtils.getMimeTypeByExtension(file.getName()), new FileInputStream(file));
		// file
		this.filePath = file.getAbsolutePath();
		this.fileLength = file.length();
		
		this.remoteAddr = remoteIp;
		this.listener = listener;
	}
	
	protected void notifyStart(){
		if(this.listener != null){
			this.listener.onStart(this);
		}
	}
	
	@Override
	protected void sendResponse(OutputStream outputStream) {
		final String mimeType = this.mimeType;
		final SimpleDateFormat gmtFrmt = new SimpleDateFormat(
				"E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		gmtFrmt.setTimeZone(TimeZone.getTimeZone("GMT"));

		// onStart fires before the status check, so listeners see a start even when the reply then
		// fails.
		this.notifyStart();
		
		try {
			if (status == null) {
				// Error is not an Exception, so the catch below does not take it and no onError is
				// sent for a null status.
				throw new Error("sendResponse(): Status can't be null.");
			}
			final PrintWriter pw = new PrintWriter(outputStream);
			pw.print("HTTP/1.1 " + status.getDescription() + " \r\n");

			if (mimeType != null) {
				pw.print("Content-Type: " + mimeType + "\r\n");
			}

			if (headers == null || headers.get("Date") == null) {
				pw.print("Date: " + gmtFrmt.format(new Date()) + "\r\n");
			}

			if (headers != null) {
				// These puts overwrite earlier values, so Access-Control-Allow-Methods goes out as
				// GET even though fileResponse set it to *.
				headers.put("Accept-Ranges", "bytes");
				headers.put("Access-Control-Allow-Origin", "*");
				headers.put("Access-Control-Allow-Methods", "GET");
				headers.put("Access-Control-Allow-Credentials", "true");

				final Set keySet = headers.keySet();
				final Iterator iterator = keySet.iterator();

				while (iterator.hasNext()) {
					final String key = (String) iterator.next();
					final String value = headers.get(key);
					pw.print(key + ": " + value + "\r\n");
				}
			}

			sendConnectionHeaderIfNotAlreadyPresent(pw, headers);

			if ((requestMethod != HttpMethod.HEAD) && chunked) {
				sendAsChunked(outputStream, pw);
			} else {

				// The body length is taken once from data.available(); sendBody treats it as the
				// number of bytes still to send.
				int pending = data != null ? data.available() : 0;

				sendContentLengthHeaderIfNotAlreadyPresent(pw, headers, pending);

				pw.print("\r\n");
				pw.flush();

				sendBody(outputStream, pending);
			}
			
			outputStream.flush();
			IoUtils.closeQuietly(data);
			
		} catch (Exception e) {
			e.printStackTrace();
			this.notifyError();
		}
	}

	@SuppressWarnings("resource")
	@Override
	protected void sendBody(OutputStream outputStream, int pending) throws IOException {
		if (requestMethod == HttpMethod.HEAD || data == null) {
			return;
		}

		final int BUFFER_SIZE = 16 * 1024;
		final byte[] buff = new byte[BUFFER_SIZE];
		
		while (pending > 0) {
			int read = data.read(buff, 0, ((pending > BUFFER_SIZE) ? BUFFER_SIZE	: pending));
			if (read <= 0) {
				break;
			}
			outputStream.write(buff, 0, read);

			pending -= read;
			//about five percentage difference between notifications.
			if((this.fileLength - this.sentBytes - pending) * 20 > this.fileLength){
				this.sentBytes = this.fileLength - pending;
				this.notifyProgress();
			}
		}
		//^_^, completed
		this.sentBytes = this.fileLength;
		this.notifyComplete();
	}
	
	protected void notifyProgress(){
		if(this.listener != null){
			this.listener.onProgress(this);
		}
	}
	
	protected void notifyComplete(){
		if(this.listener != null){
			this.listener.onComplete(this);
		}
	}
	
	protected void notifyError(){
		if(this.listener != null){
			this.listener.onError(this);
		}
	}

	public long getSentBytes() {
		return sentBytes;
	}

	public long getFileLength() {
		return fileLength;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public String getFilePath() {
		return filePath;
	}
}
