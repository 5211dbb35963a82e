package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.scenario.ExtensibleParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifierUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

//--------------------------------------------------------------------------
/** A utility class which combines multiple parameters which have the same
 *  {@link gov.zenleza.mims.cse.parameter.CombinableParameterType combinable parameter type}
 *  associated with a particular phase model into the same
 *  ParameterReference in the resulting model.
 */ public class CondensedModel extends PRDataModel {
    //~ Instance fields ......................................................................................

    /** Holds the mapping to the actual parameterReferences in its containing model.
     */
    protected List mapping;

    /** The references produced by combining parameters.
     */
    protected ArrayList combinedRefs;

    /** The specifier whose parameter references are shown.
     */
    protected ParameterSpecifier parameterSpecifier;

    /** The model this condensed model is derived from.
     */
    protected PRDataModel parentModel;

    //~ Constructors .........................................................................................

    //--------------------------------------------------------------------------
    /** Creates a condensed view of the parameter references of the given specifier.
     */
    public CondensedModel(
                          final ParameterSpecifier parameterSpecifier, final PRDataModel parentModel,
                          final boolean editable, final CommandProcessor processor) {
        super(parentModel.getColumnTypes(), editable, parentModel.isInScenario, processor);
        this.parameterSpecifier = parameterSpecifier;
        this.parentModel = parentModel;
        setContainerName(parentModel.getContainerName(), parentModel.getContainerBindName());
        setBaseParameterSpecifier(parentModel.getBaseParameterSpecifier());
        // Every change event fired by this model rebuilds the mapping from the specifier.
        addTableModelListener(new TableModelListener() {
                    public void tableChanged(final TableModelEvent e) {
                        revalidate();
                    }
                });
        // mapping is null until revalidate runs, and getRowCount and getParameterReference read
        // it, so the mapping must be built before the constructor returns.
        revalidate();
    } // end of CondensedModel(ParameterSpecifier, PRDataModel, boolean, CommandProcessor)

    //~ Methods ..............................................................................................

    //--------------------------------------------------------------------------
    /** Returns the ParameterReference which is displayed at row index.
     *  An index past the end returns the last row.
     */
    @Override
    public synchronized ParameterReference getParameterReference(final int index) {
        int localIndex = index;
        if (localIndex >= mapping.size()) {
            localIndex = mapping.size() - 1;
        }
        return ((ReferenceLocation)mapping.get(localIndex)).getReference();
    } // end of getParameterReference(int)

    //--------------------------------------------------------------------------
    /** Set the reference specified by row
     *  @param row The row containing the reference to change
     *  @param pr the new parameter reference
     */
    @Override
    public synchronized void replaceParameterReference(final int row, final ParameterReference pr) {
        if (parameterSpecifier instanceof ExtensibleParameterSpecifier) {
            // A row past the mapping may belong to references added since the last rebuild.
            // Rebuild once, and give up silently if the row still does not exist.
            if (row >= mapping.size()) {
                revalidate();
            }
            if (row >= mapping.size()) {
                return;
            }
            ParameterReference oldRef = getParameterReference(row);
            if (oldRef.getParameterType() instanceof CombinedFileNameAndFileType) {
        // A combined reference is replaced through its file reference.
                oldRef =
                    ((CombinedFileNameAndFileType.Value) oldRef.getParameterValue())
                        .getFileReference();
            }
            ParameterSpecifier ps =
                ParameterSpecifierUtils.findParameterSpecifier(parameterSpecifier, oldRef);
            if (ps == null || !(ps instanceof ExtensibleParameterSpecifier)) {
                System.out.println("can not setParameterReference in CondensedModel");
                return;
            }
            // The change goes to the specifier found for oldRef, at oldRef's position there. If
            // that specifier does not list oldRef, nothing changes and no message is printed.
            int removalIndex = ps.getParameterReferences().indexOf(oldRef);
            if (removalIndex >= 0) {
                ((ExtensibleParameterSpecifier)ps).setParameterReference(removalIndex, pr);
                revalidate();
            }
        }
        else {
            System.out.println("can not setParameterReference in CondensedModel");
        }
    } // end of replaceParameterReference(int, ParameterReference)

    //--------------------------------------------------------------------------
    /** Returns the number of rows in the model. A
     *  <code>JTable</code> uses this method to determine how many rows it
     *  should display.  This method should be quick, as it
     *  is call by <code>JTable</code> quite frequently.
     *
     * @return  the number of rows in the model
     * @see #getColumnCount
     */
    @Override
    public synchronized int getRowCount() {
        // This is the mapping size from the last revalidate, not the current number of references
        // in the specifier.
        return mapping.size();
    } // end of getRowCount()

    //--------------------------------------------------------------------------
    /** Compute the mapping list from the specifier's parameter references.
     */
    public synchronized void revalidate() {
        mapping = new ArrayList();
        combinedRefs = new ArrayList();
        List combinedRefsFieldVals = new ArrayList();
        HashMap origRefToCombinedRefMap = new HashMap();

        List refs = parameterSpecifier.getParameterReferences();

        // Make combined references for each useful parameter type
        for (int i = 0; i < refs.size(); ++i) {
            ParameterReference parRef = (ParameterReference) refs.get(i);
            ParameterType pt = parRef.getParameterType();
            if (pt instanceof CombinableParameterType) {
                ParameterReference ref =
                    ((CombinableParameterType) pt).combine(parRef, parameterSpecifier);
                if (ref != null) {
                    combinedRefs.add(ref);
                    origRefToCombinedRefMap.put(parRef, ref);

                    // We need to note all the field values that were combined so we can
                    // exclude them from the rest of the parameter references
                    CompositeParameterType cpt = (CompositeParameterType) ref.getParameterType();
                    List vals = cpt.getParameterSet(ref.getParameterValue());
                    combinedRefsFieldVals.addAll(vals);
                }
            }
        } // end of for()

        // Now build the mapping.
        for (int i = 0; i < refs.size(); ++i) {
            ParameterReference parRef = (ParameterReference) refs.get(i);

            // A reference folded into a combination is hidden. Only a reference that is also a key
            // of origRefToCombinedRefMap gets a row, and that row shows its combined reference in
            // the original's position. For example, with refs [A, B, C] where A combines into X
            // whose field values are [A, B], the rows are X, C. If A is not among X's field
            // values, A is shown as itself and X gets no row.
            if (combinedRefsFieldVals.contains(parRef)) {
                // Only the reference the combination was made from gets a row
                if (origRefToCombinedRefMap.containsKey(parRef)) {
                    ParameterReference ref =
                        (ParameterReference) origRefToCombinedRefMap.get(parRef);
                    // indexOf matches by equals, so of two equal combined references the row
                    // points at the first.
                    int index = combinedRefs.indexOf(ref);
                    mapping.add(new ReferenceLocation(combinedRefs, index));
                }
            }
            else {
                // Not one of the combined fields so add it directly
                mapping.add(new ReferenceLocation(refs, i));
            }
        }
    } // end of revalidate()

    /**
     * The argument is ignored; any addition triggers a full rebuild.
     */
    void noteMObjectParametersAdded(List addedParamRefs) {
        revalidate();
    } // end of noteMObjectParametersAdded(List)

    /**
     * The row number is ignored; any removal triggers a full rebuild.
     */
    void noteMObjectParameterRemoved(int rowNum) {
        revalidate();
    } // end of noteMObjectParameterRemoved(int)

    /** Removes the listener and rebuilds the mapping.
     */
    @Override public void removeTableModelListener(TableModelListener l) {
        super.removeTableModelListener(l);
        revalidate();
    } // end of removeTableModelListener(TableModelListener)

    //~ Inner Classes ........................................................................................

    //--------------------------------------------------------------------------
    /** Records the position in a copy of a reference list that a given
     *  ParameterReference represents.
     */
    private class ReferenceLocation {
        //~ Instance fields ....................................................................................

        List refList;

        int index;

        //~ Constructors .......................................................................................

        /**
         * Creates a new ReferenceLocation object over a copy of the given list.
         */
        private ReferenceLocation(List refList, int index) {
            // The row keeps its own copy of the list, so later changes to the source list do not
            // shift or replace what this row shows, and setReference writes only to the copy. Rows
            // are current only as of the last revalidate.
            this.refList = new ArrayList(refList);
            this.index = index;
        } // end of ReferenceLocation(List, int)

        //~ Methods ............................................................................................

        private synchronized int getIndex() {
            return index;
        } // end of getIndex()

        private synchronized ParameterReference getReference() {
            return (ParameterReference) refList.get(index);
        } // end of getReference()

        private synchronized void setReference(ParameterReference ref) {
            refList.set(index, ref);
        } // end of setReference(ParameterReference)
    } // end of class ReferenceLocation
} // end of class CondensedModel
