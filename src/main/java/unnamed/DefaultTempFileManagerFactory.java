/*
 * Returns a new, empty DefaultTempFileManager on each call, so every connection gets its own temp
 * files; the stored server is not used here.
 */
package unnamed;

/**
 * Creates a {@link DefaultTempFileManager} for a {@link HttpServer}.
 */
class DefaultTempFileManagerFactory implements ResourceProviderFactory {
    final HttpServer server;

	DefaultTempFileManagerFactory(HttpServer server) {
		this.server = server;
	}

	@Override
	public ResourceProvider getResourceProvider() {
		return new DefaultTempFileManager();
	}
}
