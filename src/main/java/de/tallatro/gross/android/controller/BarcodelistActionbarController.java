/*
 * Inflates an action bar with refresh, upload, add and remove buttons and forwards each tap to one
 * Listener method. The show methods add buttons to the group or remove them at run time, using
 * each button's enabled flag as the record of whether it is currently in the group. Buttons keep
 * the fixed order refresh, upload, add, remove, because each insert index counts the enabled
 * buttons that come before it.
 */
package de.tallatro.gross.android.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import de.tallatro.gross.android.R;

public class BarcodelistActionbarController implements View.OnClickListener
{
	public BarcodelistActionbarController(LayoutInflater layoutInflater, Listener listener)
	{
		// With a null root the bar is not attached anywhere; callers place the result of
		// getViewGroup themselves.
		viewGroup_ = (ViewGroup)layoutInflater.inflate(
			LAYOUT_ID, null, false);
		refreshButton_ = (ImageButton)viewGroup_.findViewById(
			R.id.barcodelist_actionbar_refreshButton);
		uploadButton_ = (ImageButton)viewGroup_.findViewById(
			R.id.barcodelist_actionbar_uploadButton);
		addButton_ = (ImageButton)viewGroup_.findViewById(
			R.id.barcodelist_actionbar_addButton);
		removeButton_ = (ImageButton)viewGroup_.findViewById(
			R.id.barcodelist_actionbar_removeButton);
		
		refreshButton_.setOnClickListener(this);
		uploadButton_.setOnClickListener(this);
		addButton_.setOnClickListener(this);
		removeButton_.setOnClickListener(this);
		
		listener_ = listener;
	}
	
	
	public ViewGroup getViewGroup()
	{
		return viewGroup_;
	}
	
	
	@Override
	public void onClick(View view)
	{
		// Buttons are told apart by identity, and clicks from any other view are ignored.
		if (view == refreshButton_)
			listener_.onRefreshClicked();
		else
		if (view == uploadButton_)
			listener_.onUploadClicked();
		else
		if (view == addButton_)
			listener_.onAddClicked();
		else
		if (view == removeButton_)
			listener_.onRemoveClicked();
	}
	
	
	public void showRefresh(boolean show)
	{
		if (show)
		{
			// Checking the enabled flag first keeps repeated calls from adding or removing the
			// same button twice.
			if (!refreshButton_.isEnabled())
			{
				refreshButton_.setEnabled(true);
				viewGroup_.addView(refreshButton_, 0);
			}
		}
		else
		if (refreshButton_.isEnabled())
		{
			refreshButton_.setEnabled(false);
			viewGroup_.removeView(refreshButton_);
		}
	}
	
	public void showUpload(boolean show)
	{
		if (show)
		{
			if (!uploadButton_.isEnabled())
			{
				int index = refreshButton_.isEnabled() ? 1 : 0;
				
				uploadButton_.setEnabled(true);
				viewGroup_.addView(uploadButton_, index);
			}
		}
		else
		if (uploadButton_.isEnabled())
		{
			uploadButton_.setEnabled(false);
			viewGroup_.removeView(uploadButton_);
		}
	}
	
	public void showAdd(boolean show)
	{
		if (show)
		{
			if (!addButton_.isEnabled())
			{
				int index = 0;
				if (refreshButton_.isEnabled()) index++;
				if (uploadButton_.isEnabled()) index++;
				
				addButton_.setEnabled(true);
				viewGroup_.addView(addButton_, index);
			}
		}
		else
		if (addButton_.isEnabled())
		{
			addButton_.setEnabled(false);
			viewGroup_.removeView(addButton_);
		}
	}
	
	public void showRemove(boolean show)
	{
		if (show)
		{
			if (!removeButton_.isEnabled())
			{
				// The index is the number of shown buttons ahead of this one; with refresh hidden
				// and upload and add shown, remove goes in at 2.
				int index = 0;
				if (refreshButton_.isEnabled()) index++;
				if (uploadButton_.isEnabled()) index++;
				if (addButton_.isEnabled()) index++;
				
				removeButton_.setEnabled(true);
				viewGroup_.addView(removeButton_, index);
			}
		}
		else
		if (removeButton_.isEnabled())
		{
			removeButton_.setEnabled(false);
			viewGroup_.removeView(removeButton_);
		}
	}
	
	
	private final ViewGroup viewGroup_;
	
	private final ImageButton refreshButton_;
	private final ImageButton uploadButton_;
	private final ImageButton addButton_;
	private final ImageButton removeButton_;
	
	private final Listener listener_;
	
	
	public static final int LAYOUT_ID =
		R.layout.barcodelist_actionbar_layout;
	
	
	/**
	 * Implemented by the owner of the bar; each method is called once per tap on the matching
	 * button.
	 */
	public static interface Listener
	{
		public void onRefreshClicked();
		public void onUploadClicked();
		public void onAddClicked();
		public void onRemoveClicked();
	}
}
