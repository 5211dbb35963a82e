/*
 * Parses a TRIM object file in three passes over blocks read in full by EntryReader. Pass one
 * defines the property types. Pass two builds each other object with its properties. Pass three
 * resolves the components of composite compartments against the file's compartments and then the
 * library's. Errors and warnings are collected in the caller's accumulators instead of stopping at
 * once, so that one import reports as many problems as it can. Only syntax errors, and exceeding
 * the error limit, abort the import.
 */
package gov.zenleza.trim.pluggable;

import com.metamata.parse.ParseException;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.CompositeCompartment;
import gov.zenleza.trim.outdoorenvt.PointSource;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.NumericProperty;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.UnevenlySteppedFromFileProperty;
import gov.zenleza.trim.property.UnevenlySteppedProperty;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.TRIMException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Reads a TRIM object file, the format ObjectExporter writes, and builds the objects it
 * describes for a library: property types (Ptype), chemicals, compartments, composite
 * compartments (CompCompartment), algorithms and point sources.
 * <p>
 * Property types may be defined anywhere in the file. A property of an object takes the type of
 * the object's own (mandatory) property of that name, else the type defined in the file, else
 * the library's, else the standard one. Each value line may name a chemical, "{chem} value", and
 * applies the current Form (Constant unless a "Form:" line says otherwise). An empty value or
 * "&lt;Unset&gt;" leaves the property as its type makes it (default or unset).
 */
public class ObjectParser {

    /** More errors than this end the import. */
    private static final int MAX_ERRORS = 100;

    /**
     * Canonical spellings of the block keywords. kindOf maps any case to these, so later code can
     * compare kinds with equals.
     */
    private static final String[] KINDS = { "Ptype", "Chemical", "Compartment", "CompCompartment",
            "Algorithm", "PointSource" };

    /**
     * Canonical spellings of the Ptype field keywords, used as the keys of Block.fields whatever
     * case the file uses.
     */
    private static final String[] PTYPE_FIELDS = { "DataType", "Units", "Category", "Class",
            "DefaultValue", "Min", "Max" };

    private EntryReader in;
    private MessageAccumulator errAcc;
    private MessageAccumulator warnAcc;

    /** Property types defined in the file, by lower-case name. */
    private HashMap fileTypes = new HashMap();
    /** Lower-case names of the property types of the file that were refused. */
    private HashSet refusedTypes = new HashSet();
    /**
     * The library's property types, read once per objectFile call and used for duplicate checks
     * and type lookup.
     */
    private GUIObservable[] libraryTypes;

    /** One object of the file as read. */
    private static class Block {
        /**
         * The kind is one of KINDS, the name is the value of the block's keyword line, and line is
         * that keyword's line.
         */
        String kind, name, description;
        int line;
        /**
         * Ptype fields by canonical name, with the raw text of each value.
         */
        HashMap fields = new HashMap();
        /**
         * Property entries (PropertyEntry) in file order.
         */
        Array properties = new Array();
        /**
         * Component lines of a CompCompartment, each as {name, line}.
         */
        Array components = new Array();
    }

    /** One "Property:" entry with its values (String[] {form, chemical, value, line}). */
    private static class PropertyEntry {
        String name, description;
        int line;
        /**
         * Each value is {form, chemical or "", value text, line}, in file order.
         */
        Array values = new Array();
    }

    public ObjectParser(BufferedReader reader) {
        in = new EntryReader(reader);
    }

