/*
 * Modal dialog for adding a favorite server by hand from a typed name, IP and port. Pressing Add
 * Server checks the name, stores a new entry in Favorites, closes the dialog and has the chat
 * window refresh its favorites list. On bad input it shows an error and stays open.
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
import javax.swing.JTextField;

class ServerWizard extends JDialog implements ActionListener {

	private static final long serialVersionUID = -7788696465548988505L;
	
	private static Image ICON_ADD;
	
	static {
		try {
			ICON_ADD = ImageIO.read(new File("chat_data/icons/icon_add.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private JTextField name, ip, port;
	private JButton add;
	
	ServerWizard(Frame parent) {
		super(parent, ModalityType.APPLICATION_MODAL);
		setIconImage(ICON_ADD);
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = 2;
		add(new JLabel("Add Server"), c);
		c.gridwidth = 1;
		c.gridy = 1;
		add(new JLabel("Name: "), c);
		c.gridx = 1;
		name = new JTextField(10);
		add(name, c);
		c.gridy = 2;
		c.gridx = 0;
		add(new JLabel("IP: "), c);
		c.gridx = 1;
		ip = new JTextField(10);
		add(ip, c);
		c.gridy = 3;
		c.gridx = 0;
		add(new JLabel("Port: "), c);
		port = new JTextField(10);
		c.gridx = 1;
		add(port, c);
		c.gridy = 4;
		c.gridx = 0;
		c.gridwidth = 2;
		add = new JButton("Add Server");
		add.addActionListener(this);
		add(add, c);
		setResizable(false);
		// Closing the window disposes the dialog instead of only hiding it.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Add Server");
		pack();
		setLocationRelativeTo(parent);
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == add) {
			// A name may be at most 10 characters, the same limit the favorite prompt in
			// ServerPane applies.
			if(name.getText().length() > ServerElement.MAX_LENGTH) {
				JOptionPane.showMessageDialog(this, "The name of the server is too long!", "Invalid Name", JOptionPane.ERROR_MESSAGE);
				return;
			}
			try {
				// A non-numeric port such as "abc" makes parseInt throw, and any exception here
				// lands in the catch below; dispose runs only after the entry is added, so failed
				// input keeps the dialog open.
				Favorites.addToFavorites(new AbstractServer(name.getText(), ip.getText(), Integer.parseInt(port.getText())));
				this.dispose();
				Chat.getChatWindow().updateFavorites();
			} catch(Exception e1) {
				JOptionPane.showMessageDialog(this, "The server information is invalid!", "Invalid Input", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	

}
