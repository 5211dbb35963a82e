package gov.zenleza.mims.module;

import gov.zenleza.mims.util.FileMethods;

import java.io.Serializable;

/**
 * Title:CtrlFile; 
 * <p>This class holds the data for a Control File.</p>
 * <p>A control file consists of a filename and a text. </p>
 */
public class CtrlFile implements Serializable
{

	/** serialization version */
      static final long serialVersionUID = 1L;

	protected String fileName;
	protected String text;

	
      /**
       * CtrlFile construtor. 
       * Filename will be set to one without illegal characters.
       * Default text will be empty String "" .
       * @param fileName String The fileName to set to.
       */
	public CtrlFile(String fileName)
	{
		// Only the constructor cleans the name. Names set through setFileName are stored exactly
		// as given.
		this.fileName = FileMethods.toFileName(fileName);

		// Text starts as "", never null.
		text = "";
	}

	/**
	 * Set the fileName to the new one specified.
	 * No verification is done.
	 * @param fileName String
	 */
      public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

}
