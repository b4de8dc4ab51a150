// Stand-in for the WaveLoadingView library, which no registry serves: a small working view with
// just the members this app calls. It draws a moving wave inside a circle, with a centre title and
// a bottom title.
package me.itangqi.waveloadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveLoadingView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();
    private final Path circle = new Path();
    private String centerTitle = "";
    private String bottomTitle = "";
    private float phase;
    private ValueAnimator animator;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Here the XML attributes reach View only. The library reads its wlv_ attributes, such as
     * colours and titles, at this point, while this stub fixes the colours and starts with empty
     * titles.
     */
    public WaveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setColor(Color.parseColor("#0d3b66"));
        wavePaint.setColor(Color.parseColor("#00a8cc"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().density);
    }

    public void setCenterTitle(String title) {
        centerTitle = title;
        invalidate();
    }

    public String getCenterTitle() {
        return centerTitle;
    }

    public void setBottomTitle(String title) {
        bottomTitle = title;
        invalidate();
    }

    public String getBottomTitle() {
        return bottomTitle;
    }

    /** Sets the wave moving, one wavelength a second. */
    public void startAnimation() {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2;
        canvas.drawCircle(w / 2, h / 2, r, circlePaint);
        // Half full: a sine wave around the middle, filled down to the bottom, clipped to the circle.
        wave.reset();
        // The level is fixed at half. The library fills the wave to its progress value, which this
        // stub has no setter for.
        wave.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            wave.lineTo(x, h / 2 + (float) Math.sin(phase + 2 * Math.PI * x / w) * r / 10);
        }
        wave.lineTo(w, h);
        wave.close();
        canvas.save();
        circle.reset();
        circle.addCircle(w / 2, h / 2, r, Path.Direction.CW);
        canvas.clipPath(circle);
        canvas.drawPath(wave, wavePaint);
        canvas.restore();
        canvas.drawText(centerTitle, w / 2, h / 2, textPaint);
        String[] lines = bottomTitle.split("\n");
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], w / 2, h * 0.7f + i * textPaint.getTextSize(), textPaint);
        }
    }
}
