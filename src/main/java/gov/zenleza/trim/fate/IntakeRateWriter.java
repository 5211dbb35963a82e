/*
 * Accumulates, for each biotic receiving compartment and chemical, the amount taken in from
 * biotic, surface-soil and water senders, and writes it as a rate per receiver mass to one
 * semicolon-delimited text file per chemical. initialize must run first: it picks the receivers,
 * their senders and the per-chemical assimilation efficiencies, and sizes receiverSums. sumInputs
 * is called each simulation step and adds flux times duration divided by efficiency.
 * writeIntakeRates is called per output step; it opens the files on first use, writes one row and
 * zeroes the sums, so each row covers the steps since the previous one. close flushes and closes
 * the files.
 */
package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.pluggable.CommonExportHelper;
import gov.zenleza.trim.property.PropertyException;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.Category;
import gov.zenleza.trim.util.TRIMException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

public class IntakeRateWriter
{
    /**
     * Biotic compartments whose intake is exported, in output column order; index r here matches
     * senders[r] and receiverSums[r].
     */
    protected Compartment[] receivers = null;
    /**
     * For each receiver, the senders whose flux counts as intake; a receiver with no qualifying
     * links gets an empty array.
     */
    protected Compartment[][] senders = null;
    /**
     * Amount received per [receiver][chemical] since the last written row, before conversion to
     * mass; writeIntakeRates zeroes each entry after writing it.
     */
    protected double[][] receiverSums = null;
    protected Scenario scenario = null;
    private int numChems = 0;
    private Chemical[] chems = null;
    private double[] molWts = null;
    protected Simulation simulation = null;
    /**
     * One writer per chemical, by chemical index; null until the first writeIntakeRates call and
     * again after close.
     */
    protected BufferedWriter[] writers = null;
    public static final String DELIMITER = ";";

    /**
     * Divisor that turns the summed amount into a rate per output time step; taken from the
     * simulation in initialize.
     */
    protected long outputTimeStep = 0L;
    /**
     * Static, so one instance is shared by every writer object; writeIntakeRates sets its time to
     * the output step just before formatting the row date.
     */
    protected static final ValueContext context2 = new ValueContext(new Date());
    /**
     * The date, time and zone fields each end with a semicolon, filling the three leading header
     * columns, and the trailing space separates them from the first value.
     */
    public SimpleDateFormat dateFormat =
        new SimpleDateFormat("MM/dd/yyyy; HH:mm:ss; z; ");
    public static final double MG_PER_G = 1000.0;

    /**
     * Creates an IntakeRateWriter object
     * @param scenario the scenario to retrieve properties from when writing
     */
    public IntakeRateWriter(Scenario scenario)
    {
        // A null scenario, or a scenario without a fate simulation, is rejected here, so later
        // methods use both without checks.
        if (scenario == null)
        {
            throw new IllegalArgumentException
                ("Scenario cannot be null in IntakeRateWriter()!");
        }
        this.scenario = scenario;

        simulation = scenario.getFateSimulation();
        if (simulation == null)
        {
            throw new IllegalArgumentException
                ("Simulation cannot be null in IntakeRateWriter()!");
        }

        // Replace the format's time zone with a SimpleTimeZone built from
        // the raw offset and ID of the scenario's time zone.
        TimeZone tz = Scenario.timeZoneFormat.getTimeZone();
        // A SimpleTimeZone built only from an offset and an ID has no daylight-saving rules, so
        // row times use the fixed raw offset all year.
        SimpleTimeZone stz =
            new SimpleTimeZone(tz.getRawOffset(), tz.getID());
        dateFormat.setTimeZone(stz);
    }

    public void close() throws IOException
    {
        // Writers exist only after the first writeIntakeRates call, so closing before any output
        // just leaves writers null.
        if (writers != null)
        {
            for (int i = 0; i < writers.length; ++ i)
            {
                writers[i].flush();
                writers[i].close();
                writers[i] = null;
            }
        }
        // With writers null again, a later writeIntakeRates call reopens the files, and FileWriter
        // truncates them.
        writers = null;
    }

    /**
     * Keyed by every compartment, receiver or not; each value maps a qualifying sender to a Vector
     * of Double efficiencies indexed by chemical.
     */
    private HashMap assimilationEffs;

