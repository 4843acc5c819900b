/*
 * Inflates an image-and-text layout and makes its root view clickable in one of two modes: a plain
 * button that reports clicks, or a toggle that reports checked changes. The background swaps
 * between a checked and an unchecked selector drawable to show the toggle state. Taps arrive in
 * onClick and go to click() or setChecked(). Choosing a mode resets the control to unchecked.
 */
package de.tallatro.gross.android.controller;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.tallatro.gross.android.R;

public class ClickableController implements View.OnClickListener {
  
  public static final int LAYOUT_ID = R.layout.toggleimagebutton_layout;

  interface ClickListener {
    public void onClicked();
  }

  interface CheckListener {
    public void onCheckedChanged(boolean isChecked);
  }

  /**
   * These are applied as the root's background; unchecked is the starting look and the one each
   * mode switch restores.
   */
  private static final int checkedId = R.drawable.clickable_checked_selector;
  private static final int uncheckedId = R.drawable.clickable_unchecked_selector;

  private final ViewGroup contentView_;
  private CheckListener checkListener_;
  private ClickListener clickListener_;
  private boolean checked_;

  /**
   * Inflated with no parent, so the caller must add getContentView() to a hierarchy. It starts
   * unchecked with no listener, so taps do nothing until an applyAs method runs.
   */
  public ClickableController(LayoutInflater inflater, int imagedrawableId, int textstringId) {
    
    contentView_ = (ViewGroup) inflater.inflate(R.layout.toggleimagebutton_layout, null, false);

    ImageView imageView = (ImageView) contentView_.findViewById(R.id.toggleimagebutton_image);
    TextView textView = (TextView) contentView_.findViewById(R.id.toggleimagebutton_text);

    Resources resources = contentView_.getContext().getResources();
    imageView.setImageDrawable(resources.getDrawable(imagedrawableId));
    textView.setText(textstringId);

    contentView_.setBackgroundResource(uncheckedId);

    checked_ = false;
    checkListener_ = null;
    clickListener_ = null;

    contentView_.setOnClickListener(this);
  }

  public ViewGroup getContentView() {
    return contentView_;
  }

  /**
   * Each mode clears the other's listener, so only one is active at a time. The reset to unchecked
   * does not notify anyone.
   */
  public void applyAsButton(ClickListener clickListener) {
    clickListener_ = clickListener;
    checkListener_ = null;

    checked_ = false;
    contentView_.setBackgroundResource(uncheckedId);
  }

  public void applyAsToggleButton(CheckListener checkListener) {
    checkListener_ = checkListener;
    clickListener_ = null;

    checked_ = false;
    contentView_.setBackgroundResource(uncheckedId);
  }

  /**
   * Disabling also detaches the click listener. The guard skips the work when the state already
   * matches.
   */
  public void setEnabled(boolean enabled) {
    if (enabled != contentView_.isEnabled()) {
      contentView_.setOnClickListener(enabled ? this : null);
      contentView_.setEnabled(enabled);
    }
  }

  /**
   * Acts only in toggle mode while enabled. The listener fires only on a real change: calling
   * setChecked(true) twice notifies once.
   */
  public void setChecked(boolean checked) {
    if (checkListener_ == null || !contentView_.isEnabled()) {
      return;
    }

    if (checked != checked_) {
      checked_ = checked;
      contentView_.setBackgroundResource(checked ? checkedId : uncheckedId);
      checkListener_.onCheckedChanged(checked);
    }
  }

  public void click() {
    if (clickListener_ == null || !contentView_.isEnabled()) {
      return;
    }
    clickListener_.onClicked();
  }

  @Override
  public void onClick(View v) {
    if (!contentView_.isEnabled()) {
      return;
    }
    
    // Toggle mode is tested first. applyAs* always leaves one of the two listeners null, so the
    // order only matters if neither is set.
    if (checkListener_ != null) {
      setChecked(!checked_);
    } else if (clickListener_ != null) {
      click();
    }
  }
}
