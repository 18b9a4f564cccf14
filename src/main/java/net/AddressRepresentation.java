/*
 * Mutable record for one scanned address: its hostname, IP, port and whether a server answered
 * there. NetworkDiscovery creates one per candidate address. After each probe it rewrites the
 * hostname and connection status through the package-private invoke methods, while code outside
 * the package only reads through the getters.
 */
package net;

/**
 * Represents information to be used</br>
 * regarding the status of a given</br>
 * IP Address's connection to a server.</br>
 * </br>
 * Used in NetworkDiscovery.
 * 
 * @see NetworkDiscovery
 * */

public class AddressRepresentation {

	private String hostname, ip;
	private int port;
	private boolean connection; //true if there is a server running, false if no server is running
	
	/**
	 * Instantiates a new AddressRepresentation
	 * 
	 * @param hostname The host's name
	 * @param ip The ip of the host
	 * @param connection Whether a server is running on the host
	 * */
	AddressRepresentation(String hostname, String ip, boolean connection) {
		// Without a port, the entry takes NetMain.DEFAULT_PORT, 10000, which is also the port the
		// discovery scan connects to.
		this(hostname, ip, NetMain.DEFAULT_PORT, connection);
	}
	
	/**
	 * Instantiates a new AddressRepresentation
	 * 
	 * @param hostname The host's name
	 * @param ip The ip of the host
	 * @param port The port of the server
	 * @param connection Whether a server is running on the host
	 * */
	AddressRepresentation(String hostname, String ip, int port, boolean connection) {
		this.hostname = hostname;
		this.ip = ip;
		this.port = port;
		this.connection = connection;
	}
	
	/**
	 * Gets the hostname of the host (server) represented by this instance
	 * 
	 * @return The hostname
	 * */
	public String getHostname() {
		return hostname;
	}
	
	/**
	 * Gets the IP of the host (server) represented by this instance
	 * 
	 * @return The IP
	 * */
	public String getIP() {
		return ip;
	}
	
	/**
	 * Gets the port on which the server should be hosted
	 * 
	 * @return The port
	 * */
	public int getPort() {
		return port;
	}
	
	/**
	 * Sets the hostname of the host
	 * 
	 * @param hostname The new hostname
	 * */
	void invokeHostname(String hostname) {
		this.hostname = hostname;
	}
	
	/**
	 * Sets whether a server is running on the host
	 * 
	 * @param connection Whether a server is running on the host
	 * */
	void invokeConnection(boolean connection) {
		// Discovery sets this to true when a connection to the port succeeds within its timeout,
		// and to false when it fails.
		this.connection = connection;
	}
	
	/**
	 * Gets whether a server is running on the host represented by this instance.
	 * 
	 * @return The connection status
	 * */
	public boolean isConnected() {
		return connection;
	}
	
}
