/*
 * Background scanner that looks for chat servers on the local network. A single shared instance
 * runs on a thread started by start. Each pass takes the first three octets of the local address
 * and rebuilds a list of the 253 candidate hosts. It tries a short TCP connection to DEFAULT_PORT
 * on each host, marks the ones that accept, counts them and hands those entries to the chat window
 * as AbstractServer objects.
 */
package net;

import chat.AbstractServer;
import chat.Chat;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class NetworkDiscovery implements Runnable {

	/**
	 * Connect timeout per address in milliseconds, so a pass over 253 silent addresses takes at
	 * most about 253 × 30 = 7590 ms.
	 */
	public static final int TIMEOUT = 30;
	
	private static NetworkDiscovery discovery = new NetworkDiscovery();
	
	private ArrayList<AddressRepresentation> addresses;
	/**
	 * started is set by the first run and never cleared, so every later run call returns at once;
	 * searching is true while a pass is probing.
	 */
	private boolean started = false, searching;
	private int online;
	
	private NetworkDiscovery() {
		addresses = new ArrayList<AddressRepresentation>();
	}
	
	/**
	 * Gets the instance of this NetworkDiscovery tool.</br>
	 * Multiple discoveries are not supported, so this method</br>
	 * always returns the same object.
	 * 
	 * @return The NetworkDiscovery instance
	 * */
	public static NetworkDiscovery getNetworkDiscovery() {
		return discovery;
	}
	
	/**
	 * Starts the discovery.</br>
	 * This method invokes Thread.start().
	 * */
	public static void start() {
		// Each call creates a thread, but only the first one to enter run scans.
		new Thread(discovery).start();
	}
	
	@Override
	public void run() {
		if(started) {
			System.err.println("Attempted to launch a new NetworkDiscovery thread while it is already running");
			return;
		}
		started = true;
		String localAddress = null;
		try {
			localAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e1) {
			System.err.println("Unknown host!  Check connection!");
			return;
		}
		System.out.println("local: " + localAddress);
		String[] tokens = localAddress.split("\\.");
		String prefix = tokens[0] + "." + tokens[1] + "." + tokens[2] + ".";
		for(int i = 1; i < 254; i++) {
			addresses.add(new AddressRepresentation("Unknown Host", prefix + i, false));
		}
		boolean up = true;
		while(true) {
			searching = true;
			localAddress = null;
			try {
				// The local address is read again on every pass, so a change of network yields a
				// new prefix.
				localAddress = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e1) {
				System.err.println("Unknown host!  Check connection!");
				return;
			}
			tokens = localAddress.split("\\.");
			prefix = tokens[0] + "." + tokens[1] + "." + tokens[2] + ".";
			// Clearing and refilling resets every entry to not connected before the pass probes.
			addresses.clear();
			for(int i = 1; i < 254; i++) {
				addresses.add(new AddressRepresentation("Unknown Host", prefix + i, false));
			}
			// A loopback prefix means the host has no network address, so probing is skipped.
			if(!prefix.equals("127.0.0.")) {
				for(int i = 1; i < 254; i++) {
					try {
						InetSocketAddress add = new InetSocketAddress(prefix + i, NetMain.DEFAULT_PORT);
						Socket s = new Socket();
						s.connect(add, TIMEOUT);
						s.getOutputStream().write("true".getBytes());
						s.close();
						String name = "Discovered Server";
						// Index i - 1 is used because entry 0 holds address .1; any address that
						// accepts a connection within TIMEOUT is sent "true" and counts as a
						// server.
						addresses.get(i - 1).invokeConnection(true);
						addresses.get(i - 1).invokeHostname(name);
					} catch(IOException e) {
						addresses.get(i - 1).invokeConnection(false);
						addresses.get(i - 1).invokeHostname("Unknown Host");
					}
				}
			} else {
				// only report the missing connection once
				if(up) {
					System.out.println("No connection.");
					up = false;
				}
			}
			Thread.yield();
			searching = false;
			AddressRepresentation[] rep = getAddresses();
			online = 0;
			for(int i = 0; i < rep.length; i++) {
				if(rep[i].isConnected())
					online++;
			}
			// Only responding entries are passed on, and the loop then starts the next pass at
			// once.
			update(getOnline());
		}
	}

	void update(AddressRepresentation[] rep) {
		// Results are dropped while Chat has no window yet.
		if(Chat.getChatWindow() == null) {
			return;
		}
		AbstractServer[] servers = new AbstractServer[rep.length];
		for(int i = 0; i < rep.length; i++) {
			servers[i] = new AbstractServer(rep[i]);
		}
		Chat.getChatWindow().update(servers);
	}
	
	/**
	 * Gets the number of servers discovered on your network</br>
	 * 
	 * @return The number of servers online
	 * */
	public int numOnline() {
		return online;
	}
	
	/**
	 * Checks if the discovery is currently searching for servers
	 * 
	 * @return Whether the discovery is searching for servers
	 * */
	public boolean isSearching() {
		return searching;
	}
	
	/**
	 * Gets an array of all servers currently online on the network.</br>
	 * This is an array of only online servers--connected but offline</br>
	 * hosts are ignored.
	 * 
	 * @return The addresses of the servers online on the network
	 * */
	public AddressRepresentation[] getOnline() {
		ArrayList<AddressRepresentation> newArr = new ArrayList<AddressRepresentation>();
		for(int i = 0; i < addresses.size(); i++) {
			if((addresses.get(i) != null) && (addresses.get(i).isConnected()))
				newArr.add(addresses.get(i));
		}
		AddressRepresentation[] ret = new AddressRepresentation[newArr.size()];
		ret = newArr.toArray(ret);
		return ret;
	}
	
	/**
	 * Gets an array of all servers currently online or offline on the network.</br>
	 * This is an array of all scanned addresses.
	 * 
	 * @return The address of the servers online or offline on the network
	 * */
	public AddressRepresentation[] getAddresses() {
		// Returns a copy, so changes to the array do not touch the scanned list.
		AddressRepresentation[] addresses = new AddressRepresentation[this.addresses.size()];
		addresses = this.addresses.toArray(addresses);
		return addresses;
	}
	
}
