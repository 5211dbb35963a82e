/*
 * Writes a module's parameter declarations as indented XML, one element per parameter reference,
 * nested inside a parameters element. The export entry point hands the module execution's
 * reference list to writeParameters. For each reference, a visit overload picks the element tag
 * and an optional default text and leaves them in shared fields. writeParameters then adds common
 * attributes, extra attributes that depend on the type, and an escaped description. Parameter sets
 * recurse, so the shared fields are copied into locals before any nested call can overwrite them.
 * replaceSpecialChars escapes attribute and element text, and writeXMLHeader writes the document
 * prologue.
 */
package gov.zenleza.mims.module;

import gov.zenleza.mims.cse.parameter.BaseParameterTypeVisitor;
import gov.zenleza.mims.cse.parameter.BooleanType;
import gov.zenleza.mims.cse.parameter.ChemicalMechanismType;
import gov.zenleza.mims.cse.parameter.DateType;
import gov.zenleza.mims.cse.parameter.DirectoryType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesConstantType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesFromDelimitedTextFileType;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.DurationType;
import gov.zenleza.mims.cse.parameter.FileNameType;
import gov.zenleza.mims.cse.parameter.GridFamilyType;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.LongType;
import gov.zenleza.mims.cse.parameter.Models3GriddedVariableType;
import gov.zenleza.mims.cse.parameter.ModuleFileNameReference;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.RegularGridType;
import gov.zenleza.mims.cse.parameter.SimpleFileType;
import gov.zenleza.mims.cse.parameter.StringRenderable;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.cse.parameter.TypedFileType;

import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;

/**
 * Exports the configuration data required for a module in the module.xml file
 * for a module.
 *
 **/
public class LegacyModuleXMLExporter extends BaseParameterTypeVisitor
{
  /**
   * Output target supplied by the caller; nothing in this class closes it.
   */
  protected FileWriter writer;
  protected LegacyModule dp;
  /**
   * Reference being written in the current loop pass; a nested writeParameters call replaces it,
   * so code after the recursion must not read it.
   */
  protected ModuleParameterReference ref;
  /**
   * Default text chosen by the last visit call, or null when no default attribute should be
   * written.
   */
  protected String defValue;

  /**
   * Tag name chosen by the last visit call; null means the parameter is skipped.
   */
  protected String XMLTagName = null;

  private String crlf = System.getProperty("line.separator");

  public LegacyModuleXMLExporter(LegacyModule dp, FileWriter writer)
  {
    this.dp = dp;
    this.writer = writer;
  }

  /**
   * Writes the parameters of the module's execution at the given indentation; the XML header, if
   * needed, must be written first with writeXMLHeader.
   */
  public void export(String prefix) throws Exception
  {
    writeParameters(dp.getExecution().getParameterReferences(), prefix);
  }

