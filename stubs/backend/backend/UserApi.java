/* The backend stand-in's endpoints of the user account: login, register, SMS codes, profile, VIP cards list, check-in gifts, feedback. */
package backend;

public final class UserApi implements Backend.Module {

    @Override
    public void register(final Backend backend) {
    }
}
