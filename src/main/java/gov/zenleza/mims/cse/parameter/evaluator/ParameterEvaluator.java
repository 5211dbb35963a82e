/*
 * Resolves named parameters into text and Java values, and expands ${...} commands inside text by
 * running them in an embedded Jython interpreter. The parameters come from a specifier, from the
 * base specifiers it inherits from and from its enclosing scenario. Construction defines Python
 * helpers (val, str, expand, getDate and others) that call back into this instance, so a command
 * such as ${val('N')} reaches getValue, which runs the type visitor and, for numeric text,
 * evaluates it again as Python. The visit methods share the output fields evalString and
 * evalObject and the computeObject flag. Each visit overwrites them, so callers read them right
 * after the call, and nested evaluations can replace them. A static pool hands out evaluators:
 * locked ones stay bound to their specifier, and released ones are reloaded for a new specifier.
 */
package gov.zenleza.mims.cse.parameter.evaluator;

import gov.zenleza.mims.cse.parameter.BaseParameterTypeVisitor;
import gov.zenleza.mims.cse.parameter.BooleanType;
import gov.zenleza.mims.cse.parameter.ChemicalMechanismType;
import gov.zenleza.mims.cse.parameter.DateType;
import gov.zenleza.mims.cse.parameter.DirectoryType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesValue;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesConstantType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesValue;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.DurationType;
import gov.zenleza.mims.cse.parameter.ExecutionMethodType;
import gov.zenleza.mims.cse.parameter.ExecutionMethodValue;
import gov.zenleza.mims.cse.parameter.FileNameType;
import gov.zenleza.mims.cse.parameter.GridFamilyType;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ListParameterType;
import gov.zenleza.mims.cse.parameter.LongType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.RegularGridType;
import gov.zenleza.mims.cse.parameter.SimpleFileType;
import gov.zenleza.mims.cse.parameter.StringChoiceType;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.cse.parameter.TypedFileType;
import gov.zenleza.mims.cse.parameter.distribution.Distribution;
import gov.zenleza.mims.cse.parameter.distribution.DistributionType;
import gov.zenleza.mims.cse.scenario.HierarchicalParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.util.FileMethods;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.python.core.PyJavaClass;
import org.python.util.PythonInterpreter;

/** A class for evaluating a parameter type in the context of parameter references (interepeting a string
	* as Python, populating variables included in a Jython interpreter based on parameter values
	* Works for a parameter specifier (scenario or module instance), which provides ParameterReferences
	* The Evaluator provides a number of static functions, all starting with eval...
	* These functions should be used in a model to return Java Object types based on parameter values and operators
	* eg. The text can contain a command [${val('PARAMTER_NAME')}] where val is a function defined in this class.
*/
public class ParameterEvaluator extends BaseParameterTypeVisitor {

	/**
	 * True from loadParameters until release; the pool treats an unlocked evaluator as free to
	 * reload for any specifier.
	 */
	protected boolean locked;
	/**
	 * The specifier whose context was last loaded; the pool compares it by identity to decide
	 * whether a locked evaluator can be shared.
	 */
	protected ParameterSpecifier parameterSpecifier;
	/**
	 * Remaining number of provider levels evalFromSource may climb; each climb asks the provider
	 * for an evaluator one level shallower, and zero stops the climb.
	 */
	protected int depthLevel; 
	/**
	 * Holds the helper definitions made in the constructor; it is kept across reloads, so the
	 * helpers survive reuse from the pool.
	 */
	protected PythonInterpreter interpreter;
	/**
	 * Object result of the last visit; its meaning depends on the type: a Python result for
	 * numeric text, a Date, a Long duration, the series or list value itself, or plain text.
	 */
	protected Object evalObject;
	/**
	 * Text result of the last visit; getEvaluatedText and nested val calls can overwrite it, so it
	 * must be read straight after callAccept.
	 */
	protected String evalString;
	/**
	 * When false, the numeric visits skip the Python evaluation and leave evalObject null; the
	 * object getters set it true and the string getters set it false.
	 */
	protected boolean computeObject;
	/**
	 * References visible here, in search order: the base specifier's references, then local ones
	 * with new names, then the enclosing scenario's references that are not module outputs.
	 */
	protected List parameterReferences;
	/**
	 * Chooses backslash or slash when the file and directory visits rewrite separators.
	 */
	protected boolean onWindows;

	/**
	 * Pool shared by the static getParameterEvaluator methods; entries are added and never removed
	 * here, and release only unlocks them.
	 */
	protected static ArrayList  evaluators = new ArrayList();

	/** Constructor ParameterEvaluator
		* @param ParameterSpecifier specifier
		*/
	public ParameterEvaluator ( ParameterSpecifier specifier ) throws Exception {
		// Defaults to a depth of 5, and to Windows separators when the running system's separator
		// is a backslash.
		this(specifier, 5, File.separator.equals("\\"));
	}

