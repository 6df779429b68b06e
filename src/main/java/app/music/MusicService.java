/*
 * Plays audio through one static MediaPlayer and keeps the playlist in static parallel lists, all
 * indexed by currentIndex. setPlaylist fills that state, and playAt and skipTrack load a path,
 * prepare it asynchronously and start it once it is prepared. A null path entry together with a
 * non-null songs list hands the track to playbackListener instead. A BroadcastReceiver registered
 * in onCreate turns notification button actions and headset events into player calls and rebuilds
 * the single foreground notification each time. setLoading toggles MainActivity's static views, so
 * the player methods rely on that activity's views being set.
 */
package app.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.skylarapps.music.player.R;

import java.util.ArrayList;

import app.launch.MainActivity;

public class MusicService extends Service {

    /**
     * Held by the class rather than by a service instance, so the static methods and the receiver
     * all drive the same player without binding to the service.
     */
    private static MediaPlayer player = new MediaPlayer();
    /**
     * Parallel lists that are read at currentIndex. titles also bounds the index in skipTrack and
     * in the completion handler, and the stopforeground action sets all four to null.
     */
    public static ArrayList<String> titles, paths, artists, albums;
    /**
     * Position in the parallel lists and in songs. Every notification text, artwork lookup and
     * data source is read at this index, so it must stay below the lists' sizes.
     */
    public static int currentIndex, savedIndex;
    /**
     * Read only by the previous action, which then swaps the notification's play/pause image to
     * the play icon.
     */
    public static boolean paused = false;
    /**
     * When repeat is true, the completion handler reloads and replays the same path instead of
     * advancing the index.
     */
    public static Boolean repeat = false, shuffle = false;
    /**
     * When non-null, notification art comes from these Song objects, and a null entry in the path
     * list sends playback to playbackListener. An empty list makes playAt and skipTrack return
     * before touching the player.
     */
    public static ArrayList<Song> songs;
    /**
     * Gets onPlaySong for tracks that have no path and onShowPlayer once a track is prepared.
     * While it is set, the next and previous actions build the loading layout instead of the full
     * layout.
     */
    public static PlaybackListener playbackListener;

    //Actions to handle notification.
    String playAction = "play";
    /**
     * Each action string is used twice: as an action in onCreate's intent filter and as the action
     * of the broadcast PendingIntents behind the notification buttons. Renaming one changes both
     * sides.
     */
    String pauseAction = "pause";
    String resumeAction = "resume";
    String nextAction = "next";
    String previousAction = "previous";
    String stopForegroundAction = "stopforeground";
    String stopLocallyAction = "stoplocally";
    String removeAction = "remove";
    String showAction = "show";
    String loadingAction = "loading";

    /**
     * The same binder object is handed to every client in onBind.
     */
    private final IBinder binder = new PlayerBinder();

