/*
 * Drives the library end to end against a local GameServer inside Robolectric. It starts the
 * server, initialises ApiManager with that server's address, signs in as a guest and waits on the
 * main looper for the answer. It then adds the reward buttons and stops the server. Results only
 * go to standard output, and nothing is asserted.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.melsaro.game.apiLib.ApiManager;
import com.melsaro.game.apiLib.NetCallBack;
import com.melsaro.game.apiLib.RewardOpenHelper;

import gameserver.GameServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part, which its Unity scripts do in the real game: run with `mvn test -Pexample`.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Set by either login callback; the wait loop below stops once it is true.
     */
    private boolean answered;

    @Test
    public void run() throws InterruptedException {
        GameServer server = new GameServer("1001", "s3cretKey9", GameServer.catalogue(), System.out);
        String address = server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ApiManager.init(activity, "1001", "s3cretKey9", address);
        ApiManager.userLogin("example-device", 0, "guest", "", new NetCallBack() {
            @Override
            public void success(String rs) {
                System.out.println("userLogin success: " + rs);
                answered = true;
            }

            @Override
            public void failed(String msg) {
                System.out.println("userLogin failed: " + msg);
                answered = true;
            }
        });
        // Waits at most 500 × 10 ms, about five seconds. Each pass runs the main looper's queued
        // tasks so that work posted there is not left waiting.
        for (int i = 0; i < 500 && !answered; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        new RewardOpenHelper.Builder()
                .callBack(message -> System.out.println("daily reward: " + message))
                .vipCallBack(message -> System.out.println("vip reward: " + message))
                .build(activity);
        System.out.println("floating buttons added");
        server.stop();
    }
}
