/*
 * Robolectric tests that drive the account flows through real screens against the test server at
 * server.url(). Afterwards they check the outcome in UserManager, in toasts, and with direct form
 * posts to the server's login endpoint. Most tests reach the login screen the way a guest does,
 * through openLoginFromStart, which likes a 说说 on the dynamics tab. Sub-flows that end with a
 * result are closed by feeding that result back to the login screen with closesOnResult. By the
 * assertions, phone 13800000001 is user 1, 13800000002 is user 2 and 13800000003 is user 3, while
 * 139 numbers are registered fresh.
 */
package com.lanlevio.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.net.SignRequestParams;
import com.lanlevio.app.ui.activity.LoginActivity;
import com.lanlevio.app.ui.activity.MainActivity;
import com.lanlevio.app.ui.activity.setting.BindMobileOrResetPasswordActivity;
import com.lanlevio.app.ui.activity.setting.PerfectPersonInfomationActivity;
import com.lanlevio.app.ui.activity.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in, register, reset the password, third-party login with phone binding, forced logout.
 */
public class AccountJobsTest extends JobTestBase {

    /**
     * Posted to directly after a flow, to check what the server itself now accepts, apart from the
     * app's state.
     */
    private static final String LOGIN = "/moli_mine_consumer/v1/login/loginSelective";

    /** The launcher screen that the login screen was opened from. */
    private MainActivity main;

    @Test
    public void phoneLoginFromAGatedActionThenLogout() throws Exception {
        loginOn(openLoginFromStart(), "13800000001");
        assertEquals("1", UserManager.ins().getUserId());
        assertEquals("phone", UserManager.ins().getLoginType());

        // Uses main, which openLoginFromStart stored. The settings row exists only after the me
        // tab has been built, hence the wait.
        main.findViewById(R.id.tvTabMe).performClick();
        waitFor("the me tab", () -> main.findViewById(R.id.rlSetting) != null);
        main.findViewById(R.id.rlSetting).performClick();
        SettingActivity setting = openNext(main, SettingActivity.class);
        setting.findViewById(R.id.tvLogout).performClick();
        // Logout is checked both in UserManager and through the screen it starts next; see
        // assertLoginOpensAfterLogout.
        assertFalse(UserManager.ins().isLogin());
        assertLoginOpensAfterLogout();
    }

    @Test
    public void registerWithTheCodeThenFinishTheProfile() throws Exception {
        LoginActivity login = openLoginFromStart();
        login.findViewById(R.id.tvRegister).performClick();
        type(login, R.id.et_input_phone_num, "13900000001");
        login.findViewById(R.id.register_get_sms_mark_tx).performClick();
        // The test never types the code; it waits until the field holds exactly six digits after
        // the request.
        waitFor("the code from the server", () -> text(login, R.id.register_input_sms_mark).matches("\\d{6}"));
        type(login, R.id.et_input_password, "abc12345");
        login.findViewById(R.id.btConfrim).performClick();
        // waitForNext rather than openNext, because the profile screen is started only after the
        // asynchronous registration reply.
        PerfectPersonInfomationActivity profile = waitForNext(login, PerfectPersonInfomationActivity.class);

        type(profile, R.id.et_input_nickname, "小茉莉");
        profile.findViewById(R.id.btConfrim).performClick();
        waitFor("the new account", () -> UserManager.ins().isLogin());
        assertEquals("小茉莉", UserManager.ins().getLoginUser().getName());
        assertEquals("phone", UserManager.ins().getLoginType());
        // The profile screen finishes itself; the login screen closes only once the result is
        // delivered.
        assertTrue(profile.isFinishing());
        closesOnResult(login, profile);
        // The direct post sends the password through SignRequestParams.MDString; its reply must
        // carry the new nickname, so the account exists on the server with that password.
        assertTrue(post(LOGIN, "platformType=0&phone=13900000001&password=" + SignRequestParams.MDString("abc12345"))
                .contains("\"name\":\"小茉莉\""));
    }

