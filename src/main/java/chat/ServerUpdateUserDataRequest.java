package chat;

/** Request zum Aktualisieren der Benutzerdaten am Serverobjekt. */
public class ServerUpdateUserDataRequest extends ServerAdministrationRequest {
  public User user;

  public ServerUpdateUserDataRequest (String adminPassword, User user) {
    super(adminPassword);
    this.user = user;
  }
}
