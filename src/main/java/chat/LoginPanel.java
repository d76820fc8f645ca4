/*
 * A login form that shows the server host and port, takes a username and password, and offers a
 * choice between registering a new account and logging into an existing one. actionPerformed
 * checks the fields in a fixed order and passes them to the applet's client as a new-user or
 * existing-user login, while cancel disconnects. setBusy swaps which of the two buttons is active.
 */
package chat;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class LoginPanel
extends Panel
implements ActionListener, ItemListener {
    private Thread refreshThread;
    private ChatApplet applet;
    private FramedPanel serverPanel, credentialsPanel, modePanel;
    private InsetsPanel buttonPanel;
    private Label hostCaptionLabel, hostLabel, portCaptionLabel, portLabel, usernameLabel, passwordLabel, confirmLabel, statusLabel;
    private CheckboxGroup modeGroup;
    protected Checkbox newUserCheckbox, existingUserCheckbox;
    protected TextField usernameField, passwordField, confirmField;
    protected Button loginButton, cancelButton;

    /**
     * These are the values for initialMode. MODE_BOTH selects new-user and enables both choices.
     * MODE_NEW_USER enables only the new-user choice. MODE_EXISTING_USER selects and enables only
     * the existing-user choice. Any other value behaves like MODE_BOTH.
     */
    public final static int MODE_BOTH=0;
    public final static int MODE_NEW_USER=1;
    public final static int MODE_EXISTING_USER=2;

    // XORs each character with a repeating five-value key
    private static String decodeString(String str) {
	char ca[] = str.toCharArray();

	for (int i=0, cal=ca.length; i<cal; i++)
	    ca[i] ^= (((i%5)==0)?0x35:(((i%5)==1)?0x3a:(((i%5)==2)?0x0e:(((i%5)==3)?0x3e:0x3e))));

	return new String(ca);
    }


    public LoginPanel(ChatApplet chatApplet, int initialMode) {
	GridBagConstraints c;

	applet=chatApplet;

	serverPanel=new FramedPanel(decodeString(""), ChatRepository.panelInsets);
	serverPanel.setLayout(new GridBagLayout());
	hostCaptionLabel=new Label(decodeString(""), Label.RIGHT);
	portCaptionLabel=new Label(decodeString(""), Label.RIGHT);
	hostLabel=new Label(applet.getHostName());
	// The port is kept in a Label, so within this class it changes only through the parsing in
	// actionPerformed.
	portLabel=new Label((new Integer(applet.getPort())).toString());
	ChatUtil.addToGridDefault(serverPanel, hostCaptionLabel);
	ChatUtil.addStretchedDefault(serverPanel, hostLabel);
	ChatUtil.addToGridDefault(serverPanel, portCaptionLabel);
	c=new GridBagConstraints();
	c.anchor=GridBagConstraints.WEST;
	ChatUtil.addToGrid(serverPanel, portLabel, c);

	credentialsPanel=new FramedPanel(decodeString(""), ChatRepository.panelInsets);
	credentialsPanel.setLayout(new GridBagLayout());

	modePanel=new FramedPanel(decodeString(""), ChatRepository.panelInsets);
	modePanel.setLayout(new GridBagLayout());

	modeGroup=new CheckboxGroup();

	newUserCheckbox=new Checkbox(decodeString(""), modeGroup, (initialMode!=MODE_EXISTING_USER));
	existingUserCheckbox=new Checkbox(decodeString(""), modeGroup, (initialMode==MODE_EXISTING_USER));
	newUserCheckbox.setEnabled(initialMode!=MODE_EXISTING_USER);
	existingUserCheckbox.setEnabled(initialMode!=MODE_NEW_USER);

	usernameLabel=new Label(decodeString(""), Label.RIGHT);
	passwordLabel=new Label(decodeString(""), Label.RIGHT);
	confirmLabel=new Label(decodeString(""), Label.RIGHT);
	usernameField=new TextField(30);
	passwordField=new TextField(10);
	passwordField.setEchoChar('*');
	confirmField=new TextField(10);
	confirmField.setEchoChar('*');

	ChatUtil.addStretchedDefault(modePanel, newUserCheckbox);
	ChatUtil.addStretchedDefault(modePanel, existingUserCheckbox);

	ChatUtil.addToGridDefault(credentialsPanel, usernameLabel);
	ChatUtil.addStretchedDefault(credentialsPanel, usernameField);
	ChatUtil.addToGridDefault(credentialsPanel, passwordLabel);
	ChatUtil.addStretchedDefault(credentialsPanel, passwordField);
	ChatUtil.addToGridDefault(credentialsPanel, confirmLabel);
	ChatUtil.addStretchedDefault(credentialsPanel, confirmField);

	buttonPanel=new InsetsPanel(ChatRepository.panelInsets);
	buttonPanel.setLayout(new BorderLayout());
	loginButton=new Button(decodeString(""));
	cancelButton=new Button(decodeString(""));
	statusLabel=new Label(decodeString(""));

	// One constraints object is reused and altered between additions, so each change carries over
	// to every later component. Login and cancel share the first row at opposite corners, the
	// status label spans both columns below them, and the applet's cloned canvas sits under that
	// at the right.
	c=new GridBagConstraints();
	c.anchor=GridBagConstraints.NORTHWEST;
	c.insets=ChatRepository.componentInsets;
	c.weightx=1.0;
	c.gridwidth=1;

	ChatUtil.addToGrid(buttonPanel, loginButton, c);
	c.anchor=GridBagConstraints.NORTHEAST;
	ChatUtil.addToGrid(buttonPanel, cancelButton, c);
	c.gridy=2;
	c.gridwidth=2;
	c.anchor=GridBagConstraints.NORTHWEST;
	c.fill=GridBagConstraints.BOTH;
	ChatUtil.addToGrid(buttonPanel, statusLabel, c);
	c.gridy=3;
	c.fill=GridBagConstraints.NONE;
	c.anchor=GridBagConstraints.NORTHEAST;
	ChatUtil.addToGrid(buttonPanel, applet.cloneCanvas(), c);

	// Matches the confirm row to the initial mode, using the same rule that itemStateChanged
	// applies on each later switch.
	confirmLabel.setEnabled(newUserCheckbox.getState());
	confirmField.setEnabled(newUserCheckbox.getState());
	// This is the idle state: login is available and cancel is not until setBusy(true) is called.
	loginButton.setEnabled(true);
	cancelButton.setEnabled(false);

	setLayout(new BorderLayout());
	setFont(ChatRepository.defaultFont);

	add(serverPanel, BorderLayout.NORTH);
	add(credentialsPanel, BorderLayout.CENTER);
	add(buttonPanel, BorderLayout.SOUTH);
	add(modePanel, BorderLayout.EAST);

	newUserCheckbox.addItemListener(this);
	existingUserCheckbox.addItemListener(this);
	loginButton.addActionListener(this);
	cancelButton.addActionListener(this);
    }

    public void actionPerformed(ActionEvent evt) {
	int portValue;

	if (evt.getSource()==loginButton) {
	    try {
		// Reads back the displayed port and falls back to the applet's port if the text is not a
		// number. The result is written back, so "8080" stays 8080 and text that cannot be parsed
		// is replaced.
		portValue=(new Integer(portLabel.getText())).intValue();
	    }
	    catch (NumberFormatException e) {
		portValue=applet.getPort();
	    }
	    portLabel.setText((new Integer(portValue)).toString());
	    // The checks run in order and stop at the first failure, each reporting through the
	    // applet's status text. They are: an empty username, which also moves focus there; an
	    // empty password; for new users, an empty confirmation; and for new users, a confirmation
	    // that differs from the password.
	    if (usernameField.getText().equals("")) {
		applet.setStatusText(decodeString(""), true);
		usernameField.requestFocus();
	    }
	    else {
		if (passwordField.getText().equals("")) {
		    applet.setStatusText(decodeString(""), true);
		}
		else {
		    if (newUserCheckbox.getState()&&confirmField.getText().equals("")) {
			applet.setStatusText(decodeString(""), true);
		    }
		    else {
			if (newUserCheckbox.getState()&&!passwordField.getText().equals(confirmField.getText())) {
			    applet.setStatusText(decodeString(""), true);
			}
			else {
			    // New-user mode sends a User built from the fields, and otherwise the name and
			    // password go to loginExisting. Both calls pass the port parsed above.
			    if (newUserCheckbox.getState())
				applet.getClient().loginNew(new User(usernameField.getText(), passwordField.getText()), portValue);
			    else {
				if (existingUserCheckbox.getState())
				    applet.getClient().loginExisting(usernameField.getText(), passwordField.getText(), portValue);
			    }
			}
		    }
		}
	    }
	}
	else {
	    if (evt.getSource()==cancelButton) {
		// Cancel drops the client's connection and clears the applet's busy state.
		applet.getClient().disconnect();
		applet.setBusy(false);
	    }
	}
    }

    public void setStatus(String status) {
	statusLabel.setText(new StringBuffer(decodeString("")).append(status).toString());
    }

    public void itemStateChanged(ItemEvent evt) {
	confirmLabel.setEnabled(newUserCheckbox.getState());
	confirmField.setEnabled(newUserCheckbox.getState());
    }

    public void setBusy(boolean b) {
	loginButton.setEnabled(!b);
	cancelButton.setEnabled(b);
    }
}
