/* The backend stand-in's endpoints of the mall VIP card and points, gifts, shops, comments, search. */
package backend;

public final class VipShopApi implements Backend.Module {

    @Override
    public void register(final Backend backend) {
    }
}
