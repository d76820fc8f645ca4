package chat;

import java.io.Serializable;

/**
The event carrying a user's new heading.
*/

public class UserHeadingEvent extends UserEvent implements Serializable
{
	public int heading;

	public UserHeadingEvent(int id, int heading)
	{
		super(id);
		this.heading = heading;
	}
}
