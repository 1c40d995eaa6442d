/*
 * Relays Android WebView page, error, auth, scale and history callbacks to one pluggable listener,
 * and lets separate hooks decide URL loading, request interception and key handling. Each
 * notification override first runs the default WebViewClient behaviour and then, if a listener is
 * registered, passes it the callback's name and arguments as an Object array. The three decision
 * overrides skip the default when their hook is set and return the hook's answer instead. The
 * setters can be called at any time, and each call replaces the previous listener.
 */
package com.synolix.djautomix.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JASWebViewClient extends WebViewClient {

    /**
     * Receives every forwarded notification. While null, the callbacks only run the default
     * behaviour.
     */
    Actions mactions = null;
    /**
     * Optional hooks for the three decision callbacks. A null hook falls back to the WebViewClient
     * default.
     */
    OverrideKeyEvent oke = null;
    InterceptRequest ir = null;
    OverrideUrlLoading oul = null;

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The action string matches the overridden method's name. vals holds the callback's
        // arguments in their declared order, so a listener casts vals[1] to Integer for errorCode.
        if(mactions != null)mactions.handle("onReceivedError",new Object[]{view,errorCode,description,failingUrl});
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        if(mactions != null)mactions.handle("onReceivedSslError",new Object[]{view,handler,error});
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        // The scales are boxed as Float so they fit in the Object array. A listener reads them as
        // ((Float) vals[1]).floatValue().
        if(mactions != null)mactions.handle("onScaleChanged",new Object[]{view,new Float(oldScale),new Float(newScale)});
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if(mactions != null)mactions.handle("onPageStarted",new Object[]{view,url,favicon});
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
        if(mactions != null)mactions.handle("onReceivedLoginRequest",new Object[]{view,realm,account,args});
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(mactions != null)mactions.handle("onPageFinished",new Object[]{view,url});
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
        if(mactions != null)mactions.handle("onReceivedHttpAuthRequest",new Object[]{view,handler,host,realm});
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        if(mactions != null)mactions.handle("onLoadResource",new Object[]{view,url});
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
        if(mactions != null)mactions.handle("onFormResubmission",new Object[]{view,dontResend,resend});
    }

    /**
     * The WebView calls this only on API 23 and above, so listeners never receive
     * "onPageCommitVisible" on older devices.
     */
    @RequiresApi(23)
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        if(mactions != null)mactions.handle("onPageCommitVisible",new Object[]{view,url});
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        super.onUnhandledKeyEvent(view, event);
        if(mactions != null)mactions.handle("onUnhandledKeyEvent",new Object[]{view,event});
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
        if(mactions != null)mactions.handle("onTooManyRedirects",new Object[]{view,cancelMsg,continueMsg});
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        // isReload arrives as a Boolean in vals[2].
        if(mactions != null)mactions.handle("doUpdateVisitedHistory",new Object[]{view,url,new Boolean(isReload)});
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A set hook fully replaces the default decision. Returning true tells the WebView the app
        // handled the URL, so the page is not loaded.
        if(oul != null)return oul.shouldOverrideUrlLoading(view,url);
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The hook's response is returned as is. A null return lets the WebView fetch the resource
        // normally.
        if(ir != null)return ir.shouldInterceptRequest(view,url);
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // Returning true keeps the key event from the WebView.
        if(oke != null)return oke.shouldOverrideKeyEvent(view,event);
        return super.shouldOverrideKeyEvent(view, event);
    }

    /**
     * Only one listener is held. Passing null stops forwarding.
     */
    public void onWebViewActions(Actions listener){
        mactions = listener;
    }

    public void setShouldOverrideUrlLoading(OverrideUrlLoading listener){
        oul = listener;
    }
    public void setShouldOverrideKeyEvent(OverrideKeyEvent listener){
        oke = listener;
    }
    public void setShouldInterceptRequest(InterceptRequest listener){
        ir = listener;
    }

    /**
     * Callers usually branch on action, for example "onPageFinished" with vals = {view, url}.
     */
    public interface Actions{
        public void handle(String action, Object[] vals);
    }
    public interface OverrideUrlLoading{
        public boolean shouldOverrideUrlLoading(WebView view, String url);
    }
    public interface OverrideKeyEvent{
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event);
    }
    public interface InterceptRequest{
        public WebResourceResponse shouldInterceptRequest(WebView view, String url);
    }

}
