package unnamed;

/**
 * Creates a {@link DefaultTempFileManager} for a {@link HttpServer}.
 */
class DefaultTempFileManagerFactory implements ResourceProviderFactory {
    final HttpServer server;

	DefaultTempFileManagerFactory(HttpServer server2) {
		this.server = server2;
	}

	@Override
	public ResourceProvider getResourceProvider() {
		return new DefaultTempFileManager();
	}
}
