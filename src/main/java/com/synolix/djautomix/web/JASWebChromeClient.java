/*
 * Forwards WebView chrome events to two optional listeners, each keyed by an event name string and
 * given the callback's parameters as an Object array, with primitives boxed. For callbacks that
 * return nothing, the default WebChromeClient handling runs first and then Actions is told. For
 * callbacks that return a boolean, BooleanActions, when set, takes the place of the default and
 * its answer is returned. Most event names copy the method name, but a few differ and the two
 * onShowCustomView overloads share one, so listeners must match the strings used here.
 */
package com.synolix.djautomix.web;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

public class JASWebChromeClient extends WebChromeClient{
		
	/**
	 * Listener for the callbacks that return nothing, called after the default handling; null
	 * means none.
	 */
	Actions mactions=null;
	/**
	 * Listener for the boolean callbacks. When set, the default is skipped entirely and the
	 * listener's result goes back to WebView.
	 */
	BooleanActions bactions=null;
	
	@Override
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
		if(mactions!=null)mactions.handle("onCloseWindow", new Object[]{window});
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage msg) {
		// Both onConsoleMessage overloads use the same event name: the boolean one goes to
		// BooleanActions, and the string one goes to Actions with three arguments.
		return bactions!=null?bactions.handle("onConsoleMessage", new Object[]{msg}):super.onConsoleMessage(msg);
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		super.onConsoleMessage(message, lineNumber, sourceID);
		// Arrives under the same name as the boolean overload, but through Actions, with
		// lineNumber boxed as an Integer.
		if(mactions!=null)mactions.handle("onConsoleMessage", new Object[]{message,new Integer(lineNumber),sourceID});
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		return bactions!=null?bactions.handle("onCreateWindow", new Object[]{view,new Boolean(isDialog),new Boolean(isUserGesture),resultMsg}):super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
			long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
		// The event name here is onExceedDatabaseQuota, not the method name, and the three long
		// values arrive as Long.
		if(mactions!=null)mactions.handle("onExceedDatabaseQuota", new Object[]{url,databaseIdentifier,new Long(currentQuota),new Long(estimatedSize),new Long(totalUsedQuota),quotaUpdater});	
	}

	@Override
	public void onGeolocationPermissionsHidePrompt() {
		super.onGeolocationPermissionsHidePrompt();
		if(mactions!=null)mactions.handle("onGeolocationPermissionsHidePrompt", new Object[]{});
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		super.onGeolocationPermissionsShowPrompt(origin, callback);
		// Sent as onGeolocationShowPrompt, not the method name, with origin and callback in that
		// order.
		if(mactions!=null)mactions.handle("onGeolocationShowPrompt", new Object[]{origin,callback});
	}

	@Override
	public void onHideCustomView() {
		super.onHideCustomView();
		if(mactions!=null)mactions.handle("onHideCustomView", new Object[]{});
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return bactions!=null?bactions.handle("onJsAlert", new Object[]{view,url,message,result}):super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		return bactions!=null?bactions.handle("onJsBeforeUnload", new Object[]{view,url,message,result}):super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return bactions!=null?bactions.handle("onJsConfirm", new Object[]{view,url,message,result}):super.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		return bactions!=null?bactions.handle("onJsPrompt", new Object[]{view,url,message,defaultValue,result}):super.onJsPrompt(view, url, message, defaultValue, result);
	}

	@Override
	public boolean onJsTimeout() {
		// Listeners get an empty argument array here, never null.
		return bactions!=null?bactions.handle("onJsTimeout", new Object[]{}):super.onJsTimeout();
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// newProgress arrives as an Integer, so listeners cast and unbox it.
		if(mactions!=null)mactions.handle("onProgressChanged", new Object[]{view,new Integer(newProgress)});
	}

	@Override
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
		super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
		if(mactions!=null)mactions.handle("onReachedMaxAppCacheSize", new Object[]{new Long(requiredStorage),new Long(quota),quotaUpdater});
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
		if(mactions!=null)mactions.handle("onReceivedIcon", new Object[]{view,icon});
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		if(mactions!=null)mactions.handle("onReceivedTitle", new Object[]{view,title});
	}

	@Override
	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		super.onReceivedTouchIconUrl(view, url, precomposed);
		// precomposed arrives boxed as a Boolean at args[2].
		if(mactions!=null)mactions.handle("onReceivedTouchIconUrl", new Object[]{view,url,new Boolean(precomposed)});
	}

	@Override
	public void onRequestFocus(WebView view) {
		super.onRequestFocus(view);
		if(mactions!=null)mactions.handle("onRequestFocus", new Object[]{view});
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
		if(mactions!=null)mactions.handle("onShowCustomView", new Object[]{view,callback});
	}

	/**
	 * Shares the onShowCustomView name with the two-argument overload, so listeners tell them
	 * apart by args.length, which is 3 here and 2 there.
	 */
	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		super.onShowCustomView(view, requestedOrientation, callback);
		if(mactions!=null)mactions.handle("onShowCustomView", new Object[]{view,new Integer(requestedOrientation),callback});
	}

	/**
	 * Replaces any earlier listener; passing null brings back plain default handling.
	 */
	public void onWebChromeActions(Actions act){
		mactions=act;
	}
	
	/**
	 * Replaces any earlier boolean listener; passing null brings back the WebChromeClient default
	 * results.
	 */
	public void onWebChromeBooleanActions(BooleanActions act){
		bactions=act;
	}
	
	/**
	 * action is the event name string, and args holds the callback's parameters in their declared
	 * order.
	 */
	public interface Actions{
		public void handle(String action,Object[] args);
	}
	
	/**
	 * The boolean returned is passed back to WebView in place of the default result.
	 */
	public interface BooleanActions{
		public boolean handle(String action,Object[]args);
	}
	
}
