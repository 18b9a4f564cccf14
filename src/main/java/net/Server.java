/*
 * Hosts the chat: it binds a ServerSocket in the constructor and runs an accept loop on its own
 * thread, wrapping each accepted socket in a RemoteClient with the next sequential id. The clients
 * list is shared; the accept thread adds to it and prunes it, and client threads remove themselves
 * through forceRemove, each holding this server. send, numConnected and getConnectedClients hold it
 * too while they walk the list, skipping null entries and entries whose connected() is false.
 * shutdown clears shouldAccept and closes the socket, which ends the accept loop.
 */
package net;

import chat.Chat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Server class for hosting.
 *
 */
class Server implements Runnable {

	/** The port to listen on */
	private int port;
	
	/** True if it should not put any status updates to the chat window */
	private boolean isBackground;
	
	/** Server socket */
	private ServerSocket server;
	
	/** True if it should continue accepting new sockets */
	private boolean shouldAccept;
	
	/** List of connected clients */
	private ArrayList<RemoteClient> clients;
	
	/** The next ID that will be assigned to a client */
	private long nextID = 0;
	
	/** True if only the LAN search will allow connections */
	private boolean onlyLAN;
	
	/**
	 * Creates a new server on the specified port
	 * @param port The port to listen on
	 * @param onlyLAN True if it should only respond to LAN search requests
	 * @throws IOException
	 */
	Server(int port, boolean isBackground, boolean onlyLAN) throws IOException {
		this.port = port;
		this.isBackground = isBackground;
		clients = new ArrayList<RemoteClient>();
		shouldAccept = true;
		this.onlyLAN = onlyLAN;
		// Binding happens here, so a port that is already in use throws IOException to the caller
		// before any thread starts.
		server = new ServerSocket(port);
		new Thread(this).start();
	}

	
	@Override
	public void run() {
		Socket client;
		
		System.out.println("Server created on port " + port);
		
		try
		{
			// The local and public addresses are only printed to the console, and a failure to
			// find either is logged without stopping the server.
			String host = InetAddress.getLocalHost().getHostAddress();
			System.out.println("Local IP: " + host);
		}
		catch(UnknownHostException uhe)
		{
			System.err.println("Unknown LAN IP!  Check connection!");
		}
		

		
		try
		{
			URL whatismyip = new URL("http://checkip.amazonaws.com");
			try(BufferedReader in = new BufferedReader(new InputStreamReader(whatismyip.openStream())))
			{
				String host = in.readLine();
				System.out.println("Public IP: " + host);
			}
		}
		catch(IOException ioe)
		{
			System.err.println("No public IP!  Check connection!");
		}
		
		
		
		
		// The chat window is pointed at this host's own server on the listening port.
		Chat.getChatWindow().updateServer("localhost", port);
		
		try {
			while(shouldAccept){
				// accept blocks; when shutdown closes the socket it throws SocketException, which
				// is ignored below so the finally block can report termination.
				client = server.accept();
				// The list is changed only while holding this server, as client threads remove
				// themselves meanwhile.
				synchronized(this) {
					// Walking backwards keeps indices not yet visited stable while entries are
					// removed.
					for(int i = clients.size() - 1; i > -1; i--)
					{
						if(clients.get(i) == null) {
							clients.remove(i);
						}else if(!clients.get(i).connected())
						{
							clients.remove(i);
						}
					}
					// This second check drops a connection that was accepted after shutdown
					// cleared the flag.
					if(!shouldAccept) {
						client.close();
						break;
					}
					// Ids go 0, 1, 2 in accept order and are never reused, even after a client
					// leaves.
					clients.add(new RemoteClient(this , client, nextID));
					nextID++;
				}
			}
		}catch(SocketException ignored) {}
		catch (IOException e) {
			e.printStackTrace(System.err);
			Chat.getChatWindow().println("Error " + e);
		}finally {
			Chat.getChatWindow().println("Server terminated.");
			Chat.getChatWindow().invokeConnected(false);
		}
	}
	
	
	/**
	 * Sends the specified command to all clients.
	 * @param str The command
	 */
	synchronized void send(String str)
	{
		for(int i = 0; i < clients.size(); ++i)
		{
			if(clients.get(i) == null)
				continue;
			if(clients.get(i).connected())
				clients.get(i).send(str);
		}
	}
	
	
	/**
	 * Forcibly removes the specified client from the connected list
	 * @param c The client to remove
	 */
	synchronized void forceRemove(RemoteClient c) {
		// ArrayList.remove(Object) removes the first equal element and does nothing if none is
		// present.
		clients.remove(c);
	}
	
	/**
	 * Handles server side commands.
	 * @param str The command
	 */
	void handle(String str) {
		// Operator messages are shown locally with a [SERVER] tag and broadcast as chat.
		Chat.getChatWindow().println("[SERVER] " + str);
		this.send("say [SERVER] " + str);
	}
	
	
	/**
	 * Returns an array of connected client usernames
	 * @return Array of connected client usernames
	 */
	synchronized String[] getConnectedClients() {
		ArrayList<String> users = new ArrayList<String>();
		for(int i = 0; i < clients.size(); ++i) {
			if(clients.get(i) == null)
				continue;
			if(clients.get(i).connected())
				users.add(clients.get(i).getUser());
		}
		
		String[] arr = new String[users.size()];
		arr = users.toArray(arr);
		return arr;
	}
	
	/**
	 * Handles client-side commands.
	 * @param c The client executing the command.
	 * @param str The command
	 */
	String command(RemoteClient c, String str) {
		// Only the exact string "!users", as the client typed it, is recognised; anything else is
		// logged and gets an error reply.
		if(str.equals("!users")) {
			int num = this.numConnected();
			return num + " connected.";
		}
		else {
			println(c + " is attempting to execute an invalid command: " + str);
			return "Command is invalid";
		}
	}
	
	/**
	 * Returns the port this server uses
	 * @return The port
	 */
	int getPort() {
		return port;
	}
	
	/**
	 * Returns the number of connected clients.
	 * @return The number of connected clients
	 */
	synchronized int numConnected() {
		int count = 0;
		
		for(int i = 0; i < clients.size(); ++i) {
			if(clients.get(i) == null)
				continue;
			if(clients.get(i).connected())
				count++;
		}
		return count;
	}
	
	
	/**
	 * Returns true if the server is open/connected
	 * @return The status
	 */
	boolean connected() {
		// This reflects only whether the listening socket is still open, not whether any clients
		// are connected.
		return !server.isClosed();
	}
	
	/**
	 * Shuts down the server
	 */
	void shutdown() {
		Chat.getChatWindow().println("Shutting down server...");
		// The clients are told first, so each ends its side of the session.
		send("shutdown");
		// The flag is cleared before close so that the accept loop exits rather than waiting for
		// another connection.
		shouldAccept = false;
		try {
			server.close();
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * Prints the specified string to the chat window
	 * @param str The string to print
	 */
	void println(String str) {
		// Background servers send nothing to the chat window.
		if(!isBackground) {
			Chat.getChatWindow().println(str);
		}
	}
}
