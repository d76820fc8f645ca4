/*
 * Administration applet that opens a socket to the code-base host on the port typed into a field,
 * sends request objects that carry the admin password, and handles the replies. Buttons and the
 * user choice go through actionPerformed or itemStateChanged, which build requests from the field
 * values and write them through sendRequest. A worker thread started by connect runs run, which
 * reads replies, logs their status and, for status 1, refreshes the user choice or the password
 * and email fields. The connected flag is shared by both threads: disconnect clears it, which ends
 * the reader loop and makes sendRequest drop requests.
 */
package chat;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/** Applet für die Administration des Servers.
  * Stellt grundlegende Funktionen zum Herunterfahren des Servers sowie zum Bearbeiten und Löschen
  * von Benutzern zur Verfügung.
*/
public class ServerAdministrationApplet extends Applet implements Runnable,ActionListener,ItemListener {
  private Thread worker;
  private Socket socket;
  private ObjectOutputStream output;
  private ObjectInputStream input;
  private Button connectButton, disconnectButton, stopButton, deleteButton, updateButton, listButton;
  private TextField adminPasswordField;
  private TextField portField;
  private Label statusLabel;
  private String host;
  private boolean connected;
  private FramedPanel serverPanel, userPanel;

  private Choice userChoice;
  private TextField passwordField;
  private TextField emailField;

  public void init () {
    // Both panels use the applet's insets of 10 pixels on each side.
    serverPanel = new FramedPanel(decode(""),getInsets());
    userPanel = new FramedPanel(decode(""),getInsets());
    setBackground(Color.lightGray);
    serverPanel.setLayout(new GridBagLayout());
    addWithInsets(serverPanel,new Label(decode(""),Label.RIGHT),getInsets());
    addStretched(serverPanel,adminPasswordField = new TextField(20),getInsets());
    addWithInsets(serverPanel,new Label(decode(""),Label.RIGHT),getInsets());
    addStretched(serverPanel,portField = new TextField(5),getInsets());
    adminPasswordField.setEchoChar('*');
    connectButton = new Button(decode(""));
    listButton = new Button(decode(""));
    disconnectButton = new Button(decode(""));
    stopButton = new Button(decode(""));
    // One constraints object is reused for all six buttons; GridBagLayout stores a copy on every
    // setConstraints call. Each button gets weight 1 and fills its cell horizontally.
    GridBagConstraints gc = new GridBagConstraints();
    gc.insets = getInsets();
    gc.weightx = 1.0;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridwidth = 1;
    addWithConstraints(serverPanel,connectButton,gc);
    addWithConstraints(serverPanel,listButton,gc);
    addWithConstraints(serverPanel,stopButton,gc);
    addWithConstraints(serverPanel,disconnectButton,gc);
    userPanel.setLayout(new GridBagLayout());
    addWithInsets(userPanel,new Label(decode(""),Label.RIGHT),getInsets());
    addStretched(userPanel,userChoice = new Choice(),getInsets());
    addWithInsets(userPanel,new Label(decode(""),Label.RIGHT),getInsets());
    addStretched(userPanel,passwordField = new TextField(),getInsets());
    addWithInsets(userPanel,new Label(decode(""),Label.RIGHT),getInsets());
    addStretched(userPanel,emailField = new TextField(),getInsets());
    addWithConstraints(userPanel,updateButton = new Button(decode("")),gc);
    addWithConstraints(userPanel,deleteButton = new Button(decode("")),gc);
    setLayout(new BorderLayout());
    add(serverPanel,BorderLayout.NORTH);
    add(userPanel,BorderLayout.CENTER);
    connectButton.addActionListener(this);
    listButton.addActionListener(this);
    disconnectButton.addActionListener(this);
    stopButton.addActionListener(this);
    userChoice.addItemListener(this);
    updateButton.addActionListener(this);
    deleteButton.addActionListener(this);
    // The server is reached on the host the applet was loaded from.
    host = getCodeBase().getHost();
    // The port field is prefilled from an applet parameter.
    portField.setText(getParameter(decode("")));  	
    // Puts the buttons into the disconnected state at startup; the null checks allow this before
    // any socket exists.
    disconnect();
  }

