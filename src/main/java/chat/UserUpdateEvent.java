package chat;

import java.io.Serializable;

/**
The event carrying updated information of a user.
*/

public class UserUpdateEvent implements Serializable
{
	/// The updated information

	public User user;

	/// True once the server has processed the update request

	public boolean processed = false;

	public String message;

	/**
	Construct a UserUpdateEvent with all images cleared.
	
	@param user The updated information
	 */

	public UserUpdateEvent(User user) {this(user, true);}

	/**
	Construct a UserUpdateEvent.
	
	@param user The updated information
	@param clearImages If true, all images will be cleared
	*/

	public UserUpdateEvent(User user, boolean clearImages)
	{
		// Save all information
		
		this.user = (User)user.clone();
		this.message = "";
		
		// Clear the images if need be

		if (clearImages) {
			this.user.setBackAvatar(null);
			for (int i = 0; i < this.user.getNrOfMoods(); i++)
				this.user.setAvatar(i, null);
		}
	}
}
