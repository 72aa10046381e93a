package unnamed;

import java.io.IOException;

/**
 * Resource的提供者接口,用来提供Resource
 */
public interface ResourceProvider {
   /**
    * 开启Resource
    * @return 返回要提供的Resource
    * @throws java.io.IOException
    */
   Resource openResource() throws IOException;

   /**
    * 释放Resource提供者
    */
   void release();
}
