package chat;

/** Ereignis, das die Änderung der mit einem Raum verbundenen Daten des Raums anzeigt.
  */
public class RoomUpdateEvent extends RoomEvent {
  Room room;

  public RoomUpdateEvent (Room r) {
    super(r.getId());
    this.room = (Room)r.clone();
  }

  public RoomUpdateEvent (int id){ 
    this(new Room(id,"",ChatRepository.DEFAULT_ADMINISTRATOR));
  }
}
