package chat;

/** Request zum Beenden des Servers. */
public class ServerStopRequest extends ServerAdministrationRequest {
  public ServerStopRequest(String adminPassword) {
    super(adminPassword);
  }
}
