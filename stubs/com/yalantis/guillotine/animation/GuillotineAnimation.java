// Stand-in for yalantis' GuillotineAnimation: the open trigger swings the panel down into view, the close trigger hides it.
package com.yalantis.guillotine.animation;

import android.view.View;

public class GuillotineAnimation {
	public interface OnClickOpenBtn {
		void onClickOpenBtn();
	}

	private final View panel;
	private final long startDelay;
	private OnClickOpenBtn onClickOpenBtn;

	private GuillotineAnimation(GuillotineBuilder b) {
		panel = b.panel;
		startDelay = b.startDelay;
		b.openTrigger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickOpenBtn != null) onClickOpenBtn.onClickOpenBtn();
				open();
			}
		});
		b.closeTrigger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		if (b.closedOnStart) panel.setVisibility(View.GONE);
	}

	public void setOnClickOpenBtn(OnClickOpenBtn listener) {
		onClickOpenBtn = listener;
	}

	public void open() {
		panel.setVisibility(View.VISIBLE);
		panel.setPivotX(0);
		panel.setPivotY(0);
		panel.setRotation(-90);
		panel.animate().rotation(0).setStartDelay(startDelay).setDuration(300).start();
	}

	/**
	 * Hides the panel at once; the library swings it back up first.
	 */
	public void close() {
		panel.animate().cancel();
		panel.setVisibility(View.GONE);
	}

	public static class GuillotineBuilder {
		private final View panel, closeTrigger, openTrigger;
		private long startDelay;
		private boolean closedOnStart;

		public GuillotineBuilder(View guillotineView, View closeTrigger, View openTrigger) {
			panel = guillotineView;
			this.closeTrigger = closeTrigger;
			this.openTrigger = openTrigger;
		}

		public GuillotineBuilder setStartDelay(long delay) {
			startDelay = delay;
			return this;
		}

		/**
		 * Ignores the view, which the library animates together with the panel.
		 */
		public GuillotineBuilder setActionBarViewForAnimation(View actionBar) {
			return this;
		}

		public GuillotineBuilder setClosedOnStart(boolean closed) {
			closedOnStart = closed;
			return this;
		}

		public GuillotineAnimation build() {
			return new GuillotineAnimation(this);
		}
	}
}