    public MusicService() {
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Holds the last embedded-art bitmap decoded for the notification. Each notification-building
     * action clears it first, and it is set only when a file yields embedded art.
     */
    Bitmap currentBitmap;

 /**
  * Each action gets its own independent if rather than an else-if chain. Because the strings are
  * distinct, at most one block runs per broadcast.
  */
 private BroadcastReceiver receiver = new BroadcastReceiver() {
     @Override
     public void onReceive(Context context, Intent intent) {
         if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){
             // The headset broadcast carries state 0 for unplugged and 1 for plugged. The default
             // of -1 (extra missing) matches neither case and does nothing.
             switch (intent.getIntExtra("state", -1)) {
                 case 0:
                     System.out.println("Headset unplugged");
                     if (MusicService.player.isPlaying()) {
                         // Instead of pausing directly, this sends the pause action back to this
                         // receiver, so the pause block both pauses and rebuilds the notification
                         // with a play button.
                         Intent sendIntent = new Intent(pauseAction);
                         sendBroadcast(sendIntent);
                     }
                     break;
                 case 1:
                     System.out.println("Headset plugged in");
                     break;
             }
         }
         //Handling notification intents & leaving the foreground state locally.
         if (intent.getAction().equals(stopLocallyAction)) {
             // Passing true also removes the notification, but the player keeps its current state.
             stopForeground(true);
         }

         // Shows a minimal foreground notification with the loading layout and no button handlers,
         // only the tap-to-open content intent.
         if (intent.getAction().equals(loadingAction)) {
             currentBitmap = null;
             Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
             notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             // Request code 0 with FLAG_UPDATE_CURRENT makes every action reuse one activity
             // PendingIntent. CLEAR_TOP brings an existing MainActivity forward instead of
             // stacking a new one.
             PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                     notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
             NotificationHelper.NotificationBuilder builder = new NotificationHelper.NotificationBuilder(getApplicationContext());
             builder.setContentIntent(pendingIntent)
                     .setSmallIcon(R.drawable.play_white_small)
                     .setContentTitle(getCurrentTitle())
                     .setOngoing(true)
                     .setContentText(getCurrentTitle());

             Notification foregroundNotification = builder.build();

             RemoteViews expendedView = new RemoteViews(context.getPackageName(),
                     R.layout.notification_loading);
             // The custom RemoteViews is assigned after build, so it replaces whatever content
             // layout the builder produced.
             foregroundNotification.contentView = expendedView;

             // Every startForeground call here uses id 1, so each action replaces the same
             // notification rather than adding another.
             startForeground(1, foregroundNotification);
        }

         if (intent.getAction().equals(stopForegroundAction)) {
             // Stops playback, tells listeners of "quitApp" to close, removes the notification and
             // stops the service. The lists are then cleared, after which getCurrentTitle falls
             // back to "Song".
             System.out.println(stopForegroundAction);
             player.stop();
             Intent sendIntent = new Intent("quitApp");
             sendBroadcast(sendIntent);
             stopForeground(true);
             Intent serviceIntent = new Intent(getApplicationContext(), MusicService.class);
             stopService(serviceIntent);
             titles = null;
             paths = null;
             artists = null;
             albums = null;
         }

         if (intent.getAction().equals(resumeAction)) {

         }

         // Builds the notification in its playing state, with the pause icon on nPlay wired to the
         // pause action, then starts the player and broadcasts "fsPlay". The pause block mirrors
         // this with the icon and action swapped.
         if (intent.getAction().equals(playAction)) {
             System.out.println(playAction);
             currentBitmap = null;
             Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
             notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                     notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
             NotificationHelper.NotificationBuilder builder = new NotificationHelper.NotificationBuilder(getApplicationContext());
             builder.setContentIntent(pendingIntent)
                     .setSmallIcon(R.drawable.play_white_small)
                     .setContentTitle(getCurrentTitle())
                     .setOngoing(true)
                     .setContentText(getCurrentTitle());
             // artists may be null when setPlaylist was given null, so the artist line is
             // optional. When present, it must have an entry at currentIndex.
             if (artists!=null)
                builder.setSubText(artists.get(currentIndex));

             Notification foregroundNotification = builder.build();

             RemoteViews expendedView = new RemoteViews(context.getPackageName(),
                     R.layout.notification_layout);
             expendedView.setImageViewResource(R.id.nPlay, R.drawable.pause_small_dark);
             foregroundNotification.contentView = expendedView;

             Intent pauseIntent = new Intent(pauseAction);
             Intent nextIntent = new Intent(nextAction);
             Intent stopIntent = new Intent(stopForegroundAction);
             // All three broadcasts share request code 0 and flags 0. Their actions differ, so the
             // system keeps them as separate PendingIntents rather than merging them.
             PendingIntent pendingNextIntent = PendingIntent.getBroadcast(context, 0,
                     nextIntent, 0);
             PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, 0,
                     stopIntent, 0);
             PendingIntent pendingPauseIntent = PendingIntent.getBroadcast(context, 0,
                     pauseIntent, 0);
             // nPlay toggles: here it sends pause, and in the paused notification it sends play.
             // removeNot tears everything down through stopforeground. No previous button is wired
             // in any layout built here.
             expendedView.setOnClickPendingIntent(R.id.nPlay, pendingPauseIntent);
             expendedView.setOnClickPendingIntent(R.id.removeNot, stopPendingIntent);
             expendedView.setOnClickPendingIntent(R.id.nNext, pendingNextIntent);

             //Set the song title and ART for the notification
             if (songs != null)
                 updateNotificationArt(songs.get(currentIndex), expendedView);
             else {
                 // Without Song objects, the artwork is the picture embedded in the audio file at
                 // the current path.
                 MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                 byte[] art;
                 BitmapFactory.Options bfo = new BitmapFactory.Options();
                 // A sample size of 4 decodes at a quarter of each dimension, e.g. 1000x1000
                 // embedded art becomes a 250x250 bitmap, about a sixteenth of the memory.
                 bfo.inSampleSize =4;
                 try {
                     metaRetriver.setDataSource(paths.get(currentIndex));
                     art = metaRetriver.getEmbeddedPicture();
                     metaRetriver.release();
                 } catch (Exception e) {
                     // Any failure to open or read the file is treated like a file without art and
                     // falls through to the launcher icon.
                     art = null;
                 }
                 if (art != null) {
                     currentBitmap = BitmapFactory.decodeByteArray(art, 0, art.length, bfo);
                     expendedView.setImageViewBitmap(R.id.imageView1, currentBitmap);
                 } else {
                     expendedView.setImageViewResource(R.id.imageView1, R.drawable.ic_launcher);
                 }
             }

             expendedView.setTextViewText(R.id.nSongTitle, getCurrentTitle());
             if (artists != null)
                 expendedView.setTextViewText(R.id.nSongArtist, artists.get(currentIndex));
             // The notification is posted before the player starts, so the playing-state controls
             // appear together with playback.
             startForeground(1, foregroundNotification);
             player.start();
             // "fsPlay" is a separate action from "play", so this receiver does not handle it
             // again.
             Intent sendIntent = new Intent("fsPlay");
             sendBroadcast(sendIntent);
         }

         // Builds the paused state: the play icon on nPlay wired to the play action, so the next
         // tap runs the play block above and restarts the player.
         if (intent.getAction().equals(pauseAction)) {
             currentBitmap = null;
             System.out.println(pauseAction);
             Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
             notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                     notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
             NotificationHelper.NotificationBuilder builder = new NotificationHelper.NotificationBuilder(getApplicationContext());
             builder.setContentIntent(pendingIntent)
                     .setSmallIcon(R.drawable.play_white_small)
                     .setContentTitle(getCurrentTitle())
                     .setOngoing(true)
                     .setContentText(getCurrentTitle());
             if (artists!=null)
                builder.setSubText(artists.get(currentIndex));

             Notification foregroundNotification = builder.build();

             RemoteViews expendedView = new RemoteViews(context.getPackageName(),
                     R.layout.notification_layout);
             expendedView.setImageViewResource(R.id.nPlay, R.drawable.play_small_dark);
             foregroundNotification.contentView = expendedView;

             Intent playIntent = new Intent(playAction);
             Intent nextIntent = new Intent(nextAction);
             Intent stopIntent = new Intent(stopForegroundAction);
             PendingIntent pendingNextIntent = PendingIntent.getBroadcast(context, 0,
                     nextIntent, 0);
             PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, 0,
                     stopIntent, 0);
             PendingIntent pendingPlayIntent = PendingIntent.getBroadcast(context, 0,
                     playIntent, 0);
             expendedView.setOnClickPendingIntent(R.id.nPlay, pendingPlayIntent);
             expendedView.setOnClickPendingIntent(R.id.removeNot, stopPendingIntent);
             expendedView.setOnClickPendingIntent(R.id.nNext, pendingNextIntent);

             //Set the song title and ART for the notification
             if (songs != null)
                 updateNotificationArt(songs.get(currentIndex), expendedView);
             else {
                 MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                 byte[] art;
                 BitmapFactory.Options bfo = new BitmapFactory.Options();
                 bfo.inSampleSize =4;
                 try {
                     metaRetriver.setDataSource(paths.get(currentIndex));
                     art = metaRetriver.getEmbeddedPicture();
                     metaRetriver.release();
                 } catch (Exception e) {
                     art = null;
                 }
                 if (art != null) {
                     currentBitmap = BitmapFactory.decodeByteArray(art, 0, art.length, bfo);
                     expendedView.setImageViewBitmap(R.id.imageView1, currentBitmap);
                 } else {
                     expendedView.setImageViewResource(R.id.imageView1, R.drawable.ic_launcher);
                 }
             }

             expendedView.setTextViewText(R.id.nSongTitle, getCurrentTitle());
             if (artists != null)
                 expendedView.setTextViewText(R.id.nSongArtist, artists.get(currentIndex));
             startForeground(1, foregroundNotification);
             // Pauses only after the paused notification is posted, then announces it with
             // "fsPause".
             player.pause();
             Intent sendIntent = new Intent("fsPause");
             sendBroadcast(sendIntent);

         }

