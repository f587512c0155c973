/*
 * Live wallpaper service that loops a chosen video on the wallpaper surface. setToWallPaper saves
 * the file path and opens the system chooser; setVoiceNormal and setVoiceSilence save a mute flag
 * and broadcast ACTION_VOICE. Each VideoEngine reads both settings from the same preferences file.
 * play reads the path when the engine becomes visible or gets a surface, and a registered receiver
 * reapplies the volume on each broadcast. Playback pauses while hidden, and the player is released
 * when the surface or the engine goes away.
 */
package com.tallavel.livewallpaper.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * 视频动态壁纸
 * The chosen file and the sound setting are kept in SharedPreferences, so every engine (the
 * chooser's preview, the wallpaper after a reboot) plays the same file with the same sound.
 */
public class VideoWallPaper extends WallpaperService {

    private static final String PREFS = "video_wallpaper";
    private static final String KEY_PATH = "path";
    private static final String KEY_SILENCE = "silence";
    /*通知正在运行的壁纸按保存的设置调整音量*/
    public static final String ACTION_VOICE = "com.tallavel.livewallpaper.wallpaper.VOICE";

    /**
     * Callers create this class as a plain object, so only the given context and activity are
     * used: the path is kept and the system's chooser opens with this wallpaper selected.
     */
    public void setToWallPaper(Context context, String path, Activity activity) {
        // commit stores the path before the chooser starts, so the preview engine's play finds it.
        prefs(context).edit().putString(KEY_PATH, path).commit();
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, VideoWallPaper.class));
        activity.startActivity(intent);
    }

    //声音全开
    public static void setVoiceNormal(Context context) {
        setVoice(context, false);
    }

    //静音
    public static void setVoiceSilence(Context context) {
        setVoice(context, true);
    }

    private static void setVoice(Context context, boolean silence) {
        prefs(context).edit().putBoolean(KEY_SILENCE, silence).commit();
        // The flag is saved before the broadcast, so each engine's setVolume reads the new value;
        // setPackage keeps the broadcast inside this app.
        context.sendBroadcast(new Intent(ACTION_VOICE).setPackage(context.getPackageName()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    /**
     * Plays the kept file on the wallpaper surface in a loop while visible.
     */
    class VideoEngine extends Engine {

        /**
         * Null whenever nothing is loaded; releasePlayer clears it together with playingPath.
         */
        private MediaPlayer mediaPlayer;
        private SurfaceHolder surfaceHolder;
        /**
         * Set only after start succeeds, so a failed attempt is never resumed as if it were
         * playing.
         */
        private String playingPath;

        private final BroadcastReceiver voiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setVolume();
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            // Registered for the engine's whole life; onDestroy removes it.
            registerReceiver(voiceReceiver, new IntentFilter(ACTION_VOICE));
        }

        @Override
        public void onDestroy() {
            unregisterReceiver(voiceReceiver);
            // This mirrors onCreate: the receiver is removed, then the player and its decoder are
            // freed.
            releasePlayer();
            super.onDestroy();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Kept so that play can attach a new player to this surface.
            surfaceHolder = holder;
            // A surface made again while visible gets no new visibility call.
            if (isVisible()) {
                play();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // The player is released before super, so it stops drawing to a surface that is going
            // away.
            releasePlayer();
            surfaceHolder = null;
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                play();
            } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        /**
         * 同一个文件接着播放，换了文件就重新开始
         */
        private void play() {
            String path = prefs(VideoWallPaper.this).getString(KEY_PATH, null);
            // If the path is unchanged after a pause, playback resumes; a new path saved by
            // setToWallPaper fails equals, so the old player is dropped and a new one is built.
            if (mediaPlayer != null && path != null && path.equals(playingPath)) {
                mediaPlayer.start();
                return;
            }
            releasePlayer();
            // With no saved path or no surface nothing plays; the missing-surface case is retried
            // from onSurfaceCreated.
            if (path == null || surfaceHolder == null) {
                return;
            }
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setSurface(surfaceHolder.getSurface());
                mediaPlayer.setDataSource(path);
                mediaPlayer.setLooping(true);
                // Called before prepare; it applies because mediaPlayer is already non-null here.
                setVolume();
                // prepare is synchronous, so start can follow right away.
                mediaPlayer.prepare();
                mediaPlayer.start();
                playingPath = path;
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the half-built player is released, so the next visible call
                // starts over.
                releasePlayer();
            }
        }

        private void setVolume() {
            if (mediaPlayer != null) {
                // A missing flag counts as sound on: 1f on both channels, or 0f when muted.
                float volume = prefs(VideoWallPaper.this).getBoolean(KEY_SILENCE, false) ? 0f : 1f;
                mediaPlayer.setVolume(volume, volume);
            }
        }

        private void releasePlayer() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
                playingPath = null;
            }
        }
    }
}
