/*
 * Robolectric tests of the SMS-code flows: registering from the login screen, registering in a
 * group mall with member info, resetting a password, and refusing a wrong or empty code. Each flow
 * goes from the phone screen to the code screen to the password screen, and each screen is opened
 * from the previous one by Account.open after a click on new_share. Account.smsReady is called
 * before the code screen appears, and Account.deliverSms sends the message whose code ends up in
 * the key field. Results are checked on the backend user found through LoginTest.user, where the
 * password is compared with Common.md5shot of the typed text.
 */
package com.garravio.brinotra.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.vipcard.xyh.ModifyVipCardInfo;
import com.garravio.brinotra.xyh.user.XyhRegisterVIPInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /** From the login screen: phone (a registered one first), the SMS code read from the inbox, then the password. */
    @Test
    public void registerWithTheSmsCode() throws Exception {
        Account.smsReady();
        MainActivity main = Account.mineTab();
        LoginActivity login = LoginTest.loginFrom(main);
        Account.click(login, R.id.register_lin);
        RegisterPhoneActivity phone = Account.open(login, RegisterPhoneActivity.class);
        // The phone screen shows loadingpage until its register config loads, and the steps below
        // start only after it is hidden.
        Host.waitFor("the register config", () -> phone.findViewById(R.id.loadingpage).getVisibility() != android.view.View.VISIBLE);
        Account.type(phone, R.id.phone, "13800000002");
        Account.click(phone, R.id.new_share);
        // A registered number is refused as the phone field's error and the screen stays open, so
        // the same activity takes the new number.
        Host.waitFor("the number taken", () -> "该手机号已注册，请直接登录".equals(Account.error(phone, R.id.phone)));

        Account.type(phone, R.id.phone, "13912340001");
        Account.click(phone, R.id.new_share);
        RegisterKeyActivity key = Account.open(phone, RegisterKeyActivity.class);
        String sms = Account.deliverSms("13912340001");
        // The code is filled in from the delivered message, and the check only requires the six
        // characters shown to appear within the SMS text.
        Host.waitFor("the code filled in from the SMS", () -> Account.text(key, R.id.key).length() == 6);
        assertTrue(sms.contains(Account.text(key, R.id.key)));
        Account.click(key, R.id.new_share);
        RegisterActivity pass = Account.open(key, RegisterActivity.class);
        Account.type(pass, R.id.pass, "new123456");
        Account.click(pass, R.id.new_share);
        Account.tapDialog(R.id.card_exit);
        // All four screens must close, and only then is the new UID read from main's storage.
        for (android.app.Activity a : new android.app.Activity[]{pass, key, phone, login}) Account.finished(a);

        JSONObject user = LoginTest.user(new LocalData(main).getUserUID());
        assertEquals("13912340001", user.getString("mb"));
        assertEquals(Common.md5shot("new123456"), user.getString("p"));
        final android.widget.TextView name = main.findViewById(R.id.my_name_v2);
        Host.waitFor("the new user's nickname", () -> "手机用户0001".equals(name.getText().toString()));
    }

    /** A group-2 mall: after the code and the password, the member info makes the user, signs in and opens the card's form. */
    @Test
    public void groupMallRegistersWithMemberInfo() throws Exception {
        Account.smsReady();
        Host.backend();
        // Host.backend() is called before mid 4 is stored and before Host.main() builds the main
        // activity for that mall.
        new LocalData(org.robolectric.RuntimeEnvironment.getApplication()).setMid("4");
        MainActivity main = Host.main();
        // The code screen is built directly with the phone and ic extras instead of being reached
        // through the phone screen.
        android.content.Intent i = new android.content.Intent(main, RegisterKeyActivity.class).putExtra("phone", "13912340004").putExtra("ic", 1);
        RegisterKeyActivity key = org.robolectric.Robolectric.buildActivity(RegisterKeyActivity.class, i).setup().get();
        Account.deliverSms("13912340004");
        Host.waitFor("the code filled in", () -> Account.text(key, R.id.key).length() == 6);
        Account.click(key, R.id.new_share);
        RegisterActivity pass = Account.open(key, RegisterActivity.class);
        Account.type(pass, R.id.pass, "xyh123456");
        Account.click(pass, R.id.new_share);
        XyhRegisterVIPInfo info = Account.open(pass, XyhRegisterVIPInfo.class);
        Account.type(info, R.id.name_input, "陈星");
        Account.type(info, R.id.paper_input, "310101199505051234");
        Account.type(info, R.id.birthday_input, "1995-5-5");
        Account.click(info, R.id.new_share);
        Account.tapDialog(R.id.ok);
        // Confirming the dialog starts ModifyVipCardInfo. The stored token must equal the user's
        // t2, and the name n comes from the member info form.
        assertEquals(ModifyVipCardInfo.class.getName(), org.robolectric.Shadows.shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        JSONObject user = LoginTest.user(new LocalData(main).getUserUID());
        assertEquals(user.getString("t2"), new LocalData(main).getUserToken());
        assertEquals("13912340004", user.getString("mb"));
        assertEquals(Common.md5shot("xyh123456"), user.getString("p"));
        assertEquals("陈星", user.getString("n"));
    }

    /** Login's "find": an unknown number first, then the code by SMS and a new password; signed in, login closes. */
    @Test
    public void resetAForgottenPasswordBySms() throws Exception {
        Account.smsReady();
        // The account is seeded with an old password, so the reset can be checked afterwards on
        // the same JSONObject.
        JSONObject user = Account.newUser("19101", "13911110001", "old123456");
        MainActivity main = Account.mineTab();
        LoginActivity login = LoginTest.loginFrom(main);
        Account.click(login, R.id.find);
        FindPwdPhoneActivity phone = Account.open(login, FindPwdPhoneActivity.class);
        Account.type(phone, R.id.phone, "13911119999");
        Account.click(phone, R.id.new_share);
        Host.waitFor("the unknown number", () -> "该手机号尚未注册".equals(Account.error(phone, R.id.phone)));
        Account.type(phone, R.id.phone, "13911110001");
        Account.click(phone, R.id.new_share);
        FindPwdKeyActivity key = Account.open(phone, FindPwdKeyActivity.class);
        Account.deliverSms("13911110001");
        Host.waitFor("the code filled in", () -> Account.text(key, R.id.key).length() == 6);
        Account.click(key, R.id.new_share);
        FindPwdActivity pass = Account.open(key, FindPwdActivity.class);
        Account.type(pass, R.id.pass, "new654321");
        Account.click(pass, R.id.new_share);
        for (android.app.Activity a : new android.app.Activity[]{pass, key, phone, login}) Account.finished(a);
        // A successful reset signs in as 19101 and closes all four screens. exit_login becoming
        // visible shows the tab was rebuilt for a signed-in user.
        assertEquals("19101", new LocalData(main).getUserUID());
        assertEquals(Common.md5shot("new654321"), user.getString("p"));
        final android.widget.TextView exit = main.findViewById(R.id.exit_login);
        Host.waitFor("the rebuilt tab with sign-out", () -> exit.getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void aWrongOrMissingCodeStopsAtTheCodeStep() throws Exception {
        Account.smsReady();
        MainActivity main = Account.mineTab();
        android.content.Intent i = new android.content.Intent(main, RegisterKeyActivity.class).putExtra("phone", "13912340002").putExtra("ic", 1);
        RegisterKeyActivity key = org.robolectric.Robolectric.buildActivity(RegisterKeyActivity.class, i).setup().get();
        // With the key field empty, the error appears on that field before any code has been
        // delivered.
        Account.click(key, R.id.new_share);
        assertEquals("验证码不能为空", Account.error(key, R.id.key));
        Account.deliverSms("13912340002");
        Host.waitFor("the code filled in", () -> Account.text(key, R.id.key).length() == 6);
        // The filled code is replaced by a different six-digit value: 111111 if the delivered one
        // is 000000, otherwise 000000.
        Account.type(key, R.id.key, "000000".equals(Account.text(key, R.id.key)) ? "111111" : "000000");
        Account.click(key, R.id.new_share);
        Host.waitFor("the code refused", () -> "验证码错误，请重新输入".equals(Account.error(key, R.id.key)));
        // peekNextStartedActivity returning null shows the refused code opened no next screen.
        assertTrue(org.robolectric.Shadows.shadowOf(key).peekNextStartedActivity() == null);
    }
}