  /**
   * Writes one parameters element at the indent in prefix, with child elements indented two spaces
   * further; nested parameter sets come out two more levels deep.
   */
  protected void writeParameters(List parameters, String prefix) throws Exception
  {
    writer.write(prefix + "<parameters>" + crlf);
    prefix += "  ";
    Iterator it = parameters.iterator();
    while (it.hasNext())
    {
      // Each list entry is cast to ModuleParameterReference, so a list holding any other kind of
      // object fails here with a ClassCastException.
      ref = (ModuleParameterReference)it.next();
      ParameterType type = ref.getParameterType();

      /* execute the appropriate accept method */
      callAccept(type, ref.getParameterValue());
      // Local copies keep this parameter's tag and default through the recursive call below, which
      // resets both fields for every nested parameter.
      String XMLTagName = this.XMLTagName;
      String defValue = this.defValue;
      // Only visit(Object, Object) and uncovered types leave the tag null; such references produce
      // no output at all.
      if (XMLTagName == null)
        continue;

      String s = prefix + "<" + XMLTagName;
      /* add common attributes */
      s += crlf + prefix + "      name=\"" + type.getName().trim() + "\"";
      s += crlf + prefix + "      internalName=\"" + ref.getInternalName().trim() + "\"";
      // References to an MObject carry its type and, if it is non-blank, its name; every other
      // reference is marked as belonging to "self".
      if (ref instanceof ModuleParameterReferenceToMObject) {
          s += crlf + prefix + "      mObjectType=\"" + ((ModuleParameterReferenceToMObject) ref).getMObjectType() + "\"";
          String mObjectName = ((ModuleParameterReferenceToMObject) ref).getMObjectName();
          if (mObjectName != null && mObjectName.trim().length() > 0)
          {
            s += crlf + prefix + "      mObjectName=\"" + mObjectName + "\"";
          }
      } else {
          s += crlf + prefix + "      mObjectType=\"self\"";
      }

      // Both flags set gives "inout", which wins over either single mode; neither flag set leaves
      // mode as an empty attribute.
      String modeString = "";
      if (ref.isInput())
      {
        modeString = "input";
      }
      if (ref.isOutput())
      {
          modeString = "output";
      }
      if (ref.isInput() && ref.isOutput())
      {
        modeString = "inout";
      }
 
      s += crlf + prefix + "      mode=\"" + modeString + "\"";

      s += crlf + prefix +
            "      required=\"" + (ref.getIsRequired() ? "yes" : "no") + "\"";

      s += crlf + prefix +
          "      readOnly=\"" + (ref.isReadOnly() ? "yes" : "no") + "\"";

      // The annotation is written only if its trimmed text is non-empty, and it is escaped because
      // it is free text.
      if (ref.getAnnotation() != null &&
          ref.getAnnotation().toString().trim().length() > 0)
      {
        s += crlf + prefix +
            "      annotation=\"" + replaceSpecialChars(ref.getAnnotation().toString()) + "\"";
      }

      // Parameter sets, chemical mechanisms, grid families, regular grids and delimited time
      // series set no default, so they never get this attribute.
      if (defValue != null)
      {
        s += crlf + prefix +
            "      default=\"" + replaceSpecialChars(defValue) + "\"";
      }

      /* add extra info for interface parameters */
      if (ref instanceof ModuleFileNameReference)
      {
        s += crlf + prefix +
            "      internalNameOfOutputFile=\"" +
            ((ModuleFileNameReference)ref).getOutputFileInternalName() +
            "\"";
      }

      /* add extra info for date parameter */
      if (type instanceof DateType)
      {
        // With no value the format is the literal "Default"; otherwise each '/' becomes '_', so
        // "MM/dd/yyyy" is written as "MM_dd_yyyy".
        String format = "Default";
        if (ref.getParameterValue() != null)
        {
          format = ((DateType.Value)ref.getParameterValue()).getFormat();
          //replace / with _
          StringBuffer sb = new StringBuffer(format);
          for (int i = 0; i < sb.length(); i++)
          {
            if (sb.charAt(i) == '/')
            {
              sb.setCharAt(i, '_');
            }
          }
          format = sb.toString();
        }
        s += crlf + prefix +
            "      format=\"" + format + "\"";
      }

      /* add extra info for Double time series from delimited text files */
      if (type instanceof DoubleTimeSeriesFromDelimitedTextFileType)
      {
        // The file, delimiter, date and label attributes come from the value, so they are written
        // only when a value exists.
        if (ref.getParameterValue() != null)
        {
          DoubleTimeSeriesFromDelimitedTextFileType.Value value =
              (DoubleTimeSeriesFromDelimitedTextFileType.Value)ref.
              getParameterValue();
          DoubleTimeSeriesFromDelimitedTextFileType paramType =
              (DoubleTimeSeriesFromDelimitedTextFileType)type;
          String units = paramType.getUnits().toString();
          s += crlf + prefix +
              "      units=\"" + units + "\"";
          s += crlf + prefix +
              "      filename=\"" + value.getFileName() + "\"";
          String delimName =
              DoubleTimeSeriesFromDelimitedTextFileType.
              getDelimiterName(value.getDelimiter());
          s += crlf + prefix +
              "      delimiter=\"" + delimName + "\"";
          boolean mltd = value.getTreatMultipleDelimiterAsOne();
          s += crlf + prefix +
              "      multipleDelimiterAsOne=\"" + (mltd ? "yes" : "no") + "\"";
          s += crlf + prefix +
              "      dateLabel=\"" + value.getDateLabel() + "\"";
          s += crlf + prefix +
              "      dateFormat=\"" + value.getDateFormat() + "\"";
          s += crlf + prefix +
              "      timeZone=\"" + value.getTimeZone() + "\"";
          s += crlf + prefix +
              "      applyDaylightSavings=\"" +
              (value.getApplyDaylightSavings() ? "yes" : "no") + "\"";
          s += crlf + prefix +
              "      valueLabel=\"" + value.getValueLabel() + "\"";
        }
      }

      /* add extra info for gridded data */
      if (type instanceof RegularGridType)
      {
        // Family and grid names come from the stored value and are omitted when the reference has
        // none.
        if (ref.getParameterValue() != null)
        {
          RegularGridType.Value value =
              (RegularGridType.Value)ref.getParameterValue();
          s += crlf + prefix +
              "      familyName=\"" + value.getFamilyName() + "\"";
          s += crlf + prefix +
              "      gridName=\"" + value.getGridName() + "\"";
        }
      }

      /* add extra info for Duration parameter */
      if (type instanceof DurationType)
      {
        // Same format handling as for dates: "Default" when there is no value, otherwise slashes
        // become underscores.
        String format = "Default";
        if (ref.getParameterValue() != null)
        {
          format = ((DurationType.Value)ref.getParameterValue()).getFormat();
          //replace / with _
          StringBuffer sb = new StringBuffer(format);
          for (int i = 0; i < sb.length(); i++)
          {
            if (sb.charAt(i) == '/')
            {
              sb.setCharAt(i, '_');
            }
          }
          format = sb.toString();
        }
        s += crlf + prefix +
            "      format=\"" + format + "\"";
      }

      /* add extra info for typed file parameter */
      if (type instanceof TypedFileType)
      {
        s += crlf + prefix +
            "      type=\"" + ( (TypedFileType)type).getType() + "\"";
      }

      /* add extra info for Double parameter */
      if (type instanceof DoubleType)
      {
        // Units come from the type, not the value, so they are written even without a value.
        s += crlf + prefix +
            "      units=\"" + ( (DoubleType)type).getUnits().toString() + "\"";
      }

      /* add extra info for M3IO gridded data */
      if (type instanceof Models3GriddedVariableType)
      {
          // Models3 gridded variables are always typed "M3IO"; the variable name and units are
          // taken from the type.
          s += crlf + prefix +
              "      type=\"" + "M3IO" + "\"";
          s += crlf + prefix +
              "      variableName=\"" + ((Models3GriddedVariableType)type).getVariableNameInFile() + "\"";
          s += crlf + prefix +
              "      units=\"" + ((Models3GriddedVariableType)type).getUnits() + "\"";
      }
      
      /* tag ending */
      s += " >" + crlf;

      // A non-blank description becomes a child element, trimmed and escaped, before any nested
      // parameters.
      String desc = type.getDescription();

      if (desc != null && desc.trim().length() > 0)
      {
        s += prefix + "  <HTMLDescription>" + replaceSpecialChars(desc.trim()) +
            "</HTMLDescription>" + crlf;
      }

      /* write value, if any, for ParameterSetType and recurse */
      if (type instanceof ParameterSetType)
      {
        // The opening tag is flushed first so that the nested parameters element falls inside this
        // element; clearing s stops it being written a second time.
        ParameterValue valueObj = ref.getParameterValue();
        writer.write(s);
        s = "";
        ParameterSetType.Value value = (ParameterSetType.Value)valueObj;
	// A set with no value still gets an empty element with no nested parameters block.
	if( value != null )
	{
	    writeParameters(value.get(), prefix + "  ");
	}	
      }
      // Uses the local tag copy because the recursion above may have changed the field.
      s += prefix + "</" + XMLTagName + ">" + crlf;
      writer.write(s);
    }
    // Removes the two spaces added on entry, so the closing tag lines up with the opening
    // parameters tag.
    writer.write(prefix.substring(0, prefix.length() - 2) + "</parameters>" + crlf);
  }

