/*
 * Test helper: a second copy of the program in its own JVM, the other side of a session. Its main
 * starts the program and takes one command a line on standard input (host PORT, connect HOST PORT
 * NAME, send TEXT, disconnect, dump); after each it prints its window's text on one marked line.
 */
package gui;

import chat.Chat;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import net.NetMain;

public final class Peer implements AutoCloseable {

	private static final String MARK = "@@window@@";

	private final Process process;
	private final PrintStream out;
	private final BufferedReader in;

	/** Starts the other copy. */
	public Peer() throws IOException {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"), Peer.class.getName())
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		out = new PrintStream(process.getOutputStream(), true);
		in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
	}

	/** Runs the command in the other copy and returns its window's text after it. */
	public String run(String command) throws IOException {
		out.println(command);
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (line.startsWith(MARK)) {
				return line.substring(MARK.length()).replace('\u0001', '\n');
			}
		}
		throw new IOException("The other copy ended");
	}

	public void waitLine(String line) {
		Gui.waitFor(line + " in the other copy", () -> {
			try {
				return Gui.count(run("dump"), line) > 0;
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Override
	public void close() {
		process.destroy();
	}

	public static void main(String[] args) throws Exception {
		Chat.main(args);
		BufferedReader commands = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line = commands.readLine(); line != null; line = commands.readLine()) {
			String[] t = line.split(" ", 2);
			if (t[0].equals("host")) {
				NetMain.createServer(Integer.parseInt(t[1]), false);
			} else if (t[0].equals("connect")) {
				String[] a = t[1].split(" ");
				Chat.username = a[2];
				NetMain.createClient(a[0], Integer.parseInt(a[1]));
			} else if (t[0].equals("send")) {
				NetMain.send(t[1]);
			} else if (t[0].equals("disconnect")) {
				NetMain.disconnect();
			}
			System.out.println(MARK + Gui.text().replace('\n', '\u0001'));
		}
		System.exit(0);
	}
}