	public ParameterEvaluator ( ParameterSpecifier specifier, int depthLevel, boolean onWindows ) throws Exception {
			this.onWindows = onWindows;
			// Both names refer to the same system Properties object, so the settings below land in
			// the JVM's properties as well as reaching Jython.
			Properties preProperties = System.getProperties(), 
				postProperties = System.getProperties();
			String [] argv = {};

			// Set before initialize so Jython's internal class tables use the weak implementation;
			// release later forces their cleanup.
			preProperties.setProperty("python.options.internalTablesImpl","weak");
			// Jython lists the Java packages (needed by "from ... import *") in a writable cache
			if (preProperties.getProperty("python.cachedir") == null)
				preProperties.setProperty("python.cachedir",
					new File(System.getProperty("java.io.tmpdir"), "mims-python-cache").getPath());

			// Jython's one-time setup; the interpreter below is created only after it.
			PythonInterpreter.initialize(preProperties,postProperties, argv );
			interpreter = new PythonInterpreter();
			// sys serves the exc_info calls in the helper handlers; the star imports make
			// FileMethods and the classes of this package visible to Python code and commands.
			interpreter.exec("import sys");
			interpreter.exec("from java.io import *");
			interpreter.exec("from gov.zenleza.mims.cse.parameter.evaluator import *");
			interpreter.exec("from gov.zenleza.mims.util import *");

			// Python-side true and false are the integers 1 and 0, so a command can pass them
			// where the Java methods take an int or a boolean, as with expand's third argument.
			interpreter.set("true", new Integer(1));
			interpreter.set("false", new Integer(0));
			// Binding this instance lets every helper defined below call back into the Java
			// methods of the evaluator that owns this interpreter.
			interpreter.set("evaluator", this);
			// One-element list whose index 0 the helpers overwrite with a specific message just
			// before raising SyntaxError; the starting text covers errors raised elsewhere.
			interpreter.exec("ErrorMessage = []; ErrorMessage.append('Syntax Error on Evaluation')");
			// getEnv treats an empty environment value as undefined, prints a notice and raises
			// SyntaxError, so a command never silently substitutes an empty string.
			interpreter.exec(
"def getEnv(n):\n" +
"  envValue = FileMethods.getEnvironmentVariable(n)\n" +
"  if ( envValue!='' ): return envValue\n" +
"  ErrorMessage[0] = 'Undefined Environment Variable ['+n+']'\n" +
"  print 'Undefined Environment Variable ['+n+']'\n" +
"  raise SyntaxError, ErrorMessage[0]\n" +
"  return ''\n" 
);
			// getDate formats a date parameter with any SimpleDateFormat pattern; the helpers that
			// follow make the same call with a fixed pattern, so getJDay gives the three-digit day
			// of the year and getYear2 gives two digits of the year.
			interpreter.exec(
"def getDate(n,f):\n" +
"  return evaluator.getDateString(n,f)\n" 
);
			// Formats the current time, not a parameter.
			interpreter.exec(
"def getCurrentDate(f):\n" +
"  return evaluator.getDateString(f)\n" 
);
			interpreter.exec(
"def getDay(n):\n" +
"  return evaluator.getDateString(n,\"dd\")\n" 
);
			interpreter.exec(
"def getJDay(n):\n" +
"  return evaluator.getDateString(n,\"DDD\")\n" 
);
			interpreter.exec(
"def getMonth(n):\n" +
"  return evaluator.getDateString(n,\"MM\")\n" 
);
			interpreter.exec(
"def getYear(n):\n" +
"  return evaluator.getDateString(n,\"yyyy\")\n" 
);
			interpreter.exec(
"def getYear2(n):\n" +
"  return evaluator.getDateString(n,\"yy\")\n" 
);
			interpreter.exec(
"def getHour(n):\n" +
"  return evaluator.getDateString(n,\"HH\")\n" 
);
			interpreter.exec(
"def getMinute(n):\n" +
"  return evaluator.getDateString(n,\"mm\")\n" 
);
			interpreter.exec(
"def getSeconds(n):\n" +
"  return evaluator.getDateString(n,\"ss\")\n" 
);
			// The expand wrappers pass their arguments straight through and turn any Java or
			// Python failure into a SyntaxError after printing the exception type and value.
			interpreter.exec(
"def expand(n,label,onOneLine):\n" +
"  try:\n" +
"    return evaluator.expand(n,label,onOneLine)\n" +
"  except Exception:\n" +
"    ErrorMessage[0] = 'Syntax Error on Evaluating expand function'\n" +
"    print 'Python Exception raised'\n" +
"    print '>>> ',sys.exc_info()[0]\n" +
"    print '>>> ', sys.exc_info()[1]\n" +
"    raise SyntaxError, ErrorMessage[0]\n" 
);
			interpreter.exec(
"def expandList(listOfNames, delim, compareNames, listNames):\n" +
"  try:\n" +
"    return evaluator.expandList(listOfNames, delim, compareNames, listNames)\n" +
"  except Exception:\n" +
"    ErrorMessage[0] = 'Syntax Error on Evaluating expandList function'\n" +
"    print 'Python Exception raised'\n" +
"    print '>>> ',sys.exc_info()[0]\n" +
"    print '>>> ', sys.exc_info()[1]\n" +
"    raise SyntaxError, ErrorMessage[0]\n" 
);
			interpreter.exec(
"def expandSeries(listOfNames, delim, listDates, dateFmt):\n" +
"  try:\n" +
"    return evaluator.expandSeries(listOfNames, delim, listDates, dateFmt)\n" +
"  except Exception:\n" +
"    ErrorMessage[0] = 'Syntax Error on Evaluating expandSeries function'\n" +
"    print 'Python Exception raised'\n" +
"    print '>>> ',sys.exc_info()[0]\n" +
"    print '>>> ', sys.exc_info()[1]\n" +
"    raise SyntaxError, ErrorMessage[0]\n" 
);
			// test evaluates its argument as a Python expression and returns the strings 'true' or
			// 'false'; the local names shadow the integer bindings only inside the function.
			interpreter.exec(
"def test(s1):\n" + 
"  true = 'true'\n" +
"  false = 'false'\n" +
"  bool = eval( s1 )\n" +
"  if bool: return true\n" +
"  else:    return false\n"
);
			// ifElse and ifSetElse return one of two strings, chosen by a boolean parameter or by
			// whether a parameter has a value; see getIfElse and getIfSetElse.
			interpreter.exec(
"def ifElse(n,s1,s2):\n" +
"  return evaluator.getIfElse(n,s1,s2)\n"
);
			interpreter.exec(
"def ifSetElse(n,s1,s2):\n" +
"  return evaluator.getIfSetElse(n,s1,s2)\n"
);
			// Replaces Python's built-in str in this interpreter. str(n) looks up parameter n's
			// text and expands any commands in it, which is what eval below relies on, so code run
			// here cannot use str for conversion.
			interpreter.exec(
"def str(n):\n" +
"  v = evaluator.getStringForName(n)\n" +
"  ErrorMessage[0] = 'Syntax Error on Evaluating '+n\n" +
"  try:\n" +
"    return evaluator.getEvaluatedText(v)\n" +
"  except Exception:\n" +
"    print 'Python Exception raised'\n" +
"    print '>>> ',sys.exc_info()[0]\n" +
"    print v\n" +
"    print '>>> ', sys.exc_info()[1]\n" +
"    raise SyntaxError, ErrorMessage[0]\n" 
);
			// val returns the parameter's object form through getValue: None for a parameter
			// without a value, and the string 'undefined' for an unknown name.
			interpreter.exec(
"def val(n):\n" +
"  try:\n" +
"    return evaluator.getValue(n)\n" +
"  except Exception:\n" +
"    ErrorMessage[0] = 'Syntax Error on Evaluating '+n\n" +
"    print 'Python Exception raised'\n" +
"    print '>>> ',sys.exc_info()[0]\n" +
"    print '>>> ', sys.exc_info()[1]\n" +
"    raise SyntaxError, ErrorMessage[0]\n" 
);
			// val2 takes a time in milliseconds for a time series, or an index for a list; see
			// getValue with two arguments.
			interpreter.exec(
"def val2(n,arg):\n" +
"  try:\n" +
"    return evaluator.getValue(n,arg)\n" +
"  except Exception:\n" +
"    ErrorMessage[0] = 'Syntax Error on Evaluating '+n\n" +
"    print 'Python Exception raised'\n" +
"    print '>>> ',sys.exc_info()[0]\n" +
"    print '>>> ', sys.exc_info()[1]\n" +
"    raise SyntaxError, ErrorMessage[0]\n" 
);
			// timeOf gives a date parameter as epoch milliseconds, or a duration parameter as its
			// length in milliseconds.
			interpreter.exec(
"def timeOf(n):\n" +
"   return evaluator.getTimeOf(n)\n"
);

			// Loading comes last; it binds the new evaluator to the specifier and locks it, so the
			// evaluator is already in use when the pool returns it.
			loadParameters ( specifier, depthLevel, onWindows );
	}


	/** loadParameters synchronized  ( ParameterSpecifier)
		* @param ParameterSpecifier specifier
		*/
	public synchronized void loadParameters ( ParameterSpecifier specifier, int depthLevel ) throws Exception {
		// The platform defaults to the running system's file separator.
		loadParameters ( specifier, depthLevel, File.separator.equals("\\"));
	}

	public synchronized void loadParameters ( ParameterSpecifier specifier, int depthLevel, boolean onWindows ) throws Exception {
		// Reloading resets the whole context, so a pooled evaluator carries no references over
		// from its previous specifier.
		this.onWindows = onWindows;
		parameterSpecifier = specifier;
		this.depthLevel = depthLevel;
		locked = true;
		parameterReferences = new ArrayList();

		//****** First populate with the base scenario parameter references
		List refs = specifier.getParameterReferences();
		ParameterSpecifier baseSpecifier = specifier;

		// Follows base specifiers down the chain until one has no base or names itself as its own
		// base, so a self-referencing set does not loop.
		while ( baseSpecifier instanceof gov.zenleza.mims.cse.parameter.ParameterSet &&
						(( (ParameterSet)baseSpecifier).getBaseParameterSpecifier()!=null ) &&
						baseSpecifier != ((ParameterSet)baseSpecifier).getBaseParameterSpecifier() ) {

			baseSpecifier = ((ParameterSet)baseSpecifier).getBaseParameterSpecifier();
		}
		// The base specifier's full reference list comes first, so its entries are found before
		// anything added below.
		List allReferences = ParameterSet.getAllParameterReferences(baseSpecifier);
		parameterReferences = allReferences;

		//****** Add any local parameter references in this specifier
		refs = parameterSpecifier.getParameterReferences();
		Iterator refIterator = refs.iterator();
		while ( refIterator.hasNext() ) {
			ParameterReference reference = (ParameterReference)refIterator.next();
			// A local reference is added only if no reference with that type name is already
			// present, so a name defined in the base chain keeps the base's reference.
			if ( ParameterReference.find(reference.getParameterType().getName(), null, parameterReferences)==null ) {
				parameterReferences.add(reference);
			}
		}

		//***** Add the references of the enclosing Scenario
		if ( baseSpecifier instanceof HierarchicalParameterSpecifier &&
				!(baseSpecifier instanceof Scenario ) ) {

			//****** Find the scenario (top of the tree)
			HierarchicalParameterSpecifier hierarchSpecifier = (HierarchicalParameterSpecifier)baseSpecifier;
			// Climbs parents until it reaches a Scenario or the root; if the root is not a
			// Scenario, nothing is added.
			while ( hierarchSpecifier.getParent()!=null && !(hierarchSpecifier instanceof Scenario ) ) {
				hierarchSpecifier = hierarchSpecifier.getParent();
			}

			//****** Add all the refs of the Scenario, skipping module outputs
			if ( hierarchSpecifier instanceof Scenario ) {
				List sRefs = ParameterSet.getAllParameterReferences(hierarchSpecifier);
				refIterator = sRefs.iterator();
				while ( refIterator.hasNext() ) {
					ParameterReference reference = (ParameterReference)refIterator.next();
					// Module outputs are skipped; every other scenario reference is appended after
					// all earlier entries without a duplicate check.
					if ( reference instanceof ModuleParameterReference ) {

						if ( !((ModuleParameterReference)reference).isOutput() ) {
							parameterReferences.add(reference);
						}
					} else parameterReferences.add(reference);
				}
			}
		}
	}


