/*
 * Test helper: starts the program as its main method does, with the user's info file and saved
 * transcript set aside until the tests end, finds windows and components, clicks on the event
 * thread as a user would, and waits for lines in the chat window.
 */
package gui;

import static org.junit.Assert.fail;

import chat.Chat;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;

public final class Gui {

	private static final File[] KEPT = {new File("chat_data/chatinfo.inf"), new File("lastChat.txt")};
	private static final byte[][] SAVED = new byte[KEPT.length][];

	private Gui() {
		
	}

	/**
	 * Sets the user's files aside and starts the program.
	 */
	public static void start() throws IOException {
		for (int i = 0; i < KEPT.length; i++) {
			if (KEPT[i].exists()) {
				SAVED[i] = Files.readAllBytes(KEPT[i].toPath());
				KEPT[i].delete();
			}
		}
		Chat.main(new String[0]);
	}

	/**
	 * Puts the user's files back as they were before start.
	 */
	public static void restore() throws IOException {
		for (int i = 0; i < KEPT.length; i++) {
			KEPT[i].delete();
			if (SAVED[i] != null) {
				Files.write(KEPT[i].toPath(), SAVED[i]);
			}
		}
	}

	/**
	 * A class rule that starts the program before a test class and puts the user's files back after
	 * it.
	 */
	public static ExternalResource program() {
		return new ExternalResource() {
			@Override
			protected void before() throws IOException {
				start();
			}

			@Override
			protected void after() {
				try {
					restore();
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		};
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Counts the lines of text that read line, ignoring the space the protocol leaves at the end. */
	public static int count(String text, String line) {
		int n = 0;
		for (String l : text.split("\n")) {
			if (l.trim().equals(line)) {
				n++;
			}
		}
		return n;
	}

	/** The text of the main window's output area. */
	public static String text() {
		return all(Chat.getChatWindow(), JTextArea.class).get(0).getText();
	}

	public static void waitLine(String line) {
		waitFor(line + " in:\n" + text(), () -> count(text(), line) > 0);
	}

	/** Types the text into the main window's input line and presses Send. */
	public static void type(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			all(Chat.getChatWindow(), JTextField.class).get(0).setText(text);
			button(Chat.getChatWindow(), "Send").doClick();
		});
	}

	/** All components of the type inside root, in the order of the component tree. */
	public static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	public static AbstractButton button(Container root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("No button " + text);
	}

	/** Clicks later on the event thread, since the click may open a modal dialog. */
	public static void click(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	public static JMenuItem item(String text) {
		JMenuBar bar = Chat.getChatWindow().getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu menu = bar.getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++) {
				if (menu.getItem(j).getText().equals(text)) {
					return menu.getItem(j);
				}
			}
		}
		throw new AssertionError("No menu item " + text);
	}

	public static void menu(String text) {
		click(item(text));
	}

	/** Waits for a showing window with the title and returns it. */
	public static Window dialog(String title) {
		Window[] found = new Window[1];
		waitFor("window " + title, () -> {
			for (Window w : Window.getWindows()) {
				String t = w instanceof Dialog ? ((Dialog) w).getTitle()
						: w instanceof Frame ? ((Frame) w).getTitle() : null;
				if (w.isShowing() && title.equals(t)) {
					found[0] = w;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Answers the dialog with the title: types input, when given, and presses the button. */
	public static void answer(String title, String input, String button) throws Exception {
		Window w = dialog(title);
		if (input != null) {
			SwingUtilities.invokeAndWait(() -> all(w, JTextField.class).get(0).setText(input));
		}
		click(button(w, button));
		waitFor(title + " to close", () -> !w.isShowing());
	}
}
