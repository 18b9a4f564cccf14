/*
 * Main Swing frame: a read-only output area above an input line, with a menu bar. Every printed
 * line is also kept in a static log shared by all instances, so a ChatWindow built to replace an
 * old one replays the earlier lines. Typed text is passed to NetMain.send, and invokeConnected
 * switches the icon, focus and menu items between the connected and disconnected states. The menu
 * opens dialog panes created once per window, and saves or loads the transcript as lastChat.txt.
 */
package gui;

import chat.AbstractServer;
import chat.Chat;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Scanner;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultCaret;

import net.NetMain;

/**
 * Everything you need to see text... period...
 */

public class ChatWindow extends JFrame{
	
	private static final long serialVersionUID = 9082842782514999562L;

	/**
	 * Read once when the class loads; if a read fails the stack trace is printed and the remaining
	 * icon fields stay null.
	 */
	static Image ICON_OFFLINE;
	static Image ICON_ONLINE;
	
	static{
		try{
			ICON_OFFLINE = ImageIO.read(new File(Chat.SUBFLODER + Chat.ICON_SUBFOLDER 
					+ "icon_offline.png"));
			ICON_ONLINE = ImageIO.read(new File(Chat.SUBFLODER + Chat.ICON_SUBFOLDER 
					+ "icon_online.png"));
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	private MenuPanel menu;
	private OutputPanel output;
	private InputPanel input;
	/**
	 * Set by the field initializer, which runs before the constructor body, so MenuPanel and
	 * InputPanel can already use it while they are being built.
	 */
	private ChatWindow selfRef = this;
	
	/**
	 * A list of the lines printed
	 * to the JTextArea.
	 */
	private static ArrayList<String> log = new ArrayList<>();
	
	/**
	 * The session state that invokeConnected and
	 * updateServer last set, shown again by a
	 * window built to replace an old one.
	 */
	private static boolean lastConnected = false;
	private static String lastHostname = null;
	private static int lastPort = -1;
	
	/**
	 * Creates an visible window
	 * with the chat client.
	 */
	public ChatWindow(){
		// Each window starts with the offline icon; invokeConnected below sets the last state.
		setIconImage(ICON_OFFLINE);
		GridBagConstraints c;
		setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		menu = new MenuPanel();
		setJMenuBar(menu.menuBar);
		c.gridx = 0;
		c.gridy = 0;
		// output has to be assigned before InputPanel is built, because the InputPanel constructor
		// calls reInitalize, which appends to output.output.
		this.output = new OutputPanel();
		add(output, c);
		c.gridy = 1;
		this.input = new InputPanel();
		add(input, c);
		invokeConnected(lastConnected);
		updateServer(lastHostname, lastPort);
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setTitle("Chat");
		setResizable(false);
		setLocationRelativeTo(null);
		pack();
		setVisible(true);
	}
	
	private class OutputPanel extends JPanel{
		
		private static final long serialVersionUID = 6150309037533903803L;
		
		private JTextArea output;
		
		private OutputPanel(){
			super();			
			// 20 rows by 45 columns; the text wraps at word boundaries, so long lines need no
			// horizontal scrolling.
			this.output = new JTextArea(20, 45);
			this.output.setEditable(false);
			this.output.setLineWrap(true);
			this.output.setWrapStyleWord(true);
			DefaultCaret caret = (DefaultCaret)this.output.getCaret();
			// ALWAYS_UPDATE moves the caret on every append, even from threads other than the
			// event thread, so the view keeps scrolling to the newest line.
			caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
			JScrollPane scroll = new JScrollPane(output);
			this.add(scroll, BorderLayout.CENTER);
		}
	}
	
	private class InputPanel extends JPanel implements ActionListener{
		
		private static final long serialVersionUID = -5725736555291595807L;
		
		private JTextField inp;
		private JButton send;
		
		private InputPanel(){
			super();
			this.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			this.inp = new JTextField(40);
			this.add(inp, c);
			c.gridx = 1;
			this.send = new JButton("Send");
			this.add(send, c);
			this.send.addActionListener(this);
			// Send becomes the frame's default button, so pressing Enter in the text field sends
			// the message.
			selfRef.getRootPane().setDefaultButton(send);
			// JPanel has no pack, so this packs the enclosing frame; the frame is packed again
			// once all parts are added.
			pack();
			// Replays the static log into the new output area.
			reInitalize();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if(e.getSource() == send){
				// The text is sent as typed, even when empty, and the field is cleared afterwards.
				NetMain.send(inp.getText());
				inp.setText("");
			}
		}
	}
	
	private void reInitalize(){
		// Lines are appended in the order they were printed, each followed by a newline, like
		// println.
		for(int i = 0; i < log.size(); i++){
			output.output.append(log.get(i) + "\n");
		}
	}
	
	/**
	 * Prints a line with an implicit newline
	 * (newline is implied). Auto scroll
	 * is used.
	 * @param line
	 * 	A single (only one) line to 
	 * 	print to the main window.
	 * 	Should not contain newlines.
	 */
	public void println(String line){
		// The log grows for the whole process; cls is the only method that empties it.
		log.add(line);
		output.output.append(line +"\n");
	}
	
	/**
	 * Clears the text area.
	 */
	public void cls(){
		log.clear();
		// Passing null to setText leaves the area empty.
		output.output.setText(null);
	}
	
	private class MenuPanel extends JPanel implements ActionListener{
		
		private static final long serialVersionUID = 8974713195114987349L;
		
		private JMenuBar menuBar;
		private JMenu menu;
		private JMenuItem openItem;
		private JMenuItem saveItem;
		private JMenuItem exitItem;
		private JMenu friendsMenu;
		private JMenuItem friendsItem;
		
		private JMenu connectionMenu;
		private JMenuItem connectItem;
		private JMenuItem hostItem;
		private JMenuItem disconnectItem;
		private JMenuItem serverItem;
		
		private JMenu helpMenu;
		private JMenuItem infoItem; 
		private JMenuItem optionsItem;
		
		private ConnectPane con;
		private HostPane host;
		private ServerPane server;
		private OptionsPane options;
		
		private MenuPanel(){
			super(true);
			menuBar = new JMenuBar();
			// The panes are built once with the frame as owner and reused; the menu handlers only
			// show them, and invokeConnected hides the server pane.
			this.con = new ConnectPane(selfRef);
			this.host = new HostPane(selfRef);
			this.server = new ServerPane(selfRef);
			this.options = new OptionsPane(selfRef);
			menu = new JMenu("File");
			menu.getAccessibleContext().setAccessibleDescription("File");
			openItem = new JMenuItem("Open");
			openItem.addActionListener(this);
			menu.add(openItem);
			saveItem = new JMenuItem("Save");
			saveItem.addActionListener(this);
			menu.add(saveItem);
			exitItem = new JMenuItem("Exit");
			exitItem.addActionListener(this);
			menu.add(exitItem);
			connectionMenu = new JMenu("Connection");
			connectionMenu.getAccessibleContext().setAccessibleDescription("Connection");
			connectItem = new JMenuItem("Connect");
			connectItem.addActionListener(this);
			connectionMenu.add(connectItem);
			hostItem = new JMenuItem("Host");
			hostItem.addActionListener(this);
			connectionMenu.add(hostItem);
			this.disconnectItem = new JMenuItem("Disconnect");
			this.disconnectItem.addActionListener(this);
			// Disconnect and Server start disabled; invokeConnected switches these two and Connect
			// and Host in opposite directions.
			this.disconnectItem.setEnabled(false);
			connectionMenu.add(disconnectItem);
			this.serverItem = new JMenuItem("Server");
			this.serverItem.addActionListener(this);
			this.serverItem.setEnabled(false);
			connectionMenu.add(serverItem);
			friendsMenu = new JMenu("Friends");
			friendsMenu.getAccessibleContext().setAccessibleDescription("Friends");
			friendsItem = new JMenuItem("Friends");
			friendsItem.addActionListener(this);
			friendsMenu.add(friendsItem);
			this.helpMenu = new JMenu("Help");
			this.helpMenu.getAccessibleContext().setAccessibleDescription("Help");
			this.infoItem = new JMenuItem("Info");
			infoItem.addActionListener(this);
			this.optionsItem = new JMenuItem("Options");
			optionsItem.addActionListener(this);
			helpMenu.add(infoItem);
			helpMenu.add(optionsItem);
			menuBar.add(menu);
			menuBar.add(connectionMenu);
			menuBar.add(friendsMenu);
			menuBar.add(helpMenu);
			add(menuBar);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			/*
			 * What a mess!
			 */
			if(e.getSource() == saveItem){
				/*
				 * save the file as lastChat.txt
				 */
				File f = new File("lastChat.txt");
				try {
					// Writes to lastChat.txt in the working directory, replacing any earlier save.
					f.createNewFile();
					PrintWriter out = new PrintWriter(f);
					// Reads the text area of the window Chat currently holds, which after a
					// rebuild is a different window than this menu's own.
					Scanner s = new Scanner(Chat.getChatWindow().output.output.getText());
					while(s.hasNextLine()){
						out.println(s.nextLine());
					}
					out.close();
					s.close();
					JOptionPane.showMessageDialog(Chat.getChatWindow(),
							"Saved chat to " + f.getName(), "Success", JOptionPane.INFORMATION_MESSAGE);
					return;
				} catch (IOException e1) {
					JOptionPane.showMessageDialog(Chat.getChatWindow(),
							"Failed to save chat.", "Failure", JOptionPane.ERROR_MESSAGE);
				}
				
			}else if(e.getSource() == openItem){
				File f = new File("lastChat.txt");
				try {
					// A missing file throws FileNotFoundException, an IOException, so the failure
					// dialog is shown.
					Scanner s = new Scanner(f);
					String text = "";
					while(s.hasNextLine()){
						text += (s.nextLine() + "\n");
					}
					// The loaded text replaces the area but is not added to the log, so a rebuilt
					// window will not show it.
					Chat.getChatWindow().output.output.setText(text);
					s.close();
					JOptionPane.showMessageDialog(Chat.getChatWindow(),
							"Successfully loaded.", "Success", JOptionPane.INFORMATION_MESSAGE);
					return;
				} catch (IOException e1) {
					JOptionPane.showMessageDialog(Chat.getChatWindow(),
							"Failed to open chat.", "Failure", JOptionPane.ERROR_MESSAGE);
				}
			}else if(e.getSource() == exitItem){
				System.exit(0);
			}else if(e.getSource() == connectItem){
				this.con.setVisible(true);
			}else if(e.getSource() == hostItem){
				this.host.setVisible(true);
			}else if(e.getSource() == optionsItem){
				// The options pane is refreshed before each showing, so it displays the current
				// values.
				this.options.update();
				this.options.setVisible(true);
			}else if(e.getSource() == disconnectItem){
				NetMain.disconnect();
			}else if(e.getSource() == infoItem){
				JOptionPane.showMessageDialog(Chat.getChatWindow(),
						"Version: " + Chat.VERSION + "\nClient Version: " + Chat.CLIENT_VERSION +
						"\nServer Version: " + Chat.SERVER_VERSION, "Info", JOptionPane.INFORMATION_MESSAGE);
			}else if(e.getSource() == serverItem){
				this.server.setVisible(true);
			}else if(e.getSource() == friendsItem){
				/*
				 * That means you have no friends...
				 */
				JOptionPane.showMessageDialog(selfRef, "You have no friends nor will you\never have any!", "XD", 
						JOptionPane.WARNING_MESSAGE);
			}
		}
	}
	
	/**
	 * Updates the server pane with the
	 * provided hostname and port.
	 * @param hostname
	 * 	The hostname of the server.
	 * @param port
	 * 	The port of the server.
	 */
	public void updateServer(String hostname, int port){
		// Forwards to the ServerPane owned by this window's menu.
		lastHostname = hostname;
		lastPort = port;
		this.menu.server.update(hostname, port);
	}
	
	/**
	 * Updates the list of favorites in
	 * the ConnectPane object.
	 */
	public void updateFavorites(){
		this.menu.con.updateFavorites();
	}
	
	/**
	 * Reinitalizes this window.
	 */
	public void reinitalize(){
		Chat.reInitalize();
	}
	
	/**
	 * Updates the provided servers by
	 * adding them to the server list.
	 * @param servers
	 * 	The servers to add.
	 */
	public void update(AbstractServer[] servers){
		// Forwards the discovered servers to the ConnectPane.
		this.menu.con.updateServers(servers);
	}
	
	/**
	 * Called when then the user has either successfully
	 * connected or disconnected.
	 * @param con
	 * 	true if the user connected to a server,
	 * 	false otherwise.
	 */
	public void invokeConnected(boolean con){
		lastConnected = con;
		if(con){
			this.setIconImage(ICON_ONLINE);
		}else{
			this.setIconImage(ICON_OFFLINE);
		}
		if(!con){
			// The server pane is hidden on disconnect; connecting does not open it.
			this.menu.server.setVisible(false);
		}
		// While disconnected the output and input cannot take focus, so nothing can be typed.
		this.output.output.setFocusable(con);
		this.input.inp.setFocusable(con);
		if(!con){
			this.input.inp.setText("");
		}
		// Example: invokeConnected(true) enables Disconnect and Server and disables Connect and
		// Host; false does the reverse.
		this.menu.disconnectItem.setEnabled(con);
		this.menu.serverItem.setEnabled(con);
		this.menu.connectItem.setEnabled(!con);
		this.menu.hostItem.setEnabled(!con);
	}
}
