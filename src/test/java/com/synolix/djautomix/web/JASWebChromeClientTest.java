/*
 * Checks that JASWebChromeClient reports callbacks by name and arguments to the handlers set on
 * it. Void callbacks go to an Actions handler, and callbacks with a boolean result go to a
 * BooleanActions handler, whose answer is returned. Setting a handler to null stops the reports,
 * and the boolean callbacks then return their default results.
 */
package com.synolix.djautomix.web;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JASWebChromeClientTest {
	
	@Test
	public void forwardsVoidCallbacksAndLetsBooleanActionsAnswer(){
		WebView view=new WebView(RuntimeEnvironment.getApplication());
		JASWebChromeClient client=new JASWebChromeClient();
		view.setWebChromeClient(client);
		final List<String> events=new ArrayList<String>();
		// Records each callback as its action name followed by its argument list.
		client.onWebChromeActions(new JASWebChromeClient.Actions(){
			@Override
			public void handle(String action,Object[] args){
				events.add(action+Arrays.asList(args));
			}
		});
		client.onProgressChanged(view, 40);
		client.onGeolocationPermissionsShowPrompt("https://a.test", null);
		// The geolocation prompt is reported as "onGeolocationShowPrompt", a different name from
		// its method.
		assertEquals(Arrays.asList("onProgressChanged["+view+", 40]", "onGeolocationShowPrompt[https://a.test, null]"), events);
		
		client.onWebChromeBooleanActions(new JASWebChromeClient.BooleanActions(){
			@Override
			public boolean handle(String action,Object[] args){
				events.add(action+Arrays.asList(args));
				return true;
			}
		});
		// The handler's true becomes the callback's return value.
		assertTrue(client.onJsConfirm(view, "https://a.test", "sure?", null));
		assertEquals("onJsConfirm["+view+", https://a.test, sure?, null]", events.get(2));
		
		client.onWebChromeActions(null);
		client.onReceivedTitle(view, "title");
		// Once the Actions handler is null, onReceivedTitle records nothing.
		assertEquals(3, events.size());
	}
	
	@Test
	public void booleanCallbacksFallBackToTheDefaultOnceTheHandlerIsNull(){
		JASWebChromeClient client=new JASWebChromeClient();
		client.onWebChromeBooleanActions(new JASWebChromeClient.BooleanActions(){
			@Override
			public boolean handle(String action,Object[] args){
				return true;
			}
		});
		assertTrue(client.onJsTimeout());
		client.onWebChromeBooleanActions(null);
		// the defaults: no alert handled, and JavaScript that runs long is interrupted
		assertFalse(client.onJsAlert(null, "https://a.test", "hi", null));
		// The default for onJsTimeout is also true, so only the onJsAlert result shows the
		// fallback.
		assertTrue(client.onJsTimeout());
	}
	
}
