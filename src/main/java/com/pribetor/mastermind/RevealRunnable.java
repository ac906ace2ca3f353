package com.pribetor.mastermind;

import android.animation.Animator;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

class RevealRunnable implements Runnable {
	
  final LinearLayout layout;

  RevealRunnable(GuessRowAdapter guessRowAdapter, LinearLayout layout) {
    this.layout = layout;
  }

  @Override
  public void run() {
    // get the center for the clipping circle
    int cx = 120;
    int cy = 720;
    // get the final radius for the clipping circle
    float finalRadius = (float) Math.hypot(cx * 2, cy * 2);
    // create the animator for this view (the start radius is zero)
    Animator anim = ViewAnimationUtils.createCircularReveal(layout, -cx, -cy, 0, finalRadius);
    anim.setInterpolator(new AccelerateDecelerateInterpolator());
    // start the animation
    anim.setDuration(500);
    anim.start();
    anim.addListener(new RevealListener(this));
  }
}
