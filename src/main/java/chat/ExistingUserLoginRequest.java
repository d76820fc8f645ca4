/*
 * Builds a login request for an existing account from a nickname and a password.
 */
package chat;

public class ExistingUserLoginRequest extends UserLoginRequest {

	public ExistingUserLoginRequest(String nickname,String password) {
		super(new User(nickname,password));
	}
}
