/*
 * Reports screen data to Unity. The constructor takes the activity's content view and, on every
 * global layout pass, dispatches the share of its height hidden from the visible window frame as
 * EventChangeKeyboardHeight. getDeviceData replies with the language, the downloads path and the
 * content view size. It also installs an insets listener that, on Android 9 and above, dispatches
 * display cutout safe insets as EventSafeAreaSetted whenever insets are next applied.
 */
package com.norritra.android.commands;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;

import com.norritra.android.Application;
import com.norritra.android.data.UnityRequest;
import com.norritra.android.interfaces.NativeCommand;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class NativeInformation extends NativeCommand {
  public NativeInformation() {
    // Needs UnityPlayer.currentActivity to be set, with its content view in place, when the
    // command is created.
    _rootView = UnityPlayer.currentActivity.findViewById(android.R.id.content);

    _rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

      @Override
      public void onGlobalLayout() {
        getKeyboardHeight(_rootView);
      }
    });
  }

  private int _originHeight = -1;

  private View _rootView = null;

  private void getKeyboardHeight(View rootView) {
    // The check only skips an equal assignment, so _originHeight always ends up as the current
    // root height.
    if (rootView.getHeight() != _originHeight)
      _originHeight = rootView.getHeight();

    Rect visibleAreaRect = new Rect();

    _rootView.getWindowVisibleDisplayFrame(visibleAreaRect);

    // Example: root height 2000 and visible frame 1200 give (2000 - 1200) / 2000 = 0.4, and with
    // no keyboard the rate is 0. A zero height yields NaN or Infinity rather than an exception.
    float rate = (float) (_originHeight - visibleAreaRect.height()) / _originHeight;

    this.dispatchEvent("EventChangeKeyboardHeight", rate);
  }

  public void getDeviceData(UnityRequest request) {
    NativeData data = new NativeData();

    data.defaultLanguage = Locale.getDefault().getLanguage();
    data.downloadPath = Environment
        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    // These are 0 until the view has been laid out.
    data.deviceWidth = _rootView.getWidth();
    data.deviceHeight = _rootView.getHeight();

    // The safe-area event comes later through the listener, not in this reply, and each call
    // replaces the earlier listener.
    getViewInformation(_rootView);

    request.respond(data);
  }

  @SuppressLint("NewApi")
  void getViewInformation(View view) {
    view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {

      @Override
      public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        Activity activity = UnityPlayer.currentActivity;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          WindowInsets inset =
              activity.getWindow().getDecorView().getRootWindowInsets();

          if (inset != null) {
            DisplayCutout cutout = inset.getDisplayCutout();

            if (cutout != null) {
              Rect area = new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                  cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());

              Application.log("Rect - left: " + area.left + ", right: " + area.right + ", top: "
                  + area.top + ", bottom: " + area.bottom);

              // NativeRect receives right before top, unlike Rect's left, top, right, bottom
              // order.
              NativeRect value =
                  new NativeRect(area.left, area.right, area.top, area.bottom);
              dispatchEvent("EventSafeAreaSetted", value);
            }
          }
        }
        return insets;
      }
    });
  }
}
