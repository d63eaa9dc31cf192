/*
 * Shows a labelled progress bar plus text views for the value, the limit and the percentage of the
 * limit reached, all inflated in init. Callers set numbers through setProgressBarLimit and
 * setProgressBarValue. Each setter updates its own text and calls updateProgress, which recomputes
 * the percentage, picks a green or red drawable, rescales the bar to the limit and animates it
 * through ProgressAnimation. Either setter may come first, since updateProgress reads both fields
 * as they stand.
 */
package com.sydero.affmlight.view.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydero.affmlight.R;

import java.text.DecimalFormat;

/**
 * Custom progress bar
 */
public class AFPProgressBar extends RelativeLayout {

    private TextView labelView;
    private ProgressBar progressBar;
    private TextView valueView;
    private TextView limitView;
    private TextView percentageView;

    private int limit;
    private int value;

    private double percentage;
    private Paint paint;

    private ProgressAnimation animation;
    private Drawable redDrawable, greenDrawable;

    public AFPProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Moves a ProgressBar linearly from its current progress to a target, taking time in
     * proportion to the distance.
     */
    public static class ProgressAnimation extends Animation {
        private ProgressBar progressBar;
        private long durationPerUnit;
        private int startValue;
        private int targetValue;

        ProgressAnimation(ProgressBar progressBar, long durationForMax) {
            this.progressBar = progressBar;
            // The per-unit time is fixed here by integer division of the full-sweep duration by
            // the bar's max at this moment. Later setMax calls do not change it: with a max of
            // 100, 300 ms gives 3 ms per unit.
            durationPerUnit = durationForMax / progressBar.getMax();
        }

        public void animateTo(int value) {
            // Clamps the target into 0..max and starts from the bar's current progress, so a call
            // made mid-animation continues from wherever the bar is.
            if (value < 0) value = 0;
            targetValue = value>progressBar.getMax()?progressBar.getMax():value;
            startValue = progressBar.getProgress();
            // At 3 ms per unit, going from 20 to 70 takes 50 * 3 = 150 ms.
            setDuration(Math.abs(targetValue - startValue) * durationPerUnit);
            progressBar.startAnimation(this);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            float newValue = startValue + (targetValue - startValue) * interpolatedTime;
            progressBar.setProgress((int) newValue);
        }
    }

    private void bindViews(View v) {
        labelView = v.findViewById(R.id.afp_progress_bar_label);
        valueView = v.findViewById(R.id.afp_progress_bar_value);
        progressBar = v.findViewById(R.id.afp_progress_bar);
        percentageView = v.findViewById(R.id.afp_progress_bar_percentage);
        limitView = v.findViewById(R.id.afp_progress_bar_limit);
    }

    private void init(AttributeSet attrs) {
        View root = inflate(getContext(), R.layout.view_afp_progress_bar, this);
        bindViews(root);

        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.AFPProgressBar,
                0, 0
        );
        int resId;
        try {
            // Without a label attribute the label falls back to the progress_bar string.
            resId = a.getResourceId(R.styleable.AFPProgressBar_label,R.string.progress_bar);
        } finally {a.recycle();}
        labelView.setText(resId);
        paint = new Paint(0);
        paint.setStrokeWidth(5);
        paint.setColor(getResources().getColor(R.color.light_54));
        greenDrawable = getResources().getDrawable(R.drawable.custom_progressbar_vacation_afp_green);
        redDrawable = getResources().getDrawable(R.drawable.custom_progressbar_vacation_afp_red);
        animation = new ProgressAnimation(progressBar, 300);
    }

    private void updateProgress() {
        percentage = 0;
        // A zero limit or zero value leaves the percentage at 0, which avoids a division by zero.
        // For example, value 45 with limit 60 gives 75.0.
        if (limit != 0 && value != 0)
            percentage = ((double) value / limit) * 100;
        // Above 100 percent the bar turns red and from 0 to 100 it is green. A negative percentage
        // keeps whichever drawable was set before.
        if (percentage > 100 ) {
            progressBar.setProgressDrawable(redDrawable);
        } else if (percentage >= 0){
            progressBar.setProgressDrawable(greenDrawable);
        }
        DecimalFormat df = new DecimalFormat("##.0");
        // Percentages of 0 or below print as 0.0%. Otherwise 75 prints as 75.0% and 150 as 150.0%.
        String per = percentage > 0?df.format(percentage)+"%":"0.0%";
        // The max must be set before animateTo, because animateTo clamps its target against the
        // current max.
        progressBar.setMax(limit);
        animation.animateTo(value);
        percentageView.setText(per);
    }

    public void setProgressBarLimit(int limit) {
        this.limit = limit;
        limitView.setText(String.valueOf(limit));
        updateProgress();
    }

    public void setProgressBarValue(int value) {
        this.value = value;
        valueView.setText(String.valueOf(value));
        updateProgress();
    }
}
