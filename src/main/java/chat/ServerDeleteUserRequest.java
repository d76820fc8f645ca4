package chat;

/** Request zum Löschen eines Benutzers am Serverobjekt. */
public class ServerDeleteUserRequest extends ServerAdministrationRequest {
  public String userName;

  public ServerDeleteUserRequest (String adminPassword,String userName) {
    super(adminPassword);
    this.userName=userName;
  }
}
