package chat;

import java.io.Serializable;

/**
The base of all events concerning one room.
*/

public class RoomEvent implements Serializable
{
	public int roomId;

	public RoomEvent(int roomId)
	{
		this.roomId = roomId;
	}
}
