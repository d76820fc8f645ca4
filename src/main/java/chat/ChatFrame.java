/*
 * Builds the chat client's main window: a tab set holding the chat view, the current user's
 * editable settings, the editable room settings and an optional info page, plus a status bar. Two
 * extra frames, hidden at first, show read-only details of any user or room when asked. Most
 * methods take data from the applet and hand it to one of these panels. The tab positions are
 * fixed: 0 is chat, 1 is the user settings and 2 is room settings. Closing the main window shuts
 * the applet down, while closing either extra frame only hides it.
 */
package chat;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import symantec.itools.awt.TabPanel;

public class ChatFrame extends Frame implements ComponentListener,WindowListener {
	//private data
	private TabPanel tabs; //the tabbed pane
	private ChatPanel chatPanel; //the chat panel
	private EditableUserPanel editableUserPanel; //the user setting panel
	private UneditableUserPanel uneditableUserPanel; //the user setting panel
	/**
	 * Left protected rather than private, unlike the other panels, so it can be reached from
	 * outside this class.
	 */
	protected EditableRoomPanel editableRoomPanel; //the room setting panel
	private UneditableRoomPanel uneditableRoomPanel; //the room setting panel
	private InfoPanel infoPanel; //the info panel
	private Panel bottomPanel; //the bottom panel
	private Label statusLabel; //the status label
	private Frame userFrame; //the user frame
	private Frame roomFrame; //the room frame
	private ChatApplet applet; //the applet

	/**
	 * The panels are filled from the applet's current user and room before they are added to tabs.
	 * updateAdminControls runs last because it needs tab 2 to exist already.
	 */
	public ChatFrame(ChatApplet applet) {
		this.applet = applet;
		//set up the frame
		setIconImage(this.applet.loadImage(decrypt("")));
		setBackground(ChatRepository.backgroundColor);
		setFont(ChatRepository.defaultFont);
		setLayout(new BorderLayout());
		//create the components
		tabs = new TabPanel();
		chatPanel = new ChatPanel(applet);
		chatPanel.addComponentListener(this);
		editableUserPanel = new EditableUserPanel(applet);
		uneditableUserPanel = new UneditableUserPanel(applet);
		editableUserPanel.setUser(this.applet.getCurrentUser());
		editableUserPanel.addComponentListener(this);
		//create the user frame
		userFrame = new Frame();
		userFrame.setLayout(new BorderLayout());
		userFrame.setBackground(ChatRepository.backgroundColor);
		userFrame.setFont(ChatRepository.defaultFont);
		userFrame.add(uneditableUserPanel,BorderLayout.CENTER);
		userFrame.setSize(480,320);
		userFrame.setVisible(false);
		userFrame.addWindowListener(this);
		editableRoomPanel = new EditableRoomPanel(applet);
		uneditableRoomPanel = new UneditableRoomPanel(applet);
		editableRoomPanel.showRoom(this.applet.getCurrentRoom());
		editableRoomPanel.addComponentListener(this);
		//create the room frame
		roomFrame = new Frame();
		roomFrame.setLayout(new BorderLayout());
		roomFrame.setBackground(ChatRepository.backgroundColor);
		roomFrame.setFont(ChatRepository.defaultFont);
		roomFrame.add(uneditableRoomPanel,BorderLayout.CENTER);
		roomFrame.setSize(560,440);
		roomFrame.setVisible(false);
		roomFrame.addWindowListener(this);
		infoPanel = new InfoPanel(applet);
		// Only the left and right default insets are kept, so the status row has no space above or
		// below it.
		bottomPanel = new InsetsPanel(new Insets(0,ChatRepository.
			defaultInsets.left,0,ChatRepository.defaultInsets.right));
		bottomPanel.setLayout(new BorderLayout());
		statusLabel = new Label(decrypt(""));
		bottomPanel.add(statusLabel,BorderLayout.CENTER);
		bottomPanel.add(this.applet.cloneCanvas(),
			BorderLayout.EAST);
		//add components to the window
		tabs.addTabPanel(decrypt(""),true,chatPanel);
		tabs.addTabPanel(decrypt(""),true,editableUserPanel);
		tabs.addTabPanel(decrypt(""),true,editableRoomPanel);
		// The info tab is optional and depends on an applet parameter, with true passed as the
		// second argument. When it is left out, only three tabs exist and indices 0 to 2 still
		// line up.
		if (this.applet.getBooleanParameter(decrypt(""),true)) {
			tabs.addTabPanel(decrypt(""),true,
				infoPanel);
		}
		add(tabs,BorderLayout.CENTER);
		add(bottomPanel,BorderLayout.SOUTH);
		setTitle(decrypt(""));
		// One listener serves this frame, userFrame and roomFrame, and windowClosing tells them
		// apart by the event's component.
		addWindowListener(this);
		updateAdminControls();
	}

	//chat panel methods
	public void resetChat() {
		chatPanel.repaintView();
	}

	public void refreshChat() {
		chatPanel.refreshRoomList();
		//update admin controls
		updateAdminControls();
	}

	public void repaintRoomCanvas() {
		chatPanel.repaintRoomCanvas();
	}

	public void repaintMoodCanvas() {
		chatPanel.repaintMoodCanvas();
	}

	public void resetChatPanels() {
		chatPanel.repaintView();
		chatPanel.repaintRoomCanvas();
		chatPanel.repaintMoodCanvas();
	}

	public void resetRoomList() {
		chatPanel.resetRoomList();
	}

	//other methods
	public void setStatus(String msg) {
		statusLabel.setText(decrypt("")+msg);
	}

