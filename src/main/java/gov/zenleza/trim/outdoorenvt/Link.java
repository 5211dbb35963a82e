package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.UnaryPredicate;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.Command;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.command.CompositeCommand;
import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.MessageWindow;
import gov.zenleza.trim.util.QuickNumberFormat;
import gov.zenleza.trim.util.TRIMException;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Class that implements the Link concept.
 **/


public class Link extends SpatialStructure implements Cloneable, Serializable 
{
    /**
     * A directed connection from a sending Compartment to a receiving ChemicalBookkeeper, carrying
     * the algorithms that are turned into simulation cells. A Link can exist unconnected, with
     * both ends null.
     */
    static final long serialVersionUID = 1L;
   /**
    * Transient, so it is never written directly. writeObject stores its position in senderIndex,
    * and reconnectSenderAndReceiver turns that back into a reference after loading.
    */
   private transient Compartment sender;
   /**
    * -1 means no pending index. It holds a real value only between serialization and
    * reconnectSenderAndReceiver.
    */
   private int senderIndex = -1;
   /**
    * Typed as ChemicalBookkeeper, not Compartment, so a link can end at a non-Compartment
    * receiver. Restored through receiverIndex like sender.
    */
   private  transient ChemicalBookkeeper receiver;
   private int receiverIndex = -1;
   private Boundary boundary;
   /**
    * Not transient, so the reciprocal Link is serialized along with this one.
    */
   private Link reciprocalLink;
   // wasAutomaticallyAdded will be true only if this Link
   // was automatically added by the VSVEBoundary makeLinks
   // method(as opposed to being manually added to the VSVE
   // through the link client dialog or the undo / redo
   // mechanism, or retrieved from a saved database.)
   private boolean wasAutomaticallyAdded = false;
   /**
    * Algorithm names are kept unique, case-insensitively, only by addAlgorithmsCmd. Direct changes
    * through getAlgorithms bypass that check and undo.
    */
   private DList algorithms = new DList();
   public static final String INTERFACIAL_AREA_PROPERTY = "interfacialArea";
   /**
    * One shared type for every Link. The property value is the formula "interfacialArea()"
    * installed by the constructor.
    */
   private static final PropertyType interfacialAreaType =
         new PropertyType(INTERFACIAL_AREA_PROPERTY,
           "The area between the volume elements" +
           " connected by this link.",
           "Double", "", "m2", "", "", false);
   public static final Category INGESTION_CATEGORY = new Category("Ingestion");

   /**
    * Wrapper around {@link SpatialStructure#SpatialStructure(String)}
    * @param name
    *            the name of this OutdoorEnvt object
    */
   public Link(String name) // name must not be null.
   {
      super(name);
      try
      {
         // The formula text is fixed, so this is not expected to fail. A failure is reported
         // through debugAssert rather than thrown.
         setProperty(new FormulaProperty("", interfacialAreaType, "", "interfacialArea()"));
      }
      catch(InvalidPropertyValueException e)
      {
         DebugHelper.debugAssert(false, e.toString());
      }
   }

   /**
    * Gets the view name of this object, concatenating sender and receiver
    * @return the name of this object for viewing
    */
   public String toString()
   {
      // An unconnected link shows its plain name. A half-connected one shows a placeholder for the
      // missing end.
      if ((sender == null) && (receiver == null))
      {
         return name;
      }
      String senderString;
      if (sender == null)
         senderString = "<Unset sender>";
      else
         senderString = sender.toString();

      String receiverString;
      if (receiver == null)
         receiverString = "<Unset receiver>";
      else
         receiverString = receiver.toString();

      return senderString + " to " + receiverString;
   }

   /**
    * Return the view name of this object, possibly concatenating sender and receiver
    * @param showSender  whether to add the sender's name to the link name
    * @param showReceiver  whether to add the receiver's name to the link name
    * @returns the link name, or a description of its sender and/or receiver
    */
   public String toString(boolean showSender, boolean showReceiver)
   {
      if ((sender == null) && (receiver == null))
      {
         return name;
      }
      // This is checked before the show flags, so a link whose two ends are the same object always
      // reads "from / to self".
      if (sender == receiver)
      {
         return "from / to self";
      }
      String senderString, receiverString;
      senderString = "from ";
      if (showSender)
      {
         if (sender == null)
            senderString = "<Unset sender>";
         else
            senderString += sender.toString();
         // With only one flag set, only that half of the description is returned.
         if (!showReceiver)
            return senderString;
      }
      receiverString = "to ";
      if (showReceiver)
      {
         if (receiver == null)
            receiverString = "<Unset receiver>";
         else
            receiverString += receiver.toString();
         if (!showSender)
            return receiverString;
      }
      return senderString + " " + receiverString;
   }

