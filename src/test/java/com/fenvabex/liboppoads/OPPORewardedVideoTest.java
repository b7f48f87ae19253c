/*
 * Drives OPPORewardedVideo and OPPONatInter inside a Robolectric activity, controlling timing by
 * advancing the main looper. The assertions check the messages recorded in WJUtils.MESSAGES, the
 * library log, readiness and the dialogs shown.
 */
package com.fenvabex.liboppoads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvabex.AppTestBase;
import com.fenvabex.ads.AbstractRetryableAd;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import wj.utils.WJUtils;

public class OPPORewardedVideoTest extends AppTestBase {
    private Activity game;

    @Before
    public void openGame() {
        // setup() takes the activity through create, start and resume.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loadShowRewardThenReloadAndSupplement() {
        OPPORewardedVideo video = new OPPORewardedVideo(game, "200001");
        video.setOnInterstitialLisenter(() -> { });
        // The load started by the constructor completes once the tasks due now have run.
        idleFor(0);
        assertTrue(video.isRewardedAdReady());
        video.showRewardedAd();
        ViewGroup content = game.findViewById(android.R.id.content);
        // Clicks the top-most child of the activity's content view.
        content.getChildAt(content.getChildCount() - 1).performClick();
        // Lets the ad play for its whole PLAY_TIME.
        idleFor(RewardVideoAd.PLAY_TIME);
        assertEquals(Arrays.asList("54:3", "122:3", "53:3"), WJUtils.MESSAGES);

        video.onVideoCompleteClose();
        // Closing after completion appends a fourth message, and readiness drops until the reload
        // runs on the next idle.
        assertEquals("55:3", WJUtils.MESSAGES.get(3));
        assertFalse(video.isRewardedAdReady());
        idleFor(0);
        assertTrue(video.isRewardedAdReady());
        // After the close, the latest dialog is showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedLoadsRetryUpToLimitAndShowReloads() {
        MobAdManager.FAILING_IDS.add("200001");
        OPPORewardedVideo video = new OPPORewardedVideo(game, "200001");
        // 10000 * (3 + 2) = 50000 ms covers the three retries with two delays to spare, so the
        // count would catch a fourth retry: one first load plus three retries logs four failures.
        idleFor(AbstractRetryableAd.RETRY_DELAY * (AbstractRetryableAd.MAX_RETRY_TIME + 2));
        assertEquals(1 + AbstractRetryableAd.MAX_RETRY_TIME, logged("rewarded video cache failed"));

        MobAdManager.FAILING_IDS.clear();
        // Showing when nothing is cached sends no message; after the next idle the ad is ready
        // again.
        video.showRewardedAd();
        idleFor(0);
        assertTrue(video.isRewardedAdReady());
        assertTrue(WJUtils.MESSAGES.isEmpty());
    }

    @Test
    public void emptyIdDoesNothing() {
        // With an empty id, the video must neither load, play nor report anything.
        OPPORewardedVideo video = new OPPORewardedVideo(game, "");
        video.showRewardedAd();
        video.onVideoCompleteClose();
        idleFor(0);
        assertFalse(video.isRewardedAdReady());
        assertTrue(WJUtils.MESSAGES.isEmpty());
    }

    @Test
    public void interstitialShowsAndReportsClose() {
        boolean[] closed = {false};
        OPPONatInter inter = new OPPONatInter(game, OPPOIds.SUPPLEMENT_VIDEO_NATIVE_INTER);
        inter.setOnInterstitialLisenter(() -> closed[0] = true);
        inter.showInterstitial();
        idleFor(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.native_title);
        // Shows that the title came from the ad loaded for this id.
        assertEquals("Native ad " + OPPOIds.SUPPLEMENT_VIDEO_NATIVE_INTER, title.getText().toString());
        dialog.findViewById(R.id.native_close).performClick();
        // The close click dismisses the dialog and calls the listener at once.
        assertFalse(dialog.isShowing());
        assertTrue(closed[0]);
    }
}
