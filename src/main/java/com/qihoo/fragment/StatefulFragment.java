/*
 * Keeps a fragment's state in its arguments Bundle under the class's simple name, so it outlives
 * the view. onDestroyView and onSaveInstanceState both let the subclass fill the bundle through
 * onSaveState and then store it; a subclass calls restoreState to read it back through
 * onRestoreState.
 */
package com.qihoo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class StatefulFragment extends Fragment {

	private Bundle stateBundle;

	private Bundle obtainStateBundle() {
		if (stateBundle == null) {
			stateBundle = new Bundle();
		}
		return stateBundle;
	}

	/**
	 * 在bundle上保存fragment状态时调用
	 * 
	 * @param b
	 */
	protected void onSaveState(Bundle b) {}

	/**
	 * 恢复fragment状态时调用
	 * 
	 * @param b 上次保存的状态
	 * @return 默认为false
	 */
	protected boolean onRestoreState(Bundle b) {
		return false;
	}
	
	protected final boolean restoreState() {
		final Bundle arguments = getArguments();
		if (arguments != null) {
			// The stored bundle becomes the one that later saves reuse and add to.
			stateBundle = arguments.getBundle(getClass().getSimpleName());
			if (stateBundle != null) {
				return onRestoreState(stateBundle);
			}
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		final Bundle bundle = obtainStateBundle();
		onSaveState(bundle);
		putStateArguments(bundle);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		final Bundle bundle = obtainStateBundle();
		onSaveState(bundle);
		putStateArguments(bundle);
	}

	private void putStateArguments(Bundle bundle) {
		final Bundle arguments = getArguments();
		// Without arguments set on the fragment nothing is stored, so restoreState later returns
		// false.
		if (bundle != null && arguments != null) {
			arguments.putBundle(getClass().getSimpleName(), bundle);
		}
	}

}
