package gov.zenleza.mims.apps.filestat;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * One class or interface spanning startObject through closeBrace; its line counts leave out the
 * text of classes nested inside it.
 */
public class JAVAObject
{
  private int startObject = -1;
  private int openBrace = -1;
  private int closeBrace = -1;

  private String objectName = null;
  private JAVAObject outerObject = null;
  private StringBuffer fileText = null;

  private ArrayList methods = null;
  private ArrayList innerObjects = null;
  private JAVAStats objectStats = null;

  private int linesOfComments = 0;
  private int linesOfCode = 0;
  private int totalLines = 0;
  private int methodCount = 0;

  public JAVAObject(StringBuffer fileText,
                      JAVAObject outerObject,
                      int startObject, int openBrace, int closeBrace)
  {
    this.outerObject = outerObject;
    this.startObject = startObject;
    this.openBrace = openBrace;
    this.closeBrace = closeBrace;
    this.fileText = fileText;

    // set the (potentially fully qualified) object name
    if(outerObject == null)
      this.objectName = extractObjectName(fileText, startObject, openBrace);
    else
      this.objectName = outerObject.getObjectName() +
                        "." +
                        extractObjectName(fileText, startObject, openBrace);

    // now extract the methods, if any, and set
    // up their stats
    extractMethods();

    // compute the real LOC for this object
    computeStats();
  }


  // compute the line counts for this object, excluding its inner objects
  private void computeStats()
  {
    // The region starts at the declaration, not the open brace, so the header line and both braces
    // are counted too.
    objectStats = new JAVAStats(this.fileText, this.startObject, this.closeBrace);

    // -- measure the stats on this object as a whole
    // -- subtract out the inner object stats
    // -- add the LOC for the functions in the object

    // -- first, get stats for the object as a whole
    linesOfComments = objectStats.getLinesOfComments();
    linesOfCode = objectStats.getLinesOfCode();
    totalLines = objectStats.getTotalLines();
    methodCount = this.methods.size();
    // Adds one code line per method, since a method header has no semicolon or listed keyword and
    // would not be counted otherwise.
    linesOfCode = linesOfCode + methodCount;

    // now go through the inner objects and subtract the LOC
    JAVAObject innerObject = null;

    for(int i = 0; i < this.innerObjects.size(); i++)
    {
      innerObject = (JAVAObject) this.innerObjects.get(i);

      linesOfComments = linesOfComments - innerObject.getLinesOfComments();
      // Subtracts only the inner object's text-based count; its per-method extra lines were never
      // part of this object's raw stats, so they stay counted here.
      linesOfCode = linesOfCode - (innerObject.getLinesOfCode() - innerObject.getMethodCount());
      totalLines = totalLines - innerObject.getTotalLines();
    }
  }
  

  /**
   * The name is the token after the last "class " in the declaration text, or else after the last
   * "interface ". If neither is found, the name is "unknownClass".
   */
  private String extractObjectName(StringBuffer fileText,
                                   int startObject,
                                   int openBrace)
  {
    String decl = fileText.substring(startObject, openBrace);
    int startName = decl.lastIndexOf("class ");

    if(startName == -1)
    {
      startName = decl.lastIndexOf("interface ");

      if(startName == -1)
        return "unknownClass";
    }

    decl = decl.substring(startName);

    StringTokenizer tokens = new StringTokenizer(decl);
    String keyword = tokens.nextToken();
    String objectName = tokens.nextToken();

    return objectName;

  }

  private boolean isInnerObject(StringBuffer fileText,
                                   int startObject, int openBrace)
  {
    // Only the text "class " marks a nested object; every other brace body goes on to the method
    // check.
    if(fileText.substring(startObject, openBrace).lastIndexOf("class ") > -1)
    {
      return true;
    }
    else
      return false;
  }

  /**
   * Walks only the top-level brace pairs inside this body. Deeper braces belong to the enclosing
   * method or inner object, and inner objects recurse through their own constructor.
   */
  private void extractMethods()
  {
    // look inside for all {} bodies
    // examine each to see if they are methods

    // don't recurse -- all inner methods are part of the outer ones

    this.methods = new ArrayList(100);
    this.innerObjects = new ArrayList(100);

    int startObject = openBrace + 1;
    int endObject = closeBrace;

    int startInnerObject = -1;
    int openInnerObject = -1;
    int closeInnerObject = -1;

    int openMethod = -1;
    int closeMethod = -1;

    ArrayList methodBodies = null;

    while(true)
    {
      openMethod = JAVAFile.findOpenBrace(fileText, startObject, endObject);

      // found no method open brace -- we're done
      if(openMethod == -1)
        break;

      closeMethod = JAVAFile.findCloseBrace(fileText, openMethod + 1, endObject);

      // found no method close brace -- bad source
      if(closeMethod == -1)
        break;

      // The text from the end of the previous body up to this open brace is the header that
      // classifies the body.
      if(isInnerObject(fileText, startObject, openMethod))
      {
        JAVAObject innerObj = new JAVAObject(fileText, this,
                                             startObject, openMethod, closeMethod);
        innerObjects.add(innerObj);
      }
      else
      {
        // A body whose header yields no method name adds nothing to the method list or the method
        // count.
        if(!(JAVAMethod.extractMethodName(fileText, 
                                          startObject, openMethod)).equals("unknownMethod"))
        {
          JAVAMethod method = new JAVAMethod(fileText, startObject, openMethod, closeMethod);

          methods.add(method);
        }
      }

      // -- set up for processing next object
      startObject = closeMethod + 1;
    }

    methods.trimToSize();
    innerObjects.trimToSize();
  }

  
  public int getMethodCount()
  {
    return this.methodCount;
  }

  public int getLinesOfComments()
  {
    return this.linesOfComments;
  }

  public int getLinesOfCode()
  {
    return this.linesOfCode;
  }

  public int getTotalLines()
  {
    return this.totalLines;
  }

  public String getObjectName()
  {
    return this.objectName;
  }

  /**
   * Holds only this object and its direct inner objects; classes nested more deeply are not
   * included.
   */
  public ArrayList getAllObjects()
  {
    ArrayList allObjs = new ArrayList(10);

    // -- add this object itself, then its direct inner objects
    allObjs.add(this);

    JAVAObject inner = null;

    for(int i = 0; i < this.innerObjects.size(); i++)
    {
      inner = (JAVAObject) this.innerObjects.get(i);
      allObjs.add(inner);
    }

    allObjs.trimToSize();
    return allObjs;
  }
}
