/*
 * Builds a Swing editing control for a parameter by dispatching on the parameter's type through
 * the visitor base class. getParameterControl stores the reference in a field and calls
 * callAccept, which selects a visit overload; each overload assigns a fresh ParameterControl to
 * the shared parameterControl field, which is then returned. Integer, long, string, boolean, date
 * and double controls are defined here, while the other types get separate control classes that
 * receive this generator. The text controls share one cycle: updateControl shows raw or evaluated
 * text, focus gain restores the raw text for editing, and Enter or focus loss commits through
 * updateParameter.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.BaseParameterTypeVisitor;
import gov.zenleza.mims.cse.parameter.BooleanType;
import gov.zenleza.mims.cse.parameter.ChemicalMechanismType;
import gov.zenleza.mims.cse.parameter.DateType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.DurationType;
import gov.zenleza.mims.cse.parameter.ExecutionMethodType;
import gov.zenleza.mims.cse.parameter.FileDirectoryType;
import gov.zenleza.mims.cse.parameter.GridFamilyType;
import gov.zenleza.mims.cse.parameter.HasToolTip;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ListParameterType;
import gov.zenleza.mims.cse.parameter.LongType;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.RegularGridType;
import gov.zenleza.mims.cse.parameter.StringChoiceType;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.cse.parameter.distribution.DistributionType;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluatableString;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.util.LabeledField;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  This class constructs a ParameterControl that handles a supported
 *  ParameterType.
 */
public class ParameterControlGenerator extends BaseParameterTypeVisitor
{
	/**
	 * Result slot written by whichever visit overload ran last and read back by
	 * getParameterControl; it is left null for a ParameterSetType.
	 */
	private ParameterControl parameterControl;
	/**
	 * Passed to setParameter by each control here when an edit is committed; it is
	 * package-visible, so the same-package control classes handed this generator can reach it.
	 */
	CommandProcessor processor;
	/**
	 * Reference being handled; it must be set before dispatch, because the visit overloads pass
	 * this field, not their own arguments, to the control constructors.
	 */
	private ParameterReference parameterReference;
	/**
	 * Font and label size are forwarded unchanged to every ParameterControl built; the
	 * one-argument constructor leaves them as null and -1.
	 */
	private Font font;
	private int labelSize;

	public ParameterControlGenerator(CommandProcessor processor)
	{
		this.processor = processor;
		font = null;
		labelSize = -1;
	}

	public ParameterControlGenerator(CommandProcessor processor, Font font, int labelSize)
	{
		this.processor = processor;
		this.font = font;
		this.labelSize = labelSize;
	}

	/**
	 * Precondition: parameterReference is non-null, since its type and value are read at once.
	 * Returns null for a ParameterSetType, and exceptions thrown during dispatch propagate to the
	 * caller.
	 */
	public ParameterControl getParameterControl(ParameterReference parameterReference)
			throws Exception
	{
		this.parameterReference = parameterReference;
		// chooses the appropriate visit method
		callAccept(parameterReference.getParameterType(), parameterReference.getParameterValue());
		return parameterControl;
	}

	/**
	 * Unlike the other simple types, the integer control is a named inner class, so its action and
	 * focus listeners are separate classes that receive the control instance.
	 */
	public void visit(IntegerType type, ParameterValue value) throws Exception
	{
		parameterControl = new IntegerField();
	}

	/**
	 * The integer control built by visit(IntegerType).
	 */
	class IntegerField extends ParameterControl
	{
			/**
			 * Reads the generator's current reference, font and label size at construction, so it
			 * picks up whatever getParameterControl stored just before dispatch.
			 */
			IntegerField()
			{
				super(parameterReference, ParameterControlGenerator.this.font,
						ParameterControlGenerator.this.labelSize);
			}

			/**
			 * Assigned only in initialize; setEditing, updateControl, updateParameter and
			 * getControl all assume initialize has already run.
			 */
			JTextField textField;