   /**
    * Create a shallow copy of this object
    * @returns a copy of this object
    */
   public Object clone() throws CloneNotSupportedException
   {
      // The algorithm list is copied so that adding or removing algorithms on the copy leaves this
      // Link's list untouched. The copy is not registered in the sender's or receiver's link
      // lists.
      Link newObject = (Link)super.clone();
      newObject.algorithms = (DList)algorithms.clone();
      newObject.senderIndex = senderIndex;
      newObject.receiverIndex = receiverIndex;
      newObject.wasAutomaticallyAdded = wasAutomaticallyAdded;
      newObject.sender = sender;
      newObject.receiver = receiver;
      newObject.reciprocalLink = reciprocalLink;
      newObject.boundary = boundary;
      return newObject;
   }
   
   public Object cloneSS(HashMap oldToNew) throws CloneNotSupportedException
   {
      // oldToNew is not used here. Rewiring to cloned endpoints is done later in finishOEClone.
      Link newObject = (Link)clone();
      newObject.setNameCmd(getName() + " clone");
      return newObject;
   }

   protected boolean finishOEClone(HashMap oldToNew)
   {
         // if the receiver is not in the table, then
         // this link was not part of the clone
         // (dangling link)
      ChemicalBookkeeper newReceiver = (ChemicalBookkeeper)oldToNew.get(receiver);
      if (newReceiver == null)
         return false;
         // Only the receiver is rewired here, and the link is appended at the end of its input
         // list.
         newReceiver.addInputLinkCmd(this,SpatialStructure.LAST_INDEX_INTEGER);   // Add this link to its receiver
         // point this link at the cloned receiver
         receiver = newReceiver;
         if (reciprocalLink != null)
         {
            // If the reciprocal was not part of the clone, the lookup yields null and the
            // reciprocal link is cleared.
            Link newRecipLink = (Link)(oldToNew.get(reciprocalLink));
            setReciprocalLink(newRecipLink);
         }
         return true;
   }
   /**
    * converts Link class name, object name to more readable string for use in messages.
    * @param plural indicates the returned string should be pluralized
    * @return the readable class name and object name
    */
   public String getReadableClassName(boolean plural)
   {
      if (plural)
         return "Links";
      return "Link";
   }
   
   private static DList mandatoryProps = null;
   private static DList mandatoryTypes = null;

   /**
    * creates the properties that must be in this object
    * @return the mandatory properties
    */
   protected DList getMandatoryProperties()
   {
      // Built on the first call and then shared by every Link. Later calls return the same list
      // object.
      if (mandatoryProps != null)
         return mandatoryProps;
      boolean error = false;
      mandatoryProps = new DList();
      mandatoryTypes = new DList();
      PropertyType ptype = null;
      
      // enabled flag.
      ptype = new PropertyType("enabled", "Whether this link is "
                               + "enabled in the current scenario.",
                               "Boolean", "true", "", "", "", false);
      mandatoryTypes.add(ptype);
      // Links are enabled by default, matching the "true" default in the type.
      Property newProperty = Property.createNewProperty("", ptype, true);
      mandatoryProps.add(newProperty);
      return mandatoryProps;
   } // getMandatoryProperties

   public void appendThisAndComponents(DList list, UnaryPredicate filter)
   {
   // Links are not components of an outdoor environment, so nothing
   // is appended here.
   }

   /**
    * Wrapper around Compartment#removeOutputLinkCmd and
    * ChemicalBookkeeper#removeInputLinkCmd
    **/
   public void disconnect()
   {
      // Not undoable: the command results are discarded. Use removeCmd when the removal must be
      // reversible. Requires both ends to be set.
      sender.removeOutputLinkCmd(this);
      receiver.removeInputLinkCmd(this);
   }

   /**
    * Set the parent Object encompassing this object
    * @param parent
    *            The parent to set
    */
   void setParent(PropertiedObject parent)
   {
      // The parent of a Link is always its sender, so parent must be a Compartment or the cast
      // fails.
      sender = (Compartment)parent;
   }

