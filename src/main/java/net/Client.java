/*
 * One connection from this program to a chat server, read on its own thread. The constructor opens
 * the socket and streams and starts run only if that worked. run sends a handshake, then reads
 * lines, splits each on spaces and dispatches on the first token until the server ends the
 * session, the stream ends or too many errors occur. Outgoing text goes through handle, which
 * turns local "!" commands into favorites, disconnects or command lines. getOnline shares the
 * online field with the reader thread.
 */
package net;

import chat.AbstractServer;
import chat.Chat;
import chat.Favorites;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketException;

import javax.swing.JOptionPane;

/**
 * The client user of the server.  This class hosts and runs one single user to the server.
 * 
 * */
class Client implements Runnable {
	
	/**
	 * Limit on IOExceptions from readLine after which run gives up on the connection.
	 */
	static final int ERROR_TIMEOUT = 10;
	
	private boolean stayConnected;
	private PrintStream out;
	private BufferedReader in;
	private Socket client;
	private String username;
	private boolean iDisconnected;
	/**
	 * Holds the user count the server last reported; getOnline sets it to -1 and waits for the
	 * reader thread to overwrite it, so the field is volatile.
	 */
	private volatile int online;
	/**
	 * Set once the handshake has been sent; until then getOnline prints a notice and returns -1
	 * without asking the server.
	 */
	private boolean isSetUp;
	
	/**
	 * Instantiates a new Client and uses the ip address and port parameters to connect to a server.
	 * 
	 * @param ip The IP of the server
	 * @param port The port of the server
	 * */
	Client(String ip, int port) {
		Chat.getChatWindow().println("Attempting connection to: " + ip + ":" + port);
		iDisconnected = false;
		isSetUp = false;
		try {
			client = new Socket(ip, port);
			out = new PrintStream(client.getOutputStream());
			in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
			stayConnected = true;
			Chat.getChatWindow().invokeConnected(true);
			new Thread(this).start();
		} catch (IOException | IllegalArgumentException e) {
			Chat.getChatWindow().println("Failed (" + e + ")");
			JOptionPane.showMessageDialog(Chat.getChatWindow(), "Failed to connect to: " + ip + ":" + port + "\n(" + e + ")", "Failure!", JOptionPane.ERROR_MESSAGE);
			try {
				// If the socket constructor failed, out is still null, so the first close throws
				// NullPointerException and the empty catch absorbs it.
				out.close();
				client.close();
				in.close();
			} catch (IOException | NullPointerException e1) {
				
			}
		}
	}

	/**
	 * Runs the client.  This method should be invoked via the launching</br>
	 * of a new thread, since this method never exits unless disconnected.</br>
	 * Threads should be started using the {@code Thread.start()} method.</br>
	 * This ensures that this method runs in its own thread instead of the</br>
	 * calling thread, which could potentially make the calling thread stop</br>
	 * responding.
	 * 
	 * @see java.lang.Thread#start()
	 * @see java.lang.Runnable#run()
	 * */
	@Override
	public void run() {
		Chat.getChatWindow().updateServer(client.getInetAddress().getHostAddress(), client.getPort());
		Chat.getChatWindow().cls();
		username = Chat.username;
		Chat.getChatWindow().println("Connecting user: " + username);
		// The handshake is two lines reading false, followed by the username, in that order.
		out.println("false");
		out.println("false");
		out.println(username);
		int errors = 0;
		Chat.getChatWindow().println("Connected.");
		System.out.println("Connected to: " + client.getRemoteSocketAddress());
		isSetUp = true;
		while(stayConnected) {
			try {
				String str = in.readLine();
				// end of stream: the server closed the connection; after this side's own
				// disconnect, lines still arriving are not handled
				if(str == null || iDisconnected) {
					break;
				}
				// A line made only of spaces, such as " ", splits into zero tokens and is skipped;
				// an empty line gives one empty token and reaches the warning branch.
				String[] tokens = str.split(" ");
				if(tokens.length > 0) {
					handleInput(tokens);
				}
				if(client.isClosed() || !client.isConnected()) {
					break;
				}
			} catch (SocketException e) {
				if(!iDisconnected) {
					Chat.getChatWindow().println("Server has been shutdown.");
				}
				break;
			} catch (IOException e) {
				// The counter is never reset, so 10 IOExceptions anywhere in the connection, not
				// only in a row, force the disconnect.
				if(++errors >= ERROR_TIMEOUT) {
					Chat.getChatWindow().println("Too many errors.  Forcing disconnect...");
					e.printStackTrace(System.err);
					stayConnected = false;
					break;
				}
			}
		}
		// However the loop ended, the window returns to the not-connected state, and a session
		// this side ended says so.
		Chat.getChatWindow().invokeConnected(false);
		if(iDisconnected) {
			Chat.getChatWindow().println("Disconnected.");
		}
		handleDisconnect();
	}
	
