/*
 * Editor panel for an AggregatePropertiedObject. A split pane holds the inherited property table
 * on the left and, on the right, an ObjectChooserPanel that lists the objects owning a clicked
 * property. The chooser uses the aggregate itself as its data source. When the aggregate raises
 * OBJECT_LIST_UPDATED after looking up a property's owner, update forwards that code to the
 * chooser so it refreshes. reset rebinds both halves to a new aggregate.
 * getSelectedOldAndNewPropertiedObjects turns the table's selected properties back into groups,
 * one per owner.
 */
package gov.zenleza.trim.property;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.ObjectChooser;
import gov.zenleza.trim.util.ObjectChooserPanel;

import java.awt.BorderLayout;

import javax.swing.JSplitPane;

public class AggregatePropertiedObjectGUI
    extends PropertiedObjectEditor
{
  private AggregatePropertiedObject aggPropObj = null;
  private ObjectChooserPanel objects = null;
  private BorderLayout mainLayout = new BorderLayout();
  private JSplitPane splitPane = new JSplitPane();

  public AggregatePropertiedObjectGUI(UndoCommandProcessor processor,
                                      AggregatePropertiedObject
                                      propertiedObject,
                                      RootObject rootObject)
  {
    super(processor, propertiedObject, rootObject);
    try {
      setButtonEnabled("New", false);
      setButtonEnabled("Form", false);
      objects = new ObjectChooserPanel("Objects for Property"
                                       , propertiedObject
                                       , rootObject
                                       , processor
                                       ,
                                       "gov.zenleza.trim.PropertiedObject"
                                       , null
                                       , false
                                       , false
                                       , null
                                       , null
                                       , null
                                       , null
                                       , null
                                       , null);
      // jbInit has to run after objects is created, because it places that panel in the split
      // pane. Any setup exception is only printed, which can leave the panel partly built.
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // force resetting with the propertied object
    if (propertiedObject != null)
      setPropertiedObject(propertiedObject);
  }

  /**
   * getSelectedOldAndNewPropertiedObjects
   *
   * @return OldAndNewPropertiedObject[]
   */
  public OldAndNewPropertiedObject[] getSelectedOldAndNewPropertiedObjects() {
    // Stays null when no property is selected.
    OldAndNewPropertiedObject[] retval = null;

    Property[] props = getSelectedProperties();
    if (props != null && props.length > 0) {
      Array array = new Array();

      // lastOAN starts as the owner of the first property, so the first iteration never closes a
      // group.
      OldAndNewPropertiedObject lastOAN = aggPropObj.findPropertyOwner(props[0]);
      int lastPropIndex = 0;
      for (int i = 0; i < props.length; i++) {
        OldAndNewPropertiedObject curOAN = aggPropObj.findPropertyOwner(props[
            i]);
        DebugHelper.debugAssert(curOAN != null);

        // A group is closed only when the owner changes, so only consecutive properties are
        // grouped. Owners X, X, Y give [X: props 0-1] and [Y: prop 2], while owners X, Y, X give
        // three groups.
        if (curOAN != lastOAN) {
          // get the stuff off of the last owner
          PropertiedObject[] objs = lastOAN.getObjects();

          // The group length is i - lastPropIndex. With the owner change at i = 2 and
          // lastPropIndex = 0, properties 0 and 1 are copied.
          Property[] p = new Property[i - lastPropIndex];
          System.arraycopy(props, lastPropIndex, p, 0, p.length);

          array.add(new OldAndNewPropertiedObject(objs, p));
          lastOAN = curOAN;
          lastPropIndex = i;
        }
      }
      // get the stuff off of the final owner
      Property[] lastProps = new Property[props.length - lastPropIndex];
      System.arraycopy(props, lastPropIndex, lastProps, 0, lastProps.length);
      // The loop only emits a group when the owner changes, so the final run of properties is
      // always added here.
      array.add(new OldAndNewPropertiedObject(lastOAN.getObjects(), lastProps));
      // convert to the return array
      retval = new OldAndNewPropertiedObject[array.size()];
      array.copyTo(retval);
      return retval;
    }

    return retval;
  }



  /**
   * inits the editor to the contents of the passed-in object
   */
  public void reset(PropertiedObject newPropertiedObject) {
    // A non-aggregate object fails the debug assertion and aggPropObj keeps its previous value,
    // but the base editor is still reset with the new object.
    if (!(newPropertiedObject instanceof AggregatePropertiedObject))
      DebugHelper.debugAssert(false, "propertied object not aggregate");
    else
      aggPropObj = (AggregatePropertiedObject) newPropertiedObject;

    super.reset(newPropertiedObject);
    // The chooser is pointed at the new object and refreshed immediately, so it no longer lists
    // the previous aggregate's owners.
    objects.resetDataSource( (ObjectChooser) newPropertiedObject);
    objects.update(AggregatePropertiedObject.OBJECT_LIST_UPDATED, null);
  }

  /**
   * Update ourselves
   */
  public void update(int updateCode, Object arg) {
    // handle our updates then pass to parent for rest...
    switch (updateCode) {
      // the owning object list updated
      case AggregatePropertiedObject.OBJECT_LIST_UPDATED:
        // The aggregate raises this code when it looks up a property's owner for its editor label.
        // The chooser then re-reads the owning objects from its data source.
        objects.update(AggregatePropertiedObject.OBJECT_LIST_UPDATED, arg);
        break;

      default:
        super.update(updateCode, arg);
        break;
    }
  }

  private void jbInit() throws Exception {

    setLayout(mainLayout);

    splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
    splitPane.setOneTouchExpandable(true);

    splitPane.setLeftComponent(poePanel);
    splitPane.setRightComponent(objects);
    // The divider starts 400 pixels from the left edge, which gives the property table that width.
    splitPane.setDividerLocation(400);

    add(splitPane, BorderLayout.CENTER);

    // The components are made visible only when the base editor already holds an object.
    if (propObj != null) {
      setVisible(true);
      poePanel.setVisible(true);
      objects.setVisible(true);
    }
  }
}