	/** release synchronized
		*
		*/
	public synchronized void release() {
		// Unlocking marks the evaluator free; getParameterEvaluator will reload it for the next
		// specifier that needs one.
		locked = false;
		parameterReferences = null;
		// Clears the interpreter's state and forces Jython's internal class tables to drop
		// entries; the evaluator itself stays in the pool.
		interpreter.cleanup();
		PyJavaClass.getInternalTables()._forceCleanup();
	}


	/** Getter boolean isLocked()
		* @return the locked status
		*/
	public boolean isLocked() {
		return locked;
	}


	/** Getter String getStringForName ( String name )
		* @param String name
		* @return the string representation for parameter name
		*/
	public String getStringForName ( String name ) throws Exception {
		// Looks the name up in the list built by loadParameters; an unknown name records a message
		// for getErrorMessage and throws.
		ParameterReference reference = ParameterReference.find(name, null, parameterReferences);
		if ( reference == null ) {
			interpreter.set("ErrorMessage[0]","Exception on Evaluating:"+name);
			throw new EvaluationException("Parameter ["+name+"] is undefined");
		}

		// A known parameter with no value yields an empty string rather than an error.
		if ( reference.getParameterValue() == null ) return "";

		try {
			// Text only: with this flag false, the numeric visits skip the Python evaluation.
			computeObject = false;
			callAccept(reference.getParameterType(), reference.getParameterValue());
			// When the value holds ${ and comes from a provider other than the scenario, its
			// commands are expanded in the provider's own context.
			if ( depthLevel > 0 )	evalFromSource ( reference, depthLevel );
		}
		catch ( Exception e ) {
			interpreter.set("ErrorMessage[0]","Exception on Evaluating:"+name);
			// Every failure in the visit or in provider evaluation is reported as the parameter
			// being undefined.
			throw new EvaluationException("Parameter ["+name+"] is undefined");
		}
		return evalString;
	}

	/** Getter Objext getObjectForName ( String name )
		* @param String name
		* @return the object representation for parameter name
		*/
	public Object getObjectForName ( String name ) throws Exception {
		ParameterReference reference = ParameterReference.find(name, null, parameterReferences);
		if ( reference == null ) {
			interpreter.set("ErrorMessage[0]","Exception on Evaluating:"+name);
			throw new EvaluationException("Parameter ["+name+"] is undefined");
		}

		// Mirrors getStringForName but asks the visits for the object form; a parameter without a
		// value gives null.
		if ( reference.getParameterValue() == null ) return null;

		try {
			computeObject = true;
			callAccept(reference.getParameterType(), reference.getParameterValue());
			if ( depthLevel > 0 ) {

				// After provider evaluation, evalObject holds the expanded string, not an object
				// built from it.
				evalFromSource ( reference, depthLevel );
			}
		}
		catch ( Exception e ) {
			interpreter.set("ErrorMessage[0]","Exception on Evaluating:"+name);
			throw new EvaluationException("Parameter ["+name+"] is undefined");
		}

		return evalObject;
	}
	/**
	 * Because str is redefined in the interpreter, text is taken here as a parameter name: the
	 * result is that parameter's expanded text, not a string conversion of the argument.
	 */
	public synchronized Object eval ( String text) throws Exception {
		interpreter.set("ErrorMessage[0]","Exception on Evaluating:"+text);
		interpreter.set("evalText", text);
		String exec = "str(evalText)";
		interpreter.exec("result = "+exec);
		return interpreter.get("result", Object.class );
	}

	/**
	 * Runs any Python expression and returns its result; getEvaluatedText and the numeric visits
	 * send their final evaluation through here.
	 */
	public synchronized Object evalString ( String exec) throws Exception {
		interpreter.set("ErrorMessage[0]","Exception on Evaluating:"+exec);
		interpreter.exec("result = "+exec);
		return interpreter.get("result", Object.class );
	}

	public String getErrorMessage () {
		try {
			// Reads back the entry stored under this name by interpreter.set in the Java methods;
			// any failure to read it gives a fixed message.
			return (String)interpreter.get("ErrorMessage[0]", String.class);
		}
		catch ( Exception e ) {
			return "Python Evaluation Exception";
		}
	}

	private void evalFromSource ( ParameterReference reference, int newDepthLevel ) throws Exception {
			// Provider evaluation applies only to text holding a command, to references that are
			// not local, and to providers other than the scenario, whose references are already
			// loaded here.
			if ( evalString != null &&
					!reference.isParameterLocal() &&
					evalString.indexOf("${")>=0 &&
					!(reference.getUltimateProvider() instanceof Scenario ) ) {

					// getEvalCommand spans from the first ${ to the last }; here it only checks
					// that a command exists and names that command in the error.
					String command = getEvalCommand(evalString);
					ParameterEvaluator evaluator = null;
					if ( command.length() > 0 ) {
						try {
							// Each hop to a provider asks for an evaluator one level shallower; an
							// evaluator at depth zero no longer looks further up in
							// getStringForName or getObjectForName.
							newDepthLevel--;
							evaluator = reference.getUltimateProvider().getParameterEvaluator(newDepthLevel);
							evalString = evaluator.getEvaluatedText(evalString);
							// The object form becomes the expanded text as well.
							evalObject = evalString;
					}
					catch ( Exception e ) {
						// If a provider evaluator was obtained, the message comes from this
						// evaluator's getErrorMessage; otherwise the command text is recorded and
						// reported.
						if ( evaluator != null ) {
							String message = getErrorMessage();
							throw new EvaluationException(message);
						}
						interpreter.set("ErrorMessage[0]","Exception on Evaluating:"+command);
						throw new EvaluationException("Exception Evaluating ["+command+"]");
					}
				}
			}
	}


	/** Getter String getParameterAsString ( ParameterType type, ParameterValue evalObject )
		* @param ParameterType type
		* @param ParameterValue evalObject
		* @return the string representation of a parameter (which does not have a parent context
		*/
	public String getParameterAsString ( ParameterType type, ParameterValue evalObject ) {
		// Converts a value that has no parent context: there is no provider evaluation, and any
		// failure gives null instead of an exception.
		try {
			computeObject = false;
			callAccept(type, evalObject);
			return evalString;
		}
		catch ( Exception e ) {
			return null;
		}
	}


	/** Getter Object getParameterAsObject ( ParameterType type, ParameterValue evalObject )
		* @param ParameterType type
		* @param ParameterValue evalObject
		* @return the object representation of a parameter (which does not have a parent context
		*/
	public Object getParameterAsObject ( ParameterType type, ParameterValue evalObject ) {
		try {
			// val, val2 and ifElse also take this path; here Python computes the object form of
			// numeric text.
			computeObject = true;
			callAccept(type, evalObject);
			return this.evalObject;
		}
		catch ( Exception e ) {
			return null;
		}
	}

