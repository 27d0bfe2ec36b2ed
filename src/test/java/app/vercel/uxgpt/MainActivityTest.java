/*
 * Robolectric tests start the app through its launch intent and check what the activity does to
 * the bridge's WebView: the URL it loads, a cookie, the layer type, margins driven by window
 * insets, and cache clearing tied to the app's version code. Each test gets a fresh activity from
 * launch(). webView() wraps that WebView in a shadow that records loads, cache clears and reloads.
 * The cache test launches twice, so the version code saved by the first launch is present when the
 * second one starts.
 */
package app.vercel.uxgpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /** Starts the app as the launcher does: from the manifest's MAIN/LAUNCHER entry. */
  private static MainActivity launch() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // The launcher entry is resolved from the manifest, so the cast below fails if that entry is
    // not MainActivity; setup() runs the activity through create, start and resume.
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<? extends Activity> start =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    return (MainActivity) Robolectric.buildActivity(start, intent).setup().get();
  }

  private static ShadowWebView webView(MainActivity activity) {
    return shadowOf(activity.getBridge().getWebView());
  }

  @Test
  public void launchOpensTheConfiguredSite() throws Exception {
    MainActivity activity = launch();
    assertEquals("https://webapp.example", webView(activity).getLastLoadedUrl());
    assertEquals("Web app", activity.getString(R.string.app_name));
  }

  @Test
  public void launchStoresTheAppFlagCookie() throws Exception {
    launch();
    assertEquals("uxgpt_app=1", CookieManager.getInstance().getCookie("https://webapp.example"));
  }

  @Test
  public void webViewUsesAHardwareLayer() throws Exception {
    assertEquals(View.LAYER_TYPE_HARDWARE, launch().getBridge().getWebView().getLayerType());
  }

  @Test
  public void marginsFollowBarsAndKeyboard() throws Exception {
    WebView wv = launch().getBridge().getWebView();
    // Bars give top 24 and bottom 48, and the keyboard gives 900, so the bottom margin should
    // follow the keyboard (900) while it is open and fall back to the bar height (48) when it
    // reads 0.
    WindowInsets result = wv.dispatchApplyWindowInsets(insets(900));
    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) wv.getLayoutParams();
    assertEquals(24, lp.topMargin);
    assertEquals(900, lp.bottomMargin);
    assertTrue(result.isConsumed());
    wv.dispatchApplyWindowInsets(insets(0));
    assertEquals(48, lp.bottomMargin);
  }

  private static WindowInsets insets(int keyboard) {
    return new WindowInsets.Builder()
        .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48))
        .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, keyboard))
        .build();
  }

  @Test
  public void cacheIsClearedOnlyWhenTheVersionChanges() throws Exception {
    MainActivity first = launch();
    assertTrue(webView(first).wasClearCacheCalled());
    assertTrue(webView(first).didClearCacheIncludeDiskFiles());
    // A cleared cache is followed by exactly one reload.
    assertEquals(1, webView(first).getReloadInvocations());
    long code = first.getPackageManager().getPackageInfo(first.getPackageName(), 0).getLongVersionCode();
    // The -1 default makes the check fail if the code was never saved.
    assertEquals(code, first.getSharedPreferences("uxgpt_app", Context.MODE_PRIVATE).getLong("vc", -1L));

    // Preferences persist between launches in one test, so an unchanged version code means no
    // clear and no reload.
    MainActivity second = launch();
    assertFalse(webView(second).wasClearCacheCalled());
    assertEquals(0, webView(second).getReloadInvocations());
  }
}