  /**
   * Shared helper that lets the visit overloads turn a value into its text form through the type's
   * getValueAsText.
   */
  public String getValue(StringRenderable parameterType, ParameterValue value)
  {
    return parameterType.getValueAsText(value);
  }

  /**
   * Fallback for types with no specific overload; clearing both fields makes writeParameters skip
   * the parameter.
   */
  public void visit(Object parameterType, Object value) throws Exception
  {
    XMLTagName = null;
    defValue = null;
  }

  public void visit(IntegerType parameterType, ParameterValue value) throws
      Exception
  {
    XMLTagName = "integer";
    // The default is computed only when a value exists; a null value gives no default attribute.
    defValue = value == null ? null : getValue(parameterType, value);
  }
  
  public void visit(LongType parameterType, ParameterValue value) throws
      Exception
  {
    XMLTagName = "integer";
    defValue = value == null ? null : getValue(parameterType, value);
  }
  
  public void visit(StringType parameterType, ParameterValue value) throws
      Exception
  {
    XMLTagName = "string";
    defValue = value == null ? null : getValue(parameterType, value);
  }

  public void visit(BooleanType parameterType, ParameterValue value) throws
      Exception
  {
    XMLTagName = "boolean";
    if (value != null)
    {
      // Booleans are rendered directly from the value as "true" or "false" rather than through
      // getValueAsText.
      defValue = ((BooleanType.Value)value).getValue() ? "true" : "false";
    }
    else
    {
      defValue = null;
    }
  }

