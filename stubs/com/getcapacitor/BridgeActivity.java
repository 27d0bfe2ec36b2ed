// A plain stand-in for Capacitor's bridge activity, which can't be had here: it only makes the bridge.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

public class BridgeActivity extends Activity {
  private Bridge bridge;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    bridge = new Bridge(this);
  }

  public Bridge getBridge() {
    return bridge;
  }
}
