/* The backend stand-in's endpoints of the group-buy deals and orders, coupons, refunds; products on sale, sale orders and pick-up coupons. */
package backend;

public final class GrouponSaleApi implements Backend.Module {

    @Override
    public void register(final Backend backend) {
    }
}
