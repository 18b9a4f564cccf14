/*
 * Shows a non-modal box with a title and a single message line, using the parent's icon; it
 * becomes visible as soon as it is constructed.
 */
package gui;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class InfoBox extends JDialog {
	
	private static final long serialVersionUID = 350922415156852579L;

	private String title;
	private String message;
	
	public InfoBox(JFrame parent, String title, String message) {
		super(parent);
		this.title = title;
		this.message = message;
		
		setIconImage(parent.getIconImage());
		setTitle(title);
		JLabel l = new JLabel(message);
		add(l);
		
		pack();
		// The window's close button does nothing, so only code holding this box can hide or
		// dispose it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setVisible(true);
		setResizable(false);
		
		setLocationRelativeTo(parent);
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	
	public String getMessage() {
		return message;
	}
	
}
