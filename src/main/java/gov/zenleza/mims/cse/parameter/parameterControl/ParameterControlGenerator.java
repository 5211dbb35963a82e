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
	 * Holds the control built by the most recent visit. getParameterControl returns it, so each
	 * call replaces the previous result and one generator builds one control at a time.
	 */
	private ParameterControl parameterControl;
	/**
	 * Every control passes this processor to setParameter, so all parameter changes made through
	 * these controls go through it.
	 */
	CommandProcessor processor;
	/**
	 * Set before dispatch because every anonymous control below is constructed with it. A visit
	 * reached without getParameterControl would use a stale or null reference.
	 */
	private ParameterReference parameterReference;
	private Font font;
	private int labelSize;

	/**
	 * Builds controls with no font and a label size of -1; both are handed unchanged to every
	 * ParameterControl.
	 */
	public ParameterControlGenerator(CommandProcessor processor)
	{
		this.processor = processor;
		font = null;
		labelSize = -1;
	}

	/**
	 * The font and label size are passed as given to each ParameterControl this generator creates.
	 */
	public ParameterControlGenerator(CommandProcessor processor, Font font, int labelSize)
	{
		this.processor = processor;
		this.font = font;
		this.labelSize = labelSize;
	}

	/**
	 * Returns the control for the reference's type, or null for a parameter set. Exceptions from
	 * the dispatch reach the caller.
	 */
	public ParameterControl getParameterControl(ParameterReference parameterReference)
			throws Exception
	{
		// Must be assigned before callAccept, since the visit methods read this field when they
		// create the control.
		this.parameterReference = parameterReference;
		// chooses the appropriate visit method
		callAccept(parameterReference.getParameterType(), parameterReference.getParameterValue());
		return parameterControl;
	}

	/**
	 * Builds a right-aligned integer field. The long, string, date, double and file controls
	 * follow the same pattern. While the field has focus it shows the raw text. Otherwise, if the
	 * scenario asks for evaluated display and the raw text contains "${", it shows the evaluated
	 * string in evaluatedColor.
	 */
	public void visit(IntegerType type, ParameterValue value) throws Exception
	{
		// The type and value arguments are not used here; the control reads both from ref each
		// time it redraws or commits.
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
				// On focus loss the edit is committed first and the field is redrawn second, so
				// the redraw shows the stored value. If parsing failed, the typed text is replaced
				// by the last stored value.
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
						IntegerType type = (IntegerType) ref.getParameterType();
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
				IntegerType type = (IntegerType) ref.getParameterType();

				ParameterValue value = ref.getParameterValue();

				String text = "";
				if (value != null)
					text = type.getValueAsText(value);
				// evaluate, if there $ present
				if (evaluated && value instanceof EvaluatableString && text.indexOf("${") >= 0)
				{
					// Evaluated text is drawn in evaluatedColor. updateParameter treats that
					// colour as the sign that the field holds evaluated text, so this text is
					// never parsed back into the parameter.
					String evaldata = ((EvaluatableString) value).getEvaluatedString();
					textField.setText(evaldata);
					textField.setForeground(evaluatedColor);
				}
				else
				{
					// Raw text is drawn in black, which lets updateParameter commit it again.
					textField.setText(text);
					textField.setForeground(Color.black);
				}

				String toolText = "";
				if (type instanceof HasToolTip)
				{
					toolText = type.getToolTipText();
				}
				// The type's tool tip takes priority. The value's description is used only when
				// the type's tip is blank and a value exists.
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
				IntegerType type = (IntegerType) ref.getParameterType();
				try
				{
					// Unchanged text is not written back, so leaving the field without editing
					// makes no setParameter call.
					if (!text.equals(type.getValueAsText(ref.getParameterValue())))
					{
						ParameterValue value = null;

						// Blank or whitespace-only text clears the parameter by setting a null
						// value.
						if (text != null && text.trim().length() > 0)
						{
							// A parse failure is caught below. The parameter keeps its old value
							// and no message is shown; after focus loss the redraw restores the
							// stored text.
							value = type.createParameterFromText(text);
						}
						setParameter(processor, ref, value);
					}
				}
				catch (Exception ex)
				{
				}
			}

			// Returns the text field alone, without its label.
			public JComponent getControl()
			{
				return textField;
			}
		};
	}

	/**
	 * Same behaviour as the integer control, with the text parsed by LongType.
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
					public void focusLost(FocusEvent e)
					{
						updateParameter();
						updateControl();
					}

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
	 * Same behaviour as the integer control, but in a 50-column field with the default alignment.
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
	 * A check box control. It has no focus handling and no evaluated display, and every click
	 * commits at once.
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

			public void setEditing(boolean enabled)
			{
				checkBox.setEnabled(enabled);
			}

			public void updateControl()
			{
				// A missing value is shown as unchecked.
				BooleanType.Value value = (BooleanType.Value) ref.getParameterValue();
				boolean booleanValue = false;
				if (value != null)
				{
					booleanValue = value.getValue();
				}
				checkBox.setSelected(booleanValue);
				ParameterType type = ref.getParameterType();
				String text = "";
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

			public void updateParameter()
			{
				boolean selected = checkBox.isSelected();
				// a missing value is shown as unselected
				BooleanType.Value currentValue = (BooleanType.Value) ref.getParameterValue();
				boolean current = currentValue != null ? currentValue.getValue() : false;
				// Only a real change is committed. With no stored value, an unchecked box leaves
				// the parameter null instead of storing false.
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
	 * A text field plus a combo of date formats. Changing the format only rewrites the displayed
	 * text; the parameter changes when the text is committed.
	 */
	public void visit(DateType type, ParameterValue value) throws Exception
	{
		parameterControl = new ParameterControl(parameterReference, font, labelSize)
		{
			JTextField textField;
			JComboBox formatField;
			// The format the current text was written in. It is null until the first format
			// change, so that change cannot reformat and only records the new format.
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
				formatField = new JComboBox(DateType.getAvailableFormats());
				// The format is selected before the listener is added, so this first choice
				// triggers no reformat.
				formatField.setSelectedItem(type.getChoosenFormat());
				formatField.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// update the displayed text
						// no need to update parameter yet
						// get current text
						String currentText = textField.getText();
						// is it valid?
						Date date = null;
						// The text is parsed with the previous format before the new one is
						// recorded. The order matters because lastFormat is overwritten just
						// below.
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
						// Text that does not parse in the previous format is left as typed.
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

			public void setEditing(boolean enabled)
			{
				textField.setEditable(enabled);
				formatField.setEnabled(enabled);
			}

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
				// Resyncs the combo to the type's chosen format on every redraw.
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

			// Returns the text field, not the format combo.
			public JComponent getControl()
			{
				return textField;
			}
		};
	}

	/**
	 * Same behaviour as the integer control, with the text parsed by DoubleType.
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
	 * A text field with a Browse button. The text behaves as in the integer control.
	 */
	public void visit(FileDirectoryType type, ParameterValue value) throws Exception
	{
		parameterControl = new ParameterControl(parameterReference, font, labelSize)
		{
			JTextField textField;
			JButton browseButton;

			public void initialize()
			{
				textField = new JTextField(40);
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
						FileDirectoryType type = (FileDirectoryType) ref.getParameterType();
						ParameterValue value = ref.getParameterValue();
						String text = "";
						if (value != null)
							text = type.getValueAsText(value);
						textField.setText(text);
						textField.setForeground(Color.black);
					}
				});
				browseButton = new JButton("Browse");
				browseButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						String file = FileDirectoryType.findLocation();
						// A null location leaves the field untouched. Otherwise the chosen path is
						// committed at once, without waiting for focus loss.
						if (file != null)
						{
							textField.setText(file);
							updateParameter();
						}
					}
				});
				JLabel label = new JLabel(ref.getParameterType().getName());
				setProperties(label, textField, browseButton);
				add(new LabeledField(label, textField, browseButton));
			}

			public void setEditing(boolean enabled)
			{
				textField.setEditable(enabled);
				// Browse is disabled together with editing, so a path cannot be set through the
				// button either.
				browseButton.setEnabled(enabled);
			}

			public void updateControl()
			{
				boolean evaluated = false;
				Scenario scenario = this.getScenario();
				if (scenario != null)
					evaluated = scenario.getShowEvaluated();
				if (textField.hasFocus())
					evaluated = false; // don't evaluate if the focus is on this field
				FileDirectoryType type = (FileDirectoryType) ref.getParameterType();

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
				FileDirectoryType type = (FileDirectoryType) ref.getParameterType();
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
	 * A combo box listing display names, while the parameter stores the matching save name.
	 */
	public void visit(StringChoiceType type, ParameterValue value) throws Exception
	{
		parameterControl = new ParameterControl(parameterReference, font, labelSize)
		{
			JComboBox choiceField;

			public void initialize()
			{
				StringChoiceType type = (StringChoiceType) ref.getParameterType();
				choiceField = new JComboBox(type.getChoiceDisplayStrings());
				choiceField.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						updateParameter();
					}
				});
				JLabel label = new JLabel(ref.getParameterType().getName());
				setProperties(label, choiceField);
				add(new LabeledField(label, choiceField));
			}

			public void setEditing(boolean enabled)
			{
				choiceField.setEnabled(enabled);
			}

			public void updateControl()
			{
				StringChoiceType type = (StringChoiceType) ref.getParameterType();
				ParameterValue value = ref.getParameterValue();
				// The stored save name is mapped to its display name before it is selected.
				String valueText = type.getValueAsText(value); // saved name
				String displayName = type.getChoiceDisplayName(valueText); // name to display
				choiceField.setSelectedItem(displayName);
				ParameterType param = ref.getParameterType();
				String text = "";
				if (param instanceof HasToolTip)
				{
					text = ((HasToolTip) param).getToolTipText();
				}
				if (text.trim().length() == 0 && value != null)
				{
					text = value.getDescription();
				}
				choiceField.setToolTipText(text);
			}

			public void updateParameter()
			{
				String displayName = (String) choiceField.getSelectedItem();
				StringChoiceType type = (StringChoiceType) ref.getParameterType();
				// Maps the selected display name back to the name that is saved.
				String setValueName = type.getChoiceSaveName(displayName);
				String valueText = type.getValueAsText(ref.getParameterValue());
				// Nothing is set when the current text is null or already equals the chosen save
				// name.
				if (valueText != null && !valueText.equals(setValueName))
				{
					// An empty save name clears the parameter instead of storing an empty string.
					if (setValueName.length() == 0)
						setValueName = null;
					try
					{
						ParameterValue value = null;
						if (setValueName != null)
						{
							value = type.createParameterFromText(setValueName);
						}
						setParameter(processor, ref, value);
					}
					catch (Exception ex)
					{
					}
				}
			}

			public JComponent getControl()
			{
				return choiceField;
			}
		};
	}

	/**
	 * A time field supplied by the type, plus a unit combo whose choices come from that same
	 * field.
	 */
	public void visit(DurationType type, ParameterValue value) throws Exception
	{
		parameterControl = new ParameterControl(parameterReference, font, labelSize)
		{
			DurationType.TimeField timeField;
			JComboBox unitField;

			public void initialize()
			{
				DurationType type = (DurationType) ref.getParameterType();
				timeField = type.getACompatibleTimeField();
				timeField.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						updateParameter();
					}
				});
				
				timeField.addFocusListener(new FocusAdapter()
				{
					public void focusLost(FocusEvent e)
					{
						updateParameter();
						updateControl();
					}
				});

				unitField = new JComboBox(timeField.getUnitChoiceStrings());

				// listen for units changing
				if (unitField != null)
					unitField.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							// The unit is applied to the field, then updateControl redraws from
							// the stored value and the units that value carries.
							timeField.setUnit((String)unitField.getSelectedItem());
							updateControl();
						}
					});

				JLabel label = new JLabel(ref.getParameterType().getName());
				setProperties(label, timeField, unitField);
				add(new LabeledField(label, timeField, unitField));
			}

			public void setEditing(boolean enabled)
			{
				timeField.setEditable(enabled);
				unitField.setEnabled(enabled);
			}

			public void updateControl()
			{

				ParameterType parameterType = ref.getParameterType();
				ParameterValue parameterValue = ref.getParameterValue();

				// With neither a stored value nor a type default, the field shows 0 in its current
				// unit.
				double value = 0.0;
				String unit = timeField.getUnit();

				// A stored value wins over the type's default and brings its own units.
				if (parameterValue instanceof DurationType.Value)
				{
					value = ((DurationType.Value) parameterValue).getValue();
					unit = ((DurationType.Value) parameterValue).getUnits();
				}
				else if (parameterType instanceof DurationType)
				{
					// otherwise use the default value, if one exists
					if (((DurationType) parameterType).hasDefaultValue())
					{
						value = ((DurationType) parameterType).getDefaultValue();
						unit = ((DurationType) parameterType).getDefaultUnit();
					}
				}

				timeField.setValue(value, unit);
				// evaluated does nothing right now
				boolean evaluated = false;
				Scenario scenario = this.getScenario();
				if (scenario != null)
					evaluated = scenario.getShowEvaluated();

				String toolText = "";
				if (parameterType instanceof HasToolTip)
				{
					toolText = ((HasToolTip) parameterType).getToolTipText();
				}
				if (toolText.trim().length() == 0 && parameterValue != null)
				{
					toolText = parameterValue.getDescription();
				}
				timeField.setToolTipText(toolText);
			}

			public void updateParameter()
			{
			}

			public JComponent getControl()
			{
				return timeField; // return the first component
			}
		};
	}

	public void visit(ListParameterType type, ParameterValue value) throws Exception
	{
		parameterControl = new ParameterControl(parameterReference, font, labelSize)
		{
			JList choiceField;

			public void initialize()
			{
				choiceField = new JList(new Object[] { "dummy", "dummy2", "dummy3" });
				choiceField.addListSelectionListener(new ListSelectionListener()
				{
					public void valueChanged(ListSelectionEvent e)
					{
					}
				});
				JLabel label = new JLabel("neeed to get ref here " + "namexxx");
				setProperties(label, choiceField);
				add(new LabeledField(label, choiceField));
			}

			public void setEditing(boolean enabled)
			{
			}

			public void updateControl()
			{
			}

			public void updateParameter()
			{
			}

			public JComponent getControl()
			{
				return choiceField;
			}
		};
	}

	/**
	 * Delegates editing to DistributionControl. Every action event and every focus loss writes the
	 * whole value back without comparing it to the stored one.
	 */
	public void visit(DistributionType type, ParameterValue value) throws Exception
	{
		parameterControl = new ParameterControl(parameterReference, font, labelSize)
		{
			DistributionControl distributionControl;

			public void initialize()
			{
				distributionControl = new DistributionControl(processor);
				distributionControl.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						updateParameter();
					}
				});

				distributionControl.getControl().addFocusListener(new FocusAdapter()
				{
					public void focusLost(FocusEvent e)
					{
						updateParameter();
						updateControl();
					}
				});
				JLabel label = new JLabel(ref.getParameterType().getName());
				setProperties(label, distributionControl.getControl());
				add(new LabeledField(label, distributionControl.getControl()));
			}

			public void setEditing(boolean enabled)
			{
				distributionControl.setEditable(enabled);
			}

			public void updateControl()
			{
				// The cast expects the reference to hold a DistributionType.Value or null.
				DistributionType.Value value = (DistributionType.Value) ref.getParameterValue();
				distributionControl.setValue(value);
				boolean evaluated = false;
				Scenario scenario = this.getScenario();
				if (scenario != null)
					evaluated = scenario.getShowEvaluated();
				// tool tip text
				ParameterType type = ref.getParameterType();
				String text = "";
				if (type instanceof HasToolTip)
				{
					text = ((HasToolTip) type).getToolTipText();
				}
				if (text.trim().length() == 0 && value != null)
				{
					text = value.getDescription();
				}
			}

			public void updateParameter()
			{
				DistributionType.Value value = distributionControl.getValue();
				try
				{
					setParameter(processor, ref, value);
				}
				catch (Exception ex)
				{
				}
			}

			public JComponent getControl()
			{
				return distributionControl.getControl();
			}
		};
	}

	/**
	 * Same pattern as the distribution control, using a DoubleSeriesGenericControl.
	 */
	public void visit(DoubleSeriesGenericType type, ParameterValue value) throws Exception
	{
		parameterControl = new ParameterControl(parameterReference, font, labelSize)
		{
			DoubleSeriesGenericControl doubleSeriesControl;

			public void initialize()
			{
				doubleSeriesControl = new DoubleSeriesGenericControl(processor);
				doubleSeriesControl.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						updateParameter();
					}
				});

				doubleSeriesControl.getControl().addFocusListener(new FocusAdapter()
				{
					public void focusLost(FocusEvent e)
					{
						updateParameter();
						updateControl();
					}
				});
				JLabel label = new JLabel(ref.getParameterType().getName());
				setProperties(label, doubleSeriesControl.getControl());
				add(new LabeledField(label, doubleSeriesControl.getControl()));
			}

			public void setEditing(boolean enabled)
			{
				doubleSeriesControl.setEditable(enabled);
			}

			public void updateControl()
			{
				DoubleSeriesGenericType.Value value = (DoubleSeriesGenericType.Value) ref.getParameterValue();
				doubleSeriesControl.setValue(value);
				boolean evaluated = false;
				Scenario scenario = this.getScenario();
				if (scenario != null)
					evaluated = scenario.getShowEvaluated();
				// set the tool tip text
				ParameterType type = ref.getParameterType();
				String text = "";
				if (type instanceof HasToolTip)
				{
					text = ((HasToolTip) type).getToolTipText();
				}
				if (text.trim().length() == 0 && value != null)
				{
					text = value.getDescription();
				}
				doubleSeriesControl.getControl().setToolTipText(text);
			}

			public void updateParameter()
			{
				DoubleSeriesGenericType.Value value = doubleSeriesControl.getValue();
				try
				{
					setParameter(processor, ref, value);
				}
				catch (Exception ex)
				{
				}
			}

			public JComponent getControl()
			{
				return doubleSeriesControl.getControl();
			}
		};
	}

	/**
	 * Commits only on the control's action events; no focus listener is added here.
	 */
	public void visit(DoubleTimeSeriesGenericType type, ParameterValue value) throws Exception
	{
		parameterControl = new ParameterControl(parameterReference, font, labelSize)
		{
			DoubleTimeSeriesControl doubleTimeSeriesControl;

			public void initialize()
			{
				doubleTimeSeriesControl = new DoubleTimeSeriesControl(processor);
				doubleTimeSeriesControl.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						updateParameter();
					}
				});

				JLabel label = new JLabel(ref.getParameterType().getName());
				setProperties(label, doubleTimeSeriesControl.getControl());
				add(new LabeledField(label, doubleTimeSeriesControl.getControl()));
			}

			public void setEditing(boolean enabled)
			{
				doubleTimeSeriesControl.setEditable(enabled);
			}

			public void updateControl()
			{
				DoubleTimeSeriesGenericType.Value value = (DoubleTimeSeriesGenericType.Value) ref.getParameterValue();
				doubleTimeSeriesControl.setValue(value);
				boolean evaluated = false;
				Scenario scenario = this.getScenario();
				if (scenario != null)
					evaluated = scenario.getShowEvaluated();
				// set the tool tip text
				ParameterType type = ref.getParameterType();
				String text = "";
				if (type instanceof HasToolTip)
				{
					text = ((HasToolTip) type).getToolTipText();
				}
				if (text.trim().length() == 0 && value != null)
				{
					text = value.getDescription();
				}
				doubleTimeSeriesControl.getControl().setToolTipText(text);
			}

			public void updateParameter()
			{
				DoubleTimeSeriesGenericType.Value value = doubleTimeSeriesControl.getValue();
				try
				{
					setParameter(processor, ref, value);
				}
				catch (Exception ex)
				{
				}
			}

			public JComponent getControl()
			{
				return doubleTimeSeriesControl.getControl();
			}
		};
	}

	/**
	 * The control comes from ExecutionMethodControl.getInstance instead of a constructor, and each
	 * initialize adds another action listener to it.
	 */
	public void visit(ExecutionMethodType type, ParameterValue value) throws Exception
	{
		parameterControl = new ParameterControl(parameterReference, font, labelSize)
		{
			ExecutionMethodControl executionMethodControl;

			public void initialize()
			{
				executionMethodControl = ExecutionMethodControl.getInstance();
				executionMethodControl.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						updateParameter();
					}
				});

				JLabel label = new JLabel(ref.getParameterType().getName());
				setProperties(label, executionMethodControl.getControl());
				add(new LabeledField(label, executionMethodControl.getControl()));
			}

			public void setEditing(boolean enabled)
			{
			}

			public void updateControl()
			{
				ExecutionMethodType.Value value = (ExecutionMethodType.Value) ref.getParameterValue();
				executionMethodControl.setValue(value);
				// set the tool tip text
				ParameterType type = ref.getParameterType();
				String text = "";
				if (type instanceof HasToolTip)
				{
					text = ((HasToolTip) type).getToolTipText();
				}
				if (text.trim().length() == 0 && value != null)
				{
					text = value.getDescription();
				}
				executionMethodControl.getControl().setToolTipText(text);
			}

			public void updateParameter()
			{
				ExecutionMethodType.Value value = executionMethodControl.getValue();
				try
				{
					setParameter(processor, ref, value);
				}
				catch (Exception ex)
				{
				}
			}

			public JComponent getControl()
			{
				return executionMethodControl.getControl();
			}
		};
	}

	/**
	 * Commits the control's whole value on each action event; no focus listener is added.
	 */
	public void visit(ChemicalMechanismType type, ParameterValue value) throws Exception
	{
		parameterControl = new ParameterControl(parameterReference, font, labelSize)
		{
			ChemicalMechanismControl chemicalMechanismControl;

			public void initialize()
			{
				chemicalMechanismControl = new ChemicalMechanismControl(processor);
				chemicalMechanismControl.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						updateParameter();
					}
				});

				JLabel label = new JLabel(ref.getParameterType().getName());
				setProperties(label, chemicalMechanismControl.getControl());
				add(new LabeledField(label, chemicalMechanismControl.getControl()));
			}

			public void setEditing(boolean enabled)
			{
			}

			public void updateControl()
			{
				ChemicalMechanismType.Value value = (ChemicalMechanismType.Value) ref.getParameterValue();
				chemicalMechanismControl.setValue(value);
				// set the tool tip text
				ParameterType type = ref.getParameterType();
				String text = "";
				if (type instanceof HasToolTip)
				{
					text = ((HasToolTip) type).getToolTipText();
				}
				if (text.trim().length() == 0 && value != null)
				{
					text = value.getDescription();
				}
				chemicalMechanismControl.getControl().setToolTipText(text);
			}

			public void updateParameter()
			{
				ChemicalMechanismType.Value value = chemicalMechanismControl.getValue();
				try
				{
					setParameter(processor, ref, value);
				}
				catch (Exception ex)
				{
				}
			}

			public JComponent getControl()
			{
				return chemicalMechanismControl.getControl();
			}
		};
	}

	/**
	 * Commits the control's whole value on each action event; no focus listener is added.
	 */
	public void visit(GridFamilyType type, ParameterValue value) throws Exception
	{
		parameterControl = new ParameterControl(parameterReference, font, labelSize)
		{
			GridFamilyControl gridFamilyControl;

			public void initialize()
			{
				gridFamilyControl = new GridFamilyControl(processor);
				gridFamilyControl.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						updateParameter();
					}
				});

				JLabel label = new JLabel(ref.getParameterType().getName());
				setProperties(label, gridFamilyControl.getControl());
				add(new LabeledField(label, gridFamilyControl.getControl()));
			}

			public void setEditing(boolean enabled)
			{
				gridFamilyControl.setEditable(enabled);
			}

			public void updateControl()
			{
				GridFamilyType.Value value = (GridFamilyType.Value) ref.getParameterValue();
				gridFamilyControl.setValue(value);
				// tool tip text
				ParameterType type = ref.getParameterType();
				String text = "";
				if (type instanceof HasToolTip)
				{
					text = ((HasToolTip) type).getToolTipText();
				}
				if (text.trim().length() == 0 && value != null)
				{
					text = value.getDescription();
				}
			}

			public void updateParameter()
			{
				GridFamilyType.Value value = gridFamilyControl.getValue();
				try
				{
					setParameter(processor, ref, value);
				}
				catch (Exception ex)
				{
				}
			}

			public JComponent getControl()
			{
				return gridFamilyControl.getControl();
			}
		};

	}

	/**
	 * Same pattern as the grid family control, with a RegularGridControl built without the
	 * processor.
	 */
	public void visit(RegularGridType type, ParameterValue value) throws Exception
	{
		parameterControl = new ParameterControl(parameterReference, font, labelSize)
		{
			RegularGridControl regularGridControl;

			public void initialize()
			{
				regularGridControl = new RegularGridControl();
				regularGridControl.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						updateParameter();
					}
				});

				JLabel label = new JLabel(ref.getParameterType().getName());
				setProperties(label, regularGridControl.getControl());
				add(new LabeledField(label, regularGridControl.getControl()));
			}

			public void setEditing(boolean enabled)
			{
				regularGridControl.setEditable(enabled);
			}

			public void updateControl()
			{
				RegularGridType.Value value = (RegularGridType.Value) ref.getParameterValue();
				regularGridControl.setValue(value);
				// tool tip text
				ParameterType type = ref.getParameterType();
				String text = "";
				if (type instanceof HasToolTip)
				{
					text = ((HasToolTip) type).getToolTipText();
				}
				if (text.trim().length() == 0 && value != null)
				{
					text = value.getDescription();
				}

			}

			public void updateParameter()
			{
				RegularGridType.Value value = regularGridControl.getValue();
				try
				{
					setParameter(processor, ref, value);
				}
				catch (Exception ex)
				{
				}
			}

			public JComponent getControl()
			{
				return regularGridControl.getControl();
			}
		};

	}
	
	/** No control is generated for the parameter set type.
	 * @param type
	 * @param value
	 * @throws Exception
	 */
	public void visit(ParameterSetType type, ParameterValue value) throws Exception
	{
		// Leaving this null makes getParameterControl return null for parameter sets, so callers
		// must check for it.
		parameterControl=null;
	}
}