  /** Komponente dem Container mit den in 'constraints' gespeicherten Vorgaben hinzufügen.
    * Besitzt der Container keinen GridBagLayout-Manager, so wird ein solcher gesetzt.
    */
  static public void addWithConstraints (Container container,Component component,GridBagConstraints constraints) {
    // The layout is replaced only when it is not already a GridBagLayout, so earlier constraints
    // are kept.
    if (!(container.getLayout() instanceof GridBagLayout))
      container.setLayout(new GridBagLayout());
    ((GridBagLayout)container.getLayout()).setConstraints(component, constraints);
    container.add(component);
  }

  /** Komponente dem Container unter Beachtung des Ihr zugewiesenen Raums 'insets' hinzufügen.
    * Die Komponente wird links oben expandiert dargestellt.
    */
  static public void addWithInsets (Container container,Component component,Insets insets) {
    GridBagConstraints gc = new GridBagConstraints();
    gc.anchor = GridBagConstraints.NORTHWEST; // links oben anheften (statt CENTER- default)
    // Each inset is halved, so 10 becomes 5 on every side and two neighboring components together
    // keep the full 10-pixel gap.
    gc.insets = new Insets(insets.top/2,insets.left/2,insets.bottom/2,insets.right/2);
    gc.fill = GridBagConstraints.BOTH; //  Komponenten expandieren, d.h. volle Länge
    addWithConstraints(container,component,gc);
  }

  /** Komponente dem Container unter Beachtung des Ihr zugewiesenen Standardraums hinzufügen.
    * Die Komponente wird links oben expandiert dargestellt.
    */
  static public void addWithDefaultInsets (Container container,Component component) {
    addWithInsets(container,component,ChatRepository.defaultInsets);
  }

  /** Komponente dem Container unter Beachtung der angegebenen Abstände hinzufügen und auf die gesamte Zeile strecken. */
  static public void addStretched (Container container,Component component,Insets insets) {
    GridBagConstraints gc = new GridBagConstraints();
    gc.anchor = GridBagConstraints.NORTHWEST; // links oben anheften (statt CENTER- default)
    gc.insets = new Insets(insets.top/2,insets.left/2,insets.bottom/2,insets.right/2);
    // Weight 1 makes this component take the spare width of its row.
    gc.weightx = 1.0;
    gc.fill = GridBagConstraints.BOTH; //  Komponenten expandieren, d.h. volle Länge
    gc.gridwidth = GridBagConstraints.REMAINDER; // Komponente belegt den Rest der Zeile
    addWithConstraints(container,component,gc);
  }

  /** Komponente dem Container unter Beachtung der Standardabstände hinzufügen und auf die gesamte Zeile strecken. */
  static public void addStretchedDefault (Container container,Component component) {
    addStretched(container,component,ChatRepository.defaultInsets);
  }

  /** Trennt die Verbindung zum Server. */
  public void disconnect () {
    try {
      // The flag is cleared first so that the worker loop stops after its current read ends.
      connected=false;
      // Closing the socket also ends a readObject that is blocked in the worker thread, by raising
      // an exception there.
      if (socket!=null)
        socket.close();
      if (output!=null)
        output.close();
      if (input!=null)
        input.close();
      connectButton.setEnabled(true);
      listButton.setEnabled(false);
      disconnectButton.setEnabled(false);
      stopButton.setEnabled(false);
      // The user panel stays disabled until a user list reply enables it.
      userPanel.setEnabled(false);
      System.out.println(decode(""));
    }
    catch (IOException e) {
      System.out.println(decode("") + e);
    }
  }

  /** Stellt eine Verbindung zum Server her. */
  public void connect () {
    try {
      System.out.println(decode(""));
      // Text in the port field that is not a number raises NumberFormatException, which is only
      // logged because nothing has been opened. Socket failures are handled by disconnect.
      socket=new Socket(host,new Integer(portField.getText()).intValue());
      // The ObjectInputStream constructor blocks until it reads the stream header, so the server
      // must send its header before it waits for this side's header.
      input = new ObjectInputStream(socket.getInputStream());
      output = new ObjectOutputStream(socket.getOutputStream());
      // Set before the worker starts so that run does not exit at once.
      connected=true;
      worker = new Thread(this);
      worker.start();
      connectButton.setEnabled(false);
      listButton.setEnabled(true);
      disconnectButton.setEnabled(true);
      stopButton.setEnabled(true);
      System.out.println(decode(""));
    }
    catch (IOException e) {
      System.out.println(decode("") + e);
      disconnect();
    }
    catch (NumberFormatException e) {
      System.out.println(decode("") + e);
    }
  }

