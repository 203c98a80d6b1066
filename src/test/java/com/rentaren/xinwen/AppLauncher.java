package com.rentaren.xinwen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentaren.xinwen.activity.StartActivity_;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app as a phone does from its icon: the launcher activity StartActivity_, against the
 * replacement server (stubs/server), then follows the screens it opens and shows where it lands:
 * the activity's name and the texts on screen are printed and a PNG screenshot is written.
 * Not a test (surefire skips it); README: mvn -q test -Dtest=AppLauncher [-Dlogin=tel:password];
 * what it shows is also written to target/app-data/screen.txt.
 * The server's data and the app's saved preferences stay in target/app-data between runs, as on a
 * phone, so an account saved by a login is there on the next start. -Dlogin types that account into
 * the login screen when the app lands there.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {
    private final File data = new File("target/app-data");

    @Override
    protected stubserver.XinwenServer newServer() throws Exception {
        copy(new File(data, "shared_prefs"), new File(RuntimeEnvironment_dataDir(), "shared_prefs"));
        return stubserver.XinwenServer.start(0, new File(data, "server"));
    }

    @Test
    public void launch() throws Exception {
        Activity screen = start(StartActivity_.class);
        screen = follow(screen);
        String login = System.getProperty("login");
        if (login != null && screen instanceof com.rentaren.xinwen.activity.LoginActivity_) {
            String[] tp = login.split(":", 2);
            type(screen, R.id.etLoginTelNum, tp[0]);
            type(screen, R.id.etLoginPass, tp[1]);
            click(screen, R.id.btnLogin);
            screen = follow(screen);
        }
        show(screen);
        copy(new File(RuntimeEnvironment_dataDir(), "shared_prefs"), new File(data, "shared_prefs"));
    }

    /** Starts each screen the app opens, as the system would, until it stays on one. */
    private Activity follow(Activity screen) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            idle();
            Intent next = nextStarted();
            if (next != null && next.getComponent() != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    screen = start(c, next);
                    end = System.nanoTime() + 3_000_000_000L;
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return screen;
    }

    private void show(Activity screen) throws Exception {
        StringBuilder report = new StringBuilder("Screen: " + screen.getClass().getName() + "\n");
        View root = screen.getWindow().getDecorView();
        texts(root, report);
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File png = new File(data, "screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        report.append("Screenshot: ").append(png.getAbsolutePath()).append("\n");
        System.out.print(report);
        Files.write(new File(data, "screen.txt").toPath(), report.toString().getBytes("UTF-8"));
    }

    private static void texts(View v, StringBuilder report) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            report.append("  ").append(((TextView) v).getText()).append("\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), report);
        }
    }

    private static File RuntimeEnvironment_dataDir() {
        return org.robolectric.RuntimeEnvironment.getApplication().getDataDir();
    }

    private static void copy(File from, File to) throws Exception {
        to.mkdirs();
        File[] files = from.listFiles();
        if (files == null) return;
        for (File f : files) Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
