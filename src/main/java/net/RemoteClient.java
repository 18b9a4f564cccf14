/*
 * Serves one accepted socket on its own thread, started from the constructor, as a participant in
 * the hosted chat. run() first reads a handshake of up to three lines (a search flag, an
 * information flag, then the username) and then loops over space-separated command lines, passing
 * each to handleInput. Chat traffic is rebroadcast through the owning Server, and events are
 * printed to the shared chat window. Every end of the session goes through
 * handleDisconnect(String), which runs its work once, tells the peer, closes the socket and
 * removes this client from the current server's list.
 */
package net;

import chat.Chat;

import gui.ChatWindow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

/**
 * Remote sever client class.  Used to handle and manage connections.
 * 
 *
 */
public class RemoteClient implements Runnable {
	
	/** The ammount of errors before disconnect on error will occur */
	final static int ERROR_TIMEOUT = 10;
	
	/** Milliseconds without a ping after which a client that has pinged is disconnected */
	final static long PING_TIMEOUT = 30000;
	
	
	/** The connected socket */
	private Socket client;
	
	/** The connected client's username */
	private String username;
	
	/** The socket writer */
	private PrintStream out;
	
	/** The socket reader */
	private BufferedReader in;
	
	/** Unique identification for this client */
	private long id;
	
	/** ChatWindow to use */
	private ChatWindow c;
	
	/** True if connected */
	private volatile boolean stayConnected;
	
	/** True if disconnect has already been handled */
	private boolean disconnectHandled;
	
	/** Server object user to read commands */
	private Server server;
	
	/** Ping object for doing pings */
	private Ping ping;
	
	/**
	 * Constructs a remote client object and starts a thread to handle it.
	 * @param s The socket to use
	 * @param id The unique identifier (from connected clients) that this client object represents
	 */
	RemoteClient(Server server, Socket s, long id) throws IOException {
		this.server = server;
		this.id = id;
		client = s;
		out = new PrintStream(client.getOutputStream());
		in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
		disconnectHandled = false;
		c = Chat.getChatWindow();
		
		// Starting the thread here means every constructed client immediately begins the handshake
		// in run().
		Thread t = new Thread(this);
		t.setName("RemoteClient-" + id);
		t.start();
	}
	
	
	@Override
	public void run() {
		try
		{
			// Boolean.parseBoolean is true only for "true" in any case, so a null or any other
			// line moves on to the next stage; a search probe gets no reply before its socket is
			// closed.
			boolean isSearch = Boolean.parseBoolean(in.readLine());
			if(isSearch)
			{
				drop();
				return;
			}
		}
		catch(IOException ioe)
		{
			Chat.getChatWindow().println("Failed to recieve search packet!");
			drop();
			return;
		}
		
		
		try
		{
			// A true second line is an information request: the peer gets two descriptive lines
			// and is dropped without joining the chat.
			boolean isInformation = Boolean.parseBoolean(in.readLine());
			if(isInformation)
			{
				out.println("name Non-Dedicated Server");
				out.println("description User-hosted server.");
				drop();
				return;
			}
		}
		catch(IOException ioe)
		{
			Chat.getChatWindow().println("Failed to recieve information packet!");
			drop();
			return;
		}
		
		try
		{
			username = in.readLine();
		}
		catch(IOException ioe)
		{
			Chat.getChatWindow().println("Failed to recieve client username packet!");
			handleDisconnect();
			return;
		}
		
		c.println(username + " (" + client.getInetAddress().getHostAddress() + ") has connected.");
		// The join notice is broadcast to all connected clients, including this one.
		server.send("say " + username + " has connected.");
		
		// errors is never reset, so it counts failures over the whole session: nine exceptions,
		// any number of good lines, then one more still forces the disconnect.
		int errors = 0;
		stayConnected = true;
		
		while(stayConnected){
			try{
				String str = in.readLine();
				// End of stream: the remote side has gone away
				if(str == null)
				{
					handleDisconnect();
					return;
				}
				
				// An empty line splits to a single empty token, so it still reaches handleInput
				// and lands in the invalid-command branch.
				String[] tokens = str.split(" ");
				if(tokens.length != 0)
					handleInput(tokens);
				
				// This check picks up a socket that was closed while the line was handled.
				if(client.isClosed() || !client.isConnected())
				{
					handleDisconnect();
					return;
				}
			}catch (Exception e){
				errors++;
				if(errors >= ERROR_TIMEOUT) {
					c.println(this + " has had too many errors.  Forcing disconnect...");
					handleDisconnect();
					break;
				}
			}
		}
		
		// The loop can end through the error break or through stayConnected being cleared, for
		// example by the "disconnect" command.
		if(!client.isClosed())
			handleDisconnect();
	}
	
	
	/**
	 * Handles a command.
	 * @param tokens The command
	 */
	private void handleInput(String[] tokens)
	{
		// The first token selects the action, and build supplies the rest of the line as the
		// payload.
		if(tokens[0].equals("say")){
			server.send("say <" + username + "> "  + build(tokens, 1));
			Chat.getChatWindow().println("<" + username + "> (id: " + id + ") " + build(tokens, 1));
		}else if(tokens[0].equals("disconnect")){
			// Ends the loop in run, which then handles the disconnect once.
			stayConnected = false;
		}else if(tokens[0].equals("command")) {
			// Server.command gets the joined arguments without the trailing space, and its reply
			// goes only to this client as a chat line.
			String ret = server.command(this, build(tokens, 1).trim());
			out.println("say " + ret);
		}else if(tokens[0].equals("ping")) {
			// The ping is echoed back before the Ping object is notified; the first ping starts it.
			send("ping");
			if(ping == null)
				ping = new Ping(this, PING_TIMEOUT);
			ping.invokePing();
		}else if(tokens[0].equals("getonline")) {
			out.println("info users " + NetMain.currentServer().numConnected());
		}else {
			server.println("WARNING: " + username + " has attempted to excute an invalid command.");
		}
	}
	
	
	
