package chat;

// Another user's profile: the user panel, read only

public class UneditableUserPanel extends UserPanel
{
	public UneditableUserPanel(ChatApplet applet)
	{
		super(applet);
		ChatUtil.setReadOnly(this);
	}

	public void setUser(User user)
	{
		super.setUser(user);
		ChatUtil.setReadOnly(this);
	}
}
