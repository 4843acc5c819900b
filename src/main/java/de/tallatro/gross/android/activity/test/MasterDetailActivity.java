/*
 * Hosts a master fragment and a detail fragment in one container, showing only the master, only
 * the detail, or both, depending on screen size and orientation. pushDetail, popDetail, the back
 * key, the up button and rotation change the mode, set needRelayout_ and call relayout. relayout
 * builds one fragment transaction that adds, shows or hides the fragments by tag, then tells each
 * visible fragment whether it stands alone and whether it is the main one. While the activity is
 * not resumed a rotation only marks the layout as stale, and onResume applies it. Subclasses
 * supply fragments through createMasterFragment and createDetailFragment, called only when no
 * fragment with that tag exists yet.
 */
package de.tallatro.gross.android.activity.test;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import de.tallatro.gross.android.R;
import de.tallatro.gross.android.fragment.test.AbstractFragment;

public abstract class MasterDetailActivity extends AbstractActivity {

    private static enum MODE {
        MASTER,
        DETAIL,
        BOTH;
    }

    private static final int masterDetailLayoutId = R.layout.masterdetail_activity_layout;
    private static final int masterDetailContainerId = R.id.masterdetail_contentview;

    private static final String TAG = MasterDetailActivity.class.getSimpleName();
    /**
     * Tags are the enum names, so fragments restored by the FragmentManager are found again under
     * the same tags.
     */
    private static final String masterTag = MODE.MASTER.toString();
    private static final String detailTag = MODE.DETAIL.toString();

    private MODE mode_;
    /**
     * Makes relayout a no-op unless the mode changed since the last completed layout.
     */
    private boolean needRelayout_;
    /**
     * Remembers that the detail was pushed, so leaving BOTH on rotation returns to DETAIL rather
     * than MASTER.
     */
    private boolean pushedDetail_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(masterDetailLayoutId);

        mode_ = shouldShowMasterAndDetailFragment(getOrientation()) ? MODE.BOTH : MODE.MASTER;
        pushedDetail_ = false;
        needRelayout_ = true;

        relayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applies a mode change made while paused; does nothing if needRelayout_ is false.
        relayout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the detail was shown alone and gets popped; otherwise default
        // key handling applies.
        return keyCode == KeyEvent.KEYCODE_BACK && popDetail() ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onOrientationChanged(final int newOrientation) {
        super.onOrientationChanged(newOrientation);

        // Example on a normal-size phone: portrait to landscape gives BOTH; back to portrait gives
        // DETAIL if a detail was pushed, else MASTER, and a single-pane mode is left unchanged.
        if (shouldShowMasterAndDetailFragment(newOrientation)) {
            mode_ = MODE.BOTH;
        } else {
            if (mode_ == MODE.BOTH) {
                mode_ = pushedDetail_ ? MODE.DETAIL : MODE.MASTER;
            }
        }
        needRelayout_ = true;

        if (isActivityResumed()) {
            relayout();
        }
    }

    @Override
    protected void onContainerCaptionBackClicked() {
        super.onContainerCaptionBackClicked();

        popDetail();
    }

    /**
     * Only MASTER can push; in DETAIL or BOTH the detail is already visible and false is returned.
     */
    public boolean pushDetail() {
        boolean pushed = true;

        if (mode_ == MODE.MASTER) {
            setContainerCaptionBackEnabled(true);
            mode_ = MODE.DETAIL;
            pushedDetail_ = true;
            needRelayout_ = true;
            relayout();
        } else {
            pushed = false;
        }

        return pushed;
    }

    /**
     * Only DETAIL can pop, so this returns false in MASTER and BOTH.
     */
    public boolean popDetail() {
        boolean popped = true;

        if (mode_ == MODE.DETAIL) {
            setContainerCaptionBackEnabled(false);
            mode_ = MODE.MASTER;
            pushedDetail_ = false;
            needRelayout_ = true;
            relayout();
        } else {
            popped = false;
        }

        return popped;
    }

    protected boolean shouldShowMasterAndDetailFragment(int orientation) {
        int screenlayout = getScreenlayout();
        // The size constants rise from small to xlarge, hence the >= tests: xlarge always shows
        // both panes, normal or large only in landscape, small never.
        boolean xlarge = screenlayout >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean normal = screenlayout >= Configuration.SCREENLAYOUT_SIZE_NORMAL;

        return xlarge || (orientation == Configuration.ORIENTATION_LANDSCAPE && normal);
    }

