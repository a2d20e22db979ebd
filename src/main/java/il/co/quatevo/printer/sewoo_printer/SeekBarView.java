/*
 * A SeekBar with 1000 integer steps that turns its position into a float from 0 to 1 for a single
 * delegate. The listener set in the constructor sends user drags only while setReportChanges(true)
 * is on, and sends the final position on release whenever a delegate is set. setProgress(float)
 * clamps and scales without reaching the delegate, because the listener ignores changes not made
 * by the user.
 */
package il.co.quatevo.printer.sewoo_printer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar whose position is a float from 0 to 1, reported to a delegate either while dragging
 * (setReportChanges(true)) or when the drag ends.
 */
public class SeekBarView extends SeekBar {

    /**
     * Resolution of the bar: progress 0..STEPS maps to 0..1, so 250 is reported as 0.25.
     */
    private static final int STEPS = 1000;

    public interface SeekBarViewDelegate {
        void onSeekBarDrag(float progress);
    }

    private SeekBarViewDelegate mDelegate;
    private boolean mReportChanges;

    public SeekBarView(Context context) {
        this(context, null);
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(STEPS);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out setProgress calls, so moves made in code never reach the
                // delegate here.
                if (fromUser && mReportChanges && mDelegate != null) {
                    mDelegate.onSeekBarDrag((float) progress / STEPS);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent whether or not mReportChanges is on, so with live reporting the last
                // position is delivered once more on release.
                if (mDelegate != null) {
                    mDelegate.onSeekBarDrag((float) seekBar.getProgress() / STEPS);
                }
            }
        });
    }

    public void setDelegate(SeekBarViewDelegate delegate) {
        mDelegate = delegate;
    }

    public void setReportChanges(boolean reportChanges) {
        mReportChanges = reportChanges;
    }

    /**
     * Moves the thumb without telling the delegate.
     */
    public void setProgress(float progress) {
        // Clamps to 0..1 before scaling: 1.2 becomes 1000, -0.1 becomes 0, 0.3333 rounds to 333.
        setProgress(Math.round(Math.max(0f, Math.min(1f, progress)) * STEPS));
    }
}
