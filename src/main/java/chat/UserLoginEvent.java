package chat;

import java.io.Serializable;

/**
The event announcing a user who has logged in.
*/

public class UserLoginEvent implements Serializable
{
	public User user;

	public UserLoginEvent(User user)
	{
		this.user = user;
	}
}