    /**
     * Reads the file and builds its objects.
     *
     * @param library the library the objects are meant for (its property types and compartments
     *                are used; it is not changed)
     * @return the new objects, or null if errors were found
     * @throws ParseException if the file does not follow the format
     * @throws TRIMException "Error count too high for importer." after too many errors
     */
    public Array objectFile(Library library, MessageAccumulator errAcc, MessageAccumulator warnAcc)
            throws IOException, ParseException, TRIMException {
        // Kept in fields so that error and the helper methods can report without extra parameters.
        this.errAcc = errAcc;
        this.warnAcc = warnAcc;
        libraryTypes = library.getObjects(PropertyType.class.getName());
        // The whole file is read before anything is built, so a Ptype block takes effect even when
        // it comes after the objects that use it.
        Array blocks = readBlocks();

        Array result = new Array();
        Array duplicates = new Array();
        for (ArrayIterator i = blocks.begin(); !i.atEnd(); i.advance()) {
            Block b = (Block) i.get();
            // All property types are defined before any object, because typeFor consults fileTypes
            // and refusedTypes.
            if (b.kind.equals("Ptype"))
                definePropertyType(b, result, duplicates);
        }
        Array built = new Array();
        for (ArrayIterator i = blocks.begin(); !i.atEnd(); i.advance()) {
            Block b = (Block) i.get();
            if (!b.kind.equals("Ptype")) {
                PropertiedObject o = buildObject(b);
                // built holds the non-Ptype objects in block order, so its index matches the count
                // of non-Ptype blocks seen so far.
                built.add(o);
                result.add(o);
            }
        }
        // k walks built in step with the non-Ptype blocks. Components are resolved only after
        // every compartment of the file exists, so a component may be defined after its composite.
        int k = 0;
        for (ArrayIterator i = blocks.begin(); !i.atEnd(); i.advance()) {
            Block b = (Block) i.get();
            if (!b.kind.equals("Ptype")) {
                if (b.kind.equals("CompCompartment"))
                    addComponents((CompositeCompartment) built.at(k), b, built, library);
                k++;
            }
        }
        // Duplicate type definitions are reported as errors only here, after the other errors of
        // the file.
        for (ArrayIterator i = duplicates.begin(); !i.atEnd(); i.advance())
            error("Duplicate Property Type", (String) i.get());
        // Returns null if errAcc holds any message, including any it held before this call. The
        // result holds file types first, then the objects in block order.
        return errAcc.haveMessages() ? null : result;
    }

    private Array readBlocks() throws IOException, ParseException {
        Array blocks = new Array();
        Block b = null;
        PropertyEntry p = null;
        // Every new Property entry resets the form to Constant, so a Form line applies only to the
        // later Value lines of its own property.
        String form = "Constant";
        while (in.next()) {
            String kind = kindOf(in.keyword);
            // A Version line is skipped only before the first block. Inside a block it falls
            // through the other branches to the unexpected-entry error.
            if (in.is("Version") && b == null) {
                continue;
            } else if (kind != null) {
                b = new Block();
                b.kind = kind;
                b.name = in.value;
                b.line = in.entryLine;
                blocks.add(b);
                p = null;
            } else if (b == null) {
                throw in.unexpected("one of \"Ptype:\", \"Chemical:\", \"Compartment:\", \"CompCompartment:\", "
                        + "\"Algorithm:\", \"PointSource:\"");
            } else if (in.is("Description")) {
                // Once a Property line has appeared in a block, every later Description in that
                // block belongs to the property, not to the block.
                if (p != null)
                    p.description = in.value;
                else
                    b.description = in.value;
            } else if (in.is("Property") && !b.kind.equals("Ptype")) {
                p = new PropertyEntry();
                p.name = in.value;
                p.line = in.entryLine;
                b.properties.add(p);
                form = "Constant";
            } else if (in.is("Form") && p != null) {
                form = in.value;
            } else if (in.is("Value") && p != null) {
                // "{Benzene} 2.5" is stored as {form, "Benzene", "2.5", line}, and an unqualified
                // value gets "" as its chemical.
                String[] q = EntryReader.splitQualifier(in.value);
                p.values.add(new String[] { form, q[0], q[1], String.valueOf(in.entryLine) });
            } else if (in.is("Component") && b.kind.equals("CompCompartment")) {
                b.components.add(new String[] { in.value, String.valueOf(in.entryLine) });
            } else if (b.kind.equals("Ptype") && EntryReader.indexOf(PTYPE_FIELDS, in.keyword) >= 0) {
                // A repeated field replaces the earlier value.
                b.fields.put(PTYPE_FIELDS[EntryReader.indexOf(PTYPE_FIELDS, in.keyword)], in.value);
            } else {
                throw in.unexpected("an entry of " + b.kind + " '" + b.name + "'");
            }
        }
        return blocks;
    }

