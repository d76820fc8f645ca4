package chat;

/**
The event that removes a room.
*/

public class RoomRemoveEvent extends RoomEvent
{
	public RoomRemoveEvent(int roomId)
	{
		super(roomId);
	}
}
