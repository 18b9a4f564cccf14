/*
 * The main window without a session: its start state, favourites, options, the transcript, the
 * help dialogs, the tray notice and InfoBox.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import chat.Chat;
import chat.Favorites;
import chat.InfoFile;

import java.awt.SystemTray;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * Shares one running program through the class rule; none of these tests joins a session.
 */
public class WindowTest {

	/**
	 * The info file that the favourites wizard and the Options dialog save to.
	 */
	private static final File INFO = new File("chat_data/chatinfo.inf");

	@ClassRule
	public static final ExternalResource PROGRAM = Gui.program();

	@Test
	public void startShowsNotConnected() {
		ChatWindow w = Chat.getChatWindow();
		assertEquals("Chat", w.getTitle());
		assertEquals("Not Connected.", Gui.text().split("\n")[0]);
		assertSame(ChatWindow.ICON_OFFLINE, w.getIconImage());
		assertTrue(Gui.item("Connect").isEnabled());
		assertTrue(Gui.item("Host").isEnabled());
		assertFalse(Gui.item("Disconnect").isEnabled());
		assertFalse(Gui.item("Server").isEnabled());
	}

	/** The colour a favourite row paints in its corner. */
	private static int color(ServerElement row) {
		// Paints the row into an off-screen image and reads its corner pixel. The mask drops the
		// alpha byte, so green reads as 0x00ff00.
		BufferedImage img = new BufferedImage(row.getWidth(), row.getHeight(), BufferedImage.TYPE_INT_RGB);
		row.paint(img.getGraphics());
		return img.getRGB(0, 0) & 0xffffff;
	}

	/**
	 * A non-null error is the title of the dialog the wizard should show. The wizard stays open
	 * after that dialog, so it is disposed here.
	 */
	private static void addServer(Window con, String name, String port, String error) throws Exception {
		Gui.click(Gui.button(con, "Add Server"));
		Window wiz = Gui.dialog("Add Server");
		SwingUtilities.invokeAndWait(() -> {
			List<JTextField> fields = Gui.all(wiz, JTextField.class);
			fields.get(0).setText(name);
			fields.get(1).setText("127.0.0.1");
			fields.get(2).setText(port);
		});
		Gui.click(Gui.button(wiz, "Add Server"));
		if (error != null) {
			Gui.answer(error, null, "OK");
			SwingUtilities.invokeAndWait(wiz::dispose);
		}
		Gui.waitFor("the wizard to close", () -> !wiz.isShowing());
	}

	@Test
	public void favoritesWizardRowsAndFile() throws Exception {
		// live keeps listening, while gone is opened and closed only to get a port where nothing
		// listens.
		ServerSocket live = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		ServerSocket gone = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		int deadPort = gone.getLocalPort();
		gone.close();
		// With a username set, connecting from a row does not stop to ask for a name.
		Chat.username = "bob";
		Gui.menu("Connect");
		Window con = Gui.dialog("Connect");
		// An eleven-character name gives Invalid Name and port abc gives Invalid Input; neither
		// entry is added, as the next check shows.
		addServer(con, "elevenchars", "1", "Invalid Name");
		addServer(con, "bad", "abc", "Invalid Input");
		assertTrue(Favorites.getServers().isEmpty());
		addServer(con, "live", "" + live.getLocalPort(), null);
		addServer(con, "dead", "" + deadPort, null);

		// The saved file is Base64. Decoded, it lists the favourites in the order they were added,
		// with fields joined by !! and entries by ~~.
		String saved = new String(Base64.getDecoder().decode(Files.readAllBytes(INFO.toPath())));
		assertTrue(saved, saved.contains("live!!127.0.0.1!!" + live.getLocalPort() + "~~dead!!127.0.0.1!!" + deadPort));
		List<ServerElement> rows = Gui.all(con, ServerElement.class);
		assertEquals(2, rows.size());
		// ServerElementHandler probes every row every three seconds, so the rows turn green for
		// live and red for dead within the 20-second wait.
		Gui.waitFor("green and red rows", () -> color(rows.get(0)) == 0x00ff00 && color(rows.get(1)) == 0xff0000);

		// Connecting from a row first asks Continue?; Cancel makes no attempt, so no attempt line
		// is printed.
		Gui.click(Gui.button(rows.get(1), "Connect"));
		Gui.answer("Continue?", null, "Cancel");
		assertFalse(Gui.text().contains("Attempting connection"));
		Gui.click(Gui.button(rows.get(1), "Connect"));
		Gui.answer("Continue?", null, "OK");
		// The dead port refuses the connection, so Failure! shows, and the attempt line appears
		// afterwards.
		Gui.answer("Failure!", null, "OK");
		Gui.waitLine("Attempting connection to: 127.0.0.1:" + deadPort);

		Gui.menu("Connect");
		Gui.dialog("Connect");
		Gui.click(Gui.button(rows.get(1), "Delete"));
		Gui.answer("Delete?", null, "OK");
		// Waits until the deleted row is gone from the pane.
		Gui.waitFor("the list to be saved", () -> Gui.all(con, ServerElement.class).size() == 1);
		SwingUtilities.invokeAndWait(() -> con.setVisible(false));
		Favorites.getServers().clear();
		// Reloading an emptied list from disk shows that the file now holds only live.
		InfoFile.getInfoFile().load();
		assertEquals("[live: 127.0.0.1:" + live.getLocalPort() + "]", Favorites.getServers().toString());
		live.close();
	}