         // Posts the playing-style notification without touching the player, then broadcasts
         // "play", the same string as playAction. This receiver then runs the play block, which
         // rebuilds the notification and starts the player.
         if (intent.getAction().equals(showAction)) {
             System.out.println(showAction);
             currentBitmap = null;
             Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
             notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                     notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
             NotificationHelper.NotificationBuilder builder = new NotificationHelper.NotificationBuilder(getApplicationContext());
             builder.setContentIntent(pendingIntent)
                     .setSmallIcon(R.drawable.play_white_small)
                     .setContentTitle(getCurrentTitle())
                     .setOngoing(true)
                     .setContentText(getCurrentTitle());
             if (artists!=null)
                 builder.setSubText(artists.get(currentIndex));

             Notification foregroundNotification = builder.build();

             RemoteViews expendedView = new RemoteViews(context.getPackageName(),
                     R.layout.notification_layout);
             // No image is set on nPlay here, so the layout's own image shows until the play block
             // replaces this notification.
             foregroundNotification.contentView = expendedView;

             Intent pauseIntent = new Intent(pauseAction);
             Intent nextIntent = new Intent(nextAction);
             Intent stopIntent = new Intent(stopForegroundAction);
             PendingIntent pendingNextIntent = PendingIntent.getBroadcast(context, 0,
                     nextIntent, 0);
             PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, 0,
                     stopIntent, 0);
             PendingIntent pendingPauseIntent = PendingIntent.getBroadcast(context, 0,
                     pauseIntent, 0);
             expendedView.setOnClickPendingIntent(R.id.nPlay, pendingPauseIntent);
             expendedView.setOnClickPendingIntent(R.id.removeNot, stopPendingIntent);
             // Unlike getCurrentTitle, these log lines index titles directly, so titles must be
             // non-null and currentIndex in range when show arrives.
             System.out.println(titles.get(titles.size()-1));
             System.out.println(titles.get(currentIndex));
             expendedView.setOnClickPendingIntent(R.id.nNext, pendingNextIntent);

