package chat;

import java.awt.Point;
import java.io.Serializable;

/**
The event carrying a user's new avatar position.
*/

public class UserPositionEvent extends UserEvent implements Serializable
{
	/// The user's new position

	public Point position;

	public UserPositionEvent(int id, Point position)
	{
		super(id);
		this.position = new Point(position);
	}
}
