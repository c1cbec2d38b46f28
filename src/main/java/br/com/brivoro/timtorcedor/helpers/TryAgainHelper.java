/*
 * Calls the registered listener's tryAgain() when the retry button of the inflated layout is
 * tapped.
 */
package br.com.brivoro.timtorcedor.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import br.com.brivoro.timtorcedor.R;

/**
 * The root view of R.layout.internet_failure: a "no connection" message with a retry button.
 */
public class TryAgainHelper extends LinearLayout {

	public interface OnClickToTryAgain {
		void tryAgain();
	}

	private OnClickToTryAgain onClickToTryAgain;

	public TryAgainHelper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// onFinishInflate runs after the children exist, so the button is found here. The listener
		// is read at click time, so it may be set later; while it is null, a click does nothing.
		findViewById(R.id.internet_failure_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickToTryAgain != null)
					onClickToTryAgain.tryAgain();
			}
		});
	}

	public void setOnClickToTryAgain(OnClickToTryAgain onClickToTryAgain) {
		this.onClickToTryAgain = onClickToTryAgain;
	}
}
