/*
 * Runs the app's main screen by hand under Robolectric with native graphics. It posts a battery
 * broadcast and gives the device a Play Store billing binder, then builds MainActivity through its
 * lifecycle and lets queued main-thread work finish. It then walks the view tree to print what is
 * visible and renders the decor view into a PNG. Results go only to standard output and the file,
 * and nothing is asserted.
 */
package com.privenex.batmax;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as the launcher would, doing the host's part only: it reports a
 * battery level, puts Google Play's billing service (the stand-in, which answers unpaid) on the
 * device, prints the texts that the main screen shows and saves it to
 * target/main-screen.png. Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        // The broadcast is sticky, so a later lookup of the battery state gets it at once. A level
        // of 45 on a scale of 100 reads as 45%.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        // This has to come before the activity is built, so that the billing bind made while it
        // starts finds the service.
        PlayStore.install(RuntimeEnvironment.getApplication(),
                new UnpaidBillingService(RuntimeEnvironment.getApplication()));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twenty rounds of 50 ms, about one second in all, give work from other threads time to
        // reach the main looper. Each idle then runs whatever has arrived.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("title: " + activity.getTitle());
        print(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on the decor view having
        // been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }

    private static void print(View view) {
        // A view that is invisible or gone is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // ArcProgress is checked first, because its value is a progress, not text. A
        // CompoundButton is also a TextView, so switches print with [on] or [off] added. Empty
        // texts are left out.
        if (view instanceof ArcProgress) {
            System.out.println("battery ring: " + ((ArcProgress) view).getProgress() + "%");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String state = view instanceof android.widget.CompoundButton
                    ? (((android.widget.CompoundButton) view).isChecked() ? " [on]" : " [off]") : "";
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText() + state);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