    private void definePropertyType(Block b, Array result, Array duplicates) throws TRIMException {
        String key = b.name.toLowerCase();
        // A refused name is remembered, so that properties of that name later take the standard
        // type with a warning (see typeFor).
        if (!Library.isAllowablePropertyTypeName(b.name)) {
            refusedTypes.add(key);
            warnAcc.add("Unallowable Property Type", "Line " + b.line + ": '" + b.name
                    + "' is a standard property type; its definition in the file is ignored.");
        } else if (fileTypes.containsKey(key) || findByName(libraryTypes, b.name) != null) {
            duplicates.add("Line " + b.line + ": the property type '" + b.name + "' is already defined "
                    + (fileTypes.containsKey(key) ? "in the file." : "in the library."));
        } else {
            String dataType = (String) b.fields.get("DataType");
            // FloatingPoint is accepted as another name for Double. Missing fields are passed as
            // null.
            if ("FloatingPoint".equalsIgnoreCase(dataType))
                dataType = "Double";
            try {
                PropertyType pt = new PropertyType(b.name, b.description, dataType,
                        (String) b.fields.get("DefaultValue"), (String) b.fields.get("Units"),
                        (String) b.fields.get("Max"), (String) b.fields.get("Min"), true,
                        (String) b.fields.get("Class"), (String) b.fields.get("Category"));
                fileTypes.put(key, pt);
                result.add(pt);
            } catch (IllegalArgumentException exc) {
                error("Invalid Property Type", "Line " + b.line + ": property type '" + b.name + "': "
                        + exc.getMessage());
            }
        }
    }

    private PropertiedObject buildObject(Block b) throws TRIMException {
        PropertiedObject o;
        if (b.kind.equals("Chemical"))
            o = new Chemical(b.name);
        else if (b.kind.equals("Compartment"))
            o = new Compartment(b.name);
        else if (b.kind.equals("CompCompartment"))
            o = new CompositeCompartment(b.name);
        else if (b.kind.equals("Algorithm"))
            o = new Algorithm(b.name);
        else
            o = new PointSource(b.name);
        if (b.description != null)
            o.setDescriptionCmd(b.description);
        String what = o.getReadableClassName(false) + " '" + b.name + "'";
        // Keys are "name{chemical" in lower case, for example "density{" and "density{benzene".
        // Each pair may be set once per object, whatever the case.
        HashSet given = new HashSet();
        for (ArrayIterator i = b.properties.begin(); !i.atEnd(); i.advance()) {
            PropertyEntry p = (PropertyEntry) i.get();
            PropertyType pt = typeFor(p, o, what);
            // A property without a type is skipped; typeFor has already recorded why.
            if (pt == null)
                continue;
            // A property with no Value lines still gets one empty Constant value, so it is set as
            // its type makes it.
            if (p.values.isEmpty())
                p.values.add(new String[] { "Constant", "", "", String.valueOf(p.line) });
            for (ArrayIterator j = p.values.begin(); !j.atEnd(); j.advance()) {
                String[] v = (String[]) j.get();
                String where = "Line " + v[3] + ": property '" + p.name + "'"
                        + (v[1].length() > 0 ? " for chemical '" + v[1] + "'" : "") + " of " + what;
                // A value qualified by a chemical is an error on a Chemical object.
                if (v[1].length() > 0 && o instanceof Chemical) {
                    error("Invalid Chemical Specifier", where + ": a chemical's properties cannot be for a chemical.");
                } else if (!given.add(pt.getName().toLowerCase() + "{" + v[1].toLowerCase())) {
                    error("Multiple Property Values", where + " is given more than once.");
                } else {
                    try {
                        Property prop = makeProperty(o, pt, v[0], v[1], v[2]);
                        if (p.description != null)
                            prop = prop.cloneAndSetDescription(p.description);
                        o.setProperty(prop);
                    } catch (Exception exc) {
                        error("Invalid Property Value", where + ": '" + v[2] + "' cannot be used: " + exc.getMessage());
                    }
                }
            }
        }
        return o;
    }

    private PropertyType typeFor(PropertyEntry p, PropertiedObject o, String what) throws TRIMException {
        String key = p.name.toLowerCase();
        // A refused file type never applies: the standard type is used, even over the object's own
        // property.
        if (refusedTypes.contains(key)) {
            warnAcc.add("Property Overridden", "Line " + p.line + ": property '" + p.name + "' of " + what
                    + " takes the standard property type, not the one defined in the file.");
            return Library.getStandardPropertyType(p.name);
        }
        // The object's own property of that name, looked up without a chemical, fixes the type
        // before any file or library type.
        Property own = o.getPropertyNoException(p.name, "");
        if (own != null)
            return own.getPropertyType();
        if (fileTypes.containsKey(key))
            return (PropertyType) fileTypes.get(key);
        PropertyType pt = (PropertyType) findByName(libraryTypes, p.name);
        if (pt != null)
            return pt;
        // The standard type is the last choice; a name that matches nothing is an error, and null
        // is returned.
        if (Library.isStandardPropertyName(p.name))
            return Library.getStandardPropertyType(p.name);
        error("Invalid Property Type", "Line " + p.line + ": property '" + p.name + "' of " + what
                + " has no property type in the file or the library.");
        return null;
    }

