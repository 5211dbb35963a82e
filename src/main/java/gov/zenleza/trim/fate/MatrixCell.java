/*
 * Holds one cell of a fate Jacobian column: the transfer of a sending chemical along a link to a
 * receiving chemical at a given row. compute sums the transferFactor properties of the cell's
 * algorithms. It clamps a negative total to zero with a single warning and rejects NaN. update
 * then writes that value into the simulation's JacSources at the column and row, refreshes the
 * column's diagonal, and calls addDynamicTerm in dynamic runs. Cells come from getCell, which
 * reuses one from a static free stack when one is available, and initialize resets all per-use
 * state.
 */
package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.Stack;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.LinkAlgorithmPair;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyNotFoundException;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.TRIMException;

public class MatrixCell extends SimulationTerm {

    /**
     * Gets the transfer factor for the cell.
     *
     * @param context the current time and time step
     * @param sim the simulation that holds this cell
     */
    void compute(ValueContext context, Simulation sim)
        throws PropertyNotFoundException, InvalidPropertyValueException,
        UnsetPropertyException, TRIMException {
        // lastValidTime starts at Long.MAX_VALUE so the minimum over the algorithms' times can be
        // taken; with no algorithms the value stays 0 and the time stays at the maximum.
        value = 0.0;
        lastValidTime = Long.MAX_VALUE;
        // sim.vat is a scratch holder taken from the simulation and overwritten by each property
        // call.
        ValueAndTime workingValue = sim.vat;
        for (int i=algorithms.length-1; i >= 0; --i) {
            // The property is evaluated against the pair, so lap.algorithm is set to the current
            // algorithm first.
            lap.algorithm = algorithms[i];
            TFProperties[i].getDoubleAndTime(lap, context, workingValue);
            value += workingValue.value;
            if (workingValue.lastValidTime < lastValidTime) {
                lastValidTime = workingValue.lastValidTime;
            }
        }
        // Example: parts of 0.3 valid until 100 and -0.5 valid until 50 give -0.2 with
        // lastValidTime 50; the warning is issued once per initialized cell, and the value becomes
        // 0.
        if (value < 0.0) {
            if (!haveWarnedAboutNegativeT) {
                sim.outcome.addMessage(1,
                    "Negative transfer factor",
                    "At time " + context.getSimulationTime() +
                    " the transfer factor was negative (" + value +
                    ") when computing transfer of " +
                    lap.sendingChemical + " in '" + lap.link.getSender() +
                    "' to " + lap.receivingChemical + " in '" +
                    lap.link.getReceiver() + "'.  " +
                    "Transfer factor is set to zero " +
                    "for this and all additional time steps with " +
                    "negative values.");
                haveWarnedAboutNegativeT = true;
            }
            value = 0.0;
        }
        // A NaN fails the negative test above, so it reaches this check unchanged and stops the
        // run.
        if (Double.isNaN(value)) {
            throw new TRIMException("At time " +
                context.getSimulationTime() +
                " a not-a-number was produced while computing transfer of " +
                lap.sendingChemical + " in '" + lap.link.getSender() +
                "' to " + lap.receivingChemical + " in '" +
                lap.link.getReceiver() + "'.");
        }
    }

    /**
     * Updates the transfer factor(s) for the associated sending compartment.
     *
     * @param context the current time and time step
     * @param sim the simulation that holds this cell
     */
    void update(ValueContext context, Simulation sim)
        throws PropertyNotFoundException, InvalidPropertyValueException,
        UnsetPropertyException, TRIMException {
        compute(context, sim);
        parent.noteComponentChanged(sim);
        // The parent must be a MatrixColumn; its number is this cell's Jacobian column.
        MatrixColumn column = (MatrixColumn)parent;
        // setMatrixValue below throws a TRIMException when the JacSources column has no entry for
        // the given row, so both this row and the diagonal must have been registered when the
        // JacSources was built.
        int columnIndex = column.getNumber();

        // Changing the transfer factor for the off-diagonal element of the
        // matrix means changing the conserved units for this compartment.
        sim.jacSources.setMatrixValue(columnIndex, rowNumber, value);

        // Changing the transfer factor for the on-diagonal element of the
        // matrix means changing the loss rate for this compartment.
        sim.jacSources.setMatrixValue(columnIndex, columnIndex,
                                      column.getDiagonalValue());

        // Dynamic runs also call addDynamicTerm; steady-state runs only update the matrix.
        if (! sim.steadyState) {
            addDynamicTerm(sim);
        }
    }