	/** Visitor for IntegerType
		*/
	public void visit ( IntegerType type, ParameterValue  evalObject ) throws Exception {

		// Integer, long, double and constant time-series values share one pattern: their text is
		// expanded, then run as a Python expression when an object is wanted. For example, the
		// text ${val('N')}*2 with N holding 12 becomes 12*2 and evaluates to 24. Empty or blank
		// text leaves the object null.
		if ( evalObject != null ) {
			evalString = type.getValueAsText(evalObject);
			if ( computeObject && evalString!=null && evalString.trim().length() > 0 ) {
				this.evalObject = evalString(getEvaluatedText ( evalString ));
			} else this.evalObject = null;
		} else {
			evalString = null;
			this.evalObject = null;
		}
	}


	/** Visitor for LongType
		*/
	public void visit ( LongType type, ParameterValue  evalObject ) throws Exception {
		if ( evalObject != null ) {
			evalString = type.getValueAsText(evalObject);
			if ( computeObject && evalString!=null && evalString.trim().length() > 0 ) {
				this.evalObject = evalString(getEvaluatedText ( evalString ));
			} else this.evalObject = null;
		} else {
			evalString = null;
			this.evalObject = null;
		}
	}


	/** Visitor for ExecutionMethodType
		*/
	public void visit ( ExecutionMethodType type, ParameterValue  evalObject ) throws Exception {
		if ( evalObject != null ) {
			// The text is the method name; the object is the value unchanged.
			evalString = ((ExecutionMethodValue)evalObject).getMethodName();
			this.evalObject = evalObject;
		} else {
			evalString = null;
			this.evalObject = null;
		}
	}


	/** Visitor for StringType
		*/
	public void visit ( StringType type, ParameterValue  evalObject ) throws Exception {
		evalString = evalObject!=null ? type.getValueAsText(evalObject) : null;
		// The object form is the raw text with commands not expanded; it is null when only text
		// was asked for.
		this.evalObject = computeObject ? evalString : null;
	}


	/** Visitor for StringChoiceType
		*/
	public void visit ( StringChoiceType type, ParameterValue  evalObject ) throws Exception {
		evalString = evalObject!=null ? type.getValueAsText(evalObject) : null;
		// Unlike StringType, the object is always the text, whatever computeObject says.
		this.evalObject = evalString;
	}


	/** Visitor for BooleanType
		*/
	public void visit ( BooleanType type, ParameterValue  evalObject ) throws Exception {
		if ( evalObject != null ) {
			// The text is literally true or false and the object is a Boolean, which is what
			// getIfElse tests for.
			evalString = ((BooleanType.Value)evalObject).getValue() ? "true" : "false";
			this.evalObject = new Boolean(((BooleanType.Value)evalObject).getValue());
		} else {
			evalString = null;
			this.evalObject = null;
		}
	}


	/** Visitor for DirectoryType
		*/
	public void visit ( DirectoryType type, ParameterValue  evalObject ) throws Exception {
		evalString = null;
		if ( evalObject != null ) {
			// Separators are rewritten for the target platform, and the object form is the same
			// rewritten text; the file visits below follow the same rule.
			evalString = FileMethods.setFileSeparators(type.getValueAsText(evalObject),(onWindows ? '\\' : '/'));
		}
		this.evalObject = evalString;
	}

	/** Visitor for DoubleType
		*/
	public void visit ( DoubleType type, ParameterValue  evalObject ) throws Exception {
		if ( evalObject != null ) {
			// Same pattern as the integer visit: the Python result of the expanded expression
			// becomes the object.
			evalString = type.getValueAsText(evalObject);
			if ( computeObject && evalString!=null && evalString.trim().length() > 0 ) {
				this.evalObject = evalString(getEvaluatedText ( evalString ));
			} else this.evalObject = null;
		} else {
			evalString = null;
			this.evalObject = null;
		}
	}

	/** Visitor for SimpleFileType
		*/
	public void visit ( SimpleFileType type, ParameterValue  evalObject ) throws Exception {
		evalString = null;
		if ( evalObject != null ) {
			evalString = FileMethods.setFileSeparators(type.getValueAsText(evalObject),(onWindows ? '\\' : '/'));
		}
		this.evalObject = evalString;
	}


	/** Visitor for TypedFileType
		*/
	public void visit ( TypedFileType type, ParameterValue  evalObject ) throws Exception {
		evalString = null;
		if ( evalObject != null ) {
			evalString = FileMethods.setFileSeparators(type.getValueAsText(evalObject),(onWindows ? '\\' : '/'));
		}
		this.evalObject = evalString;
	}


	/** Visitor for FileNameType
		*/
	public void visit ( FileNameType type, ParameterValue  evalObject ) throws Exception {
		evalString = null;
		if ( evalObject != null ) {
			evalString = FileMethods.setFileSeparators(type.getValueAsText(evalObject),(onWindows ? '\\' : '/'));
		}
		this.evalObject = evalString;
	}


	/** Visitor for ChemicalMechanismType
		*/
	public void visit ( ChemicalMechanismType type, ParameterValue  evalObject ) throws Exception {
		evalString = evalObject!=null ? type.getValueAsText(evalObject) : null;
		this.evalObject = evalString;
	}


	/** Visitor for GridFamilyType
		*/
	public void visit ( GridFamilyType type, ParameterValue  evalObject ) throws Exception {
		evalString = evalObject!=null ? type.getValueAsText(evalObject) : null;
		this.evalObject = evalString;
	}


	/** Visitor for DateType
		*/
	public void visit ( DateType type, ParameterValue  evalObject ) throws Exception {
		if ( evalObject != null ) {
			// A date value carries its own format and time zone, used both for parsing and for
			// reformatting a millisecond value.
			String format = ((DateType.Value)evalObject).getFormat();
			TimeZone defaultTimeZone = ((DateType.Value)evalObject).getTimeZone();
			String text = type.getValueAsText(evalObject);
			// Expanding commands can call val, which runs other visits and changes computeObject,
			// evalString and evalObject. So the flag is saved and restored, and evalString is set
			// only after the expansion.
			boolean compute = computeObject;
			String evaluatedText = getEvaluatedText ( text );
			evalString = text;
			computeObject = compute;
			try {
				// First try: parse the expanded text with the value's own format and zone.
				this.evalObject = DateType.parseDate(evaluatedText, format, defaultTimeZone);
			}
			catch ( Exception e ) {
				try {
					// Second try: read the text as milliseconds since the epoch, so 0 gives the
					// epoch instant; the text form is then reformatted in the value's format.
					long time = Long.parseLong(evaluatedText);
					this.evalObject = new Date(time);
					evalString = DateType.formatDate((Date)this.evalObject, format, defaultTimeZone);
				} catch ( Exception ee ) {
					// Last resort: when an object is wanted, the expanded text is run as Python;
					// otherwise the object is null.
					this.evalObject = computeObject && evalString!=null && evalString.trim().length() > 0 ? evalString(evaluatedText) : null;
				}
			}
		} else {
			evalString = null;
			this.evalObject = null;
		}
	}


	/** Visitor for DurationType
		*/
	public void visit ( DurationType type, ParameterValue  evalObject ) throws Exception {

		if ( evalObject != null ) {
			// Starts from the stored milliseconds, so an object is present even before parsing.
			this.evalObject = new Long(((DurationType.Value)evalObject).getMillis());
			String format = ((DurationType.Value)evalObject).getFormat();
			evalString = type.getValueAsText(evalObject);
			String evaluatedText = getEvaluatedText ( evalString );
			try {
				// Parses the unexpanded text with the value's format; on success the text is
				// normalised by formatting the parsed length back.
				long duration = DurationType.parseDuration(evalString, format);
				this.evalObject = new Long(duration);
				evalString = DurationType.formatDuration(duration, format);
			}
			catch ( Exception e ) {
				try {
					// Fallback: read the expanded text as a number of milliseconds and reformat it
					// in the value's format.
					long time = Long.parseLong(evaluatedText);
					this.evalObject = new Long(time);
					evalString = DurationType.formatDuration(time,format);
				} catch ( Exception ne ) {
					// Last resort, as in the date visit: Python evaluation of the expanded text
					// when an object is wanted.
					this.evalObject = computeObject && evalString!=null && evalString.trim().length() > 0 ? evalString(evaluatedText) : null;
				}
			}
		} else {
			evalString = null;
			this.evalObject = null;
		}
	}

