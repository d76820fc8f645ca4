package chat;

// A room's settings as others see them: the room panel, read only

public class UneditableRoomPanel extends RoomPanel {

  public UneditableRoomPanel(ChatApplet c) {
    super(c);
    ChatUtil.setReadOnly(this);
  }

  public void showRoom(Room room) {
    super.showRoom(room);
    ChatUtil.setReadOnly(this);
  }
}
