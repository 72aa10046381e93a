package unnamed;

/**
 * 返回文档提供者Resource
 */
public interface ResourceProviderFactory {
   /**
    * Returns an instance of ResourceProvider.
    */
	ResourceProvider getResourceProvider();
}
