package chat;

/** Ereignis, das die Erstellung eines Raums mit den entsprechenden Raumdaten anzeigt.
  */
public class RoomCreateEvent extends RoomEvent {
  public Room room;

  public RoomCreateEvent (Room r) {
    super(r.getId());
    room = (Room)r.clone();
  }

  public RoomCreateEvent (int id) {
    this(new Room(id,"",ChatRepository.DEFAULT_ADMINISTRATOR));
  }
}
