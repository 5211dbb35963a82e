package gov.zenleza.mims.analysisengine.tree;

import gov.zenleza.mims.analysisengine.AnalysisException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A tornado diagram: a sequence of horizontal bars that share a common base of origin
 * and extend to the left and right of it.
 */
public class TornadoPlot extends Plot implements Serializable,Cloneable, AnalysisOptionConstantsIfc
{

    static final long serialVersionUID = 1L; //used for serialization
    
    private static PlotInfo plotInfo = null;
    
    private ArrayList keyList = new ArrayList();
    //A descriptor of the DataSets.  One entry for each data set type expected for the plot.
    private Object[] keys = null;  // either String or String[], no other types allowed

    /**
     * Construct an unintialized TornadoPlot.
     */
    public TornadoPlot()
    {
        // The shared plotInfo must exist before setDataSetKeys, which reads it without a null
        // check.
        if (plotInfo == null)
        {
            initPlotInfo();
        }
    }

    public List getDataKeyList()
    {
        // Fails until setDataSetKeys has succeeded. The caller receives a copy of the list.
        if(keys == null)
        {
            throw new AnalysisException("keys not initialized");
        }
        return (ArrayList) keyList.clone(); 
    }
    /**
     * Sets the keys array.  The keys array consists of either <code>String</code>s or
     * <code>String</code> arrays to signify which DataSets are associated with names in the current Data Tree.  
     * @param keys an array of objects to be used as keys to find data in the <code>DataTree</code> for the
     * plot to be constructed.
     */
    public void setDataSetKeys(Object[] keys) throws IllegalArgumentException
    {
        // A null array fails here before any check. The length must equal the number of
        // DataSetInfo entries in the shared plotInfo, one per kind of data set the plot expects.
        if(keys.length != plotInfo.getNumDataSetInfo() ) 
        {
            StringBuffer buf = new StringBuffer(300);
            buf.append("A Tornado Plot requires " + plotInfo.getNumDataSetInfo());
            buf.append(" types of data for creation, but " + keys.length);
            buf.append(" were provided");
            
           throw new IllegalArgumentException(buf.toString());
        }
        
        
        DataSetInfo[] info = plotInfo.getDataSetInfo();
        for(int i = 0; i < keys.length; i++)
        {
            Object key = keys[i];
            try
            {
                // A null entry is checked as zero keys, so it passes only if that data set allows
                // none.
                if(key == null)
                {
                    //will throw an exception if too many or too few keys exist.
                    info[i].validateNumber(0);
                }
                if(key instanceof String[]) 
                { 
                    // Replaces the caller's inner array with a copy, so later edits to it by the
                    // caller do not reach this plot. Plain String entries are not counted.
                    keys[i] = ((String[]) key).clone();
                    int len = ((String[])keys[i]).length;
                   //will throw an exception if too many or too few keys exist.
                    info[i].validateNumber(len);
                }
            }
            catch(Exception e)
            {
             // Validation failures are rethrown as IllegalArgumentException, keeping only the
             // message.
             throw new IllegalArgumentException(e.getMessage());
            }   
        }
        
        //all the checks passed so save the data
        this.keys = keys.clone();
        // Runs only after every entry has passed, so a rejected call leaves the previous keys and
        // keyList unchanged.
        generateKeyList();
    }
    /**
     * Get a copy of the keys associated with the <code>i<sup>th</sup></code> type of data used to construct <u>this</u>,
     * always as a String[].  If no keys are associated with the <code>i<sup>th</sup></code> type of data
     * null is returned.
     *
     * @param i
     * @return String[]
     */
    public String[] getKeys(int i)
    {
        
        // Expects setDataSetKeys to have been called first, since keys is read without a null
        // check.
        if(i < 0 || i >= keys.length ) 
        {
            throw new IllegalArgumentException("i is out of range");
        }
                    
        String[] returnVal = null;
        Object obj = keys[i];
        if(obj instanceof String)
        { 
            // A single String key is wrapped so callers always receive an array.
            returnVal = new String[] { (String) obj };
        }
        else if(obj instanceof String[])
        {
            returnVal = ((String[]) obj).clone();
        }
        
        return returnVal;
    }
 
    /**
     * Get the compatibility information for this type of Plot;
     */
    public static PlotInfo getPlotInfo()
    {
        if (plotInfo == null)
        {
            initPlotInfo();
        }
        return plotInfo;
    }
    
    /**
     *  Get the common name of the Plot.
     * @return (String) the name of the plot.
     */
    public String getName()
    {
        return "Tornado Plot";
    }
    
    /**
     * Implement the Visitor Pattern on this
     * @param visitor
     */
    public void accept(VisitorIfc visitor)
    {
        visitor.visit(this);
    }
    
