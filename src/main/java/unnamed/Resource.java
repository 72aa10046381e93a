package unnamed;

/**
 * 文档资源接口
 */
public interface Resource {
   /**
    * Resource关闭
    */
    void close();

    /**
     * @return 文档资源名称
     */
    String getName();
}
