/*
 * JDialog whose content pane takes its background colour from MIMSProperties when constructed, for
 * either a frame or a dialog owner.
 */
package gov.zenleza.mims.util;

import gov.zenleza.mims.session.MIMSProperties;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A dialog in the colours of the mims program.
 */
public class MDialog extends JDialog
{
  public MDialog(Frame owner, String title, boolean modal)
  {
    super(owner, title, modal);
    getContentPane().setBackground(MIMSProperties.getBackground());
  }

  public MDialog(Dialog owner, String title, boolean modal)
  {
    super(owner, title, modal);
    getContentPane().setBackground(MIMSProperties.getBackground());
  }

  public MDialog(Frame owner, boolean modal)
  {
    // The short form has an empty title; setTitle can give it one later.
    this(owner, "", modal);
  }
}
