/*
 * Saves and restores the username, the favourite servers and the notification flag as a single
 * Base64 line in chat_data/chatinfo.inf. save builds a delimited string from Chat and Favorites,
 * and load decodes and splits it and writes the parts back into those same static fields. Both
 * methods are synchronized on the one shared instance, so a save and a load never overlap.
 */
package chat;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Base64;
import java.util.Scanner;

/**
 * Clas used to save and load the info
 * file. One object can be used many more
 * times (singleton).
 */
public class InfoFile {
	
	/**
	 * The info file that stores these settings.
	 * Its contents are Base64 encoded.
	 */
	private static final File INFO_FILE = new File(Chat.SUBFLODER + "chatinfo.inf");
	private static InfoFile inf  = new InfoFile();
	
	/**
	 * Constructor. Private because this is a
	 * singleton.
	 */
	private InfoFile(){
		
	}
	
	public static InfoFile getInfoFile(){
		return inf;
	}

	/**
	 * Loads the applications settings from the
	 * info file into this particular application,
	 * overwriting it's current settings. Should
	 * be used carefully!
	 * @throws IOException
	 * 	If there is an error loading any of the files.
	 */
	public synchronized void load() throws IOException{
		if(!INFO_FILE.exists()){
			System.out.println("No info file.");
			return;
		}
		Scanner in = new Scanner(INFO_FILE);
		if(!in.hasNext()){
			in.close();
			return;
		}
		String raw = in.nextLine();
		System.out.println("raw: " + raw);
		in.close();
		// Input that is not valid Base64 makes decode throw IllegalArgumentException, which load
		// does not catch.
		byte[] bytes = Base64.getDecoder().decode(raw);
		String actual = new String(bytes);
		System.out.println("decoded: " + actual);
		String[] tokens = actual.split("~!~");
		if(tokens.length > 0){
			/*
			 * Are we loading the username?
			 */
			if(tokens[0].length() >= 3){
				if(tokens[0].charAt(0) == '`' &&
						tokens[0].charAt(1) == '~'){
					Chat.username = tokens[0].substring(2, 
							tokens[0].length());
				}
			}
			// The saved favourites replace the current list instead of adding to it.
			Favorites.getServers().clear();
			try{
				// A missing second token throws here and the outer catch skips all favourites, but
				// the notification flag is still read below.
				String[] serverTokens = tokens[1].split("~~");
				for(int i = 0; i < serverTokens.length; i++){
					String[] serverFields = serverTokens[i].split("!!");
					// Entries without exactly three fields are skipped; a port that is not a
					// number makes parseInt throw, which prints "error" and skips only that entry.
					if(serverFields.length == 3){
						try{
							AbstractServer server = 
									new AbstractServer(serverFields[0],
											serverFields[1], Integer.parseInt(serverFields[2]));
							Favorites.addToFavorites(server);
						}catch(Exception e){
							/*
							 * Throw it away.
							 */
							System.err.println("error");
						}
					}
				}
			}catch(Exception e){
				
			}
			try{
				// parseBoolean gives true only for "true" in any letter case; a missing third
				// token throws and leaves the current flag as it is.
				Chat.displayNotifications = 
						Boolean.parseBoolean(tokens[2]);
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Saves the settings for this application
	 * to the info file for later loading.
	 * @throws IOException
	 * 	If there is an error during saving.
	 */
	public synchronized void save() throws IOException{
		System.out.println("saving...");
		if(!INFO_FILE.exists()){
			// createNewFile throws IOException when the chat_data folder does not exist.
			INFO_FILE.createNewFile();
		}
		/*
		 * We need to do all the appending.
		 */
		String data = "";
		// Marker that load requires before the name; with no username only the marker is written.
		data += "`~";
		if(Chat.username != null){
			data += Chat.username;
		}
		data += "~!~";
		// Each server is written as name!!host!!port~~, so names and hosts must not contain "!!",
		// "~~" or "~!~", or load will split them wrongly.
		for(int i = 0; i < Favorites.getServers().size(); i++){
			data += Favorites.getServers().get(i).getFriendlyName() + "!!";
			data += Favorites.getServers().get(i).getHostname() + "!!";
			data += Favorites.getServers().get(i).getPort();
			data += "~~";
		}
		data += "~!~";
		data += Chat.displayNotifications;
		
		// Opening the PrintWriter truncates the file, so the old contents are fully replaced.
		PrintWriter out = new PrintWriter(INFO_FILE);
		System.out.println("init outp: " + data);
		// getBytes uses the platform's default charset, which matches the new String(bytes) in
		// load.
		String outp = new String(Base64.getEncoder().encode(data.getBytes()));
		out.print(outp);
		System.out.println("outp: " +outp);
		out.close();
	}

}
