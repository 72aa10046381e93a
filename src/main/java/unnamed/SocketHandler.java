/*
 * Serves one accepted connection. It builds a session over the socket's streams, using a temp-file
 * provider from the server's factory, and calls session.execute repeatedly until the socket closes
 * or an exception ends the loop. Whatever ends it, the output stream, input stream and socket are
 * closed and the connection is unregistered.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

class SocketHandler implements Runnable {
    final ConnectionAcceptor acceptor;
    final InputStream input;
    final Socket socket;

    SocketHandler(ConnectionAcceptor acceptor, Socket socket,
			InputStream inputStream) {
    	this.acceptor = acceptor;
    	this.socket = socket;
    	this.input = inputStream;
	}

	@Override
	public void run() {
		OutputStream outputStream = null;
        try {
			outputStream = socket.getOutputStream();
			ResourceProvider tempFileManager = this.acceptor.server.resourceProviderFactory.getResourceProvider();
			HttpSessionImpl session = new HttpSessionImpl(this.acceptor.server, tempFileManager, this.input, outputStream, socket.getInetAddress());
			while (!socket.isClosed()) {
				session.execute();
			}
		} catch (Exception e) {
			// The shutdown SocketException ends the keep-alive loop
			// and is not logged.
			if (!(e instanceof SocketException && "NanoHttpd Shutdown"
					.equals(e.getMessage()))) {
				e.printStackTrace();
			}
		} finally {
			IoUtils.closeQuietly(outputStream);
			IoUtils.closeQuietly(input);
			IoUtils.closeQuietly(socket);
			acceptor.server.unregisterConnection(socket);
		}
	}
}
