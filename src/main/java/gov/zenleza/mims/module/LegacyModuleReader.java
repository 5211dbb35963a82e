/*
 * Reads module definitions from an XML file and turns their parameter markup into parameter types,
 * default values and references. readModules finds the modules element, creates one Module for
 * each module element by reflection from the class name in its class child, and returns them in
 * document order. The protected helpers read that same class child for argument text and named
 * control files. buildParameterReferences walks parameter elements and calls buildParameterSpec
 * for each one, which in turn recurses back into buildParameterReferences for nested parameter
 * sets. hasSpecialChars checks internal names, and loadClass fills the two cached Class fields
 * used for constructor lookup.
 */
package gov.zenleza.mims.module;

import gov.zenleza.mims.cse.parameter.AbstractParameterValue;
import gov.zenleza.mims.cse.parameter.BooleanType;
import gov.zenleza.mims.cse.parameter.DateType;
import gov.zenleza.mims.cse.parameter.DirectoryType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesConstantType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesFromDelimitedTextFileType;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.DurationType;
import gov.zenleza.mims.cse.parameter.FileDirectoryType;
import gov.zenleza.mims.cse.parameter.FileNameType;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.Models3GriddedVariableType;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterUtils;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.RegularGridType;
import gov.zenleza.mims.cse.parameter.SimpleFileType;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.cse.parameter.TypedFileType;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.xmlparser.XMLParser;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Every member is static, so no instance state exists; the only shared state is the two cached
 * Class fields.
 */
public final class LegacyModuleReader {
  /**
   * Cached Class for org.w3c.dom.Element, null until readModules first needs it and then filled
   * through loadClass.
   */
  static Class elementClass;
  /**
   * Cached Class for java.lang.String, filled the same lazy way when the fallback name constructor
   * is first looked up.
   */
  static Class stringClass;

  /**
   * Failures to find, access or construct a module class are printed to Debug.err and rethrown as
   * IOException naming the class, so one bad module aborts the whole read and no partial list is
   * returned.
   */
  public static List readModules(final String filename)
              throws CloneNotSupportedException, SAXException
              , ParserConfigurationException, IOException {
    ArrayList modules = new ArrayList();

    XMLParser parser = new XMLParser(filename);
    Element topNode0 = parser.getRoot();
    Element module1 = topNode0;

    // The root may itself be the modules element; otherwise only its first modules child is used,
    // and a file with neither fails.
    if (!topNode0.getNodeName().equals("modules")) {
      Element topNode1 = XMLParser.getChildNodeOfType(topNode0, "modules", 0);
      if (topNode1 == null) {
        throw new IOException("No modules found in XML file:" + filename);
      }
      module1 = topNode1;
    }

    // getElementsByTagName matches module elements at any depth below the modules element, in
    // document order.
    NodeList moduleNodes = module1.getElementsByTagName("module");

    for (int i = 0; i < moduleNodes.getLength(); i++) {
      if (moduleNodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
        throw new IOException("Missing required java class name of Module");
      }
      Module module = null;
      Element moduleElement = (Element) moduleNodes.item(i);
      // Only the first class child is read; a module element without one aborts the read.
      Element classElement = XMLParser.getChildNodeOfType(moduleElement, "class", 0);
      if (classElement == null) {
        throw new IOException("Missing required java class name of Module");
      }
      String className = classElement.getAttribute("java");

      if (className != null) {
        try {
          // The named class must be loadable and castable to Module; a constructor taking an
          // Element is tried first.
          Class specificModuleClass = Class.forName(className);
          try {
            Constructor specificConstructor = specificModuleClass.getConstructor(
                elementClass == null ? elementClass = loadClass("org.w3c.dom.Element") : elementClass);
            Object[] arguments1 = new Object[1];
            arguments1[0] = moduleElement;
            // The Element constructor receives the module element itself rather than a copy of its
            // attributes.
            module = (Module) specificConstructor.newInstance(arguments1);
          } catch (NoSuchMethodException nsme) {
            // no constructor taking an element, fall back to the name constructor
          }
          // Reached only when no Element constructor exists; the module then gets just its name
          // attribute, which DOM returns as empty text when absent.
          if (module == null) {
	          // try constructor that takes a name
	          Constructor specificConstructor = specificModuleClass.getConstructor(
	              stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass);
	          Object[] arguments2 = new Object[1];
	          arguments2[0] = moduleElement.getAttribute("name");
	          module = (Module) specificConstructor.newInstance(arguments2);
          }
          // Modules are added in the order their elements appear.
          modules.add(module);

        } catch (ClassNotFoundException e) {
          e.printStackTrace(Debug.err);
          throw new IOException("Class find Module class: " + className);
        } catch (InstantiationException ie) {
          ie.printStackTrace(Debug.err);
          throw new IOException("Cannot instantiate Module: " + className);
        } catch (InvocationTargetException it) {
          it.printStackTrace(Debug.err);
          throw new IOException("Cannot invoke constructor of Module: " +
                                className);
        } catch (IllegalAccessException ia) {
          ia.printStackTrace(Debug.err);
          throw new IOException("Cannot access constructor of Module: " +
                                className);
        } catch (NoSuchMethodException iam) {
          iam.printStackTrace(Debug.err);
          throw new IOException("Missing required constructor of Module: " +
                                className);
        }
      }
    }
    return modules;
  }