    protected AbstractFragment getMasterFragment() {
        return getAbstractFragmentForTag(getFragmentManager(), masterTag);
    }

    protected AbstractFragment getDetailFragment() {
        return getAbstractFragmentForTag(getFragmentManager(), detailTag);
    }

    protected abstract AbstractFragment createMasterFragment();

    protected abstract AbstractFragment createDetailFragment();

    private void relayout() {
        if (needRelayout_ && isActivityCreated()) {
            FragmentManager fragmentManager = getFragmentManager();
            AbstractFragment master = getAbstractFragmentForTag(fragmentManager, masterTag);
            AbstractFragment detail = getAbstractFragmentForTag(fragmentManager, detailTag);
            AbstractFragment significant = null;
            // standalone is false only in BOTH, where both fragments share the screen.
            boolean standalone = true;

            switch (mode_) {
                case MASTER:
                    significant = master;
                    break;
                case DETAIL:
                    significant = detail;
                    break;
                case BOTH:
                    significant = master;
                    standalone = false;
                    break;
                default:
                    break;
            }

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            switch (mode_) {
                case MASTER:
                    // The hide helper returns null, so a hidden fragment receives no
                    // setLayoutDecisions call below.
                    detail = hideFragmentInTransaction(fragmentTransaction, detail);
                    master = showMasterFragmentInTransaction(fragmentTransaction, master);
                    significant = master;
                    break;
                case DETAIL:
                    master = hideFragmentInTransaction(fragmentTransaction, master);
                    detail = showDetailFragmentInTransaction(fragmentTransaction, detail);
                    significant = detail;
                    break;
                case BOTH:
                    master = showMasterFragmentInTransaction(fragmentTransaction, master);
                    detail = showDetailFragmentInTransaction(fragmentTransaction, detail);
                    significant = master;
                    break;
                default:
                    break;
            }

            // Committing only non-empty transactions skips no-op layouts; an IllegalStateException
            // from commit, as after state has been saved, is logged and the layout decisions are
            // still applied.
            if (!fragmentTransaction.isEmpty()) {
                try {
                    fragmentTransaction.commit();
                } catch (IllegalStateException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            // The significant fragment is the master in MASTER and BOTH, the detail in DETAIL.
            if (master != null) {
                master.setLayoutDecisions(standalone, significant == master);
            }
            if (detail != null) {
                detail.setLayoutDecisions(standalone, significant == detail);
            }

            // The up button is enabled exactly in DETAIL mode.
            setContainerCaptionBackEnabled(mode_ == MODE.DETAIL);
            needRelayout_ = false;
        }
    }

    private AbstractFragment showMasterFragmentInTransaction(FragmentTransaction fragmentTransaction, AbstractFragment master) {
        // A missing master is created and added under its tag; an existing one is shown only if
        // hidden.
        if (master == null) {
            master = createMasterFragment();
            fragmentTransaction.add(masterDetailContainerId, master, masterTag);
        } else {
            if (master.isHidden()) {
                fragmentTransaction.show(master);
            }
        }
        return master;
    }

    private AbstractFragment showDetailFragmentInTransaction(FragmentTransaction fragmentTransaction, AbstractFragment detail) {
        if (detail == null) {
            detail = createDetailFragment();
            fragmentTransaction.add(masterDetailContainerId, detail, detailTag);
        } else {
            // An existing detail that is still visible first receives onHideInTransaction; it is
            // then shown if hidden, and postRelayout is called on every existing detail.
            if (!detail.isHidden()) {
                detail.onHideInTransaction();
            }
            if (detail.isHidden()) {
                fragmentTransaction.show(detail);
            }
            detail.postRelayout();
        }
        return detail;
    }

    /**
     * Notifies the fragment before hiding it; always returns null so the caller drops its
     * reference.
     */
    private AbstractFragment hideFragmentInTransaction(FragmentTransaction fragmentTransaction, AbstractFragment fragment) {
        if (fragment != null) {
            fragment.onHideInTransaction();
            fragmentTransaction.hide(fragment);
        }
        return null;
    }

    private AbstractFragment getAbstractFragmentForTag(final FragmentManager fragmentManager, final String tag) {
        // Any fragment under these tags is cast to AbstractFragment, so another fragment type
        // there would throw ClassCastException.
        return (AbstractFragment) fragmentManager.findFragmentByTag(tag);
    }
}
