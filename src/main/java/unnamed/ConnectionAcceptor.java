/*
 * Accept loop for the server socket. Each accepted socket is registered, given no read timeout,
 * and handed with its input stream to a SocketHandler run by the server's AsyncRunner.
 * IOExceptions are swallowed, and the loop ends only once the server socket is closed.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

class ConnectionAcceptor implements Runnable {
    final HttpServer server;
    
	ConnectionAcceptor(HttpServer httpd) {
		server = httpd;
	}

	@Override
	public void run() {
        do {
			try {
				final Socket finalAccept = server.serverSocket.accept();
				server.registerConnection(finalAccept);
				finalAccept.setSoTimeout(0);
				final InputStream inputStream = finalAccept.getInputStream();
				server.asyncRunner.exec(new SocketHandler(this, finalAccept,
						inputStream));
			} catch (IOException ignored) {
			}
		} while (!server.serverSocket.isClosed());
	}
}
