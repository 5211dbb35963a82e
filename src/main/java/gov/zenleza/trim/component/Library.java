/*
 * Keeps a library's objects and offers undoable add and remove commands. Loaded libraries are
 * cached per File in a static map, so every caller of loadLibrary shares one instance until close
 * or saveAsCmd drops or rekeys the entry. addCmd and removeCmd each notify observers with
 * CONTENTS_CHANGED and return the opposite command for undo. Lookups by class name filter with
 * Class.isInstance, and the static getObjects gathers objects from several files through the
 * cache. The standard property types are parsed lazily from an XML resource into a map keyed by
 * lower-case name.
 */
package gov.zenleza.trim.component;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.HashMap;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.GUIObserver;
import gov.zenleza.trim.util.ObjectChooser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A library is a file (.trl) of objects that projects draw on: algorithms,
 * chemicals, compartments, composite compartments, sources, volume elements
 * and property types. Open libraries are shared per file.
 * <p>
 * It also knows the standard property types, which TRIM defines itself
 * (StandardPropertyTypes.xml beside this class).
 */
public class Library extends RootObject implements Serializable, ObjectChooser {
    static final long serialVersionUID = 1L;

    /** Update code sent when objects are added or removed */
    public static final int CONTENTS_CHANGED = 200;

    /**
     * Maps each File to its loaded Library so repeated loads return one instance.
     */
    static HashMap loadedLibraries = new HashMap();

    /**
     * In this class the contents change only through addCmd and removeCmd, which both notify
     * observers.
     */
    protected Array objects = new Array();

    public Library(String name) {
        super(name);
    }

    public String getReadableClassName(boolean plural) {
        return plural ? "Libraries" : "Library";
    }

    public GUIObserver createGUI(RootObject rootObject) {
        return new LibraryGUI(this);
    }

    public String primaryGUIClassName() {
        return "gov.zenleza.trim.component.LibraryGUI";
    }

    public String getFileExtension() {
        return "trl";
    }

    protected DList getMandatoryProperties() {
        return null;
    }

    /**
     * A child that is closed without keeping its changes (e.g. an invalid new
     * property type) is taken out of the library.
     */
    public void childClosing(boolean keepChanges, GUIObservable child) {
        // The contains check stops a child that was never added from causing a removal and a
        // CONTENTS_CHANGED notice.
        if (!keepChanges && contains(child)) {
            removeCmd(new Object[] { child });
        }
    }

    /**
     * Returns the cached instance when this File is already open; the last library
     * is recorded only when the file is read from disk.
     */
    public static Library loadLibrary(File file) throws IOException, ClassNotFoundException {
        // The key is the File, and File equality compares path names, so a relative and an
        // absolute path to the same file are different keys and load two instances.
        Library lib = (Library) loadedLibraries.get(file);
        if (lib == null) {
            // recorded when read from disk; the many lookups served from the cache write nothing
            lib = (Library) RootObject.load(file);
            loadedLibraries.add(file, lib);
            Main.setLastLibrary(file);
        }
        return lib;
    }

    public CommandResult saveAsCmd(File newFile) throws IOException {
        // The old file is captured before the save so its entry can be dropped; afterwards the
        // cache maps only newFile to this library, and loadLibrary(newFile) returns this instance.
        File oldFile = getFile();
        CommandResult result = super.saveAsCmd(newFile);
        if (oldFile != null) {
            loadedLibraries.remove(oldFile);
        }
        loadedLibraries.add(newFile, this);
        Main.setLastLibrary(newFile);
        return result;
    }

    /**
     * Dropping the cache entry makes a later loadLibrary read the file again.
     */
    public void close() {
        super.close();
        // A library that was never saved has no file and therefore no cache entry to drop.
        if (getFile() != null) {
            loadedLibraries.remove(getFile());
        }
    }

    /**
     * Adds the objects (clones of them if doClone is true).
     */
    public CommandResult addCmd(Object[] newObjects, Boolean doClone) {
        // added records exactly the instances placed in the library, so the returned undo removes
        // those instances, which are the clones when cloning was asked for.
        Object[] added = new Object[newObjects.length];
        for (int i = 0; i < newObjects.length; i++) {
            added[i] = newObjects[i];
            if (doClone.booleanValue()) {
                try {
                    // On CloneNotSupportedException the original object, already stored in
                    // added[i], stays there and is added itself.
                    added[i] = ((GUIObservable) newObjects[i]).clone();
                } catch (CloneNotSupportedException exc) {
                    DebugHelper.printThrowable(exc);
                }
            }
            objects.add(added[i]);
        }
        notifyObservers(CONTENTS_CHANGED);
        // Undo is removeCmd over the same added instances.
        return new CommandResult(new AtomicCommand(this, "removeCmd", added), null, true);
    }

    public CommandResult removeCmd(Object[] oldObjects) {
        for (int i = 0; i < oldObjects.length; i++) {
            objects.remove(oldObjects[i]);
        }
        notifyObservers(CONTENTS_CHANGED);
        // Undo re-adds the same instances with doClone FALSE, so identity is restored rather than
        // copies being made.
        return new CommandResult(new AtomicCommand(this, "addCmd", oldObjects, Boolean.FALSE), null, true);
    }

    public boolean contains(GUIObservable object) {
        // indexOf gives a negative index when the object is absent.
        return objects.indexOf(object) >= 0;
    }

