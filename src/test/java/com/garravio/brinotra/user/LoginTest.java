/*
 * Robolectric tests of the password login that a signed-out user reaches from the Mine tab. Each
 * test opens LoginActivity through loginFrom, types into the name and password fields and taps
 * new_share. It then checks toasts, field errors, the UID stored in LocalData and the user records
 * in Host.backend(). Server answers arrive asynchronously, so results are polled with Host.waitFor
 * rather than asserted straight after a click. The user helper is also used by RegisterTest to
 * find the record behind a stored UID.
 */
package com.garravio.brinotra.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.user.wfj.LoginPhoneActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The Mine tab of a signed-out user: a tap opens the login screen. */
    static LoginActivity loginFrom(MainActivity main) throws Exception {
        // The click on my_info_edit_v2 comes before Account.open, which is given main as the
        // activity that started the login screen.
        main.findViewById(R.id.my_info_edit_v2).performClick();
        return Account.open(main, LoginActivity.class);
    }

    @Test
    public void logInByPhoneFromTheMineTabAfterAWrongPassword() throws Exception {
        MainActivity main = Account.mineTab();
        LoginActivity login = loginFrom(main);
        Account.type(login, R.id.name, "13800000001");
        Account.type(login, R.id.pass, "lin000000");
        Account.click(login, R.id.new_share);
        Host.waitFor("the server's message", () -> "密码错误，请重新输入".equals(Account.toast()));
        // The refused attempt must leave the login screen open with no UID stored, and an empty
        // UID is the signed-out state checked here.
        assertTrue(!login.isFinishing() && new LocalData(login).getUserUID().isEmpty());

        // Only the password is retyped, so the name field keeps the number from the first attempt.
        Account.type(login, R.id.pass, "lin123456");
        Account.click(login, R.id.new_share);
        Account.finished(login);
        // The UID is read through main's context rather than login's, which shows the value
        // reached shared storage after the login screen closed.
        assertEquals("10001", new LocalData(main).getUserUID());
        final TextView name = main.findViewById(R.id.my_name_v2);
        // The tab's nickname and the stored profile name come from later loads, so both are polled
        // rather than asserted.
        Host.waitFor("the nickname on the rebuilt tab", () -> "林间小路".equals(name.getText().toString()));
        Host.waitFor("the stored profile", () -> "小林".equals(new LocalData(main).getUserName()));
    }

    @Test
    public void platformAccountBindsAPhoneAfterMinus99() throws Exception {
        MainActivity main = Account.mineTab();
        LoginActivity login = loginFrom(main);
        Account.type(login, R.id.name, "lee_2015");
        Account.type(login, R.id.pass, "lee888888");
        Account.click(login, R.id.new_share);
        LoginPhoneActivity phone = Account.open(login, LoginPhoneActivity.class);
        // A non-phone account name leads to LoginPhoneActivity, and a seven-digit number is
        // refused as a field error without leaving that screen.
        Account.type(phone, R.id.phone, "1390000");
        Account.click(phone, R.id.new_share);
        assertEquals("请输入正确的手机号码", Account.error(phone, R.id.phone));

        Account.type(phone, R.id.phone, "13900000099");
        Account.click(phone, R.id.new_share);
        // card_exit closes the dialog shown after binding, and then both the phone screen and the
        // login screen must close.
        Account.tapDialog(R.id.card_exit);
        Account.finished(phone);
        Account.finished(login);
        String u = new LocalData(main).getUserUID();
        // The first platform account's u is polled until it equals the signed-in UID, and the user
        // with that UID must then carry the bound number as mb.
        JSONObject account = Host.backend().array("platformAccounts").getJSONObject(0);
        Host.waitFor("the platform account bound", () -> u.equals(account.optString("u")));
        assertEquals("13900000099", user(u).getString("mb"));
    }

    @Test
    public void loginChecksItsFieldsAndTheAccount() throws Exception {
        // Checks run in this order: empty name, a five-character password (the allowed length is 6
        // to 20), an unknown account answered by a toast, then a non-numeric name that signs in as
        // 10002.
        LoginActivity login = loginFrom(Account.mineTab());
        Account.click(login, R.id.new_share);
        assertEquals("用户名不能为空", Account.error(login, R.id.name));
        Account.type(login, R.id.name, "13800000002");
        Account.type(login, R.id.pass, "12345");
        Account.click(login, R.id.new_share);
        assertEquals("密码长度应在6-20位之间", Account.error(login, R.id.pass));
        Account.type(login, R.id.name, "nobody_here");
        Account.type(login, R.id.pass, "123456");
        Account.click(login, R.id.new_share);
        Host.waitFor("unknown account", () -> "账号不存在，请先注册".equals(Account.toast()));
        Account.type(login, R.id.name, "周周");
        Account.type(login, R.id.pass, "zhou123456");
        Account.click(login, R.id.new_share);
        Account.finished(login);
        assertEquals("10002", new LocalData(login).getUserUID());
    }

    static JSONObject user(String u) throws Exception {
        // Linear scan of the backend users array for the record whose u equals the given UID; it
        // returns null when none matches, so callers that read a field from the result fail on a
        // missing user.
        for (int i = 0; i < Host.backend().array("users").length(); i++) {
            JSONObject user = Host.backend().array("users").getJSONObject(i);
            if (user.getString("u").equals(u)) return user;
        }
        return null;
    }
}
