package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.cse.scenario.ParameterSpecifierUtils;
import gov.zenleza.mims.library.LibraryGUI;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

/**
 * The parameter panel for editing the list of parameters directly in a
 * parameterSet
 * 
 */
public class ParameterSetPanel extends EditablePPanel
{

	protected ParameterSet parameterSet;

	/**
	 * The containerName is passed into the ParameterUtils methds to select the
	 * parameterType from a container. It is the name of the containing
	 * parameter specifier.
	 * 
	 * @see ParameterUtils#chooseSpec
	 */
	protected String containerName;

	/**
	 * The containerBindName is passed into ParameterUtils methods to select the
	 * parameterType from a container. This is the name that the parameter
	 * specifier is bound as in the container.
	 * 
	 * @see ParameterUtils#chooseSpec
	 * @see ParameterUtils#defineNewModuleParameterReference
	 */
	protected String containerBindName;

	
	/**
	 * Constructor for ParameterSetPanel.
	 * 
	 * @param processor
	 *            the command processor for this panel to use
	 * @param model
	 *            the table model for this panel to use
	 */
	public ParameterSetPanel(ParameterSet parameterSet, CommandProcessor processor, PRDataModel model,
			boolean editingAllowed, boolean isInSet, String containerName, String containerBindName)
	{
		super(parameterSet, processor, model, editingAllowed);
		this.parameterSet = parameterSet;
		this.containerName = containerName;
		this.containerBindName = containerBindName;
		model.setContainerName(containerName);
		model.setContainerBindName(containerBindName);
		// The model uses the set's base specifier, not the set itself, replacing the value
		// ParameterSetGUI set before.
		model.setBaseParameterSpecifier(parameterSet.getBaseParameterSpecifier());
	}

	/**
	 * @see javax.swing.JComponent#revalidate()
	 */
	public void revalidate()
	{
		// only the model and the table are revalidated, not the panel itself
		if (table != null)
		{
			// Until the table exists, calls do nothing, and the panel's own layout is never
			// revalidated. fireTableDataChanged makes the table re-read the row count.
			model.revalidate();
			model.fireTableDataChanged();
			table.revalidate();
		}

	}

	/**
	 * removes the parameterReferences from the parameterSet.
	 */
	protected void removeParameterReferences()
	{
		// The selection is read before it is cleared below.
		List params = table.getSelectedReferences(false);

		// Before removing the selected reference, clear the selection
		table.clearSelection();

		processor.executeAndHandleException(new ParameterSpecifierUtils.RemoveParameterReferencesCmd(
				parameterSet, params));

	}

    /**
     * The addParameterReferences method adds a selected parameter or parameterSet
     * to the ParametersSpecifier. By clicking on the add button, an
     * AddParameterReferencesCmd is executed.
     *
     * @param chooseByName
     *            Set true if parameter is to be selected by name else false.
     */
	protected void addParameterReferences(boolean chooseByName)
	{
		try
		{
			ModuleParameterReference pr = null;
			Frame rootFrame = (Frame)this.getTopLevelAncestor();
			ParameterType parameterType = null;

			if (chooseByName)
			{
				parameterType = ParameterUtils.chooseNameCreateParameterSpec(rootFrame);
			}
			else
            {
                parameterType =
                    ParameterUtils.chooseSpec(rootFrame, true, containerName,
                            containerBindName);
            }

            // Names are checked against the set's current references before anything is built. A
            // null type means nothing was chosen, and the method then adds nothing.
            if ((parameterType != null)
                    && ParameterUtils.doesSpecNameExist(parameterType.getName(), parameterSet
                            .getParameterReferences()))
            {
				DefaultUserInteractor.get().notify("Error",
                        "Parameter Name: [" + parameterType.getName() + "] already exists.", 
                        UserInteractor.ERROR);
				return;
			}

			if (parameterType != null)
			{
				pr = new ModuleParameterReference(parameterType, null, false, "", true, false, false);
			}

			ParameterReference newPR;

			if (parameterType != null && pr != null
					&& (newPR = ParameterUtils.defineNewModuleParameterReference(pr, parameterType, containerBindName)) != null)
			{

				ArrayList prs = new ArrayList();
				prs.add(newPR);

				// if the file is output add a file name parameter if one does
				// not exist
				if (newPR.getParameterType() instanceof FileDirectoryType
						&& newPR instanceof ModuleParameterReference
						&& ((ModuleParameterReference)newPR).isOutput()
						&& getOutputFileInternalNameMatch(((ModuleParameterReference)newPR).getInternalName()) == null
						&& DefaultUserInteractor.get().selectOption("Add FileName Parameter", "Do you want to add a corresponding FileName Parameter?",
								 UserInteractor.YES_NO, UserInteractor.YES) == UserInteractor.YES)
				{
					// Both the existing references and the pending prs are passed. A null name
					// means only newPR is added.
					String fileNamePSName = ParameterUtils.enterSpecName("FileName Parameter",
							parameterSet.getParameterReferences(), prs);
					if (fileNamePSName != null)
					{
						FileNameType fileNamePS = new FileNameType(fileNamePSName);
						// The FileName reference copies the output's required flag and uses its
						// own upper-cased name as its internal name. It also records the output's
						// internal name, which is what getOutputFileInternalNameMatch later
						// matches on.
						ModuleFileNameReference fileNameRef = new ModuleFileNameReference(
								fileNamePS, null, ((ModuleParameterReference)newPR).getIsRequired(), fileNamePS
										.getName().toUpperCase(), true, false, false,((ModuleParameterReference)newPR).getInternalName());
						prs.add(fileNameRef);
					}

				}

				// Only newPR gets this set as its specifier here. Both references go into a single
				// AddParameterReferencesCmd.
				newPR.setParameterSpecifier(parameterSet);
				table.parameterSpecifier = parameterSet;
				ParameterSpecifierUtils.AddParameterReferencesCmd cmd = new ParameterSpecifierUtils.AddParameterReferencesCmd(
						parameterSet, prs);
				// This uses execute rather than executeAndHandleException, so a failing command
				// reaches the catch below and is reported there.
				processor.execute(cmd);
				setButtonState();
				this.revalidate();
			}
		}
		catch (Exception e)
		{
			interactor.notifyOfException("Failure Adding Parameter Value", e,
                    UserInteractor.ERROR);
		}

	}

