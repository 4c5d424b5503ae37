/*
 * A full movie purchase. toSeats() walks from the home tile through the movie list, details and
 * showtimes to the seat map of show 4001. seat() taps a seat by sending touch events to the
 * zoomable seat layout at that seat's centre. The main test picks two seats, pays with points,
 * checks the ticket and the stored order, then scans a ticket machine's code through scan().
 * scan() feeds a result back as the scanner would.
 */
package com.garravio.brinotra.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.user.movie.MyMovieTicketsActivity;
import com.garravio.brinotra.widget.AbsoluteLayoutZoom;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Movies showing, details, showtimes, seats, the order paid with points, the ticket and the machine scan. */
@RunWith(RobolectricTestRunner.class)
public class MovieFlowTest {

    /** From the home tile to the seats of the first movie's first showtime today. */
    static ChoiceMovieActivity toSeats(int user) throws Exception {
        MainActivity main = Host.main();
        // A negative user index leaves the flow signed out.
        if (user >= 0) Host.signIn(main, user);
        Views.tap(main, "看电影");
        MovieListActivity movies = Host.next(main);
        ListView list = movies.findViewById(R.id.list);
        Host.waitFor("movies", () -> list.getAdapter().getCount() == 2);
        assertEquals("星河影城", ((TextView) movies.findViewById(R.id.text)).getText().toString());
        Views.row(list, 0);
        MovieDetailsActivity details = Host.next(movies);
        TextView booking = details.findViewById(R.id.movie_booking);
        Host.waitFor("details", () -> booking.getVisibility() == View.VISIBLE);
        assertEquals("星际归途", ((TextView) details.findViewById(R.id.text)).getText().toString());
        booking.performClick();
        MovieSubprimeList shows = Host.next(details);
        ListView rows = shows.findViewById(R.id.movie_list);
        // The adapter counts 2 extra rows besides the showtimes, so this waits for two showtimes.
        Host.waitFor("shows", () -> rows.getAdapter().getCount() - 2 == 2);
        // Builds the first showtime row, whose adapter position is offset by the header count.
        View show = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        // The showtime's time text uses a different typeface from its type text.
        assertNotSame("the time in assets/mono_font.ttf", ((TextView) show.findViewById(R.id.type)).getTypeface(),
                ((TextView) show.findViewById(R.id.time)).getTypeface());
        Views.row(rows, 1);
        // The second showtime cannot be sold, so tapping it only shows a toast.
        assertEquals("该场次不支持售票!", ShadowToast.getTextOfLatestToast());
        Views.row(rows, 0);
        final ChoiceMovieActivity seats;
        synchronized (Host.backend()) { // the stand-in answers under this lock: the seats come after the first frame, as over a network
            seats = Host.next(shows);
        }
        // Seat views are numbered show × 100 + (row − 1) × 8 + seat: row 3, seat 3 gives 400100 +
        // 16 + 3 = 400119.
        Host.waitFor("seats", () -> seats.findViewById(4001 * 100 + 2 * 8 + 3) != null);
        // A width above zero means the seats are laid out, so touch coordinates can be computed.
        assertTrue(seats.findViewById(4001 * 100 + 2 * 8 + 3).getWidth() > 0);
        return seats;
    }

    /** Taps seat (row y, column x) of show 4001's 8-seat rows, as a finger on the seat map. */
    static void seat(ChoiceMovieActivity a, int y, int x) {
        // Same numbering as above: seat(a, 2, 3) looks up 400100 + 8 + 3 = 400111.
        View img = a.findViewById(4001 * 100 + (y - 1) * 8 + x);
        AbsoluteLayoutZoom zoom = (AbsoluteLayoutZoom) ((ViewGroup) a.findViewById(R.id.seatraw)).getChildAt(0);
        int[] z = new int[2], s = new int[2];
        zoom.getLocationInWindow(z);
        img.getLocationInWindow(s);
        // The seat's centre, relative to the zoom layout's top-left corner in the window.
        float fx = s[0] - z[0] + img.getWidth() / 2f, fy = s[1] - z[1] + img.getHeight() / 2f;
        // A down and an up at the same point, 10 ms apart, make a tap rather than a drag.
        zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fx, fy, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, fx, fy, 0));
    }

    @Test
    public void buyTwoSeatsWithPointsAndShowTheTicket() throws Exception {
        ChoiceMovieActivity seats = toSeats(0);
        JSONObject user = Host.backend().data().getJSONArray("users").getJSONObject(0);
        int points = user.getInt("point");
        seat(seats, 3, 4); // sold: ignored
        seat(seats, 2, 3);
        seat(seats, 2, 4);
        // Two seats at 45 each make ￥90; the sold seat added nothing.
        assertEquals("￥90", ((TextView) seats.findViewById(R.id.price)).getText().toString());
        seats.findViewById(R.id.scheduled).performClick();
        // Locking the seats is asynchronous; the order screen starts once it succeeds.
        Host.waitFor("lock", () -> shadowOf(seats).peekNextStartedActivity() != null);
        OrderDetailsActivity order = Host.next(seats);
        ViewGroup pay = order.findViewById(R.id.pay_type);
        // The order screen shows four payment choices once they load.
        Host.waitFor("pay types", () -> pay.getChildCount() == 4);
        assertEquals("2张(2排3座,2排4座)", ((TextView) order.findViewById(R.id.order_movietickets)).getText().toString());
        ((com.garravio.brinotra.widget.CleanEditText) order.findViewById(R.id.ordersumbit_phone)).setText("13900139000");
        Views.tap(order, "450积分");
        Views.confirm();
        Host.waitFor("paid", () -> shadowOf(order).peekNextStartedActivity() != null);
        MyMovieTicketsActivity ticket = Host.next(order);
        TextView code = ticket.findViewById(R.id.myticket_vcodedesc);
        Host.waitFor("ticket", () -> code.getText().toString().startsWith("凭取票序列号"));
        Backend b = Host.backend();
        // The new order is appended, so it is the last entry in movieOrders.
        JSONObject o = b.data().getJSONArray("movieOrders").getJSONObject(b.data().getJSONArray("movieOrders").length() - 1);
        assertEquals(2, o.getInt("s"));
        assertEquals("13900139000", o.getString("mb"));
        // The ticket screen shows the order's pickup code from tfc.
        assertTrue(code.getText().toString().contains(o.getString("tfc")));
        // Exactly the 450 points chosen are taken from the user.
        assertEquals(points - 450, user.getInt("point"));
        scan(ticket, "http://api.shopping-center.example/qr?mid=1");
        // A machine code without an id parameter is rejected.
        assertEquals("请扫描正确的二维码", ShadowToast.getTextOfLatestToast());
        scan(ticket, "http://api.shopping-center.example/qr?mid=1&id=M1");
        Host.waitFor("printed", () -> "已经成功出票！".equals(ShadowToast.getTextOfLatestToast()));
        // Scanning machine M1's code records M1 on the order.
        assertEquals("M1", o.getString("machine"));
    }

    /** Scans a ticket machine's code with the ticket's QR button (the text as CaptureActivity returns it). */
    private static void scan(MyMovieTicketsActivity ticket, String text) {
        ticket.findViewById(R.id.myticket_btnqrcode).performClick();
        // Answers the scanner's launch with request code 1234 and the scanned text in the "str"
        // extra.
        shadowOf(ticket).receiveResult(shadowOf(ticket).getNextStartedActivity(), 1234, new Intent().putExtra("str", text));
    }
}