    protected MatrixCell() {
    }

    static MatrixCell getCell(SimulationTermCollection parent,
                              int rowNumber, Link link,
                              Array algorithms,
                              Chemical sendingChemical,
                              Chemical receivingChemical)
        throws PropertyNotFoundException {
        MatrixCell cell;
        // A cell is popped from the static freeCells stack when the stack is not empty; initialize
        // then overwrites every per-use field.
        if (freeCells.size()==0) {
            cell = new MatrixCell();
        }
        else {
            cell = (MatrixCell)freeCells.pop();
        }
        cell.initialize(parent, rowNumber, link, algorithms, sendingChemical,
                        receivingChemical);
        return cell;
    }

    void initialize(SimulationTermCollection parent, int rowNumber, Link link,
                    Array algorithms, Chemical sendingChemical,
                    Chemical receivingChemical)
        throws PropertyNotFoundException {
        this.parent = parent;
        this.rowNumber = rowNumber;
        lap.link = link;
        int newAlgorithmCt = algorithms.size();
        // The arrays are reallocated only when the algorithm count changes; otherwise they are
        // reused and overwritten by copyTo.
        if (this.algorithms==null || this.algorithms.length!=newAlgorithmCt) {
            this.algorithms = new Algorithm[newAlgorithmCt];
            TFProperties = new Property[newAlgorithmCt];
        }
        algorithms.copyTo(this.algorithms);
        lap.sendingChemical = sendingChemical;
        lap.receivingChemical = receivingChemical;
        lastValidTime = Long.MIN_VALUE;
        // Reset so that a reused cell warns again on its first negative value.
        haveWarnedAboutNegativeT = false;
        for (int i = newAlgorithmCt-1; i >= 0; --i) {
             // The transferFactor property of each algorithm is looked up once here and reused by
             // compute and by the property methods below.
             TFProperties[i] = this.algorithms[i].getProperty("transferFactor");
        }
    }

    public int hashCode() {
        // Cells with the same row number hash alike, whatever their column or chemicals.
        return rowNumber;
    }

    public final int getRowNumber() {
        return rowNumber;
    }

    final int getAlgorithmCt() {
        return algorithms.length;
    }

    void release() {
    }

    void processRequiredProperties(Simulation simulation, Scenario scenario,
                                   HashSet newPropSet, HashSet propertyTypes,
                                   Array unsetObjects,
                                   Array unsetProperties)
        throws PropertyNotFoundException {
        // As in compute, lap.algorithm is set before delegating; the simulation's current error
        // and warning holders are passed through.
        for (int i = algorithms.length-1; i >= 0; --i) {
            lap.algorithm = algorithms[i];
            TFProperties[i].processRequiredProperties(
                lap, scenario, simulation, newPropSet, propertyTypes,
                unsetObjects, unsetProperties, simulation.outcome.currentErr,
                simulation.outcome.currentWarn);
        }
    }

    void releasePropertyState(Simulation simulation) {
        for (int i=algorithms.length-1; i >= 0; --i) {
            lap.algorithm = algorithms[i];
            // Each property's state is released against the simulation's own context.
            TFProperties[i].releaseState(lap, simulation.context);
        }
    }

    private boolean haveWarnedAboutNegativeT;
    private Algorithm[] algorithms;
    private Property[] TFProperties;
    private int rowNumber;

    /**
     * One pair per cell, holding the link and chemicals from initialize; its algorithm field is
     * rewritten in each loop over algorithms.
     */
    protected LinkAlgorithmPair lap = new LinkAlgorithmPair();

    /**
     * Static, so it is shared by every MatrixCell.
     */
    private static Stack freeCells = new Stack();
}
