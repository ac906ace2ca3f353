/*
 * Listens to the picker's circular reveal animation: when it ends, it turns off the hardware layer
 * that showColorPicker enabled on the picker layout. The other callbacks do nothing.
 */
package com.pribetor.mastermind;

import android.animation.Animator;
import android.view.View;

class RevealListener implements Animator.AnimatorListener {
	final RevealRunnable runnable;
	RevealListener(RevealRunnable runnable) {
		this.runnable = runnable;
	}
	@Override
	  public void onAnimationStart(Animator animation) {    
	  }
	  @Override
	  public void onAnimationEnd(Animator animation) {
	    runnable.layout.setLayerType(View.LAYER_TYPE_NONE, null);
	  }
	  @Override
	  public void onAnimationCancel(Animator animation) {    
	  }
	  @Override
	  public void onAnimationRepeat(Animator animation) {
	  }
}
