/*
 * Defines a parameter type whose values must be Distribution objects and which carries its own
 * units. In a parameter table the value column shows the distribution's name, and an auxiliary
 * "Set" column supplies a button. AuxCellEditor builds a CreatorEditor button for the row being
 * edited; clicking it clones the row's distribution or creates a new one, opens its editor and
 * writes the result back to the Table. editParameter follows the same create-or-clone-then-edit
 * path for callers outside the table. Class objects are loaded on first use through loadClass and
 * cached in static fields.
 */
package gov.zenleza.mims.cse.parameter.distribution;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.AbstractParameterType;
import gov.zenleza.mims.cse.parameter.HasActiveAuxiliaryColumn;
import gov.zenleza.mims.cse.parameter.HasSpecialParameterEditor;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterTypeVisitor;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.SimpleTypeEditor;
import gov.zenleza.mims.cse.parameter.Table;
import gov.zenleza.mims.cse.parameter.ValueFromLibrary;
import gov.zenleza.mims.library.Project;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.mims.units.Units;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class DistributionType extends AbstractParameterType implements HasActiveAuxiliaryColumn,
																							 ValueFromLibrary,
																							 HasSpecialParameterEditor
{

  static final long serialVersionUID = 1L;
  protected Units units; // the units of the distributed values.

  /**
   * Construct a new DistributionType with the given name and units.
   */
  public DistributionType(String name, String units)
  {
    super(name);
    this.units = StringUnits.create(units);
  }

  /**
   * Construct a new DistributionType with the given name and without
   * specifying any units.
   */
  public DistributionType(String name)
  {
    super(name);
    // The units fall back to the literal text "not set" until edit() replaces them.
    this.units = StringUnits.create("not set");
  }

  /**
   * Return null if this parameter is satisfied by value, otherwise return a
   * string giving the reason it is not satisified. This gives the subclass a
   * way to prevent this parameter from accepting a value that it can not
   * allow.
   */
  public String isSatisfiedBy(ParameterValue value)
  {
    String retval;
    // A null result means the value is accepted, so any Distribution subclass passes and
    // everything else, null included, gets the message.
    if(value instanceof Distribution)
      retval = null;
    else
      retval = "The value must be a distribution.";
    return retval;
  }

  // classes that can be used for the distribution.
  protected static Class[] availableDistributions =
  {
    DistributionType.uniformClass == null ? (uniformClass =
       loadClass("gov.zenleza.mims.cse.parameter.distribution.Uniform")) :
       DistributionType.uniformClass,
    DistributionType.normalClass == null ? (normalClass =
       loadClass("gov.zenleza.mims.cse.parameter.distribution.Normal")) :
       DistributionType.normalClass
  };

  private static ArrayList availableDistributionsAsPairs;

	/**
	 * Equality looks only at units, so two DistributionTypes with different names or descriptions
	 * but the same units compare equal.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof DistributionType) {
			DistributionType o = (DistributionType) obj;
			return o.units.equals(units);
		}
		else return false;
	}
  
  public Component getValueTableCellRendererComponent(JTable table,
                                          ParameterValue parameterValue,
                                          boolean isSelected,
                                          boolean hasFocus,
                                          int row,
                                          int column)
  {
		// An empty cell renders as an empty string; any non-null value is cast to Distribution and
		// shown by its name.
		String s = parameterValue == null
			? ""
			: ((Distribution) parameterValue).getName();
		// Delegates to the table's default renderer for String, so the name is drawn like any
		// other text cell.
		return table.getDefaultRenderer(
											stringClass == null
											? (stringClass = loadClass("java.lang.String")) : stringClass)
			.getTableCellRendererComponent(table, s,
																		 isSelected, hasFocus,
																		 row, column);    
  }

	/**
	 * The same label is used by the shared render button and by each editor button, so a cell
	 * looks the same whether or not it is being edited.
	 */
	protected static final String BUTTON_NAME = "Set";

  static class AuxCellEditor
    extends AbstractCellEditor
    implements TableCellEditor
  {
    private final DistributionType type;
		AuxCellEditor(DistributionType type) {
			this.type = type;
		}

    public Object getCellEditorValue()
    {
      // There is no editor value to return, because CreatorEditor writes the new distribution
      // straight into the table with setParameter.
      return null;
    }

    public Component getTableCellEditorComponent(JTable table,
                                             Object value,
                                             boolean isSelected,
                                             int row, int column)
		{
			// The cast requires the editing JTable to be a Table; any other JTable causes a
			// ClassCastException here.
			return new CreatorEditor(type, ((Table) table), row);
    }
	}

	static class CreatorEditor extends JButton {
		Table table;
		int row;
		private final DistributionType type;
		CreatorEditor(DistributionType type, Table table, int row) {
			super(BUTTON_NAME);
			this.type = type;
			this.table = table;
			this.row = row;
			// The button is disabled when the table reports that this row's value may not be
			// changed.
			setEnabled(table.canChangeParameterValue(row));
			addActionListener(
					new ActionListener() {
							public void actionPerformed(ActionEvent ae) {
								try {
									setValue();
								}
								catch(Exception e) {
									// Any exception from setValue is shown to the user as an error
									// instead of escaping into the Swing event thread.
									DefaultUserInteractor.get().notifyOfException("Problem Setting Distribution", e, UserInteractor.ERROR);
								}
							}
						});

		}
		/**
		 * An existing value is cloned, so edits touch a copy and the table's stored object changes
		 * only through setParameter. With no value, Project.createMemberOfType supplies one; if
		 * that returns null, nothing is edited or stored.
		 */
		void setValue() throws Exception {
			Distribution dist = (Distribution) table.getParameter(row);
			if(dist == null) {
				dist = (Distribution) Project.createMemberOfType(
					"distribution",
					distributionClass == null
					? (distributionClass = DistributionType.loadClass(
						 "gov.zenleza.mims.cse.parameter.distribution."
				+ "Distribution"))
					: distributionClass);
			}
			else {
				dist = (Distribution) dist.clone();
			}
			if(dist != null) {
				dist.edit();
				table.setParameter(dist, row);
			}
		}
	}
       
  /**
   * One static button is shared by every DistributionType and every row for rendering only; it is
   * created on the first render.
   */
  protected static JButton auxButton;

  public Component getAuxiliaryValueTableCellRendererComponent(Table table,
                                          ParameterValue parameterValue,
                                          boolean isSelected,
                                          boolean hasFocus,
                                          int row,
                                          int column)
  {
    if(auxButton == null) {
			auxButton = new JButton(BUTTON_NAME);
    }
    return auxButton;
  }

  public TableCellEditor getAuxiliaryValueTableCellEditor(ParameterType type)
  {
    // The type argument is ignored; each call returns a new editor bound to this type.
    return new AuxCellEditor(this);
  }

  public boolean shouldEnable(ParameterReference parRef)
  {

    return true;
  }

  /**
   * Get an editor for editing values. If this type
   * of parameter can be viewed as a table, then the default
   * cell editor will be used for editing the values
   * as those of the corresponding table object, but if the user wants to
   * do something else, then the type should return the editor here.
   */
  public TableCellEditor getValueTableCellEditor(ParameterType type)
  {
    return null; // don't support editing values in cell here.
  }

  /**
   * Show an editor for the description and units of this type. If
   * commandProcessor is null a new one is used; its history is cleared
   * when the edit is accepted.
   */
  public void edit(Window parentWindow, boolean allowEdits,
									 CommandProcessor commandProcessor)
  {
    // When no processor is passed, a fresh one is created so the OK listener always has a
    // processor whose history it can clear.
    final CommandProcessor finalProcessor = commandProcessor == null ? new CommandProcessor() : commandProcessor;
    ActionListener okListener =
      new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          // The editor is found from the button that fired the event, so one listener serves
          // whatever editor SimpleTypeEditor.apply builds.
          SimpleTypeEditor ste = SimpleTypeEditor.getEditorFromButton((Component) ae.getSource());
          description = ste.getDescription();
          String value = ste.getFieldText();
          // The units are rebuilt from the field's text, replacing the "not set" placeholder or
          // earlier units.
          units = StringUnits.create(value);
          if(finalProcessor != null) finalProcessor.clearHistory();
        }
      };
    // The dialog title becomes "Edit <name>" or "View <name>" depending on allowEdits, and the
    // field starts with the current units text.
    SimpleTypeEditor.apply(parentWindow, "Units", units.toString(),
													 false, okListener,
													 (allowEdits ? "Edit " : "View ")
													 + this.getName(),
													 allowEdits, this);
  }

	public String getLibraryCategory() {
		return "Distribution Parameter Type";
	}
        
	public void accept(ParameterTypeVisitor visitor, ParameterValue value) {
		// A value that is not a Distribution makes this cast throw ClassCastException.
		visitor.dispatch(this, (Distribution) value);
	}

	/**
	 * A Distribution is returned as the same object, not a copy; any other value gives null.
	 */
	public ParameterValue createParameter(Object value) {
		ParameterValue pv = null;
		if(value instanceof Distribution) {
			pv = (Distribution)  value;
		}
		return pv;
	}

	public String getLibraryCategoryName() {
		return "Distribution";
	}
	public Class getLibraryCategoryClass() {
		return (distributionClass == null
						? (distributionClass = loadClass(
								 "gov.zenleza.mims.cse.parameter.distribution."
				+ "Distribution"))
						: distributionClass);
	}

  static Class uniformClass;

  static Class normalClass;

  static Class stringClass;

	static Class distributionClass;

	/**
	 * A null param makes a new distribution tied to parameterReference, and a Distribution param
	 * is used as given. Either way a clone is edited and returned, and any other param type
	 * returns null.
	 */
	public ParameterValue editParameter(ParameterValue param, ParameterReference parameterReference)
	{
		Distribution originalDistribution = null;

		if (param == null || param instanceof Distribution)
		{
			boolean create = param == null;
			originalDistribution = (Distribution)param;

			if (create) {
				Distribution distribution =
						(Distribution)Project.createMemberOfType("distribution",
																				distributionClass == null
																				? (distributionClass = loadClass(
																						"gov.zenleza.mims.cse.parameter.distribution" +
                      ".Distribution"))
																				: distributionClass);
				if(distribution != null)
					distribution.setParameterReference(parameterReference);
				originalDistribution = distribution;
			}

			if(originalDistribution != null)
			{
			    Distribution copy;
					try {
						copy = (Distribution)originalDistribution.clone();
					} catch (Exception ex) {
						// If cloning fails, the original is edited in place, so changes then reach
						// the caller's object directly.
						copy = originalDistribution;
					}
				copy.edit();
				return copy;
			}
		}

		return null;
	}

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the static array
   * initializer and inline expressions can call this without a try block.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch(ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
