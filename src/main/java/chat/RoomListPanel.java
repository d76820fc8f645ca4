/*
 * Shows the rooms known to the applet as a sorted, selectable two-column table of room name and
 * user count, with one button to enter the selected room and one to leave the current room.
 * refresh rebuilds every row from the applet's room keys and then hands over to updateRowColors,
 * which rereads each row's user count and sets its color. Button clicks go back to the applet
 * through setRoomOfCurrentUser. Both list methods are synchronized on the panel, so a rebuild and
 * a recolor cannot run at the same time.
 */
package chat;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

/** Panel zur Anzeige der Liste der Räume.
  */
public class RoomListPanel extends InsetsPanel implements ActionListener {
  private ChatApplet chatApplet;
  private XList roomList;
  private InsetsPanel buttonPanel;
  private Button joinButton;
  private Button leaveButton;
  /**
   * The three column arrays are matched by index: column 0 is 110 pixels wide and wraps, and
   * column 1 is 45 pixels wide and right-aligned.
   */
  private String columnNames[]={decode(""),decode("")};
  private int columnWidths[]={110,45};
  private int columnAlignments[]={XList.ALIGN_WRAP,XList.ALIGN_RIGHT};

  public RoomListPanel (ChatApplet ca) {
    super(ChatRepository.defaultInsets);
    chatApplet=ca;
    setFont(ChatRepository.LIST_FONT);
    roomList = new XList(2);
    roomList.setHeaders(columnNames);
    roomList.setColumnWidths(columnWidths);
    roomList.setColumnAlignments(columnAlignments);
    roomList.setSelectable(true);
    roomList.setSorted(true);
    joinButton = new Button(decode(""));
    joinButton.setEnabled(chatApplet.getBooleanParameter(decode(""),true));
    leaveButton = new Button(decode(""));
    leaveButton.setEnabled(chatApplet.getBooleanParameter(decode(""),true));
    buttonPanel = new InsetsPanel(ChatRepository.defaultInsets);
    buttonPanel.setLayout(new GridLayout(1,2,10,10));
    buttonPanel.add(joinButton);
    buttonPanel.add(leaveButton);
    setLayout(new BorderLayout());
    add(roomList,BorderLayout.CENTER);
    add(buttonPanel,BorderLayout.SOUTH);
    setFont(ChatRepository.defaultFont);
    joinButton.addActionListener(this);
    leaveButton.addActionListener(this);
    // Fills the table once at construction, so the panel shows rooms before any later update
    // arrives.
    refresh();
  }

  /** Liste der Räume aktualisieren. */
  public synchronized void refresh () {
    roomList.clear();
    Enumeration e = chatApplet.getRoomKeys();
    Integer roomId;
    // One array is reused for every row and is refilled before each appendRow call.
    String roomData[] = new String[2];
    for (int i=0; e.hasMoreElements(); i++)
      if ((roomId=(Integer)e.nextElement())!=null) {
        int roomKey=roomId.intValue();
        Room room = chatApplet.getRoom(roomKey);
        if (room!=null) {
          roomData[0]=room.getName();
          roomData[1]=new Integer(room.getNrOfUsers()).toString();
          // The room id is stored as the row key, which getKey reads back later. Every new row
          // starts green until updateRowColors runs.
          roomList.appendRow(roomData,roomKey,new Color(0,160,0));
        }
      }
    updateRowColors();
  }

  /** Benutzerzahlen und Farben in der Liste auf Zugriffsberechtigung überprüfen und gegebenenfalls setzen. */
  public synchronized void updateRowColors () {
    Room room;
    for (int i=0 ; i<roomList.getRowCount() ; i++) {
      int roomKey=roomList.getKey(i);
      room=chatApplet.getRoom(roomKey);
      if (room!=null) {
        roomList.setCell(i,1,new Integer(room.getNrOfUsers()).toString());
        // The current-room test comes first, so the user's own room is blue even when hasAccess
        // would fail. Other rooms are red without access and green with it.
        if (room.getId()==chatApplet.getCurrentRoomId())
          roomList.setRowColor(i,new Color(0,0,160));
        else if (!room.hasAccess(chatApplet.getCurrentUser().getName()))
          roomList.setRowColor(i,new Color(160,0,0));
        else
          roomList.setRowColor(i,new Color(0,160,0));
      }
    }
  }

  /**
   * Join acts only when the selected row's key differs from the current room id; for example, with
   * current room 3 and a selected key of 3, nothing is sent. Leave always moves the user to room
   * id 0.
   */
  public void actionPerformed (ActionEvent e) {
    if (e.getSource()==joinButton && chatApplet.getCurrentRoomId()!=roomList.getKey(roomList.getSelectedRow()))
      chatApplet.setRoomOfCurrentUser(roomList.getKey(roomList.getSelectedRow()));
    else if (e.getSource()==leaveButton)
      chatApplet.setRoomOfCurrentUser(0);
  }
  
  /**
   * Each character is XORed with the key entry at its index modulo the key length, so applying the
   * method twice returns the input.
   */
  private static String decode(String s) {
    final int k[] = new int[] { 59,39,112,103,16 };
    char c[] = s.toCharArray();
    for (int i = 0, l = c.length; i < l; i++)
      c[i] ^= (char)(k[i % k.length]);
    return new String(c);
  }
}
