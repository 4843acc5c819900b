/*
 * Constants shared across the app: request codes, dialog and message numbers, action names, extra
 * keys, code letters for containers and conflicts, filter values, account and preference keys, and
 * permission codes. None of them has behaviour; the values matter only where they are compared.
 * For example, FALCON_HOST_URL and FALCON_CURRENT_REGION are the SharedPreferences keys that
 * ApplicationContext reads and writes. The PERM_ strings are the codes that
 * hasCurrentEkanbanUserPermission looks up in the current user's permission map.
 */
package de.tallatro.gross.android;

public class FalconConstants {
	
	/**
	 * Request codes must differ from each other so a result can be routed by its code: login is 0
	 * and barcode scan is 1.
	 */
	public static final int LOGIN_REQUEST = 0;
	public static final int SCAN_BARCODE_REQUEST = 1;

	/**
	 * Dialog identifiers. Their numbers overlap with the message numbers below (YES_NO_DIALOG and
	 * DISMISS_PROGRESS_DIALOG are both 2), so each group is unique only within itself.
	 */
	public static final int RESUME_DIALOG_HANDLING = 0;
	
	public static final int PROGRESS_DIALOG = 1;
	
	public static final int YES_NO_DIALOG = 2;
	
	/**
	 * Show and dismiss message numbers 1 to 4, each distinct within this group. They are listed by
	 * name, not in value order.
	 */
	public static final int     DISMISS_PROGRESS_DIALOG = 2;
	public static final int     SHOW_PROGRESS_DIALOG    = 1;
	public static final int     DISMISS_YES_NO_DIALOG   = 4;
	public static final int     SHOW_YES_NO_DIALOG      = 3;

	/**
	 * Package-qualified action names. MAIN and HOME hold the same string, so code that matches on
	 * the value cannot tell them apart. SCAN differs from SCANNER in both its prefix and its last
	 * segment.
	 */
	public static final String FALCON_ACTION_MAIN      = "de.tallatro.gross.android.activity.HOME";
	public static final String FALCON_ACTION_LOGIN     = "de.tallatro.gross.android.activity.LOGIN";
	public static final String FALCON_ACTION_SCAN      = "de.tallatro.gross.android.zxing.SCAN";
	public static final String FALCON_ACTION_HOME      = "de.tallatro.gross.android.activity.HOME";
	public static final String FALCON_ACTION_BRANCH    = "de.tallatro.gross.android.activity.BRANCH";
	public static final String FALCON_ACTION_CONCERN   = "de.tallatro.gross.android.activity.CONCERN";
	public static final String FALCON_ACTION_LOCATION  = "de.tallatro.gross.android.activity.LOCATION";
	public static final String FALCON_ACTION_INFO      = "de.tallatro.gross.android.activity.INFO";
	public static final String FALCON_ACTION_CONTAINER = "de.tallatro.gross.android.activity.CONTAINER";
	public static final String FALCON_ACTION_INVENTORY = "de.tallatro.gross.android.activity.INVENTORY";
	public static final String FALCON_ACTION_SCANNER   = "de.tallatro.gross.android.activity.SCANNER";

	
	/**
	 * Keys under which values are put into and read from extras. Sender and receiver must use the
	 * same constant, because a changed string silently yields a missing value.
	 */
	public static final String EXTRA_MESSAGE_USERNAME = "username";
	public static final String EXTRA_MESSAGE_PASSWORD = "password";
	public static final String EXTRA_MESSAGE_SITE = "site";
	public static final String EXTRA_MESSAGE_CONCERNCODE = "concerncode";
	public static final String EXTRA_MESSAGE_LOCATIONCODE = "locationcode";
	public static final String EXTRA_MESSAGE_BRANCHCODE = "branchcode";
	public static final String EXTRA_MESSAGE_CONTAINERCODE = "containercode";
	/**
	 * Three related keys for continuing after login: what to start, a request code for starting it
	 * for a result, and a bundle to pass along.
	 */
	public static final String EXTRA_MESSAGE_START_ACTIVITY_AFTER_LOGIN = "start_activity_after_login";
	public static final String EXTRA_MESSAGE_START_ACTIVITY_AFTER_LOGIN_REQUESTCODE = "start_activity_after_login_for_result";
	public static final String EXTRA_MESSAGE_START_ACTIVITY_AFTER_LOGIN_BUNDLE = "start_activity_after_login_bundle";
	public static final String EXTRA_MESSAGE_SEARCH_CONSTRAINT = "search_constraint";