  public void actionPerformed (ActionEvent e) {
    if (e.getSource()==stopButton)
      sendRequest(new ServerStopRequest(adminPasswordField.getText()));
    else if (e.getSource()==listButton)
      sendRequest(new ServerUserListRequest(adminPasswordField.getText()));
    else if (e.getSource()==updateButton) {
      // Builds the updated user from the chosen name and the two text fields.
      User newUser=new User(userChoice.getSelectedItem(),passwordField.getText());
      newUser.setEmail(emailField.getText());
      sendRequest(new ServerUpdateUserDataRequest(adminPasswordField.getText(),newUser));
    }
    else if (e.getSource()==deleteButton)
      sendRequest(new ServerDeleteUserRequest(adminPasswordField.getText(),userChoice.getSelectedItem()));
    else if (e.getSource()==connectButton)
      connect();
    else if (e.getSource()==disconnectButton)
      disconnect();
  }

  /**
   * Choosing a user requests that user's data; the reply fills the fields in run.
   */
  public void itemStateChanged(ItemEvent e) {
    if (e.getSource()==userChoice)
      sendRequest(new ServerGetUserDataRequest(adminPasswordField.getText(),userChoice.getSelectedItem()));
  }

  public void run () {
    while (connected)
      try {
        // Reads one reply per pass. Any exception, including one from a closed socket, is logged
        // and leads to disconnect, which ends the loop.
        Object request=input.readObject();
        if (request instanceof ServerAdministrationRequest) {
          // Only status values 0 to 3 are logged; other values are passed over silently.
          switch (((ServerAdministrationRequest)request).status) {
            case 0:
              System.out.println(request+decode(""));
              break;
            case 1:
              System.out.println(request+decode(""));
              break;
            case 2:
              System.out.println(request+decode(""));
              break;
            case 3:
              System.out.println(decode("")+request);
              break;
          }
          if (((ServerAdministrationRequest)request).status==1) {
            if (request instanceof ServerUserListRequest) {
              SortedStringVector userList = ((ServerUserListRequest)request).userList;
              // Rebuilds the choice from the reply. If the list is not empty, the first user is
              // selected and its data requested, so the fields fill in without a click; an empty
              // list requests nothing.
              userChoice.removeAll();
              for (int i=0 ; i<userList.getSize() ; i++)
                userChoice.add(userList.getString(i));
              if (userChoice.getItemCount()>0) {
                userChoice.select(0);
                sendRequest(new ServerGetUserDataRequest(adminPasswordField.getText(),userChoice.getItem(0)));
              }
              userPanel.setEnabled(true);
            }
            else if (request instanceof ServerGetUserDataRequest) {
              User user = ((ServerGetUserDataRequest)request).user;
              // The choice is reselected by the name in the reply, keeping it in step with the
              // fields.
              userChoice.select(user.getName());
              passwordField.setText(user.getPassword());
              emailField.setText(user.getEmail());
            }
            else if (request instanceof ServerDeleteUserRequest)
              sendRequest(new ServerUserListRequest(adminPasswordField.getText()));
          }
        }
      }
      catch (Exception e) {
        System.out.println(decode("") + e+decode(""));
        disconnect();
      }
  }

  /** Sendet ein Request an den Server, sofern eine Verbindung besteht.
    * @param request zu sendendes Serverrequest.
    */
  public void sendRequest (Object request) {
    try {
      // Requests made without a connection are dropped without notice.
      if (!connected)
        return;
      System.out.println(decode("")+request);
      // Both the UI thread and the worker thread call this method, and the lock keeps their
      // objects from interleaving on the stream.
      synchronized (output) {
        output.writeObject(request);
      }
    }
    catch (IOException e) {
      // A failed write ends the connection.
      System.out.println(decode("")+e+decode(""));
      disconnect();
    }
  }

  public void stop () {
    // Closes the connection when the browser stops the applet.
    disconnect();
  }

  /** Liefert die Abstände des Applets zum Rand. */
  public Insets getInsets () {
    // A new 10-pixel Insets on every call, used both for the applet border and for the spacing
    // inside the panels.
    return new Insets(10,10,10,10);
  }
  
  /**
   * Each character is XORed with the key entry at its index modulo the key length, so applying the
   * method twice returns the input.
   */
  private static String decode(String s) {
    final int k[] = new int[] { 87,36,122,32,38 };
    char c[] = s.toCharArray();
    for (int i = 0, l = c.length; i < l; i++)
      c[i] ^= (char)(k[i % k.length]);
    return new String(c);
  }
}
