/*
 * Shows a modal dialog for choosing a chat server to join, in three tabs plus a Connect/Cancel
 * row. Servers come from a typed host and port, from saved favorites, or from a read-only
 * discovery list. Both the Connect button and a favorite's own connect action ask for a username
 * if none is set, fall back to "Default-User", call NetMain.createClient and hide the dialog. The
 * inner panels reach the dialog through selfRef, so that field must be set before any panel is
 * built.
 */
package gui;

import chat.AbstractServer;
import chat.Chat;
import chat.Favorites;
import chat.InfoFile;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.DefaultCaret;

import net.NetMain;

public class ConnectPane extends JDialog {
	
	/**
	 * Kept so the favorites tab can make it the owner of the server wizard.
	 */
	private Frame parent;

	private static final long serialVersionUID = -3077080158483961128L;
	
	/**
	 * Read once per class from a path relative to the working directory; if reading fails the
	 * trace is printed and the field stays null.
	 */
	private static Image ICON_CONNECT;
	
	static {
		try {
			ICON_CONNECT = ImageIO.read(new File("chat_data/icons/icon_connect.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private OptionsPanel op;
	private NewConnectionPanel newCon;
	private FavoritesConnectionPanel favCon;
	private DiscoveryPanel disc;

	/**
	 * Inner panels use this from their constructors: FavoritesConnectionPanel packs the dialog and
	 * OptionsPanel sets its default button. That is why it is assigned before any panel is
	 * created.
	 */
	private ConnectPane selfRef;

	ConnectPane(Frame parent) {
		// Application-modal, so the application's other windows take no input while this dialog is
		// shown.
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		this.parent = parent;
		selfRef = this;
		
		System.out.println("parent: " + parent);
		System.out.println("icon: " + parent.getIconImage());
		
		setIconImage(ICON_CONNECT);
		
		GridBagConstraints c = new GridBagConstraints();

		setLayout(new GridBagLayout());
		
		JTabbedPane tabbedPane = new JTabbedPane();

		newCon = new NewConnectionPanel();
		tabbedPane.add("Connect", newCon);
		
		favCon = new FavoritesConnectionPanel();
		tabbedPane.add("Favorites", favCon);
		
		disc = new DiscoveryPanel();
		tabbedPane.addTab("Discover", disc);
		
		c.gridx = 0;
		c.gridy = 0;
		add(tabbedPane, c);
		
		op = new OptionsPanel();
		c.gridy = 1;
		add(op, c);
		
		pack();
		setTitle("Connect");
		setResizable(false);
		// Called after pack so that centring uses the final size.
		setLocationRelativeTo(parent);
	}
	
	/**
	 * Manual-entry tab: the port stays fixed at "10000" until "Use Port" is ticked, and then it
	 * becomes editable.
	 */
	private class NewConnectionPanel extends JPanel implements ActionListener {
		
		private static final long serialVersionUID = 359466894238198627L;

		private JTextField ip;
		private JCheckBox usePort;
		private JTextField port;
		
		private NewConnectionPanel() {
			GridBagConstraints c = new GridBagConstraints();

			setLayout(new GridBagLayout());
			
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			
			JLabel text = new JLabel("IP ");
			add(text, c);
			
			c.gridx = 1;
			c.gridy = 0;
			c.gridwidth = 3;
			ip = new JTextField(10);
			add(ip, c);
			
			c.gridx = 0;
			c.gridy = 1;
			c.gridwidth = 1;
			
			JLabel text3 = new JLabel("Use Port ");
			add(text3, c);
			
			c.gridx = 1;
			c.gridy = 1;
			
			usePort = new JCheckBox();
			usePort.addActionListener(this);
			usePort.setSelected(false);
			add(usePort, c);
			
			c.gridx = 0;
			c.gridy = 2;
			c.gridwidth = 1;
			
			JLabel text2 = new JLabel("Port ");
			add(text2, c);
			
			c.gridx = 1;
			c.gridy = 2;
			c.gridwidth = 3;
			
			port = new JTextField(10);
			port.setEditable(false);
			port.setText(String.valueOf(NetMain.DEFAULT_PORT));
			add(port, c);
			
		}
		
		/**
		 * Holds the custom port text while the box is unticked; it is null until the first untick,
		 * so the first tick leaves the field empty.
		 */
		private String lastPortText = null;

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == usePort) {
				// Example: tick, type "12345", untick; lastPortText becomes "12345" and the field
				// shows "10000". Ticking again restores "12345".
				if (usePort.isSelected()) {
					// editable
					port.setText(null);
					port.setEditable(true);
					
					port.setText(lastPortText);
				} else {
					// ineditable
					lastPortText = port.getText();
					
					port.setText(String.valueOf(NetMain.DEFAULT_PORT));
					port.setEditable(false);
				}
			}
		}
		
		/**
		 * Returns -1 when the text is not an int, for example "" or "abc". Any int text passes
		 * through unchanged, so "70000" returns 70000.
		 */
		private int getPort() {
			try {
				return Integer.parseInt(port.getText());
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		
		private String getHostname() {
			return ip.getText();
		}
		
	}
	
	public int getPort() {
		return newCon.getPort();
	}
	
	public String getHostname() {
		return newCon.getHostname();
	}
	
	private class FavoritesConnectionPanel extends JPanel implements ActionListener {

		private static final long serialVersionUID = 359466894238198627L;
		
		private JScrollPane pane;
		private JPanel p;
		
		private JButton add;

		private ServerWizard wiz;
		
		/**
		 * The button sits in row 0 and the scrolling favorites list in row 1.
		 */
		private FavoritesConnectionPanel() {
			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			
			add = new JButton("Add Server");
			add.addActionListener(this);
			add(add, c);
			c.gridy = 1;
			p = new JPanel();
			
			try {
				// Reloads the info file before the list is built; a failed load is only printed
				// and the list is built anyway.
				InfoFile.getInfoFile().load(); // refresh
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			updateFavorites();
			
			pane = new JScrollPane(p);
			pane.setPreferredSize(new Dimension(275, 120));
			pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			add(pane, c);

			// JPanel has no pack method, so this resolves to the enclosing dialog's pack, the same
			// as the next line.
			pack();
			selfRef.pack();
		}

		/**
		 * Rebuilds the list with one ServerElement per favorite, in row i, and also adds each
		 * element to the list held by Chat's server element handler.
		 */
		private void updateFavorites() {
			if (p != null)
				p.removeAll();
			
			ArrayList<AbstractServer> servers = Favorites.getServers();
			
			p.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			
			for (int i = 0; i < servers.size(); i++) {
				c.gridy = i;
				
				ServerElement elem1 = new ServerElement(servers.get(i), selfRef);
				Chat.getServerElementHandler().getElements().add(elem1);
				p.add(elem1, c);
			}
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == add) {
				// A new wizard is created on each click, owned by the main frame rather than by
				// this dialog.
				wiz = new ServerWizard(parent);
				wiz.setVisible(true);
			}
		}
	}

	/**
	 * Read-only list of discovered servers. The caret policy makes appended text scroll into view.
	 */
	private class DiscoveryPanel extends JPanel implements ActionListener {
		
		private JTextArea area;
		
		private DiscoveryPanel() {
			area = new JTextArea(10, 22);
			area.setEditable(false);
			area.setLineWrap(true);
			area.setWrapStyleWord(true);
			
			DefaultCaret caret = (DefaultCaret)area.getCaret();
			caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
			
			JScrollPane scroll = new JScrollPane(area);
			add(scroll, BorderLayout.CENTER);
			
			add(scroll);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			
		}
		
		private void updateServers(AbstractServer[] servers) {
			area.setText("");
			for (int i = 0; i < servers.length; i++) {
				if (servers[i] == null)
					continue;
				
				area.append(servers[i].getFriendlyName() + ":\n");
				area.append("  IP: " + servers[i].getHostname() + "\n");
				area.append("  Port: " + servers[i].getPort() + "\n\n");
			}
		}
	}
	
	private class OptionsPanel extends JPanel implements ActionListener {
		
		private static final long serialVersionUID = 359466894238198627L;

		private JButton connectButton;
		private JButton cancelButton;

		private OptionsPanel() {
			GridBagConstraints c = new GridBagConstraints();
			
			setLayout(new GridBagLayout());
			
			c.gridx = 0;
			c.gridy = 0;
			
			connectButton = new JButton("Connect");
			connectButton.addActionListener(this);
			add(connectButton, c);
			
			c.gridx = 1;
			c.gridy = 0;
			
			cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(this);
			add(cancelButton, c);
			
			// Pressing Enter in the dialog triggers Connect.
			selfRef.getRootPane().setDefaultButton(connectButton);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == connectButton) {
				// Set only when the user was just prompted, so the info file is saved only for a
				// newly typed name.
				boolean prompted = false;
				
				// if username isn't set
				if (Chat.username == null) {
					Chat.username = JOptionPane.showInputDialog(selfRef, "Input Username",
																"Username",
																JOptionPane.QUESTION_MESSAGE);
					prompted = true;
				}
				
				// Null here means the prompt was cancelled. The fallback name is used without
				// being saved.
				if (Chat.username == null) {
					Chat.username = "Default-User";
				} else if (prompted) {
					// save to file
					try {
						InfoFile.getInfoFile().save();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				
				// Always reads the manual tab, whichever tab is showing; a non-numeric port
				// reaches createClient as -1.
				NetMain.createClient(selfRef.newCon.getHostname(),
									 selfRef.newCon.getPort());
				selfRef.setVisible(false);
			} else if (e.getSource() == cancelButton)
				selfRef.setVisible(false);
		}
		
	}

	/**
	 * Hides and shows again around pack so the modal dialog reappears at the size that fits the
	 * changed favorites list.
	 */
	void repoll() {
		setVisible(false);
		pack();
		setVisible(true);
	}

	/**
	 * Used by a favorite's connect action. It runs the same username prompt and fallback as the
	 * Connect button but never saves the info file.
	 */
	public void connect(AbstractServer server) {
		// if username isn't set
		if (Chat.username == null) {
			Chat.username = JOptionPane.showInputDialog(selfRef, "Input Username",
														"Username",
														JOptionPane.QUESTION_MESSAGE);
		}
		
		if (Chat.username == null) {
			Chat.username = "Default-User";
		}
		
		NetMain.createClient(server.getHostname(),
							 server.getPort());
		setVisible(false);
	}

	/**
	 * Rebuilds the favorites tab, saves the info file, printing any failure, and repacks to fit
	 * the new list.
	 */
	public void updateFavorites() {
		favCon.updateFavorites();
		try {
			InfoFile.getInfoFile().save();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		pack();
	}

	public void updateServers(AbstractServer[] servers) {
		disc.updateServers(servers);
	}
}
