package app.music;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.util.ArrayList;

import app.launch.MainActivity;
import app.stubs.MediaStoreStub;
import app.stubs.MusicServiceStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaybackLookTmp {
    static void png(View root, String name) throws Exception {
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(128, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 128);
        }
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(0xFFFFFFFF);
        root.draw(c);
        try (FileOutputStream out = new FileOutputStream("/tmp/pb-" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void look() throws Exception {
        MusicServiceStub.start();
        MediaStoreStub.register();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        PlaybackTest.resetStatics();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        ArrayList<Song> queue = new ArrayList<Song>();
        for (int i = 0; i < 3; i++) {
            Song s = new Song();
            s.id = "21000" + (i + 1);
            s.title = "Night Drive " + i;
            s.artist = "Ana Reyes";
            s.source = "sound_cloud";
            s.url = "http://cf-media.sndcdn.com/21000" + (i + 1) + ".128.mp3";
            s.artwork = "http://i1.sndcdn.com/artworks-21000" + (i + 1) + "-large.jpg";
            queue.add(s);
        }
        main.playSong(queue.get(1), queue, false);
        PlaybackTest.waitFor(() -> MusicService.isPlaying());
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        png(main.getWindow().getDecorView(), "bar");
        png(shadowOf(service).getLastForegroundNotification().contentView.apply(main, null), "notification");
        NowPlaying player = Robolectric.buildActivity(NowPlaying.class,
                new Intent(main, NowPlaying.class).putExtra("fromOutside", true)).setup().get();
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        png(player.getWindow().getDecorView(), "nowplaying");
        service.sendBroadcast(new Intent("loading"));
        shadowOf(Looper.getMainLooper()).idle();
        png(shadowOf(service).getLastForegroundNotification().contentView.apply(main, null), "loading");
    }
}
