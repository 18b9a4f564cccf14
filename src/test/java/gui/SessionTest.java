/*
 * Sessions between this copy of the program and a second copy in its own JVM, over 127.0.0.1:
 * hosting, connecting, commands, the Server pane, disconnecting from either side and restoring
 * the window during a session. A plain socket stands on the other side for a server that goes away
 * while the user count is asked and for a client that pings.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import chat.AbstractServer;
import chat.Chat;
import chat.Favorites;
import chat.InfoFile;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.NetMain;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * Each test that hosts uses its own port from 10000 to 10006, so a port still held from an earlier
 * test cannot clash with it.
 */
public class SessionTest {

	private Peer peer;

	/**
	 * Starts one program for all the tests in this class and puts the user's info file and
	 * transcript back afterwards.
	 */
	@ClassRule
	public static final ExternalResource PROGRAM = Gui.program();

	@After
	public void stopPeer() {
		// JUnit makes a new instance for each test, so peer is null unless that test started
		// another copy.
		if (peer != null) {
			peer.close();
		}
	}

	/** The other copy hosts on the port and this copy joins it as bob. */
	private void joinPeer(int port) throws Exception {
		peer = new Peer();
		peer.run("host " + port);
		Chat.username = "bob";
		NetMain.createClient("127.0.0.1", port);
		// Waits on both sides: first for this window's line, then for the host's announcement,
		// which includes the client's IP.
		Gui.waitLine("Connected.");
		peer.waitLine("bob (127.0.0.1) has connected.");
	}

	private static void assertConnected(boolean connected) {
		ChatWindow w = Chat.getChatWindow();
		// assertSame checks that the window holds exactly the shared icon object.
		assertSame(connected ? ChatWindow.ICON_ONLINE : ChatWindow.ICON_OFFLINE, w.getIconImage());
		assertEquals(connected, Gui.item("Disconnect").isEnabled());
		assertEquals(connected, Gui.item("Server").isEnabled());
		assertEquals(!connected, Gui.item("Connect").isEnabled());
		assertEquals(!connected, Gui.item("Host").isEnabled());
	}

	@Test
	public void hostOnDefaultPortSendsServerLines() throws Exception {
		Gui.menu("Host");
		// Accepting the Host dialog untouched hosts on the default port, 10000, as the next line
		// checks.
		Gui.answer("Host", null, "Host");
		Gui.waitLine("Server created on port 10000");
		assertConnected(true);
		peer = new Peer();
		peer.run("connect 127.0.0.1 10000 ann");
		Gui.waitLine("ann (127.0.0.1) has connected.");
		Gui.type("hello");
		// The host's own message shows up exactly once in its window.
		assertEquals(1, Gui.count(Gui.text(), "[SERVER] hello"));
		peer.waitLine("[SERVER] hello");
		peer.run("send hi host");
		// The host tags client lines with the name and an id; ann is the first client, so her id
		// is 0.
		Gui.waitLine("<ann> (id: 0) hi host");

		Gui.menu("Disconnect");
		Gui.waitLine("Server terminated.");
		assertTrue(Gui.text().contains("Shutting down server..."));
		assertConnected(false);
		peer.waitLine("Server shutting down.");
	}

	@Test
	public void connectAsksNameOnceAndChats() throws Exception {
		peer = new Peer();
		peer.run("host 10001");
		// With no username set, connecting must open the Username prompt that is answered below.
		Chat.username = null;
		Gui.menu("Connect");
		Window con = Gui.dialog("Connect");
		SwingUtilities.invokeAndWait(() -> {
			Gui.all(con, JCheckBox.class).get(0).doClick();
			List<JTextField> fields = Gui.all(con, JTextField.class);
			fields.get(0).setText("127.0.0.1");
			fields.get(1).setText("10001");
		});
		// Clicks later, because this click opens the modal Username dialog that the next line
		// answers.
		Gui.click(Gui.button(con, "Connect"));
		Gui.answer("Username", "bob", "OK");
		Gui.waitLine("Connected.");
		assertTrue(Gui.text().contains("Connecting user: bob"));
		assertConnected(true);
		Gui.waitLine("bob has connected.");
		peer.waitLine("bob (127.0.0.1) has connected.");

		Chat.username = null;
		// Reloading from disk brings back bob, so the name given at the prompt was saved to the
		// info file.
		InfoFile.getInfoFile().load();
		assertEquals("bob", Chat.username);

		Gui.type("hi all");
		Gui.waitLine("<bob> hi all");
		peer.waitLine("<bob> (id: 0) hi all");
		peer.run("send hi bob");
		Gui.waitLine("[SERVER] hi bob");

		NetMain.disconnect();
		peer.waitLine("bob has disconnected.");
	}

