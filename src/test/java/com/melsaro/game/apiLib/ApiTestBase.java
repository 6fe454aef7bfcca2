/*
 * Gives each test a fresh game server and an activity with ApiManager set up on it, plus helpers
 * that carry asynchronous work through to its end. startServer runs before each test. It copies
 * the anti-addiction switch into the server's catalogue, starts the server with its output
 * captured in sms, and points ApiManager at the returned url. Requests go through call(), which
 * hands a Result to the code under test and spins in until() until an answer lands. until() also
 * runs the main looper, where posted callbacks and dialogs run.
 */
package com.melsaro.game.apiLib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gameserver.GameServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the server stand-in, opens an activity and inits ApiManager on it, as the game does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {
    static final String GAME_ID = "1001";
    static final String SECRET = "s3cretKey9";
    /**
     * Everything the server prints lands here, and smsCode reads the verification codes out of it,
     * so this must be the stream handed to GameServer.
     */
    final ByteArrayOutputStream sms = new ByteArrayOutputStream();
    GameServer server;
    String url;
    Activity activity;

    /** The settings' anti-addiction switch; tests of those rules turn it on. */
    boolean systemSwitch() {
        // Subclasses return true to turn the rules on; startServer reads the value once, before
        // the server is built.
        return false;
    }

    @Before
    public void startServer() {
        JSONObject catalogue = GameServer.catalogue();
        // The flag goes into the catalogue before the catalogue is passed to the constructor, so
        // the server starts with it.
        catalogue.getJSONObject("state").put("issysopen", systemSwitch());
        server = new GameServer(GAME_ID, SECRET, catalogue, new PrintStream(sms, true));
        url = server.start();
        DurationManager.init(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ApiManager gets the same game id and secret that the server was built with, and the url
        // that start() returned.
        ApiManager.init(activity, GAME_ID, SECRET, url);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Collects one NetCallBack or PayCallBack answer. */
    static class Result implements NetCallBack, PayCallBack {
        String ok, err;

        @Override
        public void success(String rs) {
            // A null success still has to count as done, because done() treats a null field as no
            // answer yet, so it is stored as an empty string.
            ok = rs == null ? "" : rs;
        }

        @Override
        public void failed(String msg) {
            err = msg;
        }

        boolean done() {
            return ok != null || err != null;
        }
    }

    static void until(BooleanSupplier condition) {
        // Polls for up to 10 s. Each pass runs everything queued on the main looper, checks the
        // condition, then sleeps 10 ms so other threads can progress. The deadline is checked
        // after the condition, so a condition that comes true on the last pass still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The request must answer through the given Result; one that never calls success or failed
     * makes until() fail after 10 s.
     */
    static Result call(Consumer<Result> request) {
        Result result = new Result();
        request.accept(result);
        until(result::done);
        return result;
    }

    void guestLogin() {
        // Signs in as a guest with device id device-1; tests that need a signed-in user call this
        // first, and only a non-null success is checked.
        assertNotNull(call(r -> ApiManager.userLogin("device-1", 0, "guest", "", r)).ok);
    }

    String smsCode(String phone) {
        // Keeps the last match, so a resent code wins: output holding "SMS 13900000000 1111" and
        // later "SMS 13900000000 2222" gives "2222". Null when no code was printed for that phone.
        Matcher m = Pattern.compile("SMS " + phone + " (\\d+)").matcher(sms.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    /** Waits for a showing dialog that holds the view with this id. */
    Dialog dialogWith(String viewId) {
        // Only the latest dialog is checked, so an older dialog that is still open does not
        // satisfy this.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id(viewId)) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the pay page that WebViewUtil.payInside lays over the activity. */
    WebView payPage() {
        // find walks the content view in child order, so if several pay pages are present this
        // returns the earliest one.
        until(() -> find(activity.findViewById(android.R.id.content), WebView.class) != null);
        return find(activity.findViewById(android.R.id.content), WebView.class);
    }

    int id(String name) {
        // Looks the id up by resource name in the app's package; getIdentifier gives 0 when no
        // such id exists.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        // Depth first: the root is checked before its children, and children in index order; null
        // when no view of the type is in the tree.
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
