package com.lanlevio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.library.util.ClickUtil;
import com.lanlevio.app.db.dao.DaoFactory;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.ui.activity.LoginActivity;
import com.lanlevio.app.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a test against the replacement server on 127.0.0.1: each test gets a fresh server, the app's
 * server setting points at it, and the activities a test opened are destroyed afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected BackendServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        UserManager.ins().saveHttpServerDomain(server.url());
        UserManager.ins().saveUserInfo(null);
        // The notice DAO is a static of the app: clear what an earlier test stored, as logout does.
        DaoFactory.clearDataAll(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        server.stop();
    }

    /**
     * Opens an activity as Android would, lets its first loads arrive as a user would wait for them,
     * and keeps it for destruction at the end.
     */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        settle();
        return controller.get();
    }

    /**
     * From the launcher as a guest: 我的 opens the login screen, and logging in there returns to the
     * main screen.
     */
    protected MainActivity login(String phone) throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.tvTabMe).performClick();
        loginOn(openNext(main, LoginActivity.class), phone);
        return main;
    }

    /** Logs in on an open login screen, which closes without starting another screen. */
    protected void loginOn(LoginActivity login, String phone) throws Exception {
        ((TextView) login.findViewById(R.id.et_input_phone_num)).setText(phone);
        ((TextView) login.findViewById(R.id.et_input_password)).setText("moli1234");
        login.findViewById(R.id.btConfrim).performClick();
        waitFor("the login", login::isFinishing);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Opens the screen that the given activity started last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T openNext(Activity from, Class<T> type) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        return launch(type, next);
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive on the main thread),
     * then until the loads it started have arrived too.
     */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                settle();
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the server has answered every request and the answers have reached the screen. */
    private void settle() throws Exception {
        int quiet = 0;
        long end = System.currentTimeMillis() + 15000;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            quiet = server.busy() == 0 ? quiet + 1 : 0;
        }
    }

    /** All texts shown under a view, in order. */
    /**
     * A tap a second after the last one (buttons guarded against a quick second tap). ClickUtil keeps
     * the last tap's time in a static field while each test's clock starts anew, so an earlier
     * test's tap is first moved out of the window.
     */
    protected static void tap(View view) {
        ClickUtil.isFastDoubleClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
