/*
 * Runnable type built from an address and port; both bodies are empty.
 */
package net;

public class IndependentClient implements Runnable {

	public IndependentClient(String address, int port) {
		
	}

	@Override
	public void run() {
		
	}
	
}
