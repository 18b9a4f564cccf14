/*
 * Keeps every favorite row built by the ConnectPane panels and, on its own thread that the
 * constructor starts, probes each row's server again every few seconds and paints the row green
 * or red by the result.
 */
package gui;

import java.util.ArrayList;

/**
 * Checks the favorite servers shown in the
 * server list for whether they are online.
 */
public class ServerElementHandler implements Runnable {
	
	/**
	 * Pause between two passes over the list, in milliseconds.
	 */
	static final int INTERVAL = 3000;
	
	private ArrayList<ServerElement> elements = new ArrayList<>();
	
	/**
	 * Creates the handler and starts its thread.
	 */
	public ServerElementHandler() {
		Thread t = new Thread(this);
		t.setName("ServerElementHandler");
		t.setDaemon(true);
		t.start();
	}
	
	/**
	 * @return
	 * 	The list of rows to check, used directly
	 * 	(no copies).
	 */
	ArrayList<ServerElement> getElements() {
		return elements;
	}
	
	@Override
	public void run() {
		while(true) {
			// Walks by index, so rows added by another thread during a pass are checked too.
			for(int i = 0; i < elements.size(); i++) {
				ServerElement e = elements.get(i);
				e.setOnline(e.getServer().exists());
			}
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