   /**
    * @see gov.zenleza.trim.outdoorenvt.OutdoorEnvtObject#getParent()
    */
   public PropertiedObject getParent()
   {
   	return sender;
   }

   /**
    * indicate whether this Link was automatically added by the VSVEBoundary
    * makeLinks method, or was manually added through an action like the
    * Link client dialog or undo/redo action, or retrieved from the saved
    * database.
    */
   public void setWasAutomaticallyAdded(boolean wasAutomaticallyAdded)
   {
      this.wasAutomaticallyAdded = wasAutomaticallyAdded;
   }

   /**
    * Get whether this Link was automatically added by the VSVEBoundary
    * makeLinks method, or was manually added through an action like the
    * Link client dialog or undo/redo action, or retrieved from the saved
    * database.
    * @returns true if the Link was automatically added
    */
   public boolean wasAutomaticallyAdded()
   {
      return wasAutomaticallyAdded;
   }
   
   /**
    * set the reciprocal link for this link
    */
   public void setReciprocalLink(Link reciprocalLink)
   {
      this.reciprocalLink = reciprocalLink;
   }
   
   /**
    * get the reciprocal link for this link
    */
   public Link getReciprocalLink()
   {
      return reciprocalLink;
   }

   /**
    * Wrapper around Compartment#removeOutputLinkCmd and
    * ChemicalBookkeeper#removeInputLinkCmd
    * @see disconnect()
    * @see gov.zenleza.trim.outdoorenvt.OutdoorEnvtObject#removeCmd()
    */
   public CommandResult removeCmd()
   {
      // Both ends are removed first, and their reverse commands are combined so that one undo
      // restores both registrations. sender and receiver are not cleared, so getSSIPair still
      // finds both ends.
      CommandResult sendingResult = sender.removeOutputLinkCmd(this);
      CommandResult receivingResult = receiver.removeInputLinkCmd(this);

      Array reverseCommands = new Array();

      reverseCommands.add(sendingResult.getReverse());
      reverseCommands.add(receivingResult.getReverse());

      Command inverse = new CompositeCommand(reverseCommands);
   
      return new CommandResult(inverse,getSSIPair(),true);
   }

   /**
    * Connects the Link to sending and receiving Compartments at particular
    * outgoing and incoming indices. Calls Compartment#addOutputLinkCmd and
    * ChemicalBookkeeper#addInputLinkCmd.
    * @param s
    *            sending Compartment
    * @param sendPosition
    *            index of the link in the sending Compartment's output link list
    * @param r
    *            receiving Compartment
    * @param recvPosition
    *            index of the link in the receiving Compartment's input link
    *            list;
    * @returns a pair containing SpatialStructureInfo's for the sender and receiver (or null)
    */
   public Pair connect(Compartment s, int sendPosition, Compartment r, int recvPosition)
   {
   // A Link cannot be added if there is already an output
   // link from the sender to the receiver.  Note that this
   // means that links in opposite directions can co-exist,
   // because they have opposite senders/receivers.
      boolean b = s.hasOutputLinkTo(r);
      if (b)
         return null;

      // The link is registered with both ends before its own fields point at them. On a duplicate
      // it returns null before any change is made.
      s.addOutputLinkCmd(this, new Integer(sendPosition)); // Add this link to its sender
      r.addInputLinkCmd(this, new Integer(recvPosition)); // Add this link to its receiver
      sender = s;
      receiver = r;
      setParent(s);

      return getSSIPair();
   } // end connect

   /**
    * Get the Link's sender
    * @return sender Compartment
    */
   public Compartment getSender()
   {
      return sender;
   }

   /**
    * Get the Link's receiver.
    * Note that chemicalBookkeeper, rather than Compartment, must be used as the return type because
    * links may be incident to VolumeElements and not Compartments.
    * @return receiver
    */
   public ChemicalBookkeeper getReceiver()
   {
      return receiver;
   }

   /** Return a SpatialStructureInfo object representing this Link's sender. 
    * @return SpatialStructureInfo object representing this Link's sender
    */
   public SpatialStructureInfo getSenderInfo()
   {
      // Requires a connected link. An unset sender throws NullPointerException.
      return sender.getSSInfo();
   }

