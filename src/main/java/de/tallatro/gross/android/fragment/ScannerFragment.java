/*
 * Hosts a four-page paged view for scanning: a barcode page, a container information page and two
 * image pages for the container's sticker and picture. onCreateView builds one controller per page
 * and gives the barcode controller the user's intermediate barcode list, loading or creating it in
 * persistence; onDestroyView tears the controllers down again. This fragment is passed to the
 * barcode controller and receives containers, stickers and pictures through its
 * RetrievedContainerListener methods. A container opens the further pages, while no container
 * locks paging to the first page and clears both images.
 */
package de.tallatro.gross.android.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.tallatro.gross.android.R;
import de.tallatro.gross.android.controller.BarcodesController;
import de.tallatro.gross.android.controller.ContainerInfoController;
import de.tallatro.gross.android.controller.DrawableController;
import de.tallatro.gross.android.domain.EkanbanContainer;
import de.tallatro.gross.android.fragment.test.PagingFragment;
import de.tallatro.gross.android.listener.RetrievedContainerListener;
import de.tallatro.gross.android.persistence.v1.PersistenceContext;
import de.tallatro.gross.android.persistence.v1.dao.BarcodelistDao;
import de.tallatro.gross.android.persistence.v1.data.Barcodelist;
import de.tallatro.gross.android.persistence.v1.data.Falconuser;
import de.tallatro.gross.android.view.PagedView;

import java.util.Date;
import java.util.UUID;

public class ScannerFragment extends PagingFragment implements RetrievedContainerListener{

    public static final String TAG = ScannerFragment.class.getSimpleName();

    /**
     * Bundle key for the presented page index, prefixed with the class name.
     */
    private static final String PROPERTY_PRESENTED_PAGE = TAG + "_" + "presentedPage";

    
    /**
     * Cached intermediate barcode list of the current user; filled lazily by
     * getIntermediateBarcodelist and dropped in onDestroyView, so each new view reads it again.
     */
    private Barcodelist intermediateBarcodelist = null;

    private BarcodesController barcodesController_ = null;
    private ContainerInfoController containerInfoController_ = null;
    private DrawableController containerStickerController_ = null;
    private DrawableController containerPictureController_ = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        
        // Screens below the large size class get the small caption layout and half the vertical
        // padding: 24 by 12 instead of 24 by 24.
        boolean lowScreensize = getContainerScreenlayout() < Configuration.SCREENLAYOUT_SIZE_LARGE;

        int captionLayout;
        int horizontalPadding;
        int verticalPadding;

        if (lowScreensize) {
            horizontalPadding = 24;
            verticalPadding = 12;
            captionLayout = R.layout.pagedview_caption_small_layout;
        } else {
            horizontalPadding = 24;
            verticalPadding = 24;
            captionLayout = R.layout.pagedview_caption_layout;
        }

        // Four pages are created, matching the highest index 3 that retrievedContainer opens up.
        PagedView barcodesPage = createPage(inflater,
                        R.layout.view_barcodes_layout, 
                        captionLayout, 
                        horizontalPadding, 
                        verticalPadding); 
        PagedView containerInfoPage = createPage(inflater,
                        R.layout.view_list_layout, 
                        captionLayout, 
                        horizontalPadding, 
                        verticalPadding); 
        PagedView containerStickerPage = createPage(inflater,
                        R.layout.view_image_layout, 
                        captionLayout, 
                        horizontalPadding, 
                        verticalPadding); 
        PagedView containerPicturePage = createPage(inflater,
                        R.layout.view_image_layout, 
                        captionLayout, 
                        horizontalPadding, 
                        verticalPadding); 

        // The last argument is this fragment, as its RetrievedContainerListener.
        barcodesController_ = new BarcodesController(
                        inflater,
                        barcodesPage.getContentView(), 
                        barcodesPage.getCaptionController(),
                        getFragmentContainer(),
                        this
                        );
        containerInfoController_ = new ContainerInfoController(
                        containerInfoPage.getContentView(),
                        containerInfoPage.getCaptionController(),
                        getFragmentContainer()
                        );
        containerStickerController_ = new DrawableController(
                        containerStickerPage.getContentView(),
                        containerStickerPage.getCaptionController()
                        );
        containerPictureController_ = new DrawableController(
                        containerPicturePage.getContentView(),
                        containerPicturePage.getCaptionController()
                        );

        // Until a container is retrieved, only the barcode page can be reached.
        pageView_.setMaximumIndex(0);
        // The caption bar shows the barcode controller's actions; onDestroyView detaches them
        // before that controller is destroyed.
        setContainerCaptionActions(barcodesController_.getActionbarController().getViewGroup());
        setContainerCaptionTitle(getString(R.string.scanner_title));
        // Set before any state is restored; this list is null when no persistence context or user
        // is available.
        barcodesController_.setBarcodelist(getIntermediateBarcodelist());

        // Must follow controller creation, because restoring touches both the paged view and the
        // barcode controller.
        restoreInstanceState(savedInstanceState);
        
