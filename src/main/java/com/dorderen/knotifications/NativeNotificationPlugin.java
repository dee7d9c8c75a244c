/*
 * Shows a small in-app banner that slides in from the left edge of the activity's content view,
 * with a bold white title and an optional green subtitle, then slides it out after a given number
 * of milliseconds. The public overloads differ only in which layout values they fill with
 * defaults, and all of them call one internal builder that runs on the UI thread. Two static
 * fields hold the banner on screen and the view it was added to, so only one banner is tracked at
 * a time, and a new call first hides the tracked one. Sizes, margins and font limits are fractions
 * of the screen's pixel size rather than fixed units.
 */
package com.dorderen.knotifications;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NativeNotificationPlugin {
    private static final String TAG = "NativeNotification";
    /**
     * The banner now on screen, or null. It is set when a banner is added and cleared as soon as
     * its hide starts, before its slide-out ends. The auto-hide task compares against it to tell
     * whether its own banner is still the current one.
     */
    private static View currentNotification;
    /**
     * Content view of the activity most recently shown in. It is replaced on each show and read by
     * the hide's end action when that action removes the banner.
     */
    private static ViewGroup rootView;

    /**
     * The top margin is a fraction of screen height, and the title font limits are fractions of
     * banner width. The duration is in milliseconds because it is passed to Handler.postDelayed.
     */
    public static void showNotification(final Activity activity, final String message, final String subtitle, final int duration, final float topMarginPercent, final float minTitleFontSizePercent, final float maxTitleFontSizePercent) {
        Log.d(TAG, "showNotification called with message: " + message + ", subtitle: " + subtitle + ", duration: " + duration + ", topMargin: " + topMarginPercent + ", minFontSize: " + minTitleFontSizePercent + ", maxFontSize: " + maxTitleFontSizePercent);
        showNotificationInternal(activity, message, subtitle, duration, topMarginPercent, minTitleFontSizePercent, maxTitleFontSizePercent);
    }

    public static void showNotification(final Activity activity, final String message, final String subtitle, final int duration, final float topMarginPercent) {
        Log.d(TAG, "showNotification called with message: " + message + ", subtitle: " + subtitle + ", duration: " + duration + ", topMargin: " + topMarginPercent);
        // The default title font range is 5% to 12% of the banner width.
        showNotificationInternal(activity, message, subtitle, duration, topMarginPercent, 0.05f, 0.12f);
    }

    public static void showNotification(final Activity activity, final String message, final String subtitle, final int duration) {
        Log.d(TAG, "showNotification called with message: " + message + ", subtitle: " + subtitle + ", duration: " + duration);
        // The default top margin is 27% of screen height, for example 648 px on a 2400 px tall
        // screen.
        showNotificationInternal(activity, message, subtitle, duration, 0.27f, 0.05f, 0.12f);
    }

    public static void showNotification(final Activity activity, final String message, final int duration) {
        Log.d(TAG, "showNotification called (old signature) with message: " + message + ", duration: " + duration);
        // Passes an empty subtitle, which the builder treats as none, so only the title row is
        // added.
        showNotificationInternal(activity, message, "", duration, 0.27f, 0.05f, 0.12f);
    }

    private static void showNotificationInternal(final Activity activity, final String message, final String subtitle, final int duration, final float topMarginPercent, final float minTitleFontSizePercent, final float maxTitleFontSizePercent) {
        // All view work is posted to the UI thread, so callers may invoke this from any thread;
        // the method returns before the banner exists.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Remove existing notification if any
                    if (currentNotification != null) {
                        // Hides the old banner before rootView is reassigned, because the hide
                        // reads rootView; the old banner slides out while the new one slides in.
                        hideNotification(activity);
                    }

                    // Get root view
                    rootView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
                    if (rootView == null) {
                        Log.e(TAG, "Could not find root view");
                        return;
                    }

                    // Calculate dimensions
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    final int screenWidth = metrics.widthPixels;
                    final int screenHeight = metrics.heightPixels;

                    // 25% of screen width, height 40% of the width
                    final int notificationWidth = (int) (screenWidth * 0.25f);
                    // Worked example for a 1080 px wide screen: width 270, height 108, padding 21,
                    // vertical padding 10, inner height 88, title row 51, subtitle row 33 and
                    // subtitle width 136.
                    final int notificationHeight = (int) (notificationWidth * 0.4f);

                    // Padding
                    final int padding = (int) (notificationWidth * 0.08f);
                    final int verticalPadding = (int) (notificationHeight * 0.1f);

                    // Content heights use only the space left after padding
                    int totalHeight = notificationHeight - (verticalPadding * 2);
                    // Use percentages based on actual notification height
                    final int titleHeight = (int) (totalHeight * 0.58f);
                    // The title and subtitle rows take 58% and 38% of the inner height, which
                    // leaves about 4% spare so both fit inside the vertical padding.
                    final int subtitleHeight = (int) (totalHeight * 0.38f);

                    final int subtitleWidth = (int) ((notificationWidth - (padding * 2)) * 0.6f); // 60% of available width

                    // Calculate font sizes based on notification width in pixels
                    final int minFontSize = (int) (minTitleFontSizePercent * notificationWidth);
                    final int maxFontSize = (int) (maxTitleFontSizePercent * notificationWidth);
                    // For a 270 px banner with the default fractions these give 13, 32 and 40 px.
                    // The subtitle cap is fixed and does not follow the caller's maximum.
                    final int subtitleMaxFontSize = (int) (0.15f * notificationWidth); // fixed size

                    // Create container
                    LinearLayout container = new LinearLayout(activity);
                    container.setOrientation(LinearLayout.VERTICAL);

                    // Try multiple package names to find knotif_background
                    android.graphics.drawable.Drawable drawable = null;
                    String[] packageNames = new String[]{
                        activity.getPackageName(),
                        "com.dorderen.knotifications",  // Explicit package name
                        null  // Will use default resolution
                    };

                    // Tries each package in order and stops at the first one whose lookup yields a
                    // non-zero id and a non-null drawable. If a lookup throws, the exception is
                    // logged and the next package is tried.
                    for (String packageName : packageNames) {
                        try {
                            int resId = activity.getResources().getIdentifier("knotif_background", "drawable", packageName);
                            if (resId != 0) {
                                Log.d(TAG, "Found knotif_background in package: " + (packageName != null ? packageName : "default") + ", ID: " + resId);
                                drawable = activity.getResources().getDrawable(resId);
                                if (drawable != null) {
                                    Log.d(TAG, "Successfully loaded knotif_background from package: " + (packageName != null ? packageName : "default"));
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error loading knotif_background from package " + (packageName != null ? packageName : "default") + ": " + e.getMessage());
                        }
                    }

                    if (drawable != null) {
                        // Use the drawable as background
                        Log.d(TAG, "Drawable loaded: " + drawable.getClass().getName());
                        container.setBackground(drawable);
                        Log.d(TAG, "Background applied successfully");
                    } else {
                        // Fallback to solid color if drawable not found
                        Log.w(TAG, "No drawable found, using fallback color #FF5733");
                        // Reached only when no package produced a drawable.
                        container.setBackgroundColor(Color.parseColor("#FF5733"));
                    }

                    // Padding
                    container.setPadding(padding, verticalPadding, padding, verticalPadding);
                    // Set high elevation to ensure notification is on top
                    container.setElevation(1000f); // Very high elevation to stay on top
                    container.setZ(1000f); // Also set Z for compatibility
                    container.setGravity(Gravity.START | Gravity.CENTER_VERTICAL); // Content at the start, vertically centered

                    // Create title TextView
                    TextView titleView = new TextView(activity);
                    titleView.setText(message);
                    titleView.setTextColor(Color.WHITE);
                    titleView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));

                    // Auto-fit text
                    if (android.os.Build.VERSION.SDK_INT >= 26) { // Oreo (API 26)
                        // On API 26 and above, the title shrinks in 1 px steps between the min and
                        // max sizes until it fits its row. Below that it stays at the max size,
                        // and long text is handled only by the two-line limit and the end
                        // ellipsis.
                        titleView.setAutoSizeTextTypeUniformWithConfiguration(
                                (int) minFontSize, 
                                (int) maxFontSize,
                                1,
                                TypedValue.COMPLEX_UNIT_PX
                        );
                    } else {
                        // For older devices, use maximum size
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) maxFontSize);
                    }
                    // Combined with the fixed row height, this limits the title to two lines, with
                    // any trailing text replaced by an ellipsis.
                    titleView.setMaxLines(2);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL); // start, vertically centered
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            titleHeight
                    );
                    container.addView(titleView, textParams);

                    // Create subtitle TextView (after title, immediately below), only if subtitle is not empty
                    if (subtitle != null && !subtitle.isEmpty()) {
                        TextView valueView = new TextView(activity);
                        valueView.setText(subtitle);
                        valueView.setTextColor(Color.parseColor("#01FE40"));
                        valueView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));

                        // Auto-fit text for value
                        if (android.os.Build.VERSION.SDK_INT >= 26) { // Oreo (API 26)
                            // Uses the title's minimum as the lower bound but the fixed 15% cap as
                            // the upper bound, so a larger caller-supplied title maximum does not
                            // enlarge the subtitle.
                            valueView.setAutoSizeTextTypeUniformWithConfiguration(
                                    (int) minFontSize, 
                                    (int) subtitleMaxFontSize,
                                    1,
                                    TypedValue.COMPLEX_UNIT_PX
                            );
                        } else {
                            // For older devices, use maximum size
                            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) subtitleMaxFontSize);
                        }
                        valueView.setMaxLines(1);
                        valueView.setEllipsize(TextUtils.TruncateAt.END);
                        valueView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL); // start, vertically centered

                        // The subtitle row is only 60% of the container's inner width, so long
                        // values are ellipsized sooner than the title.
                        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
                                subtitleWidth,
                                subtitleHeight
                        );
                        container.addView(valueView, valueParams);
                    }

                    // Anchor to the top-left corner
                    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                        notificationWidth,
                        notificationHeight
                    );
                    frameParams.gravity = Gravity.START | Gravity.TOP;
                    frameParams.leftMargin = 0;
                    // Calculate top margin based on screen height percentage
                    frameParams.topMargin = (int) (screenHeight * topMarginPercent);

                    // Set initial state (off-screen on left)
                    container.setAlpha(0f);
                    // Starts 50 px further left than its own width, for example -320 for a 270 px
                    // banner, so it is fully out of view before sliding to 0 over 300 ms.
                    container.setTranslationX(-notificationWidth - 50);

                    // Add to root view
                    rootView.addView(container, frameParams);
                    // Set only after addView succeeds. If an exception is thrown before this
                    // point, the field stays null, since any earlier banner was already hidden.
                    currentNotification = container;

                    Log.d(TAG, "Notification view added to root");

                    // Fade in slide-in animation
                    container.animate()
                            .alpha(1f)
                            .translationX(0)
                            .setDuration(300)
                            .start();

                    // Auto-hide after duration
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The delay counts from this moment, so the 300 ms slide-in is part of the
                    // visible duration.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Hides only the notification this call showed: a newer one keeps
                            // its own duration.
                            if (currentNotification == container) {
                                hideNotification(activity);
                            }
                        }
                    }, duration);

                } catch (Exception e) {
                    // Any failure while building is logged and swallowed, so the caller never
                    // receives an error.
                    Log.e(TAG, "Error showing notification: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    private static void hideNotification(final Activity activity) {
        // Does nothing when no banner is tracked or no root view is known, so a second call for
        // the same banner has no effect.
        if (currentNotification != null && rootView != null) {
            Log.d(TAG, "Hiding notification");

            final View notifToRemove = currentNotification;

            // Fade out slide-out animation
            try {
                // Slides the banner back to the same off-screen offset used for the entrance,
                // based on its laid-out width. The view is removed only when the 300 ms animation
                // ends.
                notifToRemove.animate()
                        .alpha(0f)
                        .translationX(-notifToRemove.getWidth() - 50)
                        .setDuration(300)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (rootView != null && notifToRemove != null) {
                                        rootView.removeView(notifToRemove);
                                        Log.d(TAG, "Notification removed");
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Error removing notification: " + e.getMessage());
                                }
                            }
                        })
                        .start();
            } catch (Exception e) {
                Log.e(TAG, "Error in hide animation: " + e.getMessage());
            }

            // Cleared immediately rather than in the end action, so a show or auto-hide that runs
            // during the slide-out sees no banner and does not hide this one a second time.
            currentNotification = null;
        }
    }

    private static int dpToPx(Activity activity, int dp) {
        // Converts density-independent pixels using the display density and rounds to the nearest
        // pixel, for example 16 dp at density 2.625 gives 42 px.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }
}
