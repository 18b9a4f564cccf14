/*
 * Watches one remote client on a thread that the constructor starts. run checks once a second
 * until the client reports it is disconnected. It also stops once more than timeout milliseconds
 * pass since construction or the last invokePing, and then disconnects the client with a timeout
 * message.
 */
package net;

class Ping implements Runnable {

	private volatile long lastPing;
	private RemoteClient c;
	private long timeout;
	
	Ping(RemoteClient c, long timeout) {
		this.c = c;
		this.timeout = timeout;
		lastPing = System.currentTimeMillis();
		new Thread(this).start();
	}
	
	int getPing() {
		return (int) (System.currentTimeMillis() - lastPing);
	}
	
	void invokePing() {
		lastPing = System.currentTimeMillis();
	}
	
	@Override
	public void run() {
		while(true) {
			if(c.connected()) {
				if(getPing() > timeout) {
					c.handleDisconnect(c.getUser() + " has timed out.");
					return;
				}
			} else {
				return;
			}
			try {
				Thread.sleep(1000);
			} catch(InterruptedException e) {
				return;
			}
		}
	}
	
}
