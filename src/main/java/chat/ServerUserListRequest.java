package chat;

/** Ein ServerAdministrationRequest, der an das Serverobjekt gesendet wird, um eine Liste der
  * Benutzer zu erhalten.
  * Die Liste der Benutzer befindet sich nach Ausführen des Requests im Feld "userList".
  */
public class ServerUserListRequest extends ServerAdministrationRequest {
  public SortedStringVector userList;

  public ServerUserListRequest (String adminPassword) {
    super(adminPassword);
  }
}
