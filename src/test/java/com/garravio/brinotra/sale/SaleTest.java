/*
 * Checks the sale flow in two parts. The first goes from the list to a product to a locked order.
 * The second takes an unpaid order through the payment screen to its cancellation. GrouponHost
 * helpers open the screens, read views and toasts, and look up records in the backend data. spec()
 * reads one of a product's specification records, whose st field is the stock that locking takes
 * and cancelling gives back.
 */
package com.garravio.brinotra.sale;

import static com.garravio.brinotra.groupon.GrouponHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.braleno.ggsjc.Host;
import com.garravio.brinotra.R;
import com.garravio.brinotra.user.sale.MySaleMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaleTest {

    private static JSONObject spec(int pid, int i) throws Exception {
        // Finds the saleProducts record with this pid and returns its i-th spec.
        return record("saleProducts", "pid", pid).getJSONArray("specs").getJSONObject(i);
    }

    /** Home -> 特卖 list -> a product: its specification's price and stock cap the count; buying locks the stock. */
    @Test
    public void productBuyAndLock() throws Exception {
        SaleListActivity list = hot(home(0), 5);
        ListView rows = rows(list, R.id.list, 2);
        assertEquals("纯棉休闲T恤", text(row(rows, 0), R.id.name));
        rows.performItemClick(null, 0, 0);
        SaleDetailsActivityV2 product = Host.next(list);
        Host.waitFor("product", () -> text(product, R.id.name).length() > 0);
        GridView sizes = product.findViewById(R.id.specification_grid), colours = product.findViewById(R.id.color_grid);
        product.findViewById(R.id.cart_submit).performClick();
        // Submitting before any spec is chosen is refused.
        assertEquals("请选择规格", toast());
        // The second size and first colour; that spec has 2 in stock.
        sizes.performItemClick(null, 1, 1);
        colours.performItemClick(null, 0, 0);
        Host.waitFor("spec", () -> text(product, R.id.stock).equals("库存：2件"));
        product.findViewById(R.id.add).performClick();
        // The count starts at 1: the first tap reaches the stock of 2 and the second is refused.
        product.findViewById(R.id.add).performClick();
        assertEquals("最多选择2个", toast());
        // The price covers the chosen count; a ".00" ending is dropped before comparing.
        assertEquals("￥118", text(product, R.id.cart_price).replace(".00", ""));
        // Clears earlier started intents so the poll below sees only the order screen.
        clearStarted(product);
        product.findViewById(R.id.cart_submit).performClick();
        Host.waitFor("locked", () -> shadowOf(product).peekNextStartedActivityForResult() != null);
        // Locking takes this spec's stock from 2 to 0.
        assertEquals(0, spec(201, 1).getInt("st"));
        int oid = shadowOf(product).getNextStartedActivityForResult().intent.getIntExtra("oid", 0);
        JSONObject order = record("saleOrders", "oid", oid);
        assertEquals(0, order.getInt("status"));
        // tp holds the order total as text.
        assertEquals("118", order.getString("tp"));
    }

    /** An unpaid order of the wait tab: countdown, receiver checks, pay type; Alipay answers unpaid; cancel frees the stock. */
    @Test
    public void payOrCancelASaleOrder() throws Exception {
        // Creates user 1's unpaid order directly through the backend: one of product 202's first
        // spec, so the wait tab has a row.
        int oid = post("/Product/BuyAndLock", 1, "pid=202&sz=1&cl=&c=1").getJSONObject("d").getInt("oid");
        MySaleMainActivity orders = userRow(home(1), R.id.my_sale_layout_v2);
        idle();
        ListView wait = rows(orders.findViewById(R.id.fra_wait), R.id.list, 1);
        assertEquals("有机蓝莓礼盒", text(row(wait, 0), R.id.name));
        wait.performItemClick(null, 0, 0);
        // One-element array through which nextForResult returns the request code, needed when the
        // result is passed back at the end.
        int[] code = new int[1];
        SalePayActivity pay = nextForResult(orders, code);
        Host.waitFor("order", () -> text(pay, R.id.name).length() > 0);
        assertTrue(text(pay, R.id.time).endsWith("后完成支付，订单将被取消"));
        assertEquals("￥68", text(pay, R.id.cart_price));
        final ViewGroup types = pay.findViewById(R.id.radio_group);
        Host.waitFor("pay types", () -> types.getChildCount() == 2);

        EditText name = pay.findViewById(R.id.name_edit), phone = pay.findViewById(R.id.phone_edit);
        // Checks run in order: an empty name, then a bad phone, then no pay type; each one stops
        // the submit.
        name.setText("");
        pay.findViewById(R.id.cart_submit).performClick();
        assertEquals("用户名不能为空", name.getError().toString());
        name.setText("周小姐");
        phone.setText("12345");
        pay.findViewById(R.id.cart_submit).performClick();
        assertEquals("请输入正确的手机号码", phone.getError().toString());
        phone.setText("13700000007");
        pay.findViewById(R.id.cart_submit).performClick();
        assertEquals("请选择一种支付方式", toast());
        types.getChildAt(0).performClick();
        pay.findViewById(R.id.cart_submit).performClick();
        // The payment comes back unfinished; the order stays at status 0 but keeps the receiver
        // name entered.
        Host.waitFor("unpaid", () -> "支付未完成".equals(toast()));
        JSONObject order = record("saleOrders", "oid", oid);
        assertEquals(0, order.getInt("status"));
        assertEquals("周小姐", order.getString("un"));

        // Stock before cancelling, to show that cancelling returns the one locked unit.
        int stock = spec(202, 0).getInt("st");
        // On this screen new_share cancels the order.
        pay.findViewById(R.id.new_share).performClick();
        Host.waitFor("cancelled", pay::isFinishing);
        assertEquals("您已成功取消该订单", toast());
        assertEquals(-1, order.getInt("status"));
        assertEquals(stock + 1, spec(202, 0).getInt("st"));
        // Hands the pay screen's result back to the order list with the saved request code.
        result(orders, pay, code[0]);
    }
}
