/*
 * Robolectric tests of FeedBackActivity against a local StandInServer. The feedback setting is
 * pointed at that server before each test, and the server is stopped after it. One test walks the
 * validation toasts in order with no network and checks that nothing is posted. The other sends a
 * valid message and polls the server until the posted form fields arrive.
 */
package com.dranonor.muslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.dranonor.muslim.util.ServerSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port; url then builds an address on that port, so the
        // preference can only be written after start.
        server = StandInServer.start(0, new File("stubs/data"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ServerSettings.FEEDBACK, server.url("/muslim/feedback")).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Fills both fields, clicks send and returns the latest toast text, which is how each outcome
     * is observed.
     */
    private String send(FeedBackActivity activity, String message, String email) {
        ((EditText) activity.findViewById(R.id.feedback_message)).setText(message);
        ((EditText) activity.findViewById(R.id.feedback_email)).setText(email);
        activity.findViewById(R.id.feedback_send_btn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void checksTheMessageThenTheEmailThenTheNetworkAndSendsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the mobile network info leaves the activity with no connection, so a message
        // that passes every input check stops at the network check.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        StringBuilder longMessage = new StringBuilder();
        // 501 characters, enough to trip the length check.
        for (int i = 0; i < 501; i++) {
            longMessage.append('x');
        }
        // Each call fixes one input so the next check in order is reached: blank message, overlong
        // message, malformed email, then an empty email that passes the email check and fails on
        // the network.
        assertEquals(activity.getString(R.string.feedback_input_empty), send(activity, "   ", "a@b"));
        assertEquals(activity.getString(R.string.feedback_input_so_more), send(activity, longMessage.toString(), "a@b"));
        assertEquals(activity.getString(R.string.feedback_email_illegal), send(activity, "Salam", "a@b"));
        assertEquals(activity.getString(R.string.network_is_not_avaliable), send(activity, "Salam", ""));
        assertFalse(activity.isFinishing());
        // None of the rejected attempts may have reached the server.
        assertTrue(server.getFeedback().isEmpty());
    }

    @Test
    public void aGoodMessageReachesTheServer() throws Exception {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        assertEquals(activity.getString(R.string.feedback_thanks_feedback),
                send(activity, "Salam<script>", "user@example.com"));
        // A successful send closes the activity.
        assertTrue(activity.isFinishing());
        // The post arrives asynchronously, so the server is polled for up to ten seconds before
        // its records are read.
        long deadline = System.currentTimeMillis() + 10000;
        while (server.getFeedback().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        Map<String, String> fields = server.getFeedback().get(0);
        // The recorded message carries a prefix and has lost the typed tag, so the test pins both
        // the prefix and the stripping.
        assertEquals("muslim:Salam", fields.get("message"));
        assertEquals("user@example.com", fields.get("email"));
        assertEquals("com.dranonor.muslim", fields.get("pkg_name"));
        assertEquals("1.0", fields.get("version"));
        assertEquals("15", fields.get("phone_app_id"));
        // 36 is the length of a UUID in its usual hyphenated text form.
        assertEquals(36, fields.get("uuid").length());
    }
}
