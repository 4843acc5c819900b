/*
 * Holds the login session for the process. A lazily created single instance keeps the signed-in
 * user, username, password and site in memory. Each time the user is set, it rebuilds a code-keyed
 * permission map, so a permission check is a single lookup. The host URL and region are kept in
 * the default SharedPreferences instead, so they outlast the instance. Reading the host URL falls
 * back to the DE host, saves that fallback and shows a centred toast. Reading the region falls
 * back to the title of the host that matches that URL.
 */
package de.tallatro.gross.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import de.tallatro.gross.android.domain.EkanbanPermission;
import de.tallatro.gross.android.domain.EkanbanRole;
import de.tallatro.gross.android.domain.EkanbanUser;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class ApplicationContext extends Application  {

	protected final static String TAG = ApplicationContext.class.getSimpleName();

	/**
	 * Created on the first getInstance call and returned on every call after that.
	 */
	private static ApplicationContext instance = null;
		
	private EkanbanUser currentEkanbanUser = null;	
	private String currentUsername = null;
	private String currentPassword = null;
	private String currentSite = null;
	private String currentRegion = null;
	
	/**
	 * The map is static, yet the constructor replaces it with a new empty map, so creating an
	 * instance drops the permissions gathered so far. Only setCurrentEkanbanUser fills it.
	 */
	private static Map<String, EkanbanPermission> permissionCodeEkanbanPermissionDictionary; 


	private ApplicationContext() {
		// Singleton
		super();
		permissionCodeEkanbanPermissionDictionary = new HashMap<String, EkanbanPermission>();
	}
	
	public static ApplicationContext getInstance() {
		if(instance==null) {
			instance = new ApplicationContext();
		}
		return instance;
	}
	
	public EkanbanUser getCurrentEkanbanUser() {
		return currentEkanbanUser;
	}

	public void setCurrentEkanbanUser(EkanbanUser currentEkanbanUser) {
		
		this.currentEkanbanUser = currentEkanbanUser;
		
		// update content of permissions dictionary
		permissionCodeEkanbanPermissionDictionary.clear();
		// The map has already been cleared at this point, so passing null leaves the user with no
		// permissions at all.
		if (this.currentEkanbanUser != null) {
			// The Boolean is compared to true only after the null check, which avoids unboxing a
			// null. A null flag counts as false and takes the role path.
			if (
				getCurrentEkanbanUser().getUsePermissions() != null && 
				getCurrentEkanbanUser().getUsePermissions() == true)
			{		
				// In this branch the user's direct permissions are used and role permissions are
				// ignored entirely. Null entries are skipped, and a later permission with the same
				// code overwrites an earlier one.
				for (EkanbanPermission ekanbanPermission : this.currentEkanbanUser.getPermissions())  {
					if (ekanbanPermission != null) {
						permissionCodeEkanbanPermissionDictionary.put(ekanbanPermission.getCode(), ekanbanPermission);
					}
				}					
			}
			else {
				// Role path: stores the union of all roles' permissions, keyed by code, so a code
				// granted by two roles is stored once.
				for (EkanbanRole ekanbanRole : this.currentEkanbanUser.getEkanbanRoles()) {
					if (ekanbanRole != null) {
						for (EkanbanPermission ekanbanPermission : ekanbanRole.getPermissions())  {
							if (ekanbanPermission != null) {
								permissionCodeEkanbanPermissionDictionary.put(ekanbanPermission.getCode(), ekanbanPermission);
							}
						}					
					}
				}
			}
		}
	}
	

	public String getCurrentUsername() {
		return currentUsername;
	}
	

	public void setCurrentUsername(String currentUsername) {
		this.currentUsername = currentUsername;
	}
	

	public String getCurrentPassword() {
		return currentPassword;
	}
	

	public void setCurrentPassword(String currentPassword) {
		this.currentPassword = currentPassword;
	}
	

	public String getCurrentSite() {
		return currentSite;
	}
	

	public void setCurrentSite(String currentSite) {
		this.currentSite = currentSite;
	}

	
	/**
	 * True only if the last setCurrentEkanbanUser call put this code in the map. A null user or an
	 * unknown code gives false.
	 */
	public boolean hasCurrentEkanbanUserPermission(String permissionCode) {
		
		return permissionCodeEkanbanPermissionDictionary.containsKey(permissionCode);
	}
	

	/**
	 * Returns the stored host URL exactly as stored. Only the fallback has the base_uri resource
	 * appended to the DE host.
	 */
	public URI getCurrentBaseUri(Context context) {
		String baseURI = FalconHost.DE.getHostUri() + context.getString(R.string.base_uri);
		URI uri;
		String hostUri = PreferenceManager
				.getDefaultSharedPreferences(context)
				.getString(FalconConstants.FALCON_HOST_URL, null)
				;
		// With no stored value, hostUri is null and new URI(null) throws NullPointerException.
		// This broad catch handles that the same way as a URISyntaxException from a malformed
		// string.
		try {
			uri = new URI(hostUri);
		} 
		catch (Exception e) {
			// fallback to site de
			uri = URI.create(baseURI);
			// The fallback is saved, so the next call parses it and no longer shows the toast.
			setCurrentBaseUri(context, uri);
			String message = 
				context.getString(R.string.login_site_selected_default)
				+ "\n"
				+ context.getString(FalconHost.DE.getTitleResourceId())				
			;
			Log.w(TAG, String.format("Could not create host uri from string '%s'. ", hostUri) + message);
			Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			// center message
			TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
			if(v != null) {
				v.setGravity(Gravity.CENTER);
			}
			toast.show();
		}
		return uri;
	}

	public void setCurrentBaseUri(Context context, URI baseUri) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(FalconConstants.FALCON_HOST_URL, baseUri.toString());
		editor.apply();
	}

	public String getCurrentRegion(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The empty default makes a missing key and a stored empty string take the same fallback.
		String currentRegion = sharedPreferences.getString(FalconConstants.FALCON_CURRENT_REGION, "");
		if(currentRegion.isEmpty()) {
			// fallback: get region from current base uri
			FalconHost falconHost = FalconHost.fromHostUri(getCurrentBaseUri(context));
			if(falconHost != null) {
				currentRegion = context.getString(falconHost.getTitleResourceId());
			}
		}
		return currentRegion;
	}

	/**
	 * apply() writes to disk asynchronously but updates the in-memory preferences at once, so a
	 * getCurrentRegion call right after this sees the new value.
	 */
	public void setCurrentRegion(Context context, String currentRegion) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(FalconConstants.FALCON_CURRENT_REGION, currentRegion);
		editor.apply();

	}
	
}