	/**
	 * A fixed container code value, compared as text.
	 */
	public static final String EMPTY_CONTAINER_CODE = "Leerplatz";

	
	/**
	 * One-letter container kinds. "K" is also the value of CONFLICT_CONFLICT below, so a letter is
	 * meaningful only together with the field it came from.
	 */
	public static final String GROSS_CONTAINER_ART = "G";
	public static final String CUSTOMER_CONTAINER_ART = "K";
	public static final String EMPTY_CONTAINER_ART = "L";


	/**
	 * Conflict markers. The no-conflict marker holds the same value as EMPTY.
	 */
	public static final String CONFLICT_CONFLICT = "K";
	public static final String CONFLICT_ERROR = "F";
	public static final String CONFLICT_NONE = "";

	/**
	 * Appointment type codes, kept in lower case and compared as exact strings.
	 */
	public static final String APPOINTMENT_TYPE_DELIVERY_DATE = "lt";
	public static final String APPOINTMENT_TYPE_HOLIDAY_FG = "ft_fg";
	public static final String APPOINTMENT_TYPE_HOLIDAY_CUSTOMER = "ft_ku";

	
	/**
	 * Filter values. The alarming, error, delivery-state and obligation groups each start with
	 * "all", so that one string is the first value of every group.
	 */
	public static final String ALARMING_ALL = "all";
	public static final String ALARMING_CONTAINERALARM = "containeralarm";
	public static final String ALARMING_ZEROSTOCK = "zerostock";
	public static final String ALARMING_REACH = "reach";

	/**
	 * Has the same "all" value as ALARMING_ALL; the two are interchangeable wherever only the
	 * string is compared.
	 */
	public static final String ERROR_ALL = "all";
	public static final String ERROR_ERROR = "error";
	public static final String ERROR_NONERROR = "nonerror";
	
	public static final String DELIVERY_STATE_ALL = "all";
	public static final String DELIVERY_STATE_BACKORDER = "backorder";
	public static final String DELIVERY_STATE_RESERVE = "reserve";
	public static final String DELIVERY_STATE_INACCESS = "inaccess";
	public static final String DELIVERY_STATE_INDELIVERY = "indelivery";
	public static final String DELIVERY_STATE_SCANNED = "scanned";
	
  public static final String OBLIGATION_ACCEPTANCE_ALL = "all";
	public static final String OBLIGATION_ACCEPTANCE_OBLIGATION = "obligation";
	public static final String OBLIGATION_ACCEPTANCE_NONOBLIGATION = "nonobligation";

	/**
	 * Shared empty-string constant.
	 */
	public static final String EMPTY = "";

	/**
	 * The account type string is identical to the application id in BuildConfig.
	 */
	public static final String FALCON_ACCOUNT_TYPE = "de.tallatro.gross.android";
	public static final String FALCON_ACCOUNT_KEY_LAST_LOGIN = "LastLogin";
	public static final String FALCON_AUTH_TOKEN_TYPE = "FalconAuthToken";


	/**
	 * These preference keys carry the full package prefix, which keeps them apart from other
	 * entries in the default SharedPreferences. ApplicationContext stores the host URL string and
	 * the region title under them.
	 */
	public static final String FALCON_HOST_URL = "de.tallatro.gross.android.falcon.host.url";
	public static final String FALCON_CURRENT_REGION = "de.tallatro.gross.android.falcon.current.region";

