/*
 * Inflates a menu resource chosen by the caller and routes item selections to activities by intent
 * action. A shared table built on first use maps each menu item id to its action and whether that
 * action needs a signed-in user. prepareOptionsMenu disables items missing from the table and the
 * item whose action matches the current activity's intent. Starting an action that needs a login
 * while no user is signed in opens the login activity instead, with the target action and extras
 * passed along.
 */
package de.tallatro.gross.android.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.FalconConstants;
import de.tallatro.gross.android.R;

import java.util.TreeMap;

public class FalconOptionsMenu
{
	/**
	 * Created on first use by getInfos and shared by every instance.
	 */
	private static FalconOptionsMenuItemInfos infos_ = null;
	
	private static FalconOptionsMenuItemInfos getInfos()
	{
		if(infos_ == null)
		{
			infos_ = new FalconOptionsMenuItemInfos();
		}
		return infos_;
	}
	
	private final int menuId_;
	
	public FalconOptionsMenu(int menuId)
	{
		menuId_ = menuId;
	}
	
	public boolean createOptionsMenu(Activity context, Menu menu) 
	{
		boolean result;
		// A menu id of zero or less means no menu; false tells Android not to show one.
		if(menuId_ > 0)
		{
			MenuInflater menuInflater = context.getMenuInflater();
			menuInflater.inflate(menuId_, menu);
		
			result = true;
		}
		else
		{
			result = false;
		}
		return result;
	}

	public boolean onOptionsItemSelected(Activity context, MenuItem item) 
	{
		// Item ids missing from the table do nothing, yet the method still returns true.
		FalconOptionsMenuItemInfo info = getInfos().get(item.getItemId());
		if(info != null)
		{
			String action = context.getIntent().getAction();
			// Choosing the item of the activity already shown does not start it again.
			if(!info.menuitemAction.equals(action))
			{
				Intent intent = new Intent(info.menuitemAction);
				startActivity(context, intent, info.needsAuthentication);
			}
		}
		return true;
	}

	/**
	 * Disables unknown menu items and the item of the current activity.
	 * @param context
	 * @param menu
	 * @return
	 */
	public boolean prepareOptionsMenu(Activity context, Menu menu) 
	{
		FalconOptionsMenuItemInfos infos = getInfos();
		String action = context.getIntent().getAction();
		for(int i = 0, size = menu.size(); i < size; ++i)
		{
			MenuItem item = menu.getItem(i);
			FalconOptionsMenuItemInfo info = infos.get(item.getItemId());
			boolean disable = (info == null);
			// Unknown items are disabled, and so is an item whose action equals the current intent
			// action; items are never re-enabled here.
			disable = disable ? true : info.menuitemAction.equals(action) ;
			if(disable)
			{
				item.setEnabled(false);
			}
		}
		return true;
	}
	
	private void startActivity(Activity ctx, final Intent intent, final boolean checkLogin)
	{
		// Sends the user to the login activity when the target needs a login and no user is signed
		// in.
		if(checkLogin && ApplicationContext.getInstance().getCurrentEkanbanUser() == null)
		{
			Intent loginIntent = new Intent("de.tallatro.gross.android.activity.LOGIN");
			loginIntent.putExtra("start_activity_after_login", intent.getAction());
			if(intent.getExtras() != null && !intent.getExtras().isEmpty())
			{
				loginIntent.putExtra("start_activity_after_login_bundle", intent.getExtras());
			}
			ctx.startActivityForResult(loginIntent, FalconConstants.LOGIN_REQUEST);
		}
		else
		{
			ctx.startActivity(intent);
		}
	}
	
	/**
	 * Keyed by menu item id; adding a second entry with the same id replaces the first.
	 */
	static class FalconOptionsMenuItemInfos extends TreeMap<Integer, FalconOptionsMenuItemInfo>
	{
		public FalconOptionsMenuItemInfos()
		{
			addInfo(new FalconOptionsMenuItemInfo(
					R.id.menu_home, 
					"de.tallatro.gross.android.activity.HOME", 
					false));
			
			// Inventory and scanner need a signed-in user; home and info do not.
			addInfo(new FalconOptionsMenuItemInfo(
					R.id.menu_inventory, 
					"de.tallatro.gross.android.activity.INVENTORY", 
					true));

			addInfo(new FalconOptionsMenuItemInfo(
					R.id.menu_scanner, 
					"de.tallatro.gross.android.activity.SCANNER", 
					true));
			
			addInfo(new FalconOptionsMenuItemInfo(
					R.id.menu_info, 
					"de.tallatro.gross.android.activity.INFO", 
					false));
		}
		
		public void addInfo(FalconOptionsMenuItemInfo info)
		{
			this.put(info.menuitemId, info);
		}
	}
	
	static class FalconOptionsMenuItemInfo
	{
		public final Integer menuitemId;
		
		public final String menuitemAction;
		
		public final boolean needsAuthentication;
		
		public FalconOptionsMenuItemInfo(int menuId, String action, boolean authRequired)
		{
			menuitemId = menuId;
			menuitemAction = action;
			needsAuthentication = authRequired;
		}
	}
}