	/** Visitor for DoubleTimeSeriesGenericType
		*/
	public void visit ( DoubleTimeSeriesGenericType type, ParameterValue  evalObject ) throws Exception {
		if ( evalObject != null ) {
			// Series have no inline text form, only a fixed description; the object is the series
			// value itself, which expand and val2 use.
			evalString = "Double Time Series";
			this.evalObject = evalObject;
		} else {
			evalString = null;
			this.evalObject = null;
		}
	}


	/** Visitor for DoubleSeriesGenericType
		*/
	public void visit ( DoubleSeriesGenericType type, ParameterValue  evalObject ) throws Exception {
		if ( evalObject != null ) {
			evalString = "Series of Doubles";
			this.evalObject = evalObject;
		} else {
			evalString = null;
			this.evalObject = null;
		}
	}


	/** Visitor for DoubleTimeSeriesType
		*/
	public void visit ( DoubleTimeSeriesType type, ParameterValue  evalObject ) throws Exception {
		if ( evalObject != null ) {
			this.evalObject = evalObject;
			evalString = "Series of Time Elements";
		} else {
			evalString = null;
			this.evalObject = null;
		}
	}


	/** Visitor for DoubleTimeSeriesConstantType
		*/
	public void visit ( DoubleTimeSeriesConstantType type, ParameterValue  evalObject ) throws Exception {
		if ( evalObject != null ) {
			// Same pattern as the integer visit: a constant series value evaluates its text as a
			// Python expression.
			evalString = type.getValueAsText(evalObject);
			if ( computeObject && evalString!=null && evalString.trim().length() > 0 ) {
				this.evalObject = evalString(getEvaluatedText ( evalString ));
			} else this.evalObject = null;
		} else {
			evalString = null;
			this.evalObject = null;
		}
	}


	/** Visitor for ParameterSetType
		*/
	public void visit ( ParameterSetType type, ParameterValue  evalObject ) throws Exception {
		// The object is the ParameterSet that the value refers to; with no value the text is Null
		// Set.
		evalString = evalObject!=null ? type.getValueAsText(evalObject) : "Null Set";
		this.evalObject = evalObject!=null ? type.getParameterSet(evalObject) : null;

	}


	/** Visitor for ListParameterType
		*/
	public void visit ( ListParameterType type, ParameterValue  evalObject ) throws Exception {
		evalString = evalObject!=null ? type.getValueAsText(evalObject) : "Null Set";
		// The object is the list value itself, which expand, expandList and val2 unpack; unlike
		// the other visits, it is assigned even when the value is null.
		this.evalObject = evalObject;

	}


	/** Visitor for RegularGridType
		*/
	public void visit ( RegularGridType type, ParameterValue  evalObject ) throws Exception {
		evalString = evalObject!=null ? type.getValueAsText(evalObject) : "undefined";
		// The object is the grid value extracted by the type.
		this.evalObject = evalObject!=null ? type.getGridValue(evalObject) : null;
	}

	/** Visitor for DistributionType
		*/
	public void visit ( DistributionType type, ParameterValue evalObject ) throws Exception {
		// Produces only a descriptive label, the distribution's name followed by the word
		// distribution; the object is that same text.
		evalString = evalObject!=null ? ((Distribution)evalObject).getName()+" distribution" : "undefined";
		this.evalObject = evalString;
	}

//****************************************************************************************************
//****************************************************************************************************

	/** getDateString(name, format)
		* @param name of a parameter
		* @param format string for the expected value
		* @return the formatted date string or an exeception is raised
		*/
	public String getDateString ( String name, String format ) throws Exception {
		// The parameter's object form must be a Date, which only the date visit produces; any
		// other result records a message and throws.
		Object obj = getObjectForName(name);
		if ( obj != null && obj instanceof Date ) {
			Date date = (Date)obj;
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			ParameterValue value = ParameterReference.find(name, null, parameterReferences).getParameterValue();
			// Uses the date value's own zone when one is set; otherwise SimpleDateFormat uses the
			// JVM default zone.
			if ( value instanceof DateType.Value && ((DateType.Value)value).getTimeZone() != null )
				dateFormat.setTimeZone(((DateType.Value)value).getTimeZone());
			return dateFormat.format(date);
		}
		interpreter.set("ErrorMessage[0]","Exception on Evaluating:"+name);
		throw new EvaluationException("Parameter date ["+name+"] is undefined");
	}

	/** getDateString(format)
		* @param format string for the expected value
		* @return the current date formatted with the given format
		*/
	public String getDateString ( String format ) throws Exception {
		// The current instant in the JVM default zone, formatted with any SimpleDateFormat
		// pattern.
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(date);
	}

	/** getTimeOf(name)
		* @param name of a parameter
		* @return the time in milliseconds of a date or duration parameter, or an exeception is raised
		*/
	public long getTimeOf ( String name ) throws Exception {
		Object obj = getObjectForName(name);
		long result = -1L;
		// A Date gives its epoch milliseconds; a Long, as produced by the duration visit, is
		// returned as is.
		if ( obj instanceof Date ) {
			Date date = (Date)obj;
			result = date.getTime();
		} else if ( obj instanceof Long ) result = ((Long)obj).longValue();
		else {
			interpreter.set("ErrorMessage[0]","Exception on Evaluating:"+name);
			throw new EvaluationException("Parameter ["+name+"] is undefined");
		}

		return result;
	}

	/** expand(name, label, depth)
		* @param name of a parameter
		* @param label written before each value (a date format for time series)
		* @param depth greater than zero puts all values on one line
		* @return the expanded text of a list or series parameter
		*/
	public String expand ( String name, String label, int depth ) throws Exception {
		// The reference is needed only for list members, whose type comes from the list type.
		ParameterReference reference = ParameterReference.find(name, null, parameterReferences);
		Object objectValue = getObjectForName(name);
		String result = label+" = ";
		String newline = "\n";
		// An empty label drops the leading label and equals sign.
		if ( label == null || label.length() == 0 ) result = "";

		if ( objectValue ==null ) return "";

		// For a list, each member is visited with the list's member type. With label X and members
		// 1 and 2, depth 0 gives X = 1, newline, X = 2, newline, while depth 1 gives X = 1, 2.
		if ( objectValue instanceof ListParameterType.Value ) {

			List values = ((ListParameterType.Value)objectValue).getValue();
			ParameterType type = ((ListParameterType)reference.getParameterType()).getMemberType();
			Iterator iterator = values.iterator();
			while ( iterator.hasNext() ) {
				ParameterValue value = (ParameterValue)iterator.next();
				// Members take the list's reference, so any commands they hold resolve in the
				// list's context.
				value.setParameterReference(((ListParameterType.Value)objectValue).getParameterReference());
				callAccept ( type, value );
				if ( depth>0 )	{
					result += evalString + ( iterator.hasNext() ? ", " : "" );
				}
				else result += evalString + ( iterator.hasNext() ?  newline + label + " = " : newline );
			}
		}else if ( objectValue instanceof DoubleTimeSeriesValue) {
			DoubleTimeSeriesValue values = (DoubleTimeSeriesValue)objectValue;
			// For a time series the label is a date pattern, parsed strictly. At depth 0 each line
			// is the formatted date followed directly by the value; above 0, the values are joined
			// with commas after the label.
			SimpleDateFormat formatter = new SimpleDateFormat(label);
			formatter.setLenient(false);
			double value;
			Date date;
			if ( depth==0 ) result = "";
			// Series values are opened before reading and closed afterwards.
			values.open();
			int size = values.size();
			for ( int i=0; i < size; i++ ) {
				value = values.getValue(i);
				date = values.getDate(i);
				if ( depth>0 )	result += Double.toString(value) + ( i+1 < size ? ", " : "" );
				else result += formatter.format(date)+Double.toString(value)+newline;
			}
			values.close();
		} else if ( objectValue instanceof DoubleSeriesValue) {
			// A plain series follows the list layout, using Double.toString for each value.
			DoubleSeriesValue values = (DoubleSeriesValue)objectValue;
			double value;
			values.open();
			int size = values.size();
			for ( int i=0; i < size; i++ ) {
				value = values.getValue(i);
				if ( depth>0 ) result += Double.toString(value) + ( i+1 < size ? ", " : "" );
				else result += Double.toString(value) +( i+1 < size ? newline + label + " = " : newline );
			}
			values.close();
		}

		return result;
	}


