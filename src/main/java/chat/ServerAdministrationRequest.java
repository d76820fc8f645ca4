package chat;

import java.io.Serializable;

/**
The base of all requests administering the server.
*/

public class ServerAdministrationRequest implements Serializable
{
	public String adminKey;

	/// 0 not yet handled, 1 done, 2 refused, 3 no such user

	public int status = 0;

	public ServerAdministrationRequest(String adminKey)
	{
		this.adminKey = adminKey;
	}
}
