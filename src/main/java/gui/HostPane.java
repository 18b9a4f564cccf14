/*
 * Shows a modal dialog for starting a chat server, in a "Host" tab and an "Information" tab above
 * a Host/Cancel row. The Host tab holds a port field fixed at "10000" unless "Use Port" is ticked.
 * The Host button passes that port to NetMain.createServer and hides the dialog. The Information
 * tab shows this machine's LAN address and its public address, which it fetches over HTTP while it
 * is being built.
 */
package gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import net.NetMain;

public class HostPane extends JDialog {

	private static final long serialVersionUID = -3077080158483961128L;
	
	/**
	 * Loaded once per class from a relative path; on a read error the trace is printed and the
	 * icon stays null.
	 */
	private static Image ICON_HOST;
	
	static {
		try {
			ICON_HOST = ImageIO.read(new File("chat_data/icons/icon_host.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private OptionsPanel op;
	private HostPanel host;
	private HostInformationPanel hostInf;

	/**
	 * Set before the panels are created because OptionsPanel's constructor uses it to set the
	 * dialog's default button.
	 */
	private HostPane selfRef;

	HostPane(Frame parent) {
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		selfRef = this;
		
		setIconImage(ICON_HOST);
		
		GridBagConstraints c = new GridBagConstraints();

		setLayout(new GridBagLayout());
		
		JTabbedPane tabbedPane = new JTabbedPane();

		host = new HostPanel();
		tabbedPane.add("Host", host);
		
		hostInf = new HostInformationPanel();
		tabbedPane.add("Information", hostInf);
		
		c.gridx = 0;
		c.gridy = 0;
		add(tabbedPane, c);
		
		op = new OptionsPanel();
		c.gridy = 1;
		add(op, c);
		
		pack();
		setTitle("Host");
		setResizable(false);
		setLocationRelativeTo(parent);
	}
	
	private class HostInformationPanel extends JPanel {
		
		private static final long serialVersionUID = 359466894238198627L;
		
		private String locIP;
		private String pubIP;
		
		/**
		 * Both lookups run on the constructing thread, so building the dialog waits for the web
		 * request; either failure shows "Unknown Host".
		 */
		private HostInformationPanel() {
			GridBagConstraints c = new GridBagConstraints();
			
			setLayout(new GridBagLayout());
			
			try {
				locIP = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				locIP = "Unknown Host";
			}
			
			try {
				URL whatismyip = new URL("http://checkip.amazonaws.com");
				// Only the first line of the response is kept as the public address.
				try(BufferedReader in = new BufferedReader(new InputStreamReader(whatismyip.openStream()))) {
					pubIP = in.readLine();
				}
			} catch (IOException e) {
				pubIP = "Unknown Host";
			}
			
			JLabel text = new JLabel("LAN IP: ");
			add(text, c);
			
			c.gridx = 1;
			JTextField lan = new JTextField(10);
			add(lan, c);
			lan.setText(locIP);
			// Set read-only after the text is filled in so the user can copy the address but not
			// edit it.
			lan.setEditable(false);
			
			c.gridx = 0;
			c.gridy = 1;
			JLabel text2 = new JLabel("Public IP: ");
			add(text2, c);
			
			c.gridx = 1;
			JTextField pub = new JTextField(10);
			add(pub, c);
			pub.setText(pubIP);
			pub.setEditable(false);
			
		}
	}
	
	private class HostPanel extends JPanel implements ActionListener {
		
		private static final long serialVersionUID = 359466894238198627L;

		private JCheckBox lan;
		private JTextField ip;
		private JCheckBox usePort;
		private JTextField port;
		
		/**
		 * Controls start at grid row 2; GridBagLayout packs the empty rows, so they show at the
		 * top.
		 */
		private HostPanel() {
			GridBagConstraints c = new GridBagConstraints();
			
			setLayout(new GridBagLayout());
			
			c.gridx = 0;
			c.gridy = 2;
			c.gridwidth = 1;
			
			JLabel text3 = new JLabel("Use Port ");
			add(text3, c);
			
			c.gridx = 1;
			c.gridy = 2;
			
			usePort = new JCheckBox();
			usePort.addActionListener(this);
			usePort.setSelected(false);
			add(usePort, c);
			
			c.gridx = 0;
			c.gridy = 3;
			c.gridwidth = 1;
			
			JLabel text2 = new JLabel("Port ");
			add(text2, c);
			
			c.gridx = 1;
			c.gridy = 3;
			c.gridwidth = 3;
			
			port = new JTextField(10);
			port.setEditable(false);
			port.setText(String.valueOf(NetMain.DEFAULT_PORT));
			add(port, c);
			
		}
		
		/**
		 * Remembers custom port text while the box is unticked; it is null before the first
		 * untick, so the field starts empty when first ticked.
		 */
		private String lastPortText = null;

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == usePort) {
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
		 * Returns -1 for text that is not an int, such as "" or "80a"; other int values are
		 * returned unchanged.
		 */
		private int getPort() {
			try {
				return Integer.parseInt(port.getText());
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		
	}
	
	public int getPort() {
		return host.getPort();
	}
	
	private class OptionsPanel extends JPanel implements ActionListener {
		
		private static final long serialVersionUID = 359466894238198627L;

		private JButton hostButton;
		private JButton cancelButton;

		private OptionsPanel() {
			GridBagConstraints c = new GridBagConstraints();
			
			setLayout(new GridBagLayout());
			
			c.gridx = 0;
			c.gridy = 0;
			
			// Enter triggers it because of the default-button call below.
			hostButton = new JButton("Host");
			hostButton.addActionListener(this);
			add(hostButton, c);
			
			c.gridx = 1;
			c.gridy = 0;
			
			cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(this);
			add(cancelButton, c);
			
			selfRef.getRootPane().setDefaultButton(hostButton);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == cancelButton)
				selfRef.setVisible(false);
			else if (e.getSource() == hostButton) {
				// getPort here is the enclosing HostPane's, which reads the Host tab; an
				// unparsable port reaches createServer as -1.
				NetMain.createServer(getPort(), false);
				selfRef.setVisible(false);
			}
				
		}
		
	}
}