  /**
   * Returns the text of each argument child of the first class child, in child index order; an
   * element without a class child gives an empty array rather than null.
   */
  protected static String[] getClassArguments(Element node) {
    Element classElement = XMLParser.getChildNodeOfType(node, "class", 0);
    if (classElement == null)
      return new String[0];

    String[] args =
            new String[XMLParser.getNumberOfChildren(classElement, "argument")];

    for (int i = 0; i < args.length; i++)
      args[i] = XMLParser.getTextOfNode(XMLParser.getChildNodeOfType(
              classElement, "argument", i));

    return args;
  }

  /**
   * Keys by the name attribute, so the map iterates in name order and a later ctrlfile with the
   * same name replaces the earlier one; no class child gives an empty map.
   */
  protected static TreeMap getCtrlFiles(Element node) {
    TreeMap ctrlFiles = new TreeMap();
    Element classElement = XMLParser.getChildNodeOfType(node, "class", 0);
    if (classElement == null)
      return ctrlFiles;

    int numberOfCtrlFiles = XMLParser.getNumberOfChildren(classElement,
            "ctrlfile");

    for (int index = 0; index < numberOfCtrlFiles; index++) {
      Element ctrlFileElement = XMLParser.getChildNodeOfType(classElement,
              "ctrlfile", index);
      String name = ctrlFileElement.getAttribute("name");
      CtrlFile ctrlFile = new CtrlFile(name);
      ctrlFile.setFileName(ctrlFileElement.getAttribute("filename"));
      ctrlFile.setText(XMLParser.getTextOfNode(ctrlFileElement));
      ctrlFiles.put(name, ctrlFile);
    }

    return ctrlFiles;
  }