   /** Return a SpatialStructureInfo object representing this Link's receiver. 
    * @return SpatialStructureInfo object representing this Link's receiver
    */
   public SpatialStructureInfo getReceiverInfo()
   {
      // Requires a receiver. An unset receiver throws NullPointerException.
      return receiver.getSSInfo();
   }

   /**
    * Adds one or more algorithms to the existing list of algorithms of the Link.
    * Only adds algorithms whose name is not already in this list (case insensitive matching).
    * @param algorithmList algorithms to add to the Link
    * @returns the CommandResult 
    */
   public CommandResult addAlgorithmsCmd(Array algorithmList)
   {
      Array addedAlgorithms = new Array();
      // The duplicate-name check runs only when this link already has algorithms. An empty link
      // takes algorithmList as given.
      if (algorithms.size() > 0)
      {
         // for each algorithm,
         //    loop through this link's algorithms
         //    if algorithm name is not the same as any of those algorithms
         //    add it to this link's algorithm list
         for (ArrayIterator i = algorithmList.begin(); 
              !i.atEnd();
              i.advance())
         {
            Algorithm newAlg = (Algorithm)i.get();
            boolean foundAlg = false;
            for (DListIterator j = algorithms.begin(); 
                 ((!j.atEnd()) && (!foundAlg));
                 j.advance())
            {
               Algorithm currAlg =  (Algorithm)j.get();
               // Algorithms added earlier in this same call are also compared, so a name repeated
               // in algorithmList is added once.
               if (newAlg.getName().equalsIgnoreCase(currAlg.getName()))
                  foundAlg = true;
            } // for j
            if (!foundAlg)
            {
               algorithms.add(newAlg);
               addedAlgorithms.add(newAlg);
            }
         } // for i
      }
      else
      {
         for (ArrayIterator i = algorithmList.begin(); 
              !i.atEnd();
              i.advance())
         {
            algorithms.add(i.get());
            addedAlgorithms.add(i.get());
         }
      }
      if (DebugHelper.getDebugLevel() >= 2)
      {
         DebugHelper.printDebugMsg(2, "Link " + getName() + ", algs = ");
         for (DListIterator i = algorithms.begin(); !i.atEnd(); i.advance())
         {
            Algorithm alg = (Algorithm)i.get();
            DebugHelper.printDebugMsg(2, alg.toString());
         }
         DebugHelper.printDebugMsg(2, "");
      }
      // Undo removes only the algorithms collected in addedAlgorithms. Names that were already
      // present are left alone.
      Command inverse = 
         new AtomicCommand(this, "removeAlgorithmsCmd", 
                           addedAlgorithms);
      return new CommandResult(inverse, null, true);
   } // addAlgorithmsCmd


   /**
    * Remove one or more algorithms from the Link.
    * This relies on the equals method of the Algorithm object.
    * @param a algorithms to remove from the Link
   * @returns CommandResult showing status of this operation.
    **/
   public CommandResult removeAlgorithmsCmd(Array a)
   {
      Array foundAlgorithms = new Array();
      for (int i = 0; i < a.size(); ++i)
      {
         // Removal uses equals, not the name match used when adding. Only algorithms actually
         // removed are re-added by the inverse.
         int result = algorithms.remove(a.at(i));
         if (result > 0)
            foundAlgorithms.add(a.at(i));
      }
      AtomicCommand inverse = 
         new AtomicCommand(this, "addAlgorithmsCmd", foundAlgorithms);
      return new CommandResult(inverse, null, true);
   } // removeAlgorithmsCmd

   /**
    * get the algorithms assigned to this link
    */
   public DList getAlgorithms()
   {
      // Returns the live list, not a copy.
      return algorithms;
   } // getAlgorithms

   /**
    * Makes the calls necessary to export the link.
    * @param exporter Exporter to be used to export the link
    * @param exportChildren whether children of the link should be exported
    * @throws Exception if the export fails
    * @see Exporter
    */
   public void export(Exporter exporter, boolean exportChildren) throws Exception
   {
      exporter.export(this);
      if (exportChildren) 
      {
         if (algorithms == null)
            return;
         for (DListIterator i = algorithms.begin(); !i.atEnd(); i.advance())
         {
            Algorithm a = (Algorithm)i.get();
            a.export(exporter, exportChildren);
         }
      } // if exportChildren
   } // export