             //Set the song title and ART for the notification
             if (songs != null)
                 updateNotificationArt(songs.get(currentIndex), expendedView);
             else {
                 MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                 byte[] art;
                 BitmapFactory.Options bfo = new BitmapFactory.Options();
                 bfo.inSampleSize =4;
                 try {
                     metaRetriver.setDataSource(paths.get(currentIndex));
                     art = metaRetriver.getEmbeddedPicture();
                     metaRetriver.release();
                 } catch (Exception e) {
                     art = null;
                 }
                 if (art != null) {
                     currentBitmap = BitmapFactory.decodeByteArray(art, 0, art.length, bfo);
                     expendedView.setImageViewBitmap(R.id.imageView1, currentBitmap);
                 } else {
                     expendedView.setImageViewResource(R.id.imageView1, R.drawable.ic_launcher);
                 }
             }

             expendedView.setTextViewText(R.id.nSongTitle, getCurrentTitle());
             if (artists != null)
                 expendedView.setTextViewText(R.id.nSongArtist, artists.get(currentIndex));
             startForeground(1, foregroundNotification);
             Intent sendIntent = new Intent("play");
             sendBroadcast(sendIntent);
         }

         if (intent.getAction().equals(removeAction)) {

         }

         if (intent.getAction().equals(nextAction)) {
             System.out.println(nextAction);
             // The track is skipped first so that currentIndex already points at the new song when
             // the title, artist and art below are read.
             skipTrack(paths, "next");
             currentBitmap = null;
             Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
             notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                     notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
             NotificationHelper.NotificationBuilder builder = new NotificationHelper.NotificationBuilder(getApplicationContext());
             builder.setContentIntent(pendingIntent)
                     .setSmallIcon(R.drawable.play_white_small)
                     .setContentTitle(getCurrentTitle())
                     .setOngoing(true)
                     .setContentText(getCurrentTitle());
             if (artists!=null)
                builder.setSubText(artists.get(currentIndex));

             Notification foregroundNotification = builder.build();

             RemoteViews expendedView;
             // With a listener set, the loading layout is used, and the same button, art and text
             // setters below are applied to it.
             if (playbackListener!=null) {
                 expendedView = new RemoteViews(context.getPackageName(),
                         R.layout.notification_loading);
             }
             else
                 expendedView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
             foregroundNotification.contentView = expendedView;

             Intent pauseIntent = new Intent(pauseAction);
                 Intent nextIntent = new Intent(nextAction);
                 Intent stopIntent = new Intent(stopForegroundAction);
                 PendingIntent pendingNextIntent = PendingIntent.getBroadcast(context, 0,
                         nextIntent, 0);
                 PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, 0,
                         stopIntent, 0);
                 PendingIntent pendingPauseIntent = PendingIntent.getBroadcast(context, 0,
                         pauseIntent, 0);
                 expendedView.setOnClickPendingIntent(R.id.nPlay, pendingPauseIntent);
                 expendedView.setOnClickPendingIntent(R.id.removeNot, stopPendingIntent);
                 expendedView.setOnClickPendingIntent(R.id.nNext, pendingNextIntent);

             //Set the song title and ART for the notification
             if (songs != null)
                 updateNotificationArt(songs.get(currentIndex), expendedView);
             else {
                 MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                 byte[] art;
                 BitmapFactory.Options bfo = new BitmapFactory.Options();
                 bfo.inSampleSize =4;
                 try {
                     metaRetriver.setDataSource(paths.get(currentIndex));
                     art = metaRetriver.getEmbeddedPicture();
                     metaRetriver.release();
                 } catch (Exception e) {
                     art = null;
                 }
                 if (art != null) {
                     currentBitmap = BitmapFactory.decodeByteArray(art, 0, art.length, bfo);
                     expendedView.setImageViewBitmap(R.id.imageView1, currentBitmap);
                 } else {
                     expendedView.setImageViewResource(R.id.imageView1, R.drawable.ic_launcher);
                 }
             }

             expendedView.setTextViewText(R.id.nSongTitle, getCurrentTitle());
             if (artists != null)
                expendedView.setTextViewText(R.id.nSongArtist, artists.get(currentIndex));
             startForeground(1, foregroundNotification);
             Intent sendIntent = new Intent("fsNext");
             sendBroadcast(sendIntent);
             // Without a listener, "play" is sent to run the play block, which swaps in the full
             // playing notification and calls player.start. With a listener, the notification
             // stays on the loading layout.
             if (playbackListener == null) {
                 Intent sendIntent2 = new Intent("play");
                 sendBroadcast(sendIntent2);
             }
             }
         if (intent.getAction().equals(previousAction)) {
             System.out.println(previousAction);
                 // "fsPlay" is sent before the skip here, while next sends "fsNext" only after its
                 // skip.
                 Intent sendintent = new Intent("fsPlay");
                 sendBroadcast(sendintent);
                 // Moves to the previous index, which stops at 0, before the notification reads
                 // the title and art.
                 skipTrack(paths, "previous");
                 currentBitmap = null;
                 Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                 notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                         notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                 NotificationHelper.NotificationBuilder builder = new NotificationHelper.NotificationBuilder(getApplicationContext());
                 builder.setContentIntent(pendingIntent)
                         .setSmallIcon(R.drawable.play_white_small)
                         .setContentTitle(getCurrentTitle())
                         .setOngoing(true)
                         .setContentText(getCurrentTitle());
                 if (artists!=null)
                    builder.setSubText(artists.get(currentIndex));

                 Notification foregroundNotification = builder.build();

                 RemoteViews expendedView;

                 if (playbackListener!=null) {
                     expendedView = new RemoteViews(context.getPackageName(),
                             R.layout.notification_loading);
                 }
                 else
                     expendedView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
                 foregroundNotification.contentView = expendedView;


                 Intent pauseIntent = new Intent(pauseAction);
                 Intent nextIntent = new Intent(nextAction);
                 Intent stopIntent = new Intent(stopForegroundAction);
                 PendingIntent pendingNextIntent = PendingIntent.getBroadcast(context, 0,
                         nextIntent, 0);
                 PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, 0,
                         stopIntent, 0);
                 PendingIntent pendingPauseIntent = PendingIntent.getBroadcast(context, 0,
                         pauseIntent, 0);
                 expendedView.setOnClickPendingIntent(R.id.nPlay, pendingPauseIntent);
                 expendedView.setOnClickPendingIntent(R.id.removeNot, stopPendingIntent);
                 expendedView.setOnClickPendingIntent(R.id.nNext, pendingNextIntent);


                 //Set the song title and ART for the notification
                 if (songs != null)
                     updateNotificationArt(songs.get(currentIndex), expendedView);
                 else {
                     MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                     byte[] art;
                     BitmapFactory.Options bfo = new BitmapFactory.Options();
                     bfo.inSampleSize = 4;
                     try {
                         metaRetriver.setDataSource(paths.get(currentIndex));
                         art = metaRetriver.getEmbeddedPicture();
                         metaRetriver.release();
                     } catch (Exception e) {
                         art = null;
                     }
                     if (art != null) {
                         currentBitmap = BitmapFactory.decodeByteArray(art, 0, art.length, bfo);
                         expendedView.setImageViewBitmap(R.id.imageView1, currentBitmap);
                     } else {
                         expendedView.setImageViewResource(R.id.imageView1, R.drawable.ic_launcher);
                     }
                 }if (paused) {
                     // Only the previous action consults paused. It sets the play icon on
                     // imageViewPlayandPause, a different view id from the nPlay button used
                     // elsewhere.
                     expendedView.setImageViewResource(R.id.imageViewPlayandPause,
                             R.drawable.play_small_dark);
                 }
                 expendedView.setTextViewText(R.id.nSongTitle, getCurrentTitle());
                 if (artists != null)
                     expendedView.setTextViewText(R.id.nSongArtist, artists.get(currentIndex));
                 startForeground(1, foregroundNotification);
                 // Unlike next, no "play" broadcast follows, so the notification keeps the layout
                 // chosen above.
                 Intent sendIntent = new Intent("fsPrevious");
                 sendBroadcast(sendIntent);
             }
                 }

             };

    /**
     * songs here is the path list, indexed like the static lists. An empty static songs list
     * returns at once. A null path hands the Song to playbackListener. Otherwise the player is
     * reset, loaded and prepared asynchronously, and the completion handler is attached only once
     * preparation succeeds.
     */
    public static void playAt(final Context context, final ArrayList<String> songs, int pointer) {

        try {
            if (MusicService.songs != null && MusicService.songs.isEmpty()) {
                return;
            }

            // A null path entry marks a track without a local file. playbackListener must be
            // non-null on this branch because it is called without a check.
            if (songs.get(pointer) == null && MusicService.songs!=null) {

                setLoading(true);
                playbackListener.onPlaySong(MusicService.songs.get(pointer), MusicService.songs);

                return;
            }

                setLoading(true);
                // currentIndex and paths are updated before the data source is set, so the
                // notification code sees the new track even while it is still preparing.
                currentIndex = pointer;
                paths = songs;
                player.setOnCompletionListener(null);
                player.reset();
                player.setDataSource(songs.get(currentIndex));
                player.prepareAsync();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        // Playback starts in the prepared callback, which then tells
                        // playbackListener and NowPlaying's listener that the player can be shown.
                        mp.start();

                        if (playbackListener!=null)
                          playbackListener.onShowPlayer();

                        if (NowPlaying.onShowListener!=null) {
                            NowPlaying.onShowListener.onShow();
                        }

                        setLoading(false);
                        // Attaching the completion handler here ties it to the track just
                        // prepared. playAt and skipTrack clear it before each reset.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer m) {

                                // Set on every completion, before either branch runs.
                                NowPlaying.skipNextChange = true;

                                if (repeat) {

                                    try {
                                        // Repeat replays synchronously with prepare, unlike the
                                        // asynchronous path above. Any failure is swallowed,
                                        // leaving the player stopped.
                                        m.reset();
                                        m.setDataSource(songs.get(currentIndex));
                                        m.prepare();
                                        m.start();
                                        setLoading(false);
                                    } catch (Exception e) {
                                    }
                                } else {

                                    // The index stops at the last title, e.g. with 10 titles index
                                    // 9 stays 9. This handler only moves the index and broadcasts
                                    // "fsNext" and "updateSartText". Loading the next track is
                                    // left to whoever handles those broadcasts.
                                    if (currentIndex < titles.size() - 1)
                                        currentIndex++;

                                    Intent intent = new Intent("fsNext");
                                    context.sendBroadcast(intent);

                                    Intent intent2 = new Intent("updateSartText");
                                    context.sendBroadcast(intent2);

                                    System.out.println("Completed");

                                }
                            }
                        });
                    }
                });

        } catch (Exception e) {
            // Errors from the data source or the list lookups are printed and not rethrown.
            // setLoading(true) has already run by then.
            e.printStackTrace();
        }
    }

    /**
     * Replaces only titles. currentIndex is not checked against the new list.
     */
    public static void setTitles(ArrayList<String> titleList) {

        titles = titleList;
    }

    /**
     * Falls back to "Song" while titles is null, for example after the stopforeground action
     * cleared it. Otherwise currentIndex must be a valid index.
     */
    public static String getCurrentTitle() {

        if (titles != null) {

            return titles.get(currentIndex);
        } else
            return "Song";
    }

    public static int getDuration() {

        return player.getDuration();
    }

    public static int getPosition() {
        if (player != null)
            return player.getCurrentPosition();
        else
            return 0;
    }

    public static void seekTo(int position) {
        player.seekTo(position);
    }

    /**
     * Reports the shared player's state, so it is false while a track is still preparing.
     */
    public static boolean isPlaying() {
        if (player.isPlaying())
            return true;
        else
            return false;
    }

    /**
     * Pauses without rebuilding the notification or broadcasting, unlike the pause action in the
     * receiver.
     */
    public static void pausePlayback() {

        if (player != null && player.isPlaying()) {

            player.pause();
        }
    }

    /**
     * Starts whatever the player holds and clears the loading indicator. Exceptions from start are
     * printed rather than thrown.
     */
    public static void resumePlayback() {

        try {

            if (player != null && !player.isPlaying()) {
                player.start();
                setLoading(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows either the control buttons or the progress bar, never both. INVISIBLE keeps each
     * view's layout space, so the bar can appear in place of the buttons without shifting them.
     * These are MainActivity views, so this must run on the UI thread with them set.
     */
    public static void setLoading(boolean isLoading) {

        if (isLoading) {
            MainActivity.imageButtons.setVisibility(View.INVISIBLE);
            MainActivity.progressBar.setVisibility(View.VISIBLE);
        } else {

            MainActivity.imageButtons.setVisibility(View.VISIBLE);
            MainActivity.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Moves currentIndex by one within the list bounds and loads that entry the same way playAt
     * does. An empty static songs list aborts before the index changes.
     */
    public static void skipTrack(ArrayList<String> songs, String direction) {

        if (MusicService.songs != null) {

            if (MusicService.songs.isEmpty()) {
                return;
            }

        }

        if ("next".equals(direction)) {
            try {
                paths = songs;
                // Bounded by titles rather than by songs, e.g. with 5 titles index 4 stays 4 and
                // the same track is reloaded.
                if (currentIndex < titles.size() - 1)
                    currentIndex++;
                if (songs.get(currentIndex) == null  && MusicService.songs!=null) {

                    setLoading(true);
                    playbackListener.onPlaySong(MusicService.songs.get(currentIndex), MusicService.songs);
                    // After handing the track to the listener, the local player is reset so the
                    // previous file stops.
                    player.reset();
                } else {

                    setLoading(true);
                    //Stop listening to buffer completion in case next is clicked before a song finishes.
                    player.setOnCompletionListener(null);
                    player.reset();
                    player.setDataSource(songs.get(currentIndex));
                    player.prepareAsync();
                    // The next branch notifies both playbackListener and NowPlaying's listener
                    // once prepared. The previous branch notifies only playbackListener.
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {

                            if (playbackListener!=null)
                                playbackListener.onShowPlayer();

                            if (NowPlaying.onShowListener!=null) {
                                NowPlaying.onShowListener.onShow();
                            }
                            mp.start();
                            setLoading(false);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            try {
                paths = songs;
                // Stops at 0, so previous on the first track reloads it.
                if (currentIndex > 0)
                    currentIndex--;
                if (songs.get(currentIndex) == null && MusicService.songs!=null) {

                    setLoading(true);
                    playbackListener.onPlaySong(MusicService.songs.get(currentIndex), MusicService.songs);
                } else
                    setLoading(true);

                // These reset and reload steps run after either case of the if above, including
                // after the listener hand-off.
                player.setOnCompletionListener(null);
                player.reset();
                player.setDataSource(songs.get(currentIndex));
                player.prepareAsync();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        if (playbackListener!=null)
                            playbackListener.onShowPlayer();

                        mp.start();
                        setLoading(false);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the caller's list references directly, so later changes the caller makes to those
     * lists are seen here. It does not touch the player, so it must run before playAt, skipTrack
     * or any notification action reads the lists.
     */
    public static void setPlaylist(ArrayList<String> titles, ArrayList<String> paths, ArrayList<String> artists,
                                   ArrayList<String> albums, int index, ArrayList<Song> songs, PlaybackListener listener){

        MusicService.paths = paths;
        MusicService.titles = titles;
        MusicService.artists = artists;
        MusicService.albums = albums;
        currentIndex = index;
        MusicService.songs = songs;
        playbackListener = listener;
    }

    @Override
    public void onCreate() {

        // Registers the receiver for the eleven actions it handles. ACTION_HEADSET_PLUG is a
        // sticky broadcast, so the current headset state is delivered right after registration.
        super.onCreate();

        //receive notifications intents.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(playAction);
        intentFilter.addAction(pauseAction);
        intentFilter.addAction(resumeAction);
        intentFilter.addAction(showAction);
        intentFilter.addAction(removeAction);
        intentFilter.addAction(nextAction);
        intentFilter.addAction(previousAction);
        intentFilter.addAction(stopForegroundAction);
        intentFilter.addAction(stopLocallyAction);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(loadingAction);
        registerReceiver(receiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it, the receiver would outlive the
        // destroyed service.
        unregisterReceiver(receiver);
    }

    /**
     * Picks the notification art for a Song. artwork falls back to avatar when it is empty or the
     * literal text "null". An http path has every "large" replaced by "crop", e.g.
     * ".../a-large.jpg" becomes ".../a-crop.jpg", and is loaded through ImageCache. Local songs
     * load their decoded path. Anything else, or a failed remote load, shows the music note.
     */
    public static void updateNotificationArt(Song song, RemoteViews views) {
        String artPath = song.artwork;
        Bitmap bitmap = null;

            if (StringUtils.isEmpty(artPath) || artPath.equals("null"))
                artPath = song.avatar;

        if (!StringUtils.isEmpty(artPath) && artPath.startsWith("http")) {

            artPath = artPath.replace("large", "crop");

            bitmap = ImageCache.getInstance().load(artPath);

            if (bitmap != null)
                views.setImageViewBitmap(R.id.imageView1, bitmap);
            else
                views.setImageViewResource(R.id.imageView1, R.drawable.music_note);
        } else if (song.local) {
            if (artPath != null && !"".equals(artPath)) {
                // Undoes URL escaping, e.g. "My%20Art.jpg" becomes "My Art.jpg", before the cache
                // lookup. The loaded bitmap is set even if the cache returns null.
                artPath = Uri.decode(artPath);
                bitmap = ImageCache.getInstance().load(artPath);
                views.setImageViewBitmap(R.id.imageView1, bitmap);
            } else {
                views.setImageViewResource(R.id.imageView1, R.drawable.music_note);
            }
        }
        else{
            views.setImageViewResource(R.id.imageView1, R.drawable.music_note);

        }
    }




    /**
     * Has no members, so a bound client receives this object but gains no methods through it.
     */
    public final class PlayerBinder extends Binder {


    }
}
