package gov.zenleza.trim.util;

import java.io.BufferedWriter;

/**
 * An extension of the DataRowAcceptor interface with file methods
 * - uses buffered writer to file to send output.
 */
public interface FileDataRowAcceptor extends DataRowAcceptor {

  /*
   * Does nothing or throws an exception
   */
  public void reinitialize(String fileName, String columnDelimiter) throws Exception;

  /**
   * Does nothing or throws an exception
   */
  public void reinitialize(BufferedWriter os, String columnDelimiter) throws Exception;

  /**
   * Writes the headerRow to the output stream
   */
  public void acceptHeaderRow(String rowString) throws Exception;

  /**
   * Closes the file or output stream
   */
  public void close() throws Exception;

  /**
   * Sets the number formatter for converting double values to numbers
   */
  public void setNumberFormatter(QuickNumberFormat qnf);
}