    /**
     * Must run before sumInputs and writeIntakeRates, which index the arrays built here.
     */
    public void initialize() throws Exception
    {
        System.out.println("Initialize intake rate writers");

        Array comps = simulation.getCompartments();
        chems = simulation.getChemicals();
        molWts = simulation.getMolecularWeights();
        numChems = chems.length;

        Vector receiverVec = new Vector();
        Vector senderVec = new Vector();
        assimilationEffs = new HashMap();

        int numComps = comps.size();
        for (int c = 0; c < numComps; c++)
        {
            Compartment receiver = (Compartment)(comps.at(c));
            // key = sending compartment, value = Vector of aes
            HashMap mapOfSenders = new HashMap(10);
            // An empty map is stored even for compartments that are not exported, so
            // assimilationEffs has an entry for each compartment.
            assimilationEffs.put(receiver, mapOfSenders);
            if (receiver.getBooleanProperty("isBiotic", "", null)
                && receiver.shouldExportBiotaIntakeRate())
            {
                receiverVec.add(receiver);

                Vector sVec = new Vector();
                DList inputLinks = receiver.getInputLinks();
                for (DListIterator ils = inputLinks.begin(); ! ils.atEnd(); ils.advance())
                {
                    Link link = (Link)(ils.get());
                    Compartment sender = link.getSender();
                    if (receiver == sender)
                    {
                        // do not compute circular flows
                        continue;
                    }

                    Category cat = sender.getCategoryProperty("category", "", null);
                    // Only biotic, surface-soil or water senders count as intake sources; links
                    // from other categories are not summed here.
                    if (sender.getBooleanProperty("isBiotic", "", null)
                        || Scenario.SURFACE_SOIL_CATEGORY.includes(cat)
                        || Scenario.WATER_CATEGORY.includes(cat))
                    {
                        String aePropName = link.getAssimilationEfficiencyPropertyName();
                        // A link without an efficiency property name is skipped entirely, so its
                        // sender adds nothing to intake.
                        if (aePropName != null)
                        {
                            Vector aes = new Vector();
                            for (int ch = 0; ch < chems.length; ch++)
                            {
                                // The efficiency is read from the receiver, with the link's
                                // property name qualified by the chemical name, once per chemical.
                                double assimEff =
                                    receiver.getDoubleProperty(aePropName, chems[ch].getName(), null);
                                aes.add(new Double(assimEff));
                            }
                            mapOfSenders.put(sender, aes);
                            sVec.add(sender);
                        }
                    }
                } // end of: for all input links into a receiver

                Compartment[] sComps = new Compartment[sVec.size()];
                sVec.copyInto(sComps);
                // Added in the same branch as the receiver, which keeps senders[r] aligned with
                // receivers[r].
                senderVec.add(sComps);
            } // end of: if receiver exports intake rates
        } // end of: for all compartments

        // This also guarantees that receivers.length - 1 is a valid index in writeIntakeRates.
        if (receiverVec.size() < 1)
        {
            throw new Exception("exportBiotaIntakeRates is true, but there are no biota to have their intakes exported");
        }
        receivers = new Compartment[receiverVec.size()];
        receiverVec.copyInto(receivers);

        // Java zero-fills the new array, so the first sumInputs call starts from zero.
        receiverSums = new double[receivers.length][numChems];

        senders = new Compartment[senderVec.size()][];
        senderVec.copyInto(senders);

        outputTimeStep = simulation.getOutputTimeStep();
    }


    /**
     * Sums link contributions to each receiver over one step.
     *
     * @param context the current time and time step
     * @param stepDuration the duration of the step
     */
    public void sumInputs(ValueContext context, long stepDuration)
        throws PropertyException, TRIMException
    {
        // for each receiver... -- i.e. row of debt matrix
        // for each debit sender -- i.e. column of debt matrix

        int numReceivers = receivers.length;
        Compartment currRcvr = null;
        Compartment[] currSenders;
        Compartment currSend = null;
        double accumulator = 0.;
        double currentExchange = 0.0;

        // Relies on initialize having set receivers, senders and assimilationEffs.
        for (int r = 0; r < numReceivers; r++)
        {
            currRcvr = receivers[r];
            currSenders = senders[r];

            int numSenders = currSenders.length;
            HashMap mapOfSenders =
                (HashMap) assimilationEffs.get(currRcvr);

            // for each chemical sent
            for (int c = 0; c < numChems; c++)
            {
                // Each chemical's total starts fresh for this step and is then added to the
                // running sum for the output period.
                accumulator = 0.0;

                // for each sender
                for (int s = 0; s < numSenders; s++)
                {
                    // update receiver from sender
                    currSend = currSenders[s];
                    // get exchange flux
                    currentExchange =
                        simulation.getTransferFactor(currSend, c, currRcvr, c, context)
                        * simulation.getCurrentResult(currSend.getCompartmentNumber(), c)
                        * stepDuration;
                    // The lookup finds the efficiencies stored for this sender under this receiver
                    // in initialize.
                    Vector aeVec = (Vector)mapOfSenders.get(currSend);

                    double assimilationEff =
                        ((Double)aeVec.elementAt(c)).doubleValue();

                    // The amount moved is transfer factor times the sender's current result times
                    // step length, using chemical c on both sides; dividing by the efficiency
                    // gives the amount ingested, e.g. factor 0.1, result 2 and step 3 give 0.6,
                    // and efficiency 0.5 makes it 1.2.
                    currentExchange /= assimilationEff;

                    accumulator += currentExchange;
                } // end of: for each sender

                // Sums keep growing across steps until writeIntakeRates writes and zeroes them.
                receiverSums[r][c] += accumulator;
            } // end of: for each chemical sent
        } // end of: for each receiver
    } // end of: sumInputs for each timestep


