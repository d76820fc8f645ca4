package chat;

import java.io.Serializable;

/**
The event carrying a user's new mood.
*/

public class UserMoodEvent extends UserEvent implements Serializable
{
	public int mood;

	public UserMoodEvent(int id, int mood)
	{
		super(id);
		this.mood = mood;
	}
}