	/** expandList(namesList, delim, compareNames, listDates )
		* @param namesList - list of the names of the listParameterTypes of arbitrary length
		* @param delim - the string to use to separate entries
		* @param compareNames - boolean to indicate whether to compare list names of inputs
		* @param listDates - boolean to indicate whether to start each row with its list name (or its date for series)
		* @return the expanded rows of the lists or an exeception is raised
		*/
	public String expandList (  String namesList, String delim, boolean compareNames, boolean listDates ) throws Exception {
		String result = "";
		String newline = "\n";
		int listSize = 0;

		//*** Determine list names
		ArrayList listNames = new ArrayList();
		String ListObjectName;
		String invalidNames = "";
		// Tokens are split on braces, brackets, commas and single quotes, so both the Python list
		// ['A', 'B'] and the form {A,B} give the names A and B.
		StringTokenizer tokens = new StringTokenizer(namesList,"{}[,']");
		while ( tokens.hasMoreTokens() ) {
			String listName = tokens.nextToken().trim();
			try {
				ParameterReference reference = ParameterReference.find(listName, null, parameterReferences);
				if ( reference == null ) {
					// An unknown name is printed and skipped rather than counted as invalid.
					System.out.println(listName + " not found");
				} else {
					ParameterValue pValue = reference.getParameterValue();
					if ( pValue == null ) continue;
					if ( pValue instanceof ListParameterType.Value ) listNames.add(listName);
					else if ( listNames.size() == 0 && pValue instanceof DoubleSeriesValue) {
						return expandSeries ( namesList, delim, listDates, MIMSProperties.getMimsDateFormat() );
					}
				}
			}
			catch ( Exception e ) {
				// Names whose lookup throws are collected and reported together after the scan.
				invalidNames += (invalidNames.length() > 0 ? ", " : "" ) + listName;
			}

		}

		//****** Post warning for empty lists
		if ( listNames.isEmpty() ) {
			interpreter.set("ErrorMessage[0]","Exception on evaluating expandList:"+namesList);
			throw new EvaluationException("Parameter List ["+namesList+"] does not contain ListParameters.");
		}
		if ( invalidNames.length() > 0 ) {
			interpreter.set("ErrorMessage[0]","Exception on evaluating expandList:"+namesList);
			throw new EvaluationException("Warning -- Invalid names ["+invalidNames+"] found in name list string." );
		}

		//****** Check for size consistency
		ParameterReference reference = ParameterReference.find((String)listNames.get(0), null, parameterReferences);
		// Every list must have as many entries as the first; that count is the number of rows.
		listSize = ( (ListParameterType.Value)reference.getParameterValue()).getValue().size();

		Iterator iterator = listNames.iterator();
		while ( iterator.hasNext() ) {
			ListObjectName = (String)iterator.next();
			reference = ParameterReference.find(ListObjectName, null, parameterReferences);
			List values = ( (ListParameterType.Value)reference.getParameterValue()).getValue();
			if ( listSize != values.size() ) {
				interpreter.set("ErrorMessage[0]","Exception on evaluating expandList:"+namesList);
				throw new EvaluationException("Parameter List ["+ListObjectName+"] has inconsistent size.");
			}
		}
		//******

		ListParameterType.Value listValue;
		ParameterType type, listElementType;
		List values;

		//****** Check for name consistency
		String [] listNames0 = null;
		// Merges the entry names across lists: an empty name in one list is filled from another,
		// and two non-empty names at the same position must match. Lists whose name arrays differ
		// in length are inconsistent. Lists whose type has no names are left out of the check.
		if ( compareNames ) {
			boolean namesConsistent = true;
			boolean hasNames;
			iterator = listNames.iterator();

			while ( iterator.hasNext() ) {
				ListObjectName = (String)iterator.next();
				reference = ParameterReference.find(ListObjectName, null, parameterReferences);
				listValue = ( (ListParameterType.Value)reference.getParameterValue() );
				type = reference.getParameterType();
				hasNames = ( type instanceof ListParameterType) &&
											( (ListParameterType)type).getHasNames();
				if ( hasNames ) {
					if ( listNames0==null ) listNames0 = listValue.getNames();
					else {
						String [] listNames1 = listValue.getNames();
						if ( listNames0.length == listNames1.length ) {
							for ( int i=0; i < listNames0.length && namesConsistent; i++ ) {
								if ( listNames0[i].length() > 0 && listNames1[i].length() > 0 ) namesConsistent = listNames0[i].equals(listNames1[i]);
								if ( listNames1[i].length() > 0 )	listNames0[i] = listNames1[i];
							}
						} else {
							namesConsistent = false;
						}
					}
				}
			}
			if ( !namesConsistent ) {
				interpreter.set("ErrorMessage[0]","Exception on evaluating expandList:"+namesList);
				throw new EvaluationException("Parameter List ["+namesList+"] has inconsistent names.");
			}

			for ( int i=0; listNames0 != null && i < listNames0.length; i++ ) {
				if ( listNames0[i].length()<0 ) {
					interpreter.set("ErrorMessage[0]","Exception on evaluating expandList:"+namesList);
					throw new EvaluationException("Parameter List ["+namesList+"] has undefined names.");
				}
			}

		}


		//*** Output the values
		for ( int i=0; i < listSize; i++ ) {

			//****** Start the row with the list entry name
			if ( listDates && compareNames && listNames0 != null ) {
				// A row starts with its merged entry name only when listDates is set and names
				// were both compared and found.
				result += listNames0[i]+delim;
			}

			for ( int j=0; j < listNames.size(); j++ ) {
				ListObjectName = (String)listNames.get(j);
				reference = ParameterReference.find(ListObjectName, null, parameterReferences);
				listValue = ( (ListParameterType.Value)reference.getParameterValue() );
				type = reference.getParameterType();
				values = listValue.getValue();
				listElementType = ((ListParameterType)reference.getParameterType()).getMemberType();
				// Each cell is visited with its list's member type, so it gets the same text a
				// single parameter of that type would. For example, lists A = 1, 2 and B = 3, 4
				// with a comma delimiter give the rows 1,3 and 2,4.
				callAccept(listElementType, (ParameterValue)values.get(i) );
				result += (j>0 ? delim : "")+evalString;
			}

			result += newline;

		}

		return result;
	}