    /**
     * Builds a property of the given form from the object's current property of that name (or a
     * new one of the type), so that flags such as mandatory are kept.
     */
    private static Property makeProperty(PropertiedObject o, PropertyType pt, String form, String chem,
                                         String text) throws Exception {
        // The base is looked up for the given chemical, so a chemical-specific property keeps that
        // property's flags.
        Property base = o.getPropertyNoException(pt.getName(), chem);
        if (base == null)
            base = Property.createNewProperty(chem, pt, false);
        // An empty value or the unset marker returns the base unchanged, which is the default or
        // unset value its type gives.
        if (text.length() == 0 || text.equals(Property.UNSET_VALUE))
            return base;
        // Forms are matched without regard to case.
        if (form.equalsIgnoreCase("Constant"))
            return base.cloneAndSetValue(text);
        // The non-Constant forms need a NumericProperty base. Any other base fails the cast, and
        // buildObject records that as an invalid value.
        if (form.equalsIgnoreCase("Formula"))
            return new FormulaProperty(o, (NumericProperty) base, text);
        if (form.equalsIgnoreCase("UnevenlyStepped"))
            return new UnevenlySteppedProperty((NumericProperty) base, UnevenlySteppedProperty.parseDateTimeValues(text));
        if (form.equalsIgnoreCase("InputFromFile")) {
            // The value is split into file, column and delimiter as
            // EntryReader.splitFileColumnDelimiter describes.
            String[] f = EntryReader.splitFileColumnDelimiter(text);
            return new UnevenlySteppedFromFileProperty((NumericProperty) base, f[0], f[1], f[2]);
        }
        throw new IllegalArgumentException("the form '" + form
                + "' is not one of Constant, Formula, UnevenlyStepped, InputFromFile");
    }

    /**
     * Components are looked up among the file's compartments, then the library's.
     */
    private void addComponents(CompositeCompartment cc, Block b, Array built, Library library) throws TRIMException {
        // The library's compartments are fetched once per composite.
        Array libraryCompartments = library.getObjectsInArray(Compartment.class.getName());
        for (ArrayIterator i = b.components.begin(); !i.atEnd(); i.advance()) {
            String[] c = (String[]) i.get();
            // The library is searched only when no compartment of that name is in the file, so a
            // file compartment hides library ones of the same name.
            Array found = compartmentsNamed(built, c[0]);
            if (found.isEmpty())
                found = compartmentsNamed(libraryCompartments, c[0]);
            String where = "Line " + c[1] + ": component '" + c[0] + "' of composite compartment '" + b.name + "'";
            // Two or more matches are an error. No match is only a warning, so the composite is
            // still built without that component.
            if (found.size() > 1)
                error("Ambiguous Compartment", where + " names " + found.size() + " compartments.");
            else if (found.isEmpty())
                warnAcc.add("Compartment Not Found", where + " was not found in the file or the library.");
            else
                cc.addCompartmentsCmd(new Compartment[] { (Compartment) found.at(0) }, null);
        }
    }

    private static Array compartmentsNamed(Array objects, String name) {
        Array found = new Array();
        for (ArrayIterator i = objects.begin(); !i.atEnd(); i.advance()) {
            Object o = i.get();
            // Composite compartments never match, so a composite cannot be a component. Names
            // match without regard to case.
            if (o instanceof Compartment && !(o instanceof CompositeCompartment)
                    && ((Compartment) o).getName().equalsIgnoreCase(name))
                found.add(o);
        }
        return found;
    }

    /**
     * Returns the first object whose name matches without regard to case, or null.
     */
    private static GUIObservable findByName(GUIObservable[] objects, String name) {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].getName().equalsIgnoreCase(name))
                return objects[i];
        }
        return null;
    }

    private static String kindOf(String keyword) {
        // Returns the canonical spelling from KINDS, or null for a keyword that does not open a
        // block.
        int i = EntryReader.indexOf(KINDS, keyword);
        return i < 0 ? null : KINDS[i];
    }

    private void error(String summary, String message) throws TRIMException {
        errAcc.add(summary, message);
        // The import stops with a TRIMException once the count exceeds MAX_ERRORS, that is at the
        // 101st error. The messages recorded so far stay in errAcc.
        if (errAcc.getMessageCt() > MAX_ERRORS)
            throw new TRIMException("Error count too high for importer.");
    }
}
