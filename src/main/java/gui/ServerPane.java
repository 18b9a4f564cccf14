/*
 * Modal dialog that shows the current server's address, port and online-user count, with buttons
 * to save that server as a favorite or to disconnect. Other code passes the address in through
 * update. Each time the dialog is shown, setVisible first refreshes the user count through
 * NetMain.online. The favorite button reads the address and port back out of the displayed text
 * fields. Disconnect ends the session through NetMain, marks the chat window disconnected and
 * hides the dialog.
 */
package gui;

import chat.AbstractServer;
import chat.Chat;
import chat.Favorites;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.NetMain;

public class ServerPane extends JDialog implements ActionListener {

	private static final long serialVersionUID = 277814607107806037L;

	private static Image ICON_SERVER;
	
	static {
		try {
			// The icon is loaded once, for every instance, from a path relative to the working
			// directory; if reading fails, the trace is printed and ICON_SERVER stays null.
			ICON_SERVER = ImageIO.read(new File("chat_data/icons/icon_server.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private InformationPanel panel;
	private JButton favorite, disconnect;
	
	ServerPane(Frame parent) {
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		super(parent, ModalityType.APPLICATION_MODAL);
		setIconImage(ICON_SERVER);
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = 2;
		add(new JLabel("Current Server:"), c);
		panel = new InformationPanel();
		c.gridy = 1;
		add(panel, c);
		favorite = new JButton("Favorite");
		favorite.addActionListener(this);
		c.gridwidth = 1;
		c.gridy = 2;
		add(favorite, c);
		disconnect = new JButton("Disconnect");
		disconnect.addActionListener(this);
		c.gridwidth = 1;
		c.gridx = 1;
		add(disconnect, c);
		setResizable(false);
		setTitle("Server");
		pack();
		setLocationRelativeTo(parent);
	}
	
	@Override
	public void setVisible(boolean visible) {
		if(visible) {
			// The count is refreshed before super.setVisible because showing a modal dialog blocks
			// the caller until the dialog closes.
			updateUsers();
		}
		super.setVisible(visible);
	}
	
	private class InformationPanel extends JPanel {
		private static final long serialVersionUID = -9016618295986550448L;
		
		private JTextField ip, port, users;
		
		private InformationPanel() {
			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			JLabel ipL = new JLabel("IP: ");
			add(ipL, c);
			c.gridwidth = 2;
			c.gridx = 1;
			ip = new JTextField();
			ip.setEditable(false);
			ip.setText("Not Connected");
			add(ip, c);
			c.gridwidth = 1;
			c.gridx = 0;
			c.gridy = 1;
			JLabel portL = new JLabel("Port: ");
			add(portL, c);
			c.gridwidth = 2;
			c.gridx = 1;
			c.gridy = 1;
			port = new JTextField();
			port.setEditable(false);
			port.setText("Not Connected");
			add(port, c);
			c.gridwidth = 1;
			c.gridx = 0;
			c.gridy = 2;
			JLabel onlineL = new JLabel("Online: ");
			add(onlineL, c);
			c.gridwidth = 2;
			c.gridx = 1;
			c.gridy = 2;
			users = new JTextField();
			users.setEditable(false);
			users.setText("Not Connected");
			add(users, c);
		}
		
	}
	
	private void updateUsers() {
		// NetMain.online returns -1 when no session exists, and the field then shows "-1"; for a
		// client session the call waits for the server's reply.
		panel.users.setText("" + NetMain.online());
	}	

	public void update(String hostname, int port) {
		// A null hostname or a port of -1 means there is no connection, and all three fields are
		// reset.
		if(hostname != null && port != -1) {
			panel.ip.setText(hostname);
			panel.port.setText("" + port);
			updateUsers();
		} else {
			panel.ip.setText("Not Connected");
			panel.port.setText("Not Connected");
			panel.users.setText("Not Connected");
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(favorite)) {
			String name = JOptionPane.showInputDialog("Give a Friendly Name:", "Name");
			// Names over 10 characters prompt again; cancelling returns null, which ends the loop.
			while(name != null && name.length() > ServerElement.MAX_LENGTH) {
				name = JOptionPane.showInputDialog("Invalid Name.\nGive a Friendly Name:", "Name");
			}
			// the input dialog was cancelled
			if(name == null) {
				return;
			}
			// The port is parsed back from the field text; until update has written its digits the
			// field holds "Not Connected", and the same error as in the Add Server wizard is shown.
			try {
				Favorites.addToFavorites(new AbstractServer(name, panel.ip.getText(), Integer.parseInt(panel.port.getText())));
			} catch(NumberFormatException e1) {
				JOptionPane.showMessageDialog(this, "The server information is invalid!", "Invalid Input", JOptionPane.ERROR_MESSAGE);
				return;
			}
			Chat.getChatWindow().updateFavorites();
			return;
		}
		if(e.getSource().equals(disconnect)) {
			NetMain.disconnect();
			Chat.getChatWindow().invokeConnected(false);
			this.setVisible(false);
		}
	}
	
}
