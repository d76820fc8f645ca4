package chat;

import java.awt.Point;
import java.io.Serializable;

/**
 The event that moves a user's avatar to a specified room and location.
 */

public class UserRoomEvent extends UserEvent implements Serializable
{
	/// The new room

	public int roomId;

	/// The new location

	public Point position;

	public UserRoomEvent(int id, int roomId, Point position)
	{
		super(id);
		this.roomId = roomId;
		this.position = position;
	}
}