	@Test
	public void clientCommands() throws Exception {
		joinPeer(10002);
		// Only bob is on the server, so !users reports 1 connected.
		Gui.type("!users");
		Gui.waitLine("1 connected.");
		Gui.type("!bogus");
		Gui.waitLine("Command is invalid");
		peer.waitLine("RemoteClient: bob is attempting to execute an invalid command: !bogus");

		Gui.type("!favorite home");
		// !favorite appends an entry with the current server's address under the given name.
		AbstractServer home = Favorites.getServers().get(Favorites.getServers().size() - 1);
		assertEquals("home: 127.0.0.1:10002", home.toString());
		Favorites.getServers().remove(home);
		// Rebuilds the window's favourite rows on the event thread after the entry is removed, so
		// it does not linger into later tests.
		SwingUtilities.invokeAndWait(() -> Chat.getChatWindow().updateFavorites());

		Gui.type("!disconnect");
		Gui.waitLine("Disconnected.");
		peer.waitLine("bob has disconnected.");
		assertConnected(false);
	}

	@Test
	public void serverPaneShowsSessionAndSavesFavorite() throws Exception {
		joinPeer(10003);
		Gui.menu("Server");
		Window pane = Gui.dialog("Server");
		List<JTextField> fields = Gui.all(pane, JTextField.class);
		// Waits because the fields are filled after the pane shows; they hold the IP, the port and
		// the user count, which is 1 here.
		Gui.waitFor("the Server pane", () -> fields.get(0).getText().equals("127.0.0.1"));
		assertEquals("10003", fields.get(1).getText());
		assertEquals("1", fields.get(2).getText());

		int before = Favorites.getServers().size();
		Gui.click(Gui.button(pane, "Favorite"));
		// A name of eleven characters is turned down and the Input dialog comes back, so the
		// second answer supplies the name.
		Gui.answer("Input", "elevenchars", "OK");
		Gui.answer("Input", "lan", "OK");
		assertEquals("lan: 127.0.0.1:10003", Favorites.getServers().get(before).toString());
		Favorites.getServers().remove(before);
		SwingUtilities.invokeAndWait(() -> Chat.getChatWindow().updateFavorites());

		Gui.click(Gui.button(pane, "Disconnect"));
		Gui.waitLine("Disconnected.");
		assertFalse(pane.isShowing());
		assertConnected(false);
		peer.waitLine("bob has disconnected.");
	}

	@Test
	public void disconnectIsToldToTheOtherSideOnce() throws Exception {
		joinPeer(10004);
		Gui.menu("Disconnect");
		Gui.waitLine("Disconnected.");
		// Leaving from the client side must not print the server-shutdown message.
		assertFalse(Gui.text().contains("Server has been shutdown."));
		peer.waitLine("bob has disconnected.");
		String host = peer.run("dump");
		// The host logs bob's departure exactly once and without a warning.
		assertEquals(1, Gui.count(host, "bob has disconnected."));
		assertFalse(host.contains("WARNING"));

		Chat.username = "bob";
		// The other copy is still hosting on 10004, so bob can join it again.
		NetMain.createClient("127.0.0.1", 10004);
		Gui.waitLine("Connected.");
		peer.waitLine("bob (127.0.0.1) has connected.");
		peer.run("disconnect");
		Gui.waitLine("Server shutting down.");
		// Waits for the menu to change, because it may be updated after the line is printed.
		Gui.waitFor("the not-connected state", () -> Gui.item("Host").isEnabled());
		assertConnected(false);
	}

