package chat;

import java.io.Serializable;

/**
The request to log a user in, answered by the server.
*/

public class UserLoginRequest implements Serializable
{
	public User user;

	/// 0 waiting for the server, 1 accepted, 2 refused

	public int status = 0;

	public String message = "";

	public UserLoginRequest(User user)
	{
		this.user = user;
	}
}