  public void visit(DirectoryType parameterType, ParameterValue value) throws
      Exception
  {
    XMLTagName = "directoryName";
    defValue = value == null ? null : getValue(parameterType, value);
  }

  public void visit(DoubleType parameterType, ParameterValue value) throws
      Exception
  {
    XMLTagName = "double";
    defValue = value == null ? null : getValue(parameterType, value);
  }

  public void visit(DateType parameterType, ParameterValue value) throws
      Exception
  {
    XMLTagName = "date";
    defValue = value == null ? null : getValue(parameterType, value);
  }

  public void visit(DurationType parameterType, ParameterValue value) throws
      Exception
  {
    // Durations share the "date" tag; writeParameters still adds their own format attribute.
    XMLTagName = "date";
    defValue = value == null ? null : getValue(parameterType, value);
  }

  public void visit(SimpleFileType parameterType, ParameterValue value) throws
      Exception
  {
    XMLTagName = "file";
    defValue = value == null ? null : getValue(parameterType, value);
  }

  public void visit(TypedFileType parameterType, ParameterValue value) throws
      Exception
  {
    XMLTagName = "typedFile";
    defValue = value == null ? null : getValue(parameterType, value);
  }

  public void visit(FileNameType parameterType, ParameterValue value) throws
      Exception
  {
    XMLTagName = "fileName";
    defValue = value == null ? null : getValue(parameterType, value);
  }

  public void visit(ParameterSetType parameterType, ParameterValue value) throws
      Exception
  {
    XMLTagName = "parameterSet";
    defValue = null;
  }

  public void visit(ChemicalMechanismType parameterType, ParameterValue value) throws
      Exception
  {
    XMLTagName = "chemicalMechanism";
    defValue = null;
  }
  
  public void visit(GridFamilyType parameterType, ParameterValue value) throws
      Exception
  {
    XMLTagName = "gridFamily";
    defValue = null;
  }

  public void visit(Models3GriddedVariableType parameterType, ParameterValue
                    value) throws Exception
  {
    XMLTagName = "fileVariable";
    defValue = value == null ? null : getValue(parameterType, value);
  }

  public void visit(DoubleTimeSeriesFromDelimitedTextFileType parameterType,
                    ParameterValue value) throws
      Exception
  {
    XMLTagName = "doubleTimeSeriesFromDelimitedTextFileVariable";
    defValue = null;
  }

  public void visit(DoubleTimeSeriesConstantType parameterType,
                    ParameterValue value) throws
      Exception
  {
    XMLTagName = "doubleTimeSeriesConstantVariable";
    defValue = value == null ? null : parameterType.getValueAsText(value);
  }

  public void visit(RegularGridType parameterType, ParameterValue value) throws
      Exception
  {
    XMLTagName = "regularGrid";
    defValue = null;
  }

  /**
   * Writes the XML declaration, a DOCTYPE that points to the module DTD inside the jar, and a
   * blank line; it has to come before any element is written.
   */
  public static void writeXMLHeader(FileWriter writer) throws Exception
  {
    String crlf = System.getProperty("line.separator");
    writer.write("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>" +
                 crlf);
    writer.write("<!DOCTYPE modules SYSTEM \"jar://gov/zenleza/mims/module/module.dtd\">" + crlf);
    writer.write(crlf);
  }

  /**
   * Escapes text for attributes and element content. Double quote, less-than, greater-than and
   * ampersand become numeric references, so a<b&c becomes a&#60;b&#38;c. Newlines become the
   * platform line separator. Null returns null.
   */
  public static String replaceSpecialChars(String s)
  {
    String crlf = System.getProperty("line.separator");
    // c and r are parallel arrays: the character at c[j] is replaced by r[j].
    char[] c = new char[] {'"', '<', '>', '&', '\n'};
    String[] r = new String[] {"&#34;", "&#60;", "&#62;", "&#38;", crlf};
    // Null input is returned as is, so callers can pass optional text through unchanged.
    if(s == null)
      return s;
    
    StringBuffer sb = new StringBuffer(s);
    String result = "";
    for (int i = 0; i < sb.length(); i++)
    {
      // Each character defaults to itself; the first matching entry in c replaces it, so "x&y"
      // turns into "x", "&#38;", "y".
      String s2 = s.substring(i, i + 1);
      for (int j = 0; j < c.length; j++)
      {
        if (sb.charAt(i) == c[j])
        {
          s2 = r[j];
          break;
        }
      }
      result += s2;
    }
    return result;
  }

}
