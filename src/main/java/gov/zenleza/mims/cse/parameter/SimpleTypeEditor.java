/*
 * Provides a modal editor for simple parameter types that pairs an optional labelled value field
 * with the inherited description text area. apply picks the constructor that matches the owner
 * window and shows the editor. The caller's ActionListener is attached to the OK button only when
 * editing is allowed. DescriptionActionListener is one such listener: it finds the enclosing
 * editor from the button that fired and issues a SetDescriptionCmd through a CommandProcessor when
 * the description text has changed.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.util.Describable;
import gov.zenleza.mims.util.ModalEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A modal editor for simple parameter types. The value of
 * the parameter is entered in the text field and the rest of
 * the dialog is used for editing the description.
 *
 * @see Describable.SetDescriptionCmd
 */
public class SimpleTypeEditor extends ModalEditor {
	/**
	 * Created only when a label is given; it stays null otherwise.
	 */
	protected JTextField field;

	SimpleTypeEditor(Frame parent, String label, String text, boolean allowEmpty,
				ActionListener l, String description, boolean allowEdit,
				ParameterType type) {
		super(parent);
		initialize(label,text,allowEmpty,l,description,allowEdit,type);
	}
	SimpleTypeEditor(Dialog parent, String label, String text, boolean allowEmpty,
				ActionListener l, String description, boolean allowEdit,
				ParameterType type) {
		super(parent);
		initialize(label,text,allowEmpty,l,description,allowEdit,type);
	}
	private void initialize(String label, String text, boolean allowEmpty,
							ActionListener l, String description, boolean allowEdit,
							ParameterType type) {
		// The window title comes from the description argument, while the text area is filled from
		// the type's own description.
		setTitle(description);
		scrollPane.setBorder(new TitledBorder("Description"));
		textArea.setText(type.getDescription());
		// In read-only mode the caller's listener is never attached, so OK cannot apply anything.
		if (allowEdit) {
			OKButton.addActionListener(l);
		}
		textArea.setEnabled(allowEdit);


		if(label!=null) {
			JPanel panel = new JPanel();
			getContentPane().add(panel,BorderLayout.NORTH);
			panel.setLayout(new FlowLayout(FlowLayout.LEADING,5,0));
			panel.add(new JLabel(label));
			field = new JTextField(text);
			panel.add(field);
			field.setEnabled(allowEdit);
			field.setColumns(25);

			// When empty text is not allowed, OK is enabled only while the field holds at least
			// one character. The check first runs on the first edit, not at construction.
			if(!allowEmpty) {
				final JButton localOKButton = OKButton;
				field.getDocument().addDocumentListener(new DocumentListener() {
					public void insertUpdate(DocumentEvent e) {checkLength();}
					public void removeUpdate(DocumentEvent e) {checkLength();}
					public void changedUpdate(DocumentEvent e) {checkLength();}
					private void checkLength() {
						localOKButton.setEnabled(field.getText().length()>0);
					}
				});
			}

		}

	}
	/**
	 * Gets the value from the editor.
	 */
	public String getFieldText() {
		return field.getText();
	}
	/**
	 * Gets the description associated with the parameter type.
	 */
	public String getDescription() {
		return textArea.getText();
	}


	/**
	 * Frame and Dialog owners get the matching constructor; a null or any other kind of Window
	 * falls back to a null Frame owner.
	 */
	public static void apply(Window owner, String label,String text,
							boolean allowEmpty, ActionListener l,
							String description, boolean allowEdit, ParameterType type)  {
		SimpleTypeEditor editor;
		if (owner instanceof Frame)
			editor = new SimpleTypeEditor((Frame)owner,label,text,allowEmpty,l,description,allowEdit,type);
		else if (owner instanceof Dialog)
			editor = new SimpleTypeEditor((Dialog)owner,label,text,allowEmpty,l,description,allowEdit,type);
		else
			editor = new SimpleTypeEditor((Frame)null,label,text,allowEmpty,l,description,allowEdit,type);
		editor.setVisible(true);

	}

	/**
	 * Walks up the component parents from the given component, usually the OK button, until it
	 * reaches the enclosing SimpleTypeEditor.
	 */
	public static SimpleTypeEditor getEditorFromButton(Component c) {

		while(!(c instanceof SimpleTypeEditor)) {
			c = c.getParent();
		}
		return (SimpleTypeEditor)c;
	}

	/**
	 * An action listener to be attached to SimpleTypeEditors that
	 * handles changing the type's description.
	 */
	public static class DescriptionActionListener implements ActionListener {
		protected ParameterType type;
		protected CommandProcessor processor;
		public DescriptionActionListener(ParameterType type, CommandProcessor processor) {
			this.type = type;
			// A null processor is replaced with a new CommandProcessor of its own, so
			// actionPerformed always has one to run commands through.
			this.processor = (processor==null?new CommandProcessor():processor);
		}

		public void actionPerformed(ActionEvent ae) {
				SimpleTypeEditor editor=getEditorFromButton((Component)ae.getSource());
				String s = editor.getDescription();
				// The command is issued only when the text differs from the type's current
				// description, so an unchanged OK adds no command.
				if(!s.equals(type.getDescription())) {
					processor.executeAndHandleException(new Describable.SetDescriptionCmd(type,s));
				}
			}
	}


}
