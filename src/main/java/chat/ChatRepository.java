package chat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

// The constants shared by the server, the chat applet and its panels.

public interface ChatRepository
{
  // the rooms every world starts with; the first is the lobby
  Dimension roomSize = new Dimension(200, 200);
  String[] roomNames = {"Lobby", "Garden", "Library", "Cellar"};
  boolean[] roomPrivate = {false, false, false, true};
  // rooms that invite the demo guest
  boolean[] ROOM_INVITATIONS = {false, false, false, true};
  // a room's administrator until one is set
  String DEFAULT_ADMINISTRATOR = "admin";

  // the demo world's simulated users
  String[] SIMULATED_USERS = {"Anna", "Bert", "Clara", "David"};
  String[] SIMULATED_AVATARS = {"simulated0.gif", "simulated1.gif", "simulated2.gif", "simulated3.gif"};
  String[] SIMULATED_BANNERS = {"", "", "", ""};

  String[] MOOD_ICON_FILES = {"mood0.gif", "mood1.gif", "mood2.gif", "mood3.gif", "mood4.gif", "mood5.gif"};
  Dimension LOGO_CANVAS_SIZE = new Dimension(120, 40);

  Color backgroundColor = Color.lightGray;
  Color canvasBackground = Color.white;

  Font defaultFont = new Font("SansSerif", Font.PLAIN, 12);
  Font panelFont = defaultFont;
  Font labelFont = new Font("SansSerif", Font.PLAIN, 10);
  Font titleFont = new Font("SansSerif", Font.BOLD, 14);
  Font LIST_FONT = defaultFont;

  Insets defaultInsets = new Insets(4, 4, 4, 4);
  Insets panelInsets = new Insets(10, 6, 6, 6);
  Insets gridInsets = new Insets(4, 4, 4, 4);
  Insets borderInsets = new Insets(6, 6, 6, 6);
  Insets componentInsets = new Insets(2, 2, 2, 2);

  Dimension defaultSize = new Dimension(160, 160);
  Dimension portraitSize = new Dimension(60, 80);
  Dimension iconSize = new Dimension(24, 24);
  Dimension moodIconSize = new Dimension(24, 24);
  Dimension navigationButtonSize = new Dimension(16, 16);
  Dimension historyBarSize = new Dimension(3, 30);
  Dimension balloonSize = new Dimension(120, 60);
}
