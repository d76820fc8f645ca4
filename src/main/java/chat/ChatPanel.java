package chat;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * ChatPanel is responsible for the layout and operation of the main chat panel
 * displayed when chatting.  It contains a number of sub-panels which in turn
 * contain the entry field, list, history list, etc.
 */

public class ChatPanel extends Panel implements ActionListener, MouseListener, KeyListener, FocusListener
{ 
  private ChatApplet chatApplet; //Pointer to the applet that owns this panel.
  //Requested panel sizes:
  private Dimension roomListSize = ChatRepository.defaultSize;
  private Dimension roomCanvasSize = ChatRepository.defaultSize;
  private Dimension moodCanvasSize = ChatRepository.defaultSize;
  //Panels and canvases:
  private InsetsPanel mainPanel, listPanel, spacerPanel, roomsPanel, inputPanel; 
  private InsetsPanel bottomPanel, moodPanel, unusedPanel;
  private NavigationCanvas navigationCanvas;
  private RoomListPanel roomListPanel;
  private MoodCanvas moodCanvas;
  //Entry field and output label:
  protected TextField inputField;
  protected Label inputLabel;
  private RoomCanvas roomCanvas;
  private ViewCanvas viewCanvas;
  private HistoryPanel historyPanel;
  private TextArea outputArea;
/***************************************************************************/   
  /**
   * ChatPanel
   * Constructor function for a new ChatPanel object.
   * @param chatApplet      The ChatApplet object that owns this panel.
   *
   */
  public ChatPanel(ChatApplet chatApplet)
  {//Get parent panel and set layout:
    this.chatApplet = chatApplet;
    mainPanel = new InsetsPanel(ChatRepository.defaultInsets);
    mainPanel.setLayout(new BorderLayout());
    //Set up the view canvas:
    viewCanvas = new ViewCanvas(this.chatApplet);
    viewCanvas.setBackground(ChatRepository.canvasBackground);
    mainPanel.add(viewCanvas, BorderLayout.CENTER);
    //Set up the room-list panel
    listPanel = new InsetsPanel();
    listPanel.setLayout(new BorderLayout());
    roomListPanel = new RoomListPanel(chatApplet);
    roomListPanel.setSize(roomListSize);
    //Set up the panel for the room canvas:
    roomsPanel = new InsetsPanel(ChatRepository.defaultInsets);
    roomCanvas = new RoomCanvas(this.chatApplet);
    roomCanvas.setBackground(ChatRepository.canvasBackground);
    roomCanvas.setSize(roomCanvasSize);
    roomsPanel.add(roomCanvas);
    //Set up the mood panel:
    moodPanel = new InsetsPanel(ChatRepository.defaultInsets);
    moodCanvas = new MoodCanvas(this.chatApplet);
    moodCanvas.setSize(moodCanvasSize);
    moodPanel.add(moodCanvas);
    
    //Add the canvases to a GridLayout panel:
    Container rightPanel = new Panel();
    rightPanel.setLayout(new GridLayout(2,1));
    rightPanel.add(roomsPanel);
    rightPanel.add(moodPanel);
    listPanel.add(roomListPanel, BorderLayout.CENTER);
    listPanel.add(rightPanel, BorderLayout.SOUTH);
    
    //Set up the text input and output:
    inputPanel = new InsetsPanel(new Insets(ChatRepository.defaultInsets.top, 0, ChatRepository.defaultInsets.bottom, 0));
    inputLabel = new Label(decryptString(""), Label.RIGHT);
    historyPanel = new HistoryPanel(decryptString(""), this.chatApplet);
    inputField = new TextField(75);
    outputArea = new TextArea("", 6, 25, TextArea.SCROLLBARS_VERTICAL_ONLY);
    outputArea.setEditable(false);
    inputField.addKeyListener(this);
    inputField.addActionListener(this);
    inputField.addMouseListener(this);
    inputPanel.setLayout(new GridBagLayout());
    //Add history panel only if allowed:
    if(this.chatApplet.getBooleanParameter(decryptString(""), true))
      ChatUtil.addStretchedDefault(inputPanel, historyPanel);
    //Add remaining components:
    ChatUtil.addToGridDefault(inputPanel, inputLabel);  
    ChatUtil.addStretchedDefault(inputPanel, inputField);
    //Create the navigation canvas:
        navigationCanvas =
          new NavigationCanvas(
          chatApplet, chatApplet.loadImage(decryptString("")), chatApplet.loadImage(decryptString("")), 
          chatApplet.loadImage(decryptString("")), chatApplet.loadImage(decryptString("")));
    //Add input panel and navigator to bottom strip:
    bottomPanel = new InsetsPanel(new Insets(0, ChatRepository.borderInsets.left, 0, ChatRepository.borderInsets.right));
    bottomPanel.setLayout(new BorderLayout());
    bottomPanel.add(inputPanel, BorderLayout.NORTH);
    bottomPanel.add(navigationCanvas, BorderLayout.EAST);
    bottomPanel.add(outputArea, BorderLayout.CENTER);
    mainPanel.add(bottomPanel, BorderLayout.SOUTH);
    //Set layout for this panel:
    setLayout(new BorderLayout());
    setFont(ChatRepository.defaultFont);
    add(mainPanel, BorderLayout.CENTER);  
    add(listPanel, BorderLayout.EAST);
    //Register the history panel with the applet:
    this.chatApplet.setHistoryPanel(historyPanel);
  }
/***************************************************************************/
  /**
   * focusGained
   * Receiver method for focus gained events.
   * @param fe         The FocusEvent that caused this to be called
   *
   */
  public void focusGained(FocusEvent fe) {}
/***************************************************************************/
  /**
   * focusLost
   * Receiver method for focus lost events.
   * @param fe         The FocusEvent that caused this to be called
   *
   */
  public void focusLost(FocusEvent fe) {}
/***************************************************************************/
  /**
   * actionPerformed
   * Receiver routine for action events.
   * @param ae         The ActionEvent that caused this to be called.
   *
   */
  public void actionPerformed(ActionEvent ae)
  {//Send the entry text and clear the field:
    if(ae.getSource() == inputField)
    {
      chatApplet.setMessage(chatApplet.getCurrentUser().getId(), inputField.getText(), true);
      inputField.setText("");
    }
  }
/***************************************************************************/
  /**
   * handleKey
   * Receiver method called by the keyPressed(), keyReleased() and keyTyped() methods.
   * @param      key_event  The event that called this method.
   *
   */
  public void handleKey(KeyEvent key_event)
  {//Alt + keypress events control agent movement directly
    if(key_event.isAltDown()&&key_event.getID()==KeyEvent.KEY_PRESSED)
    {//Move backwards:
      if(key_event.getKeyCode() == KeyEvent.VK_DOWN)
        chatApplet.moveUser(chatApplet.getCurrentUser().getId(), new Point(
          chatApplet.getCurrentUser().getPosition().x - 
          (int)(2.0 * ChatMath.cos(chatApplet.getCurrentUser().getHeading())),
          chatApplet.getCurrentUser().getPosition().y +
          (int)(2.0 * ChatMath.sin(chatApplet.getCurrentUser().getHeading()))),
          true);
      else if(key_event.getKeyCode() == KeyEvent.VK_UP)
      {//Move forwards:
        chatApplet.moveUser(chatApplet.getCurrentUser().getId(), new Point(
          chatApplet.getCurrentUser().getPosition().x + 
          (int)(2.0 * ChatMath.cos(chatApplet.getCurrentUser().getHeading())),
          chatApplet.getCurrentUser().getPosition().y -
          (int)(2.0 * ChatMath.sin(chatApplet.getCurrentUser().getHeading()))),
          true);
      }
      else if(key_event.getKeyCode() == KeyEvent.VK_LEFT)
        chatApplet.setUserHeading(chatApplet.getCurrentUser().getId(), chatApplet.getCurrentUser().getHeading() + 2, true);
      else if(key_event.getKeyCode() == KeyEvent.VK_RIGHT)
        chatApplet.setUserHeading(chatApplet.getCurrentUser().getId(), chatApplet.getCurrentUser().getHeading() - 2, true);
    }        
    //Notify the applet of activity in the entry field:
    if(key_event.getComponent() == inputField)
    {
      if(chatApplet.isDateMode())
        chatApplet.clearDate();
    }
  }
/***************************************************************************/
  /**
   * keyPressed
   * Receiver routine for KeyPress events.
   * @param key_event  The KeyEvent that caused this to be called.
   *
   */ 
  public void keyPressed(KeyEvent key_event)
  {
    handleKey(key_event);
  }
/***************************************************************************/
  /**
   * keyReleased
   * Receiver routine for KeyRelease events.
   * @param key_event  The KeyEvent that caused this to be called.
   *
   */ 
  public void keyReleased(KeyEvent key_event)
  {
    handleKey(key_event);
  }
/***************************************************************************/
  /**
   * keyTyped
   * Receiver routine for KeyType events.
   * @param key_event  The KeyEvent that caused this to be called.
   *
   */ 
  public void keyTyped(KeyEvent key_event)
  {
    handleKey(key_event);
  }
/***************************************************************************/
  /**
   * mouseClicked
   * Receiver method for mouse click events.
   * @param mouse_event  The MouseEvent that caused this method to be called.
   *
   */
  public void mouseClicked(MouseEvent mouse_event)
  {
    if(mouse_event.getComponent() == inputField)
    {//Notify the applet of activity in the entry field:
      if(chatApplet.isDateMode())
        chatApplet.clearDate();
    }
  }
/***************************************************************************/
  /**
   * mouseEntered
   * Receiver method for mouse focus events.
   * @param mouse_event  The MouseEvent that caused this method to be called.
   *
   */
  public void mouseEntered(MouseEvent mouse_event){}
/***************************************************************************/
  /**
   * mouseExited
   * Receiver method for mouse focus events.
   * @param mouse_event  The MouseEvent that caused this method to be called.
   *
   */
  public void mouseExited(MouseEvent mouse_event){}
/***************************************************************************/
  /**
   * mousePressed
   * Receiver method for mouse button events.
   * @param mouse_event  The MouseEvent that caused this method to be called.
   *
   */
  public void mousePressed(MouseEvent mouse_event){}
/***************************************************************************/
  /**
   * mouseReleased
   * Receiver method for mouse button events.
   * @param mouse_event  The MouseEvent that caused this method to be called.
   *
   */
  public void mouseReleased(MouseEvent mouse_event){}
/***************************************************************************/
  /**
   * repaintView
   * Tell the view panel to repaint.
   *
   */
  public void repaintView()
  {
    viewCanvas.repaint();
  }
/***************************************************************************/
  /**
   * refreshRoomList
   * Tell the room list to refresh.
   *
   */
  public void refreshRoomList()
  {
    roomListPanel.refresh();
  }
/***************************************************************************/
  /**
   * resetRoomList
   * Tell the room list to reset.
   *
   */
  public void resetRoomList()
  {
    roomListPanel.refresh();
  }
/***************************************************************************/
  /**
   * repaintRoomCanvas
   * Tell the room canvas to repaint.
   *
   */
  public void repaintRoomCanvas()
  {
    roomCanvas.repaint();
  }
/***************************************************************************/
  /**
   * repaintMoodCanvas
   * Tell the mood canvas to repaint.
   *
   */
  public void repaintMoodCanvas()
  {
    moodCanvas.repaint();
  }
/***************************************************************************/
  /**
   * appendText
   * Append a message to the output area.
   *
   */
  public void appendText(String sName, String sMessage)
  {
    outputArea.append(new StringBuffer(decryptString("")).append(sName).append(decryptString("")).
      append(sMessage).toString());
  }
/***************************************************************************/
  /**
   * clearOutput
   * Clear the output area.
   *
   */
  public void clearOutput()
  {
    outputArea.setText("");
  } 
/***************************************************************************/ 
    
private static String decryptString(String encryptedString)
{
	    // Decrypter for encrypted strings
    	char[] key = new char[]{116, 45, 42, 95, 37};
    	
    	char[] dataArray = encryptedString.toCharArray();
    	
    	for (int i=0; i < dataArray.length; i++)
    		dataArray[i] = (char) (dataArray[i] ^ key[ i % key.length ]);
    		    	
	    return  new String(dataArray);
	  
}


}//end class definition.
