/*
 * Drives the login, registration, password-reset, personal-centre and feedback screens through
 * Robolectric, typing into their EditTexts, clicking buttons and checking toast text, started
 * intents and the values left in AppDataCache. Each test builds its activities directly and uses
 * waitFor on replies that arrive asynchronously. It reads or edits the JSON state of sServer to
 * learn a sent verification code or to change what the next request returns. The two private
 * helpers find an attached fragment of a given type and set text into an EditText found under a
 * root view.
 */
package com.selnorex.ui.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.selnorex.AppTestCase;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.logic.broadcast.BroadcastAction;
import com.selnorex.ui.activity.main.MainActivity;
import com.selnorex.ui.activity.personal.AboutUsActivity;
import com.selnorex.ui.activity.personal.PersonalActivity;
import com.selnorex.ui.activity.personal.RebackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestCase {

    @Test
    public void logInStoresTheUserAndTheHomeFollows() {
        // The home activity is launched before logging in so that, once login finishes, the test
        // can check that its login icon has changed.
        Activity home = com.selnorex.AppStart.launch();
        // 首页的请求先回来，再打开登录页登录
        awaitRequests();
        FragmentActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = fragment(login, LoginFragment.class).getView();
        // Each row holds an account, a password and the expected toast: an empty account, a
        // ten-digit number and an empty password. These toasts are asserted straight after the
        // click, without waitFor, so these rejections are expected to happen synchronously.
        String[][] wrong = { { "", "123456", "请先输入用户名" }, { "1380000000", "123456", "请输入正确的手机号码" }, { "13800000001", "", "请先输入密码" } };
        for (String[] input : wrong) {
            type(form, R.id.et_account, input[0]);
            type(form, R.id.et_password, input[1]);
            form.findViewById(R.id.btn_login).performClick();
            assertEquals(input[2], latestToast());
        }
        // An unregistered number and then a wrong password each depend on a server reply, so these
        // toasts are awaited rather than asserted at once.
        type(form, R.id.et_account, "13900000000");
        type(form, R.id.et_password, "123456");
        form.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "您输入的号码未注册".equals(latestToast()));
        type(form, R.id.et_account, "13800000001");
        type(form, R.id.et_password, "654321");
        form.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "您输入的密码与账号不符，请重新输入".equals(latestToast()));

        // Only the password is retyped here; the account field still holds the registered number
        // from the previous attempt.
        type(form, R.id.et_password, "123456");
        form.findViewById(R.id.btn_login).performClick();
        // A successful login is detected by the activity finishing; after that the cache must hold
        // the user id, name and password.
        waitFor(login::isFinishing);
        assertEquals("1", AppDataCache.getInstance().getUserId());
        assertEquals("13800000001", AppDataCache.getInstance().getUserName());
        assertEquals("123456", AppDataCache.getInstance().getUserPassword());
        // Idling the home's main looper runs the UI work posted to it, so the login icon has
        // switched to the settings drawable before it is checked.
        shadowOf(home.getMainLooper()).idle();
        assertEquals(R.drawable.ic_menu_setting, shadowOf(((android.widget.ImageView) home.findViewById(R.id.iv_login)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void registerWithTheCodeThenLogIn() {
        FragmentActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clicking the register tab is expected to put RegisterFragment inside the same
        // LoginActivity, where the fragment helper can find it.
        page.findViewById(R.id.tv_register).performClick();
        View form = fragment(page, RegisterFragment.class).getView();
        // With nothing filled in, registration is refused first for lack of a verification code,
        // before any other field is checked.
        form.findViewById(R.id.btn_register).performClick();
        assertEquals("请先获取验证码", latestToast());
        type(form, R.id.et_account, "13912345678");
        form.findViewById(R.id.tv_code).performClick();
        TextView code = (TextView) form.findViewById(R.id.tv_code);
        // The countdown prefix on the code button shows that the code request succeeded; only then
        // is the first entry of the server's verifies array read as the sent code.
        waitFor(() -> code.getText().toString().startsWith("剩余"));
        String sent = sServer.state().getAsJsonArray("verifies").get(0).getAsJsonObject().get("verify").getAsString();

        form.findViewById(R.id.btn_register).performClick();
        assertEquals("请先输入验证码", latestToast());
        // Chooses a six-digit code that always differs from the sent one, so the server check must
        // fail: if the sent code is 000000 the wrong code is 111111, otherwise it is 000000.
        type(form, R.id.et_code, "000000".equals(sent) ? "111111" : "000000");
        // A five-character password is refused locally with the 6-to-12 length message; abc123 has
        // six characters, passes that check and reaches the server.
        type(form, R.id.et_password, "12345");
        form.findViewById(R.id.btn_register).performClick();
        assertEquals("请输入6到12位密码", latestToast());
        type(form, R.id.et_password, "abc123");
        form.findViewById(R.id.btn_register).performClick();
        waitFor(() -> "验证码错误".equals(latestToast()));
        type(form, R.id.et_code, sent);
        form.findViewById(R.id.btn_register).performClick();
        waitFor(() -> "注册成功".equals(latestToast()));
        // After registering, the login tab must be selected and a non-empty user id must already
        // be cached.
        assertTrue(page.findViewById(R.id.tv_login).isSelected());
        assertFalse(AppDataCache.getInstance().getUserId().isEmpty());

        // 倒计时结束后验证码作废
        shadowOf(page.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After 61 seconds of simulated main-looper time, the code button must show its original
        // label again.
        assertEquals("获取验证码", code.getText().toString());

        // The login form is looked up again in the same activity, because a successful
        // registration selects the login tab.
        View loginForm = fragment(page, LoginFragment.class).getView();
        type(loginForm, R.id.et_account, "13912345678");
        type(loginForm, R.id.et_password, "abc123");
        loginForm.findViewById(R.id.btn_login).performClick();
        waitFor(page::isFinishing);

        // A fresh LoginActivity is built so the agreement link in the register tab's tips text can
        // be checked on its own.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.tv_register).performClick();
        TextView agreement = (TextView) fragment((FragmentActivity) again, RegisterFragment.class).getView().findViewById(R.id.tv_tips);
        Spanned text = (Spanned) agreement.getText();
        // The first ClickableSpan in the tips text is invoked directly, because a span cannot be
        // triggered through performClick on the TextView.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement);
        Intent terms = shadowOf(again).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), terms.getComponent().getClassName());
        // The captured intent is replayed into a real TextActivity to check that it shows the
        // agreement title.
        Activity termsPage = Robolectric.buildActivity(TextActivity.class, terms).setup().get();
        assertEquals("星河平台服务协议", ((TextView) termsPage.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void resetTheForgottenPasswordAndLogInWithTheNewOne() {
        Activity page = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // Requesting a code while the phone field is empty is refused at once, with no wait.
        page.findViewById(R.id.tv_code).performClick();
        assertEquals("请输入手机号码", latestToast());
        type(page.getWindow().getDecorView(), R.id.et_account, "13800000001");
        page.findViewById(R.id.tv_code).performClick();
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_code)).getText().toString().startsWith("剩余"));
        String sent = sServer.state().getAsJsonArray("verifies").get(0).getAsJsonObject().get("verify").getAsString();
        // The same wrong-code choice as in registration: whichever of 000000 or 111111 differs
        // from the code that was sent.
        type(page.getWindow().getDecorView(), R.id.et_code, "000000".equals(sent) ? "111111" : "000000");
        type(page.getWindow().getDecorView(), R.id.et_password, "newpass1");
        page.findViewById(R.id.btn_reset).performClick();
        waitFor(() -> "验证码错误".equals(latestToast()));
        type(page.getWindow().getDecorView(), R.id.et_code, sent);
        page.findViewById(R.id.btn_reset).performClick();
        // The page finishing marks a successful reset; the success toast is read only after that.
        waitFor(page::isFinishing);
        assertEquals("重设密码成功,请重新登录", latestToast());

        // The new credentials are written into the cache and Application.onCreate is run again.
        // Waiting for user id 1 shows that a login with the new password went through.
        AppDataCache.getInstance().setUserName("13800000001");
        AppDataCache.getInstance().setUserPassword("newpass1");
        waitFor(() -> com.selnorex.logic.business.AddressHelper.getInstance().isGetRegionListSuccess());
        page.getApplication().onCreate();
        waitFor(() -> "1".equals(AppDataCache.getInstance().getUserId()));
    }

    @Test
    public void personalCentreShowsTheCountsOpensEntriesAndLogsOut() throws Exception {
        // One shop and one good are liked through direct calls, so the personal centre must show a
        // count of 1 for each.
        login("13800000001");
        call("Shop/likeShop", "shop_id=2");
        call("Shop/likeGoods", "goods_id=1");
        Activity home = com.selnorex.AppStart.launch();
        // 首页的请求先回来，再打开个人中心
        awaitRequests();
        Activity me = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        TextView shops = (TextView) me.findViewById(R.id.tv_collect_shop);
        // The counts come from an asynchronous request, so the shop count is awaited first; the
        // product count and name are then read without waiting.
        waitFor(() -> "收藏的店铺(1)".equals(shops.getText().toString()));
        assertEquals("收藏的商品(1)", ((TextView) me.findViewById(R.id.tv_collect_product)).getText().toString());
        assertEquals("13800000001", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());

        me.findViewById(R.id.tv_about_us).performClick();
        Intent about = shadowOf(me).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        Activity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertEquals("版本 1.0", ((TextView) aboutUs.findViewById(R.id.tv_version_update)).getText().toString());
        // For a user with no shop, shop management opens the first shop-application screen and
        // product management is refused with a toast.
        me.findViewById(R.id.tv_shop_manage).performClick();
        assertEquals("com.selnorex.ui.activity.shop.ShopAdd1Activity", shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        me.findViewById(R.id.tv_product_manage).performClick();
        assertEquals("您还没有店铺，请先申请店铺", latestToast());

        // The first version check finds no newer version. The server's version object is then set
        // to version 2 with a download url and memo, so the second check must open the update
        // dialog showing that memo.
        me.findViewById(R.id.tv_version_update).performClick();
        waitFor(() -> "当前已是最新版本\t".equals(latestToast()));
        sServer.state().getAsJsonObject("version").addProperty("version", "2");
        sServer.state().getAsJsonObject("version").addProperty("url", "http://api.shopapp.example/app.apk");
        sServer.state().getAsJsonObject("version").addProperty("memo", "修复问题");
        me.findViewById(R.id.tv_version_update).performClick();
        // The dialog may not exist yet, or may still be one without the message view, so the
        // condition checks the dialog, its message view and its text in that order.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null
                && "修复问题".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        // Confirming the update starts an activity whose data is the download url.
        assertEquals("http://api.shopapp.example/app.apk", shadowOf(me).getNextStartedActivity().getDataString());

        me.findViewById(R.id.clear_cache).performClick();
        assertEquals("缓存已清理", ((TextView) me.findViewById(R.id.view_cache)).getText().toString());

        // Logging out goes through a confirmation dialog. Once confirmed, the activity finishes,
        // the cached id and password become empty strings and the home icon reverts to the login
        // drawable.
        me.findViewById(R.id.tv_login_out).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确定退出登陆吗？", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
        confirm.findViewById(R.id.dialog_btn_sure).performClick();
        waitFor(me::isFinishing);
        assertEquals("", AppDataCache.getInstance().getUserId());
        assertEquals("", AppDataCache.getInstance().getUserPassword());
        assertEquals(R.drawable.ic_menu_login, shadowOf(((android.widget.ImageView) home.findViewById(R.id.iv_login)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void takenDownShopIsReported() {
        // For account 13800000005 the server reports the shop as taken down, so opening the
        // personal centre must show that toast.
        login("13800000005");
        Robolectric.buildActivity(PersonalActivity.class).setup().get();
        waitFor(() -> "您的店铺已被下架，详情请联系客服".equals(latestToast()));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        Activity page = Robolectric.buildActivity(RebackActivity.class).setup().get();
        // Empty feedback is refused synchronously. Non-empty feedback closes the page and ends up
        // as the first entry of the server's feedback array.
        page.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写反馈的信息", latestToast());
        type(page.getWindow().getDecorView(), R.id.et_content, "希望多些店铺");
        page.findViewById(R.id.btn_submit).performClick();
        waitFor(page::isFinishing);
        assertEquals("反馈成功，感谢您的参与", latestToast());
        assertEquals("希望多些店铺", sServer.state().getAsJsonArray("feedback").get(0).getAsJsonObject().get("feedback").getAsString());
    }

    /**
     * Returns the first fragment in the activity's support FragmentManager that is an instance of
     * type. It throws an AssertionError naming the type when none is attached, so a test fails
     * with a clear message instead of a later NullPointerException.
     */
    private static Fragment fragment(FragmentActivity activity, Class<?> type) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type);
    }

    /**
     * Casts the view with this id under root to EditText and replaces its text; an id missing
     * under root gives a NullPointerException.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }
}
