/*
 * Streams a shared media file for the "media" action and supports a single HTTP byte range. The
 * path must be non-empty, in MediaManager's paths and present on disk. The Range header is parsed
 * into a start and an end. The reply is then the whole file with status OK, a 416 when the start
 * is past the end of the file, or a 206 with a RangeFileInputStream positioned at the start.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cn.m15.mimerix.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

/** 待传的文件流中获取路径  */
public class MediaFileHandler extends BaseHandler {

    @Override
    public Response handle(Context context, HttpSessionImpl session,Map postParms)
    {
        final Map   params      = session.getParms();
        final String path       = (String)params.get("path");
        final Response response;

        // check params
        if(!TextUtils.isEmpty(path) && MediaManager.getInstance().paths.contains(path) && new File(path).exists())
        {
            final File file = new File(path);
            final String fileSuffix = FileUtils.getFileExtension(path);//get file suffix
            final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileSuffix);//获得文件的类型
            try
            {
                String responseType = mimeType; // 响应的MIME类型
                if(responseType == null)
                {
                    responseType = "application/octet-stream";
                }
                // 跟踪range
                long rangeStart = 0;
                long rangeEnd = -1;
                final String rangeHeader = (String)session.getHeaders().get("range");

                if(rangeHeader != null && rangeHeader.startsWith("bytes=")){
                    final String rangeSpec = rangeHeader.substring("bytes=".length());
                    final int separatorIndex= rangeSpec.indexOf('-');

                    // "bytes=100-199" gives start 100 and end 199. For "bytes=500-" the start
                    // parses before the empty end throws, so start stays 500 and end -1 means "to
                    // the end of the file".
                    if(separatorIndex > 0){
                        try {
                            rangeStart = Long.parseLong(rangeSpec.substring(0, separatorIndex));
                            rangeEnd   = Long.parseLong(rangeSpec.substring(separatorIndex + 1));
                        } catch (NumberFormatException e) {
                            rangeEnd = -1; // 无法解析时不限定范围结尾
                        }
                    }else if(separatorIndex == 0){ // bytes=-n 取最后n个字节
                        try {
                            // For a 1,000-byte file "bytes=-300" gives start 700; a suffix longer
                            // than the file is clamped to start 0.
                            rangeStart = Math.max(0, file.length() - Long.parseLong(rangeSpec.substring(1)));
                        } catch (NumberFormatException e) {
                            rangeStart = 0;
                        }
                    }
                }
                final long fileLength = file.length();
                final FileInputStream fileInputStream;
                long contentLength;

                // Any Range header takes the partial branch, even one without the bytes= prefix;
                // an unparsed header keeps start 0 and returns the whole file as 206.
                if(rangeHeader == null || rangeStart < 0){
                    fileInputStream = new FileInputStream(file); // 没有Range请求,返回整个文件
                    response = this.newResponse(ResponseStatus.OK, responseType, fileInputStream);
                    response.addHeader("Content-Length", fileLength + "");
                }
                else { // 范围起始超出文件长度 416
                    if(rangeStart >= fileLength){
                        response = this.newStringResponse(ResponseStatus.RANGE_NOT_SATISFIABLE, "text/plain", "");
                        response.addHeader("Content-Range", "bytes 0-0/" + fileLength);
                    }else { // 返回部分内容 206
                        // Example: start 100, end -1 and length 1,000 give end 999 and
                        // Content-Length 900. A reversed range such as 500-100 yields -399, which
                        // is clamped to 0.
                        if(rangeEnd < 0 || rangeEnd >= fileLength){
                            rangeEnd = fileLength - 1;
                        }
                        contentLength = rangeEnd - rangeStart + 1;
                        if(contentLength < 0){
                            contentLength = 0;
                        }
                        // 读取文件
                        fileInputStream = new RangeFileInputStream(this, file, contentLength);
                        // Skipping puts the read position at the range start; available() on this
                        // stream reports the range length, not the bytes left in the file.
                        fileInputStream.skip(rangeStart); // 跳过范围开始
                        response = new Response(ResponseStatus.PARTIAL_CONTENT, responseType, fileInputStream);
                        response.addHeader("Content-Length", contentLength + "");
                        response.addHeader("Content-Range", "bytes " + rangeStart + '-' + rangeEnd + '/' + fileLength);
                    }
                }
            }
            catch(final IOException ioe)
            {
                // An I/O failure returns null instead of a Response, so the caller must handle a
                // null result.
                return null;
            }

        }
        else
        {
            response = this.missingParamResponse();
        }
        return response;
    }
}
