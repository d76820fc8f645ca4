package chat;

import java.io.Serializable;

/**
The event announcing that a user logs out.
*/

public class UserLogoutEvent extends UserEvent implements Serializable
{
	public UserLogoutEvent(int id)
	{
		super(id);
	}
}
