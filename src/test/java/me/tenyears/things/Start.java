/*
 * Robolectric test that starts the app the way the home screen would. It launches the package's
 * launcher activity, waits until that activity asks for another, and launches that one. It then
 * lets replies settle, prints the screen's class name and saves a picture of it.
 */
package me.tenyears.things;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

/** The start (README): launches the app as the launcher would, shows the first screen, writes target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ThingsTestBase {
    @Test
    public void start() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        launch(launcher);
        ShadowApplication shadow = shadowOf(ThingsApplication.getInstance());
        // waitFor also runs delayed posts, so a start that is posted after a delay is still seen.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Activity screen = launch(nextStarted());
        settle();
        System.out.println("First screen: " + screen.getClass().getName());
        writePng(screen, "start.png");
    }
}
