package chat;

import java.io.Serializable;

/**
The event carrying all rooms of the server.
*/

public class RoomListEvent implements Serializable
{
	public IntegerHashtable rooms;

	public RoomListEvent(IntegerHashtable rooms)
	{
		this.rooms = rooms;
	}
}
