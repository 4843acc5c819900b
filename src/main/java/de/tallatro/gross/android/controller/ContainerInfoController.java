/*
 * Shows the properties of one container in a list view through an adapter, and writes a matching
 * title and description to a shared CaptionController. The adapter holds the current container,
 * and getEkanbanContainer reads it back from there. After destroy(), setEkanbanContainer returns
 * at once because the fragment container is gone.
 */
package de.tallatro.gross.android.controller;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import de.tallatro.gross.android.R;
import de.tallatro.gross.android.adapter.EkanbanContainerPropertyListAdapter;
import de.tallatro.gross.android.domain.EkanbanContainer;
import de.tallatro.gross.android.fragment.test.FragmentContainer;

public class ContainerInfoController {

  public static final String TAG = ContainerInfoController.class.getSimpleName();
  public static final int LAYOUT_ID = R.layout.view_list_layout;

  private FragmentContainer fragmentContainer;
  private CaptionController captionController;

  private final EkanbanContainerPropertyListAdapter listAdapter;

  public ContainerInfoController(View controlledView, CaptionController captionController, FragmentContainer fragmentContainer) {

    this.fragmentContainer = fragmentContainer;
    this.captionController = captionController;

    // setPadding takes pixels, so these insets do not scale with screen density.
    controlledView.setPadding(0, 24, 0, 36);

    ListView listView = (ListView) controlledView.findViewById(R.id.view_list_listview);
    
    // The adapter is built from the container context, so fragmentContainer must be non-null when
    // this controller is constructed.
    listAdapter = new EkanbanContainerPropertyListAdapter(fragmentContainer.getContainerContext());
    listView.setAdapter(listAdapter);

  }

  public void destroy() {
    fragmentContainer = null;
    captionController = null;
  }

  /**
   * A null container clears both caption texts to null. They are still flagged valid, so the
   * colors stay dark. The description is formatted from the container's code.
   */
  public void setEkanbanContainer(EkanbanContainer ekanbanContainer){
    if (fragmentContainer == null) {
      return;
    }

    listAdapter.setEkanbanContainer(ekanbanContainer);

    if (captionController != null) {
      String title = null;
      String description = null;

      if (ekanbanContainer != null) {
        
        Context context = fragmentContainer.getContainerContext();
        title = 
            context.getString(R.string.containercaption_info_title);
        description = 
            context.getString(R.string.containercaption_description, ekanbanContainer.getCode());
      }

      captionController.setCaptionTitle(title, true);
      captionController.setCaptionDescription(description, true);
    }
  }
  
  /**
   * listAdapter is assigned once in the constructor, so this returns the adapter's current
   * container, even after destroy().
   */
  public EkanbanContainer getEkanbanContainer(){
    return listAdapter != null ? listAdapter.getEkanbanContainer() : null;
  }

}
