/*
 * Shows a modal dialog for editing the username and the notification flag, both held as static
 * fields on Chat, and saves them through InfoFile when "Update" is pressed. The constructor leaves
 * the fields blank, so update() must be called before showing to load the current values.
 */
package gui;

import chat.Chat;
import chat.InfoFile;

import java.awt.Dialog;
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

class OptionsPane extends JDialog implements ActionListener {

	private static Image ICON_SETTINGS;
	
	private static final long serialVersionUID = -7788696465548988505L;

	static {
		try {
			ICON_SETTINGS = ImageIO.read(new File("chat_data/icons/icon_settings.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private JTextField username;
	private JCheckBox displayNotifications;
	private JButton update;

	OptionsPane(Frame parent) {
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		
		setIconImage(ICON_SETTINGS);
		
		setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridwidth = 2;
		add(new JLabel("Options"), c);
		c.gridwidth = 1;
		c.gridy = 1;
		add(new JLabel("Username: "), c);
		c.gridx = 1;
		username = new JTextField(10);
		add(username, c);
		
		c.gridy = 2;
		c.gridx = 0;
		add(new JLabel("Notifications: "), c);
		c.gridx = 1;
		displayNotifications = new JCheckBox();
		add(displayNotifications, c);
		
		c.gridy = 3;
		c.gridx = 0;
		c.gridwidth = 2;
		update = new JButton("Update");
		update.addActionListener(this);
		add(update, c);
		
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Options");
		pack();
		setLocationRelativeTo(parent);
	}
	
	/**
	 * A null username is shown as "Default-User", so the placeholder name appears whenever no name
	 * is stored.
	 */
	public void update() {
		if (Chat.username != null) {
			username.setText(Chat.username);
		} else {
			username.setText("Default-User");
		}
		
		displayNotifications.setSelected(Chat.displayNotifications);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == update) {
			// Both an empty field and the text "Default-User" are stored as null, so the
			// placeholder round-trips as "unset" and the connect flow will prompt for a name
			// again.
			if (!username.getText().equals("")) {
				if (username.getText().equals("Default-User"))
					Chat.username = null;
				else
					Chat.username = username.getText();
			} else {
				Chat.username = null;
			}
			
			Chat.displayNotifications = displayNotifications.isSelected();
			try {
				InfoFile.getInfoFile().save();
			} catch (IOException e1) {
				// A save failure is only reported on standard error; the new values remain in Chat
				// for this session.
				System.err.println("Failed to save.");
			}
		}
	}

}
