/*
 * Builds the options menu for an activity and starts the activity that a menu item names.
 * onCreateOptionsMenu picks a menu resource by the activity's class and records whether it
 * inflated anything. onPrepareOptionsMenu reports that same flag. onOptionsItemSelected maps item
 * ids to intent actions and calls startActivity. When a target needs a login and no user is signed
 * in, startActivity opens the login screen instead and passes it the target action and extras.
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
import de.tallatro.gross.android.activity.LoginActivity;
import de.tallatro.gross.android.activity.MainMenuActivity;

import java.util.HashMap;
import java.util.Map;

public class FalconMainMenu
{
	private static final Class DEFAULT_ACTIVITY = MainMenuActivity.class;

	/**
	 * Maps an activity class to its menu resource; a null value means the activity shows no menu.
	 */
	private static final Map<Class, Integer> ACTIVITY_MENU_MAP = new HashMap<Class, Integer>();

	static
	{
		ACTIVITY_MENU_MAP.put(LoginActivity.class, null);
		ACTIVITY_MENU_MAP.put(MainMenuActivity.class, R.menu.main_menu_activity_menu);
	}

	/**
	 * Set once a menu is inflated; both create and prepare return it, so an activity mapped to
	 * null shows no menu.
	 */
	boolean isInflated;

	final Activity context;

	private FalconMainMenu(final Activity ctx)
	{
		context = ctx;
		isInflated = false;
	}

	/**
	 * Returns null when no activity is given, so callers must check the result.
	 */
	public static FalconMainMenu createMainMenu(final Activity ctx)
	{
		if(ctx == null)
		{
			return null;
		}
		return new FalconMainMenu(ctx);
	}

	public boolean onCreateOptionsMenu(final Menu menu)
	{
		MenuInflater menuInflater = context.getMenuInflater();

		//current activity is mapped to no menu resource.
		if(ACTIVITY_MENU_MAP.containsKey(context.getClass()) && ACTIVITY_MENU_MAP.get(context.getClass()) == null)
		{
			return isInflated;
		}

		//inflate options menu.
		//1. inflate activity specific options menu.
		//2. inflate default options menu.
		menuInflater.inflate(ACTIVITY_MENU_MAP.containsKey(context.getClass()) ?	ACTIVITY_MENU_MAP.get(context.getClass()) : ACTIVITY_MENU_MAP.get(DEFAULT_ACTIVITY), menu);
		isInflated = true;
		return isInflated;
	}

	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean result = true;

		switch(item.getItemId())
		{
			//main menu
			case R.id.menu_home:
			{
				if(context instanceof MainMenuActivity)
				{
					// Home on the main menu does nothing but still reports the item as handled.
					break;
				}

				Intent intent = new Intent("de.tallatro.gross.android.activity.HOME");
				// The current activity's extras are passed on to the home activity.
				if(context.getIntent().getExtras() != null && !context.getIntent().getExtras().isEmpty())
				{
					intent.putExtras(context.getIntent().getExtras());
				}

				startActivity(intent, false);
				break;
			}

			//inventory
			case R.id.menu_inventory:
			{
				Intent intent = new Intent("de.tallatro.gross.android.activity.INVENTORY");
				// Only inventory checks for a login in this menu.
				startActivity(intent, true);
				break;
			}

			//scanner
			case R.id.menu_scanner:
			{
				Intent intent = new Intent("de.tallatro.gross.android.activity.SCANNER");
				startActivity(intent, false);
				break;
			}

			//info
			case R.id.menu_info:
			{
				Intent intent = new Intent("de.tallatro.gross.android.activity.INFO");
				startActivity(intent, false);
				break;
			}

			default:
			{
				// Returning false lets the activity handle item ids not listed here.
				result = false;
				break;
			}
		}
		return result;
	}

	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		return isInflated;
	}

	private boolean loginRequired()
	{
		ApplicationContext applicationContext = ApplicationContext.getInstance();
		if(applicationContext.getCurrentEkanbanUser() == null)
		{
			return true;
		}
		return false;
	}

	private void startActivity(final Intent intent, final boolean checkAuthentication)
	{
		if(checkAuthentication && loginRequired())
		{
			Intent loginIntent = new Intent("de.tallatro.gross.android.activity.LOGIN");
			// The login activity receives the target action and extras so it can start the target
			// after a successful login.
			loginIntent.putExtra("start_activity_after_login", intent.getAction());
			if(intent.getExtras() != null && !intent.getExtras().isEmpty())
			{
				loginIntent.putExtra("start_activity_after_login_bundle", intent.getExtras());
			}
			// The request code is non-negative, so a result comes back.
			context.startActivityForResult(loginIntent, FalconConstants.LOGIN_REQUEST);
		}
		else
		{
			context.startActivity(intent);
		}
	}

	/**
	 * Same as startActivity, but the request code is also passed through the login intent, and a
	 * result is asked for in both cases.
	 */
	@SuppressWarnings("unused")
	private void startActivityForResult(final Intent intent, final int requestCode, final boolean checkAuthentication)
	{
		if(checkAuthentication && loginRequired())
		{
			Intent loginIntent = new Intent("de.tallatro.gross.android.activity.LOGIN");
			loginIntent.putExtra("start_activity_after_login", intent.getAction());
			loginIntent.putExtra("start_activity_after_login_for_result", requestCode);
			if(intent.getExtras() != null && !intent.getExtras().isEmpty())
			{
				loginIntent.putExtra("start_activity_after_login_bundle", intent.getExtras());
			}
			context.startActivityForResult(loginIntent, FalconConstants.LOGIN_REQUEST);
		}
		else
		{
			context.startActivityForResult(intent, requestCode);
		}
	}
}
