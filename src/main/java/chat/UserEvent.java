package chat;

import java.io.Serializable;

/**
The base of all events concerning one user.
*/

public class UserEvent implements Serializable
{
	/// The user concerned

	public int userId;

	public UserEvent(int userId)
	{
		this.userId = userId;
	}
}
