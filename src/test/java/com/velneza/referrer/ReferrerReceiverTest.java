/*
 * Tests the install-referrer receiver under Robolectric. A referrer broadcast is split into
 * key/value pairs, which are stored in shared preferences. An install report carrying those values
 * is then posted, signed, to the stub tracking server. When the receiver's manifest metadata names
 * a chain receiver, that receiver is handed the same intent. Request checks read the stub server's
 * log after a mark, and background sends are awaited by idling the main looper until a preference
 * flag or a request count holds.
 */
package com.velneza.referrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;

import com.velneza.network.DeviceDataRequest;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testsupport.HostRunner;
import testsupport.StubServer;

@RunWith(HostRunner.class)
public class ReferrerReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * This is the preferences file the receiver writes the referrer pairs and the SyncedInstall
     * flag into, so the tests read it directly.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("MarketingEmpireData", Context.MODE_PRIVATE);
    }

    private void sendReferrer(String referrer) {
        // The broadcast is scoped to this app's package so that only its own receiver gets it.
        // Idling the main looper afterwards delivers the broadcast before the asserts run.
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName());
        intent.putExtra("referrer", referrer);
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installReferrerIsStoredAndReportedOnceSigned() throws Exception {
        int mark = StubServer.mark();
        // Each part of the string tests one parsing case: "a" is kept as it is, "b%20c" is
        // URL-decoded to "b c", "broken" has no '=' and is dropped, and "x=1=2" has two '=' and is
        // dropped as well.
        sendReferrer("utm_source=a&utm_campaign=b%20c&broken&x=1=2");

        assertEquals("a", prefs().getString("utm_source", null));
        assertEquals("b c", prefs().getString("utm_campaign", null));
        assertFalse(prefs().contains("broken"));
        assertFalse(prefs().contains("x"));
        // The report goes out off the main thread, so the SyncedInstall flag is the signal that
        // the post has completed.
        StubServer.await(() -> prefs().getBoolean("SyncedInstall", false));

        List<JSONObject> posts = StubServer.requests(mark, "t.tracker.example", "/tracking");
        assertEquals(1, posts.size());
        assertTrue(posts.get(0).getBoolean("tls"));
        JSONObject form = posts.get(0).getJSONObject("form");
        assertEquals("Install", form.getJSONArray("action").getString(0));
        assertEquals("b c", form.getJSONArray("utm_campaign").getString(0));
        assertEquals("1001", form.getJSONArray("appId").getString(0));
        assertEquals(DeviceDataRequest.getStoredDeviceId(context), form.getJSONArray("deviceStoredId").getString(0));
        String body = posts.get(0).getString("body");
        // The signature covers the body up to "&signed=". For a body
        // "action=Install&...&signed=X", the HMAC of "action=Install&..." under the given key must
        // equal X.
        int signedAt = body.indexOf("&signed=");
        assertEquals(DeviceDataRequest.hmacSign("calmenia-tracking", body.substring(0, signedAt)),
                form.getJSONArray("signed").getString(0));

        // The repeated reportInstall is expected to add no request, so the second post logged
        // after the mark is the Open action.
        ReferrerReceiver.reportInstall(context);
        ReferrerReceiver.reportAction(context, "Open", false);
        StubServer.await(() -> StubServer.requests(mark, "t.tracker.example", "/tracking").size() == 2);
        assertEquals("Open", StubServer.requests(mark, "t.tracker.example", "/tracking").get(1)
                .getJSONObject("form").getJSONArray("action").getString(0));
    }

    @Test
    public void emptyReferrerStoresAndSendsNothing() {
        // An empty referrer stores no keys. With no stored referrer data, reportAction leaves the
        // preferences empty as well.
        sendReferrer("");
        assertTrue(prefs().getAll().isEmpty());
        ReferrerReceiver.reportAction(context, "Open", false);
        assertTrue(prefs().getAll().isEmpty());
    }

    /**
     * Keeps the last intent it got in a static field, because the test never holds an instance.
     * The field outlives each test, so it is cleared before use.
     */
    public static class ChainedReceiver extends BroadcastReceiver {
        static Intent received;

        @Override
        public void onReceive(Context context, Intent intent) {
            received = intent;
        }
    }

    @Test
    public void broadcastIsHandedToTheChainReceiverNamedInTheManifest() {
        // Registers ReferrerReceiver in the shadow package manager with "ChainReceiver" metadata,
        // which is where the receiver looks up whom to forward to.
        ActivityInfo info = new ActivityInfo();
        info.name = ReferrerReceiver.class.getName();
        info.packageName = context.getPackageName();
        info.metaData = new Bundle();
        info.metaData.putString("ChainReceiver", ChainedReceiver.class.getName());
        shadowOf(context.getPackageManager()).addOrUpdateReceiver(info);
        ChainedReceiver.received = null;

        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "");
        // onReceive is called directly with an empty referrer, so forwarding is shown to happen
        // even when nothing is stored. Intent does not override equals, so assertEquals checks
        // that the very same object was handed on.
        new ReferrerReceiver().onReceive(context, intent);
        assertEquals(intent, ChainedReceiver.received);
    }
}
