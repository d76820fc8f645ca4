package chat;

/** Request zum Neustarten des Servers. */
public class ServerRestartRequest extends ServerAdministrationRequest {
  public ServerRestartRequest (String adminPassword) {
    super(adminPassword);
  }
}
