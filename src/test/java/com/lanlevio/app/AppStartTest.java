/*
 * Resolves the launcher intent declared for the package to exactly one activity, launches
 * MainActivity with that intent, and checks that all five tab labels are shown. It then waits for
 * a known home-feed title from the test server, prints every text on screen, and renders the decor
 * view into a PNG.
 */
package com.lanlevio.app;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanlevio.app.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The program's start: Android's launcher intent opens MainActivity with its tab bar, and the home
 * feed comes from the replacement server. Prints the texts of the first screen and writes
 * target/main-screen.png (the README's start command runs this test).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest extends JobTestBase {

    /**
     * Native graphics mode on the class lets draw produce real pixels, and the 360x640dp xhdpi
     * qualifiers fix the size of the screenshot.
     */
    @Test
    public void launcherOpensMainScreenWithTheFeed() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one launcher activity must resolve for the package. Its class is then set on the
        // intent, so the launch uses the resolved component.
        assertEquals(1, found.size());
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);

        MainActivity main = launch(MainActivity.class, launcher);
        final View screen = main.getWindow().getDecorView();
        for (int id : new int[]{R.id.tvTabHome, R.id.tvTabFound, R.id.tvTabDynamic, R.id.tvTabMessage, R.id.tvTabMe}) {
            assertTrue(main.findViewById(id).isShown());
        }
        // The feed loads asynchronously from the server, so its title is awaited before the screen
        // is captured.
        waitFor("the home feed from the server", () -> texts(screen).contains("第一份工作应该看重什么？"));

        System.out.println("First screen shows: " + texts(screen));
        // The bitmap takes the decor view's laid-out size; at xhdpi, 360x640dp is at most 720x1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the directory the test runs in.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
