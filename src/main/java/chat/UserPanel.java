/*
 * Builds an AWT form showing one user's profile. The top row has a read-only portrait, name, room
 * and login time, then editable email, homepage and info details, then color scrollbars and three
 * masked password fields. Below it sits a horizontally scrolling row of entries, one for the back
 * avatar and one per mood. Entry components live in eleven parallel Vectors indexed by entry
 * position, which addEntry and removeEntry keep in step. setUser copies a User into all controls
 * and resizes the entry row, and updateEntryState decides which avatar-source controls of an entry
 * are usable.
 */
package chat;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.TextField;
import java.text.DateFormat;
import java.util.Vector;

public class UserPanel extends Panel
{
	/**
	 * Factor applied to ChatRepository.portraitSize: the main portrait is sized at 0.6 of it and
	 * each entry portrait at half of that, so a width of 100 becomes 60 and 30.
	 */
	static final double SCALE = 0.6;
        
	protected ChatApplet applet;
        
	protected InsetsPanel mainPanel;
	protected Panel entriesPanel, optionsPanel;
	protected FramedPanel userInfoPanel, detailsPanel, colorPanel, passwordPanel;
	protected FramedPanel scrollPanel;
        
	protected TextField nameField, roomField, loginDateField, emailField, homepageField;
	protected TextField passwordField, newPasswordField, confirmPasswordField;
	protected TextArea infoArea;

	/**
	 * Parallel lists with one element per entry; element i of each list belongs to the same entry,
	 * and getCount reads avatarPortraits as the entry count, so every add or remove must touch all
	 * eleven lists.
	 */
	protected Vector entryPanels, avatarFields, moodKeywordFields, avatarPortraits, iconPortraits;
	protected Vector avatarCheckboxes, moodCheckboxes, checkboxGroups, moodChoices;
	protected Vector moodNameFields, moodTimeoutFields;
	
	protected PortraitCanvas portrait;
	protected Scrollbar redBar, greenBar, blueBar;
 	/**
 	 * Holds entriesPanel, whose width is scaled as entries are added or removed so the row scrolls
 	 * instead of squeezing its columns.
 	 */
 	protected ScrollPane entryScrollPane;
        
