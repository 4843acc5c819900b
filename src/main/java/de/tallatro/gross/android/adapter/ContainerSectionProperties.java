/*
 * Builds the labelled values shown for one container, grouped into titled sections and filtered by
 * the current user's permissions. The single public method fills up to five lists in a fixed
 * order: master data, article, statistics, delivery details and container data. Every field goes
 * through addToSection, which appends the label/value pair only when the user holds the given
 * permission string. A section is stored in the LinkedHashMap under its localized title only if at
 * least one field was allowed, so insertion order is the display order. Values are formatted with
 * FormattingUtil, and a missing article yields "" values instead of failing.
 */
package de.tallatro.gross.android.adapter;

import android.content.Context;
import android.util.Pair;

import de.tallatro.gross.android.ApplicationContext;
import de.tallatro.gross.android.R;
import de.tallatro.gross.android.domain.EkanbanContainer;
import de.tallatro.gross.android.util.FormattingUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContainerSectionProperties {
	/**
	 * Returns the map keyed by localized section title. It may be empty when the user holds none
	 * of the field permissions. ekanbanContainer must be non-null, since its getters are called
	 * without a check.
	 */
	public static Map<String, List<Pair<String, String>>> getSectionProperties(Context context,
			EkanbanContainer ekanbanContainer) {
		Map<String, List<Pair<String, String>>> sections = new LinkedHashMap<>();
		// Fetched once and passed to every addToSection call, so all checks use the same current
		// user.
		ApplicationContext applicationContext = ApplicationContext.getInstance();
		List<Pair<String, String>> masterDataSection = new ArrayList<Pair<String, String>>();
		addToSection(masterDataSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_customerpartnumber), ekanbanContainer.getCustomerPartNumber()),
				"PERM_CONTAINERFIELDCUSTOMERPARTNUMBER", applicationContext);
		// The value is the filling quantity formatted with the container's own fraction digit
		// count, then a space and the quantity unit.
		addToSection(
				masterDataSection,
				new Pair<String, String>(context.getResources().getString(
						R.string.container_fillingquantity), FormattingUtil.getFormattedValue(
						ekanbanContainer.getFillingQuantity(), ekanbanContainer.getFractionsDigits(), context) + " "
						+ ekanbanContainer.getQuantityUnit()), "PERM_CONTAINERFIELDFILLINGQUANTITY", applicationContext);
		// Composed as "<price to 2 digits> <currency> <common_per text> <price unit> <quantity
		// unit>", so the price is read per price-unit amount of the quantity unit.
		addToSection(masterDataSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_price), FormattingUtil.getFormattedValue(ekanbanContainer.getPrice(), 2, context)
				+ " " + ekanbanContainer.getCurrency() + " " + context.getString(R.string.common_per) + " "
				+ ekanbanContainer.getPriceUnit() + " " + ekanbanContainer.getQuantityUnit()),
				"PERM_CONTAINERFIELDPRICE", applicationContext);
		addToSection(
				masterDataSection,
				new Pair<String, String>(context.getResources().getString(R.string.container_packagingunit),
						FormattingUtil.getFormattedValue(ekanbanContainer.getPackaingUnit(),
								ekanbanContainer.getFractionsDigits(), context) + " "
								+ ekanbanContainer.getQuantityUnit()), "PERM_CONTAINERFIELDPACKAGINGUNIT",
				applicationContext);
		// Weight always uses 2 fraction digits and a literal " kg" suffix that is not taken from
		// resources.
		addToSection(masterDataSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_weight), FormattingUtil.getFormattedValue(ekanbanContainer.getWeight(), 2, context)
				+ " kg"), "PERM_CONTAINERFIELDWEIGHT", applicationContext);
		addToSection(masterDataSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_obligation), FormattingUtil.getFormattedYesNoValue(
				ekanbanContainer.getObligatory(), context)), "PERM_CONTAINERFIELDOBLIGATORY", applicationContext);
		addToSection(masterDataSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_ordernumber), ekanbanContainer.getOrderNumber()),
				"PERM_CONTAINERFIELDORDERNUMBER", applicationContext);
		// Empty when none of the seven permissions above is held, and the section title is then
		// left out of the map.
		if (!masterDataSection.isEmpty()) {
			sections.put(context.getResources().getString(R.string.section_container_masterdata), masterDataSection);
		}

		List<Pair<String, String>> articleSection = new ArrayList<Pair<String, String>>();
		// For customer containers the code field shows the localized customer-article text.
		// Otherwise it shows the article code, or "" when there is no article.
		addToSection(articleSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_articlecode), (ekanbanContainer.getCustomerContainer()) ? context.getResources()
				.getString(R.string.container_customerarticle )
				: ((ekanbanContainer.getArticle() != null) ? ekanbanContainer.getArticle().getCode() : "")), "PERM_CONTAINERFIELDARTICLECODE", applicationContext);
		// Each article field checks for a null article separately and falls back to "", so a
		// permitted label still appears without an article.
		addToSection(articleSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_articlefullname), ((ekanbanContainer.getArticle() != null) ? ekanbanContainer
				.getArticle().getFullname() : "")), "PERM_CONTAINERFIELDARTICLENAME", applicationContext);

		// The article's scan count is shown under the stock-turn-rate label, which the statistics
		// section also uses for the container's own count. Each has its own permission key.
		addToSection(articleSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_stockturnrate), ((ekanbanContainer.getArticle() != null) ? String.valueOf(ekanbanContainer.getArticle().getNumberOfScans()) : "")), "PERM_CONTAINERFIELDNUMBEROFSCANSARTICLE", applicationContext);
		addToSection(articleSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_reach), ((ekanbanContainer.getArticle() != null) ? String.valueOf(ekanbanContainer.getArticle().getReachInDays()) : "")), "PERM_CONTAINERFIELDREACHINWEEKSARTICLE", applicationContext);
		addToSection(articleSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_lastscanneddate), ((ekanbanContainer.getArticle() != null) ? FormattingUtil.getFormattedDateShort(ekanbanContainer
				.getArticle().getLastScannedDate(), "", context) : "")), "PERM_CONTAINERFIELDLASTSCANNEDDATEARTICLE", applicationContext);
		if (!articleSection.isEmpty()) {
			sections.put(context.getResources().getString(R.string.section_container_articledata), articleSection);
		}

		List<Pair<String, String>> statisticsSection = new ArrayList<Pair<String, String>>();
		// Maps the five known status codes to localized text. Any other value, including null,
		// leaves "". Calling equals on the literal keeps a null status from throwing.
		String deliveryStateValue = "";
		if ("backorder".equals(ekanbanContainer.getDeliveryStatus())) {
			deliveryStateValue = context.getResources().getString(R.string.container_deliverystate_backorder);
		} else if ("inaccess".equals(ekanbanContainer.getDeliveryStatus())) {
			deliveryStateValue = context.getResources().getString(R.string.container_deliverystate_inaccess);
		} else if ("indelivery".equals(ekanbanContainer.getDeliveryStatus())) {
			deliveryStateValue = context.getResources().getString(R.string.container_deliverystate_indelivery);
		} else if ("reserve".equals(ekanbanContainer.getDeliveryStatus())) {
			deliveryStateValue = context.getResources().getString(R.string.container_deliverystate_reserve);
		} else if ("scanned".equals(ekanbanContainer.getDeliveryStatus())) {
			deliveryStateValue = context.getResources().getString(R.string.container_deliverystate_scanned);
		}
		// Added even when no status matched, in which case the value is "".
		addToSection(statisticsSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_deliverystate), deliveryStateValue), "PERM_CONTAINERFIELDDELIVERYSTATUS", applicationContext);
		addToSection(statisticsSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_stockturnrate), String.valueOf(ekanbanContainer.getNumberOfScans())), "PERM_CONTAINERFIELDNUMBEROFSCANS", applicationContext);
		// Consumption is concatenated as is with the unit, without FormattingUtil, unlike the
		// quantities above.
		addToSection(statisticsSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_consumption), ekanbanContainer.getConsumption() + " "
				+ ekanbanContainer.getQuantityUnit()), "PERM_CONTAINERFIELDCONSUMPTION", applicationContext);
		addToSection(statisticsSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_reach), String.valueOf(ekanbanContainer.getReachInDays())), "PERM_CONTAINERFIELDREACHINWEEKS", applicationContext);
		addToSection(statisticsSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_lastscanneddate), FormattingUtil.getFormattedDateShort(
				ekanbanContainer.getLastScannedDate(), "", context)), "PERM_CONTAINERFIELDLASTSCANNEDDATE", applicationContext);
		// The expected delivery date appears only for backorder containers, and only with its own
		// permission.
		if ("backorder".equals(ekanbanContainer.getDeliveryStatus())) {
			addToSection(statisticsSection, new Pair<String, String>(context.getResources().getString(
					R.string.container_expecteddeliverydate), FormattingUtil.getFormattedDateShort(
					ekanbanContainer.getExpectedDeliveryDate(), "", context)), "PERM_CONTAINERFIELDEXPECTEDDELIVERYDATE", applicationContext);
		}
		if (!statisticsSection.isEmpty()) {
			sections.put(context.getResources().getString(R.string.section_container_statistics), statisticsSection);
		}

		List<Pair<String, String>> deliveryDetailsSection = new ArrayList<Pair<String, String>>();
		addToSection(deliveryDetailsSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_deliverynotenumber), String.valueOf(ekanbanContainer.getDeliveryNoteNumber())), "PERM_CONTAINERFIELDDELIVERYNOTENUMBER", applicationContext);
		addToSection(deliveryDetailsSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_deliverynotedate), FormattingUtil.getFormattedDateShort(
				ekanbanContainer.getDeliveryNoteDate(), "", context)), "PERM_CONTAINERFIELDDELIVERYNOTEDATE", applicationContext);
		addToSection(deliveryDetailsSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_charge), ekanbanContainer.getCharge()), "PERM_CONTAINERFIELDCHARGE", applicationContext);
		if (!deliveryDetailsSection.isEmpty()) {
			sections.put(context.getResources().getString(R.string.section_container_deliverydetails),
					deliveryDetailsSection);
		}

		List<Pair<String, String>> containerDataSection = new ArrayList<Pair<String, String>>();
		// The picture row needs a non-null, non-empty picture string. The value is that raw
		// string.
		if (ekanbanContainer.getPicture() != null && !ekanbanContainer.getPicture().equals("")) {
			addToSection(containerDataSection,
					new Pair<String, String>(context.getResources().getString(R.string.container_articlepicture),
							ekanbanContainer.getPicture()), "PERM_CONTAINERFIELDPICTURE", applicationContext);
		}
		addToSection(containerDataSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_error), FormattingUtil.getFormattedYesNoValue(ekanbanContainer.getError(), context)), "PERM_CONTAINERFIELDERROR", applicationContext);

		// getSpecialContainer is a Boolean object, so the null check comes before unboxing.
		// Special containers show only the rack taken from their container place. All others show
		// rack, shelf and place numbers, and both branches use the same rack permission key.
		if (ekanbanContainer.getSpecialContainer() != null && ekanbanContainer.getSpecialContainer()) {
			// For special containers, getContainerPlace() and getSpecialForRack() must be
			// non-null, or this line throws NullPointerException.
			addToSection(containerDataSection, new Pair<String, String>(context.getResources().getString(
					R.string.container_rack), String.valueOf(ekanbanContainer.getContainerPlace()
					.getSpecialForRack().getRack())), "PERM_CONTAINERFIELDRACKCODE", applicationContext);
		} else {
			addToSection(containerDataSection, new Pair<String, String>(context.getResources().getString(
					R.string.container_rack), String.valueOf(ekanbanContainer.getRackNumber())), "PERM_CONTAINERFIELDRACKCODE", applicationContext);
			addToSection(containerDataSection, new Pair<String, String>(context.getResources().getString(
					R.string.container_shelf), String.valueOf(ekanbanContainer.getShelfNumber())), "PERM_CONTAINERFIELDSHELFCODE", applicationContext);
			addToSection(containerDataSection, new Pair<String, String>(context.getResources().getString(
					R.string.container_containerplace), String.valueOf(ekanbanContainer.getContainerPlaceNumber())), "PERM_CONTAINERFIELDCONTAINERPLACECODE", applicationContext);
		}

		addToSection(containerDataSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_position), String.valueOf(ekanbanContainer.getPosition())), "PERM_CONTAINERFIELDPOSITION", applicationContext);
		addToSection(containerDataSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_containerwidth), ekanbanContainer.getOriginalContainerType()), "PERM_CONTAINERFIELDCONTAINERTYPE", applicationContext);
		addToSection(containerDataSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_container), ekanbanContainer.getCode()), "PERM_CONTAINERFIELDCODE", applicationContext);
		addToSection(containerDataSection, new Pair<String, String>(context.getResources().getString(
				R.string.container_storagecoordinate), ekanbanContainer.getStorageCoordinate()), "PERM_CONTAINERFIELDSTORAGECOORDINATE", applicationContext);
		if (!containerDataSection.isEmpty()) {
			sections.put(context.getResources().getString(R.string.section_container_containerdata),
					containerDataSection);
		}

		return sections;
	}

	// Adds the property only if the current user holds the given permission.
	private static void addToSection(List<Pair<String, String>> section, Pair<String, String> property,
			String permission, ApplicationContext applicationContext) {
		// Rows keep the order of the calls, since add appends. Each pair's value is already built
		// before this check, even when it is then dropped.
		if (applicationContext.hasCurrentEkanbanUserPermission(permission)) {
			section.add(property);
		}
	}

}