			public void initialize()
			{
				textField = new JTextField(10);
				textField.setHorizontalAlignment(JTextField.RIGHT);
				textField.addActionListener(new IntegerFieldActionListener(this));
				textField.addFocusListener(new IntegerFieldFocusListener(this));

				JLabel label = new JLabel(ref.getParameterType().getName());
				setProperties(label, textField);
				add(new LabeledField(label, textField));
			}

			public void setEditing(boolean enabled)
			{
				textField.setEditable(enabled);
			}

			/**
			 * Shows the evaluated form only when the scenario asks for it, the field lacks focus,
			 * the value is an EvaluatableString and its text contains "${". For example,
			 * "${base}+1" shown unfocused with evaluation on displays the evaluated string in
			 * evaluatedColor; with focus it shows "${base}+1" in black. The colour is the marker
			 * updateParameter checks.
			 */
			public void updateControl()
			{
				boolean evaluated = false;
				Scenario scenario = this.getScenario();
				if (scenario != null)
					evaluated = scenario.getShowEvaluated();
				if (textField.hasFocus())
					evaluated = false; // don't evaluate if the focus is on this field
				IntegerType type = (IntegerType) ref.getParameterType();

				ParameterValue value = ref.getParameterValue();

				String text = "";
				if (value != null)
					text = type.getValueAsText(value);
				// evaluate, if there $ present
				if (evaluated && value instanceof EvaluatableString && text.indexOf("${") >= 0)
				{
					String evaldata = ((EvaluatableString) value).getEvaluatedString();
					textField.setText(evaldata);
					textField.setForeground(evaluatedColor);
				}
				else
				{
					textField.setText(text);
					textField.setForeground(Color.black);
				}

				// Tool tip: the type's own text is used first, and the value's description is used
				// only when that text is blank and a value exists.
				String toolText = "";
				if (type instanceof HasToolTip)
				{
					toolText = type.getToolTipText();
				}
				if (toolText.trim().length() == 0 && value != null)
				{
					toolText = value.getDescription();
				}
				textField.setToolTipText(toolText);
			}

			/**
			 * Commits only changed text: if the field still equals the stored value's text,
			 * nothing is written. Blank or all-space text commits null, clearing the value. Any
			 * exception from parsing or from setParameter is dropped, leaving the parameter as it
			 * was.
			 */
			public void updateParameter()
			{
				// prevent update of evaluated parameter
				if (textField.getForeground().equals(evaluatedColor))
					return; // don't set parameter
				String text = textField.getText();
				IntegerType type = (IntegerType) ref.getParameterType();
				try
				{
					if (!text.equals(type.getValueAsText(ref.getParameterValue())))
					{
						ParameterValue value = null;

						if (text != null && text.trim().length() > 0)
						{
							value = type.createParameterFromText(text);
						}
						setParameter(processor, ref, value);
					}
				}
				catch (Exception ex)
				{
				}
			}

			/**
			 * Returns the bare text field, not the LabeledField wrapper that holds the label.
			 */
			public JComponent getControl()
			{
				return textField;
			}
		}

	/**
	 * Same display and commit cycle as the integer control, with the listeners written inline and
	 * a LongType cast throughout.
	 */
	public void visit(LongType type, ParameterValue value) throws Exception
	{
		parameterControl = new ParameterControl(parameterReference, font, labelSize)
		{
			JTextField textField;

			public void initialize()
			{
				textField = new JTextField(10);
				textField.setHorizontalAlignment(JTextField.RIGHT);
				textField.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						updateParameter();
					}
				});
				textField.addFocusListener(new FocusAdapter()
				{
					// updateParameter must run before updateControl: the refresh redraws from the
					// reference, so swapping the order would overwrite the typed text before it is
					// committed. Once focus has left, the refresh may switch back to the evaluated
					// form.
					public void focusLost(FocusEvent e)
					{
						updateParameter();
						updateControl();
					}

					// Puts back the raw stored text in black, so the user edits the expression and
					// not its evaluation, and so the colour guard in updateParameter no longer
					// blocks a commit.
					public void focusGained(FocusEvent e)
					{
						// show the unevaluated text while editing
						JTextField textField = (JTextField) e.getSource();
						LongType type = (LongType) ref.getParameterType();
						ParameterValue value = ref.getParameterValue();
						String text = "";
						if (value != null)
							text = type.getValueAsText(value);
						textField.setText(text);
						textField.setForeground(Color.black);
					}
				});

