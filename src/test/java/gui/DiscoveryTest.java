/*
 * Discovery, with this machine's name resolving to 127.0.1.1, so that the scan of the /24 reaches
 * only loopback addresses, where a server hosted on port 10000 answers.
 */
package gui;

import chat.Chat;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JTextArea;

import net.NetMain;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DiscoveryTest {

	/**
	 * The JDK resolves host names from the file named by this property, so whatever is written
	 * there decides what this machine's name resolves to.
	 */
	private static final File HOSTS = new File(System.getProperty("jdk.net.hosts.file"));

	@BeforeClass
	public static void start() throws Exception {
		// Reads the machine's name from the Linux kernel; this is the name the hosts file must
		// map.
		String name = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/hostname")), "UTF-8").trim();
		Files.write(HOSTS.toPath(), ("127.0.1.1 " + name + "\n").getBytes("UTF-8"));
		Gui.start();
	}

	@AfterClass
	public static void restore() throws Exception {
		HOSTS.delete();
		Gui.restore();
	}

	@Test
	public void discoverTabListsServersOnPort10000() {
		// Hosts on the default port 10000, which is the port the scan looks for.
		NetMain.createServer(false);
		JTextArea found = null;
		// The Connect pane is an owned window of the chat window, and its first text area lists
		// what discovery finds.
		for (Window w : Chat.getChatWindow().getOwnedWindows()) {
			if (w instanceof ConnectPane) {
				found = Gui.all(w, JTextArea.class).get(0);
			}
		}
		JTextArea area = found;
		Gui.waitFor("discovered servers", () -> area.getText().contains("Discovered Server:\n  IP: 127.0.1.1\n  Port: 10000")
				&& area.getText().contains("IP: 127.0.1.253\n  Port: 10000"));
	}
}