	@Test
	public void optionsSaveNameAndNotifications() throws Exception {
		Chat.username = null;
		Gui.menu("Options");
		Window opt = Gui.dialog("Options");
		JTextField name = Gui.all(opt, JTextField.class).get(0);
		JCheckBox notify = Gui.all(opt, JCheckBox.class).get(0);
		// With no username set, the field shows Default-User.
		assertEquals("Default-User", name.getText());
		SwingUtilities.invokeAndWait(() -> {
			name.setText("carol");
			notify.setSelected(false);
			// Update saves at once, as the reload after clearing both values shows: carol and
			// false.
			Gui.button(opt, "Update").doClick();
		});
		Chat.username = null;
		Chat.displayNotifications = true;
		InfoFile.getInfoFile().load();
		assertEquals("carol", Chat.username);
		assertFalse(Chat.displayNotifications);

		SwingUtilities.invokeAndWait(() -> {
			// Saving the name Default-User with notifications on loads back as a null username
			// with notifications true, so the default name is stored as no name.
			name.setText("Default-User");
			notify.setSelected(true);
			Gui.button(opt, "Update").doClick();
			opt.setVisible(false);
		});
		InfoFile.getInfoFile().load();
		assertEquals(null, Chat.username);
		assertTrue(Chat.displayNotifications);
	}

	@Test
	public void saveAndOpenTranscript() throws Exception {
		File f = new File("lastChat.txt");
		// Writes a line into the window on the event thread so that it is part of the saved
		// transcript.
		SwingUtilities.invokeAndWait(() -> Chat.getChatWindow().println("kept line"));
		Gui.menu("Save");
		Gui.answer("Success", null, "OK");
		assertTrue(Files.readAllLines(f.toPath()).contains("kept line"));
		// Clears the window so that Open has to bring the line back from lastChat.txt.
		SwingUtilities.invokeAndWait(() -> Chat.getChatWindow().cls());
		Gui.menu("Open");
		Gui.answer("Success", null, "OK");
		Gui.waitLine("kept line");
		f.delete();
		// With lastChat.txt deleted, Open reports Failure.
		Gui.menu("Open");
		Gui.answer("Failure", null, "OK");
	}

	@Test
	public void infoAndFriendsDialogs() throws Exception {
		Gui.menu("Info");
		Window info = Gui.dialog("Info");
		assertTrue(Gui.all(info, JLabel.class).stream().anyMatch(l -> "Version: 3.1.6".equals(l.getText())));
		Gui.answer("Info", null, "OK");
		Gui.menu("Friends");
		// The Friends item opens a dialog titled XD.
		Gui.answer("XD", null, "OK");
	}

	@Test
	public void trayNoticeKeepsOneIconOrIsSkipped() throws Exception {
		Chat.displayNotifications = true;
		// Two notices are sent with notifications on; the tray must still hold a single icon.
		Chat.displayTray("New Chat", "one");
		Chat.displayTray("New Chat", "two");
		// Where the tray is not supported, no notice is shown and both sides are 0.
		assertEquals(Chat.traySupported() ? 1 : 0,
				Chat.traySupported() ? SystemTray.getSystemTray().getTrayIcons().length : 0);
	}

	@Test
	public void infoBoxShowsAtOnceAndIgnoresClose() throws Exception {
		InfoBox[] box = new InfoBox[1];
		// Builds the box on the event thread. It is visible at once, not modal, and uses the chat
		// window's icon.
		SwingUtilities.invokeAndWait(() -> box[0] = new InfoBox(Chat.getChatWindow(), "Title", "Message"));
		assertTrue(box[0].isVisible());
		assertFalse(box[0].isModal());
		assertSame(Chat.getChatWindow().getIconImage(), box[0].getIconImages().get(0));
		assertEquals("Message", Gui.all(box[0], JLabel.class).get(0).getText());
		// A close request leaves the box showing, so the test disposes of it itself.
		SwingUtilities.invokeAndWait(() -> box[0].dispatchEvent(new WindowEvent(box[0], WindowEvent.WINDOW_CLOSING)));
		assertTrue(box[0].isVisible());
		SwingUtilities.invokeAndWait(box[0]::dispose);
	}
}