    /**
     * Returns the objects that are instances of the named class (a composite
     * compartment is also a compartment); an unknown class gives none.
     */
    public Array getObjectsInArray(String className) {
        Array result = new Array();
        Class c;
        try {
            // The name must be fully qualified, for example
            // gov.zenleza.trim.property.PropertyType; a short name such as PropertyType is not
            // found and yields an empty array.
            c = Class.forName(className);
        } catch (ClassNotFoundException exc) {
            return result;
        }
        for (ArrayIterator i = objects.begin(); !i.atEnd(); i.advance()) {
            // isInstance also matches subclasses and is false for null entries.
            if (c.isInstance(i.get()))
                result.add(i.get());
        }
        return result;
    }

    public GUIObservable[] getObjects(String className) {
        Array found = getObjectsInArray(className);
        GUIObservable[] result = new GUIObservable[found.size()];
        found.copyTo(result);
        return result;
    }

    /**
     * Returns the objects of the named class from all the given library files;
     * files that cannot be loaded are skipped.
     */
    public static GUIObservable[] getObjects(String className, Array libraryFiles) {
        Array found = new Array();
        for (ArrayIterator i = libraryFiles.begin(); !i.atEnd(); i.advance()) {
            try {
                // Each file goes through loadLibrary, so libraries that are already open are
                // reused and newly read ones stay cached afterwards.
                Array libObjects = loadLibrary((File) i.get()).getObjectsInArray(className);
                // Inserting at found.size() appends, so the results follow the order of
                // libraryFiles and, within each file, the library's own order.
                found.insert(found.size(), libObjects.begin(), libObjects.end());
            } catch (Exception exc) {
                // A failing file is logged and the remaining files are still searched.
                DebugHelper.printThrowable(exc);
            }
        }
        GUIObservable[] result = new GUIObservable[found.size()];
        found.copyTo(result);
        return result;
    }

    /**
     * The library is exported before its objects; property types come first so
     * that a reader knows them before they are used.
     */
    public void export(Exporter exporter, boolean exportChildren) throws Exception {
        exporter.export(this);
        if (exportChildren) {
            // Pass 0 exports only PropertyType objects and pass 1 everything else; for example,
            // contents [chemical, type] are exported as type, then chemical.
            for (int pass = 0; pass < 2; pass++) {
                for (ArrayIterator i = objects.begin(); !i.atEnd(); i.advance()) {
                    GUIObservable o = (GUIObservable) i.get();
                    if ((o instanceof PropertyType) == (pass == 0))
                        o.export(exporter, exportChildren);
                }
            }
        }
    }

    //
    // Standard property types
    //

    /** case-insensitive name (lower case) to PropertyType */
    private static java.util.HashMap standardTypes = null;

    private static synchronized java.util.HashMap getStandardTypes() {
        if (standardTypes != null)
            return standardTypes;
        // The map is created once; every later call returns it from the check above.
        standardTypes = new java.util.HashMap();
        try {
            // The resource is resolved relative to this class's package.
            InputStream in = Library.class.getResourceAsStream("StandardPropertyTypes.xml");
            // getElementsByTagName collects every propertyType element in document order.
            NodeList types = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("propertyType");
            in.close();
            for (int i = 0; i < types.getLength(); i++) {
                Element e = (Element) types.item(i);
                PropertyType ptype = new PropertyType(e.getAttribute("name"), e.getAttribute("description"),
                        e.getAttribute("dataType"), e.getAttribute("default"), e.getAttribute("units"),
                        e.getAttribute("max"), e.getAttribute("min"), false);
                // Marks the newly built type as unchanged right after construction.
                ptype.setChanged(false);
                // Keys are lower-cased so lookups ignore case; a later element with the same name
                // replaces an earlier one.
                standardTypes.put(ptype.getName().toLowerCase(), ptype);
            }
        } catch (Exception exc) {
            DebugHelper.printThrowable(exc);
            // Any read or parse failure is logged and then reaches the caller as an unchecked
            // IllegalStateException.
            throw new IllegalStateException("The standard property types could not be read: " + exc);
        }
        return standardTypes;
    }

    /**
     * Returns the standard property type of this name (ignoring case).
     *
     * @throws IllegalArgumentException if there is none
     */
    public static PropertyType getStandardPropertyType(String name) {
        // Lower-casing the argument matches the lower-cased keys, so any capitalization of a name
        // finds the same type.
        PropertyType ptype = (PropertyType) getStandardTypes().get(name.toLowerCase());
        if (ptype == null)
            throw new IllegalArgumentException("'" + name + "' is not a standard property type");
        return ptype;
    }

    /**
     * Returns a new property of the standard type of this name, for the given
     * qualifier (chemical name or "").
     */
    public static Property getStandardProperty(String name, String qualifier) {
        // The PropertyType passed in is the single cached instance, shared by every property made
        // here.
        return Property.createNewProperty(qualifier, getStandardPropertyType(name), false);
    }

    public static boolean isStandardPropertyName(String name) {
        return getStandardTypes().containsKey(name.toLowerCase());
    }

    /**
     * Users may not define property types under the standard names.
     */
    public static boolean isAllowablePropertyTypeName(String name) {
        return !isStandardPropertyName(name);
    }
}
