package app.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.launch.MainActivity;

/**
 * The start command (see README): Robolectric is the app's host here. Starts the stand-ins of
 * stubs/ (music services, media store with a few songs on external storage), launches MainActivity,
 * writes a PNG of its first screen to target/start-screen.png and prints its tab titles.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        MusicServiceStub.start();
        MediaStoreStub store = MediaStoreStub.register();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        String[][] songs = {{"Morning Light", "Ana Reyes", "Dawn"}, {"River Song", "Ana Reyes", "Dawn"},
                {"City Nights", "The Lanterns", "Neon"}};
        for (String[] song : songs) {
            File file = new File(music, song[0] + ".mp3");
            new FileOutputStream(file).close();
            store.addSong(song[0], song[1], song[2], file.getPath(), 180000);
        }
        store.addPlaylist("Favourites");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> titles = new ArrayList<String>();
        collectTabTitles(root.findViewById(com.skylarapps.music.player.R.id.tabs), titles);
        System.out.println("Screen: " + png);
        System.out.println("Tabs: " + String.join(", ", titles));
    }

    private static void collectTabTitles(View view, ArrayList<String> titles) {
        if (view instanceof TextView) {
            titles.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTabTitles(group.getChildAt(i), titles);
            }
        }
    }
}