	//user panel methods
	public void showUserWindow(int userID) {
		if (applet.getUser(userID) != null) {
			uneditableUserPanel.setUser(applet.getUser(userID));
			userFrame.setTitle(applet.getUser(userID).getName());
			userFrame.setVisible(true);
		}
	}

	/**
	 * Acts only for the logged-in user. Any failure from setTabPanel is swallowed, so the switch
	 * to tab 1 still happens.
	 */
	public void updateUserPanel(int userID) {
		if (userID == applet.getCurrentUserId() && applet.getUser(userID) !=
			null) {
			editableUserPanel.setUser(applet.getUser(userID));
			try {
				tabs.setTabPanel(decrypt(""),true,
					editableUserPanel,1);
			} catch (Exception e) {;}
			tabs.showTabPanel(1);
		}
	}

	public void refreshUserPanel() {
		editableUserPanel.setUser(applet.getCurrentUser());
		try {
			tabs.setTabPanel(decrypt(""),true,
				editableUserPanel,1);
		} catch (Exception e) {;}
	}

	public void showUsersTab() {
		tabs.showTabPanel(0);
	}

	//room panel methods
	public void showRoomWindow(int roomID) {
		Room room = applet.getRoom(roomID);
		if (room != null) {
			uneditableRoomPanel.showRoom(room);
			roomFrame.setTitle(room.getName());
			roomFrame.setVisible(true);
		}
	}

	public void showAdminRoomTab(int roomID) {
		updateRoomTab(roomID,true);
	}

	/**
	 * Refreshes tab 2 only when the room exists and its administrators include the current user's
	 * name. For anyone else the call does nothing. show chooses whether the tab also comes to the
	 * front.
	 */
	public void updateRoomTab(int roomID,boolean show) {
		Room room = applet.getRoom(roomID);
		if (room != null && room.isAdministrator(applet.
			getCurrentUser().getName())) {
			editableRoomPanel.showRoom(room);
			try {
				tabs.setTabPanel(decrypt(""),true,
					editableRoomPanel,2);
			} catch (Exception e) {;}
			if (show) {
				tabs.showTabPanel(2);
			}
		}
	}

	/**
	 * Tab 2 is disabled whenever there is no current room or the user does not administer it. An
	 * exception from setEnabled is ignored.
	 */
	public void updateAdminControls() {
		//get the user's current room
		Room room = applet.getCurrentRoom();
		try {
			//enable/disable room administration
			tabs.setEnabled(room != null && room.isAdministrator(applet.getCurrentUser().
				getName()),2);
		} catch (Exception e) {;}
	}

	/**
	 * Fires when any watched panel is hidden, but only the user settings panel reacts. It reloads
	 * the stored current user, so the next visit shows the saved values instead of whatever was
	 * left in the fields.
	 */
	public void componentHidden(ComponentEvent e) {
		//update panel later
		if (e.getComponent() == editableUserPanel) {
			editableUserPanel.setUser(applet.getCurrentUser());
			try {
				tabs.setTabPanel(decrypt(""),true,
					editableUserPanel,1);
			} catch (Exception ee) {;}
		}
	}

	public void componentMoved(ComponentEvent e) {;}

	public void componentResized(ComponentEvent e) {;}

	public void componentShown(ComponentEvent e) {;}

	public void windowActivated(WindowEvent e) {;}

	public void windowClosed(WindowEvent e) {;}

	/**
	 * The main frame ends the whole session through the applet. The detail frames are only hidden,
	 * so they can be shown again later.
	 */
	public void windowClosing(WindowEvent e) {
		if (e.getComponent() == this) {
			applet.shutdown();
		} else if (e.getComponent() == userFrame) {
			userFrame.setVisible(false);
		} else if (e.getComponent() == roomFrame) {
			roomFrame.setVisible(false);
		}
	}

	public void windowDeactivated(WindowEvent e) {;}

	public void windowDeiconified(WindowEvent e) {;}

	public void windowIconified(WindowEvent e) {;}

	public void windowOpened(WindowEvent e) {;}

	public void appendMessage(String source, String message)
	{
		chatPanel.appendText(source, message);
	}

	public void clearMessages()
	{
		chatPanel.clearOutput();
	}

	/**
	 * The label and the chat panel are revalidated so the layout adjusts to the new label width.
	 * Focus then returns to the input field.
	 */
	public void setInputLabel(String s)
	{
		chatPanel.inputLabel.setText(s);
		chatPanel.inputLabel.invalidate();
		chatPanel.inputLabel.validate();
		chatPanel.invalidate();
		chatPanel.validate();
		chatPanel.inputField.requestFocus();
	}

	/**
	 * Walks the characters from last to first and XORs each with a mask picked by its index mod 5,
	 * for example index 6 uses 121. Because XOR undoes itself, running the result through again
	 * gives back the input. An empty input returns an empty string.
	 */
	private static String decrypt(String srcString) {
		char[] tempArray = srcString.toCharArray();
		int numCharacter = tempArray.length;
		int counter = numCharacter;
		char chCurrent;
		char mask;
		while (counter-- > 0 ) {
			 chCurrent = tempArray[counter];
			 switch(counter % 5) {
				case 0:
				  mask = 60;
				  break;
			     case 1:
				  mask = 121;
				  break;
				case 2:
				  mask = 32;
				  break;
				case 3:
				  mask = 80;
				  break;
				default:
				  mask = 37;
			}
			chCurrent ^= mask;
			tempArray[counter] = chCurrent;
		}
		return new String(tempArray);
	}
}
