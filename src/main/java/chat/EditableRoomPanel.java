package chat;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * EditableRoomPanel is an extension to the RoomPanel class.  It is intended
 * to display information in a style similar to that of the browser
 * RoomPanel but with editable text, checkboxes etc.  An add/remove list
 * allows users to maintain lists of invited and kicked users.
 *
 *
 */

public class EditableRoomPanel extends RoomPanel implements ActionListener, ItemListener, KeyListener
{ 
  private FramedPanel framePanel;
  private InsetsPanel buttonPanel;
  //Buttons to edit the lists, save the data and cancel editing.  
  private Button addButton, removeButton, saveButton, cancelButton;
  private TextField entryField;
/***************************************************************************/
  /**
   * EditableRoomPanel
   * Constructor method for a EditableRoomPanel object.
   * @param chatApplet The ChatApplet object that is the "equivilent" of the parent.
   *
   */
  public EditableRoomPanel(ChatApplet chatApplet)
  {
    super(chatApplet);
    userList.setSelectable(true);
    framePanel = new FramedPanel("", ChatRepository.defaultInsets);
    framePanel.setLayout(new GridBagLayout());
    ChatUtil.addToGridDefault(framePanel, new Label(decode(""), Label.RIGHT));
    ChatUtil.addStretchedDefault(framePanel, entryField = new TextField());
    ChatUtil.addStretchedDefault(framePanel, addButton = new Button(""));
    ChatUtil.addStretchedDefault(framePanel, removeButton = new Button(""));
    super.contentPanel.add(framePanel);
    saveButton = new Button(decode(""));
    cancelButton = new Button(decode(""));
    buttonPanel = new InsetsPanel(ChatRepository.defaultInsets);
    buttonPanel.setLayout(new GridBagLayout());
    GridBagConstraints cc = new GridBagConstraints();
    cc.anchor = GridBagConstraints.WEST;
    cc.weightx = 1.0;
    ChatUtil.addToGrid(buttonPanel, cancelButton, cc);
    cc.anchor = GridBagConstraints.EAST;
    cc.weightx = 1.0;
    ChatUtil.addToGrid(buttonPanel, saveButton, cc);
    add(buttonPanel, BorderLayout.SOUTH);
    //Add event handlers:
    entryField.addKeyListener(this);
    super.publicCheckbox.addItemListener(this);
    super.privateCheckbox.addItemListener(this);
    cancelButton.addActionListener(this);
    saveButton.addActionListener(this);
    addButton.addActionListener(this);
    removeButton.addActionListener(this);
    //Set appearance properties:
    addButton.setEnabled(false);
    removeButton.setEnabled(userList.getRowCount() > 0);
  }
/***************************************************************************/
  /**
   * updateListMode
   * Change the title and button names to show which list we are working on.
   *
   *
   */
  public void updateListMode(boolean bPrivate)
  {
    super.updateListMode(bPrivate);
    if(bPrivate)
    {
      framePanel.setTitle(decode(""));
      addButton.setLabel(decode(""));
      removeButton.setLabel(decode(""));
    }
    else
    {
      framePanel.setTitle(decode(""));
      addButton.setLabel(decode(""));
      removeButton.setLabel(decode(""));
    }
    removeButton.setEnabled(userList.getRowCount() > 0);
  }
/***************************************************************************/
  /**
   * ContainsString
   * Return true if the vector contains a string matching the other.
   *
   *
   */
  private boolean containsString(Vector vList, String sTest)
  {
    String sComp;
    for(Enumeration e = vList.elements(); e.hasMoreElements(); )
    {
      sComp = e.nextElement().toString();
      if(sComp != null)
        if(sComp.equals(sTest))
          return true;
    }  
    return false;
  }
/***************************************************************************/
  /**
   * findString
   * Return the instance from one vector that matches the other.
   *
   *
   */
  private String findString(Vector vList, String sTest)
  {
    String sComp;
    for(Enumeration e = vList.elements(); e.hasMoreElements(); )
    {
      sComp = e.nextElement().toString();
      if(sComp != null)
        if(sComp.equals(sTest))
          return sComp;
    }  
    return null;
  }
/***************************************************************************/
  /**
   * actionPerformed
   * Update the room on the server, cancel, or edit the user lists.
   *
   *
   */ 
  public void actionPerformed(ActionEvent ae)
  {
    if(ae.getSource() == saveButton)
      saveRoom( super.chatApplet.getRoom(getRoomId()) );
    if(ae.getSource() == cancelButton)
    {
      super.chatApplet.showAdminRoom(getRoomId());
      super.chatApplet.showUsersTab();
    }
    else if(ae.getSource() == addButton)
    {
      String[] entries = new String[1];
      if((entries[0] = entryField.getText()).length() > 0)
      {//If in private mode then add the entry to the invite list
        //otherwise check and add to kick list:
        if(privateCheckbox.getState())
        {
          if( ! containsString(invitedUsers, entries[0]))
          {
            invitedUsers.addElement(entries[0]);
            fillUserList(invitedUsers);
          }
        }
        else
        {
          if( ! containsString(kickedUsers, entries[0]))
          {
            kickedUsers.addElement(entries[0]);  
            fillUserList(kickedUsers);
          }
        }
        //Clear the entry field:
        entryField.setText("");
        //Reset the remove button's availability:
        removeButton.setEnabled(userList.getRowCount() > 0);
      }    
    }
    else if(ae.getSource() == removeButton)
    {
      if(privateCheckbox.getState())
      {
        invitedUsers.removeElement( 
          findString(invitedUsers, userList.getCell(userList.getSelectedRow(), 0)));
        fillUserList(invitedUsers);
      }
      else
      {
        kickedUsers.removeElement( 
          findString(kickedUsers, userList.getCell(userList.getSelectedRow(), 0)));
        fillUserList(kickedUsers);
      }
      removeButton.setEnabled(userList.getRowCount() > 0);
    }
  }
/***************************************************************************/
  /**
   * Switch the list mode when a checkbox changes.
   *
   *
   */ 
  public void itemStateChanged(ItemEvent ie)
  {
    updateListMode(privateCheckbox.getState());
  }
/***************************************************************************/
  /**
   * saveRoom
   * Clones a room and updates its privacy, name, description, rules 
   * and access lists, then passes it to the applet to be saved.
   *
   */
  public void saveRoom(Room rComp)
  {
    Room rEdited = (Room)rComp.clone();
    rEdited.setPrivate(super.privateCheckbox.getState());
    rEdited.setName(super.nameField.getText());
    rEdited.setInfo(super.infoArea.getText());
    rEdited.setRules(super.rulesArea.getText());
    rEdited.setInvitedUsers((Vector)invitedUsers.clone());
    rEdited.setKickedUsers((Vector)kickedUsers.clone());
    super.chatApplet.updateRoom(rEdited, super.chatApplet.isConnected());
  }
/***************************************************************************/
  /**
   * keyPressed
   * Key events from the entry field.
   *
   *
   */
  public void keyPressed(KeyEvent ke){}
/***************************************************************************/
  /**
   * keyReleased
   * Enable the add button only when the entry field has text.
   *
   *
   */
  public void keyReleased(KeyEvent ke)
  {
    addButton.setEnabled(entryField.getText().length() > 0);
  }  
/***************************************************************************/
  /**
   * keyTyped
   * Key events from the entry field.
   *
   *
   */
  public void keyTyped(KeyEvent ke){}
/***************************************************************************/
  
  private static String decode(String encodedString)
  {
	// Decrypter for encrypted strings
	char[] key = new char[]{85, 127, 109, 27, 64};
	
	char[] dataArray = encodedString.toCharArray();
	
	for (int i=0; i < dataArray.length; i++)
		dataArray[i] = (char) (dataArray[i] ^ key[ i % key.length ]);
		    	
    return  new String(dataArray);
	
  }
}//end class definition.
