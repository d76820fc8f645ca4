package chat;

/** Request zum Lesen der Benutzerdaten am Serverobjekt.
  * Die Daten befinden sich nach Ausfüllen des Requests im Objekt 'user'.
  */
public class ServerGetUserDataRequest extends ServerAdministrationRequest {
  public User user;

  public ServerGetUserDataRequest (String adminPassword,String userName) {
    super(adminPassword);
    user=new User(userName,"");
  }
}
