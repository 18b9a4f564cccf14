/*
 * Static front for the one active session, which is either a Server or a Client. Creating one
 * clears the field for the other. send, online and disconnect go to whichever was created last,
 * checking the server first. The chat window is told about the connection state along the way.
 */
package net;

import chat.Chat;

import java.io.IOException;

/**
 * This class controls connections.  This class should</br>
 * be used in case the internal mechanics of client</br>
 * and server management are changed.  This class also</br>
 * allows methods to be called statically.
 * 
 * @see Server
 * @see Client
 * */
public class NetMain {

	public static final int DEFAULT_PORT = 10000;
	
	static boolean connected = false;
	private static Server server;
	private static Client client;

	private NetMain() { }

	/**
	 * Passes a message to this client or server to be sent.</br>
	 * This is the recommended method to use for passing along</br>
	 * a message to be sent from this client to the server.
	 * 
	 * @param str The message to send
	 * */
	public static void send(String str) {
		if(server != null)
			server.handle(str);
		else if(client != null)
			client.handle(str);
	}
	
	/**
	 * Gets the number of clients connected to this</br>
	 * client or server.
	 * 
	 * @return The number of connected clients
	 * */
	public static int online() {
		// A server counts its clients locally, a client asks the server and waits for the reply,
		// and -1 means no session exists.
		if(server != null)
			return server.getConnectedClients().length;
		else if(client != null)
			return client.getOnline();
		return -1;
	}
	
	static Server currentServer() {
		return server;
	}
	
	/**
	 * Disconnects this client or shuts down this server
	 * 
	 * @see Server#shutdown()
	 * @see Client#handleDisconnect()
	 * */
	public static void disconnect() {
		// The window is marked disconnected first, even when neither a server nor a client exists.
		Chat.getChatWindow().invokeConnected(false);
		if(server != null)
			server.shutdown();
		else if(client != null) {
			client.handleDisconnect();
		}
	}
	
	/**
	 * Creates a client given the {@code String} IP address</br>
	 * and {@code int} port.
	 * 
	 * @param ip The IP of the server
	 * @param port The port of the gateway to the server
	 * @return This client
	 * */
	public static Client createClient(String ip, int port) {
		server = null;
		// The last session's client goes first: the new reader thread asks online() for the user
		// count before the new client is stored, and the old one would wait for it forever.
		client = null;
		// Client's constructor connects and starts its reader thread itself; when connecting fails
		// it catches the error, so the object is still returned and stored.
		client = new Client(ip, port);
		return client;
	}
	
	/**
	 * Creates a server on the default port.  See {@code NetMain#DEFAULT_PORT} to find the default port.
	 * 
	 * @param isBackground Whether the server should run in the background
	 * @return The created server, or null if it could not be created
	 * */
	public static Server createServer(boolean isBackground) {
		return createServer(DEFAULT_PORT, isBackground);
	}
	
	/**
	 * Creates a server.
	 * 
	 * @param port The port on which this server should be hosted
	 * @param isBackground Whether the server should run in the background
	 * @return The created server, or null if it could not be created
	 * */
	public static Server createServer(int port, boolean isBackground) {
		// The client is dropped before the attempt, so even when the Server constructor throws and
		// null is returned, messages no longer reach any earlier client.
		client = null;
		Server s;
		try {
			s = new Server(port, isBackground, false);
			server = s;
		} catch (IOException | IllegalArgumentException e) {
			Chat.getChatWindow().println("Failed to create server.");
			e.printStackTrace(System.err);
			return null;
		}
		Chat.getChatWindow().cls();
		Chat.getChatWindow().println("Server created on port " + s.getPort());
		Chat.getChatWindow().invokeConnected(true);
		return s;
	}
	
}
