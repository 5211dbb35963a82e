/*
 * A JTable that shows the rows of a PropertiedObjectEditor and builds cell tooltips from the
 * matching Property. The name, description and value column indices are fixed at construction. The
 * description and value indices are shifted left by one after setHasQualifier(false). The last
 * tooltip is cached by row and column, so repeated mouse moves over one cell skip the lookup, and
 * clearLastTip drops that cache.
 */
package gov.zenleza.trim.property;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

  public class PropertiesTable extends JTable
  {
    int nameCol;
    int descCol;
    int valCol;
    PropertiedObjectEditor poe = null;
    
    public PropertiesTable(int nameColumn, int descColumn, int valueColumn)
    {
      super();
      nameCol = nameColumn;
      descCol = descColumn;
      valCol = valueColumn;
    }
    
    public void setEditor(PropertiedObjectEditor poe)
    {
      this.poe = poe;
    }
    
    /**
     * The offset is subtracted from the description and value indices. Example: with descColumn 2
     * and no qualifier, descriptions are read from column 1.
     */
    int correctCol = 0; // 0 if hasn't been set
    public void setHasQualifier(boolean hasQualifier)
    {
      if (hasQualifier)
        correctCol = 0;
      else
        correctCol = 1;
    }
    
    String lastTip=null;
    /**
     * The -100 sentinels match no cell, since columnAtPoint and rowAtPoint return -1 or more.
     */
    int lastTipRow=-100;
    int lastTipCol=-100;
    
    public void clearLastTip()
    {
      lastTip = null;
      lastTipRow = -100;
      lastTipCol = -100;
    }

    //Implement table cell tool tips.           
    public String getToolTipText(MouseEvent e) 
    {
      int col = columnAtPoint(e.getPoint());
      int row = rowAtPoint(e.getPoint());
      // A cache hit returns the stored tip, even when it is null.
      if ((col == lastTipCol) && (row == lastTipRow))
      return lastTip;

      String ttt = null;
      // poe must be set through setEditor first; rows outside propArray get no tip.
      if ((row >= 0) && (row < poe.propArray.length)) 
      {
        Property prop = poe.propArray[row];

        if (prop != null)
        {
          if (col == nameCol)
          {
            PropertyType propType = prop.getPropertyType();
            if (propType != null)
            {
              ttt = propType.getDescription();
              // An empty property-type description is replaced by a placeholder rather than
              // showing no tip.
              if (ttt.length() == 0)
                ttt = "< No Description Available for Property Type>";
            }
          }
          else if (col == descCol-correctCol)
          {
            ttt = prop.getDescription();
            // Descriptions and values shorter than 20 characters produce no tooltip.
            if (ttt.length() < 20)
              ttt = null;
          }
          else if (col == valCol-correctCol)
          {
            ttt = prop.getString(null);
            if (ttt.length() < 20)
              ttt = null;
          }
        }
      }
      // The result is cached even when it is null.
      lastTipCol = col;
      lastTipRow = row;
      lastTip = ttt;
      return ttt;
    } 
    
    /**
     * After a selection change the table repaints, then the editor is asked to show its bottom
     * panel if it is needed.
     */
    public void valueChanged(ListSelectionEvent evt)
    {
      repaint();
      // init bottom panel if it hasn't been
      if (poe != null)
        poe.showBottomPanelIfNeeded();
    }
    
    public void repaint()
    {
      super.repaint();
    }
  
  
  }