	/**
	 * Permission codes, each string identical to its constant name. They must match
	 * EkanbanPermission.getCode() exactly, because the lookup map is a case-sensitive HashMap.
	 */
	public static final String PERM_CHANGEQUANTITY = "PERM_CHANGEQUANTITY";
	public static final String PERM_VIEWLOCATIONPROTOCOLENTRIES = "PERM_VIEWLOCATIONPROTOCOLENTRIES";
	public static final String PERM_VIEWGLOBALPROTOCOLENTRIES = "PERM_VIEWGLOBALPROTOCOLENTRIES";
	public static final String PERM_UPLOADLOCATIONIMAGE = "PERM_UPLOADLOCATIONIMAGE";
	public static final String PERM_SYSADMIN = "PERM_SYSADMIN";
	public static final String PERM_STOCKTURNRATEFILTER = "PERM_STOCKTURNRATEFILTER";
	public static final String PERM_SENDMESSAGEFORCONTAINER = "PERM_SENDMESSAGEFORCONTAINER";
	public static final String PERM_SENDMESSAGEFORRACK = "PERM_SENDMESSAGEFORRACK";
	public static final String PERM_SENDMESSAGEFORSHELF = "PERM_SENDMESSAGEFORSHELF";
	public static final String PERM_SCANRACK = "PERM_SCANRACK";
	public static final String PERM_REMOVEUSER = "PERM_REMOVEUSER";
	public static final String PERM_REMOVEROLE = "PERM_REMOVEROLE";
	public static final String PERM_REFILLCONTAINER = "PERM_REFILLCONTAINER";
	public static final String PERM_REACHFILTER = "PERM_REACHFILTER";
	public static final String PERM_OBLIGATIONACCEPTANCEFILTER = "PERM_OBLIGATIONACCEPTANCEFILTER";
	public static final String PERM_HANDLERACK = "PERM_HANDLERACK";
	public static final String PERM_EXPORTSEARCHRESULTTOEXCEL = "PERM_EXPORTSEARCHRESULTTOEXCEL";
	public static final String PERM_EDITRACKLAYOUT = "PERM_EDITRACKLAYOUT";
	public static final String PERM_EDITBRANCHMAP = "PERM_EDITBRANCHMAP";
	public static final String PERM_DEACTIVATE = "PERM_DEACTIVATE";
	public static final String PERM_DELETELOCATIONIMAGE = "PERM_DELETELOCATIONIMAGE";
	public static final String PERM_DELIVERYSTATEFILTER = "PERM_DELIVERYSTATEFILTER";
	public static final String PERM_DELIVERYDATEFILTER = "PERM_DELIVERYDATEFILTER";
	public static final String PERM_ERRORFILTER = "PERM_ERRORFILTER";
	public static final String PERM_ALARMINGFILTER = "PERM_ALARMINGFILTER";
	public static final String PERM_CONSUMPTIONFILTER = "PERM_CONSUMPTIONFILTER";
	public static final String PERM_ADDITIONALDELIVERY = "PERM_ADDITIONALDELIVERY";
	/**
	 * One permission code per container field. Changing a string here makes the check for that
	 * field fail for every user.
	 */
	public static final String PERM_CONTAINERFIELDARTICLENAME = "PERM_CONTAINERFIELDARTICLENAME";
	public static final String PERM_CONTAINERFIELDARTICLECODE = "PERM_CONTAINERFIELDARTICLECODE";
	public static final String PERM_CONTAINERFIELDCHARGE = "PERM_CONTAINERFIELDCHARGE";
	public static final String PERM_CONTAINERFIELDCODE = "PERM_CONTAINERFIELDCODE";
	public static final String PERM_CONTAINERFIELDCONSUMPTION = "PERM_CONTAINERFIELDCONSUMPTION";
	public static final String PERM_CONTAINERFIELDCONTAINERPLACECODE = "PERM_CONTAINERFIELDCONTAINERPLACECODE";
	public static final String PERM_CONTAINERFIELDCONTAINERTYPE = "PERM_CONTAINERFIELDCONTAINERTYPE";
	public static final String PERM_CONTAINERFIELDCUSTOMERPARTNUMBER = "PERM_CONTAINERFIELDCUSTOMERPARTNUMBER";
	public static final String PERM_CONTAINERFIELDDELIVERYNOTEDATE = "PERM_CONTAINERFIELDDELIVERYNOTEDATE";
	public static final String PERM_CONTAINERFIELDDELIVERYNOTENUMBER = "PERM_CONTAINERFIELDDELIVERYNOTENUMBER";
	public static final String PERM_CONTAINERFIELDDELIVERYSTATUS = "PERM_CONTAINERFIELDDELIVERYSTATUS";
	public static final String PERM_CONTAINERFIELDDOCUMENT = "PERM_CONTAINERFIELDDOCUMENT";
	public static final String PERM_CONTAINERFIELDERROR = "PERM_CONTAINERFIELDERROR";
	public static final String PERM_CONTAINERFIELDEXPECTEDDELIVERYDATE = "PERM_CONTAINERFIELDEXPECTEDDELIVERYDATE";
	public static final String PERM_CONTAINERFIELDFILLINGQUANTITY = "PERM_CONTAINERFIELDFILLINGQUANTITY";
	public static final String PERM_CONTAINERFIELDLASTSCANNEDDATE = "PERM_CONTAINERFIELDLASTSCANNEDDATE";
	public static final String PERM_CONTAINERFIELDLASTSCANNEDDATEARTICLE = "PERM_CONTAINERFIELDLASTSCANNEDDATEARTICLE";
	public static final String PERM_CONTAINERFIELDNUMBEROFSCANS = "PERM_CONTAINERFIELDNUMBEROFSCANS";
	public static final String PERM_CONTAINERFIELDNUMBEROFSCANSARTICLE = "PERM_CONTAINERFIELDNUMBEROFSCANSARTICLE";
	public static final String PERM_CONTAINERFIELDOBLIGATORY = "PERM_CONTAINERFIELDOBLIGATORY";
	public static final String PERM_CONTAINERFIELDORDERNUMBER = "PERM_CONTAINERFIELDORDERNUMBER";
	public static final String PERM_CONTAINERFIELDPACKAGINGUNIT = "PERM_CONTAINERFIELDPACKAGINGUNIT";
	public static final String PERM_CONTAINERFIELDPICTURE = "PERM_CONTAINERFIELDPICTURE";
	public static final String PERM_CONTAINERFIELDPOSITION = "PERM_CONTAINERFIELDPOSITION";
	public static final String PERM_CONTAINERFIELDPRICE = "PERM_CONTAINERFIELDPRICE";
	public static final String PERM_CONTAINERFIELDRACKCODE = "PERM_CONTAINERFIELDRACKCODE";
	public static final String PERM_CONTAINERFIELDREACHINWEEKS = "PERM_CONTAINERFIELDREACHINWEEKS";
	public static final String PERM_CONTAINERFIELDREACHINWEEKSARTICLE = "PERM_CONTAINERFIELDREACHINWEEKSARTICLE";
	public static final String PERM_CONTAINERFIELDSHELFCODE = "PERM_CONTAINERFIELDSHELFCODE";
  public static final String PERM_CONTAINERFIELDSTICKER = "PERM_CONTAINERFIELDSTICKER";
  public static final String PERM_CONTAINERFIELDSTORAGECOORDINATE = "PERM_CONTAINERFIELDSTORAGECOORDINATE";
	public static final String PERM_CONTAINERFIELDWEIGHT = "PERM_CONTAINERFIELDWEIGHT";
	/**
	 * Order in this class has no effect; only the string values matter.
	 */
	public static final String PERM_CREATEUSER = "PERM_CREATEUSER";
	public static final String PERM_CREATEROLE = "PERM_CREATEROLE";
	
}
