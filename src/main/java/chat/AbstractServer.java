/*
 * Holds a server's display name, host and port, which only the constructors set, formats them for
 * display, and probes whether anything accepts a TCP connection at that host and port.
 */
package chat;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import net.AddressRepresentation;

/**
 * A representation of a server.
 */

public final class AbstractServer{
	
	
	/**
	 * The friendly name of 
	 * this server. Can be
	 * any string.
	 */
	private String friendlyName;
	/**
	 * The hostname of this
	 * server.
	 */
	private String hostname;
	/**
	 * The port of this
	 * server.
	 */
	private int port;
	
	/**
	 * Create an object
	 */
	public AbstractServer(String friendlyName, String hostname, int port){
		this.friendlyName = friendlyName;
		this.hostname = hostname;
		this.port = port;
	}
	
	public AbstractServer(AddressRepresentation address){
		// The address's hostname becomes the friendly name and its IP becomes the hostname, so
		// exists() and getHostname() work with the IP.
		this(address.getHostname(), address.getIP(), address.getPort());
	}
	
	/**
	 * Obtains the friendly
	 * name of this server
	 * object. Need not be
	 * unique.
	 * @return
	 * 	The friendly name of
	 * 	this server.
	 */
	public String getFriendlyName(){
		return friendlyName;
	}
	
	/**
	 * Obtains the hostname
	 * of this object.
	 * @return
	 * 	The hostname of this server.
	 */
	public String getHostname(){
		return hostname;
	}
	
	/**
	 * Obtains the port for this
	 * server object.
	 * @return
	 * 	The port of this server.
	 */
	public int getPort(){
		return port;
	}
	
	/**
	 * Creates a string representation
	 * of this object. Is formatted
	 * as follows:
	 * 	<friendlyname>: <hostname>:<port>
	 * @see java.lang.Object#toString()
	 * @return
	 * 	A string formatted representation
	 * 	of this server.
	 */
	@Override
	public String toString(){
		return friendlyName +": "+hostname+":"+port;
	}
	
	/**
	 * Checks if the server object exists. Will
	 * try to connect for up to 5 seconds. 
	 * After this time, the connection attempt
	 * terminates and returns false.
	 * @return true if the server object exists,
	 * false if it does not.
	 */
	public boolean exists(){
		Socket s = null;
		try{
			// InetSocketAddress throws IllegalArgumentException for ports outside 0..65535, which
			// the IOException catch would not handle, so such ports are turned into false here.
			if(port > 65535 || port < 0){
				return false;
			}
			s = new Socket();
			s.setSoTimeout(5000);
			// The connect waits at most 5000 ms; a refused connection, an unknown host or a
			// timeout throws IOException and the method returns false.
			s.connect(new InetSocketAddress(hostname, port), 5000);
			PrintStream out = new PrintStream(s.getOutputStream());
			// PrintStream records write errors instead of throwing, so once the stream is obtained
			// the result is true whatever happens to this line.
			out.println("true");
		}catch(IOException e){
			return false;
		}finally{
			// s is still null after the early port return, so nothing is closed there; errors from
			// close are ignored and do not change the result.
			if(s != null){
				try {
					s.close();
				} catch (Exception e) {
					
				}
			}
		}
		return true;
	}
}
