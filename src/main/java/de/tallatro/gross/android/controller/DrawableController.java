/*
 * Shows a drawable in an image view and pushes a title and description to the shared caption. It
 * falls back to the image the layout had when this controller was built. destroy() drops every
 * reference, so setDrawable must not be called after it.
 */
package de.tallatro.gross.android.controller;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import de.tallatro.gross.android.R;

public class DrawableController {

  public static final String TAG = DrawableController.class.getSimpleName();

  public static final int LAYOUT_ID = R.layout.view_image_layout;

  private CaptionController captionController_;
  private View controlledView_;

  private ImageView imageView_;
  private Drawable defaultDrawable_;

  public DrawableController(View controlledView, CaptionController captionController) {

    captionController_ = captionController;
    controlledView_ = controlledView;

    // Top padding only, in pixels.
    controlledView_.setPadding(0, 24, 0, 0);

    imageView_ = (ImageView) controlledView.findViewById(R.id.view_image_image);
    // Remembers the layout's initial image as the fallback used when a null drawable is passed.
    defaultDrawable_ = imageView_.getDrawable();

  }

  public void destroy() {
    captionController_ = null;
    controlledView_ = null;
    imageView_ = null;
    defaultDrawable_ = null;
  }

  /**
   * A null drawable restores the remembered default. The caption texts are always flagged valid,
   * and are skipped when there is no caption controller.
   */
  public void setDrawable(Drawable drawable, String title, String description) {

    imageView_.setImageDrawable(drawable == null ? defaultDrawable_ : drawable);
    if (captionController_ != null) {
      captionController_.setCaptionTitle(title, true);
      captionController_.setCaptionDescription(description, true);
    }
  }

}
