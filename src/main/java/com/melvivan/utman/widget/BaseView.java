/*
 * Base for custom views driven by one linear ValueAnimator running from 0 to 1. start stops any
 * current animation, then builds a new animator whose repeat count and mode come from subclass
 * hooks, calls onBeforeStart and starts it. Each frame goes to onAnimationUpdate2 and each repeat
 * to onAnimationRepeat2, so subclasses draw from the animated value. init is called from the base
 * constructor, so subclass fields that are assigned in their declarations are not yet set when it
 * runs.
 */
package com.melvivan.utman.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public abstract class BaseView extends View {
    /**
     * Replaced on every start; null until the first start, which stop checks.
     */
    public ValueAnimator animator;

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * init anything
     */
    protected abstract void init();

    /**
     * duration is in milliseconds per cycle; calling start again stops the old animator before it
     * is discarded.
     */
    public void start(int duration) {
        stop();
        startAnimation(0f, 1f, duration);
    }

    /**
     * 停止动画
     */
    public void stop() {
        if (animator != null) {
            // clearAnimation only clears a view Animation, not this ValueAnimator, so the animator
            // is stopped separately below.
            clearAnimation();
            animator.setRepeatCount(0);
            animator.cancel();
            animator.end();

            if (getRepeatTimes() == 0) {
                animator.setRepeatCount(0);
                animator.cancel();
                animator.end();
            }
        }
    }

    /**
     * @param from     :开始的值
     * @param to       :结束的值
     * @param duration :动画持续时间
     */
    private ValueAnimator startAnimation(float from, float to, long duration) {
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        // LINEAR
        animator.setInterpolator(new LinearInterpolator());
        // The subclass value is passed straight through: 0 runs a single cycle and
        // ValueAnimator.INFINITE loops.
        animator.setRepeatCount(getRepeatCount());

        // Any other mode value leaves the animator's default, RESTART.
        if (ValueAnimator.RESTART == getRepeatMode()) {
            animator.setRepeatMode(ValueAnimator.RESTART);
        } else if (ValueAnimator.REVERSE == getRepeatMode()) {
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onAnimationUpdate2(animation);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                onAnimationRepeat2(animation);
            }
        });

        // A freshly created animator is not running, so onBeforeStart is called and then start.
        if (!animator.isRunning()) {
            onBeforeStart();
            animator.start();
        }
        return animator;
    }

    /**
     * 在动画开始前调用
     */
    protected abstract void onBeforeStart();

    /**
     * 获取重复次数
     */
    protected abstract int getRepeatTimes();

    /**
     * 获取重复模式
     */
    protected abstract int getRepeatMode();

    /**
     * 获取重复总次数
     */
    protected abstract int getRepeatCount();

    /**
     * 动画更新的时候调用
     */
    protected abstract void onAnimationUpdate2(ValueAnimator animation);

    /**
     * 动画重复的时候调用
     */
    protected abstract void onAnimationRepeat2(Animator animation);

}