        return contentView;
    }
    
    @Override
    public void onDestroyView() {

        // Caption actions belong to the barcode controller's view group, so they are detached
        // before that controller is destroyed.
        setContainerCaptionActions(null);

        barcodesController_.destroy();
        barcodesController_ = null;

        containerInfoController_.destroy();
        containerInfoController_ = null;

        containerStickerController_.destroy();
        containerStickerController_ = null;

        containerPictureController_.destroy();
        containerPictureController_ = null;

        intermediateBarcodelist = null;

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The barcode controller acts as operator only while the fragment is started; onStop
        // disables it before the superclass stops.
        getFragmentContainer().enableOperator(barcodesController_);
    }
    
    @Override
    public void onStop() {
        getFragmentContainer().disableOperator();
        super.onStop();
    }
    
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the presented page index and the barcode state are saved. Container data is not
        // saved, and without a view, as on the back stack, nothing is.
        if (barcodesController_ != null) {
            outState.putInt(PROPERTY_PRESENTED_PAGE, pageView_.getPresentedIndex());
            barcodesController_.saveInstanceState(outState);
        }
    }
    
    /**
     * The page index is restored only from a non-null bundle, but the barcode controller is always
     * asked to restore, even with a null bundle.
     */
    public void restoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            pageView_.selectPage(savedInstanceState.getInt(PROPERTY_PRESENTED_PAGE));
        }
        barcodesController_.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void retrievedContainer(EkanbanContainer ekanbanContainer) {
        // The information controller is updated first, because retrievedSticker and
        // retrievedPicture read the container back from it.
        containerInfoController_.setEkanbanContainer(ekanbanContainer);
        // No container: paging shrinks to the first page, and both image pages are emptied by
        // passing null to the same methods that show new images.
        if (ekanbanContainer == null) {
            pageView_.setMaximumIndex(0);
            retrievedSticker(null);
            retrievedPicture(null);
        } else {
            // A container opens pages 1 to 3 and shows page 1 at once.
            pageView_.setMaximumIndex(3);
            pageView_.selectPage(1);
        }
    }

    @Override
    public void retrievedSticker(final Drawable drawable) {
        String title = null;
        String description = null;
        Context context = getFragmentContainer().getContainerContext();
        EkanbanContainer ekanbanContainer = containerInfoController_.getEkanbanContainer();
        // Title and description are set only when both a container and an image exist; otherwise
        // the image, possibly null, is shown without caption text. The description is formatted
        // with the container code.
        if ((ekanbanContainer != null) && (drawable != null)) {
            title = context.getString(R.string.containercaption_sticker_title);
            description = context.getString(R.string.containercaption_description, ekanbanContainer.getCode());
        }
        containerStickerController_.setDrawable(drawable, title, description);
    }

    /**
     * Works as retrievedSticker does, for the picture page and its own caption title.
     */
    @Override
    public void retrievedPicture(final Drawable drawable) {
        String title = null;
        String description = null;
        Context context = getFragmentContainer().getContainerContext();
        EkanbanContainer ekanbanContainer = containerInfoController_.getEkanbanContainer();
        if ((ekanbanContainer != null) && (drawable != null)) {
            title = context.getString(R.string.containercaption_picture_title);
            description = context.getString(R.string.containercaption_description, ekanbanContainer.getCode());
        }
        containerPictureController_.setDrawable(drawable, title, description);
    }

    /**
     * Returns the cached list, or searches the authenticated user's lists for one marked
     * intermediate; if several are marked, the last one in iteration wins because the loop does
     * not stop. Returns null when there is no persistence context or user.
     */
    private Barcodelist getIntermediateBarcodelist() {
        if (this.intermediateBarcodelist == null) {
            final PersistenceContext persistenceContext = getPersistenceContext();
            if (persistenceContext != null) {
                Falconuser falconuser = persistenceContext.getFalconuserDao().ensureFalconuserForAuthenticatedUser();
                if (falconuser != null && falconuser.getBarcodelists() != null) {  
                    for (Barcodelist barcodelist : falconuser.getBarcodelists()) {
                        if (barcodelist.isIntermediate()) {
                            this.intermediateBarcodelist = barcodelist;
                        }
                    }
                    if (this.intermediateBarcodelist == null) {
                        // No intermediate list exists yet, so a new one is built with a random
                        // UUID, the current time, an empty name and description, and the user as
                        // owner.
                        Barcodelist barcodelist = new Barcodelist();
                        barcodelist.setUuid(UUID.randomUUID().toString());
                        barcodelist.setCreatedAt(new Date());
                        barcodelist.setName("");
                        barcodelist.setDesc("");
                        barcodelist.setUsername(falconuser.getUsername());
                        barcodelist.setIntermediate(true);
                        barcodelist.setFalconuser(falconuser);
                        // The field is set only from the created notification. The listener is
                        // removed right after createBarcodelist returns, so only a notification
                        // delivered during that call counts.
                        BarcodelistDao.ChangedListener listener = 
                                new BarcodelistDao.ChangedListener() {

                            @Override
                            public void onBarcodelistCreated(final Barcodelist barcodelist) {
                                ScannerFragment.this.intermediateBarcodelist = barcodelist;
                            }

                            @Override
                            public void onBarcodelistUpdated(final Barcodelist barcodelist) {
                            }

                            @Override
                            public void onBarcodelistDeleted(final Barcodelist barcodelist) {
                            }

                            @Override
                            public void onBarcodelistError(final Barcodelist barcodelist) {
                            }

                        };
                            BarcodelistDao barcodelistDao = persistenceContext.getBarcodelistDao();
                            barcodelistDao.addChangeListener(listener);
                            persistenceContext.getBarcodelistDao().createBarcodelist(barcodelist);
                            barcodelistDao.removeChangeListener(listener);
                    }
                }
            }
        }

        return intermediateBarcodelist;
    }

}
