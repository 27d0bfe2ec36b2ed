// A plain stand-in for Capacitor's bridge, which can't be had here: it makes the WebView the
// activity's content and loads server.url from the app's capacitor.config.json asset.
package com.getcapacitor;

import android.app.Activity;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class Bridge {
  private final WebView webView;

  Bridge(Activity activity) {
    webView = new WebView(activity);
    activity.setContentView(webView);
    try (InputStream in = activity.getAssets().open("capacitor.config.json")) {
      String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      webView.loadUrl(new JSONObject(json).getJSONObject("server").getString("url"));
    } catch (Exception e) {
      throw new RuntimeException("capacitor.config.json has no server.url", e);
    }
  }

  public WebView getWebView() {
    return webView;
  }
}
