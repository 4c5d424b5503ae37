/*
 * Tests the account screen reached from the Mine tab's edit icon. Each test creates its own user
 * with Account.newUser, so edits leave the shared users alone. account() signs in, opens
 * AccountActivity through Account.open and waits for the nickname to load. Sub-screens are opened
 * the same way and closed with Account.finished, which hands each result back to the screen that
 * started it. Checks compare shown text, the user JSONObject that the backend edits in place, and
 * LocalData.
 */
package com.garravio.brinotra.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Set by account(). viewTheAccountAndSignOut reads it after the account screen has handed its
     * result back.
     */
    private MainActivity main;

    /** The Mine tab's edit icon, signed in as the user: the account screen, its profile loaded. */
    private AccountActivity account(JSONObject user) throws Exception {
        main = Account.mineTab(user);
        Account.click(main, R.id.my_info_edit_v2);
        AccountActivity account = Account.open(main, AccountActivity.class);
        // The screen opens before the profile arrives, so it waits for a non-empty nickname.
        Host.waitFor("the profile", () -> Account.text(account, R.id.account_nick).length() > 0);
        return account;
    }

    @Test
    public void viewTheAccountAndSignOut() throws Exception {
        AccountActivity account = account(Account.newUser("19201", "13911120001", "pass123456"));
        assertEquals("昵称19201", Account.text(account, R.id.account_nick));
        assertEquals("测试19201", Account.text(account, R.id.account_name));
        assertEquals("先生", Account.text(account, R.id.account_sex));
        // The middle four digits are masked: 13911120001 shows as 139****0001.
        assertEquals("139****0001", Account.text(account, R.id.account_phone));
        // On this screen new_share signs out. Passing the result to main is what clears the stored
        // UID and hides exit_login there.
        Account.click(account, R.id.new_share);
        Account.finished(account);
        assertTrue(new LocalData(main).getUserUID().isEmpty());
        assertEquals(android.view.View.GONE, main.findViewById(R.id.exit_login).getVisibility());
    }

    @Test
    public void avatarFromTheGalleryIsUploaded() throws Exception {
        // External storage is set to mounted before the screen opens, for the avatar flow that
        // follows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JSONObject user = Account.newUser("19202", "13911120002", "pass123456");
        AccountActivity account = account(user);
        Account.click(account, R.id.account_img_rel);
        // List item 1 leads to the gallery pick (ACTION_PICK); item 0 leads to the camera.
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Account.answer(account, Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The crop request must carry the picked image's URI as its data. It is answered with a
        // 200×200 bitmap under "data".
        Intent crop = Account.answer(account, "com.android.camera.action.CROP", Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(Uri.parse("content://media/external/images/media/7"), crop.getData());
        // The backend sets the user's a to the uploaded path, which starts with mc/up.
        Host.waitFor("the new avatar stored", () -> user.getString("a").startsWith("mc/up"));
        final android.widget.ImageView img = account.findViewById(R.id.account_img);
        // The image view must show a bitmap 200 wide, the cropped one, once the upload is done.
        Host.waitFor("the uploaded avatar shown", () -> img.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) img.getDrawable()).getBitmap() != null
                && ((android.graphics.drawable.BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 200);
        // The result code MODIFY is what the Mine tab receives when the screen closes.
        assertEquals(AccountActivity.MODIFY, org.robolectric.Shadows.shadowOf(account).getResultCode());
    }

    /** The camera writes its picture to the file the app named; the crop reads it; the upload becomes the avatar. */
    @Test
    public void avatarFromTheCameraIsUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JSONObject user = Account.newUser("19208", "13911120008", "pass123456");
        AccountActivity account = account(user);
        Account.click(account, R.id.account_img_rel);
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // peek leaves the request queued, so Account.answer can still find and answer it.
        Intent capture = org.robolectric.Shadows.shadowOf(account).peekNextStartedActivityForResult().intent;
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera output path is fixed under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VendorApp/head/head.jpg").getPath(), out.getPath());
        // Copying a real image to the named file takes the camera's place, and REPLACE_EXISTING
        // allows repeated runs.
        Files.copy(Paths.get("stubs/files/hot_1.png"), Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
        Account.answer(account, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        // The crop request must point at the camera's file, so it is again peeked rather than
        // consumed.
        Intent crop = org.robolectric.Shadows.shadowOf(account).peekNextStartedActivityForResult().intent;
        assertEquals(out, crop.getData());
        // Decoded from the crop's input file and scaled to 200×200 for the crop's answer.
        Bitmap photo = BitmapFactory.decodeFile(crop.getData().getPath());
        Account.answer(account, "com.android.camera.action.CROP", Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createScaledBitmap(photo, 200, 200, true)));
        Host.waitFor("the new avatar stored", () -> user.getString("a").startsWith("mc/up"));
        JSONArray uploads = Host.backend().array("uploads");
        JSONObject up = uploads.getJSONObject(uploads.length() - 1);
        assertEquals(user.getString("a"), up.getString("path"));
        // The newest upload must be stored under the avatar path, with a size equal to the current
        // length of the camera's file.
        assertEquals(new File(out.getPath()).length(), up.getInt("size"));
        // The result code is set asynchronously here, so it is polled.
        Host.waitFor("the result for the Mine tab", () -> org.robolectric.Shadows.shadowOf(account).getResultCode() == AccountActivity.MODIFY);
    }

    @Test
    public void changeTheRealName() throws Exception {
        JSONObject user = Account.newUser("19203", "13911120003", "pass123456");
        AccountActivity account = account(user);
        Account.click(account, R.id.account_name_rel);
        ModifyNameActivity name = Account.open(account, ModifyNameActivity.class);
        assertEquals("设置姓名", Account.text(name, R.id.text));
        Account.type(name, R.id.name, "林");
        Account.click(name, R.id.new_share);
        // A one-character name is refused with the field's error, and the screen stays open.
        assertEquals("数字，字母，下划线和中文，长度为2-20位", Account.error(name, R.id.name));
        Account.type(name, R.id.name, "林小明");
        Account.click(name, R.id.new_share);
        Account.finished(name);
        assertEquals("林小明", Account.text(account, R.id.account_name));
        // The new name is shown on the account screen and also stored in the backend's user
        // object.
        assertEquals("林小明", user.getString("n"));
    }

    @Test
    public void changeTheNicknameKeepsTheRealName() throws Exception {
        JSONObject user = Account.newUser("19204", "13911120004", "pass123456");
        AccountActivity account = account(user);
        Account.click(account, R.id.account_nick_rel);
        ModifyNickNameActivity nick = Account.open(account, ModifyNickNameActivity.class);
        Account.type(nick, R.id.nick, "周周");
        Account.click(nick, R.id.new_share);
        // 周周 is already taken, so the server answers with a toast and the screen stays open.
        Host.waitFor("a nickname taken", () -> "存在有相同的昵称".equals(Account.toast()));
        Account.type(nick, R.id.nick, "明明白白");
        Account.click(nick, R.id.new_share);
        Account.finished(nick);
        assertEquals("明明白白", Account.text(account, R.id.account_nick));
        assertEquals("明明白白", user.getString("nn"));
        // LocalData keeps the real name unchanged and updates only the nickname.
        assertEquals("测试19204", new LocalData(account).getUserName());
        assertEquals("明明白白", new LocalData(account).getUserNick());
    }

    @Test
    public void changeTheGender() throws Exception {
        JSONObject user = Account.newUser("19205", "13911120005", "pass123456");
        AccountActivity account = account(user);
        Account.click(account, R.id.account_sex_rel);
        ModifyGenderActivity sex = Account.open(account, ModifyGenderActivity.class);
        Account.click(sex, R.id.ms_rel);
        Account.click(sex, R.id.new_share);
        Account.finished(sex);
        assertEquals("女士", Account.text(account, R.id.account_sex));
        // Choosing ms_rel shows 女士 and stores g as 2.
        assertEquals(2, user.getInt("g"));
    }

    @Test
    public void changeThePasswordAfterAWrongOldOne() throws Exception {
        JSONObject user = Account.newUser("19206", "13911120006", "pass123456");
        AccountActivity account = account(user);
        Account.click(account, R.id.account_pass_rel);
        ModifyPwdActivity pwd = Account.open(account, ModifyPwdActivity.class);
        Account.type(pwd, R.id.old_pass, "pass000000");
        Account.type(pwd, R.id.new_pass, "next123456");
        Account.click(pwd, R.id.new_share);
        // A wrong old password is refused by toast, and the stored hash is unchanged.
        Host.waitFor("the old password refused", () -> "您输入的密码与账户密码不一致，请重试".equals(Account.toast()));
        Account.type(pwd, R.id.old_pass, "pass123456");
        Account.click(pwd, R.id.new_share);
        Host.waitFor("saved", pwd::isFinishing);
        // The backend now holds md5shot of the new password.
        assertEquals(Common.md5shot("next123456"), user.getString("p"));
    }

    /** Backing out of the code step keeps the stored phone; then the code by SMS binds the new one. */
    @Test
    public void changeTheBoundPhoneBySms() throws Exception {
        // The SMS inbox and service must be ready before the code screen starts reading.
        Account.smsReady();
        JSONObject user = Account.newUser("19207", "13911120007", "pass123456");
        AccountActivity account = account(user);
        Account.click(account, R.id.account_phone_rel);
        ModifyBindPhoneActivity phone = Account.open(account, ModifyBindPhoneActivity.class);
        Account.type(phone, R.id.new_phone, "13800000001");
        Account.click(phone, R.id.new_share);
        // 13800000001 is already bound to another account, so an error is set on the field.
        Host.waitFor("the number taken", () -> "该手机号已绑定其他账户".equals(Account.error(phone, R.id.new_phone)));
        Account.type(phone, R.id.new_phone, "13911129999");
        Account.click(phone, R.id.new_share);
        ModifyBindPhoneKeyActivity key = Account.open(phone, ModifyBindPhoneKeyActivity.class);
        // Backing out of the code screen hands its result to the phone screen, and the stored
        // phone stays the old one.
        Account.click(key, R.id.new_back);
        Account.finished(key);
        assertEquals("13911120007", new LocalData(account).getUserPhone());

        // The phone screen is still open, so a second submit starts a new code screen.
        Account.click(phone, R.id.new_share);
        ModifyBindPhoneKeyActivity key2 = Account.open(phone, ModifyBindPhoneKeyActivity.class);
        // deliverSms waits for the backend's code SMS and puts it in the inbox, where SMSService
        // reads it and fills the six-digit key field.
        Account.deliverSms("13911129999");
        Host.waitFor("the code filled in", () -> Account.text(key2, R.id.key).length() == 6);
        Account.click(key2, R.id.new_share);
        // The code screen is finished before the phone screen, because the phone screen closes
        // only after it receives the code screen's result.
        Account.finished(key2);
        Account.finished(phone);
        // The account screen shows the new number masked, and both the backend and LocalData hold
        // it in full.
        assertEquals("139****9999", Account.text(account, R.id.account_phone));
        assertEquals("13911129999", user.getString("mb"));
        assertEquals("13911129999", new LocalData(account).getUserPhone());
    }
}
