/*
 * Centered vertical placeholder for empty content: a grey icon above a two-line grey caption, both
 * larger on tablets. Every constructor ends in init, which builds both children and starts a short
 * pulse. Only the (context, emptyType, content) form sets the icon and text before init; the rest
 * use the default list icon and "No content". setText and setImageResources change these
 * afterwards.
 */
package il.co.quatevo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.co.quatevo.old_lib.utils.AppUtils;

public class EmptyView extends LinearLayout {

	private TextView mTextView;
	private ImageView mImageView;
	private boolean isTablet;
	private int imageResources;
	private String content;

	public EmptyView(Context context) {
		super(context);
		init(context);
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public EmptyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public EmptyView(Context context, int emptyType, String content) {
		super(context);
		// These are assigned before init because createImageView and createTextView read them;
		// emptyType is used as a drawable id, and 0 gives the default icon.
		this.imageResources = emptyType;
		this.content = content;
		init(context);
	}

    private void init(Context context) {
		isTablet = getResources().getBoolean(R.bool.is_tablet);

        setOrientation(VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
		addView(createImageView(context));
		addView(createTextView(context));
		startAnimation();
    }

		private ImageView createImageView(Context context) {
			mImageView = new ImageView(context);
			mImageView.setImageResource(imageResources != 0 ? imageResources : R.drawable.ic_list_black_24dp);
			mImageView.setColorFilter(0xffaaaaaa, PorterDuff.Mode.SRC_IN);
			// The icon is 128dp square on tablets and 64dp square otherwise.
			mImageView.setLayoutParams(new LayoutParams(
					AppUtils.dp2px(context, isTablet ? 128 : 64),
					AppUtils.dp2px(context, isTablet ? 128 : 64)));
			return mImageView;
		}

		private TextView createTextView(Context context) {
			mTextView = new TextView(context);
			mTextView.setText(content != null ? content : "No content");
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 22 : 18);
			mTextView.setTextColor(Color.GRAY);
			mTextView.setGravity(Gravity.CENTER);
			// setLines fixes the height at two lines, so short text still reserves two and longer
			// text ends in an ellipsis.
			mTextView.setLines(2);
			mTextView.setMaxLines(2);
			mTextView.setEllipsize(TextUtils.TruncateAt.END);

			return mTextView;
		}

	public void setText (String message) {
		if (mTextView != null) {
			mTextView.setText(message);
		}
    }

	/**
	 * The icon's alpha goes to 0 and back to 1 with zero duration, and the new image is set in the
	 * end callback; 0 selects the default icon.
	 */
	public void setImageResources (final int image) {
		if (mImageView != null) {

			ObjectAnimator animator = ObjectAnimator.ofFloat(mImageView, "alpha",  1f, 0f);
			animator.setDuration(0);
			animator.start();

			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					mImageView.setImageResource(image != 0 ? image : R.drawable.ic_list_black_24dp);

					ObjectAnimator.ofFloat(mImageView, "alpha",  0f, 1f).setDuration(0).start();
				}
			});

		}
	}

    public void startAnimation () {
		if (mImageView == null || mTextView == null)
			return;

		// Each view shrinks from its current scale and, with one REVERSE repeat, returns. The icon
		// goes to 0.85 over 200ms after 400ms and back over 200ms; the text goes to 0.9 after
		// 500ms, trailing the icon by 100ms.
		ApplicationLoader.runOnUIThread(() -> {
			ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(mImageView,
					PropertyValuesHolder.ofFloat("scaleX", 0.85f),
					PropertyValuesHolder.ofFloat("scaleY", 0.85f));
			animator1.setRepeatCount(1);
			animator1.setRepeatMode(ValueAnimator.REVERSE);
			animator1.setStartDelay(400);
			animator1.setDuration(200);
			animator1.start();

			ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(mTextView,
					PropertyValuesHolder.ofFloat("scaleX", 0.9f),
					PropertyValuesHolder.ofFloat("scaleY", 0.9f));
			animator2.setRepeatCount(1);
			animator2.setRepeatMode(ValueAnimator.REVERSE);
			animator2.setStartDelay(500);
			animator2.setDuration(200);
			animator2.start();
		});
    }
}
