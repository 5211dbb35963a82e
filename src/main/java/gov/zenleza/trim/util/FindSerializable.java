/*
 * Lists classes under a directory tree that are Serializable but declare no serialVersionUID
 * field. The constructor checks the root directory and picks the exclude list. doSearch then walks
 * the tree, turning each .class file into a fully qualified name in the shared classPaths list. It
 * loads each name with Class.forName, keeps the classes lacking a declared serialVersionUID, and
 * then keeps only those whose superclass walk finds java.io.Serializable before meeting an
 * excluded class.
 */
package gov.zenleza.trim.util;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Utility class that scans desired package, for the provided root directory,
 * and reports all classes in said package that implement java.io.Serializable,
 * but do not declare ('final static long serialVersionUID') field.
 *
 */
public class FindSerializable
	implements Serializable
{

		private String rootDirectoryPath = null;
		private String rootClassPath = null;
		private File rootDirectoryFile = null;
		/**
		 * Fully qualified names found by walkDirectory, in directory-listing order; the walk only
		 * appends to it.
		 */
		private ArrayList classPaths = null;
		/**
		 * Result of the latest doSearch: Class objects that passed both the serialVersionUID and
		 * Serializable filters.
		 */
		private ArrayList classesNeedUID = null;
		/**
		 * Exact class names, with '$' for nested classes, at which the superclass walk in
		 * isSerializable stops with false.
		 */
		private String[] excludeClassPaths = null;

		private static final String UIDFieldName = "serialVersionUID";
		private static final String serializableInterface = "java.io.Serializable";

		/**
		 * rootClassPath is the package name that matches rootDirectoryPath and prefixes every
		 * collected class name; an empty string means the default package. A null exclude list
		 * falls back to defaultExcludePaths.
		 */
		public FindSerializable(String rootDirectoryPath, String rootClassPath,
				String[] excludePaths)
				throws IllegalArgumentException
		{
			this.rootDirectoryPath = rootDirectoryPath;
			this.rootClassPath = rootClassPath;
			classPaths = new ArrayList(100);
			
			if (excludePaths==null)
				this.excludeClassPaths = defaultExcludePaths;
			else
				this.excludeClassPaths = excludePaths;
			
			rootDirectoryFile = new File(rootDirectoryPath);
			// Relative paths are rejected along with missing ones, so a path like "classes" fails
			// even if it exists under the working directory.
			if (!rootDirectoryFile.exists()
					|| !rootDirectoryFile.isDirectory()
					|| !rootDirectoryFile.isAbsolute()
				)
			{
				String msg = new StringBuffer("\n\"")
					.append(rootDirectoryPath).append('"')
					.append(" is not a valid ")
					.append("absolute path.\n").toString();
				throw new IllegalArgumentException(msg);
			}
		}

		/**
		 * Replaces the exclude list with no null check; doSearch and isExcluded loop over it, so
		 * it must be non-null when they run.
		 */
		public void setExcludeClassPaths(String[] excludePaths)
		{
			this.excludeClassPaths = excludePaths;
		}
		public File getRootDirectoryFile()
		{
			return rootDirectoryFile;
		}

		public String getRootClassPath()
		{
			return rootClassPath;
		}

		/**
		 * Appends to classPaths without clearing it and returns that same list.
		 */
		public ArrayList findAllClassPaths()
				throws java.io.IOException
		{
			FindSerializable.this.walkDirectory(rootClassPath,
				rootDirectoryFile);

			return classPaths;
		}

		public ArrayList doSearch()
				throws java.io.IOException
		{
			System.out.println("\nRecursively searching for "
					+ "Serializable classes ...\n"
					+ "  rootDirectoryPath: " + rootDirectoryPath + '\n'
					+ "  rootClassPath: " + rootClassPath);

			System.out.println( "\nExcluding classes: ");

			for (int i=0; i<excludeClassPaths.length; ++i)
				System.out.println( "  " + excludeClassPaths[i]);
			
			// Names must be loaded before serializability can be tested, and the cheap field check
			// runs first so fewer classes reach the superclass walk.
			classPaths = findAllClassPaths();
			ArrayList classesWithoutUID = classesWithoutUID(classPaths);
			classesNeedUID = classesNeedUID(classesWithoutUID);
			return classesNeedUID;
		}
		/**
		 * isExcluded compares these exactly, so an entry also blocks any subclass whose walk
		 * reaches it before finding Serializable.
		 */
		static String[] defaultExcludePaths = {
			// library classes that are reported as lacking a
			// serialVersionUID field but cannot be changed here
			"java.lang.Throwable",
			"java.util.EventObject",
			"javax.swing.JComponent",
			"javax.swing.table.AbstractTableModel",
			"javax.swing.table.DefaultTableCellRenderer",
			"javax.swing.DefaultComboBoxModel",
			"javax.swing.tree.DefaultMutableTreeNode",

			"javax.swing.DefaultCellEditor",
			"javax.swing.text.AbstractDocument",
			"javax.swing.table.DefaultTableModel",
			"javax.swing.tree.DefaultTreeModel",

			"javax.swing.border.AbstractBorder",
			"java.awt.Component",

			// some internal nested classes not declaring serialVersionUID
			"gov.zenleza.trim.util.Chooser$TestObject",
			"gov.zenleza.trim.util.FindSerializable",
			"gov.zenleza.trim.property.RootObject$TestRootObject",
			"gov.zenleza.trim.property.PropertiedObjectEditor$1",
			"gov.zenleza.trim.property.PropertiedObjectEditor$2",
			"gov.zenleza.trim.property.PropertiedObjectEditor$3",
			"gov.zenleza.trim.property.PropertiedObjectEditor$4",
			"gov.zenleza.trim.property.PropertiedObjectEditor$5",
			"gov.zenleza.trim.property.PropertiedObjectEditor$6",
			"gov.zenleza.trim.property.PropertiedObjectEditor$7",
			"gov.zenleza.trim.property.PropertiedObjectEditor$8",
			"gov.zenleza.trim.property.FormulaPropertyGUI$1",
			"gov.zenleza.trim.property.FormulaPropertyGUI$2",
			"gov.zenleza.trim.property.UnevenlySteppedPropertyGUI$1",
			"gov.zenleza.trim.property.UnevenlySteppedPropertyGUI$2",
			"gov.zenleza.trim.property.UnevenlySteppedPropertyGUI$3",
			"gov.zenleza.trim.property.UnevenlySteppedPropertyGUI$4",
			"gov.zenleza.trim.property.UnevenlySteppedPropertyGUI$5",
			"gov.zenleza.trim.property.UnevenlySteppedPropertyGUI$6",
			
			//from pluggable
			"gov.zenleza.trim.pluggable.Exporter",
			"gov.zenleza.trim.pluggable.Importer",
			"gov.zenleza.trim.pluggable.Pluggable",
			"gov.zenleza.trim.pluggable.HTMLExporter",
			"gov.zenleza.trim.pluggable.ResultsExporter",
			"gov.zenleza.trim.pluggable.ObjectExporter",
			"gov.zenleza.trim.pluggable.VolumeElementImporter2",
			"gov.zenleza.trim.pluggable.ObjectImporter",
			"gov.zenleza.trim.pluggable.AlgorithmImporter"
		};

		public static void main(String[] args)
				throws IllegalArgumentException
		{
			try
			{
				// Exactly two arguments are required; any other count prints usage and exits with
				// status 1.
				if (args.length != 2)
				{
					String msg = "\nUsage: java gov.zenleza.trim.util.FindSerializable"
							+ " <absolute directory path> <root class path>\n";
					System.err.println(msg);
					System.exit(1);
				}


				String rootDirectoryPath = args[0];
				String rootClassPath = args[1];

				FindSerializable findAll = new FindSerializable(rootDirectoryPath,
						rootClassPath, null);

				ArrayList classesNeedUID = findAll.doSearch();
				System.out.println("\nThe following classes are serializable, "
						+ "but do not define serialVersionUID: ");

				for (int i = 0; i < classesNeedUID.size(); ++i)
				{
					Class aClass = (Class) classesNeedUID.get(i);
					String className = aClass.getName();
					System.out.println("  " + className);
				}
			}
			catch (Exception e)
			{
                                System.err.println(e);
				e.printStackTrace();
			}
		}

		/**
		 * Depth-first walk: subdirectories extend the package name and recurse, files ending in
		 * .class add a name to classPaths, and other files are ignored.
		 */
		private void walkDirectory(String packageName, File directory)
				throws java.io.IOException
		{
            DebugHelper.debugAssert(directory.isDirectory());

            String suffixObject = ".class";
            String childObjectName = null;
            String childClassName = null;
            String childPackageName = null;
            String childObjectPath = null;
            String classPath = null;
			// File.list returns null when the path cannot be listed; the walk then ends quietly at
			// this level.
			String[] children = directory.list();
			int i;

			if (children == null)
			{
				return;
			}

			File childObjectFile = null;
			String dot;

			// The default package gets no leading dot. Root "" with Foo.class gives "Foo", while
			// root "gov.zenleza" with subdirectory trim gives "gov.zenleza.trim.Foo".
			if (packageName.equals(""))
			{
				dot = "";
			}
			else
			{
				dot = ".";
			}

			for (i = 0; i < children.length; ++i)
			{
				childObjectName = children[i];
				childObjectPath = directory.getPath() + File.separator
						+ childObjectName;
				childObjectFile = new File(childObjectPath);

				// Skips entries that vanished between listing and checking.
				if (!childObjectFile.exists()) continue;

				if (childObjectFile.isDirectory())
				{
					childPackageName = packageName + dot + childObjectName;
					walkDirectory(childPackageName, childObjectFile);
				}
				else
				{
					try
					{
						if (childObjectName.endsWith(suffixObject))
						{
							// Strips the suffix, so "Outer$1.class" in package "a.b" yields
							// "a.b.Outer$1", the form Class.forName and the exclude list use.
							int isuffix = childObjectName.lastIndexOf(suffixObject);
							childClassName = childObjectName.substring(0, isuffix);
							classPath = packageName + dot + childClassName;
							classPaths.add(classPath);
						}
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}

		/**
		 * getDeclaredField sees only fields this class declares itself, so an inherited
		 * serialVersionUID does not count; the field's modifiers and type are not checked.
		 */
		private boolean definesUID(Class aClass)
		{
			Field UIDField = null; // means none

			try
			{
				UIDField = aClass.getDeclaredField(UIDFieldName);
			}
			catch (NoSuchFieldException e)
			{
				UIDField = null;
			}

			if (UIDField == null)
			{
				return false;
			}
			return true;
		}

		/**
		 * Each name must be loadable on the running class path, and loading through Class.forName
		 * also runs static initializers.
		 */
		private ArrayList classesWithoutUID(ArrayList classPaths)
		{
			final int nClassPaths = classPaths.size();
			ArrayList classesWithoutUID = new ArrayList(nClassPaths);

			String classPath = null;
			Class aClass = null;
			int i;

			for (i = 0; i < nClassPaths; i++)
			{
				classPath = (String) classPaths.get(i);

                try
				{
                    aClass = Class.forName(classPath);
                }
                catch (Throwable e)
				{
                    // Catching Throwable also covers linkage errors and initializer failures; the
                    // error is printed and the class left out.
                    System.out.println("\n" + e.toString());
                    continue;
				}

                if (!definesUID(aClass))
                    classesWithoutUID.add(aClass);
			}
			return classesWithoutUID;
		}

		/**
		 * Keeps the input order; only classes for which isSerializable is true remain.
		 */
		protected ArrayList classesNeedUID(ArrayList classesWithoutUID)
		{
			final int nClasses = classesWithoutUID.size();
			ArrayList classesNeedUID = new ArrayList(nClasses);

			Class aClass = null;
			int i;

			for (i = 0; i < nClasses; ++i)
			{
				aClass = (Class) classesWithoutUID.get(i);
				if (isSerializable(aClass))
				{
					classesNeedUID.add(aClass);
				}
			}
			return classesNeedUID;
		}

		private boolean isExcluded(Class aClass)
		{
			String classPath = aClass.getName();
			String excludeClassPath = null;
			
			for (int i=0; i<excludeClassPaths.length; ++i)
			{
				excludeClassPath = excludeClassPaths[i];
				if (classPath.equals(excludeClassPath))
					return true;
			}
			return false;
		}

		/**
		 * Each level is checked for exclusion before its interfaces, so order matters: a class
		 * that itself implements Serializable returns true before an excluded superclass is
		 * reached, while a subclass of an excluded class such as java.awt.Component that
		 * implements nothing itself returns false at that superclass.
		 */
		protected boolean isSerializable(Class childClass)
		{
			Class aClass = childClass;

			if (aClass == null) return false;

			for (; aClass != null; aClass = aClass.getSuperclass())
			{
				// classes on the exclude list are never reported
				if (isExcluded(aClass))
					return false;
				// getInterfaces gives only the interfaces this class names directly, so a match
				// needs the exact name java.io.Serializable at some level of the chain.
				Class[] interfaces = aClass.getInterfaces();
				for (int i = 0; i < interfaces.length; ++i)
				{
					Class anInterface = interfaces[i];
					String interfaceName = anInterface.getName();
					if (interfaceName.equals(serializableInterface))
					{
						System.out.println("\nClass is serializable: \n"
								+ "  class:    " + childClass.getName() + '\n'
								+ "  via class " + aClass.getName());
						return true;
					}
				}
			}
			return false;
		}
} // end class
