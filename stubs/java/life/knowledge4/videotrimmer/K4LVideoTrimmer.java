/*
 * Stand-in for the K4LVideoTrimmer library, which no registry serves. Called members only: no
 * preview, just a start and an end SeekBar (percent of the clip, start kept below end) and a cancel
 * button. On save it cuts leftValue..rightValue % of the mp4, from a sync sample and at most the
 * max duration long, into a new file in the destination folder with isoparser.
 */
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.builder.Fragmenter;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class K4LVideoTrimmer extends LinearLayout {

    /** Start and end of the kept range, in percent of the clip. */
    public float leftValue = 0;
    public float rightValue = 100;

    private final SeekBar mStart;
    private final SeekBar mEnd;
    private final Button mCancel;

    private Uri mSrc;
    private String mFinalPath;
    private int mMaxDuration;
    private OnTrimVideoListener mOnTrimVideoListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mStart = new SeekBar(context);
        mEnd = new SeekBar(context);
        mEnd.setProgress(100);
        mCancel = new Button(context);
        mCancel.setText(android.R.string.cancel);
        addView(mStart);
        addView(mEnd);
        addView(mCancel);
    }

    public void setUpListeners() {
        SeekBar.OnSeekBarChangeListener range = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // the start stays below the end: a bar moved past the other is put back beside it
                if (seekBar == mStart && progress >= mEnd.getProgress()) {
                    mStart.setProgress(mEnd.getProgress() - 1);
                } else if (seekBar == mEnd && progress <= mStart.getProgress()) {
                    mEnd.setProgress(mStart.getProgress() + 1);
                } else {
                    leftValue = mStart.getProgress();
                    rightValue = mEnd.getProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        mStart.setOnSeekBarChangeListener(range);
        mEnd.setOnSeekBarChangeListener(range);
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnTrimVideoListener.cancelAction();
            }
        });
    }

    // the library places its range bar here; these controls need no margins
    public void setUpMargins() {
    }

    public void setVideoURI(Uri videoURI) {
        mSrc = videoURI;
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
        mOnTrimVideoListener.onTrimStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dst;
                try {
                    dst = trim(new File(mSrc.getPath()));
                } catch (Exception e) {
                    mOnTrimVideoListener.onError(e.toString());
                    return;
                }
                mOnTrimVideoListener.getResult(Uri.fromFile(dst));
            }
        }).start();
    }

    private File trim(File src) throws IOException {
        // isoparser loops on what is no mp4: the first box must be ftyp
        RandomAccessFile head = new RandomAccessFile(src, "r");
        head.seek(4);
        int type = head.readInt();
        head.close();
        if (type != 0x66747970) {
            throw new IOException("not an mp4: " + src);
        }
        Movie movie = MovieCreator.build(src.getPath());
        double duration = 0;
        for (Track track : movie.getTracks()) {
            duration = Math.max(duration, (double) track.getDuration() / track.getTrackMetaData().getTimescale());
        }
        double start = duration * leftValue / 100;
        for (Track track : movie.getTracks()) {
            long[] sync = track.getSyncSamples();
            if (sync != null) {
                // back to the last sync sample (numbered from 1) at or before start
                long[] durations = track.getSampleDurations();
                long scale = track.getTrackMetaData().getTimescale();
                long tick = 0;
                long key = 0;
                for (int i = 0; i < durations.length && tick <= start * scale + 1; tick += durations[i++]) {
                    if (Arrays.binarySearch(sync, i + 1) >= 0) {
                        key = tick;
                    }
                }
                start = (double) key / scale;
            }
        }
        double end = Math.min(duration * rightValue / 100, start + mMaxDuration);
        Movie result = new Movie();
        for (Track track : movie.getTracks()) {
            result.addTrack(new CroppedTrack(track, count(track, start), count(track, end)));
        }
        DefaultMp4Builder builder = new DefaultMp4Builder();
        // one chunk per track: the default fragmenter gives short tracks none
        builder.setFragmenter(new Fragmenter() {
            @Override
            public long[] sampleNumbers(Track track) {
                return new long[]{1};
            }
        });
        new File(mFinalPath).mkdirs();
        File dst = File.createTempFile("MP4_", ".mp4", new File(mFinalPath));
        FileOutputStream out = new FileOutputStream(dst);
        builder.build(result).writeContainer(out.getChannel());
        out.close();
        for (Track track : movie.getTracks()) {
            track.close();
        }
        return dst;
    }

    /** Number of samples that start before the given second (less a tick). */
    private static int count(Track track, double seconds) {
        long[] durations = track.getSampleDurations();
        double tick = seconds * track.getTrackMetaData().getTimescale() - 1;
        int i = 0;
        for (long t = 0; i < durations.length && t < tick; i++) {
            t += durations[i];
        }
        return i;
    }
}
