/*
 * Checks AnalyticsManager through what it logs under the FirebaseAnalytics tag. It checks
 * IAPManager through the PlayStore bound by Game.start and the engine calls that follow.
 */
package com.solrato.splattheskull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dratatec.ownengine.sdk.analytics.AnalyticsManager;
import com.dratatec.ownengine.sdk.iap.IAPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void screenAndEventReachAnalytics() throws Exception {
        Game.start();
        AnalyticsManager.getInstance().setScreen("Main Menu");
        AnalyticsManager.getInstance().sendEvent("level end:3", "score: 120");
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            logged.add(item.msg);
        }
        // The first entry is the screen line, with the name appearing twice.
        assertEquals("screen Main Menu Main Menu", logged.get(0));
        String event = logged.get(1);
        // Names and values are rewritten. The space and the colon in "level end:3" each become an
        // underscore, giving level_end_3. "score: 120" becomes score__120, with one underscore for
        // the colon and one for the space.
        assertTrue(event, event.startsWith("event level_end_3 ") && event.contains(" event=level_end_3")
                && event.contains(" value=score__120"));
    }

    @Test
    public void purchasesGoThroughTheStoreAndOnlyAPaymentBuys() throws Exception {
        MainActivity activity = Game.start();
        IAPManager iap = IAPManager.getInstance();
        Game.store.addProduct("no_ads", "$1.99");
        Game.store.addProduct("gems", "$0.99");
        int mark = Game.mark();
        // The result arrives later, hence await. The second argument is true here and false for
        // gems, and only the item queried with true is later reported as bought.
        iap.queryItem("no_ads", true);
        assertEquals("IAPDataFinish no_ads $1.99", Game.await(mark, "IAPDataFinish"));
        assertEquals("$1.99", iap.getIAPDataPrice("no_ads"));
        // An item that was never queried has the price N/A.
        assertEquals("N/A", iap.getIAPDataPrice("coins"));

        mark = Game.mark();
        iap.buyIAP("no_ads");
        // Buying only launches the store's intent sender with code 1001. No engine call happens
        // and nothing counts as bought until the result comes back.
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertEquals(Collections.emptyList(), Game.since(mark));
        assertFalse(iap.recekBoughtIAP("no_ads"));

        // Feeding the payment back through onActivityResult with code 1001 and RESULT_OK is what
        // buys, and the engine gets IAPDataBought.
        activity.onActivityResult(1001, Activity.RESULT_OK, Game.store.pay("no_ads"));
        assertEquals(Collections.singletonList("IAPDataBought"), Game.since(mark));
        assertTrue(iap.recekBoughtIAP("no_ads"));

        iap.queryItem("gems", false);
        Game.await(mark, "IAPDataFinish gems");
        mark = Game.mark();
        activity.onActivityResult(1001, Activity.RESULT_OK, Game.store.pay("gems"));
        assertEquals(Collections.singletonList("IAPDataBought"), Game.since(mark));
        // gems was queried with false, so the payment still sends IAPDataBought but recekBoughtIAP
        // stays false.
        assertFalse(iap.recekBoughtIAP("gems"));
    }
}