    @Test
    public void forgotPasswordResetsAndLogsInWithTheNewOne() throws Exception {
        LoginActivity login = openLoginFromStart();
        login.findViewById(R.id.tvForgetPassword).performClick();
        BindMobileOrResetPasswordActivity reset = openNext(login, BindMobileOrResetPasswordActivity.class);
        type(reset, R.id.et_input_phone_num, "13800000003");
        reset.findViewById(R.id.register_get_sms_mark_tx).performClick();
        waitFor("the code from the server", () -> text(reset, R.id.register_input_sms_mark).matches("\\d{6}"));
        type(reset, R.id.et_input_password, "newpass99");
        reset.findViewById(R.id.btConfrim).performClick();
        waitFor("the login with the new password", () -> UserManager.ins().isLogin());
        // 13800000003 belongs to user 3.
        assertEquals("3", UserManager.ins().getUserId());
        closesOnResult(login, reset);
        // A login with a password other than newpass99 must now be refused with 密码错误.
        assertTrue(post(LOGIN, "platformType=0&phone=13800000003&password=" + SignRequestParams.MDString("moli1234")).contains("密码错误"));
    }

    @Test
    public void thirdLoginBindsANewPhoneAndFinishesTheProfile() throws Exception {
        LoginActivity login = openLoginFromStart();
        login.findViewById(R.id.tvQQ).performClick();
        BindMobileOrResetPasswordActivity bind = waitForNext(login, BindMobileOrResetPasswordActivity.class);
        // An unknown third-party user lands on the binding screen titled 绑定手机号. Its platformUid
        // extra is kept so the test can later log in with it directly.
        assertEquals("绑定手机号", text(bind, R.id.tvTitle));
        String uid = bind.getIntent().getStringExtra("platformUid");
        type(bind, R.id.et_input_phone_num, "13900000002");
        bind.findViewById(R.id.register_get_sms_mark_tx).performClick();
        waitFor("the code from the server", () -> text(bind, R.id.register_input_sms_mark).matches("\\d{6}"));
        bind.findViewById(R.id.btConfrim).performClick();
        PerfectPersonInfomationActivity profile = waitForNext(bind, PerfectPersonInfomationActivity.class);
        // The profile is pre-filled with a nickname starting with 用户, so it can be confirmed
        // without typing one.
        assertTrue(text(profile, R.id.et_input_nickname).startsWith("用户"));

        profile.findViewById(R.id.btConfrim).performClick();
        waitFor("the new account", () -> UserManager.ins().isLogin());
        assertEquals("qq", UserManager.ins().getLoginType());
        // A login by platformType 1 with the kept uid must return the bound phone, which shows the
        // uid and the phone are linked on the server.
        assertTrue(post(LOGIN, "platformType=1&accessToken=t&platformUid=" + uid).contains("\"phone\":\"13900000002\""));
        closesOnResult(login, bind);
    }

    @Test
    public void thirdLoginWithAnExistingPhoneGoesToThatAccountAndIsKnownNextTime() throws Exception {
        LoginActivity login = openLoginFromStart();
        login.findViewById(R.id.tvWeixin).performClick();
        BindMobileOrResetPasswordActivity bind = waitForNext(login, BindMobileOrResetPasswordActivity.class);
        type(bind, R.id.et_input_phone_num, "13800000002");
        bind.findViewById(R.id.register_get_sms_mark_tx).performClick();
        waitFor("the code from the server", () -> text(bind, R.id.register_input_sms_mark).matches("\\d{6}"));
        bind.findViewById(R.id.btConfrim).performClick();
        // A phone that already has an account skips the profile screen: the binding screen
        // finishes, and the session becomes user 2 with login type wx.
        waitFor("the bound account", () -> bind.isFinishing());
        assertEquals("2", UserManager.ins().getUserId());
        assertEquals("wx", UserManager.ins().getLoginType());

        // Clearing the saved user keeps the server's binding, so pressing the Weixin button again
        // must finish the login screen with no binding step.
        UserManager.ins().saveUserInfo(null);
        LoginActivity again = launch(LoginActivity.class, new Intent());
        again.findViewById(R.id.tvWeixin).performClick();
        waitFor("the known account", () -> again.isFinishing());
        assertEquals("2", UserManager.ins().getUserId());
    }

