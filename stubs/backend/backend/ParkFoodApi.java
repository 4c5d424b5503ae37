/* The backend stand-in's endpoints of the parking, restaurants (queue, bookings, menus), mall pages, notifications, feedback questions, activities. */
package backend;

public final class ParkFoodApi implements Backend.Module {

    @Override
    public void register(final Backend backend) {
    }
}
