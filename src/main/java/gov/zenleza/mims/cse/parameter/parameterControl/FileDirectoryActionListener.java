/*
 * Forwards each action event, such as Enter in the path field, to
 * FileDirectoryControl.updateParameter so the typed path is committed.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

class FileDirectoryActionListener implements java.awt.event.ActionListener {

    private final FileDirectoryControl control;

    FileDirectoryActionListener(FileDirectoryControl control){
        this.control = control;
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
            control.updateParameter();
    }
}
