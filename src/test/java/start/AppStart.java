/*
 * Plays the host's part against a MakerServer, stepping the main looper in small slices of real
 * time so background HTTP answers land between steps. The game activity is built from the very
 * intent the splash started, so the hand-over is the app's own.
 */
package start;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvabex.iap.AbstractGameIapModule;
import com.fenvabex.liboppoads.OPPORewardedVideo;
import com.fenvabex.liboppoads.OPPOSplashActivity;
import com.fenvabex.modules.ModuleProvider;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;

import example.server.MakerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import wj.game.GameActivity;
import wj.utils.WJUtils;

/**
 * The start, not a test: runs the app under Robolectric against the replacement server and does
 * the host's part. The launcher's splash opens the game activity; then, as the game does, one
 * purchase, one rewarded video and the quit request. Prints the log and the messages to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        // Robolectric log output goes to the console, where the run's result is read.
        ShadowLog.stream = System.out;
        MakerServer server = new MakerServer();
        // The server URL is set as a system property before any activity is built.
        System.setProperty("fenvabex.server", server.url());

        OPPOSplashActivity splash = Robolectric.buildActivity(OPPOSplashActivity.class).setup().get();
        // 4000 ms covers the stub splash's load plus its 3000 ms show time, after which the splash
        // has started the game.
        run(4000);
        Intent gameIntent = shadowOf(splash).getNextStartedActivity();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, gameIntent).setup().get();
        run(1000);

        // payCode is left at the stub's default, so this purchase is answered as unpaid (1010).
        ModuleProvider.get().getGameModule(AbstractGameIapModule.class).purchase("coins_100");
        run(1000);

        OPPORewardedVideo video = new OPPORewardedVideo(game, "200001");
        video.setOnInterstitialLisenter(() -> System.out.println("game: supplement closed"));
        run(1000);
        video.showRewardedAd();
        // PLAY_TIME, 15000 ms, lets the stub video run through its reward and close.
        run(RewardVideoAd.PLAY_TIME);
        // Called by hand, as the host's part once the video has closed.
        video.onVideoCompleteClose();
        run(1000);

        game.onBackPressed();
        run(1000);
        System.out.println("messages to the game: " + WJUtils.MESSAGES);
        server.stop();
    }

    /** Runs the main looper through this much app time, letting HTTP answers arrive. */
    private static void run(long millis) throws InterruptedException {
        // Each pass advances 100 ms of looper time, so run(1000) makes 10 passes.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            // The 20 ms real sleep per pass gives HTTP threads time to post their answers;
            // run(1000) waits about 200 ms in real time.
            Thread.sleep(20);
        }
    }
}
