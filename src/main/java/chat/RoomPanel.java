/*
 * Builds a form for one room: text fields for the name, user count and administrator, text areas
 * for the info and rules, a public/private checkbox pair and a one-column name list. showRoom
 * copies a Room's data into these widgets, records the room id and keeps the room's invited and
 * kicked name vectors. updateListMode then chooses which of the two vectors the list shows, and
 * the list title, from the private flag. Room id 0 is handled separately: its name, info and rules
 * are read-only and its private checkbox is disabled.
 */
package chat;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.util.Enumeration;
import java.util.Vector;

/** Panel zur Darstellung der Informationen über einen Raum.
  */
public class RoomPanel extends Panel {
  protected ChatApplet chatApplet;
  protected Panel contentPanel;
  protected FramedPanel infoPanel, usersPanel, listPanel;
  protected TextField nameField, administratorField, userCountField;
  protected TextArea infoArea,rulesArea;
  protected Checkbox privateCheckbox, publicCheckbox;
  protected CheckboxGroup visibilityGroup;
  /**
   * Shows the invited users when the room is private and the kicked users otherwise.
   */
  protected XList userList; // Liste der gesperrten oder eingeladenen Benutzer
  /**
   * These start as empty vectors and are replaced on every showRoom call.
   */
  protected Vector invitedUsers, kickedUsers;
  private int roomId;

  public RoomPanel (ChatApplet c) {
    // A single list column, 160 pixels wide.
    int[] columnWidth={160};
    String[] headers={ decode("") };

    chatApplet = c;
    invitedUsers = new Vector();
    kickedUsers = new Vector();
    infoPanel = new FramedPanel(decode(""),ChatRepository.defaultInsets);
    infoPanel.setLayout(new GridBagLayout());
    ChatUtil.addToGridDefault(infoPanel,new Label(decode(""),Label.RIGHT));
    ChatUtil.addStretchedDefault(infoPanel,nameField = new TextField());
    ChatUtil.addToGridDefault(infoPanel,new Label(decode(""),Label.RIGHT));
    ChatUtil.addStretchedDefault(infoPanel,userCountField=new TextField());
    ChatUtil.addToGridDefault(infoPanel,new Label(decode(""),Label.RIGHT));
    ChatUtil.addStretchedDefault(infoPanel,administratorField = new TextField());
    ChatUtil.addStretchedDefault(infoPanel,new Label(decode(""),Label.LEFT));
    ChatUtil.addStretchedDefault(infoPanel,infoArea = new TextArea("",3,80,TextArea.SCROLLBARS_NONE));
    ChatUtil.addStretchedDefault(infoPanel,new Label(decode(""),Label.LEFT));
    ChatUtil.addStretchedDefault(infoPanel,rulesArea = new TextArea("",5,80,TextArea.SCROLLBARS_NONE));
    // The administrator and user-count fields are never editable. The editable state of the name,
    // info and rules fields is set per room in showRoom.
    administratorField.setEditable(false);
    userCountField.setEditable(false);
    usersPanel = new FramedPanel(decode(""),ChatRepository.defaultInsets);
    usersPanel.setLayout(new GridBagLayout());
    // The shared group lets only one of the two checkboxes be selected at a time.
    visibilityGroup= new CheckboxGroup();
    publicCheckbox = new Checkbox(decode(""),visibilityGroup,true);
    privateCheckbox = new Checkbox(decode(""),visibilityGroup,true);
    ChatUtil.addStretchedDefault(usersPanel,publicCheckbox);
    ChatUtil.addStretchedDefault(usersPanel,privateCheckbox);

    // The title starts empty and is set by updateListMode.
    listPanel = new FramedPanel("",ChatRepository.defaultInsets);
    listPanel.setLayout(new BorderLayout());
    listPanel.add(userList = new XList(1),BorderLayout.CENTER);
    userList.setColumnWidths(columnWidth);
    userList.setHeaders(headers);
    userList.setSorted(true);
    // The list only displays names and has no row selection.
    userList.setSelectable(false);

    contentPanel = new Panel();
    contentPanel.setLayout(new GridLayout(3,1));
    contentPanel.add(usersPanel);
    contentPanel.add(listPanel);
    contentPanel.add(listPanel);

    setLayout(new BorderLayout());
    setFont(ChatRepository.defaultFont);
    add(infoPanel,BorderLayout.NORTH);
    add(contentPanel,BorderLayout.CENTER);
  }

  /** gesperrte / eingeladene Anwender anzeigen
    */
  public void updateListMode (boolean privateMode) {
    listPanel.setTitle(privateMode?decode(""):decode(""));
    // For example, a private room lists invitedUsers, and a public room lists kickedUsers.
    fillUserList(privateMode?invitedUsers:kickedUsers);
  }

  /** Benutzerliste aktualisieren */
  public void fillUserList (Vector names) {
    // Each element is cast to String, so the vector must hold only strings. The list is sorted, so
    // the vector's order does not affect the display.
    Enumeration e = names.elements();
    userList.clear();
    while (e.hasMoreElements()) {
      String[] row=new String[1];
      row[0]=(String)e.nextElement();
      userList.addRow(row);
    }
  }

  public void showRoom(Room room) {
    setRoomId(room.getId());
    nameField.setText(room.getName());
    // Rooms with id 0 keep their name fixed, and the same rule governs the private checkbox, the
    // info area and the rules area below.
    nameField.setEditable(room.getId()!=0);
    userCountField.setText(new Integer(room.getNrOfUsers()).toString());
    // Both states are set explicitly so that the pair matches the room's private flag.
    publicCheckbox.setState(!room.isPrivate());
    privateCheckbox.setState(room.isPrivate());
    privateCheckbox.setEnabled(room.getId()!=0);
    administratorField.setText(room.getAdministrator());
    infoArea.setText(room.getInfo());
    infoArea.setEditable(room.getId()!=0);
    rulesArea.setText(room.getRules());
    rulesArea.setEditable(room.getId()!=0);
    // The panel keeps the vectors the room returns and lists them until the next showRoom call.
    invitedUsers=room.getInvitedUsers();
    kickedUsers=room.getKickedUsers();
    // Reapplies the list mode so the list and its title match the newly shown room.
    updateListMode(room.isPrivate());
  }

  private void setRoomId(int roomId) {
    this.roomId = roomId;
  }

  public int getRoomId() {
    return roomId;
  }
  
  /**
   * Each character is XORed with the key entry at its index modulo the key length, so applying the
   * method twice returns the input.
   */
  private static String decode(String s) {
    final int k[] = new int[] { 5,6,108,85,43 };
    char c[] = s.toCharArray();
    for (int i = 0, l = c.length; i < l; i++)
      c[i] ^= (char)(k[i % k.length]);
    return new String(c);
  }	
}
