/*
 * Checks that JASWebViewClient reports callbacks to a settable Actions handler, and lets separate
 * listeners decide URL overriding, request interception and key-event overriding. Each listener's
 * answer is returned unchanged while it is set. Once the listeners and the handler are set to
 * null, the client gives the defaults: false for the override checks and null for interception. It
 * also stops recording events.
 */
package com.synolix.djautomix.web;

import android.view.KeyEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JASWebViewClientTest {

    @Test
    public void forwardsCallbacksAndLetsListenersDecide() {
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        JASWebViewClient client = new JASWebViewClient();
        view.setWebViewClient(client);
        final List<String> events = new ArrayList<String>();
        // Each event is recorded as the action name followed by its argument list.
        client.onWebViewActions(new JASWebViewClient.Actions() {
            @Override
            public void handle(String action, Object[] vals) {
                events.add(action + Arrays.asList(vals));
            }
        });
        client.onPageFinished(view, "https://a.test/");
        client.doUpdateVisitedHistory(view, "https://a.test/", true);
        assertEquals(Arrays.asList("onPageFinished[" + view + ", https://a.test/]",
                "doUpdateVisitedHistory[" + view + ", https://a.test/, true]"), events);

        // An empty plain-text response whose identity is checked below.
        final WebResourceResponse response = new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
        client.setShouldOverrideUrlLoading(new JASWebViewClient.OverrideUrlLoading() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                // Only "tel:" URLs are overridden, so the two checks below expect different
                // answers.
                return url.startsWith("tel:");
            }
        });
        client.setShouldInterceptRequest(new JASWebViewClient.InterceptRequest() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView v, String url) {
                return response;
            }
        });
        client.setShouldOverrideKeyEvent(new JASWebViewClient.OverrideKeyEvent() {
            @Override
            public boolean shouldOverrideKeyEvent(WebView v, KeyEvent event) {
                return true;
            }
        });
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:123"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://a.test/"));
        // The listener's own response object comes back, not a copy.
        assertSame(response, client.shouldInterceptRequest(view, "https://a.test/x.png"));
        assertTrue(client.shouldOverrideKeyEvent(view, key));

        client.setShouldOverrideUrlLoading(null);
        client.setShouldInterceptRequest(null);
        client.setShouldOverrideKeyEvent(null);
        client.onWebViewActions(null);
        // With every listener cleared, each check falls back to its default answer.
        assertFalse(client.shouldOverrideUrlLoading(view, "tel:123"));
        assertNull(client.shouldInterceptRequest(view, "https://a.test/x.png"));
        assertFalse(client.shouldOverrideKeyEvent(view, key));
        client.onLoadResource(view, "https://a.test/x.png");
        // onLoadResource added nothing once the handler was null, so only the two earlier events
        // remain.
        assertEquals(2, events.size());
    }

}
