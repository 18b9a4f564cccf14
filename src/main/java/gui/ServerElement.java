/*
 * Shows one favorite server as a row with its name and Connect and Delete buttons, painted green
 * or red by its online flag. Connect goes through the owning ConnectPane's connect method and asks
 * for confirmation first if the server is marked offline. Delete asks for confirmation, removes
 * the server from the Favorites list, asks the chat window to refresh its favorites and repacks
 * the dialog.
 */
package gui;

import chat.AbstractServer;
import chat.Chat;
import chat.Favorites;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class ServerElement extends JPanel implements ActionListener {

	private static final long serialVersionUID = -1452771532914148769L;

	public static final int MAX_LENGTH = 10;
	
	private AbstractServer server;
	private JLabel serverName;
	
	private JButton connectButton;
	private JButton deleteButton;
	
	private boolean online = false;
	private ConnectPane p;

	ServerElement(AbstractServer server, ConnectPane p) {
		super();
		this.p = p;
		this.server = server;
		
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridx = 0;
		serverName = new JLabel(server.getFriendlyName());
		add(serverName, c);
		
		c.gridx = 1;
		connectButton = new JButton("Connect");
		connectButton.addActionListener(this);
		add(connectButton, c);
		
		c.gridx = 2;
		deleteButton = new JButton("Delete");
		deleteButton.addActionListener(this);
		add(deleteButton, c);
		
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (online) {
			g.setColor(Color.GREEN);
			// Fills a fixed 500 by 500 area from the corner, which covers the whole row; the child
			// buttons are painted afterwards and stay visible on top.
			g.fillRect(0, 0, 500, 500);
		} else {
			g.setColor(Color.RED);
			g.fillRect(0, 0, 500, 500);
		}
	}

	void setOnline(boolean online) {
		repaint();
		this.online = online;
	}
	
	AbstractServer getServer() {
		return server;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == connectButton) {
			if (!online) {
				int op = JOptionPane.showConfirmDialog(this, "Server appears to be offline.\nAre you sure you would like to continue?",
						"Continue?", JOptionPane.OK_CANCEL_OPTION);
				if (op == JOptionPane.OK_OPTION) {
					p.connect(server);
				}
			} else {
				p.connect(server);
			}
			
		} else if (e.getSource() == deleteButton) {
			int op = JOptionPane.showConfirmDialog(this, "Are you sure you would like to delete this server?",
					"Delete?", JOptionPane.OK_CANCEL_OPTION);
			if (op == JOptionPane.OK_OPTION) {
				// Removes the entry from the shared list before the refresh, so the rebuilt list
				// no longer contains it.
				Favorites.getServers().remove(server);
				Chat.getChatWindow().updateFavorites();
				// Repacks and reshows the dialog so its size fits the shortened list.
				p.repoll();
			}
		}
	}

}
