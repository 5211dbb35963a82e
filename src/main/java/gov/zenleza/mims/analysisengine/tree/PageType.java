/*
 * Describes the output target of a page as plain settable values: the form, the output file,
 * whether that file is removed at exit, and a Layout. The constants give fixed page sizes, in
 * pixels for JPEG and in inches for PDF or the screen.
 */
package gov.zenleza.mims.analysisengine.tree;

import java.io.Serializable;

/**
 * Where a page is drawn: on the screen ("SCREEN") or into a "PDF" or "JPEG" file, and how the
 * page is laid out.
 */
public class PageType implements Serializable
{
    static final long serialVersionUID = 1L;

    /** The size of a JPEG page, in pixels. */
    public static final int JPEG_WIDTH = 800;
    public static final int JPEG_HEIGHT = 600;
    /** The size of a PDF page or a screen window, in inches. */
    public static final double PAGE_WIDTH = 11.0;
    public static final double PAGE_HEIGHT = 8.5;

    private String form = "SCREEN";
    /**
     * Null until set. The filename is used by the PDF and JPEG forms.
     */
    private String filename = null;
    private boolean deleteTemporaryFileOnExit = false;
    /**
     * Null until setLayout is called; nothing here supplies a default layout.
     */
    private Layout layout = null;

    /**
     * @param form "SCREEN", "PDF" or "JPEG"
     */
    public void setForm(String form)
    {
        this.form = form;
    }

    public String getForm()
    {
        return form;
    }

    /**
     * @param filename the file a PDF or JPEG page is written to
     */
    public void setFilename(String filename)
    {
        this.filename = filename;
    }

    public String getFilename()
    {
        return filename;
    }

    /**
     * @param delete if the file is deleted when the program exits
     */
    public void setDeleteTemporaryFileOnExit(boolean delete)
    {
        this.deleteTemporaryFileOnExit = delete;
    }

    public boolean isDeleteTemporaryFileOnExit()
    {
        return deleteTemporaryFileOnExit;
    }

    public void setLayout(Layout layout)
    {
        this.layout = layout;
    }

    public Layout getLayout()
    {
        return layout;
    }
}