				JLabel label = new JLabel(ref.getParameterType().getName());
				setProperties(label, textField);
				add(new LabeledField(label, textField));
			}

			public void setEditing(boolean enabled)
			{
				textField.setEditable(enabled);
			}

			// Worked case: with showEvaluated off, or no scenario, evaluated stays false and the
			// raw text is shown in black, whatever the value contains.
			public void updateControl()
			{
				boolean evaluated = false;
				Scenario scenario = this.getScenario();
				if (scenario != null)
					evaluated = scenario.getShowEvaluated();
				if (textField.hasFocus())
					evaluated = false; // don't evaluate if the focus is on this field
				LongType type = (LongType) ref.getParameterType();

				ParameterValue value = ref.getParameterValue();
				String text = "";
				if (value != null)
					text = type.getValueAsText(value);
				// evaluate, if there $ present
				if (evaluated && value instanceof EvaluatableString && text.indexOf("${") >= 0)
				{
					String evaldata = ((EvaluatableString) value).getEvaluatedString();
					textField.setText(evaldata);
					textField.setForeground(evaluatedColor);
				}
				else
				{
					textField.setText(text);
					textField.setForeground(Color.black);
				}

				String toolText = "";
				if (type instanceof HasToolTip)
				{
					toolText = type.getToolTipText();
				}
				if (toolText.trim().length() == 0 && value != null)
				{
					toolText = value.getDescription();
				}
				textField.setToolTipText(toolText);
			}

			// Same rule as the integer control: unchanged text is skipped, blank text commits
			// null, and exceptions are swallowed.
			public void updateParameter()
			{
				// prevent update of evaluated parameter
				if (textField.getForeground().equals(evaluatedColor))
					return; // don't set parameter
				String text = textField.getText();
				LongType type = (LongType) ref.getParameterType();
				try
				{
					if (!text.equals(type.getValueAsText(ref.getParameterValue())))
					{
						ParameterValue value = null;

						if (text != null && text.trim().length() > 0)
						{
							value = type.createParameterFromText(text);
						}
						setParameter(processor, ref, value);
					}
				}
				catch (Exception ex)
				{
				}
			}

			public JComponent getControl()
			{
				return textField;
			}
		};
	}

	/**
	 * Text control for strings: it is 50 columns wide and keeps the default left alignment, and
	 * otherwise follows the long control's cycle line for line.
	 */
	public void visit(StringType type, ParameterValue value) throws Exception
	{
		parameterControl = new ParameterControl(parameterReference, font, labelSize)
		{
			JTextField textField;

			public void initialize()
			{
				textField = new JTextField(50);
				textField.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						updateParameter();
					}
				});
				textField.addFocusListener(new FocusAdapter()
				{
					public void focusLost(FocusEvent e)
					{
						updateParameter();
						updateControl();
					}

					// Restoring raw text here matters most for strings, where "${...}" references
					// are most likely to appear inside the value.
					public void focusGained(FocusEvent e)
					{
						// show the unevaluated text while editing
						JTextField textField = (JTextField) e.getSource();
						StringType type = (StringType) ref.getParameterType();
						ParameterValue value = ref.getParameterValue();
						String text = "";
						if (value != null)
							text = type.getValueAsText(value);
						textField.setText(text);
						textField.setForeground(Color.black);
					}
				});
				JLabel label = new JLabel(ref.getParameterType().getName());
				setProperties(label, textField);
				add(new LabeledField(label, textField));
			}

			public void setEditing(boolean enabled)
			{
				textField.setEditable(enabled);
			}

			public void updateControl()
			{
				boolean evaluated = false;
				Scenario scenario = this.getScenario();
				if (scenario != null)
					evaluated = scenario.getShowEvaluated();
				if (textField.hasFocus())
					evaluated = false; // don't evaluate if the focus is on this field
				StringType type = (StringType) ref.getParameterType();

				ParameterValue value = ref.getParameterValue();
				String text = "";
				if (value != null)
					text = type.getValueAsText(value);
				// evaluate, if there $ present
				if (evaluated && value instanceof EvaluatableString && text.indexOf("${") >= 0)
				{
					String evaldata = ((EvaluatableString) value).getEvaluatedString();
					textField.setText(evaldata);
					textField.setForeground(evaluatedColor);
				}
				else
				{
					textField.setText(text);
					textField.setForeground(Color.black);
				}

				String toolText = "";
				if (type instanceof HasToolTip)
				{
					toolText = type.getToolTipText();
				}
				if (toolText.trim().length() == 0 && value != null)
				{
					toolText = value.getDescription();
				}
				textField.setToolTipText(toolText);
			}

			public void updateParameter()
			{
				// prevent update of evaluated parameter
				if (textField.getForeground().equals(evaluatedColor))
					return; // don't set parameter
				String text = textField.getText();
				StringType type = (StringType) ref.getParameterType();
				try
				{
					// Comparison is on text form: retyping an identical string writes nothing,
					// while clearing the field commits null rather than an empty string.
					if (!text.equals(type.getValueAsText(ref.getParameterValue())))
					{
						ParameterValue value = null;
						if (text != null && text.trim().length() > 0)
						{
							value = type.createParameterFromText(text);
						}
						setParameter(processor, ref, value);
					}
				}
				catch (Exception ex)
				{
				}
			}

			public JComponent getControl()
			{
				return textField;
			}
		};
	}

	/**
	 * Check box control: there is no evaluated display, and each click commits at once through the
	 * action listener.
	 */
	public void visit(BooleanType type, ParameterValue value) throws Exception
	{
		parameterControl = new ParameterControl(parameterReference, font, labelSize)
		{
			private JCheckBox checkBox;

			public void initialize()
			{
				checkBox = new JCheckBox();
				checkBox.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						updateParameter();
					}
				});
				JLabel label = new JLabel(ref.getParameterType().getName());
				setProperties(label, checkBox);
				add(new LabeledField(label, checkBox));
			}

			// Disables the box rather than making it read-only, since a check box has no editable
			// state of its own.
			public void setEditing(boolean enabled)
			{
				checkBox.setEnabled(enabled);
			}

			// A null value is shown unchecked; the cast assumes any stored value is a
			// BooleanType.Value.
			public void updateControl()
			{
				BooleanType.Value value = (BooleanType.Value) ref.getParameterValue();
				boolean booleanValue = false;
				if (value != null)
				{
					booleanValue = value.getValue();
				}
				checkBox.setSelected(booleanValue);
				ParameterType type = ref.getParameterType();
				String text = "";
				// Here the type is cast to HasToolTip to get its tip, and the value description
				// fills in only when that tip is blank.
				if (type instanceof HasToolTip)
				{
					text = ((HasToolTip) type).getToolTipText();
				}
				if (text.trim().length() == 0 && value != null)
				{
					text = value.getDescription();
				}
				checkBox.setToolTipText(text);
			}

			// Writes only on a real change, treating a missing value as false. For example, with
			// no stored value, unchecking writes nothing, while checking stores a new Value(true).
			public void updateParameter()
			{
				boolean selected = checkBox.isSelected();
				// a missing value is shown as unselected
				BooleanType.Value currentValue = (BooleanType.Value) ref.getParameterValue();
				boolean current = currentValue != null ? currentValue.getValue() : false;
				if (selected != current)
				{
					BooleanType.Value value = new BooleanType.Value(selected);
					try
					{
						setParameter(processor, ref, value);
					}
					catch (Exception ex)
					{
					}
				}
			}

			public JComponent getControl()
			{
				return checkBox;
			}
		};
	}

	/**
	 * Date control: a text field paired with a combo box of the formats DateType makes available,
	 * both wrapped in one LabeledField.
	 */
	public void visit(DateType type, ParameterValue value) throws Exception
	{
		parameterControl = new ParameterControl(parameterReference, font, labelSize)
		{
			JTextField textField;
			JComboBox formatField;
			// Format the text was last rendered in; it starts null and is set only by the combo
			// listener, so the first format change cannot re-render the text.
			String lastFormat;

			public void initialize()
			{
				DateType type = (DateType) ref.getParameterType();
				textField = new JTextField(14);
				textField.setHorizontalAlignment(JTextField.LEFT);
				textField.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						updateParameter();
					}
				});
				textField.addFocusListener(new FocusAdapter()
				{
					public void focusLost(FocusEvent e)
					{
						updateParameter();
						updateControl();
					}

					public void focusGained(FocusEvent e)
					{
						// show the unevaluated text while editing
						JTextField textField = (JTextField) e.getSource();
						DateType type = (DateType) ref.getParameterType();
						ParameterValue value = ref.getParameterValue();
						String text = "";
						if (value != null)
							text = type.getValueAsText(value);
						textField.setText(text);
						textField.setForeground(Color.black);
					}
				});
				// The chosen format is selected before the combo's listener is added, so this
				// initial selection does not run the re-render logic.
				formatField = new JComboBox(DateType.getAvailableFormats());
				formatField.setSelectedItem(type.getChoosenFormat());
				formatField.addActionListener(new ActionListener()
				{
					// Re-renders the shown date in the newly selected format without committing
					// it. The current text is parsed with lastFormat; if that works, the date is
					// formatted in the new format and shown. If parsing fails, the text stays as
					// typed. lastFormat is updated either way, so the next change parses with this
					// selection.
					public void actionPerformed(ActionEvent e)
					{
						// update the displayed text
						// no need to update parameter yet
						// get current text
						String currentText = textField.getText();
						// is it valid?
						Date date = null;
						if (currentText == null || lastFormat == null)
							date = null;
						else
						{
							try
							{
								date = DateType.parseDate(currentText, lastFormat, null);
							}
							catch (Exception ex)
							{
								date = null;
							}
						}
						lastFormat = (String) formatField.getSelectedItem();
						if (date != null)
						{
							String textValue = "";
							try
							{
								textValue = DateType.formatDate(date, lastFormat, null);
							}
							catch (Exception ex)
							{
								textValue = "";
							}
							textField.setText(textValue);
						}						
					}
				});

				JLabel label = new JLabel(ref.getParameterType().getName());
				setProperties(label, textField, formatField);
				add(new LabeledField(label, textField, formatField));
			}

			// Both the text and the format choice are locked together, so a read-only date cannot
			// be re-rendered.
			public void setEditing(boolean enabled)
			{
				textField.setEditable(enabled);
				formatField.setEnabled(enabled);
			}

			// Also resets the combo to the type's chosen format on each refresh, then applies the
			// same evaluated-display rule as the other text controls.
			public void updateControl()
			{
				boolean evaluated = false;
				Scenario scenario = this.getScenario();
				if (scenario != null)
					evaluated = scenario.getShowEvaluated();
				if (textField.hasFocus())
					evaluated = false; // don't evaluate if the focus is on this field
				DateType type = (DateType) ref.getParameterType();
				ParameterValue value = ref.getParameterValue();
				formatField.setSelectedItem(type.getChoosenFormat());
				String text = "";
				if (value != null)
					text = type.getValueAsText(value);
				// evaluate, if there $ present
				if (evaluated && value instanceof EvaluatableString && text.indexOf("${") >= 0)
				{
					String evaldata = ((EvaluatableString) value).getEvaluatedString();
					textField.setText(evaldata);
					textField.setForeground(evaluatedColor);
				}
				else
				{
					textField.setText(text);
					textField.setForeground(Color.black);
				}

				String toolText = "";
				if (type instanceof HasToolTip)
				{
					toolText = type.getToolTipText();
				}
				if (toolText.trim().length() == 0 && value != null)
				{
					toolText = value.getDescription();
				}
				textField.setToolTipText(toolText);
			}

			// The text is turned into a value by the type itself through createParameterFromText;
			// otherwise the changed-text, blank-means-null and swallowed-exception rules match the
			// other controls.
			public void updateParameter()
			{
				// prevent update of evaluated parameter
				if (textField.getForeground().equals(evaluatedColor))
					return; // don't set parameter
				String text = textField.getText();
				DateType type = (DateType) ref.getParameterType();
				String dateFormat = (String) formatField.getSelectedItem();
				try
				{
					if (!text.equals(type.getValueAsText(ref.getParameterValue())))
					{
						ParameterValue value = null;

						if (text != null && text.trim().length() > 0)
						{
							value = type.createParameterFromText(text);
						}
						setParameter(processor, ref, value);
					}
				}
				catch (Exception ex)
				{
				}
			}

			// Only the text field is returned; the format combo is reachable only through the
			// LabeledField added in initialize.
			public JComponent getControl()
			{
				return textField;
			}
		};
	}

	/**
	 * Double control: right-aligned, 10 columns wide, with the same evaluated-display and commit
	 * cycle as the integer and long controls.
	 */
	public void visit(DoubleType type, ParameterValue value) throws Exception
	{
		parameterControl = new ParameterControl(parameterReference, font, labelSize)
		{
			JTextField textField;

			public void initialize()
			{
				textField = new JTextField(10);
				textField.setHorizontalAlignment(JTextField.RIGHT);
				textField.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						updateParameter();
					}
				});
				textField.addFocusListener(new FocusAdapter()
				{
					public void focusLost(FocusEvent e)
					{
						updateParameter();
						updateControl();
					}

					public void focusGained(FocusEvent e)
					{
						// show the unevaluated text while editing
						JTextField textField = (JTextField) e.getSource();
						DoubleType type = (DoubleType) ref.getParameterType();
						ParameterValue value = ref.getParameterValue();
						String text = "";
						if (value != null)
							text = type.getValueAsText(value);
						textField.setText(text);
						textField.setForeground(Color.black);
					}
				});

				JLabel label = new JLabel(ref.getParameterType().getName());
				setProperties(label, textField);
				add(new LabeledField(label, textField));
			}

			public void setEditing(boolean enabled)
			{
				textField.setEditable(enabled);
			}

			public void updateControl()
			{
				boolean evaluated = false;
				Scenario scenario = this.getScenario();
				if (scenario != null)
					evaluated = scenario.getShowEvaluated();
				if (textField.hasFocus())
					evaluated = false; // don't evaluate if the focus is on this field
				DoubleType type = (DoubleType) ref.getParameterType();

				ParameterValue value = ref.getParameterValue();
				String text = "";
				if (value != null)
					text = type.getValueAsText(value);
				// evaluate, if there $ present
				if (evaluated && value instanceof EvaluatableString && text.indexOf("${") >= 0)
				{
					String evaldata = ((EvaluatableString) value).getEvaluatedString();
					textField.setText(evaldata);
					textField.setForeground(evaluatedColor);
				}
				else
				{
					textField.setText(text);
					textField.setForeground(Color.black);
				}

				String toolText = "";
				if (type instanceof HasToolTip)
				{
					toolText = type.getToolTipText();
				}
				if (toolText.trim().length() == 0 && value != null)
				{
					toolText = value.getDescription();
				}
				textField.setToolTipText(toolText);
			}

			// For example, with a stored 2.5 whose text is "2.5", pressing Enter without edits
			// writes nothing, while typing "3" parses and commits a new value.
			public void updateParameter()
			{
				// prevent update of evaluated parameter
				if (textField.getForeground().equals(evaluatedColor))
					return; // don't set parameter
				
				String text = textField.getText();
				DoubleType type = (DoubleType) ref.getParameterType();
				try
				{
					// only reset the parameter if the text is changed
					if (!text.equals(type.getValueAsText(ref.getParameterValue())))
					{
						ParameterValue value = null;

						if (text != null && text.trim().length() > 0)
						{
							value = type.createParameterFromText(text);
						}
						setParameter(processor, ref, value);
					}
				}
				catch (Exception ex)
				{
				}
			}

			public JComponent getControl()
			{
				return textField;
			}
		};
	}

	/**
	 * A text field with a Browse button; see FileDirectoryControl.
	 */
	public void visit(FileDirectoryType type, ParameterValue value) throws Exception
	{
		// Each delegated control below is passed the generator itself along with the current
		// reference, font and label size.
		parameterControl = new FileDirectoryControl(this, parameterReference, font, labelSize);
	}

	/**
	 * A combo box of the type's available choices; see StringChoiceControl.
	 */
	public void visit(StringChoiceType type, ParameterValue value) throws Exception
	{
		parameterControl = new StringChoiceControl(this, parameterReference, font, labelSize);
	}

	/**
	 * A duration text field with a combo of formats; see DurationControl.
	 */
	public void visit(DurationType type, ParameterValue value) throws Exception
	{
		parameterControl = new DurationControl(this, parameterReference, font, labelSize);
	}

	/**
	 * A read-only summary of the list with an Edit button; see ListParameterControl.
	 */
	public void visit(ListParameterType type, ParameterValue value) throws Exception
	{
		parameterControl = new ListParameterControl(this, parameterReference, font, labelSize);
	}

	/**
	 * The distribution name with a Set/Edit button; see DistributionParameterControl.
	 */
	public void visit(DistributionType type, ParameterValue value) throws Exception
	{
		parameterControl = new DistributionParameterControl(this, parameterReference, font, labelSize);
	}

	/**
	 * The series name with a Set/Edit button; see DoubleSeriesParameterControl.
	 */
	public void visit(DoubleSeriesGenericType type, ParameterValue value) throws Exception
	{
		parameterControl = new DoubleSeriesParameterControl(this, parameterReference, font, labelSize);
	}

	/**
	 * The time series name with a Set/Edit button; see DoubleTimeSeriesParameterControl.
	 */
	public void visit(DoubleTimeSeriesGenericType type, ParameterValue value) throws Exception
	{
		parameterControl = new DoubleTimeSeriesParameterControl(this, parameterReference, font, labelSize);
	}

	/**
	 * The execution method with an Edit button; see ExecutionMethodParameterControl.
	 */
	public void visit(ExecutionMethodType type, ParameterValue value) throws Exception
	{
		parameterControl = new ExecutionMethodParameterControl(this, parameterReference, font, labelSize);
	}

	/**
	 * The mechanism name with a Set/Edit button; see ChemicalMechanismParameterControl.
	 */
	public void visit(ChemicalMechanismType type, ParameterValue value) throws Exception
	{
		parameterControl = new ChemicalMechanismParameterControl(this, parameterReference, font, labelSize);
	}

	/**
	 * The grid family with an edit button; see GridFamilyParameterControl.
	 */
	public void visit(GridFamilyType type, ParameterValue value) throws Exception
	{
		parameterControl = new GridFamilyParameterControl(this, parameterReference, font, labelSize);
	}

	/**
	 * Linked family and grid combo boxes; see GridParameterControl.
	 */
	public void visit(RegularGridType type, ParameterValue value) throws Exception
	{
		parameterControl = new GridParameterControl(this, parameterReference, font, labelSize);
	}

	/** No control is generated for the parameter set type.
	 * @param type
	 * @param value
	 * @throws Exception
	 */
	public void visit(ParameterSetType type, ParameterValue value) throws Exception
	{
		// Callers of getParameterControl must therefore allow for a null result for this type.
		parameterControl=null;
	}
}
