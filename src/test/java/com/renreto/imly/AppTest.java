package com.renreto.imly;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs each test against the stand-in server, which gets the app's http:// requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port.
        server = new StandInServer(0);
        server.becomeProxy();
    }

    @After
    public void stopServer() {
        // A fresh server is started for every test, so answers and stored tokens never carry over
        // between tests.
        server.stop();
    }

    protected static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks the launch posted, so views and listeners are in place on return.
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer's slide run to its end: it moves when the screen is drawn. */
    protected static DrawerLayout settle(MainActivity activity) {
        DrawerLayout layout = activity.findViewById(R.id.drawer);
        // Five rounds of 300 ms give 1.5 s of looper time; computeScroll advances the drawer's
        // scroller each round.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            layout.computeScroll();
        }
        return layout;
    }

    /** Runs the main looper until the condition holds, as answers come from other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 200 rounds of 25 ms, about 5 s, then fails on the assert below.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
