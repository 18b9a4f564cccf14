/*
 * The info file's rules: what save writes load reads back, replacing the favourites, and entries
 * that cannot be read are skipped.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InfoFileTest {

	private static final File INFO = new File("chat_data/chatinfo.inf");
	private byte[] kept;

	@Before
	public void setAside() throws Exception {
		// Reads the user's real info file, if there is one, so that putBack can restore it after
		// the test overwrites it.
		kept = INFO.exists() ? Files.readAllBytes(INFO.toPath()) : null;
		// Favourites are static and shared with other tests, so they are emptied before each test
		// builds its own list.
		Favorites.getServers().clear();
	}

	@After
	public void putBack() throws Exception {
		// Deletes the test's file first, so when no file existed before, none is left behind.
		INFO.delete();
		if (kept != null) {
			Files.write(INFO.toPath(), kept);
		}
	}

	@Test
	public void loadReadsBackWhatSaveWroteAndReplacesFavorites() throws Exception {
		Chat.username = "dave";
		Chat.displayNotifications = false;
		Favorites.addToFavorites(new AbstractServer("home", "127.0.0.1", 10000));
		Favorites.addToFavorites(new AbstractServer("work", "10.0.0.2", 10001));
		InfoFile.getInfoFile().save();
		Chat.username = null;
		Chat.displayNotifications = true;
		InfoFile.getInfoFile().load();
		// Loading twice still gives two favourites, not four, which shows that load replaces the
		// list instead of appending to it.
		InfoFile.getInfoFile().load();
		assertEquals("dave", Chat.username);
		assertFalse(Chat.displayNotifications);
		assertEquals("[home: 127.0.0.1:10000, work: 10.0.0.2:10001]", Favorites.getServers().toString());
	}

	@Test
	public void unreadableEntriesAreSkipped() throws Exception {
		// The entry whose port is not a number and the entry with only two fields are both
		// dropped, which leaves only ok: h:5.
		String data = "`~erin~!~ok!!h!!5~~bad!!h!!port~~two!!fields~~~!~TRUE";
		// The file holds its text Base64-encoded, which is the form load expects.
		Files.write(INFO.toPath(), Base64.getEncoder().encode(data.getBytes()));
		Chat.displayNotifications = false;
		InfoFile.getInfoFile().load();
		assertEquals("erin", Chat.username);
		assertTrue(Chat.displayNotifications);
		assertEquals("[ok: h:5]", Favorites.getServers().toString());
	}
}
