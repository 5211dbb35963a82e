/*
 * Reads Esri shapefile geometry into layers of an LxGisData attached to an optional LxGisView, and
 * can then link dBase attribute records to the shapes it created. A read entry point opens the
 * streams and calls readHeader to get clamped and optionally projected bounds. It then creates or
 * extends the data model, and readBody dispatches each record to readPoint, readPolyline or
 * readSimplePolyline. These add objects at _currentLayerIndex, tag them with an Integer record
 * counter and collect them in _shapes. readDBF must run afterwards on the same reader: it swaps
 * those Integer IDs for ShapeRecord objects by index, adds labels, and resets the shared vectors
 * and counter.
 */
package gov.zenleza.plugin.jloox;

import com.loox.gis.LxGisComponent;
import com.loox.gis.LxGisData;
import com.loox.gis.LxGisGroup;
import com.loox.gis.LxGisLayer;
import com.loox.gis.LxGisPoint;
import com.loox.gis.LxGisPolyline;
import com.loox.gis.LxGisProjection;
import com.loox.gis.LxGisText;
import com.loox.gis.LxGisView;
import com.loox.gis.LxGisViewChangedEvent;
import com.loox.gis.LxGisWorldBounds;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A non-optimized implementation of Esri shapefiles reader.
 * Recognized shape types: point, polyline, polygon, multipoint.
 * If a projection is set with {@link #setProjection(LxGisProjection) setProjection},
 * all coordinates are projected with it.
 * <p>
 * If you use {@link #read(DataInputStream[], String[]) read(DataInputStream[], String[])}
 * method, then the rectangle enclosing all input shapefiles will be determined
 * and will be set as bounds of the universe.
 *
 */
public class GisEsriShapeReader {
    /**
     * Palette cycled per layer: read(String) picks by _nextColor, read(DataInputStream[],
     * String[]) by file index modulo the palette length.
     */
    Color[] _defaultColors = {Color.red, Color.yellow, Color.blue,
            Color.magenta};

    /**
     * Fixed at construction from the default palette; setColors does not update it.
     */
    int _numColors = _defaultColors.length;
    /**
     * Color slot for the next layer made by read(String); it wraps, so with four colors it runs
     * 0,1,2,3,0.
     */
    int _nextColor = 0;

    /**
     * The multi-file read picks one style per layer index modulo this length and passes it to
     * polylines through currentType.
     */
    short[] _defaultStyles = {2};

    /**
     * Bounds from the latest readHeader, clamped to ±180 by ±80 and, with a projection, replaced
     * by the projected enclosing box.
     */
    private double _xMin, _yMin, _xMax, _yMax;
    /**
     * A world
     */
    LxGisData _data = null;
    /**
     * A view on a world
     */
    LxGisView _view = null;

    /**
     * Every byte helper reads from this stream, so each read method reassigns it before a header
     * or body pass.
     */
    DataInputStream _currentStream = null;
    // Content length (in 16-bit words) of the record being read
    private int _contentLength = 0;
    int _currentLayerIndex = 0;
    /**
     * Style set on polylines; only the multi-file read changes it.
     */
    short currentType = _defaultStyles[0];

    /*
      * This Vector contains description of all fields of one shape. Inserted
      * only once from the DBF header.
      */
    Vector _shapeDescriptor;

    /*
     * This Vector contains all records from the DBF file.
     */
    Vector _shapeRecords;

    /**
     * Counts records of types 1, 3, 5 and 8 since the last readDBF and becomes each shape's
     * Integer ID, so it must follow DBF record order; type 0 records do not advance it.
     */
    int _currentShape = 0;

    /*
     * This Vector contains mapping of ShapeRecord to Shape Objects [(LxGisPoint) or (LxGisPolyline)]
     */
    Vector _shapes;

    /**
     * When null, coordinates are stored as read; otherwise each one is clamped to the region,
     * turned to radians and projected.
     */
    LxGisProjection _projection = null;
    /**
     * Scratch output reused by every project call, so its x and y are copied out immediately after
     * each call.
     */
    final Point2D.Double _projected = new Point2D.Double();
    /**
     * Constructs reader
     *
     * @param view a <code>LxGisView</code>
     */
    public GisEsriShapeReader(LxGisView view) {
        _view = view;
        _shapes = new Vector();
        _shapeDescriptor = new Vector();
        _shapeRecords = new Vector();
    }

    /**
     * A null argument keeps the current palette.
     */
    public void setColors(Color[] colors) {
        if (colors != null)
            _defaultColors = colors;
    }

    public void setStyles(short[] styles) {
        if (styles != null)
            _defaultStyles = styles;
    }

    /**
     * Tells the view loading is complete with event code 4; does nothing without a view.
     */
    private void finishWork() {
        if (_view != null) {
            _view.fireLxGisViewChanged(new LxGisViewChangedEvent(_view, 4));
        }
    }

    /**
     * If the view already holds data, the file becomes a new layer in it; otherwise a new
     * LxGisData sized to the header bounds is created and installed on the view.
     */
    public void read(String file) throws IOException {
        _currentStream = new DataInputStream(new BufferedInputStream(
            new FileInputStream(file)));
        try {

        readHeader();
        if ((_view != null) && (_view.getData() != null)) {
            _data = _view.getData();
            // With no separator lastIndexOf returns -1, so the whole path becomes the name and the
            // directory is empty; "maps/roads.shp" with "/" gives "roads.shp" and "maps".
            int sep = file.lastIndexOf(FILE_SEPARATOR);
            String name = file.substring(sep + 1, file.length());
            LxGisLayer layer = new LxGisLayer(name, 0);
            layer.setProperty(DIR_PROPERTY, sep >= 0 ? file.substring(0, sep) : "");
            LxGisGroup group = new LxGisGroup(_defaultColors[_nextColor % _defaultColors.length]);
            _nextColor = (_nextColor + 1) % _defaultColors.length;
            layer.addGroup(group);
            _currentLayerIndex = _data.addLayer(layer);
        } else {
            LxGisWorldBounds.Double bounds = null;
            // Height must not be negative: if yMin exceeds yMax, yMax becomes the origin, e.g.
            // yMin 10 and yMax -5 give y -5 and height 15.
            if (_yMin > _yMax)
                bounds = new LxGisWorldBounds.Double(_xMin, _yMax, _xMax - _xMin, -_yMax + _yMin);
            else
                bounds = new LxGisWorldBounds.Double(_xMin, _yMin, _xMax - _xMin , _yMax - _yMin);

            _data = new LxGisData(6, bounds, 1, 1, 6);
            if (_view != null) {
                _view.setData(_data);
                _view.fireLxGisViewChanged(new LxGisViewChangedEvent(_view, 0));
            }
        }

        // Runs only after _data is set, because the shape readers add objects into it.
        readBody();
        } finally {
            // Closes the file even when the header is rejected.
            _currentStream.close();
        }

        if (_view != null) {
            _view.fireLxGisViewChanged(new LxGisViewChangedEvent(_view, 3));
        }
        finishWork();
    }

    /**
     * Parses a dBase file and attaches its records to the shapes collected by the previous shape
     * read, matching by record index.
     */
    public void readDBF(String file) throws IOException {

        _currentStream = new DataInputStream(new BufferedInputStream(
            new FileInputStream(file)));
        try {

        LxGisData.freeMemoryNow("");

        /********** DBF File Header **********/
        // Skip the first 4 bytes
        _currentStream.skipBytes(4);
        // Count and sizes are little-endian, read with the helpers rather than DataInputStream.
        final int recordCount = readInt();
        final short headerSize = readShort();
        final short recordSize = readShort();
        // Rejects negative values and a record block larger than the whole file; the product is
        // taken as long so 70000 times 30000 cannot wrap.
        if (recordCount < 0 || recordSize < 0
            || (long) recordCount * recordSize > new File(file).length())
            throw new IOException("Bad DBF header");
        /*
        * The next 20 bytes are skipped too
        */
        _currentStream.skipBytes(20);

        /******* Getting the number of fields in each record and reading all of them *******/

        // Reading DBF fields in header
        // Each field descriptor is 32 bytes
        int fieldCount = (headerSize - 32 - 1) / 32;

        /******** Book keeping ********/
        byte type = 0;
        byte fieldLength = 0;
        String fieldName = "";

        // Looping over all fields in DBF file.
        for (int i = 0; i < fieldCount; ++i) {

            // First 11-bytes (Byte 0 to Byte 10) is the name of the field
            fieldName = readString(11);

            // Next byte is the Field Type, a character
            type = _currentStream.readByte();

            // Skipping bytes
            _currentStream.skipBytes(4);

            // Getting the length of the field
            fieldLength = _currentStream.readByte();

            // Skipping 15 more bytes
            _currentStream.skipBytes(15);

            // Encapsulate All these info in ShapeFieldDescriptor object
            ShapeFieldDescriptor sfd = new ShapeFieldDescriptor(fieldName, type,
                fieldLength);
            // Saving it to Shape Descriptor Vector
            _shapeDescriptor.addElement(sfd);
        }

        // Skip 2 bytes before the records
        _currentStream.skipBytes(2);

        // All the records are now read and saved to byte buffer.
        byte[] recordBytes = new byte[recordCount * recordSize];
        // Records are stored back to back, recordSize bytes each, right after the header
        // terminator.
        _currentStream.read(recordBytes);

        int offset = 0; // Offset of a record in the byte buffer

        for (int i = 0; i < recordCount; ++i) {

            // With recordSize 50, record 3 starts at byte 150 of the buffer.
            offset = recordSize * i;

            /* ShapeRecord Object encapsulates the actual Record */
            ShapeRecord sr = new ShapeRecord(_shapeDescriptor, recordBytes,
                offset);
            // The vector index equals DBF record order, which is what the Integer shape IDs refer
            // to.
            _shapeRecords.add(sr);
        }

        // Only shapes that passed the region filter are in _shapes, so filtered records simply get
        // no shape.
        for (int i = 0; i < _shapes.size(); i++) {
            LxGisComponent shape = (LxGisComponent) _shapes.get(i);
            Integer ID = (Integer) shape.getID();
            int shapeID = ID.intValue();
            // An ID at or past the record count makes Vector.get throw.
            ShapeRecord sr = (ShapeRecord) _shapeRecords.get(shapeID);
            shape.setID(sr);
            if (shape instanceof LxGisPoint) {
                LxGisPoint testPoint = (LxGisPoint) shape;
                // POP is cast to Double; labels go only to points with population above 500000, so
                // 750000.4 is labelled and 500000.9, truncating to 500000, is not.
                String name = (String) sr.get("NAME");
                Double pop = (Double) sr.get("POP");
                if (name != null && pop != null) {
                    if (pop.longValue() > 500000) {
                        LxGisText text = new LxGisText(testPoint.getX(),
                            testPoint.getY(), name);
                        // The label goes to the current layer, group 0, at the point's stored
                        // coordinates, and carries the same record.
                        _data.addObject(text, _currentLayerIndex, 0);
                        text.setID(sr);
                    }
                }
            }

        }

        // Resets shared state so the next shapefile's IDs restart at zero with empty vectors.
        _shapes.clear();
        _shapeRecords.clear();
        _shapes = new Vector();
        _shapeDescriptor = new Vector();
        _shapeRecords = new Vector();
        _currentShape = 0;

        LxGisData.freeMemoryNow("");
        } finally {
            _currentStream.close();
        }
    }

    /**
     * Opens every file first; the finally block closes those that did open, skipping null slots
     * left when a later open failed.
     */
    public void read(String[] files) throws IOException {

        final int numFiles = files.length;
        DataInputStream streams[] = new DataInputStream[numFiles];
        try {
            for (int i = 0; i < numFiles; i++) {
                streams[i] = new DataInputStream(new BufferedInputStream(
                    new FileInputStream(files[i])));
            }

            read(streams, files);
        } finally {
            for (int i = 0; i < numFiles; i++) {
                if (streams[i] != null)
                    streams[i].close();
            }
        }
    }

    /**
     * Two passes: all headers first to union the bounds, leaving each stream at its first record,
     * then one body pass per stream; the streams must not be rewound in between.
     */
    public void read(DataInputStream[] streams, String[] files) throws IOException {
        final int numFiles = streams.length;
        // These defaults give a unit box only when there are no streams.
        double xMin = 0, yMin = 0, xMax = 1, yMax = 1;
        for (int i = 0; i < numFiles; i++) {
            _currentStream = streams[i];
            readHeader();
            if (i == 0) {
                xMin = _xMin;
                yMin = _yMin;
                xMax = _xMax;
                yMax = _yMax;
            } else {
                // Union of the boxes: x ranges 0..10 and -5..3 give -5..10.
                xMin = Math.min(_xMin, xMin);
                yMin = Math.min(_yMin, yMin);
                xMax = Math.max(_xMax, xMax);
                yMax = Math.max(_yMax, yMax);
            }
        }
        LxGisWorldBounds.Double bounds = null;
        if (yMin > yMax)
            bounds = new LxGisWorldBounds.Double(xMin, yMax, xMax - xMin, -yMax + yMin);
        else
            bounds = new LxGisWorldBounds.Double(xMin, yMin, xMax - xMin , yMax - yMin);

        // Here the new data always replaces whatever the view held.
        _data = new LxGisData(6, bounds, 1, 1, 6);
        if (_view != null)
            _view.setData(_data);
        LxGisLayer layer;
        for (int i = 0; i < numFiles; i++) {
            // Without a usable file name the layer is called "Layer i".
            if (files != null && files[i] != null) {
                final int sep = files[i].lastIndexOf(FILE_SEPARATOR);
                final String name = files[i].substring(sep + 1,
                    files[i].length());
                layer = new LxGisLayer(name, 1);
                layer.setProperty(DIR_PROPERTY, sep >= 0 ? files[i].substring(0, sep) : "");
            } else {

                layer = new LxGisLayer("Layer " + i, 1);
            }
            layer.addGroup(new LxGisGroup(_defaultColors[i
                % _defaultColors.length]));
            _data.addLayer(layer);
        }

        for (int i = 0; i < numFiles; i++) {
            // Layer i was added for stream i in the loop above, so the stream index doubles as
            // layer index.
            _currentLayerIndex = i;
            _currentStream = streams[i];
            // With styles {2, 5}, stream 3 gets style 5.
            currentType = _defaultStyles[_currentLayerIndex % _defaultStyles.length];
            readBody();
        }
        finishWork();
    }
    //Some convenience params
    public static final String DIR_PROPERTY = "DIRECTORY";
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");

    public LxGisData getData() {
        return _data;
    }

    /**
     * Reads the 100-byte main header: the code and file length are big-endian through
     * DataInputStream, the rest little-endian through the helpers.
     */
    private void readHeader() throws IOException {
        int file_code = _currentStream.readInt(); // Big endian
        // Any other leading code rejects the stream before anything is built.
        if (file_code != 0x0000270a)
            throw new java.io.IOException("Unknown file");

        _currentStream.skipBytes(20);
        // The length, like shape_type below, is read only to move past it.
        final int file_length = _currentStream.readInt(); // Big endian

        int version = readInt(); // Little endian
        if (version != 1000)
            throw new java.io.IOException("Bad version");

        int shape_type = readInt(); // Little endian

        _xMin = readDouble();
        _yMin = readDouble();
        _xMax = readDouble();
        _yMax = readDouble();

        // Clamps to longitude ±180 and latitude ±80, e.g. xMin -200 becomes -180.
        if(_xMin<-180)
            _xMin = -180;
        if(_yMin<-80)
            _yMin = -80;
        if(_xMax>180)
            _xMax = 180;
        if(_yMax>80)
            _yMax = 80;

        // Projects all four corners, clamped again by the region of interest, and keeps their
        // enclosing box because a projected rectangle need not stay axis-aligned.
        if (_projection != null) {
            final double[] xpoints = new double[4];
            final double[] ypoints = new double[4];
            _projection.project(xToRadians(_xMin),yToRadians(_yMin),_projected);
            xpoints[0] = _projected.x;
            ypoints[0] = _projected.y;
            _projection.project(xToRadians(_xMax),yToRadians(_yMin),_projected);
            xpoints[1] = _projected.x;
            ypoints[1] = _projected.y;
            _projection.project(xToRadians(_xMax),yToRadians(_yMax),_projected);
            xpoints[2] = _projected.x;
            ypoints[2] = _projected.y;
            _projection.project(xToRadians(_xMin),yToRadians(_yMax),_projected);
            xpoints[3] = _projected.x;
            ypoints[3] = _projected.y;
            LxGisWorldBounds bounds = new LxGisPolyline.Double(xpoints, ypoints,
                2).getBounds();
            _xMin = bounds.getX();
            _yMin = bounds.getY();
            _xMax = bounds.getX() + bounds.getWidth();
            _yMax = bounds.getY() + bounds.getHeight();
        }

        // Skips the remaining header bytes so the stream sits at the first record.
        _currentStream.skipBytes(32);
    }

    /**
     * Stops at end of stream, at a zero content length, or at the first record that throws; shapes
     * added before that stay in _data.
     */
    private final void readBody() {
        while (readRecordHeader()) {
            try {
                readRecordContents();
            } catch (Exception e) {
                break;
            }
        }
    }

    /**
     * Stores the length, counted in 16-bit words, for the count checks in the shape readers; end
     * of stream gives false.
     */
    private final boolean readRecordHeader() {
        try {
            final int record_number = _currentStream.readInt(); // Big endian
            final int content_length = _currentStream.readInt(); // Big endian
            _contentLength = content_length;

            return (content_length != 0);
        } catch (Exception e) {
            return false;
        }
    }

    private final void readRecordContents() throws IOException {
        final int shape_type = readInt(); // Little endian
        switch (shape_type) {
            case 1:
                readPoint();
                _currentShape++;
                break;
            case 3:
                readPolyline(false);
                _currentShape++;
                break;
            case 5:
                readPolyline(true);
                _currentShape++;
                break;
            case 8:
                readSimplePolyline();
                _currentShape++;
                break;
            // Null records consume only their type field and do not advance _currentShape.
            case 0:
                //ignored
                break;
            // Throwing here makes readBody stop reading the rest of this stream.
            default:
                throw new IOException("Unknown record type");
        }
    }

    /**
     * A single run of points with no part table, added as one polyline with no style set.
     */
    private final void readSimplePolyline() throws IOException {
        final double xmin = readDouble();
        final double ymin = readDouble();
        final double xmax = readDouble();
        final double ymax = readDouble();

        final int num_points = readInt();
        // Each point takes 16 bytes and must fit in the content: 100 words is 200 bytes, allowing
        // at most 12 points.
        if (num_points < 0 || 16L * num_points > 2L * _contentLength)
            throw new IOException("Bad point count");

        final double[] xpoints = new double[num_points];
        final double[] ypoints = new double[num_points];
        for (int i = 0; i < num_points; i++) {
            if (_projection != null) {
                _projection.project(xToRadians(readDouble()),yToRadians(readDouble()),_projected);
                xpoints[i] = _projected.x;
                ypoints[i] = _projected.y;
            } else {
                xpoints[i] = readDouble();
                ypoints[i] = readDouble();
            }
        }

        // Kept if any corner of the record's stored box lies in the region of interest; with the
        // defaults, box x 170..190, y 0..10 is kept because corner (170, 0) is inside.
        if (xCheck(xmin) && yCheck(ymin) || xCheck(xmax) && yCheck(ymax)
            || xCheck(xmax) && yCheck(ymin) || xCheck(xmin) && yCheck(ymax)) {

            LxGisPolyline geom = new LxGisPolyline.Double(xpoints,
                ypoints, 2);
            _data.addObject(geom, _currentLayerIndex, 0);
            // The record counter; readDBF later replaces it with the DBF record.
            geom.setID(new Integer(_currentShape));
            _shapes.addElement(geom);
        }
    }

    /**
     * Builds one polyline per part; both values of light add, style and tag the polyline, only in
     * a different call order.
     */
    private void readPolyline(boolean light) throws IOException {
        double xmin = readDouble();
        double ymin = readDouble();
        double xmax = readDouble();
        double ymax = readDouble();

        final int num_parts = readInt();
        final int num_points = readInt();
        // Four bytes per part offset plus 16 per point must fit; 2 parts and 10 points need 168
        // bytes, so at least 84 words.
        if (num_parts < 0 || num_points < 0
            || 4L * num_parts + 16L * num_points > 2L * _contentLength)
            throw new IOException("Bad part or point count");

        final int[] parts = new int[num_parts];
        for (int i = 0; i < num_parts; i++) {
            parts[i] = readInt();
        }
        // Point count per part from consecutive offsets: offsets {0, 4} with 10 points give {4,
        // 6}.
        final int[] real_parts = new int[num_parts];
        for (int i = 0; i < num_parts; i++) {
            if (i != num_parts - 1)
                real_parts[i] = parts[i + 1] - parts[i];
            else
                real_parts[i] = num_points - parts[i];
        }

        LxGisPolyline geom = null;
        int part_index = 0;
        int partNum = 0;
        int np = 0;
        // i is advanced only while reading the points of a part
        int i = 0;
        // Each part must start exactly at the current point index, or reading stops with "Bad part
        // offset"; empty parts advance part_index without consuming points.
        while (i < num_points) {
            if (i == parts[part_index]) {


                np = real_parts[part_index];
                if (np <= 0) {
                    part_index++;
                    continue;
                }

                final double[] xpoints = new double[np];
                final double[] ypoints = new double[np];

                // The box is rebuilt from the raw points of this part alone, so the region test
                // below is per part.
                for (int j = 0; j < np; j++) {
                    final double x = readDouble();
                    final double y = readDouble();
                    if (j == 0) {
                        xmin = x;
                        ymin = y;
                        xmax = x;
                        ymax = y;
                    } else {
                        xmin = Math.min(x, xmin);
                        ymin = Math.min(y, ymin);
                        xmax = Math.max(x, xmax);
                        ymax = Math.max(y, ymax);
                    }
                    if (_projection != null) {
                        _projection.project(xToRadians(x),yToRadians(y),_projected);
                        xpoints[j] = _projected.x;
                        ypoints[j] = _projected.y;
                    } else {
                        xpoints[j] = x;
                        ypoints[j] = y;
                    }
                    i++;
                }
                // A rejected part is not added, but its points were already consumed, keeping the
                // stream aligned.
                if (xCheck(xmin) && yCheck(ymin) || xCheck(xmax) && yCheck(ymax)
                    || xCheck(xmax) && yCheck(ymin) || xCheck(xmin) && yCheck(ymax)) {


                    if (light) {

                        geom = new LxGisPolyline.Double(xpoints, ypoints,
                            2);

                        _data.addObject(geom, _currentLayerIndex, 0);
                        // Every part of a record gets the same ID, so several polylines can share
                        // one DBF record.
                        geom.setID(new Integer(_currentShape));
                        geom.setType(currentType);
                        _shapes.addElement(geom);
                    }

                    else {
                        geom = new LxGisPolyline.Double(xpoints, ypoints,
                            2);
                        _data.addObject(geom, _currentLayerIndex, 0);
                        _shapes.addElement(geom);
                        geom.setType(currentType);
                        geom.setID(new Integer(_currentShape));
                    }
                }
                part_index++;
            } else {
                throw new IOException("Bad part offset");
            }
        }
    }


    /**
     * A point outside the region is consumed but dropped; one inside is projected if a projection
     * is set.
     */
    private final void readPoint() throws IOException {
        double x = readDouble();
        double y = readDouble();
        if (xCheck(x) && yCheck(y)) {
            if (_projection != null) {
                _projection.project(xToRadians(x),yToRadians(y),_projected);
                x = _projected.x;
                y = _projected.y;
            }
            final ExtendedPoint point = new ExtendedPoint(x, y);
            point.type = 2;

            _data.addObject(point, _currentLayerIndex, 0);
            point.setID(new Integer(_currentShape));
            _shapes.addElement(point);

        }
    }

    /**
     * Assembles eight bytes least-significant first into the raw bits; bytes 00 00 00 00 00 00 F0
     * 3F give 0x3FF0000000000000, which is 1.0.
     */
    private final double readDouble() throws IOException {
        long l = 0;
        long b;
        int shift = 0;

        for (int i = 0; i < 8; i++, shift += 8) {
            b = _currentStream.readUnsignedByte();
            l += b << shift;
        }

        return Double.longBitsToDouble(l);
    }

    /**
     * Little-endian: E8 03 00 00 gives 1000; a top byte of 0x80 or more shifts into the sign bit
     * and yields a negative value.
     */
    private final int readInt() throws IOException {
        int i = 0;
        int b;
        int shift = 0;

        for (int j = 0; j < 4; j++, shift += 8) {
            b = _currentStream.readUnsignedByte();
            i += b << shift;
        }

        return i;
    }

    /**
     * Little-endian; the compound assignment narrows to short, so 21 03 gives 801.
     */
    private final short readShort() throws IOException {
        short i = 0;
        int b;
        int shift = 0;

        for (int j = 0; j < 2; j++, shift += 8) {
            b = _currentStream.readUnsignedByte();
            i += b << shift;
        }

        return i;
    }

    // Buffer for reading strings; null characters are not counted in the length
    static byte[] readStringBytes = new byte[512];

    /**
     * Reads exactly size bytes and builds the string from the first strLen bytes, so "NAME" padded
     * with zeros gives "NAME"; size must not exceed the 512-byte shared buffer.
     */
    private final String readString(int size) throws IOException {
        String s = null;
        int strLen = 0;
        // Read the full string & see where it actually ends
        for (int i = 0; i < size; i++) {
            readStringBytes[i] = _currentStream.readByte();
            if (readStringBytes[i] != 0) {
                strLen++;
            }
        }
        s = new String(readStringBytes, 0, strLen);
        return s;
    }

//===== Defining area of interest ============//
    public final void setProjection(LxGisProjection projection) {
        // Affects only reads started afterwards; null turns projection off.
        _projection = projection;
    }

    public final LxGisProjection getProjection() {
        return _projection;
    }

    /**
     * Default region of interest, used both to filter shapes and to clamp coordinates before
     * projection.
     */
    double _longMin = -180;
    double _latMin = -60;
    double _longMax = 180;
    double _latMax = 75;
    /**
     * The bounds are stored as given, without ordering checks, and affect only later reads.
     */
    public void setRegionOfInterest(double longMin,double latMin,double longMax,double latMax) {
        _longMin = longMin;
        _latMin = latMin;
        _longMax = longMax;
        _latMax = latMax;
    }

    /**
     * Clamps into the region before converting, so 200 with _longMax 180 gives π.
     */
    public double xToRadians(double x) {
        if(x > _longMax)
            return Math.toRadians(_longMax);
        else if(x<_longMin)
            return Math.toRadians(_longMin);
        else return Math.toRadians(x);
    }

    public double yToRadians(double y) {
        if(y > _latMax)
            return Math.toRadians(_latMax);
        else if(y<_latMin)
            return Math.toRadians(_latMin);
        else return Math.toRadians(y);
    }

    /**
     * Bounds are inclusive: exactly _longMin or _longMax passes.
     */
    public boolean xCheck(double x) {

        if(x > _longMax)
            return false;
        else if(x<_longMin)
            return false;
        else return true;
    }

    public boolean yCheck(double y) {
        if(y > _latMax)
            return false;
        else if(y<_latMin)
            return false;
        else return true;
    }

//========= End of defining area of interest =======//
}
