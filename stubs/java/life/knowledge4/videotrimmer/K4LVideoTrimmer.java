package life.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.builder.Fragmenter;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

/**
 * Stand-in for the K4LVideoTrimmer library (life.knowledge4.videotrimmer), which no registry
 * serves. Called members only: a view that previews the clip in a loop and, on save, cuts the
 * range [leftValue %, rightValue %] of the mp4, starting at a sync sample and no longer than the
 * max duration, into a new file in the destination folder with isoparser. It draws no range bar,
 * so the range is set through leftValue and rightValue.
 */
public class K4LVideoTrimmer extends FrameLayout {

    /** Start and end of the kept range, in percent of the clip. */
    public float leftValue = 0;
    public float rightValue = 100;

    private final VideoView mVideoView;
    private Uri mSrc;
    private String mFinalPath;
    /** Seconds; 0 means no limit. */
    private int mMaxDuration;
    private OnTrimVideoListener mOnTrimVideoListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** The preview starts once prepared and loops. */
    public void setUpListeners() {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mVideoView.start();
            }
        });
    }

    /** The library lines its timeline up with the range bar's thumbs; there is no range bar here. */
    public void setUpMargins() {
    }

    public void setVideoURI(Uri videoURI) {
        mSrc = videoURI;
        mVideoView.setVideoURI(videoURI);
    }

    public void setDestinationPath(String finalPath) {
        mFinalPath = finalPath;
    }

    public void setMaxDuration(int maxDuration) {
        mMaxDuration = maxDuration;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        mOnTrimVideoListener = onTrimVideoListener;
    }

    /** Calls onTrimStarted, then trims off the main thread and ends in getResult or onError. */
    public void onSaveClicked() {
        mVideoView.pause();
        final File src = new File(mSrc.getPath());
        final float start = Math.min(leftValue, rightValue);
        final float end = Math.max(leftValue, rightValue);
        final OnTrimVideoListener listener = mOnTrimVideoListener;
        listener.onTrimStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dst = null;
                try {
                    File folder = new File(mFinalPath);
                    folder.mkdirs();
                    dst = File.createTempFile("MP4_", ".mp4", folder);
                    trim(src, dst, start, end, mMaxDuration);
                } catch (Exception e) {
                    if (dst != null) {
                        dst.delete();
                    }
                    listener.onError(String.valueOf(e.getMessage()));
                    return;
                }
                listener.getResult(Uri.fromFile(dst));
            }
        }).start();
    }

    private static void trim(File src, File dst, float left, float right, int maxSeconds) throws IOException {
        // isoparser loops on files that are no mp4, so the first box must be ftyp
        byte[] head = new byte[8];
        DataInputStream in = new DataInputStream(new FileInputStream(src));
        try {
            in.readFully(head);
        } finally {
            in.close();
        }
        if (!"ftyp".equals(new String(head, 4, 4, "ISO-8859-1"))) {
            throw new IOException("not an mp4: " + src);
        }
        Movie movie = MovieCreator.build(src.getPath());
        try {
            double duration = 0;
            for (Track track : movie.getTracks()) {
                duration = Math.max(duration, (double) track.getDuration() / track.getTrackMetaData().getTimescale());
            }
            double start = duration * left / 100;
            double end = duration * right / 100;
            for (Track track : movie.getTracks()) {
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    start = syncSampleTime(track, start);
                }
            }
            if (maxSeconds > 0) {
                end = Math.min(end, start + maxSeconds);
            }
            Movie result = new Movie();
            for (Track track : movie.getTracks()) {
                long[] durations = track.getSampleDurations();
                long scale = track.getTrackMetaData().getTimescale();
                long tick = 0;
                int from = -1;
                int to = durations.length;
                for (int i = 0; i < durations.length; i++) {
                    if (from < 0 && tick >= start * scale - 1) {
                        from = i;
                    }
                    if (tick + durations[i] > end * scale + 1) {
                        to = i;
                        break;
                    }
                    tick += durations[i];
                }
                if (from >= 0 && to > from) {
                    result.addTrack(new CroppedTrack(track, from, to));
                }
            }
            if (result.getTracks().isEmpty()) {
                throw new IOException("nothing to keep in " + src);
            }
            DefaultMp4Builder builder = new DefaultMp4Builder();
            // one chunk per track: the default fragmenter gives short tracks no chunk at all
            builder.setFragmenter(new Fragmenter() {
                @Override
                public long[] sampleNumbers(Track track) {
                    return new long[]{1};
                }
            });
            Container out = builder.build(result);
            FileOutputStream fos = new FileOutputStream(dst);
            try {
                out.writeContainer(fos.getChannel());
            } finally {
                fos.close();
            }
        } finally {
            for (Track track : movie.getTracks()) {
                track.close();
            }
        }
    }

    /** Time of the last sync sample at or before the given time, in seconds. */
    private static double syncSampleTime(Track track, double time) {
        long[] durations = track.getSampleDurations();
        long[] sync = track.getSyncSamples();
        long scale = track.getTrackMetaData().getTimescale();
        long tick = 0;
        double result = 0;
        int s = 0;
        for (int i = 0; i < durations.length && tick <= time * scale + 1; i++) {
            // sync sample numbers start at 1
            if (s < sync.length && sync[s] == i + 1) {
                result = (double) tick / scale;
                s++;
            }
            tick += durations[i];
        }
        return result;
    }
}
