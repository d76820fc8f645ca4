package chat;

import java.io.Serializable;

/**
 The event carrying a private message to one specific recipient.
 */

public class UserWhisperEvent extends UserMessageEvent implements Serializable
{
	public int recipientId;

	public UserWhisperEvent(int id, String message, int recipientId)
	{
		super(id, message);
		this.recipientId = recipientId;
	}
}