	/** expandSeries(namesList, delim, listDates, dateFormat )
		*
		*/
	public String expandSeries (  String nameList, String delim, boolean listDates, String dateFormat ) throws Exception {
		String result = "";
		String newline = "\n";
		SimpleDateFormat df = new SimpleDateFormat(dateFormat);
		df.setLenient(false);

			//*** Determine list names
			ArrayList arrayList = new ArrayList();
			String listName;
			String invalidNames = "";
			StringTokenizer tokens = new StringTokenizer(nameList,"{}[,']");
			while ( tokens.hasMoreTokens() ) {
				listName = tokens.nextToken().trim();
				try {
					ParameterReference reference = ParameterReference.find(listName, null, parameterReferences);
					if ( reference == null ) {
						System.out.println(listName + " not found");
					} else {
						ParameterValue pValue = reference.getParameterValue();
						// Unlike expandList, this collects the series values themselves and skips
						// names that are not series without any message.
						if ( pValue != null && pValue instanceof DoubleSeriesValue) arrayList.add(pValue);
					}
				}
				catch ( Exception e ) {
					invalidNames += (invalidNames.length() > 0 ? ", " : "" ) + listName;
				}

			}

			//****** Post warning for empty lists
			if ( arrayList.isEmpty() ) {
				interpreter.set("ErrorMessage[0]","Exception on evaluating expandList:"+nameList);
				throw new EvaluationException("Parameter List ["+nameList+"] does not contain ListParameters.");
			}
			if ( invalidNames.length() > 0 ) {
				interpreter.set("ErrorMessage[0]","Exception on evaluating expandList:"+nameList);
				throw new EvaluationException("Warning -- Invalid names ["+invalidNames+"] found in name list string." );
			}


			//****** Open the series; the first one sets the number of rows
			int listSize = 0;

			DoubleSeriesValue [] memberSeries = new DoubleSeriesValue[arrayList.size()];
			for ( int i=0; i < memberSeries.length; i++ ) {
				memberSeries[i] = (DoubleSeriesValue)arrayList.get(i);
				memberSeries[i].open();
			}
			// The first series sets the row count and, if it is a time series and dates are
			// wanted, the row dates.
			listSize = memberSeries[0].size();
			boolean expandTime = memberSeries[0] instanceof DoubleTimeSeriesValue && listDates;

			//*** Output the values
			double value;
			Date date = null;
			for ( int i=0; i < listSize; i++ ) {
				//****** Start the row with the date of the first series
				if ( expandTime ) {
					date = ( (DoubleTimeSeriesValue)memberSeries[0] ).getDate(i);
					if ( listDates ) result += df.format(date)+delim;
				}


				for ( int j=0; j < memberSeries.length; j++ ) {
					try {
						// With dates, every time series is read at or before the row's date, so
						// series with different time steps line up; other series are read by row
						// index.
						if ( expandTime && date!=null && memberSeries[j] instanceof DoubleTimeSeriesValue) {
							value = ( (DoubleTimeSeriesValue)memberSeries[j] ).getValueAtOrBefore(date);
						} else value = memberSeries[j].getValue(i);
					} catch ( Exception e ) { value = Double.NaN; }

					// Any failure reading a value writes NaN in that cell instead of stopping the
					// table.
					result +=  ( j>0 ? delim : "" )+Double.toString(value);
				}

				result += newline;
			}

			// Every series opened above is closed once the table is built.
			for ( int i=0; i < memberSeries.length; i++ ) memberSeries[i].close();

		return result;
	}


	/** getIfElse(name, thenString, elseString)
		*
		*/
	public String getIfElse ( String name, String thenString, String elseString ) {
		// Returns the then or else string only for a Boolean object, which the boolean visit
		// produces; a missing name, a missing value, any other type or a failure all give the
		// literal undefined.
		ParameterReference reference = ParameterReference.find(name, null, parameterReferences);
		if ( reference != null ) {

				try {
					Object object = getParameterAsObject(reference.getParameterType(), reference.getParameterValue());
					if ( object == null ) return "undefined";
					if ( object instanceof Boolean ) {
						return ((Boolean)object).booleanValue() ? thenString : elseString;
					}
					else  return "undefined";
				}
				catch ( Exception e ) {
					return "undefined";
				}
			}
			return "undefined";
	}


	/** getIfElse(boolean, thenString, elseString)
		*/
	public String getIfElse ( boolean state, String thenString, String elseString ) {
		// Lets ifElse receive an evaluated Python truth value instead of a parameter name.
		return state ? thenString : elseString;
	}

	/** getIfElse(int flag, thenString, elseString)
		*/
	public String getIfElse ( int state, String thenString, String elseString ) {
		// Any non-zero integer, such as the interpreter's true binding of 1, picks the then
		// string.
		return state!=0 ? thenString : elseString;
	}

	/** getIfSetElse(name, thenString, elseString)
		*
		*/
	public String getIfSetElse ( String name, String thenString, String elseString ) {
		// Tests only that a value is set, not what it holds; an unknown name gives the else
		// string.
		ParameterReference reference = ParameterReference.find(name, null, parameterReferences);
		if ( reference != null ) {
                            ParameterValue parameterValue = reference.getParameterValue();
                            if ( parameterValue != null ) return thenString;
				else  return elseString;
			}
			return elseString;
	}


	/** getValue(name)
		*
		*/
	public Object getValue ( String name ) {
		ParameterReference reference = ParameterReference.find(name, null, parameterReferences);
		if ( reference != null ) {

				try {
					Object object = getParameterAsObject(reference.getParameterType(), reference.getParameterValue());

					// A known parameter with no value gives null, which Python sees as None; the
					// string undefined signals an unknown name or a failure.
					if ( object == null ) return null;
					else return object;
				}
				catch ( Exception e ) {
					return "undefined";
				}
			}
			return "undefined";
	}


	/** getValue(name, timeInMillis)
		*
		*/
	public Object getValue ( String name, double timeInMillis ) {
			// An unknown name fails on the null reference and ends in the catch, giving null;
			// other object types and any failure also give null.
			ParameterReference reference = ParameterReference.find(name, null, parameterReferences);
			try {
				Object object = getParameterAsObject(reference.getParameterType(), reference.getParameterValue());
				if ( object == null ) return null;
				else if ( object  instanceof DoubleTimeSeriesValue ) {
					return getValue( (DoubleTimeSeriesValue)object, timeInMillis );
				} else if ( object instanceof ListParameterType.Value ) {
					ListParameterType type = (ListParameterType)ParameterReference.find(name, null, parameterReferences).getParameterType();
					ParameterType memberType = type.getMemberType();
					// For a list, the second argument is an index truncated to int, and that
					// member is visited with the list's member type.
					ParameterValue value = ((ListParameterType.Value)object).getValueAt((int)timeInMillis);
						try {
							callAccept(memberType, value);
							return evalObject;
						}
						catch ( Exception e ) {
						}
				}
				return null;

			}
			catch ( Exception e ) {
				return null;
			}
	}

	/** getValue(series, timeInMillis)
		*
		*/
	public Object getValue ( DoubleTimeSeriesValue series, double timeInMillis ) {
			// Times outside the series are clamped: before the first date gives the first value,
			// and after the last date gives the last value; times inside get the
			// getValueAtOrBefore result. For a series with points at 100 and 200 holding 5 and 7,
			// time 50 gives 5 and time 250 gives 7.
			long time = (long)timeInMillis;
			try {
				double outputValue = Double.NaN;
				series.open();
				if ( series.getDate(0).getTime() > time ) outputValue = series.getValue(0);
				else if ( series.getDate(series.size()-1).getTime() < time ) outputValue = series.getValue(series.size()-1);
				else outputValue = series.getValueAtOrBefore(new Date(time));
				series.close();
				return new Double(outputValue);

			}
			catch ( Exception e ) {
				return null;
			}
	}

	/**
	 * Spans from the first ${ to the last }, so a${x}b${y}c gives x}b${y. With no closing brace
	 * after the ${, the rest of the text is returned, and text without ${ gives an empty string.
	 */
	public static String getEvalCommand ( String text ) {
		if ( text != null && text.indexOf("${")>=0 ) {
			int start = text.indexOf("${");
			int end = text.lastIndexOf("}");
			if ( end > start ) return text.substring(start+2, end);
			return text.substring(start+2);
		}
		return "";
	}