	/**
	 * Builds a string from an array of strings
	 * @param arr The array
	 * @param from The position to read from
	 * @return The built string
	 * 
	 */
	private String build(String[] arr, int from)
	{
		// Each token is followed by a space, so build(["say","hi","all"], 1) returns "hi all "
		// with a trailing space, and a start index past the end returns "".
		String build = "";
		for(int i = from; i < arr.length; ++i)
		{
			build+= arr[i] + " ";
		}
		return build;
	}
	
	/**
	 * Returns the unique identifier
	 * @return The identifier
	 * 
	 */
	long getID() {
		return id;
	}
	
	/**
	 * Returns the string containing the username
	 * @return The username
	 * 
	 */
	String getUser()
	{
		return username;
	}
	
	
	/**
	 * Sends a string to the connected socket.
	 * @param str The string
	 * 
	 */
	void send(String str)
	{
		out.println(str);
	}
	
	/** Closes the socket and leaves the server's list unannounced, as a peer that never joined */
	private void drop()
	{
		try
		{
			client.close();
		}
		catch(IOException ioe) {}
		server.forceRemove(this);
	}
	
	/** Handles a disconnect with the default disconnect message */
	void handleDisconnect()
	{
		// Uses whatever username holds, which is null if the username line was never read.
		handleDisconnect(username + " has disconnected.");
	}
	
	/**
	 * Handles disconnects
	 * @param str The string to show in the chat window
	 * 
	 */
	void handleDisconnect(String str)
	{
		// The flag makes later calls only print a warning, so the announcement and removal happen
		// once.
		if(disconnectHandled)
		{
			c.println("WARNING: handleDisconnect() called twice!");
			return;
		}
		
		try{
			// The peer is sent "disconnect" before the socket is closed so it can end its side; the
			// loop in run is stopped first, so a read that the close breaks ends it.
			stayConnected = false;
			out.println("disconnect");
			client.close();
		}catch(IOException ioe) {
			c.println("Failed to handle disconnect with " + username + "(" + client.getInetAddress() + ")");
		}finally {
			disconnectHandled = true;
			c.println(str);
			NetMain.currentServer().send("say " + str);
			NetMain.currentServer().forceRemove(this);
		}
	}
	
	/**
	 * Returns true if this connection is live. 
	 * @return The connection status
	 * 
	 */
	boolean connected()
	{
		// Socket.isConnected reports whether the socket was ever connected, so it stays true after
		// close; a closed socket is no longer live.
		return client.isConnected() && !client.isClosed();
	}
	
	
	@Override
	public String toString()
	{
		return "RemoteClient: " + username;
	}	
}
