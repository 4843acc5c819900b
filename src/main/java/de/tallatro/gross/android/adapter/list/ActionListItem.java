/*
 * A list row for one Action whose taps are passed to an optional ChangeListener. Views are reused
 * through a Holder kept in the view's tag: checkView returns 0 when the given view already carries
 * a Holder of the requested size and otherwise the layout to inflate, prepareView puts a new
 * Holder on a view, and reviewView fills that Holder from the Action.
 */
package de.tallatro.gross.android.adapter.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.tallatro.gross.android.R;

/**
 * Clickable row that offers an action with an icon, a title and a description.
 */
public class ActionListItem extends VariantListItem<ActionListItem.Action>
{
	public interface ChangeListener
	{
		void onItemClicked(ActionListItem listItem);
	}
	
	
	public static class Action
	{
		public final Drawable icon;
		public final String title;
		public final String description;
		
		public Action(Context context, int iconId, int titleId, int descriptionId)
		{
			// Icon and texts are resolved once here, so an Action keeps the resources current when
			// it was built; the themed getDrawable overload needs API level 21.
			icon = context.getResources().getDrawable(iconId, context.getTheme());
			title = context.getString(titleId);
			description = context.getString(descriptionId);
		}
	}
	
	
	private class Holder
	{
		/**
		 * Recorded so checkView refuses a view that was built for the other size.
		 */
		public final boolean small_;
		
		public Holder(View view, boolean small)
		{
			small_ = small;
			icon_ = (ImageView)view.findViewById(R.id.listitem_action_icon);
			title_ = (TextView)view.findViewById(R.id.listitem_action_title);
			description_ = (TextView)view.findViewById(R.id.listitem_action_description);
		}
		
		public void adapt(Action action)
		{
			icon_.setImageDrawable(action.icon);
			title_.setText(action.title);
			description_.setText(small_ ? "" : action.description);
		}
		
		private final ImageView icon_;
		private final TextView title_;
		private final TextView description_;
	}
	
	
	public ActionListItem(Action action, ChangeListener changeListener)
	{
		super(action);
		changeListener_ = changeListener;
	}
	
	@Override
	public boolean isClickable()
	{
		return true;
	}
	
	@Override
	public void notifyItemClicked()
	{
		// Without a listener a tap has no effect.
		if (changeListener_ != null)
			changeListener_.onItemClicked(this);
	}
	
	@Override
	public int checkView(View view, boolean standalone, boolean small)
	{
		Object tag = (view != null) ? view.getTag() : null;
		if (tag instanceof Holder && ((Holder)tag).small_ == small)
			return 0;
		
		return R.layout.listitem_action_layout;
	}
	
	@Override
	public void prepareView(View view, boolean standalone, boolean small)
	{
		view.setTag(new Holder(view, small));
	}
	
	@Override
	public View reviewView(View view)
	{
		((Holder)view.getTag()).adapt(getItem());
		return view;
	}
	
	
	private final ChangeListener changeListener_;
}
