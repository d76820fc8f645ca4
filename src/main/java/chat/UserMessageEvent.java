package chat;

import java.io.Serializable;

/**
The event carrying a user's message.
*/

public class UserMessageEvent extends UserEvent implements Serializable
{
	public String message;

	public UserMessageEvent(int id, String message)
	{
		super(id);
		this.message = message;
	}
}
