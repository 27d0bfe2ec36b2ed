package app.vercel.uxgpt;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.BridgeActivity;

/**
 * 네이티브 래퍼의 진입점.
 * 사이트를 WebView 로 띄우고, 키보드/엣지-투-엣지 여백 처리와 업데이트 시 캐시 정리를 합니다.
 */
public class MainActivity extends BridgeActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // 사이트가 앱이라고 알 수 있게 WebView 플래그 쿠키부터 set.
    try {
      CookieManager cm = CookieManager.getInstance();
      cm.setAcceptCookie(true);
      // Max-Age 31536000 s is 365 days. This runs before super.onCreate, so the cookie is already
      // stored when the bridge creates its WebView.
      cm.setCookie("https://webapp.example", "uxgpt_app=1; Max-Age=31536000; Path=/; Secure; SameSite=Lax");
      cm.flush();
    } catch (Exception ignored) {}

    super.onCreate(savedInstanceState);
    // WebView 하드웨어 가속.
    try { getBridge().getWebView().setLayerType(View.LAYER_TYPE_HARDWARE, null); } catch (Exception ignored) {}
    fitKeyboard();
    clearCacheOnUpdate();
  }

  /**
   * 업데이트 시 WebView 캐시 자동 초기화.
   * - SharedPreferences 의 "vc" 에 마지막 versionCode 를 저장해두고 매 실행 시 비교, 다르면 clearCache(true).
   * - 첫 설치 시 (prefs 비어있음) 에도 캐시를 비우고 다시 로드합니다.
   */
  private void clearCacheOnUpdate() {
    try {
      long code;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        code = getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode();
      } else {
        code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
      }
      SharedPreferences prefs = getSharedPreferences("uxgpt_app", MODE_PRIVATE);
      // The default of -1 never matches a real version code, so the first launch also clears the
      // cache and reloads.
      long last = prefs.getLong("vc", -1L);
      if (last != code) {
        getBridge().getWebView().clearCache(true);
        prefs.edit().putLong("vc", code).apply();
        // 캐시 비운 김에 사이트도 새로 로드.
        getBridge().getWebView().reload();
      }
    } catch (Exception ignored) {}
  }

  /**
   * 시스템 바 / 디스플레이 컷아웃 / 키보드 inset 만큼 WebView 여백을 조정.
   */
  private void fitKeyboard() {
    try {
      WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
      WebView wv = getBridge().getWebView();
      ViewCompat.setOnApplyWindowInsetsListener(wv, (v, insets) -> {
        Insets sb = insets.getInsets(
          WindowInsetsCompat.Type.systemBars()
            | WindowInsetsCompat.Type.displayCutout()
        );
        Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // The keyboard overlaps the navigation bar, so the larger bottom inset wins. For example,
        // with bar 48 and keyboard 900 the margin is 900; with the keyboard hidden it is 48.
        int bottomInset = Math.max(sb.bottom, ime.bottom);
        // Only reassign when a margin changed, so repeated inset dispatches don't request layout
        // each time.
        if (lp.leftMargin != sb.left || lp.topMargin != sb.top
          || lp.rightMargin != sb.right || lp.bottomMargin != bottomInset) {
          lp.leftMargin = sb.left;
          lp.topMargin = sb.top;
          lp.rightMargin = sb.right;
          lp.bottomMargin = bottomInset;
          v.setLayoutParams(lp);
        }
        // The margins already cover these insets, so child views don't receive them again.
        return WindowInsetsCompat.CONSUMED;
      });
      // Dispatch insets now instead of waiting for the next change.
      ViewCompat.requestApplyInsets(wv);
    } catch (Exception ignored) {}
  }
}
