/*
 * Holds a named project made of scenarios and a list of library files, and keeps a static registry
 * of loaded projects keyed by their file. Library files are stored as File objects and turned into
 * Library instances on demand through Library.loadLibrary wherever a method needs them. The add
 * and remove command methods change a list, notify observers with CONTENTS_CHANGED and return a
 * CommandResult whose AtomicCommand names the opposite method with the same array, so each add and
 * remove pair serve as each other's inverse. loadProject and saveAsCmd keep the registry in step
 * with the project's current file, and close removes the entry.
 */
package gov.zenleza.trim.component;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.HashSet;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.Command;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.util.CaseInsensitivePredicate;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.GUIObserver;
import gov.zenleza.trim.util.ObjectChooser;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class Project extends RootObject implements Serializable, ObjectChooser {
    static final long serialVersionUID = 1L;

    /**
     * Event code sent to observers whenever the scenario or library lists change, and also right
     * after a GUI is created.
     */
    public static final int CONTENTS_CHANGED = 300;

    /**
     * Registry of open projects keyed by File; loadProject checks it first so opening the same
     * file twice yields the same instance, while close and saveAsCmd remove stale keys.
     */
    static HashMap loadedProjects = new HashMap();

    protected Array scenarios = new Array();

    protected Array libraries = new Array(); // type File

    public Array getLibraryFiles()
    {
        // Returns a shallow copy, so callers changing the returned list cannot bypass the command
        // methods, their notifications or their inverses.
        return (Array)libraries.clone();
    }

    private void readObject(ObjectInputStream in) throws IOException,
                                                         ClassNotFoundException {
        in.defaultReadObject();
    }

    public Project(String name, String scenarioName) {
        super(name);
        // Every new project starts with one scenario of the given name, which is given this
        // project as its owner.
        scenarios.add(new Scenario(scenarioName, this));
    }

    public String getReadableClassName(boolean plural) {
        return plural ? "Projects" : "Project";
    }

    public GUIObserver createGUI(RootObject rootObject) {
        ProjectGUI newGUI = new ProjectGUI(this);
        notifyObservers(CONTENTS_CHANGED);
        return newGUI;
    }

    /**
     * Pairs a library file with a display name, which toString returns; the library field is
     * transient.
     */
    class LibraryAndFile {
        String libraryName;

        File libraryFile;

        transient Library library;

        LibraryAndFile(File libraryFile, String libraryName) {
            this.libraryFile = libraryFile;
            this.libraryName = libraryName;
        }

        public String toString() {
            return libraryName;
        }
    }

    public CommandResult addLibrariesCmd(File[] objects) throws IOException,
                                                                ClassNotFoundException {
        // Each file is loaded before it is added, so a file that fails to load throws out of the
        // loop, leaving earlier files added with no notification and no inverse.
        for (int i = 0; i < objects.length; i++) {
            Library.loadLibrary(objects[i]);
            libraries.add(objects[i]);
        }
        notifyObservers(CONTENTS_CHANGED);
        // The inverse removes exactly these files, so undoing the add drops them from the list
        // again.
        Command inverse = new AtomicCommand(this, "removeLibrariesCmd", objects);
        return new CommandResult(inverse, null, true);
    }

    public CommandResult removeLibrariesCmd(File[] objects) {
        // The inverse is built before removal and re-adds the same files; re-adding reloads each
        // library, so undo can throw if a file can no longer be read.
        Command inverse = new AtomicCommand(this, "addLibrariesCmd", objects);
        for (int i = 0; i < objects.length; i++) {
            libraries.remove(objects[i]);
        }
        notifyObservers(CONTENTS_CHANGED);
        return new CommandResult(inverse, null, true);
    }

    public CommandResult addScenariosCmd(Object[] objects) {
        for (int i = 0; i < objects.length; i++) {
            // Every element must be a Scenario; any other type throws ClassCastException partway
            // through, leaving earlier scenarios added.
            scenarios.add((Scenario)objects[i]);
        }

        notifyObservers(CONTENTS_CHANGED);
        Command inverse = new AtomicCommand(this, "removeScenariosCmd", objects);
        return new CommandResult(inverse, null, true);
    }

    public CommandResult removeScenariosCmd(Object[] objects) {
        Command inverse = new AtomicCommand(this, "addScenariosCmd", objects);
        for (int i = 0; i < objects.length; i++) {
            Scenario thisScenario = (Scenario)objects[i];
            // Observers of each scenario are told OBJECT_DELETED while it is still in the
            // project's list, and only then is it removed.
            thisScenario.notifyObservers(GUIObservable.OBJECT_DELETED);
            scenarios.remove(thisScenario);
        }
        notifyObservers(CONTENTS_CHANGED);
        return new CommandResult(inverse, null, true);
    }

    public void childClosing(boolean keepChanges, GUIObservable child) {
    }

    protected DList getMandatoryProperties() {
        return null;
    }

    public String primaryGUIClassName() {
        return "gov.zenleza.trim.component.ProjectGUI";
    }

    public String getFileExtension() {
        return "trp";
    }

    public void close() {
        super.close();
        // A project never saved has no file and therefore no registry entry to remove.
        if (getFile() != null) {
            loadedProjects.remove(getFile());
        }
        // Child scenarios are closed after the project itself, so closing a project closes each of
        // its scenarios.
        ArrayIterator s = scenarios.begin();
        while (!s.atEnd()) { // close all of the child scenarios
            ((Scenario)s.get()).close();
            s.advance();
        }
    }

    public static Project loadProject(File file)
        throws ClassNotFoundException,
               IOException {
        // Example: opening the same File twice returns the instance stored on the first call
        // without reading the file again; only a miss reads through RootObject.load and registers
        // the result.
        Project proj = (Project)loadedProjects.get(file);
        if (proj == null) {
            proj = (Project)RootObject.load(file);
            loadedProjects.add(file, proj);
        }
        // The last-project setting is updated on every call, registry hits included.
        Main.setLastProject(file);
        return proj;
    }

    public CommandResult saveAsCmd(File newFile) throws IOException {
        File oldFile = getFile();
        // The superclass save runs first; if it throws, the registry and last-project setting keep
        // their old values.
        CommandResult result = super.saveAsCmd(newFile);
        // A first save has no old file, so there is nothing to unregister.
        if (oldFile != null) {
            loadedProjects.remove(oldFile);
        }
        loadedProjects.add(newFile, this);
        Main.setLastProject(newFile);
        return result;
    }

    public GUIObservable[] getObjects(String typeClassName) {
        // Searches all of this project's library files for objects of the named class.
        return Library.getObjects(typeClassName, libraries);
    }

    public HashSet getPropertyTypes() {
        GUIObservable[] ptypes = getObjects("gov.zenleza.trim.property.PropertyType");
        // Elements are compared with CaseInsensitivePredicate rather than by default equality.
        HashSet set = new HashSet(new CaseInsensitivePredicate(), true);
        for (int i = 0; i < ptypes.length; i++) {
            set.add(ptypes[i]);
        }
        return set;
    }

    public void addObserverToLibraries(GUIObserver anObserver) {
        ArrayIterator i = libraries.begin();
        while (!i.atEnd()) { // for each library file...
            File l = (File)i.get();
            // A library that fails to load is printed and skipped, so the observer is still added
            // to the remaining libraries.
            try { // ...load the library from its file
                Library thisLib = Library.loadLibrary(l);
                thisLib.addObserver(anObserver); // and add the observer to it
            } catch (Exception exc) {
                DebugHelper.printThrowable(exc);
            }
            i.advance();
        }
    }

    /**
     * finds the library that contains a given object. returns null if there is
     * no corresponding parent library
     */
    public Library findParent(GUIObservable object) {
        ArrayIterator i = libraries.begin();
        while (!i.atEnd()) { // for each library file...
            File l = (File)i.get();
            try { // ...load the library from its file
                Library thisLib = Library.loadLibrary(l);
                // Libraries are checked in list order and the first one containing the object is
                // returned; load failures are printed and skipped.
                if (thisLib.contains(object)) {
                    return thisLib;
                }
            } catch (Exception exc) {
                DebugHelper.printThrowable(exc);
            }
            i.advance();
        }
        return null; // not found
    }

    public Array getLibraries() {
        Array libArray = new Array();
        // Iterates over a copy because files that fail to load are removed from the live list
        // inside the loop, which would otherwise disturb the iteration.
        ArrayIterator i = ((Array)libraries.clone()).begin();
        while (!i.atEnd()) { // for each library file...
            File l = (File)i.get();
            try { // ...load the library from its file
                Library thisLib = Library.loadLibrary(l);
                libArray.add(thisLib);
            } catch (IOException exc) {
                // Example: with files A, B and C where B fails to load, the result holds the
                // libraries for A and C, and B is dropped from the project with no notification
                // and no undo entry.
                libraries.remove(l);
            } catch (ClassNotFoundException exc) {
                libraries.remove(l);
            }
            i.advance();
        }
        return libArray;
    }

    /** returns type Scenario */
    public Array getScenarios() {
        // Shallow copy, as with getLibraryFiles.
        return (Array)scenarios.clone();
    }

    public void export(Exporter exporter, boolean exportChildren)
        throws Exception {
        // The project is exported before its scenarios, and each scenario receives the same
        // exportChildren flag.
        exporter.export(this);
        if (exportChildren) {
            ArrayIterator i = scenarios.begin();
            while (!i.atEnd()) {
                Scenario scen = (Scenario)i.get();
                scen.export(exporter, exportChildren);
                i.advance();
            }
        }
    }

    public void openLibraries() throws IOException {
        Array exceptions = new Array();
        Array badLibraries = new Array(); // type File

        // Every file is tried even after a failure, so a single message can report all bad
        // libraries at once.
        ArrayIterator i = libraries.begin();
        while (!i.atEnd()) { // for each library file...
            File l = (File)i.get();
            try { // ...load the library from its file
                Library.loadLibrary(l);
            } catch (Exception exc) {
                exceptions.add(exc);
                DebugHelper.printStackTrace(exc);
                badLibraries.add(l);
            }
            i.advance();
        }
        // Only when something failed: the messages are joined, the bad files are removed through
        // removeLibrariesCmd with its inverse discarded, the project is marked changed because its
        // library list now differs, and IOException is thrown with the combined message.
        if (exceptions.size() > 0) {
            String newMessage = "The following exceptions were encountered while loading Project "
                                + getName() + ":\n\n";
            ArrayIterator exceptionIterator = exceptions.begin();
            while (!exceptionIterator.atEnd()) {
                Exception e = (Exception)exceptionIterator.get();
                // Example: two failures with messages "x" and "y" give the header followed by
                // "x\n\ny\n\n".
                newMessage += e.getMessage() + "\n\n";
                exceptionIterator.advance();
            }
            File[] badArray = new File[badLibraries.size()];
            badLibraries.copyTo(badArray);
            this.setChangedSinceSaved(true);
            removeLibrariesCmd(badArray);
            throw new IOException(newMessage);
        }
    }
}