	/**
	 * copyDownParameterValue copies the selected parameter value of the
	 * selected parameter reference to all parameter values of the same type as
	 * that on of the selected parameter specifiers. An composite command is
	 * executed for the copy down operation.
	 */
	protected void copyDownParameterValue()
	{
		List params = table.getSelectedReferences(false);

		// get parameter
		ParameterReference pr = table.getSelectedParameterReference();
		ParameterValue pv = pr.getParameterValue();
		Class type = pr.getParameterType().getClass();

		List l = new ArrayList();
		for (int i = 0; i < params.size(); i++)
		{
			ParameterReference prOther = (ParameterReference)params.get(i);

			// The class must match exactly; a subclass of the selected type does not count. Every
			// command receives the same ParameterValue instance.
			if (prOther.getParameterType().getClass() == type)
			{
				l.add(new ParameterReference.SetParameterCmd(prOther, pv, false));
			}
		}
		// With no match, no command is executed and nothing reaches the processor.
		if (!l.isEmpty())
		{
			processor.executeAndHandleException(new CompositeCommand("Copy Down", l));
		}
		setButtonState();
	}

	/**
	 * Reorder the parameterReferences
	 */
	protected void reorderParameterReference(int position)
	{
		if (table != null)
		{
			processor.executeAndHandleException(new ParameterSpecifierUtils.ReorderParameterReferenceCmd(
					position, parameterSet, table));
		}
		// Button state is refreshed even when there is no table.
		setButtonState();
	}

	/**
	 * Searches the ModuleFileNameReferences in the parameterSet looking for a
	 * match in the outputFileInternal name. This would indicate that the
	 * outputFileInternalName has a corresponding file name Parameter.
	 * 
	 * @param internalName
	 *            the internalName of the table entry being checked
	 * @return the matching reference, or null if there is none
	 */
	private ModuleFileNameReference getOutputFileInternalNameMatch(String internalName)
	{
		// Each access builds a fresh list through getParameterReferences. The first matching
		// reference is returned.
		for (int i = 0; i < parameterSet.getParameterReferences().size(); i++)
		{
			ParameterReference prTemp = (ParameterReference)parameterSet.getParameterReferences()
					.get(i);
			if (!(prTemp instanceof ModuleFileNameReference))
			{
				continue;
			}
			ModuleFileNameReference mprTemp = (ModuleFileNameReference)prTemp;
			if (mprTemp.getOutputFileInternalName().equals(internalName))
			{
				return mprTemp;
			}
		}
		return null;
	}

	/**
	 * This method is invoked when a user selects the menu item "Select from
	 * Library..." under a parmeterSet parameterType menu. (for example,
	 * Select from scenario...)
	 */
	protected void selectParameterFromLibrary()
	{
		ParameterReference pr = table.getSelectedParameterReference();
		ParameterType type = pr.getParameterType();

		try
		{
			// get member from library
			List members = LibraryGUI.chooseAndGetMembers(((ValueFromLibrary)type).getLibraryCategoryName(), true, false,
					true, 2, false, containerName, containerBindName, null);

			// Only the first chosen member is used. An empty choice leaves the value unchanged.
			if (members.size() > 0)
			{
				ParameterValue pv = ((ValueFromLibrary)type).createParameter(members.get(0));
				ParameterReference.SetParameterCmd cmd = new ParameterReference.SetParameterCmd(pr, pv, true);
				processor.executeAndHandleException(cmd);
			}
		}
		catch (Exception e)
		{
			DefaultUserInteractor.get().notifyOfException(
					"Failure Adding " + ((ValueFromLibrary)type).getLibraryCategoryName(), e,
					UserInteractor.ERROR);
		}
	}

	/**
	 * Parameter specs can be changed whenever editing is allowed.
	 */
	protected boolean canChangeParameterSpecs()
	{
			return editingAllowed;
	}

	/**
	 * Remove the special character and replace with underscore
	 * 
	 * @param text
	 *            to replace the special character with an underscore
	 * @return the new string.
	 */
	private String removeSpecialChars(String text)
	{
		StringBuffer sb = new StringBuffer(text);
		for (int i = 0; i < sb.length(); i++)
		{
			char ch = sb.charAt(i);
			// Replace characters 0 through 47
			if (ch <= 47)
			{
				sb.setCharAt(i, '_');
			}
			else if ((ch >= 58 && ch <= 64) || (ch >= 91 && ch <= 96) || (ch >= 123))
			{
				sb.setCharAt(i, '_');
			}
		}
		return sb.toString();
	}

}
