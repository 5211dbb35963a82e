package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.session.MIMSProperties;

import java.awt.Color;

import javax.swing.JComponent;

/**
 *  An abstract node in a simulation graph
 */
public abstract class Node extends JComponent {

   protected boolean highLight = false;

   /**
    * Constructs this node
    * @param name name of the Node
    * @param x x-coordinate
    * @param y y-coordinate
    */
   public Node(String name, int x, int y) {
      // The size scales with the text size, 7 by 5 units; a text size of 12 gives 84 by 60 pixels.
      this.setLocation(x, y);
      setOpaque(true);
      setName(name);
      setSize(MIMSProperties.getDefaultTextSize() * 7,
              MIMSProperties.getDefaultTextSize() * 5);
   }

   /**
    * returns the Color of this node
    */
   protected Color nodeColor() {
      return Color.white;
   }

   /**
    * highlight this node
    */
   public void setHighLight(boolean b) {
      // Only stores the flag; nothing is repainted here.
      highLight = b;
   }
   /**
    * returns the mobject associated with this node
    * @return the mobject associated with this node
    */
   public abstract MObject getMObject();

   /**
    * refreshes this node
    */
   public abstract void refresh();

   /**
    * set if the elements are visible in this node
    */
   public abstract void setShowList(boolean b);

   /**
    * returns true if the elements within this node are in visible mode
    * @return true if the elements within this node are in visible mode
    */
   public abstract boolean isListShowing();
}