	@Test
	public void restoreKeepsTheSession() throws Exception {
		joinPeer(10005);
		Gui.type("before restore");
		Gui.waitLine("<bob> before restore");
		ChatWindow old = Chat.getChatWindow();
		// Restoring from the iconified state builds a new chat window and disposes the old one.
		// The text and the connected state carry over, as the lines below check.
		SwingUtilities.invokeAndWait(() -> old.dispatchEvent(new WindowEvent(old, WindowEvent.WINDOW_DEICONIFIED)));
		assertFalse(old == Chat.getChatWindow());
		assertFalse(old.isDisplayable());
		assertTrue(Gui.text().contains("<bob> before restore"));
		assertConnected(true);

		Gui.menu("Server");
		Window pane = Gui.dialog("Server");
		List<JTextField> fields = Gui.all(pane, JTextField.class);
		assertEquals("127.0.0.1", fields.get(0).getText());
		assertEquals("10005", fields.get(1).getText());
		SwingUtilities.invokeAndWait(() -> pane.setVisible(false));

		Gui.menu("Disconnect");
		Gui.waitLine("Disconnected.");
		peer.waitLine("bob has disconnected.");
		assertConnected(false);
	}

	@Test
	public void portThatIsNotANumberIsReported() throws Exception {
		Gui.menu("Host");
		Window host = Gui.dialog("Host");
		SwingUtilities.invokeAndWait(() -> {
			// Ticks the check box and types a port that is not a number, so hosting fails with
			// Failed to create server.
			Gui.all(host, JCheckBox.class).get(0).doClick();
			Gui.all(host, JTextField.class).get(0).setText("abc");
		});
		Gui.click(Gui.button(host, "Host"));
		Gui.waitLine("Failed to create server.");
		assertConnected(false);
		// Unticks the box again so the Host dialog is left as it was found.
		SwingUtilities.invokeAndWait(() -> Gui.all(host, JCheckBox.class).get(0).doClick());

		Chat.username = "bob";
		// Runs later, because port -1 fails with a modal Failure! dialog that would block this
		// thread.
		SwingUtilities.invokeLater(() -> NetMain.createClient("127.0.0.1", -1));
		Gui.answer("Failure!", null, "OK");
		assertConnected(false);
	}

	@Test
	public void userCountEndsWhenTheServerGoesAway() throws Exception {
		// Port 0 takes any free port; a plain socket plays the server.
		try (ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			Chat.username = "bob";
			NetMain.createClient("127.0.0.1", ss.getLocalPort());
			Socket s = ss.accept();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			// Seeing ready in the window shows that the client reads say lines from this fake
			// server.
			new PrintStream(s.getOutputStream(), true).println("say ready");
			Gui.waitLine("ready");
			int[] count = {0};
			// online blocks until it gets an answer, so it runs on a daemon thread that cannot
			// keep the JVM alive. The array carries its result out of the lambda.
			Thread asker = new Thread(() -> count[0] = NetMain.online());
			asker.setDaemon(true);
			asker.start();
			// Skips the handshake lines until the client asks for the user count.
			while (!"getonline".equals(in.readLine())) {
				// the handshake
			}
			// Closes without answering, so online must give up and return -1 within the 20 seconds
			// that join allows.
			s.close();
			asker.join(20000);
			assertFalse(asker.isAlive());
			assertEquals(-1, count[0]);
		}
	}

	@Test
	public void pingsAreAnsweredAndKeepTheClient() throws Exception {
		NetMain.createServer(10006, false);
		try (Socket s = new Socket("127.0.0.1", 10006)) {
			PrintStream out = new PrintStream(s.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			// Sends the three handshake lines a client gives: two flags and the name.
			out.println("false\nfalse\nann");
			assertEquals("say ann has connected.", in.readLine());
			for (int i = 0; i < 10; i++) {
				out.println("ping");
				// Each ping is echoed back as ping.
				assertEquals("ping", in.readLine());
			}
			out.println("say still here");
			// After ten pings the client is still served, and its chat line comes back as say
			// <ann> still here, with the protocol's trailing space.
			assertEquals("say <ann> still here ", in.readLine());
		}
		// Leaving the try block closes the socket, and the host reports that ann left.
		Gui.waitLine("ann has disconnected.");
		NetMain.disconnect();
		Gui.waitLine("Server terminated.");
	}
}