  protected static ArrayList buildParameterReferences(Element node)
          throws CloneNotSupportedException, SAXException
                  , ParserConfigurationException {

    // Tags recognised as parameters; other child elements are ignored, and each tag must also be
    // matched in buildParameterSpec or it yields a null type and is skipped.
    String[] parameterTags = {"string", "boolean", "double", "integer", "file",
                             "fileName", "directoryName", "typedFile",
                             "fileVariable", "date", "duration", "parameterSet",
                             "doubleTimeSeriesFromDelimitedTextFileVariable",
                             "regularGrid", "doubleTimeSeriesConstantVariable"};
    List parameterNodes = XMLParser.buildNodeList(node, parameterTags);
    // do only those which are the immediate children of the parameters
    // node
    ArrayList parameterReferences = new ArrayList();
    ArrayList internalNames = new ArrayList();
    for (int i = 0; i < parameterNodes.size(); i++) {
      Element parameterElement = (Element) parameterNodes.get(i);
      // Contents of nested parameter sets also match the tags; they are skipped here and built by
      // the recursive call from buildParameterSpec instead.
      if (!parameterElement.getParentNode().equals(node))
        continue;

      // initialize variables used to extract parameter information
      ParameterType parameterType = null;
      ParameterValue parameterValue = null;

      // now the parameter
      ArrayList dummyList = buildParameterSpec(parameterElement);
      // buildParameterSpec returns a two-element list of type then value, either of which may be
      // null.
      parameterType = (ParameterType) dummyList.get(0);
      parameterValue = (ParameterValue) dummyList.get(1);
      // if parameter is defined,
      if (parameterType != null) {
        // get the value of annotation
        String annotation = parameterElement.getAttribute("annotation");
        boolean required = parameterElement.getAttribute(
                "required").equalsIgnoreCase("yes");
        String internalName = parameterElement.getAttribute("internalName");
        // Mode is matched by substring after upper-casing, so "in" gives input only, "inout" gives
        // both, and a missing mode gives neither.
        boolean inputType = parameterElement.getAttribute("mode").toUpperCase().
                            indexOf("IN") >= 0;
        boolean outputType = parameterElement.getAttribute("mode").toUpperCase().
                             indexOf("OUT") >= 0;
        boolean readOnly = parameterElement.getAttribute(
                "readOnly").equalsIgnoreCase("yes");
        String mObjectType = parameterElement.getAttribute("mObjectType");
        String mObjectName = parameterElement.getAttribute("mObjectName");
        // An empty mObjectName is passed on as null rather than as empty text.
        if (mObjectName.length() == 0) mObjectName = null;
        String internalNameOfOutputFile = parameterElement.getAttribute(
                "internalNameOfOutputFile");

        // if the internal name is not unique issue a warning
        if (internalNames.indexOf(internalName.toUpperCase()) >= 0) {
          if (internalName.trim().length() > 0) {
            DefaultUserInteractor.get().notify("Warning" ,
                                               "Internal Name: [" +
                                               internalName.toUpperCase() +
                                               "] is not unique"
                                               , UserInteractor.WARNING);
          }
        } else {
          internalNames.add(internalName.toUpperCase());
        }
        // check if string contains special characters
        if (hasSpecialChars(internalName)) {
          DefaultUserInteractor.get().notify("Warning" ,
                                             "Internal Name: [" +
                                             internalName.toUpperCase() +
                                             "] Contains Invalid Characters"
                                             , UserInteractor.WARNING);
        }

        // Each reference is created against a new local module named temp, not against the module
        // being read.
        Module dummyModule = new BaseModule("temp");
        // A blank annotation is passed as null.
        ParameterReference parameterReference = ParameterUtils.
                createParameterReference(dummyModule, parameterType
                                         , ( (annotation.trim().length() > 0) ? annotation : null)
                                         , required, internalName
                                         , inputType, outputType
                                         , readOnly, mObjectType, mObjectName
                                         , internalNameOfOutputFile
                                         );

        // Only a default or nested set from the markup is stored; without one, no value is set
        // here.
        if (parameterValue != null) {
          parameterReference.setParameterValue(parameterValue, false);
        }
        parameterReferences.add(parameterReference);
      }
    }
    return parameterReferences;
  }