	public UserPanel(ChatApplet applet)
	{
		this.applet = applet;
  			 
  		// Left column: a bordered portrait followed by three read-only fields, which only setUser
  		// fills.
  		userInfoPanel = new FramedPanel(decodeString(""), ChatRepository.panelInsets);
  		userInfoPanel.setLayout(new GridBagLayout());
		portrait = new PortraitCanvas();
		portrait.setSize((int)(ChatRepository.portraitSize.width *UserPanel.SCALE),
		(int)(ChatRepository.portraitSize.height*UserPanel.SCALE));
		ChatUtil.addStretchedToGrid(userInfoPanel, portrait, ChatRepository.gridInsets);
		ChatUtil.addToGridWithInsets(userInfoPanel, new Label(decodeString(""), Label.RIGHT), ChatRepository.gridInsets);
		ChatUtil.addStretchedToGrid(userInfoPanel, nameField = new TextField(), ChatRepository.gridInsets);
		ChatUtil.addToGridWithInsets(userInfoPanel, new Label(decodeString(""), Label.RIGHT), ChatRepository.gridInsets);
		ChatUtil.addStretchedToGrid(userInfoPanel, roomField = new TextField(), ChatRepository.gridInsets);
		ChatUtil.addToGridWithInsets(userInfoPanel, new Label(decodeString(""), Label.RIGHT), ChatRepository.gridInsets);
		ChatUtil.addStretchedToGrid(userInfoPanel, loginDateField = new TextField(), ChatRepository.gridInsets);
		nameField.setEditable(false);
		roomField.setEditable(false);
		loginDateField.setEditable(false);
		portrait.setBordered(true);
  		
  		// The Details panel
  		
		detailsPanel = new FramedPanel(decodeString(""), ChatRepository.panelInsets);
		detailsPanel.setLayout(new GridBagLayout());
		ChatUtil.addStretchedToGrid(detailsPanel, new Label(decodeString(""), Label.LEFT), ChatRepository.gridInsets); 
		ChatUtil.addStretchedToGrid(detailsPanel, emailField = new TextField(), ChatRepository.gridInsets); 
		ChatUtil.addStretchedToGrid(detailsPanel, new Label(decodeString(""), Label.LEFT), ChatRepository.gridInsets); 
		ChatUtil.addStretchedToGrid(detailsPanel, homepageField = new TextField(), ChatRepository.gridInsets);
		ChatUtil.addStretchedToGrid(detailsPanel, new Label(decodeString(""), Label.LEFT), ChatRepository.gridInsets); 
		ChatUtil.addStretchedToGrid(detailsPanel, infoArea = new TextArea("", 3, 25, TextArea.SCROLLBARS_NONE), ChatRepository.gridInsets); 
  		
  		// The Color panel
  		
		colorPanel = new FramedPanel(decodeString(""), ChatRepository.panelInsets);
		colorPanel.setLayout(new GridBagLayout());
		ChatUtil.addToGridWithInsets(colorPanel, new Label(decodeString(""), Label.RIGHT), ChatRepository.gridInsets);
		// Each color bar is horizontal, starts at 0, has a visible amount of 1 and a maximum of
		// 160; setUser sets them from the user's red, green and blue components.
		ChatUtil.addStretchedToGrid(colorPanel, redBar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 160), ChatRepository.gridInsets);
		ChatUtil.addToGridWithInsets(colorPanel, new Label(decodeString(""), Label.RIGHT), ChatRepository.gridInsets);
		ChatUtil.addStretchedToGrid(colorPanel, greenBar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 160), ChatRepository.gridInsets);
		ChatUtil.addToGridWithInsets(colorPanel, new Label(decodeString(""), Label.RIGHT), ChatRepository.gridInsets);
		ChatUtil.addStretchedToGrid(colorPanel, blueBar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 160), ChatRepository.gridInsets);
 		
 		// The Password panel
 		
		passwordPanel = new FramedPanel(decodeString(""), ChatRepository.panelInsets);
		passwordPanel.setLayout(new GridBagLayout());
		ChatUtil.addToGridWithInsets(passwordPanel, new Label(decodeString(""), Label.RIGHT), ChatRepository.gridInsets);
		ChatUtil.addStretchedToGrid(passwordPanel, passwordField = new TextField(), ChatRepository.gridInsets);
		// The three password fields mask their input with an echo character.
		passwordField.setEchoChar('*');
		ChatUtil.addToGridWithInsets(passwordPanel, new Label(decodeString(""), Label.RIGHT), ChatRepository.gridInsets);
		ChatUtil.addStretchedToGrid(passwordPanel, newPasswordField = new TextField(), ChatRepository.gridInsets);
		newPasswordField.setEchoChar('*');
		ChatUtil.addToGridWithInsets(passwordPanel, new Label(decodeString(""), Label.RIGHT), ChatRepository.gridInsets);
		ChatUtil.addStretchedToGrid(passwordPanel, confirmPasswordField = new TextField(), ChatRepository.gridInsets);
		confirmPasswordField.setEchoChar('*');
  
  		// Create the Options panel containing Color and Password
		
		optionsPanel = new Panel();	
		optionsPanel.setLayout(new GridLayout(2, 1));	
		// The color panel is added only when this applet boolean parameter is true or absent;
		// otherwise the two-row grid holds only the password panel.
		if (this.applet.getBooleanParameter(decodeString(""), true)) {
		optionsPanel.add(colorPanel);
		}
		optionsPanel.add(passwordPanel);
		
		// Assemble the main panel
 		
		mainPanel = new InsetsPanel();	
		// Three equal-width columns: user info, details, then the options stack.
		mainPanel.setLayout(new GridLayout(1, 3));	
		mainPanel.add(userInfoPanel);
		mainPanel.add(detailsPanel);
		mainPanel.add(optionsPanel);
 	  		
  		// Create the avatar panel
  		
		avatarPortraits    = new Vector();
		iconPortraits      = new Vector();
		entryPanels        = new Vector();
		avatarFields       = new Vector();
		moodKeywordFields  = new Vector();
		moodNameFields     = new Vector();
		moodTimeoutFields  = new Vector();
		avatarCheckboxes   = new Vector();
		moodCheckboxes     = new Vector();
		checkboxGroups     = new Vector();
		moodChoices        = new Vector();
		entriesPanel = new Panel();
  		entryScrollPane = new ScrollPane();
    	entryScrollPane.add(entriesPanel);
    	// Seven entries are created up front, index 0 for the back avatar and 1 to 6 for moods;
    	// removeEntry ignores indexes below 7, so the row never has fewer than seven entries.
    	for (int i = 0; i <= 6; i++ ) {
    		addEntry();
    	}
    	
    	scrollPanel = new FramedPanel(decodeString(""), ChatRepository.panelInsets);
    	scrollPanel.setLayout(new BorderLayout());
    	scrollPanel.add(entryScrollPane, BorderLayout.CENTER);
		
		// Assemble the whole panel
 		
		setLayout(new BorderLayout());
		setFont(ChatRepository.panelFont);
		add(mainPanel, BorderLayout.NORTH);
		add(scrollPanel, BorderLayout.CENTER);
	}
  
 	/**
 	 * Fills every control from user; the user's color, login date and room lookup are dereferenced
 	 * without checks, so they must be present.
 	 */
 	public void setUser(User user)
	{
		// Set the user information 	
		
		portrait.setImage(applet.getAvatarImage(user.getId()));
		portrait.setColor(user.getColor());
		nameField.setText(user.getName());
		roomField.setText(applet.getRoom(user.getRoom()).getName());
		// Only the time of day of the login date is shown, in the default locale's format.
		loginDateField.setText(DateFormat.getTimeInstance().format(user.getLoginDate()));
		
		// Set the user details

		emailField.setText(user.getEmail());
		homepageField.setText(user.getHomepage());
		infoArea.setText(user.getInfo());

		// Set the user color
		
		redBar.setValue(user.getColor().getRed());
		greenBar.setValue(user.getColor().getGreen());
		blueBar.setValue(user.getColor().getBlue());
		
		// Set the user's moods
		
  		for (int i = getCount() - 1; i > user.getNrOfMoods(); i--)
  			removeLastEntry();
  		// The preceding loop trims entries to nrOfMoods + 1, stopping at seven because removeEntry
  		// ignores lower indexes; this loop adds any missing entry and fills entry i, where entry 0
  		// is the back avatar and entry i > 0 shows mood i - 1. Example: with 9 moods there are 10
  		// entries and entry 3 shows mood 2.
  		for (int i = 0; i <= user.getNrOfMoods(); i++) {
  			if (i >= getCount())
  				addEntry();
  			if (i == 0) {
				((PortraitCanvas)avatarPortraits.firstElement()).setImage(applet.getBackAvatar(user.getId()));
				((TextField)avatarFields.firstElement()).setText(user.getBackAvatarURL());
  			} else {
				((PortraitCanvas)avatarPortraits.elementAt(i)).setImage(applet.getAvatarImage(user.getId(), i-1));
				((TextField)avatarFields.elementAt(i)).setText(user.getAvatarURL(i - 1));
				((TextField)moodKeywordFields.elementAt(i)).setText(user.getMoodKeywords(i - 1));
				((TextField)moodNameFields.elementAt(i)).setText(user.getMoodName(i - 1));
				((TextField)moodTimeoutFields.elementAt(i)).setText(new Integer(user.getMoodTimeout(i - 1)).toString());
  			}
  			// Applied after the fields are filled, so each shown entry's source controls follow
  			// the applet's current settings.
  			updateEntryState(i);
  		}
		
		// Set the user color
		
		portrait.setColor(user.getColor());
	}
	
  	public void removeLastEntry() { removeEntry(getCount() - 1); }
  	/**
  	 * Acts only when index is at least 7 and below the count; other indexes are ignored silently.
  	 * The entry is removed from the panel and from all eleven lists, the grid is rebuilt with one
  	 * column per remaining entry, and the width shrinks by n/(n+1), e.g. by 7/8 when going from 8
  	 * to 7 entries.
  	 */
  	public void removeEntry(int index)
  	{
  		if (index > 6 && index < getCount()) {
  			entriesPanel.remove((InsetsPanel)entryPanels.elementAt(index));
			avatarPortraits.removeElementAt(index);
			entryPanels.removeElementAt(index);
			iconPortraits.removeElementAt(index);
			checkboxGroups.removeElementAt(index);
			avatarCheckboxes.removeElementAt(index);
			avatarFields.removeElementAt(index);
			moodCheckboxes.removeElementAt(index);
			moodChoices.removeElementAt(index);
			moodKeywordFields.removeElementAt(index);
			moodNameFields.removeElementAt(index);
			moodTimeoutFields.removeElementAt(index);
			entriesPanel.setLayout(new GridLayout(1, entryPanels.size()));
			entriesPanel.validate();
			entryScrollPane.validate();
			if (avatarPortraits.size() > 6)
				entriesPanel.setSize(entriesPanel.getSize().width * entryPanels.size() / (entryPanels.size() + 1),
									 entriesPanel.getSize().height);
		}
  	}

  	public int getCount() { return avatarPortraits.size(); }
  
  	/**
  	 * Removes entries from the end until only the seven fixed ones remain.
  	 */
  	public void clearEntries() { while (getCount() > 7) removeLastEntry(); }
  	/**
  	 * Appends one element to every parallel list, lays the entry out in its own FocusPanel, adds
  	 * it as a new grid column, and finally applies updateEntryState to it.
  	 */
  	public void addEntry() 
  	{
  		// Create the components
  		
		avatarPortraits.addElement(new PortraitCanvas());
		((Canvas)avatarPortraits.lastElement()).setSize(
			(int)(ChatRepository.portraitSize.width  * UserPanel.SCALE / 2), 
			(int)(ChatRepository.portraitSize.height * UserPanel.SCALE / 2));
		entryPanels.addElement(new FocusPanel(ChatRepository.panelInsets));
		((InsetsPanel)entryPanels.lastElement()).setLayout(new GridBagLayout());
		iconPortraits.addElement(new PortraitCanvas());
		((PortraitCanvas)iconPortraits.lastElement()).setSize(ChatRepository.iconSize);
		((PortraitCanvas)iconPortraits.lastElement()).setImage(iconPortraits.size() == 1 ? applet.getEmptyImage()
			: iconPortraits.size() <= 7 ? applet.getIcon(iconPortraits.size() - 2) : applet.getDefaultImage());
		// The avatar and mood checkboxes of one entry share a fresh CheckboxGroup, so they act as
		// a radio pair choosing the avatar source: the URL in avatarFields or a named avatar in
		// moodChoices.
		checkboxGroups.addElement(new CheckboxGroup());
		avatarCheckboxes.addElement(new Checkbox(decodeString(""), 
							         (CheckboxGroup)checkboxGroups.lastElement(), true));
		avatarFields.addElement(new TextField(15));
		moodCheckboxes.addElement(new Checkbox(decodeString(""), 
							   (CheckboxGroup)checkboxGroups.lastElement(), true));
		moodChoices.addElement(new java.awt.Choice());
		moodKeywordFields.addElement(new TextField(15));
		moodNameFields.addElement(new TextField(10));
		moodTimeoutFields.addElement(new TextField(3));
		
		// Add the components to the grid
		
		ChatUtil.addStretchedToGrid((InsetsPanel)entryPanels.lastElement(), (PortraitCanvas)iconPortraits.lastElement(), ChatRepository.gridInsets);
		ChatUtil.addStretchedToGrid((InsetsPanel)entryPanels.lastElement(), (Canvas)avatarPortraits.lastElement(), ChatRepository.gridInsets);
		Label nameLabel; ChatUtil.addToGridWithInsets((InsetsPanel)entryPanels.lastElement(), nameLabel = new Label(decodeString(""), Label.RIGHT), ChatRepository.gridInsets);
		ChatUtil.addStretchedToGrid((InsetsPanel)entryPanels.lastElement(), (TextField)moodNameFields.lastElement(), ChatRepository.gridInsets);
		ChatUtil.addToGridWithInsets((InsetsPanel)entryPanels.lastElement(), (Checkbox)avatarCheckboxes.lastElement(), ChatRepository.gridInsets);
		ChatUtil.addStretchedToGrid((InsetsPanel)entryPanels.lastElement(), (TextField)avatarFields.lastElement(), ChatRepository.gridInsets);
		ChatUtil.addToGridWithInsets((InsetsPanel)entryPanels.lastElement(), (Checkbox)moodCheckboxes.lastElement(), ChatRepository.gridInsets);
		ChatUtil.addStretchedToGrid((InsetsPanel)entryPanels.lastElement(), (Choice)moodChoices.lastElement(), ChatRepository.gridInsets);
		Label keywordLabel = new Label(decodeString(""),Label.RIGHT), 
		      timeoutLabel = new Label(decodeString(""), Label.RIGHT);
		// Keyword and timeout controls are created for every entry but placed in the grid only
		// when this parameter is true or absent.
		if (this.applet.getBooleanParameter(decodeString(""), true)) {
			ChatUtil.addToGridWithInsets((InsetsPanel)entryPanels.lastElement(), keywordLabel, ChatRepository.gridInsets);
			
			ChatUtil.addStretchedToGrid((InsetsPanel)entryPanels.lastElement(), (TextField)moodKeywordFields.lastElement(), ChatRepository.gridInsets);
			ChatUtil.addToGridWithInsets((InsetsPanel)entryPanels.lastElement(), timeoutLabel, ChatRepository.gridInsets);
			ChatUtil.addStretchedToGrid((InsetsPanel)entryPanels.lastElement(), (TextField)moodTimeoutFields.lastElement(), ChatRepository.gridInsets);
		}
		// The choice is filled with ChatApplet.avatarNames only while there are at most seven
		// entries, so entries from the eighth on get an empty choice and, through
		// updateEntryState, a disabled mood checkbox.
		for (int i = 0; i < ChatApplet.avatarNames.length && getCount() <= 7; i++)
			((Choice)moodChoices.lastElement()).add(ChatApplet.avatarNames[i]);
		// The layout is replaced with one column per entry before the new panel is added, and both
		// containers are revalidated so the ScrollPane picks up the new size.
		entriesPanel.setLayout(new GridLayout(1, entryPanels.size()));
		entriesPanel.add((InsetsPanel)entryPanels.lastElement());
		entriesPanel.validate();
		entryScrollPane.validate();
		// The first entry is used by setUser for the back avatar, which has no mood name, keyword
		// or timeout, so its labels are disabled and those fields made read-only, the name field
		// getting fixed text.
		if (avatarPortraits.size() == 1) {
			nameLabel.setEnabled(false);
			keywordLabel.setEnabled(false);
			timeoutLabel.setEnabled(false);
			((TextField)moodNameFields.lastElement()).setEditable(false);
			((TextField)moodNameFields.lastElement()).setText(decodeString(""));
			((TextField)moodKeywordFields.lastElement()).setEditable(false);
			((TextField)moodTimeoutFields.lastElement()).setEditable(false);
		}	
		else if (avatarPortraits.size() > 6)
			entriesPanel.setSize(entriesPanel.getSize().width * entryPanels.size() / (entryPanels.size() - 1),
								 entriesPanel.getSize().height); 
								 
		updateLastEntry();							              
  	}
  
  	public void updateLastEntry()
  	{
  		updateEntryState(getCount() - 1);
  	}

  	/**
  	 * The avatar checkbox is enabled and selected only when the applet allows avatar URLs, and the
  	 * mood checkbox is enabled only when its choice has items. The choice is usable only while the
  	 * avatar checkbox is unselected, and the URL field is editable only while it is selected.
  	 * index must be below getCount.
  	 */
  	public void updateEntryState(int index)
 	{
		// Update the avatar source controls
  		
		((Checkbox)avatarCheckboxes.elementAt(index)).setEnabled(applet.isAvatarUrlAllowed());
		((Checkbox)moodCheckboxes.elementAt(index)).setEnabled(((Choice)moodChoices.elementAt(index)).getItemCount() > 0);
		((Checkbox)avatarCheckboxes.elementAt(index)).setState(((Checkbox)avatarCheckboxes.elementAt(index)).isEnabled());
		((Choice)moodChoices.elementAt(index)).setEnabled(!((Checkbox)avatarCheckboxes.elementAt(index)).getState());
		((TextField)avatarFields.elementAt(index)).setEditable(((Checkbox)avatarCheckboxes.elementAt(index)).getState());
  	}
            /**
             * Returns a copy of str in which each char is XORed with one of five fixed values,
             * picked by the char's position modulo 5.
             */
            private static String decodeString(String str)
   { 
   	 char[] chars = str.toCharArray();  
   	 int length = chars.length;  
   	 for(int i=0; i < length; i++)  
   	 {  
   	  switch(i%5){  
   	   case 0:  
    	   chars[i] = (char)(((int)(chars[i]))^(71));  
    	   break;  
   	   case 1:  
    	   chars[i] = (char)(((int)(chars[i]))^(127));  
    	   break;  
    	 case 2:  
    	   chars[i] = (char)(((int)(chars[i]))^(94));  
    	   break;  
    	 case 3:  
    	   chars[i] = (char)(((int)(chars[i]))^(114));  
    	   break;  
    	 default:  
    	   chars[i] = (char)(((int)(chars[i]))^(90));   
    	 }  
    	}  
    	return new String(chars);  
	}

}
