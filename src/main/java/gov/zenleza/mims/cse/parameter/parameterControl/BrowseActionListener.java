/*
 * Lets the user pick a path for a FileDirectoryControl through the Browse button and stores it as
 * the control's parameter value. The chooser from MIMSProperties is set up again on every click.
 * It allows only directories when the parameter type is a DirectoryType and only files otherwise.
 * After an approved pick, the absolute path is turned into a value by the FileDirectoryType and
 * passed to setParameter.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.DirectoryType;
import gov.zenleza.mims.cse.parameter.FileDirectoryType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.session.MIMSProperties;

import javax.swing.JFileChooser;

class BrowseActionListener implements java.awt.event.ActionListener {

    private final FileDirectoryControl control;

    BrowseActionListener(FileDirectoryControl control){
        this.control = control;
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fileChooser = MIMSProperties.getFileChooser();

        // set the type of selection to be allowed
        fileChooser.setFileSelectionMode(control.ref.getParameterType() instanceof DirectoryType ? JFileChooser.DIRECTORIES_ONLY
                : JFileChooser.FILES_ONLY);

        fileChooser.setDialogTitle("Select File");
        fileChooser.setApproveButtonToolTipText("Select File");
        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        fileChooser.setApproveButtonText("Select");
        fileChooser.setMultiSelectionEnabled(false);

        int retVal = fileChooser.showOpenDialog(control.browseButton);

        // Cancel or an error result returns here, before the chooser's directory or the parameter
        // is touched.
        if (retVal != JFileChooser.APPROVE_OPTION) {
            return;
        }

        FileDirectoryType fileDirectoryType = (FileDirectoryType)control.ref.getParameterType();
        ParameterValue param = null;

        //change the current directory here
        fileChooser.setCurrentDirectory(fileChooser.getSelectedFile().getParentFile());

        // A path the type rejects, or a failed setParameter, leaves the parameter as it was.
        try {
            param = fileDirectoryType.createParameterFromText(fileChooser.getSelectedFile().getAbsolutePath());
            control.setParameter(control.generator.processor, control.ref, param);
        } catch (Exception ex) {

        }
    }
}