    /**
     * Writes intake rates for one output timestep
     *
     * @param context the current time and time step
     * @param outputStep the output time step to write
     * @exception IOException if an I/O error occurs
     */
    public void writeIntakeRates(ValueContext context, int outputStep)
        throws IOException, PropertyException
    {
        // Files are opened lazily on the first call, one per chemical, each with two header lines.
        if (writers == null)
        {
            StringBuffer sb = new StringBuffer();

            writers = new BufferedWriter[chems.length];
            String dateTimeZone = "Date;Time;Timezone;";
            String dateTimeUnits = "n/a;n/a;n/a;";
            String unitsBase = "mg/kg-day";
            String unitsSuffix = "";
            String units = null;
            for (int c = 0; c < chems.length; c++)
            {
                // The name joins the scenario file name, an underscore, the chemical file name,
                // _intake and the run count, e.g. scen_chem_intake1.txt for a run count of 1.
                String filename = scenario.getFileName() + "_" +
                    chems[c].getFileName() + "_intake" +
                    scenario.getNumSimulationRuns() + ".txt";
                unitsSuffix = CommonExportHelper.getUnitsSuffix(chems[c]);
                units = unitsBase + unitsSuffix;

                writers[c] = new BufferedWriter
                    (new FileWriter
                     (new File
                      (scenario.getOutputDirectory(),
                       filename)));
                // The full path is also registered in the simulation's list of result files.
                simulation.addResultsFileName
                    (scenario.getOutputDirectory() + Main.FILESEP + filename);

                writers[c].write(dateTimeZone);
                // sb collects the units line while the names line is written directly, so both
                // lines get matching columns.
                sb.append(dateTimeUnits);

                // Every receiver but the last is followed by a delimiter, and the last is written
                // after the loop, so the line has no trailing delimiter; with receivers A and B
                // the lines read Date;Time;Timezone;A;B and n/a;n/a;n/a;mg/kg-day;mg/kg-day, each
                // mg/kg-day followed by the chemical's units suffix.
                for (int r = 0; r < receivers.length - 1; ++r)
                {
                    writers[c].write(receivers[r].toString());
                    writers[c].write(DELIMITER);

                    sb.append(units + DELIMITER);
                }
                writers[c].write(receivers[receivers.length - 1].toString());
                sb.append(units);
                writers[c].newLine();
                writers[c].write(sb.toString());
                writers[c].newLine();
                // Cleared so the next chemical's units line starts empty.
                sb.delete(0, sb.length());
            }
        }

        // Output column totals
        context2.setTime(scenario.getTimeForSimulationOutputTimeStep
                         (outputStep),
                         context.getSimulationTimeStep(),
                         context.getOutputTimeStep());
        // The row time is the scenario time of outputStep rather than the current context time;
        // the shared static context2 carries it to the formatter.
        String dateStr = dateFormat.format(context2.getSimulationTime());
        double mw = 0.0;
        double totalMass = 0.0;
        for (int c = 0; c < chems.length; c++)
        {
            writers[c].write(dateStr);
            mw = molWts[c];

            for (int r = 0; r < receivers.length - 1; ++r)
            {
                // multiply by MG_PER_G since mw is in g/mol and intake
                // is reported in mg/kg
                totalMass = receivers[r].getDoubleProperty("totalMass", "", context);
                // The value is sum times molecular weight times 1000, divided by outputTimeStep
                // and by the receiver's totalMass at the current context: a sum of 0.002 with
                // weight 200, step 2 and mass 4 gives 0.002*200*1000/2/4 = 50.
                writers[c].write(scenario.quickFormat.format
                                 (receiverSums[r][c] * mw * MG_PER_G / outputTimeStep / totalMass));
                writers[c].write(DELIMITER);
                // Zeroing right after writing makes the next row cover only later steps.
                receiverSums[r][c] = 0.0;
            }
            // The last receiver is handled outside the loop, so the row ends without a delimiter,
            // like the header.
            totalMass = receivers[receivers.length - 1].getDoubleProperty
                ("totalMass", "", context);
            writers[c].write(scenario.quickFormat.format
                             (receiverSums[receivers.length - 1][c] * mw *
                              MG_PER_G / outputTimeStep / totalMass));
            receiverSums[receivers.length - 1][c] = 0.0;
            writers[c].newLine();
        }
    }
}