	/**
	 * Dispatches on the first token. A say line is printed, and shown as a tray notice when the
	 * window lacks focus. A disconnect or shutdown line clears stayConnected, so run stops after
	 * it. A ping is echoed back. An "info users N" line stores N for getOnline.
	 */
	private void handleInput(String[] tokens) {
		if(tokens[0].equals(NetConstant.MESSAGE)) {
			String str = build(tokens, 1);
			if(!Chat.getChatWindow().isFocused() && Chat.traySupported()) {
				try {
					Chat.displayTray("New Chat", str);
				} catch(Exception e) {
					
				}
			}
			Chat.getChatWindow().println(str);
		} else if(tokens[0].equals(NetConstant.DISCONNECT)) {
			Chat.getChatWindow().println("Disconnected from server (" + build(tokens, 1) + ")");
			stayConnected = false;
		} else if(tokens[0].equals("shutdown")) {
			Chat.getChatWindow().println("Server shutting down.");
			stayConnected = false;
		} else if(tokens[0].equals(NetConstant.PING)) {
			send(NetConstant.PING);
		} else if(tokens[0].equals("info")) {
			if(tokens[1].equals("users"))
				online = Integer.parseInt(tokens[2]);
		} else {
			Chat.getChatWindow().println("WARNING: the server has attempted to excute an invalid command.  (" + tokens[0] + ")");
		}
	}
	
	/**
	 * Gets the number of users connected to this client's server</br>
	 * </br>
	 * <i><b>NOTE:</b>This method should only be used internally.</i>
	 * Please use {@code NetMain.online()}
	 * 
	 * @return The number of people connected to this server
	 */
	public int getOnline() {
		if(!isSetUp) {
			Chat.getChatWindow().println("not setup");
			return -1;
		}
		// Resetting to -1 before sending getonline lets the loop detect the reader thread's reply;
		// for example, "info users 4" makes it return 4. A connection that ends first, and so
		// never answers, returns -1.
		online = -1;
		out.println("getonline");
		while(online == -1 && !client.isClosed()) {
			Thread.yield();
		}
		return online;
	}
	
	/**
	 * Joins the tokens from index from onward, each followed by a space: ["say","hi","all"] from 1
	 * gives "hi all ".
	 */
	private String build(String[] arr, int from) {
		String build = "";
		for(int i = from; i < arr.length; i++) {
			build += arr[i] + " ";
		}
		return build;
	}
	
	/**
	 * Handles the message being sent from the current client user</br>
	 * to the server.  <b><i>DO NOT</i></b> include anything but a</br>
	 * valid message in the {@code String} parameter, because the </br>
	 * string <i><u>will</u></i> be sent directly.</br>
	 * </br>
	 * If you are having issues with your message not being sent</br>
	 * correctly, it is recommended to replace this method with</br>
	 * your own which only sends Strings.
	 * 
	 * @param send The message that should be sent.
	 */
	void handle(String send) {
		// The match ignores case; closing the socket makes the reader thread's readLine fail,
		// which ends run.
		if(send.equalsIgnoreCase("!disconnect")) {
			try {
				iDisconnected = true;
				client.close();
				stayConnected = false;
			} catch (IOException e) {
				
			}
			return;
		}
		// Matches !favorite anywhere in the text; the second word becomes the name, so "!favorite
		// home" saves "home", otherwise the name is "Server".
		if(send.contains("!favorite")) {
			String[] tokens = send.split(" ");
			String name = "Server";
			if(tokens.length > 1) {
				name = tokens[1];
			}
			Favorites.addToFavorites(new AbstractServer(name, client.getInetAddress().getHostName(), client.getPort()));
			Chat.getChatWindow().updateFavorites();
			return;
		}
		if(send.startsWith("!")) {
			// The command is sent as typed, so "!kick bob" goes out as "command !kick bob".
			send("command " + send);
			return;
		}
		send(NetConstant.MESSAGE + " " + send);
	}
	
	void send(String send) {
		if(client.isClosed()) {
			Chat.getChatWindow().println("Failed to send (socket is closed).");
		}
		out.println(send);
	}
	
	
	void handleDisconnect() {
		handleDisconnect(username + " has disconnected.");
	}
	
	/**
	 * The disconnect line carrying the broadcast text is written before the socket closes, so the
	 * server receives it first.
	 */
	void handleDisconnect(String broadcast) {
		try {
			iDisconnected = true;
			out.println(NetConstant.DISCONNECT + " " + broadcast);
			client.close();
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
	} 
	
	String getUsername() {
		return username;
	}
	
	public boolean connected() {
		return client.isConnected();
	}
	
}
