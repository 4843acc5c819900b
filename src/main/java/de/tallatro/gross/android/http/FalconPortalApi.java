/*
 * Declares the portal requests the app can make, each returning an OkHttp Call. In
 * FalconPortalApiClient, the methods taking a ResponseMappingCallback enqueue the call themselves
 * and deliver the mapped object through it. The others return an unstarted call that the caller
 * must enqueue or execute and can cancel.
 */
package de.tallatro.gross.android.http;

import de.tallatro.gross.android.domain.EkanbanBranch;
import de.tallatro.gross.android.domain.EkanbanConcern;
import de.tallatro.gross.android.domain.EkanbanContainer;
import de.tallatro.gross.android.domain.EkanbanLocation;
import de.tallatro.gross.android.domain.EkanbanScannedBarcodeList;
import de.tallatro.gross.android.domain.EkanbanUser;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

/**
 * Interface for communication for Falcon Portal
 *
 */
public interface FalconPortalApi {

	Call checkUserCredentials(ResponseMappingCallback<EkanbanUser> handler);

	Call getAboutPageForLanguage(String lang);

	Call getUnhandledBarcodelists(ResponseMappingCallback<UnhandledBarcodeListsResponse> handler);

	Call getLocationByCode(String code, ResponseMappingCallback<EkanbanLocation> handler);

	Call getContainerByCode(String code, ResponseMappingCallback<EkanbanContainer> handler);

	Call getContainerPictureByFileName(String fileName);

	Call getContainerStickerByCode(String containerCode);

	Call getConcernByCode(String code, ResponseMappingCallback<EkanbanConcern> handler);

	Call getConcerns(ResponseMappingCallback<List<EkanbanConcern>> handler);

	Call getBranchByCode(String branchcode, ResponseMappingCallback<EkanbanBranch> handler);

	/**
	 * Throws IOException when the list cannot be written as JSON; the returned call is not
	 * started.
	 */
	Call postScannedBarcodeList(EkanbanScannedBarcodeList list) throws IOException;

}