    @Test
    public void suspendedAccountIsKickedOutAndCannotLogInAgain() throws Exception {
        loginOn(openLoginFromStart(), "13800000001");
        // The suspension is posted straight to the server, so the app has to notice it by itself;
        // the test waits for the session to end and then reads the toast.
        post("/admin/v1/suspend?userId=1", "");
        waitFor("the kick through the IM notification", () -> !UserManager.ins().isLogin());
        assertEquals("你的账号已被封禁", ShadowToast.getTextOfLatestToast());

        LoginActivity login = assertLoginOpensAfterLogout();
        type(login, R.id.et_input_phone_num, "13800000001");
        type(login, R.id.et_input_password, "moli1234");
        login.findViewById(R.id.btConfrim).performClick();
        // The count above one tells the new refusal apart from the earlier suspension toast, which
        // has the same text.
        waitFor("the suspended answer", () -> ShadowToast.shownToastCount() > 1);
        assertEquals("你的账号已被封禁", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.ins().isLogin());
    }

    @Test
    public void emptyOrWrongFieldsGetTheirMessages() throws Exception {
        // Launched directly, without a gated action, because only the validation messages are
        // checked.
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // Each expectMessage presses confirm and waits for its toast, so the checks run in order:
        // phone missing, phone format, password format, then the server's password check.
        expectMessage(login, "请输入手机号");
        type(login, R.id.et_input_phone_num, "12345");
        expectMessage(login, "手机号格式不正确");
        type(login, R.id.et_input_phone_num, "13800000001");
        type(login, R.id.et_input_password, "12");
        expectMessage(login, "请输入正确格式的密码");
        type(login, R.id.et_input_password, "wrong123");
        expectMessage(login, "密码错误");

        login.findViewById(R.id.tvRegister).performClick();
        // On the register page, requesting a code for 13800000001, still in the field from above,
        // must be refused as already registered.
        login.findViewById(R.id.register_get_sms_mark_tx).performClick();
        waitFor("the registered-phone answer", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_input_phone_num, "13900000003");
        // With a fresh number, confirm first reports the missing code and then rejects a wrong
        // six-digit one.
        expectMessage(login, "请输入验证码");
        type(login, R.id.register_input_sms_mark, "000000");
        expectMessage(login, "验证码错误");
        // None of these failures may leave a session behind.
        assertFalse(UserManager.ins().isLogin());
    }

    // ---- helpers ----

    /** From the launcher screen: a 说说's like button on the dynamics tab is gated and opens the login screen. */
    private LoginActivity openLoginFromStart() throws Exception {
        // Kept in the field for tests that return to the main screen later.
        main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.tvTabDynamic).performClick();
        waitFor("the dynamics tab", () -> main.findViewById(R.id.wrvDynamic) != null);
        RecyclerView list = main.findViewById(R.id.wrvDynamic);
        // Each time the condition is polled the list scrolls 200 pixels, bringing later rows into
        // view until one with ivPrise is bound.
        waitFor("a 说说 row with its like button", () -> {
            list.scrollBy(0, 200);
            return list.findViewById(R.id.ivPrise) != null;
        });
        list.findViewById(R.id.ivPrise).performClick();
        // A guest's like is gated, so the next started activity must be the login screen.
        return openNext(main, LoginActivity.class);
    }

    /** UserManager.logout returns to MainActivity with isGogoToLogin, which opens the login screen. */
    private LoginActivity assertLoginOpensAfterLogout() throws Exception {
        // getNextStartedActivity consumes the recorded intent, so this check can run once per
        // logout.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isGogoToLogin", false));
        // The recorded intent is launched as a fresh MainActivity, which must then start the login
        // screen itself.
        return openNext(launch(MainActivity.class, next), LoginActivity.class);
    }

    /** A sub-flow that ends with RESULT_OK closes the login screen. */
    private void closesOnResult(LoginActivity login, Activity sub) {
        // Delivers RESULT_OK to the login screen as if the sub-flow had been started for a result
        // with the sub-flow's intent.
        shadowOf(login).receiveResult(sub.getIntent(), Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    private <T extends Activity> T waitForNext(Activity from, Class<T> type) throws Exception {
        // peekNextStartedActivity leaves the intent recorded, so openNext can still take it.
        waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return openNext(from, type);
    }

    private void expectMessage(LoginActivity login, String message) throws Exception {
        login.findViewById(R.id.btConfrim).performClick();
        // The wait compares the latest toast's exact text, so each expected message in a sequence
        // must differ from the one before it.
        waitFor(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Posts the form with OkHttp outside the app. The status code is not checked, only the body
     * text, and try-with-resources releases the response.
     */
    private String post(String path, String form) throws IOException {
        Request request = new Request.Builder().url(server.url() + path)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
