/*
 * Holds the first-token command words of lines exchanged with a server.
 */
package net;

class NetConstant {
	
	static final String DATA = "data", MESSAGE = "say", PING = "ping", DISCONNECT = "disconnect";
	
	private NetConstant() {
		
	}
	
}
