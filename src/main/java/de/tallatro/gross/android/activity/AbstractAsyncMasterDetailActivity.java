/*
 * A master-detail base activity that places up to three retained fragments (master, an optional
 * preview, and detail) in one container. It switches which of them are visible according to
 * showMasterAndDetailFragment for the current configuration. onCreate adds them once.
 * onConfigurationChanged compares each new configuration with the last one and, on an orientation
 * change, re-applies visibility at once if the activity is started, or defers it to onResume. In
 * single-pane mode the back key clears the detail and returns to the master, and showMaster and
 * showDetail switch panes on request, optionally through the back stack.
 */
package de.tallatro.gross.android.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import de.tallatro.gross.android.fragment.DetailFragment;

public abstract class AbstractAsyncMasterDetailActivity extends AbstractAsyncActivity {

	/**
	 * Copy of the last seen configuration, diffed against each new one to detect orientation
	 * changes.
	 */
	private Configuration prevConfig;
	/**
	 * Set when an orientation change arrives while the activity is not started. onResume consumes
	 * and clears it.
	 */
	boolean triggerOrientationChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A separate copy is kept so later diffs compare against the values at this point rather
		// than a shared object.
		prevConfig = new Configuration(getResources().getConfiguration());

		setContentView(getContentViewId());
		// Fragments are retained, so after recreation they already exist and go back into the
		// container by themselves.
		if (savedInstanceState == null) {
			if (findViewById(getContainerViewId()) != null) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();

				Fragment masterFragment = createMasterFragment();
				if (masterFragment != null) {
					masterFragment.setRetainInstance(true);
					masterFragment.setArguments(getIntent().getExtras());
					// All three fragments share one container and the intent extras. Visibility,
					// not adding or removing, decides which ones are seen.
					transaction.add(getContainerViewId(), masterFragment, getMasterFragmentTag());
				}

				Fragment previewDetailFragment = createPreviewDetailFragment();
				if (previewDetailFragment != null) {
					previewDetailFragment.setRetainInstance(true);
					previewDetailFragment.setArguments(getIntent().getExtras());
					transaction.add(getContainerViewId(), previewDetailFragment, getPreviewDetailFragmentTag());
					if (!showMasterAndDetailFragment(getResources().getConfiguration())) {
						transaction.hide(previewDetailFragment);
					}
				}

				Fragment detailFragment = createDetailFragment();
				if (detailFragment != null) {
					detailFragment.setRetainInstance(true);
					detailFragment.setArguments(getIntent().getExtras());
					transaction.add(getContainerViewId(), detailFragment, getDetailFragmentTag());
					// The detail starts hidden in single pane, and also in two-pane mode when a
					// preview exists, since the preview fills the detail slot until detail data is
					// available.
					if (!showMasterAndDetailFragment(getResources().getConfiguration()) || previewDetailFragment != null) {
						transaction.hide(detailFragment);
					}
				}

				if (!transaction.isEmpty()) {
					transaction.commit();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean orientationChanged = false;
		if (prevConfig != null) {
			// diff returns a bit mask of the fields that changed, and only the orientation bit
			// matters here.
			int delta = newConfig.diff(prevConfig);
			prevConfig = new Configuration(newConfig);
			if ((delta & ActivityInfo.CONFIG_ORIENTATION) > 0) {
				orientationChanged = true;
			} else {
				orientationChanged = false;
			}
		}
		if (orientationChanged) {
			// Fragment transactions run only while the activity is started. Otherwise the change
			// is replayed from onResume.
			if (isActivityStarted()) {
				handleOrientationChanged();
			} else {
				this.triggerOrientationChanged = true;
			}
		}
	}

	private void handleOrientationChanged() {
		Fragment master = getMasterFragment();
		Fragment preview = getPreviewDetailFragment();
		Fragment detail = getDetailFragment();
		// Nothing happens unless both master and detail exist. The preview is optional.
		if (master != null && detail != null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			if (showMasterAndDetailFragment(getResources().getConfiguration())) {
				// A first transaction resets the panes to the two-pane start state, and the second
				// then picks detail or preview. For example, with a preview and data available,
				// the first shows master and preview and hides detail, and the second shows detail
				// and hides preview.
				FragmentTransaction restoreInitState = getFragmentManager().beginTransaction();
				if (master.isHidden()) {
					restoreInitState.show(master);
				}
				if (preview != null && preview.isHidden()) {
					restoreInitState.show(preview);
				}
				if (detail.isVisible()) {
					if (preview != null) {
						restoreInitState.hide(detail);
					}
				} else if (preview == null) {
					restoreInitState.show(detail);
				}
				if (!restoreInitState.isEmpty()) {
					restoreInitState.commit();
				}
				transaction.show(master);
				if (preview != null) {
					if (isDetailDataAvailable()) {
						transaction.show(detail);
						transaction.hide(preview);
					} else {
						transaction.hide(detail);
						transaction.show(preview);
					}
				} else {
					transaction.show(detail);
				}
			} else {
				// Single pane with detail data shows the detail alone. Without data, only the
				// master stays visible.
				if (isDetailDataAvailable()) {
					FragmentTransaction restoreInitState = getFragmentManager().beginTransaction();
					if (detail.isVisible()) {
						restoreInitState.hide(detail);
					}
					if (master.isHidden()) {
						restoreInitState.show(master);
					}
					if (preview != null && preview.isVisible()) {
						restoreInitState.hide(preview);
					}
					if (!restoreInitState.isEmpty()) {
						restoreInitState.commit();
					}
					transaction.hide(master);
					transaction.show(detail);
					if (preview != null) {
						transaction.hide(preview);
					}
				} else {
					if (preview != null && preview.isVisible()) {
						transaction.hide(preview);
					}
					if (detail.isVisible()) {
						transaction.hide(detail);
					}
					if (master.isHidden()) {
						transaction.show(master);
					}
				}
			}
			if (!transaction.isEmpty()) {
				transaction.commit();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!showMasterAndDetailFragment(getResources().getConfiguration()) && isDetailDataAvailable()) {
				((DetailFragment) getDetailFragment()).updateDetails(null);
				showMaster(false);
				consumed = true;
			}
		}
		if (!consumed) {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	/**
	 * Does nothing when the master is missing or already visible. In single pane it also hides the
	 * detail and the preview.
	 */
	public void showMaster(boolean addToBackStack) {
		Fragment master = getMasterFragment();
		if (master != null && master.isHidden()) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			if (!showMasterAndDetailFragment(getResources().getConfiguration())) {
				Fragment detail = getDetailFragment();
				if (detail.isVisible()) {
					transaction.hide(getDetailFragment());
				}
				Fragment preview = getPreviewDetailFragment();
				if (preview != null && preview.isVisible()) {
					transaction.hide(preview);
				}
			}
			transaction.show(master);
			if (addToBackStack) {
				transaction.addToBackStack(null);
			}
			transaction.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (triggerOrientationChanged) {
			triggerOrientationChanged = false;
			handleOrientationChanged();
		}
	}

	/**
	 * Does nothing unless the detail exists and is hidden. In two-pane mode only the preview is
	 * hidden, and in single pane the master is hidden too.
	 */
	public void showDetail(boolean addToBackStack) {
		Fragment detail = getDetailFragment();
		if (detail != null && detail.isHidden()) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			if (!showMasterAndDetailFragment(getResources().getConfiguration())) {
				Fragment master = getMasterFragment();
				if (master.isVisible()) {
					transaction.hide(master);
				}
				Fragment preview = getPreviewDetailFragment();
				if (preview != null && preview.isVisible()) {
					transaction.hide(preview);
				}
			} else {
				Fragment preview = getPreviewDetailFragment();
				if (preview != null && preview.isVisible()) {
					transaction.hide(preview);
				}
			}
			transaction.show(detail);
			if (addToBackStack) {
				transaction.addToBackStack(null);
			}
			transaction.commit();
		}
	}

	public Fragment getMasterFragment() {
		return getFragmentManager().findFragmentByTag(getMasterFragmentTag());
	}

	public Fragment getDetailFragment() {
		return getFragmentManager().findFragmentByTag(getDetailFragmentTag());
	}

	public Fragment getPreviewDetailFragment() {
		return getFragmentManager().findFragmentByTag(getPreviewDetailFragmentTag());
	}

	public abstract int getContentViewId();

	public abstract int getContainerViewId();

	public abstract Fragment createPreviewDetailFragment();

	public abstract String getPreviewDetailFragmentTag();

	public abstract Fragment createMasterFragment();

	public abstract String getMasterFragmentTag();

	public abstract Fragment createDetailFragment();

	public abstract String getDetailFragmentTag();

	/**
	 * Decides whether the detail or the preview fills the detail slot, and whether the back key
	 * returns to the master.
	 */
	public abstract boolean isDetailDataAvailable();

	/**
	 * When false, only one pane is visible at a time. Every layout and back-key decision in this
	 * class reads it for the current configuration.
	 */
	public abstract boolean showMasterAndDetailFragment(Configuration config);
}
