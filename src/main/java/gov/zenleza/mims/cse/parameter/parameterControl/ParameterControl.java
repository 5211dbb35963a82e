package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.scenario.HierarchicalParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.session.MIMSProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The abstract class to manage a label and one or more components for a parameter.
 * For example, a TextField may be used to display the value of a parameter.
 * ParameterControl is a class that is used to display a value as well as update the
 * parameter. Here the user can give any reference of a parameter which he wants a
 * specific control to deal with.
 *
 */
public abstract class ParameterControl extends JPanel {
	protected ParameterReference ref;
	/**
	 * Font used for the label and the controls
	 */
	protected Font font;
	/**
	 * Size of the label
	 */
	protected int labelSize;
	/**
	 * Color for the evaluated values, obtained from MIMSProperties.getBarColor()
	 */
	protected static Color evaluatedColor = MIMSProperties.getBarColor();
	/**
	 * A null font keeps the default fonts and a label size of 0 gives the label a preferred width
	 * of 0; only a negative size leaves it unset.
	 */
	public ParameterControl(ParameterReference ref) {
		this(ref, null, 0);
	}

	/**
	 * @param ref for the parameter
	 * @param font used for the label and the controls
	 * @param labelSize size of the label
	 */
	public ParameterControl(ParameterReference ref, Font font, int labelSize) {
    super(new FlowLayout(FlowLayout.LEFT));
    this.ref = ref;
    this.font = font;
    this.labelSize = labelSize;
    // initialize() must come before updateControl(), which fills the controls it creates. Both run
    // inside this constructor, before any subclass field initializers, so neither may rely on
    // those fields.
    initialize();
    updateControl();
  }

	/**
	 * Initializes the controls. Called from the constructor.
	 */
	public abstract void initialize();

	/**
	 * returns ParameterReference
	 * @return parameterReference
	 */
	public ParameterReference getParameterReference() {
    return ref;
  }

	/**
	 * Updates the controls from the value of this parameter.
	 */
	public abstract void updateControl();

	/**
	 * Updates the parameter from the value shown in the controls.
	 */
	public abstract void updateParameter();

	/**
	 * returns the JComponent used for user-input
	 * @return component
	 */
	public abstract JComponent getControl();

  /**
  * Turns editing of the controls on or off.
  * @param state
  */
  public abstract void setEditing(boolean state);

	/**
	 * Walks up the parent chain to the nearest Scenario. Returns null when the specifier is
	 * neither a Scenario nor hierarchical, or when no ancestor is a Scenario.
	 */
	protected Scenario getScenario() {
		Scenario scenario = null;
		ParameterSpecifier ps = ref.getParameterSpecifier();
		if (ps instanceof Scenario) {
			scenario = (Scenario)ps;
		}
		else if (ps instanceof HierarchicalParameterSpecifier) {
			HierarchicalParameterSpecifier hps = (HierarchicalParameterSpecifier) ps;
			while (hps != null && !(hps instanceof Scenario)) {
				hps = hps.getParent();
			}
			if (hps != null && hps instanceof Scenario) {
		    scenario = (Scenario)hps;
			}
		}
		return scenario;
	}

	/**
	 * A null value clears the parameter instead of setting it. Acts on the passed reference, which
	 * need not be this control's own ref.
	 */
	synchronized public void setParameter(CommandProcessor processor, ParameterReference ref, ParameterValue value) {
	  Command cmd;
	  if (value == null) {
	    cmd = new ParameterReference.ClearParameterCmd(ref);
    }
	  else {
	    cmd = new ParameterReference.SetParameterCmd(ref,value,false);
    }
	  // Runs the command through the processor, which also handles any exception it raises.
	  processor.executeAndHandleException(cmd);
	}

	/**
	 * Following two methods are called by the subclasses to set the attributes on the control
	 * @param label to be set
	 * @param comp to be as set
	 */
	protected void setProperties(JLabel label, JComponent comp) {
    if (font != null) {
    	label.setFont(font);
    	comp.setFont(font);
    }
    // A negative labelSize leaves the label's preferred size untouched.
    if (labelSize >= 0) {
    	label.setPreferredSize(new Dimension(labelSize, 20));
    }
    String tip = ref.getParameterType().getDescription();
		ParameterType type = ref.getParameterType();
		// A blank description falls back to the library category for the tooltip.
		if (tip.trim().length() == 0) {
			tip = type.getLibraryCategory();
		}
    label.setToolTipText(tip);
  }

	/**
	 * Sets the font on all three components, uses labelSize to set the size of the label
	 * (with a height of twice the font size when a font is set) and sets a tooltip for the label.
	 * @param label
	 * @param comp
	 * @param third
	 */
	protected void setProperties(JLabel label, JComponent comp, JComponent third) {
    int height = 20;
    if (font != null) {
    	label.setFont(font);
    	comp.setFont(font);
    	third.setFont(font);
    	// The label height follows the font, e.g. a 12-point font gives 24 instead of the default
    	// 20.
    	height = 2 * (font.getSize());
    }
    if (labelSize >= 0) {
    	label.setPreferredSize(new Dimension(labelSize, height));
    }
    String tip = ref.getParameterType().getDescription();
		ParameterType type = ref.getParameterType();
		if (tip.trim().length() == 0) {
			tip = type.getLibraryCategory();
		}
    label.setToolTipText(tip);
  }

}
