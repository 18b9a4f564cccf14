/*
 * Keeps the favourite servers in one static list for the whole process; InfoFile.load fills it
 * from disk and InfoFile.save reads it back when writing.
 */
package chat;

import java.util.ArrayList;

/**
 * The list of servers the user has decided
 * they want to make readily available.
 */

public final class Favorites {
	
	private static ArrayList<AbstractServer> servers = new ArrayList<>();
	
	/**
	 * This class is not supposed to be
	 * instantiated. It's a utility class.
	 */
	private Favorites(){
		
	}
	
	/**
	 * Adds the provided server to the list
	 * of favorite servers. If the server
	 * already is on that list, this method
	 * will do nothing.
	 * @param s
	 * 		The server to add.
	 */
	public static void addToFavorites(AbstractServer s){
		// contains compares with equals, which AbstractServer does not override, so only the very
		// same object counts as a duplicate; two servers with equal fields are both kept.
		if(!servers.contains(s)){
			servers.add(s);
		}
	}
	/**
	 * @return
	 * 	An array list of the all the favorite
	 * 	servers. The list is used directly 
	 * 	(no copies).
	 */
	public static ArrayList<AbstractServer> getServers(){
		return servers;
	}
}
