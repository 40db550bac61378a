/*
 * Shows an HTML in-app message full screen in a WebView and reports to Unity, through ScaleSDK,
 * whether it was presented and which action closed it. The static start and close methods send
 * SINGLE_TOP intents, so a running instance receives them in onNewIntent, which either closes or
 * resets and loads the new message. init loads the local file and starts a 3-second timeout. The
 * page's JavaScript calls onPresented, onPresentFailed or onAction through the "ScaleSDK"
 * interface. timeoutCanceled is set once a result is sent, which stops the timeout from reporting
 * a second one; failures and actions close the activity on the UI thread.
 */
package com.jalvifen.scale.inappmessages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvifen.scale.ScaleSDK;

import org.json.JSONObject;

public class InAppMessageFullScreenActivity extends Activity {
    /**
     * Copied from the intent in init and included in every result and action payload sent to
     * Unity.
     */
    private String inAppMessageId;
    private String instanceId;
    private Handler handler;
    /**
     * Posted to the main-looper handler by init; resetView removes it.
     */
    Runnable timeoutRunnable;
    /**
     * Set once a result is sent or the activity closes. It is volatile because the JavaScript
     * bridge thread writes it while the main thread reads it in the timeout runnable.
     */
    private volatile boolean timeoutCanceled;
    /**
     * Collects console errors for the failure reason. onNewIntent clears it, so errors do not carry
     * over to the next message.
     */
    private final StringBuilder webViewConsoleErrors = new StringBuilder();
    private WebView webView;
    /**
     * Page load errors are reported as presentation failures, which also close the activity.
     */
    private final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The failure reason is the error description followed by the failing URL.
            onPresentFailed(description + ", path: " + failingUrl);
        }
    };

    private final WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Only ERROR-level console messages are kept. Each is appended with its source and
            // line, so several errors join into one string that is added to a later failure
            // reason.
            if (consoleMessage.messageLevel().equals(ConsoleMessage.MessageLevel.ERROR)) {
                webViewConsoleErrors.append(" ")
                        .append(consoleMessage.message())
                        .append(", source: ")
                        .append(consoleMessage.sourceId())
                        .append("(")
                        .append(consoleMessage.lineNumber())
                        .append(")")
                        .append(".");
            }
            return super.onConsoleMessage(consoleMessage);
        }
    };

    /**
     * SINGLE_TOP makes an instance already on top take the new message through onNewIntent instead
     * of a second activity being stacked.
     */
    public static void startInAppMessageFullScreenActivity(final Context context, final String inAppMessageId,
                                                           final String instanceId, final String filePath) {
        Intent startIntent = new Intent(context, InAppMessageFullScreenActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startIntent.putExtra("inAppMessageId", inAppMessageId);
        startIntent.putExtra("instanceId", instanceId);
        startIntent.putExtra("filePath", filePath);
        context.startActivity(startIntent);
    }

    /**
     * Uses the same SINGLE_TOP route, so the running instance sees shouldFinish in onNewIntent and
     * closes.
     */
    public static void closeCurrent(final Context context) {
        Intent startIntent = new Intent(context, InAppMessageFullScreenActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startIntent.putExtra("shouldFinish", true);
        context.startActivity(startIntent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean shouldFinish = intent.getBooleanExtra("shouldFinish", false);
        if (shouldFinish) {
            close();
            return;
        }
        // The old timeout, WebView and console errors are dropped first, so nothing from the
        // previous message can fail the new one.
        timeoutCanceled = false;
        webViewConsoleErrors.setLength(0);
        this.resetView();
        init(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before any content is set, and init is what sets the content
        // later.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        init(getIntent());
    }

    private void init(final Intent intent) {
        // Immersive flags hide the status and navigation bars; they are applied again on each
        // init, since onNewIntent calls init for every new message.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        inAppMessageId = intent.getStringExtra("inAppMessageId");
        instanceId = intent.getStringExtra("instanceId");
        String filePath = intent.getStringExtra("filePath");

        webView = buildWebView();
        setContentView(webView);
        webView.loadUrl("file:///" + filePath);

        // A new handler and runnable are made on each init; onNewIntent has already removed the
        // old ones through resetView.
        handler = new Handler(Looper.getMainLooper());
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // If a result was already sent or the activity closed, the late timeout does
                // nothing.
                if (timeoutCanceled) {
                    return;
                }
                InAppMessageFullScreenActivity.this.onPresentFailed("IAM failed to present in time.");
            }
        };

        // If the page reports neither presented nor failed within 3000 ms, the message is treated
        // as failed.
        handler.postDelayed(timeoutRunnable, 3000L);
    }

    private WebView buildWebView() {
        WebView webView = new WebView(this);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Exposes this activity's @JavascriptInterface methods to the page as the window object
        // "ScaleSDK".
        webView.addJavascriptInterface(this, "ScaleSDK");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        WebSettings webSettings = webView.getSettings();
        // Overview mode together with a wide viewport scales the page to fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // JavaScript is needed for the page to call back through the interface; geolocation,
        // database and DOM storage are turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setDatabaseEnabled(false);
        webSettings.setDomStorageEnabled(false);
        return webView;
    }

    public void resetView() {
        // The pending timeout is removed before the WebView is destroyed, so it cannot fire for a
        // message that is no longer shown.
        handler.removeCallbacks(timeoutRunnable);
        destroyWebView();
    }

    public void close() {
        resetView();
        // Marks the message finished, so no later timeout reports a failure.
        timeoutCanceled = true;
        finish();
    }

    public void destroyWebView() {
        // Returns early when there is no WebView, so calling this again after close does nothing.
        if (webView == null) {
            return;
        }

        // History and cache are cleared and the view is paused before destroy; the field is then
        // nulled so a later call returns early.
        webView.clearHistory();
        webView.clearCache(true);
        webView.onPause();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.destroy();
        webView = null;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onAction(final String id, final String type, final String closeAfterInteraction, final String payload) {
        try {
            JSONObject action = new JSONObject();
            action.put("id", id);
            action.put("type", type);
            // auto is true only when the page passes exactly the string "true".
            action.put("auto", closeAfterInteraction.equals("true"));
            action.put("payload", payload);

            JSONObject actionClickedData = new JSONObject();
            actionClickedData.put("inAppMessageId", inAppMessageId);
            actionClickedData.put("instanceId", instanceId);
            // The action is stored as its JSON string, not as a nested object.
            actionClickedData.put("action", action.toString());

            ScaleSDK.getInstance().unitySendMessageWithPayload("OnInAppMessageClosedActionNative", null,
                    actionClickedData);
        } catch (Exception e) {
            ScaleSDK.logNativeError("Failed to send OnInAppMessageClosedActionNative with payload to unity", e);
        } finally {
            // JavaScript interface calls arrive off the UI thread, so close is posted to it; being
            // in finally, it runs even when sending fails.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InAppMessageFullScreenActivity.this.close();
                }
            });
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onPresented() {
        sendPresentResult(null);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onPresentFailed(String failureReason) {
        // Collected console errors are appended. For example, the timeout reason plus one error "
        // boom, source: p.html(12)." is sent as "IAM failed to present in time. boom, source:
        // p.html(12).".
        if (webViewConsoleErrors.length() > 0) {
            sendPresentResult(failureReason + webViewConsoleErrors.toString());
        } else {
            sendPresentResult(failureReason);
        }
    }

    private void sendPresentResult(String failureReason) {
        // Set first, so the timeout runnable is stopped whether or not the send below succeeds.
        timeoutCanceled = true;
        try {
            JSONObject presentResultData = new JSONObject();
            presentResultData.put("inAppMessageId", inAppMessageId);
            presentResultData.put("instanceId", instanceId);
            // The failure reason travels as the second argument; null means the message was
            // presented.
            ScaleSDK.getInstance().unitySendMessageWithPayload("OnInAppMessagePresentResultNative",
                    failureReason, presentResultData);
        } catch (Exception e) {
            ScaleSDK.logNativeError("Failed to send OnInAppMessagePresentResultNative to unity", e);
        } finally {
            // Only failures close the activity; after a successful present the message stays until
            // an action or an explicit close.
            if (failureReason != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InAppMessageFullScreenActivity.this.close();
                    }
                });
            }
        }
    }
}
