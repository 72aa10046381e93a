/*
 * Holds process-wide sharing state in a lazily created singleton: the HTTP server, the current
 * media list and a flat list of its file paths. initialize builds the server once, replaces the
 * media list, rebuilds paths, and starts the server only on its first call. The file and image
 * handlers check each requested path against this list before serving it.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

/** 通过获取媒体文件列表提供给手机端  */
public class MediaManager {
    private static MediaManager instance = null  ;     // 单例模式

    AssetHandler      server         = null         ;     // 共享文件的HTTP服务
    public boolean    started        = false        ;     // 判断服务是否已启动
    public JsonArray  mediaList                     ;     // array
    /**
     * Rebuilt on every initialize call, so a path dropped from the new media list can no longer be
     * served.
     */
    public ArrayList  paths          = new ArrayList();   // 返回path的ArrayList

    private MediaManager(){  }
    // 静态方法获取MediaManager的Instance，共用MediaMnaager
    public static MediaManager getInstance(){
        if(instance == null){
            instance = new MediaManager();
        }
        return instance;
    }
    // 遍历mediaList里的items,把path保存到ArrayList里
    @SuppressWarnings("unchecked")
    private void collectPaths(){ // 获取媒体文件path
        // mediaList must be non-null. Each entry needs an "items" array whose objects carry a
        // "path" string, and a path that appears more than once is added only once.
        for(int index = 0; index < this.mediaList.size(); ++index){
            final JsonObject object = this.mediaList.getJsonObject(index);
            final JsonArray items = object.getJsonArray("items");

            for(int itemIndex = 0; itemIndex < items.size(); ++itemIndex){
                final JsonObject item = items.getJsonObject(itemIndex);
                final String path = item.getString("path");

                if(!this.paths.contains(path)){
                    this.paths.add(path);
                }
            }
        }
    }
    /******************************初始化媒体列表*****************************************
     *
     * @param context
     * @param port
     * @param mediaList
     * @throws IOException
     ******************************************************************************************/
    public void initialize(final Context context, final int port, final JsonArray mediaList) throws IOException{
        // The server is built only once; the port passed to later calls is ignored while server is
        // non-null.
        if(this.server == null){
            this.server = new AssetHandler(context, port);
        }

        this.mediaList = mediaList;
        this.paths.clear(); // 初始化clear
        this.collectPaths();

        if(!this.started)
        {
            this.server.start(); // 启动服务
            this.started = true ;
        }
    }
    /************************************************************************
     *启动异步任务
     *
     ***********************************************************************/
    public void stopServer(){
        new StopServerTask(this).execute(); // 启动异步任务
    }
}
