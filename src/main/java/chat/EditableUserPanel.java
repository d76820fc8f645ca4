/*
 * An editable form for the current user's profile. On top of the fields the superclass builds, it
 * adds an apply button, buttons to add and remove mood entries, and a live colour preview. Entry 0
 * holds the back avatar and entries 1 onward are moods. An entry is selected by setting a flag on
 * its FocusPanel, not by AWT keyboard focus. Mouse presses and focus events on an entry's parts
 * all go through focusGained, which moves that flag and refreshes the remove button. Apply copies
 * every field into a clone of the current user and hands it to the applet, unless the password
 * fields fail their check.
 */
package chat;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class EditableUserPanel extends UserPanel implements ActionListener,AdjustmentListener,ItemListener,FocusListener,MouseListener {

	private InsetsPanel buttonPanel,moodPanel;
	private java.awt.Button applyButton=new java.awt.Button(decodeString(""));
	private java.awt.Button addButton,removeButton;

	/**
	 * After super(a) has built the entries, this places the apply button at the bottom right and
	 * the add and remove buttons under the scroll area, then marks the last entry as selected.
	 */
	public EditableUserPanel(ChatApplet a) {
		super(a);

		this.buttonPanel=new InsetsPanel(ChatRepository.defaultInsets);
		this.buttonPanel.setLayout(new GridBagLayout());
		GridBagConstraints c=new GridBagConstraints();
		c.anchor=GridBagConstraints.EAST;
		c.weightx=1.0;
		ChatUtil.addToGrid(this.buttonPanel,this.applyButton,c);
		this.add(this.buttonPanel,BorderLayout.SOUTH);

		this.moodPanel=new InsetsPanel(ChatRepository.defaultInsets);
		this.moodPanel.setLayout(new GridBagLayout());
		ChatUtil.addStretchedDefault(this.moodPanel,this.addButton=new java.awt.Button(decodeString("")));
		ChatUtil.addStretchedDefault(this.moodPanel,this.removeButton=new java.awt.Button(decodeString("")));
		this.scrollPanel.add(this.moodPanel,BorderLayout.SOUTH);

		this.applyButton.addActionListener(this);
		this.addButton.addActionListener(this);
		this.removeButton.addActionListener(this);
		this.redBar.addAdjustmentListener(this);
		this.greenBar.addAdjustmentListener(this);
		this.blueBar.addAdjustmentListener(this);

		((FocusPanel)this.entryPanels.elementAt(this.getCount()-1)).requestFocus();
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==this.applyButton) {
			this.applyChanges(this.applet.getCurrentUser());
		} else if(e.getSource()==this.addButton) { // add mood
			this.addEntry();
		} else if(e.getSource()==this.removeButton) { // remove selected mood
			// -1 means no entry panel has its flag set.
			if(this.getFocusedIndex()==-1) // no entry selected
				return;
			this.removeEntry(this.getFocusedIndex());
		}
	}

	/**
	 * Any of the three bars rebuilds the preview from all three current values, and Color requires
	 * each of them to be in 0..255.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) { // update color preview
		if((e.getSource()==this.redBar)||(e.getSource()==this.greenBar)||(e.getSource()==this.blueBar))
			this.portrait.setColor(new Color(this.redBar.getValue(),this.greenBar.getValue(),this.blueBar.getValue()));
	}

	/**
	 * For the entry that owns the toggled checkbox, a checked avatar box disables the predefined
	 * choice and makes the URL field editable, and an unchecked one does the reverse. A mood
	 * checkbox triggers the same refresh, but its own state is never read.
	 */
	public void itemStateChanged(ItemEvent e) { // activate appropriate mood settings/buddy image settings
		for(int i=0;i<this.getCount();i++)
			if((e.getItemSelectable()==this.moodCheckboxes.elementAt(i))||(e.getItemSelectable()==this.avatarCheckboxes.elementAt(i))) {
				((Choice)this.moodChoices.elementAt(i)).setEnabled(!((Checkbox)this.avatarCheckboxes.elementAt(i)).getState());
				((TextField)this.avatarFields.elementAt(i)).setEditable(((Checkbox)this.avatarCheckboxes.elementAt(i)).getState());
			}
	}

	/**
	 * The setters act on a clone, so the object returned by getCurrentUser is not changed here,
	 * even when the password check aborts.
	 */
	public void applyChanges(User user) {
		// The connection state is sampled before any change and then passed to updateUser.
		boolean wasLoggedIn=(this.applet.getClient()!=null)&&(this.applet.getClient().isConnected());
		user=(User)user.clone();
		user.setEmail(this.emailField.getText());
		user.setHomepage(this.homepageField.getText());
		user.setInfo(this.infoArea.getText());
		user.setColor(new Color(this.redBar.getValue(),this.greenBar.getValue(),this.blueBar.getValue()));
		// Entry 0 is the back avatar, so a panel with 8 entries stores 7 moods.
		user.setNrOfMoods(this.getCount()-1);

		// The back avatar uses the typed URL when its checkbox is set, and otherwise column 0 of
		// the avatarTable row picked in the choice.
		user.setBackAvatarURL((((Checkbox)this.avatarCheckboxes.firstElement()).getState())?((TextField)this.avatarFields.firstElement()).getText():ChatApplet.avatarTable[((Choice)this.moodChoices.firstElement()).getSelectedIndex()][0]);
		for(int i=1;i<this.getCount();i++) {
			// Mood i goes to slot i-1. For i from 1 to 6, an unchecked box takes column i of the
			// chosen avatarTable row. From i=7 on, the text field is used whatever the checkbox
			// says.
			user.setAvatarURL(i-1,((!((Checkbox)this.avatarCheckboxes.elementAt(i)).getState())&&(i<=6))?ChatApplet.avatarTable[((Choice)this.moodChoices.elementAt(i)).getSelectedIndex()][i]:((TextField)this.avatarFields.elementAt(i)).getText());

			user.setMoodKeywords(i-1,((TextField)this.moodKeywordFields.elementAt(i)).getText());
			user.setMoodName(i-1,((TextField)this.moodNameFields.elementAt(i)).getText());
			try {
				// A timeout that is empty or not an integer is stored as 0.
				user.setMoodTimeout(i-1,Integer.parseInt(((TextField)this.moodTimeoutFields.elementAt(i)).getText()));
			} catch(NumberFormatException e) {
				user.setMoodTimeout(i-1,0);
			}
		}

		// This block runs only when at least one of the three password fields has text; with all
		// three empty, the password is kept.
		if((!this.passwordField.getText().equals(""))||(!this.newPasswordField.getText().equals(""))||(!this.confirmPasswordField.getText().equals(""))) {
			// All three fields must be filled, the new password must equal the confirmation, and
			// the current field must match the stored password. Otherwise a status message is
			// shown and nothing is saved.
			if(this.passwordField.getText().equals("")||this.newPasswordField.getText().equals("")||this.confirmPasswordField.getText().equals("")||!this.newPasswordField.getText().equals(this.confirmPasswordField.getText())||(!this.passwordField.getText().equals(user.getPassword()))) {
				this.applet.setStatus(decodeString(""));
				return;
			}

			user.setPassword(this.newPasswordField.getText());
		}

		this.applet.updateUser(user,wasLoggedIn);
		this.applet.showUsersTab();
	}

	public void addEntry() {
		// Each new entry registers this panel on its two checkboxes, on its FocusPanel and on that
		// panel's children, so a press or focus on any of them selects the entry.
		super.addEntry();
		this.updateRemoveButton();
		((Checkbox)this.avatarCheckboxes.lastElement()).addItemListener(this);
		((Checkbox)this.moodCheckboxes.lastElement()).addItemListener(this);
		((FocusPanel)this.entryPanels.lastElement()).addFocusListener(this);
		((FocusPanel)this.entryPanels.lastElement()).addMouseListener(this);
		// getComponents returns only direct children, so components nested inside a sub-container
		// of the entry get no listener.
		Component components[]=((FocusPanel)this.entryPanels.lastElement()).getComponents();
		for(int i=0;i<components.length;i++) {
			components[i].addFocusListener(this);
			components[i].addMouseListener(this);
		}
	}

	public void removeEntry(int index) {
		super.removeEntry(index);
		// After the removal, the first entry is selected through a synthetic focus event. That
		// leaves the remove button disabled, because index 0 is not above 6.
		this.focusGained(new FocusEvent((FocusPanel)this.entryPanels.firstElement(),FocusEvent.FOCUS_GAINED));
		this.updateRemoveButton();
	}

	/**
	 * Returns quietly while removeButton is still null, which is the case until the constructor
	 * assigns it.
	 */
	public void updateRemoveButton() {
		if(this.removeButton!=null) // remove button exists
			this.removeButton.setEnabled(this.getFocusedIndex()>6); // only entries after the first seven may be removed
	}

	/**
	 * Finds the entry whose panel is, or contains, the event's component. It clears the flag on
	 * the currently selected entry and sets it on the found one. Components outside every entry
	 * change nothing.
	 */
	public void focusGained(FocusEvent e) {
		for(int i=0;i<this.getCount();i++)
			if(this.entryPanels.elementAt(i)==e.getComponent()||((FocusPanel)this.entryPanels.elementAt(i)).isAncestorOf(e.getComponent())) {
				if(this.getFocusedIndex()!=-1)
					((FocusPanel)this.entryPanels.elementAt(this.getFocusedIndex())).transferFocus();

				((FocusPanel)this.entryPanels.elementAt(i)).requestFocus();
				this.updateRemoveButton();
			}
	}

	public void focusLost(FocusEvent e) {
	}

	/**
	 * A linear scan for the first panel whose flag is set.
	 */
	public int getFocusedIndex() {
		for(int i=0;i<this.getCount();i++)
			if(((FocusPanel)this.entryPanels.elementAt(i)).hasFocus())
				return i;

		return -1;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) { // transfer focus
		this.focusGained(new FocusEvent(e.getComponent(),FocusEvent.FOCUS_GAINED));
	}

	public void mouseReleased(MouseEvent e) {
	}

	// string XOR decoding
	private static String decodeString(String s) {
		// Each char is XORed with one of five keys chosen by its index modulo 5, so running the
		// method twice on a string gives the string back.
		char c[]=s.toCharArray();
		int i=0;
		for(int l=c.length;i<l;i++) {
			switch(i%5) {
				case 0: c[i]=((char)(c[i]^(char)0x28)); break;
				case 1: c[i]=((char)(c[i]^(char)0x11)); break;
				case 2: c[i]=((char)(c[i]^(char)0x52)); break;
				case 3: c[i]=((char)(c[i]^(char)0x9)); break;
				default: c[i]=((char)(c[i]^(char)0x75));
			}
		}

		return new String(c);
	}
}
