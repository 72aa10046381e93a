/*
 * Owns the listening socket and a daemon thread running ConnectionAcceptor. It keeps a set of open
 * client sockets so that stop can close them, and leaves each request to a subclass's serve. stop
 * closes the listener, then every client socket, then waits for the listener thread to end.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

/**
 * 嵌入式HTTP服务器: 监听端口, 每个连接交给SocketHandler, 请求交给serve()
 */
public abstract class HttpServer {
    private final int port;
    ServerSocket serverSocket;
    AsyncRunner asyncRunner;
    ResourceProviderFactory resourceProviderFactory;
    /**
     * Guarded by this object's monitor: every method that touches it is synchronized.
     */
    private final Set<Socket> openConnections = new HashSet<Socket>();
    private Thread myThread;

    public HttpServer(int port) {
        this.port = port;
        this.resourceProviderFactory = new DefaultTempFileManagerFactory(this);
        this.asyncRunner = new DefaultAsyncRunner();
    }

    /**
     * Start the server.
     *
     * @throws IOException if the socket is in use.
     */
    public void start() throws IOException {
        serverSocket = new ServerSocket();
        // InetSocketAddress(port) is the wildcard address, so every local interface accepts
        // connections.
        serverSocket.bind(new InetSocketAddress(port));

        myThread = new Thread(new ConnectionAcceptor(this));
        // A daemon thread does not by itself keep the process alive.
        myThread.setDaemon(true);
        myThread.setName("NanoHttpd Main Listener");
        myThread.start();
    }

    /**
     * Stop the server.
     */
    public void stop() {
        try {
            IoUtils.closeQuietly(serverSocket);
            closeAllConnections();
            if (myThread != null) {
                // Skipped when start was never called, since myThread is still null.
                myThread.join();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized void registerConnection(Socket socket) {
        openConnections.add(socket);
    }

    synchronized void unregisterConnection(Socket socket) {
        openConnections.remove(socket);
    }

    private synchronized void closeAllConnections() {
        // Closing a socket makes any read blocked on it throw; in execute's header read, that
        // leads to the shutdown SocketException.
        for (Socket socket : openConnections) {
            IoUtils.closeQuietly(socket);
        }
    }

    /**
     * Override this to customize the server.
     *
     * @return HTTP response, see class Response for details
     */
    public abstract Response serve(HttpSession session);
}
