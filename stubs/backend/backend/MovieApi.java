/* The backend stand-in's endpoints of the movies, showtimes, seats, movie orders and tickets; games; promotions and coupons. */
package backend;

public final class MovieApi implements Backend.Module {

    @Override
    public void register(final Backend backend) {
    }
}
