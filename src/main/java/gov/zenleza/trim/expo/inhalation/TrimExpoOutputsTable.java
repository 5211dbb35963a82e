/*
 * Holds one header and body pair as mutable strings. Both start empty, not null, so a table can be
 * filled one part at a time.
 */
package gov.zenleza.trim.expo.inhalation;

/**
 * One table of a trim.expo outputs file: the header paragraph (e.g. the line
 * "PERSONDAYS,DM8H,CHILD,MOD") and the body paragraph holding its levels and counts.
 * The first table of a file holds the run header and an empty body.
 */
public class TrimExpoOutputsTable {

  private String header = "";
  private String body = "";

  public TrimExpoOutputsTable() {
  }

  public String getHeader() {
    return header;
  }

  public void setHeader(String header) {
    this.header = header;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }
}