  /**
   * Picks the type by element tag name; each branch tests a different literal, so at most one sets
   * the type. An unknown tag, or a fileVariable whose type is not M3IO, returns a null type and a
   * null value.
   */
  protected static ArrayList buildParameterSpec(Element parameterElement)
          throws CloneNotSupportedException, SAXException
                  , ParserConfigurationException {
    // value is only created if there is a default set.
    // otherwise it is set to null. The element description value is
    // encoded in the corresponding parameter type.
    ParameterType parameterType = null;
    AbstractParameterValue parameterValue = null;
    String parameterName = parameterElement.getNodeName();
    String kwName = parameterElement.getAttribute("name");
    // The default is trimmed, so a default of only spaces counts as no default.
    String defaultValue = parameterElement.getAttribute("default").trim();
    boolean hasDefault = defaultValue.length() > 0;

    if (parameterName.equals("string")) {
      parameterType = new StringType(kwName);
      if (hasDefault) parameterValue = new StringType.Value(defaultValue);
    }

    if (parameterName.equals("boolean")) {
      parameterType = new BooleanType(kwName);
      // Only the exact lower-case text true gives true; "True" or "yes" give false.
      if (hasDefault)
        parameterValue = new BooleanType.Value(defaultValue.equals("true"));
    }

    if (parameterName.equals("double")) {
      parameterType = new DoubleType(kwName
                                     , parameterElement.getAttribute("units"));
      // Non-numeric default text makes new Double throw NumberFormatException, which is unchecked
      // and propagates out of this method.
      if (hasDefault) parameterValue = new DoubleType.Value(new Double(
              defaultValue).doubleValue());
    }

    if (parameterName.equals("integer")) {
      parameterType = new IntegerType(kwName);
      if (hasDefault) parameterValue = new IntegerType.Value(new Integer(
              defaultValue).intValue());
    }

    if (parameterName.equals("date")) {
      parameterType = new DateType(kwName);
      if (hasDefault) {
        // fix the date format: dateformat="MM_dd_yyyy HH:mm:ss z"
        String iformat = parameterElement.getAttribute("format");
        // Underscores in both the format and the default become slashes. For example, format
        // MM_dd_yyyy with default 01_15_2000 becomes MM/dd/yyyy and 01/15/2000.
        StringBuffer buf = new StringBuffer(iformat);
        for (int i = 0; i < buf.length(); i++) {
          if (buf.charAt(i) == '_')
            buf.setCharAt(i, '/');
        }
        String oformat = buf.toString();
        // fix the value
        buf = new StringBuffer(defaultValue);
        for (int i = 0; i < buf.length(); i++) {
          if (buf.charAt(i) == '_')
            buf.setCharAt(i, '/');
        }
        defaultValue = buf.toString();

        // set the type parameter
        parameterValue = new DateType.Value(defaultValue, oformat);
      }
    }

    if (parameterName.equals("duration")) {
      parameterType = new DurationType(kwName);
      if (hasDefault) {
        String format = parameterElement.getAttribute("format");
        parameterValue = new DurationType.Value(defaultValue, format);
      }
    }

    // file, fileName and directoryName differ in type but share the FileDirectoryType value for
    // their default path.
    if (parameterName.equals("file")) {
      parameterType = new SimpleFileType(kwName);
      if (hasDefault) parameterValue = new FileDirectoryType.Value(defaultValue);
    }

    if (parameterName.equals("fileName")) {
      parameterType = new FileNameType(kwName);
      if (hasDefault) parameterValue = new FileDirectoryType.Value(defaultValue);
    }

    if (parameterName.equals("directoryName")) {
      parameterType = new DirectoryType(kwName);
      if (hasDefault) parameterValue = new FileDirectoryType.Value(defaultValue);
    }

    if (parameterName.equals("typedFile")) {
      parameterType = new TypedFileType(kwName
                                        , parameterElement.getAttribute("type")
                                        );
      if (hasDefault) {
        parameterValue = new TypedFileType.Value(defaultValue,
                parameterElement.getAttribute("type"));
      }
    }

    // A parameter set always gets a value, even without a default attribute, built by recursing
    // into its first parameters child.
    if (parameterName.equals("parameterSet")) {
      parameterType = new ParameterSetType(kwName);
      Element parameters = XMLParser.getChildNodeOfType(parameterElement
              , "parameters", 0);
      parameterValue = new ParameterSetType.Value(kwName
                                                  , buildParameterReferences(
              parameters));
    }

    // handle the case where it is a models3 gridded  variable
    if (parameterName.equals("fileVariable") &&
        parameterElement.getAttribute("type").equals("M3IO")) {
      // Only a fileVariable with type M3IO is recognised; other fileVariable types leave the type
      // null.
      parameterType = new Models3GriddedVariableType(kwName,
              parameterElement.getAttribute("variableName"),
              parameterElement.getAttribute("units"));
      if (hasDefault) parameterValue = new FileDirectoryType.Value(defaultValue);
    }
    // handle double time series from delimited file variable
    if (parameterName.equals(
            "doubleTimeSeriesFromDelimitedTextFileVariable")) {
      parameterType = new DoubleTimeSeriesFromDelimitedTextFileType(kwName,
              parameterElement.getAttribute("units"));
      // This type ignores the default attribute; a value is built only when a non-blank filename
      // is given, with the delimiter, date and label settings read from attributes.
      if (parameterElement.getAttribute("filename").trim().length() > 0) {
        DoubleTimeSeriesFromDelimitedTextFileType.Value parameterValueValue =
            new DoubleTimeSeriesFromDelimitedTextFileType.Value();
        parameterValueValue.setFileName(parameterElement.getAttribute("filename"));
        parameterValueValue.setDelimiter(DoubleTimeSeriesFromDelimitedTextFileType.getDelimiterCharacter(
                parameterElement.getAttribute("delimiter")));
        parameterValueValue.setTreatMultipleDelimiterAsOne(parameterElement.
                getAttribute("multipleDelimiterAsOne").equalsIgnoreCase("yes"));
        parameterValueValue.setDateLabel(parameterElement.
                                         getAttribute("dateLabel"));
        parameterValueValue.setDateFormat( (parameterElement.
                                            getAttribute("dateFormat")));
        parameterValueValue.setTimeZone(parameterElement.
                                        getAttribute("timeZone"));
        parameterValueValue.setApplyDaylightSavings(parameterElement.
                getAttribute("applyDaylightSavings").equalsIgnoreCase("yes"));
        parameterValueValue.setValueLabel(parameterElement.
                                          getAttribute("valueLabel"));
        parameterValue = parameterValueValue;
      }
    }

    // handle double constant variable
    if (parameterName.equals("doubleTimeSeriesConstantVariable")) {
      // Constant series reuse DoubleType for the type and parse their default as a number for the
      // value.
      parameterType = new DoubleType(kwName,
                                     parameterElement.getAttribute("units"));
      if (hasDefault)
        parameterValue = new DoubleTimeSeriesConstantType.Value(new Double(
                defaultValue).doubleValue());
    }

    if (parameterName.equals("regularGrid")) {
      // A grid value needs a non-blank familyName; gridName is then read even if it is empty.
      parameterType = new RegularGridType(kwName);
      // there are only two possible values one can set for this
      // family name and grid name.
      if (parameterElement.getAttribute("familyName").trim().length() > 0)
        parameterValue = new RegularGridType.Value(
                parameterElement.getAttribute("familyName"),
                parameterElement.getAttribute("gridName"));
    }
    // get description if any
    if (parameterType != null) {
      // The description comes from the first HTMLDescription child and is read only when a type
      // was built.
      Element htmlDescription = XMLParser.getChildNodeOfType(parameterElement,
              "HTMLDescription", 0);
      if (htmlDescription != null)
        parameterType.setDescription(XMLParser.getTextOfNode(htmlDescription));
    }
    // Index 0 holds the type and index 1 the value, the order in which buildParameterReferences
    // reads them.
    ArrayList rt = new ArrayList(2);
    rt.add(parameterType);
    rt.add(parameterValue);
    return rt;
  }

  /**
   * Returns true when the name holds any character other than ASCII letters, digits and
   * underscore; for example, air-temp is true because '-' falls at or below '/'. Any name
   * containing ${ returns false outright, and an empty name returns false.
   */
  public static boolean hasSpecialChars(String in) {
    if (in.indexOf("${") >= 0) {
      return false;
    }
    StringBuffer str = new StringBuffer(in);
    for (int i = 0; i < str.length(); i++) {
      char ch = str.charAt(i);
      // The ranges cover everything below '0', ':' to '@', '[' to '^', the backquote, and '{'
      // upward, which leaves only 0-9, A-Z, a-z and '_' allowed.
      if (ch <= '/' || (ch >= ':' && ch <= '@') ||
          (ch >= '[' && ch <= '^') || ch == '`' ||
          ch >= '{') return true;
    }
    return false;
  }

  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked Error, so callers need no catch;
   * here it is called only for the DOM Element and String classes.
   */
  static Class loadClass(String className) {
    try {
     return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
