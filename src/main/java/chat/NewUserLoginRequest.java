/*
 * Marks a login as a new-user login and only forwards the user to the parent constructor.
 */
package chat;

public class NewUserLoginRequest
        extends UserLoginRequest {

    public NewUserLoginRequest(User user) {
        super(user);
    }
}
