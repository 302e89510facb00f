package com.quavozo.logoDesign.app.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

object AnimatorUtils{
    lateinit var animatorSet : AnimatorSet
    fun breatheAnimator(view: View) {
        val objectAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1.0f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE

        }
        val objectAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1.0f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }
        // Both scale animators run in one set, so X and Y stay in step and the view pulses evenly;
        // release cancels it.
        animatorSet = AnimatorSet().apply {
            play(objectAnimatorX).with(objectAnimatorY)
            // Set on the AnimatorSet, this 500 ms applies to each child, so each 0.9 to 1.0 sweep
            // takes 500 ms, then reverses, forever.
            duration = 500
            start()
        }

    }

    fun release(){
        animatorSet.cancel()
    }
}