   /**
    * Get a SpatialStructureInfo pair containing SpatialStructureInfo's for the Link's
    * sending and receiving Compartments. Useful for adding self to the appropriate
    * SpatialStructureCommandCache.
    * @returns a Pair of SpatialStructureInfo objects containing the Link's sending
    * and receiving Compartments (or ChemicalBookkeepers, for Boundary links),
    * or null if the sender or receiver is null.
    */
   protected Pair getSSIPair()
   {
      // Both infos wrap this link but carry different OE paths: one for the sender's cache, one
      // for the receiver's.
      if ((sender == null) || (receiver == null))
         return null;
      SpatialStructureInfo linkSendSSI =
         new SpatialStructureInfo(sender.getOEPath(), this);
      SpatialStructureInfo linkRecvSSI =
         new SpatialStructureInfo(receiver.getOEPath(), this);
      return new Pair(linkSendSSI, linkRecvSSI);
   }

   /**
    * For all cells on this link, initializes the cell with its algorithms,
    * its link, and its sending and receiving volume elements.
    * @param simulation the Simulation 
    * @param scenario the Scenario currently being simulated
    * @param newPropSet receives all the properties objects put into VEs
    * @param propertyTypes receives all the property types put into VEs
    * @param unsetObjects receives all objects whose properties are unset
    * @param unsetProperties receives all properties that have unset values
    * @see VolumeElement#initializeForSimulation
    */
   void initializeForSimulation(Simulation simulation, Scenario scenario,
                                HashSet newPropSet, HashSet propertyTypes,
                                Array unsetObjects, Array unsetProperties)
   {
   // Only enabled links with at least one algorithm produce cells. The receiver must be a
   // Compartment here, or the cast fails.
   if (isEnabled(simulation.context) && (algorithms.size() > 0))
   {
      simulation.addCells(this, sender, 
                           (Compartment)receiver, algorithms,
                           newPropSet, propertyTypes, unsetObjects, 
                           unsetProperties);
   }
   }

   /**
    * Function to explicitly check whether this object is different from, but
    * equal to, another object.  Necessary, for instance, in the link dialog,
    * where we want to ensure that only unique links are added to the parent
    * volume element.
    * @throws TRIMException naming the first check that fails
    */
	public boolean isDifferentButEqualTo(Link otherLink) throws TRIMException
	{
	   // Never returns false: each failed check throws a TRIMException naming it. The links must
	   // hold equal algorithm lists but share neither sender nor receiver. Null boundaries and
	   // null reciprocals do not count as shared.
	   if (this == otherLink)
	      throw new TRIMException("Links are the same");
	   else if (!algorithms.equals(otherLink.algorithms))
	      throw new TRIMException("Algorithms lists are not equal");
	   else if (receiver == otherLink.receiver)
	      throw new TRIMException("receivers are the same");
	   else if (sender == otherLink.sender)
	      throw new TRIMException("senders are the same");
	   else if ((boundary != null) && (boundary == otherLink.boundary))
	      throw new TRIMException("Spatial links are the same");
	   else if (reciprocalLink != null && (reciprocalLink == otherLink.reciprocalLink))
	      throw new TRIMException("Reciprocal links are the same");
	   else
	      return true;
   }
   
   protected boolean setBoundary(VolumeElement sendingVE,
                              VolumeElement receivingVE)
   {  
      VolumeElement sendingVolElement = sendingVE;
      // Element 1 of the OE path is taken as the enclosing VolumeElement.
      if (sendingVolElement == null)
      	 sendingVolElement = (VolumeElement)sender.getOEPath().at(1);
      VolumeElement receivingVolElement = receivingVE;
      if (receivingVolElement == null)
      {
	       // A receiver whose parent is not a VolumeElement is resolved through its OE path
	       // instead.
	       PropertiedObject recParent = receiver.getParent();
	       if (recParent instanceof VolumeElement)
	          receivingVolElement = (VolumeElement)recParent;
	       else
	          receivingVolElement = (VolumeElement)receiver.getOEPath().at(1);
      }
      // The field is assigned even when the result is rejected, so after a false return the
      // boundary is null.
      boundary = sendingVolElement.getBoundaryFor(receivingVolElement);
      // boundary may be null if, and only if, both link endpoints are in 
      // the same volume element.
      if ((boundary == null) && (sendingVolElement != receivingVolElement))
         return false;
      else
         return true;
   }
   
   /**
    * Get the Boundary property information object for this Link.
    * @returns Boundary object for this Link (can be null only if this
    * Link is from/to within the same VE).
    */
   public Boundary getBoundary()
   {
      return boundary;
   }