	/**
	 * Repeats until no ${ remains. Each pass takes the first ${ up to the next }, evaluates it and
	 * splices the result in, so a result that itself holds ${ is expanded on a later pass. For
	 * example, out_${val('N')}.dat with N holding 12 becomes out_12.dat.
	 */
	public String getEvaluatedText ( String text ) throws Exception {
		if ( text!=null ) {
			String evalCommand, prefix, postfix;
			int start, end;

			//****** Check for a command, then execute it if there is one
			while ( text.indexOf("${")>=0 ) {

				//****** Extract the evaluation string
				start = text.indexOf("${");
				end = text.indexOf("}",start);
				if ( end > start ) evalCommand = text.substring(start+2, end);
				else evalCommand = text.substring(start+2);

				//****** Escape any single quotes
				String escapedCommand = "";
				// Single quotes are backslash-escaped because the command is wrapped in a
				// single-quoted Python string below, so val('N') becomes val(\'N\').
				for ( int i=0; i < evalCommand.length(); i++) {
					String s = evalCommand.substring(i,i+1);
					escapedCommand +=  s.equals("'") ? "\\"+s : s;
				}
				evalCommand = escapedCommand;

				//****** Get the prefix and suffix
				prefix = ( start > 0) ? text.substring(0,start) : "";
				// With no closing brace, the command runs to the end of the text and nothing
				// follows it.
				postfix = ( end > start && end < text.length() ) ? text.substring(end+1) : "";

				// Python's eval runs the command in the interpreter's namespace, where the helpers
				// from the constructor live; a None result inserts nothing.
				Object evalResult = evalString("eval('" + evalCommand + "')");
				text = prefix + (evalResult != null ? evalResult.toString() : "") + postfix;

			}
		}
		return text;
	}


//****************************************************************************
//****************************************************************************
//****************************************************************************
//****************************************************************************
//****************************************************************************
	public static synchronized ParameterEvaluator getParameterEvaluator ( ParameterSpecifier specifier ) throws Exception {
		// Uses a default depth of 5 and takes the platform from the local file separator.
		return getParameterEvaluator ( specifier, 5, File.separator.equals("\\") );
	}

	/** getParameterEvaluator ( specifier, depthLevel )
		* @param specifier is the ParametersSpecifier associated with the source
		* @param depthLevel in the number of tiered levels that the evaluator wit explore upwards
		* @return parameterEvaluator (from evaluator list or a new one) with the specifier and depth of interrogation
		*/
	public static synchronized ParameterEvaluator getParameterEvaluator ( ParameterSpecifier specifier, int depthLevel ) throws Exception {
		return getParameterEvaluator ( specifier, depthLevel, File.separator.equals("\\") );
	}

	public static synchronized ParameterEvaluator getParameterEvaluator ( ParameterSpecifier specifier, int depthLevel, boolean onWindows ) throws Exception {
		Iterator iterator = evaluators.iterator();
		ParameterEvaluator parameterEvaluator;
		// Pool rules: the first unlocked evaluator is reloaded for this specifier. A locked one
		// bound to the same specifier is shared, reloaded only when a deeper search is requested,
		// and switched to the requested platform. Only when neither exists is a new evaluator
		// built and added.
		while ( iterator.hasNext() ) {
			parameterEvaluator = (ParameterEvaluator)iterator.next();
			if ( !parameterEvaluator.isLocked() ) {
					parameterEvaluator.loadParameters(specifier, depthLevel, onWindows);
					return parameterEvaluator;
			} else if ( specifier == parameterEvaluator.parameterSpecifier ) {
					if ( depthLevel > parameterEvaluator.depthLevel ) {
						parameterEvaluator.loadParameters(specifier, depthLevel, onWindows);
					}
					parameterEvaluator.onWindows = onWindows;
					return parameterEvaluator;
			}
		}

		parameterEvaluator = new ParameterEvaluator(specifier,depthLevel, onWindows);
		evaluators.add(parameterEvaluator);
		return parameterEvaluator;
	}


	/** releaseAll()
		*
		*/
	public static synchronized void releaseAll () {
		// Releases every locked evaluator, leaving all of them in the pool for reuse, then
		// requests a garbage collection.
		Iterator iterator = evaluators.iterator();
		while ( iterator.hasNext() ) {
			ParameterEvaluator parameterEvaluator = (ParameterEvaluator)iterator.next();
			if ( parameterEvaluator.isLocked() ) parameterEvaluator.release();
		}
		System.gc();

	}


	/** evaluateParameter(name, specifier)
		* @param name of a parameter
		* @param specifier is the provider specifier
		* @return the value follwing the ${val(name)} command
		*/
	public static synchronized Object evaluateParameter ( String parameterName, ParameterSpecifier specifier ) throws Exception {
		ParameterEvaluator parameterEvaluator = null;
		try {
			// Runs val on the name with the specifier's own evaluator, so an unknown name comes
			// back as the string undefined rather than as an error; on any exception that
			// evaluator is released before rethrowing.
			parameterEvaluator = specifier.getParameterEvaluator();
			parameterEvaluator.interpreter.set("ErrorMessage[0]","Exception on Evaluating:"+parameterName);
			parameterEvaluator.interpreter.set("evalName", parameterName);
			String exec = "val(evalName)";
			parameterEvaluator.interpreter.exec("result = "+exec);
			return parameterEvaluator.interpreter.get("result", java.lang.Object.class );
		}
		catch ( Exception e ) {
			if ( parameterEvaluator != null ) parameterEvaluator.release();
			throw e;
		}
	}

	/** evaluateString(text, specifier)
		* @param text containing commands
		* @param specifier is the provider specifier
		* @return the string in which the command is evaluated
		*/
	public static synchronized String evaluateString ( String text, ParameterSpecifier specifier ) throws Exception {
		// Expands commands with the specifier's evaluator; errors propagate to the caller without
		// a release.
		return specifier.getParameterEvaluator().getEvaluatedText(text);
	}

	/** evaluateString(text, specifier, platform)
		* @param text containing commands
		* @param specifier is the provider specifier
		* @param specified platform - used to set file separators
		* @return the string in which the command is evaluated
		*/
	public static synchronized String evaluateString ( String text, ParameterSpecifier specifier, String platform ) throws Exception {
		// A platform name starting with WIN in any case, such as Windows, selects backslash
		// separators; the evaluator comes from the pool with depth 5 for that platform.
		boolean onWindows = platform.toUpperCase().startsWith("WIN");
		String evalString = "";
		ParameterEvaluator parameterEvaluator = getParameterEvaluator(specifier,5,onWindows);
		try {
			evalString =  parameterEvaluator.getEvaluatedText(text);
		}
		catch ( Exception e ) {
					// The message is read before release, so the caller gets the last recorded
					// message text.
					String message = parameterEvaluator.getErrorMessage();
					parameterEvaluator.release();
					throw new EvaluationException(message);
		}
		return evalString;

	}

	/** defFunction(name, params, body)
		* Defines a Python function in the interpreter
		* @param name of the function
		* @param params names of the function arguments
		* @param body lines of the function, each indented under the definition
		*/
	public synchronized void defFunction ( String name, String [] params, String body ) throws Exception {
		String paramString = "";
		// Parameter names are joined with commas. With name f, parameters a and b, and body x=a+b,
		// newline, return x, the definition becomes def f(a,b): followed by the two lines indented
		// by two spaces.
		for ( int i=0; i < params.length; i++ ) {
			paramString += params[i] + (i+1 < params.length ? "," : "");
		}
		String function = "def "+name+"("+paramString+"):"+"\n";
		// Empty body lines disappear because StringTokenizer skips consecutive newlines; any
		// indentation inside a line is kept relative to the added two spaces.
		StringTokenizer tokens = new StringTokenizer(body,"\n");
		while ( tokens.hasMoreTokens() ) {
			String line = tokens.nextToken();
			function += "  "+line +"\n";
		}

		interpreter.exec(function);
	}

	/** evalFunction(name, args)
		* Calls a Python function in the interpreter
		* @param name of the function
		* @param args arguments written into the call by their string form
		* @return the result of the call
		*/
	public synchronized Object evalFunction ( String name, Object [] args ) throws Exception {
		String argString = "";
		for ( int i=0; i < args.length; i++ ) {
			// Arguments are inserted by toString without quoting, so a string argument must carry
			// its own quotes: the arguments 3 and 'A' produce f(3,'A'). A null argument throws.
			argString += args[i].toString() + (i+1 < args.length ? "," : "");
		}

		interpreter.set("ErrorMessage[0]","Exception on Evaluating:"+name);
		String exec = name+"("+argString+")";
		interpreter.exec("result = "+exec);
		return interpreter.get("result", java.lang.Object.class );
	}
}
