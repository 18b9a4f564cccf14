/*
 * Starts the application: it starts network discovery, records whether the system tray is
 * available, builds the server list handler and the main window, and shows that window in the
 * not-connected state. Static fields hold state shared with other classes, such as the username
 * and the notification flag that InfoFile loads and saves. Tray notifications reuse one slot: each
 * new one removes the previous icon before adding its own. Restoring the window from minimized
 * replaces it with a freshly built ChatWindow.
 */
package chat;

import gui.ChatWindow;
import gui.ServerElementHandler;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.MalformedURLException;

import net.NetworkDiscovery;

/**
 * The main class of this application. Responsible
 * for bootstrapping the application.
 */
public final class Chat implements WindowListener{

	/**
	 * The release version of this Chat
	 * application.
	 */
	public static final String VERSION = "3.1.6";
	/**
	 * The version of this client software.
	 */
	public static final int CLIENT_VERSION = 0;
	/**
	 * The version of server software this
	 * client software can talk to without
	 * issues.
	 */
	public static final int SERVER_VERSION = 0;
	
	/**
	 * Relative folder prefixes joined with forward slashes, which every platform accepts; other
	 * classes append file names to them, for example the info file and the icon images.
	 */
	public static final String SUBFLODER = "chat_data/";
	public static final String ICON_SUBFOLDER = "icons/";
	
	/**
	 * The Main GUI for the application.
	 */
	private static ChatWindow win;
	/**
	 * The handler for the server list.
	 */
	private static ServerElementHandler elem; 
	/**
	 * If the platform supports SystemTray
	 */
	private static boolean supported;
	
	/**
	 * The Chat singleton object.
	 */
	private static Chat me;
	
	/**
	 * Used to store the name this application
	 * is currently using. May be null.
	 */
	public static String username = null;
	/**
	 * If the application should display
	 * notifications. Defaults to true.
	 */
	public static boolean displayNotifications = true;
	
	/**
	 * The tray icon added by the last displayTray call; it is kept so the next call can remove it,
	 * leaving at most one icon from this class in the tray.
	 */
	private static TrayIcon last;
	
	
	/**
	 * The entry point for this application.
	 * Bootstraps the main window.
	 * @param args
	 * 		Unused.
	 */
	public static void main(String[] args) {
		NetworkDiscovery.start();
		if(SystemTray.isSupported()){
			supported = true;
		}else{
			supported = false;
			System.err.println("System tray is not supported!");
		}
		// The singleton must exist before the window so it can be registered as the window's
		// listener just below.
		me = new Chat();
		elem = new ServerElementHandler();
		win = new ChatWindow();
		win.addWindowListener(me);
		// Sets the offline icon and enables only Connect and Host, matching the "Not Connected."
		// line printed next.
		getChatWindow().invokeConnected(false);		
		win.println("Not Connected.");
	}
	
	public static boolean traySupported(){
		return supported;
	}
	
	/**
	 * Creates a tray notification with the provided message.
	 * For best results, message should be kept short.
	 * @param title
	 * 	Title of the message.
	 * @param message
	 *  The body of the message. The message
	 *  will be cut off should it be too large
	 *  for the given OS.
	 * @throws AWTException
	 *  If the tray icon cannot be added.
	 */
	public static void displayTray(String title, String message) throws AWTException, MalformedURLException {
		// With notifications off the method returns before the support check, so no error is
		// printed either.
		if(!displayNotifications){
			return;
		}
		if(!supported){
			System.err.println("Attempted to display SystemTray while it is not supported.");
			return;
		}
        SystemTray tray = SystemTray.getSystemTray();
        if(last != null){
        	tray.remove(last);
        	last = null;
        }
       	// The image is read from icon.png relative to the working directory.
       	Image image = Toolkit.getDefaultToolkit().createImage("icon.png");  
        last = new TrayIcon(image, title);
        // Let the system resize the image if needed
        last.setImageAutoSize(true);
        // Set tooltip text for the tray icon
        last.setToolTip(message);
        // If the tray cannot take the icon, AWTException reaches the caller and last still refers
        // to the icon that was not added.
        tray.add(last);
        last.displayMessage(title, message, TrayIcon.MessageType.INFO);
	}

	/**
	 * Reinitalizes the main window.
	 */
	public static void reInitalize(){
		// The new window is not registered with the Chat listener here, unlike the rebuild in
		// windowDeiconified.
		win.dispose();
		win = new ChatWindow();
	}
	
	@Override
	public void windowOpened(WindowEvent e) {
		
	}
	
	@Override
	public void windowClosing(WindowEvent e) {
		
	}
	
	@Override
	public void windowClosed(WindowEvent e) {
		
	}
	
	@Override
	public void windowIconified(WindowEvent e) {
		
	}
	
	@Override
	public void windowDeiconified(WindowEvent e) {
		// Restoring from minimized discards the window and builds a new one; ChatWindow keeps its
		// printed lines in a static log, so the new window shows them again. The listener is added
		// again so later restores repeat this.
		win.dispose();
		win = new ChatWindow();
		win.addWindowListener(me);
	}
	
	@Override
	public void windowActivated(WindowEvent e) {
		
	}
	
	@Override
	public void windowDeactivated(WindowEvent e) {
		
	}
	/**
	 * @return
	 * 	The main ChatWindow object
	 * 	of this application.
	 */
	public static ChatWindow getChatWindow(){
		return win;
	}
	/**
	 * @return
	 * 	The ServerElementHandler for this
	 * 	application.
	 */
	public static ServerElementHandler getServerElementHandler(){
		return elem;
	}
	
	/**
	 * Constructor
	 */
	private Chat(){
		
	}
}