   /**
    * Calculate and set Link's velocity (m/h) using Properties of sender's, receiver's, and
    * Link itself
    * @param horizontalWindSpeed Horizontal wind speed (stored in ValueAndTime for faster access)
    * @param windDirection wind direction
    * @param verticalWindSpeed vertical wind speed 
    * @param stabilityClass stability class 
    * @param calcAdvection whether to calculate Link velocity due to advection
    * @param calcDispersion whether to calculate Link velocity due to dispersion
    * @param context calculation context for property evaluation
    * @param result object in which to set the result value (used for reuse of ValueAndTime object)
   * @throws UnsetPropertyException if the property value is unset
   * @throws PropertyNotFoundException if the property does not exist on the object or in the system property map
   * @throws InvalidPropertyValueException if the result cannot be parsed
   * @throws TRIMException
    */
   public void computeAtmosphericTransport(
                        ValueAndTime horizontalWindSpeed,
                        ValueAndTime windDirection, 
                        ValueAndTime verticalWindSpeed, 
                        ValueAndTime stabilityClass,
                        boolean calcAdvection, boolean calcDispersion,
                        ValueContext context, ValueAndTime result)
                       throws UnsetPropertyException,
                              PropertyNotFoundException,
                              InvalidPropertyValueException,
                              TRIMException
   {
      // Transport needs a boundary: both ends in the same volume element is an error here. Both
      // parents must be VerticalSidedVolumeElements, and the boundary must be a VSVEBoundary.
      if (boundary == null)
         throw new TRIMException("Cannot calculate advective transport " +
            "because information for boundary " + name + " is not defined");
      
      ((VSVEBoundary)boundary).computeAtmosphericTransport(
         (VerticalSidedVolumeElement)sender.getParent(), 
         (VerticalSidedVolumeElement)receiver.getParent(), 
         horizontalWindSpeed, windDirection, verticalWindSpeed, 
         stabilityClass, calcAdvection, calcDispersion, 
         context, result);
   }
   
   /**
    * Get the interfacial area corresponding to this link, if any
    * @param context calculation context for property evaluation
    * @param interfacialArea ValueAndTime to receive the interfacial area value 
   * @throws UnsetPropertyException if the property value is unset
   * @throws PropertyNotFoundException if the property does not exist on the object or in the system property map
   * @throws InvalidPropertyValueException if the result cannot be parsed
   * @throws TRIMException
    */
   public void getInterfacialArea(
                        ValueContext context, ValueAndTime interfacialArea)
                       throws UnsetPropertyException,
                              PropertyNotFoundException,
                              InvalidPropertyValueException,
                              TRIMException
   {
      if (boundary == null)
      {
         // Unlike transport, a missing boundary yields NaN instead of throwing. The fields are
         // copied so the caller's object is reused and the shared NaN constant is never handed
         // out.
         interfacialArea.value = ValueAndTime.nanValueAndTime.value;
         interfacialArea.lastValidTime = ValueAndTime.nanValueAndTime.lastValidTime;
         return;
      }
      boundary.getTotalInterfacialArea(
                        context, interfacialArea);
   }

   // function name is overridden since we want a chemical-specific method
   public String printProperties(ValueContext context, 
                               QuickNumberFormat numberFormat,
                               MessageWindow messageWindow,
                               Writer bw,
                               Chemical sendingChemical,
                               Chemical receivingChemical,
                               PropertiedObject parent)
   {
      // note that a null parent is passed to superclass printProperties
      // because we do not want to print properties for the LAP - only 
      // for its algorithm.
      super.printProperties(context, numberFormat, messageWindow, bw,
                            sendingChemical, receivingChemical, null);
      String returnString = "";
      // The superclass output is discarded. Algorithm values are printed only when both chemicals
      // are given; otherwise the result is the empty string.
      if ((sendingChemical == null) || (receivingChemical == null))
         return returnString;
      if (messageWindow != null)
         messageWindow.append("\nAlgorithm values for this Link with\n" +
                "sending chemical = " + sendingChemical.getName() +
                ", receiving chemical = " + receivingChemical.getName());
         if (bw != null)
         {
            try
            {
               bw.write(Main.ENDLINE);
               bw.write("<br>Algorithm values for this Link with<br>" +
          "sending chemical = " + sendingChemical.getName() +
          ", receiving chemical = " + receivingChemical.getName() + 
            "<br>");
               bw.write(Main.ENDLINE);
            }
            catch(Exception exc)
            {
               DebugHelper.debugAssert(false,
                  "IOException in printProperties");
            }
         }
         // set up a LAP and print properties
         // for it
         LinkAlgorithmPair lap = new LinkAlgorithmPair();
         lap.link = this;
         lap.sendingChemical = sendingChemical;
         lap.receivingChemical = receivingChemical;
         for (DListIterator a = algorithms.begin(); !a.atEnd(); a.advance())
         {
            Algorithm alg = (Algorithm)a.get();
            lap.algorithm = alg;
            returnString += alg.printProperties(context, numberFormat, messageWindow, bw,
                                          sendingChemical, receivingChemical, lap);
         }
      return returnString;
      // printProperties
   }

