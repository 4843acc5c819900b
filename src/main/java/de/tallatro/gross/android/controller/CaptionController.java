/*
 * Holds the caption state (title, description, and whether the previous and next buttons are
 * shown) in fields, so the state outlives any one view. setCaptionView binds the child views by id
 * and replays that state onto them, so setters may be called before a view exists. Hiding a button
 * removes it from the caption group, and showing it adds it back at the start or the end. Button
 * clicks and the navigate methods forward to the single Listener.
 */
package de.tallatro.gross.android.controller;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import de.tallatro.gross.android.R;

public class CaptionController implements View.OnClickListener {

  public interface Listener {
    public void onPreviousClicked();

    public void onNextClicked();
  }

  /**
   * A null caption view means nothing is bound; the setters then only record their values for the
   * next bind.
   */
  private ViewGroup captionView_ = null;
  private ViewGroup centerView_ = null;
  private ImageButton previousButton_ = null;
  private ImageButton nextButton_ = null;
  private TextView titleView_ = null;
  private TextView descriptionView_;

  private Listener listener_ = null;

  private String titleText_ = null;
  private boolean titleValid_ = false;

  private String descriptionText_ = null;
  private boolean descriptionValid_ = false;

  private boolean previousEnabled_ = true;
  private boolean nextEnabled_ = true;

  public CaptionController(){

  }

  /**
   * Null unbinds: it clears the texts and click listeners and drops every child reference. A
   * non-null view is searched by id for each child and then gets the stored state replayed.
   * Rebinding without unbinding first just overwrites the references.
   */
  public void setCaptionView(ViewGroup captionView) {
    boolean validView = captionView != null;
    captionView_ = captionView;

    if (!validView) {
      centerView_ = null;
      if (previousButton_ != null) {
        previousButton_.setOnClickListener(null);
        previousButton_ = null;
      }
      if (nextButton_ != null) {
        nextButton_.setOnClickListener(null);
        nextButton_ = null;
      }
      if (titleView_ != null) {
        titleView_.setText(null);
        titleView_ = null;
      }
      if (descriptionView_ != null) {
        descriptionView_.setText(null);
        descriptionView_ = null;
      }
    } else {
      centerView_ = (ViewGroup) captionView.findViewById(R.id.caption_center_view);
      previousButton_ = (ImageButton) captionView.findViewById(R.id.caption_previous);
      nextButton_ = (ImageButton) captionView.findViewById(R.id.caption_next);
      titleView_ = (TextView) captionView.findViewById(R.id.caption_title);
      descriptionView_ = (TextView) captionView.findViewById(R.id.caption_description);
      if (previousButton_ != null) {
        previousButton_.setOnClickListener(CaptionController.this);
      }
      if (nextButton_ != null) {
        nextButton_.setOnClickListener(CaptionController.this);
      }
      // Replay goes through the public setters. The enable setters compare against each button's
      // current isEnabled, so a stored false removes the button from the group, while a stored
      // true leaves an enabled button where the layout put it.
      setCaptionTitle(titleText_, titleValid_);
      setCaptionDescription(descriptionText_, descriptionValid_);
      setPreviousEnabled(previousEnabled_);
      setNextEnabled(nextEnabled_);
    }

  }

  public void setCaptionTitle(String s, boolean valid) {

    if (titleView_ != null) {
      titleView_.setText(s);
      // Valid text is drawn dark gray and invalid text light gray. The text and flag are stored
      // even when no view is bound.
      int color = valid ? Color.DKGRAY : Color.LTGRAY;
      titleView_.setTextColor(color);
    }

    titleText_ = s;
    titleValid_ = valid;

  }

  public void setCaptionDescription(String s, boolean valid) {
    if (descriptionView_ != null) {
      descriptionView_.setText(s);
      // The description uses plain gray when valid, a lighter tone than the title's dark gray.
      int color = valid ? Color.GRAY : Color.LTGRAY;
      descriptionView_.setTextColor(color);
    }

    descriptionText_ = s;
    descriptionValid_ = valid;

  }

  /**
   * Adds or removes the description from the center group, using the view's enabled flag to record
   * whether it is attached. The early return on an unchanged flag prevents adding a view that
   * already has a parent. This state is not stored, so setCaptionView does not replay it. It does
   * nothing while either view is missing.
   */
  public void setDescriptionEnabled(boolean enabled) {
    boolean hasView = descriptionView_ != null && centerView_ != null;
    if (!hasView) {
      return;
    }

    if (descriptionView_.isEnabled() == enabled) {
      return;
    }

    descriptionView_.setEnabled(enabled);
    if (enabled) {
      centerView_.addView(descriptionView_, centerView_.getChildCount());
    } else {
      centerView_.removeView(descriptionView_);
    }

  }

  public void setListener(Listener listener) {
    listener_ = listener;
  }

  /**
   * Only an actual change touches the views. Re-enabling inserts the button at index 0, so it
   * becomes the first child. The flag is stored whether or not a view is bound.
   */
  public void setPreviousEnabled(boolean enabled) {
    if (captionView_ != null) {
      boolean currentEnabled = previousButton_.isEnabled();
      if (currentEnabled != enabled) {
        if (enabled) {
          previousButton_.setEnabled(true);
          captionView_.addView(previousButton_, 0);
        } else {
          previousButton_.setEnabled(false);
          captionView_.removeView(previousButton_);
        }
      }
    }

    previousEnabled_ = enabled;

  }

  public void setNextEnabled(boolean enabled) {
    if (captionView_ != null) {
      boolean currentEnabled = nextButton_.isEnabled();
      if (currentEnabled != enabled) {
        if (enabled) {
          nextButton_.setEnabled(true);
          // The next button is appended, so it becomes the last child, mirroring the previous
          // button at index 0.
          captionView_.addView(nextButton_, captionView_.getChildCount());
        } else {
          nextButton_.setEnabled(false);
          captionView_.removeView(nextButton_);
        }
      }
    }

    nextEnabled_ = enabled;

  }

  /**
   * Fires only when a listener is set and the stored flag allows it. With next hidden or no
   * listener, the call does nothing.
   */
  public void navigateNext() {
    if (listener_ != null && nextEnabled_) {
      listener_.onNextClicked();
    }
  }

  public void navigatePrevious() {
    if (listener_ != null && previousEnabled_) {
      listener_.onPreviousClicked();
    }
  }

  /**
   * Matches the clicked view by identity against the bound buttons and ignores any other view.
   * Unlike the navigate methods, it does not check the stored flags.
   */
  @Override
  public void onClick(View v) {

    if (listener_ == null) {
      return;
    }

    if (v == previousButton_) {

      listener_.onPreviousClicked();
    } else if (v == nextButton_) {

      listener_.onNextClicked();
    }

  }

}