    //Inherited doc.
    public Object clone() 
    {
        TornadoPlot result = null;
       try
      {
         result = (TornadoPlot)super.clone(); //do a shallow copy
         
         //now do the rest of the deep copy
         result.keys = this.keys.clone();
         // The list is copied too, because generateKeyList clears and refills it in place. Without
         // the copy, setDataSetKeys on the clone would also change the original's list.
         result.keyList = (ArrayList) this.keyList.clone();
         
      }
      catch(CloneNotSupportedException e)
      {
          //This should never occur
          result = null;
      }
        return result;
    }
    

    public void createDataSetKeys(ArrayList list) throws Exception  
    {
        // Only the first element is read, and it must be a Vector. Each item becomes a key through
        // toString.
        Vector vector = (Vector) list.get(0);
        String[] keys = new String[vector.size()];
        Iterator iterator = vector.iterator();
        int i = 0;
        int size = vector.size();
        while(iterator.hasNext())
        {
            String key = iterator.next().toString();
            keys[i] = key;
            i++;
        }
        // A single entry, matching the one DataSetInfo declared in initPlotInfo.
        Object[] dataSetKeys = new Object[1];
            
        dataSetKeys[0] = keys;

        this.setDataSetKeys(dataSetKeys);
    }
    /**
     * Get if this is equal to the passed in object.
     * @param obj
     * @return boolean
     */
    public boolean equals(Object obj)
    {
        //Check super for same class
        boolean result = super.equals(obj);
        if(result)
        {
            TornadoPlot compObj = (TornadoPlot) obj;
            result = (plotInfo == null)? plotInfo == null : plotInfo.equals(plotInfo);
            if(keys == null && compObj.keys != null)
            {
                result = false;
            }
            else if(keys !=  null && compObj.keys == null)
            {
                result = false;
            }
            else if (keys != null && compObj.keys != null)
            {
                if(keys.length == compObj.keys.length)
                {
                    for(int i = 0; i < keys.length; i++)
                    {
                        if((keys[i] instanceof String[] && compObj.keys[i] instanceof String[])
                                ? !Arrays.equals((String[]) keys[i], (String[]) compObj.keys[i])
                                : (keys[i] == null ? compObj.keys[i] != null : !keys[i].equals(compObj.keys[i])))
                            result = false; 
                    }
                }
                else
                {
                    result = false;
                }
            }
            // The flattened list is compared as well as the keys array.
            result = result && Util.equals(keyList, compObj.keyList);
        }
        return result;
    }
    
    /**
     *  @return String representation of <b>this</b>
     */
    public String toString()
    {
        return Util.toString(this);
    }
    
    /**
     * Rebuilds the flat key list from the keys array.
     */
    private void generateKeyList()
    {
        // Flattens the keys in order, skipping null entries. For example, {"a", {"b","c"}} becomes
        // [a, b, c].
        keyList.clear();
        //Go though keys and make a key list.
        for(int i = 0; i< keys.length; i++)
        {
            Object key = keys[i];
            if(key != null)
            {
                if(key instanceof String)
                {
                    keyList.add(key);
                }
                else if(key instanceof String[])
                {
                    for(int j =0; j < ((String[])key).length; j++)
                    {
                       keyList.add(((String[])key)[j]);
                    }
                }
                else
                {
                    // Only String and String[] entries are allowed.
                    throw new AnalysisException("Unknown key Entry");
                }
            }
        }
    }
    
    /**
     * initializes the static plotInfo member var.
     */
    private static void initPlotInfo()
    {
        ArrayList styleItems = new ArrayList();
        //Plot Options
        styleItems.add("PLOT_TITLE");
        styleItems.add("PLOT_SUBTITLE");
        styleItems.add("PLOT_FOOTER");

        styleItems.add("TORNADO_TYPE");

        // Axis Options
        styleItems.add("LEGEND");
        styleItems.add("CATEGORY_AXIS");
        styleItems.add("NUMERIC_AXIS");
        
        
        styleItems.add("OUTLINE_TYPE");
        styleItems.add("DISPLAY_SIZE_TYPE");

        // Text Boxes
        styleItems.add("TEXT_BOXES");

        String[] shared = new String[styleItems.size()];
        styleItems.toArray(shared);
        // The plot declares one kind of data: a single series of LabeledDataSetIfc.
        DataSetInfo[] info = new DataSetInfo[]
                             {
                                 new DataSetInfo( "Tornado Data Series", (labeledDataSetIfcClass == null) ? 
                                         labeledDataSetIfcClass = classForName("gov.zenleza.mims.analysisengine.tree.LabeledDataSetIfc")
                                         : labeledDataSetIfcClass , 1, 1)
                                    };
        // The Class objects are looked up once and cached in the static fields below.
        plotInfo = new PlotInfo("Tornado Plot", ((tornadoPlotClass == null) ? tornadoPlotClass = classForName("gov.zenleza.mims.analysisengine.tree.TornadoPlot") : tornadoPlotClass), shared, info);
    }
    
    /**
     * Get the class based on the passed in string.  On failure throws a NoClassDefFoundError.
     *  
     * @param className
     * @return Class
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // A missing class becomes an Error, so callers need not declare a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    static Class labeledDataSetIfcClass;
    static Class tornadoPlotClass;
}