   public boolean isToSink()
   {
      // Requires a receiver. A link counts as going to a sink when the receiver's parent is a
      // Sink.
      return receiver.getParent() instanceof Sink;
   }
   
   /**
    * Reconnect (as applicable) this object's sender and receiver 
    * after deserialization.
    * @param compsAndSinks an ArrayList containing all the compartments
    * and sinks that need reconnection (in a previously defined order)
    *
    */
   public void reconnectSenderAndReceiver(ArrayList compsAndSinks)
   {
      // Valid only after deserialization. compsAndSinks must be in the order that produced the
      // serialization indexes. The indexes are reset to -1 afterward, so a second call fails.
      sender = (Compartment)compsAndSinks.get(senderIndex);
      receiver = (ChemicalBookkeeper)compsAndSinks.get(receiverIndex);
      senderIndex = -1;
      receiverIndex = -1;
   } // reconnectSenderAndReceiver
   
   private void writeObject(ObjectOutputStream out) 
      throws IOException
   {
      // The indexes must be set before defaultWriteObject, which writes them in place of the
      // transient references. A null end keeps its previous index.
      if (sender != null)
         senderIndex = sender.getSerializationIndex();
      if (receiver != null)
         receiverIndex = receiver.getSerializationIndex();
      out.defaultWriteObject();
   } // writeObject
   
   /**
    * gets the name of the assimilation efficiency property
    * for an ingestion link.
    */
   public String getAssimilationEfficiencyPropertyName()
      throws Exception
   {  
   		// Returns null when the link has no algorithms or only non-ingestion ones. Throws when
   		// ingestion and other algorithms are mixed, when an ingestion algorithm has no name, or
   		// when ingestion algorithms name different properties. For example, two ingestion
   		// algorithms both naming "ae" return "ae".
   		String aePropName = null;
   		String currPropName = null;
   		// a link without any algorithms is NOT an ingestion link
   		if (algorithms.size() == 0)
      		return null;
      	// determine, over all algorithms on this link, whether 
      	// ingestion and/or other algorithms are used.
      	boolean hasIngestionAlg = false;
      	boolean hasOtherAlg = false;
   		for (DListIterator i = algorithms.begin(); !i.atEnd(); i.advance())
   		{
   			Algorithm a = (Algorithm)(i.get());
   		   // classify each algorithm by its category
            Category receiverCat = 
               a.getCategoryProperty("category", "", null);
            if (INGESTION_CATEGORY.includes(receiverCat))
            {
               hasIngestionAlg = true;
               
   		   currPropName = a.getAssimilationEfficiencyPropertyName();
   		   if (currPropName == null)
   		      throw new Exception("No assimilation efficiency property " +
   		         "found in ingestion algorithm TF \n" + a.toString());
   		   else
   		   {
   		      if (aePropName == null)
   		         aePropName = currPropName;
   		      else if (!aePropName.equals(currPropName))
   		         throw new Exception("Cannot find assimilation " +
   		            "efficiency property for Link \n" + this.toString() +
   		            "\n because assimilation property names for algorithms on " +
   		            "link differ");
   		   }
            } 
            else
               hasOtherAlg = true;
   		} // for over algorithms
   		if (hasOtherAlg && hasIngestionAlg)
   		   throw new Exception("Cannot find asssimilation efficiency " +
   		      "property for Link \n" + this.toString() + "\n " +
   		      "because it has both Ingestion and non-Ingestion algorithms");
   		return aePropName;
   }  
   // getAssimilationEfficiencyPropertyName
} // class Link
